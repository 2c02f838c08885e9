/*
 * Runs a background loop that reads bytes from a BNRemoteClientSocket into one fixed receive
 * buffer and splits them into frames made of a 4-byte big-endian length, that many payload bytes
 * and a trailing CR LF. Each complete payload is copied out and posted to the master Handler as
 * message 20483 with arg1 16. End of stream, timeouts, protocol errors and I/O failures are posted
 * as 20483 with other arg1 codes. run() appends each read after the bytes already held, and
 * consumeData() then drains whole frames and shifts any leftover to the buffer start so the next
 * read continues it.
 */
package com.baidu.navisdk.hudsdk.socket;

import android.os.Handler;
import android.os.Message;

import com.baidu.navisdk.hudsdk.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

public class SocketReadThread extends Thread {
	
	private BNRemoteClientSocket mSocket;
	private Handler mMasterHandler;
	private boolean mStopped = false;
	/**
	 * checkMsgTotalLen subtracts the 6 framing bytes from this size to get the largest allowed
	 * payload.
	 */
	private int mRecvBufMaxLen = 3145734;//(1024*1024*3 + 6) ==> (3MB + MsgLen(4) + MsgTail(2))
	/**
	 * Holds unconsumed bytes from index 0 up to mRecvDataLen; each dispatched frame is removed by
	 * shifting the remainder to the front.
	 */
	private byte[] mRecvDataBuf;
	private int mRecvDataLen;
	//如果一条协议消息数据被分包接收的情况下，保存该消息总的数据长度
	private int mMsgTotalLen;
	/**
	 * While false, consumeData only re-decodes the pending header until the whole frame is
	 * buffered, then flips it back to true and dispatches on the next pass.
	 */
	private boolean mIsMsgDataRecvComplete;//收到的数据是否为完整可用的消息数据

	public SocketReadThread(BNRemoteClientSocket socket, Handler handler) {
		mSocket = socket;
		mMasterHandler = handler;
		mMsgTotalLen = 0;//消息总的数据长度不包括消息长度字节数(MsgLen(4))和消息结尾字节(MsgTail(2))在内的数据长度
		mRecvDataLen = 0;
		mRecvDataBuf = new byte[mRecvBufMaxLen];
		mIsMsgDataRecvComplete = true;
	}
	
	/**
	 * Posts only while quit() has not cleared the Handler; what is 20483 at every call in this
	 * class and arg1 carries the event code.
	 */
	private void sendMessage(int what, int arg1, Object obj){
		if(mMasterHandler != null){
			Message msg = mMasterHandler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			msg.obj = obj;
			mMasterHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void run() {
		while(!mStopped){
			try {
				// Reads in after the bytes still held from a partial frame, so a frame split
				// across reads is rebuilt in place.
				int recvLen = mSocket.read(mRecvDataBuf, mRecvDataLen, mRecvBufMaxLen);
				// A non-positive count is treated as the peer closing the stream: arg1 18 is
				// posted and the loop ends.
				if(recvLen>0){
					mRecvDataLen += recvLen;
					consumeData();
				}else{//正常关闭socket
					sendMessage(20483, 18, null);
					mStopped = true;
				}
			} catch (SocketTimeoutException e) {
				// A timeout is reported with arg1 17 but does not set mStopped, so reading is
				// retried.
				sendMessage(20483, 17, e);
			}catch (SocketChannelException e) {
				// Protocol errors raised by consumeData pass their own code (1024 or 1025) as arg1
				// and the reason text as obj; the loop keeps running.
				sendMessage(20483, e.getExceptionCode(), e.getExceptionReason());
			} catch (UnsupportedEncodingException e) {
				sendMessage(20483, 1024, e.getMessage());
			} catch (IOException e) {
				// An IOException after quit() has set mStopped is not reported; otherwise arg1 19
				// is posted once and the loop ends.
				if(!mStopped){
					sendMessage(20483, 19, e);
					mStopped = true;
				}
			}
		}
	}
	
	/**
	 * Only sets flags; a read already blocking must return or throw before the loop sees mStopped.
	 */
	public void quit(){
    	mStopped = true;
    	mMasterHandler = null;
	}
	
	//消息长度必须非负，且消息长度字节、消息数据和消息结尾字节总共不能超过接收缓冲区大小
	private void checkMsgTotalLen() throws SocketChannelException {
		// A negative length arises when the top header byte has its high bit set, e.g. 80 00 00 00
		// decodes to Integer.MIN_VALUE, and raises code 1024.
		if(mMsgTotalLen < 0){
			LogUtil.e("enlarge", "protocol error");
			LogUtil.f("enlarge", "protocol error");
			throw new SocketChannelException(1024, "socket protocol error!!!");
		}
		// Payloads above mRecvBufMaxLen - 6 = 3145728 bytes could never fit in the buffer with
		// their framing, so code 1025 is raised.
		if(mMsgTotalLen > mRecvBufMaxLen - 6){
			LogUtil.e("enlarge", "msg is too long");
			LogUtil.f("enlarge", "msg is too long");
			throw new SocketChannelException(1025, "msg is too long");
		}
	}
	
	//从socket中读取数据，判断其有效性，并把这个数据作为一条消息发送给Handler，然后删除这个消息的数据
	private void consumeData() throws SocketChannelException {
		int index;
		// Handles one frame per pass while bytes remain; each break leaves partial data in place
		// for the next read.
		while((mRecvDataBuf != null) && (mRecvDataLen > 0)){
			if(mIsMsgDataRecvComplete){
				if(mRecvDataLen >= 4){
					byte b1 = mRecvDataBuf[0];
					byte b2 = mRecvDataBuf[1];
					byte b3 = mRecvDataBuf[2];
					byte b4 = mRecvDataBuf[3];
					// Each byte is masked after shifting so sign extension of negative bytes
					// cannot set higher bits; e.g. 00 00 01 02 decodes to 258.
					mMsgTotalLen = ((b1<<24)&0xFF000000) | ((b2<<16)&0x00FF0000) | ((b3<<8)&0x0000FF00) | (b4&0x000000FF);
					LogUtil.e("enlarge", "mMsgTotalLen = " + mMsgTotalLen + ", mRecvDataLen = " + mRecvDataLen);
					checkMsgTotalLen();
					// A whole frame needs 4 + length + 2 bytes, e.g. 4 + 258 + 2 = 264.
					if(mRecvDataLen >= (4 + mMsgTotalLen + 2)){
						LogUtil.e("enlarge", "Excellent");
						//一个完整的消息数据
						//0.判断消息的\r\n后缀是否符合协议
						if(mRecvDataBuf[4 + mMsgTotalLen] != '\r' ||
								mRecvDataBuf[4 + mMsgTotalLen + 1] != '\n'){
							//该条消息的协议不正确，流被污染
							LogUtil.e("enlarge", "protocol error");
							LogUtil.f("enlarge", "protocol error");
							throw new SocketChannelException(1024, "socket protocol error!!!");
						}
						//1.将该条消息单独发送给Handler处理，消息数据不包括消息数据长度字节(MsgLen(4))和消息结尾字节(MsgTail(2))
						byte[] data = new byte[mMsgTotalLen];
						// Copies only the payload, skipping the 4 header bytes and leaving out the
						// CR LF tail.
						for(index = 0; index < mMsgTotalLen; index++){
							data[index] = mRecvDataBuf[4 + index];
						}
						sendMessage(20483, 16, data);
						//2.处理mRecvDataBuf[], mRecvDataLen
						if(mRecvDataLen > (4 + mMsgTotalLen + 2)){
							//该数据长度大于一个完整消息数据的长度，则将后面的数据保存并更新mRecvDataLen
							int remainDataLen = mRecvDataLen - (4 + mMsgTotalLen + 2);
							// Moves the bytes after this frame to index 0; e.g. with 300 bytes
							// held and a 264-byte frame, 36 bytes move to the front and
							// mRecvDataLen becomes 36.
							if(remainDataLen > 0){
								for(index = 0; index < remainDataLen; index++){
									mRecvDataBuf[index] = mRecvDataBuf[(4 + mMsgTotalLen + 2) + index];
								}
							}
							mRecvDataLen = remainDataLen;
							//3.检测剩余的数据以获取消息对象，准备下次循环
						}else{//已经读取了所有的有效数据
							// Exact fit: nothing remains, so the buffer is simply marked empty.
							mRecvDataLen = 0;
							break;
						}
					}else{
						// A full buffer that still lacks the frame's end leaves no room for the
						// next read, so it is treated as an overlong message.
						if(mRecvDataLen == mRecvBufMaxLen){
							LogUtil.e("enlarge", "msg is too long");
							LogUtil.f("enlarge", "msg is too long");
							throw new SocketChannelException(1025, "msg is too long");
						}
						mIsMsgDataRecvComplete = false;
						break;
					}
				}else{//mRecvDataLen < 4，尽量在下次获取后继续处理
					mIsMsgDataRecvComplete = false;
					break;
				}
			}else{//if(!mIsMsgDataRecvComplete)
				if(mRecvDataLen >= 4){
					byte b1 = mRecvDataBuf[0];
					byte b2 = mRecvDataBuf[1];
					byte b3 = mRecvDataBuf[2];
					byte b4 = mRecvDataBuf[3];
					mMsgTotalLen = ((b1<<24)&0xFF000000) | ((b2<<16)&0x00FF0000) | ((b3<<8)&0x0000FF00) | (b4&0x000000FF);
					checkMsgTotalLen();
					if(mRecvDataLen >= (4 + mMsgTotalLen + 2)){
						mIsMsgDataRecvComplete = true;
					}else{
						break;
					}
				}else{
					break;
				}
			}
		}
	}

}
