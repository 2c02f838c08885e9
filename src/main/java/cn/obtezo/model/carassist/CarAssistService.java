/*
 * Runs a foreground Android service that owns one background HandlerThread and sends all of its
 * work through a single Handler, keyed by the MSG_ codes. onCreate sets up the Bluetooth model and
 * the navigation info module, starts the thread and begins a reconnect loop that repeats every ten
 * seconds. Clients reach the handler through onRecvMessage or getMsgHandler. A Bluetooth-connected
 * message starts repeating navigating-state, heartbeat and navi-connect loops, and a disconnected
 * message cancels them. Work posted through the handler runs one message at a time on that thread.
 */
package cn.obtezo.model.carassist;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.changanhud.R;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.model.carsystem.CarModel;

import com.amap.navi.NaviModel;

public class CarAssistService extends Service {
    final static String tag = "CarAssistService";

    /**
     * Public message codes that BackgroundHandler.handleMessage switches on; a code with no case
     * is logged and otherwise ignored.
     */
    public static final int MSG_AUTO_CONNECT_BT = 100;
    public static final int MSG_SEND_INIT_OK = 101;
    public static final int MSG_SEND_HEARTBEAT = 102;
    public static final int MSG_NAVI_INFO = 103;
    public static final int MSG_BT_CONNECTED = 104;
    public static final int MSG_BT_DISCONNECTED = 105;
    public static final int MSG_NOTIFY_NAVIGATING = 106;
    public static final int MSG_SYNC_TIME = 107;
    public static final int MSG_CONNECT_BAIDU = 108;
    public static final int MSG_CHECK_NETWORK = 109;

    /**
     * Created in onCreate and null before it, so getMsgHandler and onRecvMessage depend on
     * onCreate having run.
     */
    HandlerThread mBackgroundThread = null;
    BackgroundHandler mBackgroundHandler = null;
    NaviInfoModule mNaviInfoModule = null;

	@Override
	public IBinder onBind(Intent intent) {
        Log.d(tag, "onBind flag:" + intent.getFlags());
		return mBinder;
	}

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(tag, "onUnbind");
        return super.onUnbind(intent);
    }

	@Override
    public void onCreate() {

		super.onCreate();
		Log.d(tag, "onCreate");

        // The Bluetooth model is initialised before the first MSG_AUTO_CONNECT_BT is posted,
        // because that message's handler calls tryToKeepConnected on it.
        BluetoothModel.getInstance().initBTModel();
        mNaviInfoModule = new NaviInfoModule(getApplicationContext());

        mBackgroundThread = new HandlerThread("ServiceBackgroundThread");
        mBackgroundThread.start();
        mBackgroundHandler = new BackgroundHandler(mBackgroundThread.getLooper());
        // Starts the reconnect loop, which handleAutoConnectBT keeps alive by re-posting itself.
        mBackgroundHandler.sendEmptyMessage(MSG_AUTO_CONNECT_BT);
	}

    public Handler getMsgHandler(){
        return mBackgroundHandler;
    }

    /**
     * The three loops continue only because handleMessage re-posts each one, so these delayed
     * sends start them: navigating state and heartbeat every 3 s, and the Baidu connect every 7 s.
     * Clearing the cached road name makes the next non-empty road name go out to the newly
     * connected device even if it has not changed.
     */
    private void handleBTConnected() {
        mBackgroundHandler.sendEmptyMessageDelayed(MSG_NOTIFY_NAVIGATING, 3000);
        mBackgroundHandler.sendEmptyMessageDelayed(MSG_SEND_HEARTBEAT, 3000);
        mBackgroundHandler.sendEmptyMessageDelayed(MSG_CONNECT_BAIDU, 7000);
        mNaviInfoModule.clearNextRoadName();
    }

    /**
     * removeMessages drops every pending copy of each code, which ends those loops. This runs on
     * the handler thread, so no loop step can be running at the same moment.
     */
    private void handleBTDisconnected() {
        mBackgroundHandler.removeMessages(MSG_NOTIFY_NAVIGATING);
        mBackgroundHandler.removeMessages(MSG_SEND_HEARTBEAT);
        mBackgroundHandler.removeMessages(MSG_CONNECT_BAIDU);
        mNaviInfoModule.clearNextRoadName();
    }


    /**
     * Re-posts itself every 10 000 ms whether or not a device is connected; the loop stops only
     * when onDestroy quits the looper.
     */
    void handleAutoConnectBT() {
        Log.d(tag, "Background thread auto connect");
        BluetoothModel.getInstance().tryToKeepConnected();
        mBackgroundHandler.sendEmptyMessageDelayed(MSG_AUTO_CONNECT_BT, 1000 * 10);
    }


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(tag, "onStartCommand flag:" + flags+" startId:"+startId);
        // Promotes the service to the foreground with notification id 273. Tapping the
        // notification opens MainActivity as a launcher intent. START_NOT_STICKY means the system
        // does not recreate the service after killing it unless it is started again.
        Notification notification = new Notification(R.drawable.ic_launcher, getString(R.string.app_name),
                System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setComponent(new ComponentName(getPackageName(), MainActivity.class.getName()));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingintent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        notification.setLatestEventInfo(this, "车载助手", "正在后台为您服务", pendingintent);
        startForeground(273, notification);

        return START_NOT_STICKY;

	}

	@Override
	public void onDestroy() {
		Log.d(tag, "onDestory");
        // quit makes the looper stop without handling queued messages, which ends the reconnect
        // loop and all three periodic loops.
        if (mBackgroundThread != null && mBackgroundThread.isAlive()){
            mBackgroundThread.quit();
        }
		super.onDestroy();
	}

    /**
     * Hands the message to the background thread; Handler.sendMessage throws if the Message is
     * already queued, so each call needs a fresh Message.
     */
    public void onRecvMessage(Message msg)
    {
        mBackgroundHandler.sendMessage(msg);
    }

    /**
     * Returns the service instance itself, which only works for binding from the same process.
     */
    public class LocalBinder extends Binder {
        public CarAssistService getService(){
            return CarAssistService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    class BackgroundHandler extends Handler
    {

        public BackgroundHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg){
            Log.i(tag, "service handle msg:"+msg.what);
            switch (msg.what){
                case MSG_AUTO_CONNECT_BT:
                    handleAutoConnectBT();
                    break;
                case MSG_SEND_INIT_OK:
                    CarModel.getInstance().devModule.handleAppInitOK();
                    break;
                case MSG_SEND_HEARTBEAT:
                    CarModel.getInstance().devModule.sendHeartbeat();
                    // Schedules the next heartbeat in 3000 ms; handleBTDisconnected cancels it.
                    sendEmptyMessageDelayed(MSG_SEND_HEARTBEAT, 3000);
                    break;
                case MSG_NAVI_INFO:
                    // The navigation payload travels in the message bundle, and NaviInfoModule
                    // reads its sub-type from the "what" key.
                    Bundle bundle = msg.getData();
                    mNaviInfoModule.onNaviInfoMsg(bundle);
                    break;
                case MSG_BT_CONNECTED:
                    handleBTConnected();
                    break;
                case MSG_BT_DISCONNECTED:
                    handleBTDisconnected();
                    break;
                case MSG_NOTIFY_NAVIGATING:
                    mNaviInfoModule.notifyNavigatingState();
                    sendEmptyMessageDelayed(MSG_NOTIFY_NAVIGATING, 3000);
                    break;
                case MSG_SYNC_TIME:
                    CarModel.getInstance().devModule.syncTime();
                    break;
                case MSG_CONNECT_BAIDU:
                    Log.i("navi", "connect Baidu msg!!");
                    CarModel.getInstance().devModule.connectBaiduNavi();
                    sendEmptyMessageDelayed(MSG_CONNECT_BAIDU, 7000);
                    break;
                case MSG_CHECK_NETWORK:
                    NaviModel.getInstance().checkNetworkStartLocation();
                    break;
            }
        }
    }
}
