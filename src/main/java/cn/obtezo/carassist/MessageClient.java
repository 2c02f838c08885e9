/*
 * Starts CarAssistService and binds to it in init. Once onServiceConnected delivers the local
 * binder, each INaviInfo callback becomes a Bundle whose "what" key names the callback. That
 * Bundle goes to the service directly through onRecvMessage. Until the connection arrives, and
 * after it is lost, every message is dropped silently.
 */
package cn.obtezo.carassist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.model.carassist.INaviInfo;

/**
 * Turns navigation callbacks into Bundles tagged with a "what" code and sends them to
 * CarAssistService in-process as message MSG_NAVI_INFO.
 */
public class MessageClient implements INaviInfo 
{
	final static String tag = "MsgClient";
	Context mContext;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected. Every send and
	 * getMsgHandler checks it first.
	 */
	private CarAssistService mLocalService = null;
	private ServiceConnection mConnection = new ServiceConnection() 
	{
		public void onServiceDisconnected(ComponentName className)
		{
			mLocalService = null;
			Log.d(tag, "onServiceDisconnected!");
		}
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			Log.d(tag, "onServiceConnected!");
			// The cast works only because the service runs in this process and returns its
			// LocalBinder.
			mLocalService = ((CarAssistService.LocalBinder) service).getService();
		}
	};
	
	ObtezoApplication mApp;
	public MessageClient(ObtezoApplication app) {
		mApp = app;
	}
	
	void init(Context context)
	{
		mContext = context;
		Intent intent = new Intent(mContext.getApplicationContext(), CarAssistService.class);
		// Starting the service before binding keeps it running even after this client unbinds,
		// until the service is stopped.
		mContext.startService( intent );
		
		// True only means the bind request was accepted. The connection callback arrives later on
		// the main thread.
		if ( mContext.bindService( intent, mConnection, Context.BIND_AUTO_CREATE ) )
		{
			Log.d(tag, "bindService succeed!");
		}
		else
		{
			Log.d(tag, "bindService fail!");
		}
	}
	void uninit()
	{
		
	}
	
	void sendMsgToService(Bundle info)
	{
		if (mLocalService != null)
		{
			Message msg = new Message();
			msg.what = CarAssistService.MSG_NAVI_INFO;
			msg.setData(info);
			// onRecvMessage is called synchronously on the caller's thread rather than being
			// queued on a Handler.
			mLocalService.onRecvMessage(msg);
		}
	}
	/**
	 * Forwards the caller's Message unchanged, keeping its own what value instead of
	 * MSG_NAVI_INFO.
	 */
	public void sendMsgToService(Message msg)
	{
		if (mLocalService != null) {
			mLocalService.onRecvMessage(msg);
		}
	}
	public Handler getMsgHandler() {
		return mLocalService==null ? null : mLocalService.getMsgHandler();
	}
	@Override
	public void onStepInfo(int iconType, int distance) {
		Bundle info = new Bundle();
		// The "what" codes are 1 onStepInfo, 2 onLineInfo, 3 onLimitSpeed, 4 onCameraDistance, 5
		// onLaneInfo, 6 onBaiduNavigating, 7 onAmapNavigating, 8 onNextRoadName and 9
		// onLaneInfoEx. The receiver reads the other values under the key names used in each
		// method.
		info.putInt("what", 1);
		info.putInt("iconType", iconType);
		info.putInt("distance", distance);
		sendMsgToService(info);
	}
	@Override
	public void onLineInfo(int retainDistance) {
		Bundle info = new Bundle();
		info.putInt("what", 2);
		info.putInt("retainDistance", retainDistance);
		sendMsgToService(info);
	}
	@Override
	public void onLimitSpeed(int speed, int limitSpeed) {
		Log.i("map","limitSpeed:" + limitSpeed);
		Bundle info = new Bundle();
		info.putInt("what", 3);
		info.putInt("speed", speed);
		info.putInt("limitSpeed", limitSpeed);
		sendMsgToService(info);
	}
	@Override
	public void onNextRoadName(String nextRoadName) {
		Log.i("map", "next road name:" + nextRoadName);
		Bundle info = new Bundle();
		info.putInt("what", 8);
		info.putString("roadname", nextRoadName);
		sendMsgToService(info);
	}
	@Override
	public void onCameraDistance(int distance, int dsp, int type) {
		Log.i("map", "cameraDistance:" + distance + " display:" + dsp);
		Bundle info = new Bundle();
		info.putInt("what", 4);
		info.putInt("distance", distance);
		info.putInt("dsp", dsp);
		info.putInt("type", type);
		sendMsgToService(info);
	}

	@Override
	public void onLaneInfo(int[] data) {
		Bundle info = new Bundle();
		info.putInt("what", 5);
		info.putIntArray("laneInfo", data);
		sendMsgToService(info);
	}
	
	@Override
	public void onLaneInfoEx(int[] data) {
		Bundle info = new Bundle();
		info.putInt("what", 9);
		info.putIntArray("laneInfoex", data);
		sendMsgToService(info);
	}

	@Override
	public void onBaiduNavigating(boolean isNavigating) {
		Bundle info = new Bundle();
		info.putInt("what", 6);
		info.putBoolean("isNavigating", isNavigating);
		sendMsgToService(info);
	}
	
	@Override
	public void onAmapNavigating(boolean isNavigating) {
		Bundle info = new Bundle();
		info.putInt("what", 7);
		info.putBoolean("isNavigating", isNavigating);
		sendMsgToService(info);
	}
	
}
