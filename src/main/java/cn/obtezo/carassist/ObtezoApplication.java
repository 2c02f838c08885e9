/*
 * Sets up the app differently in each of its processes. In the main process it installs a crash
 * handler, publishes the static instance, and one second later creates the shared models, the
 * message client and the broadcast receivers. In the media player process it only hands itself to
 * MediaApplication. Activities register themselves in a list so that exit() can tear down the
 * models, finish them all, tell the media process to quit, stop CarAssistService and end the
 * process. It also owns the floating menu and a media focus flag.
 */
package cn.obtezo.carassist;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;

import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.communication.broadcast.ObtezoBroadcastHandler;
import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.communication.CommunicationReceiver;
import cn.obtezo.mediaplayer.service.MusicPlayerService;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.phone.PhoneModel;
import cn.obtezo.utils.CrashHandler;
import cn.obtezo.utils.OsUtils;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.navi.AutoAmapReceiver;
import com.amap.navi.BaiduTTSModel;
import com.amap.navi.NaviModel;

import java.util.LinkedList;
import java.util.List;

public class ObtezoApplication extends Application {

	/**
	 * Compared with the current process name in onCreate to recognise the main process, so it has
	 * to equal the process name of the main process.
	 */
	public static final String APP_PKG_NAME			="cn.obtezo.changanhud";
	
    private static ObtezoApplication mMediaApp = null;
	/**
	 * Filled by addActivity and emptied by exit and onTerminate, which finish every activity still
	 * listed.
	 */
	private List<Activity> activities = new LinkedList<Activity>();
    /**
     * Set only in the main process branch of onCreate, so getInstance returns null in the media
     * process and in any process whose name could not be read.
     */
    private static ObtezoApplication instance;

	/**
	 * Stays null until initApp runs, about one second after onCreate, so getMsgClient returns null
	 * during that window.
	 */
	MessageClient mMessageClient = null;

	
	AutoAmapReceiver mAutoAmapReceiver = new AutoAmapReceiver();
	
	FloatMenu mFloatMenu = null;
	public static ObtezoApplication getInstance() {	return instance; }

	public void addActivity(Activity activity) { activities.add(activity); }
	
	public void deleteActivity(Activity activity) { activities.remove(activity); }
	
	public MessageClient getMsgClient() { return mMessageClient; }
	
	/**
	 * Assigned in initApp; exit and onTerminate call uninitReceiver on it, so both expect initApp
	 * to have run.
	 */
	ObtezoBroadcastHandler mObtezoBroadcastReceiver;
	
	/**
	 * Unregisters receivers and deinitialises the models first, then finishes the tracked
	 * activities, notifies the media process, stops the service and ends the process with status
	 * 1, after which nothing more runs.
	 */
	public void exit() {
		mAutoAmapReceiver.unregisterReceiver();
		mObtezoBroadcastReceiver.uninitReceiver();
		NaviModel.getInstance().deInit();
		CarModel.getInstance().deInit();
		AppModel.getInstance().deInit();
		PhoneModel.getIns(this).uninit();
		BaiduTTSModel.getInstance(this).deInit();
		BluetoothModel.getInstance().clearBTMode();
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
		// The media player lives in its own process, so it is reached by broadcast rather than by
		// a direct call.
		requestMediaExit();
		final Intent serviceIntent = new Intent(getApplicationContext(), CarAssistService.class);
		stopService(serviceIntent);	
		System.exit(1);
	}

	private void requestMediaExit(){
		Intent intent = new Intent(CommunicationReceiver.ACTION_EXIT_PROCESS);
		sendBroadcast(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// 判断进程
		String processName = OsUtils.getProcessName(this, android.os.Process.myPid());
		if (processName == null)
			return;
		Log.d("app", "onCreate process name:"+processName);
		if (processName.equals(APP_PKG_NAME)) {
    		//exception 处理机制
    	    CrashHandler crashHandler = CrashHandler.getInstance();
    	    crashHandler.init(getApplicationContext());	    	    
    	    instance = this;
    		// initApp is posted 1000 ms later on the main thread, so getInstance already works
    		// while the models and the message client do not exist yet.
    		new Handler().postDelayed(new Runnable() {
    			public void run() {
    				initApp();
    			}
    		}, 1000);
		}else if(processName.equals("cn.obtezo.mediaplayer")){
			mMediaApp = this;
			MediaApplication.getInstance().onCreate(mMediaApp);
		}
	}
	
	@Override
	public void onTerminate() {

		super.onTerminate();
		mObtezoBroadcastReceiver.uninitReceiver();
		
		//退出activities
		for (Activity activity : activities) { 
			activity.finish();
		}
		activities.clear();
	}
	
	private void initApp(){	
		
		ViewModel.getIns();
		
		AppModel.getInstance().init(this);
		NaviModel.getInstance().init(this);
		
		//消息转发
		this.mMessageClient = new MessageClient(this);
		this.mMessageClient.init(this);
		
		//所有广播接收处理
		this.mObtezoBroadcastReceiver = new ObtezoBroadcastHandler(this);
		this.mObtezoBroadcastReceiver.initReceiver();
		
		//注册高德相关广播
		mAutoAmapReceiver.registerAutoAmapReceiver(this);
		
		CarModel.getInstance().init(this);
		// Called only to create the phone model; exit later calls uninit on the same instance.
		PhoneModel.getIns(this);
		BDVoiceModel.getInstance().init(this);
		Log.d("app", "App onCreate initApp done");

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d("test","onLowMemory");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.d("test","onTrimMemory:"+level);
        // Levels of TRIM_MEMORY_BACKGROUND (40) and above mean the process is in the background
        // list and may be killed, so app data is saved then; level 20 (UI hidden) saves nothing,
        // while 40, 60 or 80 do.
        if (level >= TRIM_MEMORY_BACKGROUND) {
        	//保存数据
        	AppModel.getInstance().storeAppData();
        }
		
	}
    	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("ui", "orientation:"+newConfig.orientation);
		if(mFloatMenu != null){
			mFloatMenu.onOrientationChanged(newConfig.orientation);
		}
	}
	
	/**
	 * Showing is delayed 1000 ms and reuses one lazily created menu, whereas hiding is immediate;
	 * a hide within that second is therefore followed by the delayed show, and the menu ends up
	 * visible.
	 */
	public void showFloatMenu(boolean show){

		if(show){
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if(mFloatMenu==null){
						mFloatMenu = new FloatMenu(ObtezoApplication.this);
					}
					mFloatMenu.show();
				}
			}, 1000);
		}
	
		if(!show){
			if(mFloatMenu != null){
				mFloatMenu.hide();
			}
		}
	
	}
	
	/**
	 * Starts the player service, and with it the media process if that is not running yet, so that
	 * media commands find a player.
	 */
	public void initMediaPlayer(){
		startService(new Intent(this, MusicPlayerService.class));
	}

	/**
	 * -1 means no focus state has been reported; any other value, 0 included, makes
	 * isMediaFocuseOn return true.
	 */
	int mMediaFocuse=-1;
	public void onMyMediaFocusSate(int state){		
		mMediaFocuse = state;
	}
	
	public boolean isMediaFocuseOn(){
		return mMediaFocuse != -1;
	}
}
