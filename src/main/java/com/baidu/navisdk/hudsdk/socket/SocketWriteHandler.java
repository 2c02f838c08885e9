/*
 * Encodes outgoing messages on the looper thread it is bound to and writes them to a
 * BNRemoteClientSocket. A message with what 11 carries a Bundle of appVersion, packageName and
 * hudSdkVersion and becomes an authentication JSON; what 10 becomes a ping JSON with empty
 * messageData; other codes are ignored. Both are wrapped in an object with data and error parts,
 * then framed into the shared direct ByteBuffer as a 4-byte big-endian length, the UTF-8 payload
 * and CR LF, the same layout SocketReadThread parses. Failures go to the master Handler as message
 * 20484 with an Integer code.
 */
package com.baidu.navisdk.hudsdk.socket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.navisdk.hudsdk.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

//处理向服务器发送消息
public class SocketWriteHandler extends Handler{
	
	private final Looper mLooper;
	private final BNRemoteClientSocket mSocket;
	/**
	 * Reused for every outgoing frame and replaced only by a larger one when a frame does not fit.
	 */
	private ByteBuffer mBuffer;
	private Handler mMasterHandler;
	/**
	 * Set by quit() so an IOException from the closed socket is not reported.
	 */
	private boolean mIsStopped;

	public SocketWriteHandler(Looper looper, BNRemoteClientSocket socket, Handler handler) {
		super(looper);
		mLooper = looper;
		mSocket = socket;
		// Starts at 262 bytes, room for a 256-byte JSON payload plus 6 framing bytes; it is
		// reallocated when a longer payload needs more room.
		mBuffer = ByteBuffer.allocateDirect(256+6);
		mMasterHandler = handler;
		mIsStopped = false;
	}
	
    @Override  
    public void handleMessage(Message msg) {  
    	processSendMessage(msg);
    }

    /**
     * Any exception from Looper.quit() is swallowed so the buffer is still released and the stop
     * flag still set.
     */
    public void quit(){
    	try {  
            mLooper.quit();	//退出当前消息队列，这个方法可能会报异常  
        } catch (Exception e) {  
        }
    	// The buffer is dropped here, so no packet may be built after quit().
    	if(mBuffer != null){
            mBuffer.clear();  
            mBuffer = null;
        }
        mIsStopped = true;
    }
	
    public void processSendMessage(Message msg) {
    	if(msg == null){
    		return;
    	}
    	// Encoding failures map to code 1024, timeouts to 1 and other I/O errors to 2, each sent
    	// as obj of message 20484.
    	try {
	    	if(msg.what == 11){//鉴权消息
	    		// The cast assumes a what-11 message was sent with a Bundle as obj; a missing key
	    		// yields null from getString.
	    		Bundle bundle = (Bundle) msg.obj;
	    		packetAuthMsg(bundle.getString("appVersion"), bundle.getString("packageName"), bundle.getString("hudSdkVersion"));
	    		mSocket.write(mBuffer);
	    	}else if(msg.what == 10){//socket连接维护ping消息
	    		packetPingMsg();
	    		mSocket.write(mBuffer);
	    	}
		} catch (JSONException e) {
			if(mMasterHandler != null){
				mMasterHandler.sendMessage(mMasterHandler.obtainMessage(20484, Integer.valueOf(1024)));
			}
		} catch (UnsupportedEncodingException e) {
			if(mMasterHandler != null){
				mMasterHandler.sendMessage(mMasterHandler.obtainMessage(20484, Integer.valueOf(1024)));
			}
		} catch (SocketTimeoutException e) {
			if(mMasterHandler != null){
				mMasterHandler.sendMessage(mMasterHandler.obtainMessage(20484, Integer.valueOf(1)));
			}
		} catch (IOException e) {	
	        // Errors after quit() come from shutting down and are not reported.
	        if(!mIsStopped){
				if(mMasterHandler != null){
					mMasterHandler.sendMessage(mMasterHandler.obtainMessage(20484, Integer.valueOf(2)));
				}
			}
		}
    }
    
    /**
     * Builds {data:{messageType:11, messageData:{appVersion, packageName, hudSdkVersion}},
     * error:{errorCode:0, errorMessage:"ok"}} and frames it into mBuffer.
     */
    private void packetAuthMsg(String appVersion, String packageName, String hudSdkVersion) throws JSONException, UnsupportedEncodingException{
    	LogUtil.e("BNRemote", "SocketWriterHandler.....packetAuthMsg()");
    	JSONObject msgJson = new JSONObject();
		JSONObject msgDataJson = new JSONObject();
		JSONObject msgErrorJson = new JSONObject();
		JSONObject msgObjJson = new JSONObject();
		
	    msgDataJson.put("messageType", 11);
	    msgObjJson.put("appVersion", appVersion);
	    msgObjJson.put("packageName", packageName);
	    msgObjJson.put("hudSdkVersion", hudSdkVersion);
	    msgDataJson.put("messageData", msgObjJson);
	    
	    msgErrorJson.put("errorCode", 0);
	    msgErrorJson.put("errorMessage", "ok");
	    
	    msgJson.put("data", msgDataJson);
	    msgJson.put("error", msgErrorJson);
	    LogUtil.e("BNRemote", "SocketWriterHandler.....packetAuthMsg(), msgJson = " + msgJson.toString());
	    
    	//消息字节转换
	    packetSocketMsgToBytes(msgJson);
    }
    
    /**
     * Same envelope as the auth message, with messageType 10 and an empty messageData object.
     */
    private void packetPingMsg() throws JSONException,
    UnsupportedEncodingException {
    	JSONObject msgJson = new JSONObject();
		JSONObject msgDataJson = new JSONObject();
		JSONObject msgErrorJson = new JSONObject();
		JSONObject msgObjJson = new JSONObject();
		
	    msgDataJson.put("messageType", 10);
	    msgDataJson.put("messageData", msgObjJson);
	    
	    msgErrorJson.put("errorCode", 0);
	    msgErrorJson.put("errorMessage", "ok");
	    
	    msgJson.put("data", msgDataJson);
	    msgJson.put("error", msgErrorJson);
	    
	    //消息字节转换
	    packetSocketMsgToBytes(msgJson);
	}
    
    private void packetSocketMsgToBytes(JSONObject msgJson) throws UnsupportedEncodingException{
    	LogUtil.e("BNRemote", "SocketWriterHandler.....packetSocketMsgToBytes()...ENTER");
  	    // The length field counts UTF-8 bytes, not characters, matching how the reader sizes
  	    // frames.
  	    byte[] msgJsonByteArr = msgJson.toString().getBytes("utf-8");
	    // Grows the buffer to exactly payload + 6 when needed, e.g. a 300-byte JSON needs 306;
	    // smaller frames reuse the existing capacity.
	    if(mBuffer.capacity() < msgJsonByteArr.length + 6){
	        mBuffer = ByteBuffer.allocateDirect(msgJsonByteArr.length + 6);
	    }
	    mBuffer.clear();
	    //0.将Json数据的长度赋值给ByteBuffer
	    int msgLen = msgJsonByteArr.length;
	    // Splits the length into bytes from low to high, then writes them high first for
	    // big-endian order: 300 becomes 00 00 01 2C.
	    byte b1 = (byte) (msgLen & 0xFF);
	    byte b2 = (byte) ((msgLen >> 8) & 0xFF);
	    byte b3 = (byte) ((msgLen >> 16) & 0xFF);
	    byte b4 = (byte) ((msgLen >> 24) & 0xFF);
	    mBuffer.put(b4);
	    mBuffer.put(b3);
	    mBuffer.put(b2);
	    mBuffer.put(b1);
	    //1.将json字节数组赋值给ByteBuffer
	    mBuffer.put(msgJsonByteArr, 0, msgLen);
	    //2.将\r字节添加到ByteBuffer中
	    mBuffer.put((byte) 13);
        //3.将\n字节添加到ByteBuffer中
        mBuffer.put((byte) 10);
        // The buffer position now sits just past the tail, at payload length + 6.
        LogUtil.e("BNRemote", "SocketWriterHandler.....packetSocketMsgToBytes()...END");
    }

}
