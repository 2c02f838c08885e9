/*
 * Holds a client app's navigation state in a bound service and hands it back after a restart.
 * Clients talk to it through the Messenger returned by onBind. The handler stores start and end
 * points, position and page id in fields, and a message with what 100 records the client's reply
 * Messenger. onStartCommand flags a restart when the start id changes, and the next APP_INIT
 * message replays the stored state through the four send methods. Those methods reach the client
 * only after it has registered. A background thread logs a heartbeat from onCreate until onDestroy
 * interrupts it.
 */
package cn.obtezo.model.carassist;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import cn.obtezo.entity.ShortPOI;

public class ObtezoService extends Service {
	static final int START_POINT = 1;
	static final int END_POINT = 2;
	static final int APP_INIT = 3;
	static final int PAGE_ID = 4;
	static final int CUR_POS = 5;
	
	static final String tag = "remote_service";
	/**
	 * Starts at 0, so any first start id other than 0 counts as a change in onStartCommand.
	 */
	private int mStartId;
	
	private final Messenger mMessager = new Messenger(new ServiceHandler());
	private Messenger mAppClient = null;
	
	ShortPOI mStartPoint = null;
	ShortPOI mEndPoint = null;
	private int mPageId = 0;
	
	/**
	 * Both stay 0 until a CUR_POS message arrives, and APP_INIT replays them even if none has.
	 */
	public double mLatitude;
	public double mLongitude;
	
	/**
	 * Cleared by APP_INIT once the state has been replayed, so a second APP_INIT without a new
	 * start command sends nothing.
	 */
	boolean mIsAppReboot = false;

	private final BackGroundThread mBackGroundThread = new BackGroundThread();
	
	@Override
	public IBinder onBind(Intent intent) {
		

		Log.d(tag, "onBind flag:" + intent.getFlags());
		
		return mMessager.getBinder();
	
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		Log.d(tag, "onUnbind");
		return super.onUnbind(intent);
	}

	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d(tag, "onCreate");
		mBackGroundThread.start();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		

		Log.d(tag, "onStartCommand flag:" + flags + " startId:" + startId);
		// A start id different from the stored one is taken as the app having restarted, which
		// arms the replay on the next APP_INIT.
		if (mStartId != startId)
		{
			mIsAppReboot = true;
		}
		
		mStartId = startId;
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy()
	{
		Log.d(tag, "onDestory");
		mBackGroundThread.interrupt();
		super.onDestroy();
	}
	
	class ServiceHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Log.d(tag, "handlerMessage what="+msg.what);
			switch (msg.what)
			{
			// client registers its reply messenger
			case 100:
				mAppClient = msg.replyTo;
				break;
				
			// The bundle keys read here must match those written in sendStartPoint and
			// sendEndPoint, so a replayed point is rebuilt with the same fields.
			case START_POINT:
				ShortPOI startPoint = new ShortPOI();
				
				Bundle bundle = msg.getData();
				
				startPoint.id = bundle.getString("id");
				startPoint.title = bundle.getString("title");
				startPoint.address = bundle.getString("address");
				startPoint.latitude = bundle.getDouble("latitude");
				startPoint.longitude = bundle.getDouble("longitude");
				startPoint.isCurrentPosition= bundle.getBoolean("current");
				mStartPoint = startPoint;
				break;
				
			case END_POINT:
				ShortPOI endPoint = new ShortPOI();
				
				bundle = msg.getData();
				
				endPoint.id = bundle.getString("id");
				endPoint.title = bundle.getString("title");
				endPoint.address = bundle.getString("address");
				endPoint.latitude = bundle.getDouble("latitude");
				endPoint.longitude = bundle.getDouble("longitude");
				endPoint.isCurrentPosition= bundle.getBoolean("current");
				mEndPoint = endPoint;
				break;
				
			case APP_INIT:
				// Replays position first, then start point, end point and page id; a null point is
				// skipped inside its send method.
				if (mIsAppReboot)
				{
					mIsAppReboot = false;
					sendCurPostion(mLatitude, mLongitude);
					sendStartPoint(mStartPoint);
					sendEndPoint(mEndPoint);
					sendPageId(mPageId);
				}
				break;
				
			case CUR_POS:
				bundle = msg.getData();
				mLatitude = bundle.getDouble("latitude");
				mLongitude = bundle.getDouble("longitude");
				break;
				
			case PAGE_ID:
				// The page id travels in arg1 rather than in a bundle, matching what sendPageId
				// writes.
				mPageId = msg.arg1;
				break;
				
			}
		}
	}
	
	private void sendStartPoint(ShortPOI sp)
	{
		try
		{
			if (null != sp)
			{
				Message msg = Message.obtain(null, START_POINT);
				
				Bundle bundle = new Bundle();

				bundle.putString("id", sp.id);
				bundle.putString("title", sp.title);
				bundle.putString("address", sp.address);
				bundle.putDouble("latitude", sp.latitude);
				bundle.putDouble("longitude", sp.longitude);
				bundle.putBoolean("current", sp.isCurrentPosition);
				msg.setData(bundle);
				
				// With no registered client the message is dropped without any error.
				if (null != mAppClient)
				{
					mAppClient.send(msg);
				}
			}
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
private void sendEndPoint(ShortPOI sp)
{
	try
	{
		if (null != sp)
		{
			Message msg = Message.obtain(null, END_POINT);
			
			Bundle bundle = new Bundle();

			bundle.putString("id", sp.id);
			bundle.putString("title", sp.title);
			bundle.putString("address", sp.address);
			bundle.putDouble("latitude", sp.latitude);
			bundle.putDouble("longitude", sp.longitude);
			bundle.putBoolean("current", sp.isCurrentPosition);
			msg.setData(bundle);
			
			if (null != mAppClient)
			{
				mAppClient.send(msg);
			}
		}
	}
	catch (RemoteException e) {
		e.printStackTrace();
	}
}
	
private void sendPageId(int id)
{
	try
	{

		Message msg = Message.obtain(null, PAGE_ID);
		
		msg.arg1 = id;
		
		// Page id 0 is sent as well when none was ever received, since this method has no null
		// check on its value.
		if (null != mAppClient)
		{
			mAppClient.send(msg);
		}

	}
	catch (RemoteException e) {
		e.printStackTrace();
	}
}

public void sendCurPostion(double lat, double lon)
{
	Message msg = Message.obtain(null, CUR_POS);
	Bundle bundle = new Bundle();
	
	bundle.putDouble("latitude", lat);
	bundle.putDouble("longitude", lon);
	
	msg.setData(bundle);
	try
	{
		if (null != mAppClient)
		{
			mAppClient.send(msg);
		}
	}
	catch (RemoteException e) {
		e.printStackTrace();
	}
}
	
	class BackGroundThread extends Thread
	{
		
		@Override
		public void run()
		{
			// Sleeps 3000 ms per loop. The interrupt from onDestroy ends the loop through
			// InterruptedException, while other exceptions are printed and the loop continues.
			while (true) {
				try {
					Thread.sleep(3000);
					Log.d(tag, "Background thread is alived");
				} catch (InterruptedException e) {
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
		
	}
	
}
