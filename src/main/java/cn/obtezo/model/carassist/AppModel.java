/*
 * Keeps the app-wide settings and launcher tile list, saves them to shared preferences, and turns
 * view clicks and page changes into settings changes, page jumps and device commands. The order of
 * calls matters: init takes a Context, creates a screen-bright wake lock, restores settings and
 * tiles, draws the settings UI and picks the TTS speaker, and deInit releases the lock and writes
 * both back. onClkView flips fields of the single Settings object and mirrors each new value to
 * its view through ViewModel as 1 or 0. The setters for module code, version, VIN, place, agency
 * and hardware info start a background upload of one snapshot, but only when the new value differs
 * from the stored one.
 */
package cn.obtezo.model.carassist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.changanhud.R;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.entity.AppInfo;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModelSimple;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.prototol.codec.ToureDevCodec;
import cn.obtezo.utils.AppInfoUtil;
import cn.obtezo.utils.HttpUtils;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.navi.BaiduTTSModel;
import com.amap.navi.NaviModel;
import com.amap.navi.TTSController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

 /**
  * A single instance, made on first use, holds all state. Several String.format calls here pass no
  * Locale, which is the lint check this annotation turns off.
  */
 @SuppressLint("DefaultLocale")
public class AppModel {
	private static AppModel instance = null;
	private static String tag = "navi";
	
	/**
	 * Returns the instance without setting it up. init must run with a non-null Context before any
	 * method that uses mContext, wakeLock or the preference helpers.
	 */
	public static AppModel getInstance( ) {
		if (instance == null) {
			instance = new AppModel( );
		}
		return instance;
	}

	/**
	 * Stays null until init. Every preference, resource, audio and connectivity call below reads
	 * from it.
	 */
	private Context mContext = null;
	/**
	 * Built when the instance is created, so setters that run before init change defaults that
	 * restoreSettingData then overwrites.
	 */
	private Settings mSettings = new Settings();
	
	private PowerManager powerManager = null;
	/**
	 * Not reference-counted, set up in init, so repeated acquire calls from init and the
	 * keep-screen toggle do not stack, and a single release frees it.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Null until restoreAppData runs, and it stays null if the restore throws before initAppInfos
	 * runs.
	 */
	private List<AppInfo> mAppInfos = null;

	
	/**
	 * The restore calls come first because initUI, the speaker index and the keep-screen flag must
	 * all reflect saved values. If the Context is null, only a log line is written and every field
	 * stays unset.
	 */
	public void init(Context context) {
		mContext = context;
		if (mContext==null)Log.i(tag, "ERRRRRRRRRRRRRRRRRRRRRRR");
		else {
			powerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CarHud Lock");
			wakeLock.setReferenceCounted(false);			
			
			restoreSettingData();
			restoreAppData();			
			mSettings.initUI( );
			// Passing 0 gives sector 0. mOldWhich starts at -1, so the north label is always drawn
			// once at startup.
			displayBearing(0.0f);
			
			// Index 5 is the last speaker option, which also needs TTSController started before
			// the speaker is set.
			if (mSettings.mSpeakerIndex == 5) {
				TTSController.getInstance( mContext ).init( );
			} 
			BaiduTTSModel.getInstance(context).setTTSSpeaker(mSettings.mSpeakerIndex);
			if (mSettings.isKeepScreenOn) {
				wakeLock.acquire( );
			} else {
				if (wakeLock.isHeld()) {
					wakeLock.release( );
				}
			}

		}		
				
	}
	
	/**
	 * Releases the lock before saving tiles and then settings. It uses wakeLock directly, so it
	 * relies on an earlier init with a real Context.
	 */
	public void deInit() {
		if (wakeLock.isHeld( )) {
			wakeLock.release( );
		}
		
		storeAppData( );
		storeSettingData( );
	}
	
	
	/**
	 * The fallback object is not stored, so changes written through it would be lost. With the
	 * field set at creation, the stored object is the one returned.
	 */
	public Settings getSettings( ) {
		if (mSettings == null)
			return new Settings( );
		else
			return mSettings;
	}
	
	//*****************************************************************************
	/******						store message							******/
	//****************************************************************************
	public void getMessage(byte[] message) {
		;
	}
	
	
	//****************************************************************************
	/**************************         布局界面相关           */
	//****************************************************************************
	public int getDayNightMode( ) {
		return getSettings( ).dayNightMode;
	}
	
	/**
	 * Mode 0 means automatic. Hours 6 through 17 give 1 and any other hour gives 2, so at 18:30
	 * the hour is 18 and the result is 2. Any other stored mode is returned unchanged.
	 */
	public int getDayOrNight() {
		int state;
		if (getSettings( ).dayNightMode == 0) {
			long time = System.currentTimeMillis();
	        Calendar mCalendar = Calendar.getInstance();
	        mCalendar.setTimeInMillis(time);
	        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
	        if (hour >= 6 && hour < 18)
	        	state = 1;
	        else
	        	state = 2;
		} else
			state = getSettings( ).dayNightMode;
		return state;
	}

	public void setDayNightMode(int mode) {
		getSettings( ).dayNightMode = mode;
	}
	
	public boolean isTrafficVoiceOn( ) {
		return getSettings( ).isTrafficVoiceOn;
	}

	public void setTrafficVoiceOn(boolean isOn) {
		getSettings( ).isTrafficVoiceOn = isOn;
	}
	
	public boolean isKeepScreenOn( ) {
		return getSettings( ).isKeepScreenOn;
	}
	
	public void setKeepScreenOn(boolean isOn) {
		getSettings( ).isKeepScreenOn = isOn;
	}
	
	/**
	 * Asks BluetoothModel to connect only when it reports no connection, so tapping while
	 * connected does nothing.
	 */
	public void onClkBTStateHint( ) {
		if (!BluetoothModel.getInstance( ).isConnected( )) {
			BluetoothModel.getInstance().connectBT( );
		}
	}
	
	
	public void onBackToMyScreen( ) {
		
	}
			
	
	//****************************************************************************
	//	load app data and store app data
	//****************************************************************************	
	public void restoreAppData() {
		try {
			SharedPreferenceUtil spu = new SharedPreferenceUtil(mContext);
			mAppInfos = spu.getAppInfoList();
			if (mAppInfos == null) {
				initAppInfos( );
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the held list, whatever it holds, through a new preference helper on each call.
	 */
	public void storeAppData() {
		// 保存到sharedPreference
		try {
			SharedPreferenceUtil spu = new SharedPreferenceUtil(mContext);
			spu.setAppInfoList(mAppInfos);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads saved values into the existing Settings object rather than replacing it, so references
	 * to it stay valid.
	 */
	public void restoreSettingData() {
		try {
			SharedPreferenceUtil spu = new SharedPreferenceUtil(mContext);
			mSettings.restoreSettings(spu.getSp());
	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void storeSettingData() {
		Log.i(tag, "storeSettingData");
		try {
			SharedPreferenceUtil spu = new SharedPreferenceUtil(mContext);
			// The helper's editor is handed to Settings, which decides which keys are written.
			mSettings.storeSettings(spu.getEditor());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// *****************************************************************************
	// * 数据更新相关方法
	// *****************************************************************************
	
	protected void displaySpeed(float speed) {
		Log.i("test", "get gps Speed:"+speed);
		if (BluetoothModel.getInstance( ).isConnected( )) return;
		
		if (!(speed >= 0 && speed <= 240)) return;		

		int newSpeed = (int)speed;
		if (mOldSpeed != newSpeed) {
			mOldSpeed = newSpeed;
			ViewModel.getIns( ).setViewProperty(R.id.meter_speed_meter, newSpeed);
			ViewModel.getIns( ).setViewProperty(R.id.meter_speed_value, String.valueOf(newSpeed));			
		}		
	}
	
	/**
	 * Values outside 0 to 360 are ignored. The label is written only when the sector index
	 * changes.
	 */
	protected void displayBearing (float bearing) {
		Log.i("test", "onGetBearing:"+bearing);
		int which;
		if (bearing < 0 || bearing > 360) return;

		// map the bearing onto one of eight compass directions
		float fWhich = bearing/22.5f;
		// Adding 0.999 before truncating rounds most values up. 30 degrees gives 1.333, then
		// 2.332, then 2, and halving gives 1, the second label. 10 degrees gives 1, then 0, which
		// is north.
		which = (int)(fWhich + 0.999f);
		which /= 2;
		// At 350 or 360 degrees the halved value is 8, and it wraps to north here.
		if (which < 0 || which > 7) {
			which = 0;
		}
		
		if (mOldWhich != which) {
			mOldWhich = which;
			// The eight labels run clockwise from north, in the same order as the sector index.
			String[] strDirection = new String[] {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
			ViewModel.getIns( ).setViewProperty(R.id.meter_direction_value, strDirection[which]);
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this instance, so the
	 * first getInstance call must come from a thread that has one, such as the main thread.
	 */
	private Handler mHandlerUpdate = new Handler( );	
	 /**
	  * Posts itself again every 10 seconds, so the clock keeps running until onLeavePage removes
	  * it.
	  */
	 Runnable mUpdateTime = new Runnable() {
		
		@Override
		public void run() {
			updateTimeView( );
			mHandlerUpdate.postDelayed(mUpdateTime, 10000);
		}
	};
	
	/**
	 * Uses the 24-hour clock with two digits each, so 9:05 in the morning shows as 09:05.
	 */
	private void updateTimeView( ) {
		Log.i("test", "updateTimeView");
		long time = System.currentTimeMillis();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        String strTime = String.format("%02d:%02d", hour, minute);        
        ViewModel.getIns( ).setViewProperty(R.id.meter_time, strTime);
	}
	
	/**
	 * Only the meter page has work to stop. Leaving any other page does nothing here.
	 */
	public void onLeavePage(int page) {		
		switch (page ) {
		case PageDefine.PAGE_CAR_METER:
			mHandlerUpdate.removeCallbacks(mUpdateTime);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shared by the page-change messages in onEnterPage and the fast-detect start click.
	 */
	ToureDevCodec toureCodec = new ToureDevCodec( );
	/**
	 * Page numbers are translated into the device's page codes: PAGE_CAR_METER gives 0,
	 * PAGE_CAR_CONDITION gives 1, PAGE_CAR_ERR_DETECT gives 2, PAGE_FAST_DETECT gives 3, and
	 * PAGE_NAVI_SELECT or PAGE_HOME give 4.
	 */
	public void onEnterPage(int page) {
		Log.i(tag, "onPageResume:"+page);					
		switch (page) {
		case PageDefine.PAGE_CAR_METER :
			toureCodec.sendAppPage(0);
			// The first tick comes after 500 ms. Entering PAGE_CAR_METER twice without leaving it in
			// between starts a second loop, because removeCallbacks runs only in onLeavePage.
			mHandlerUpdate.postDelayed(mUpdateTime, 500);
			break;
		case PageDefine.PAGE_CAR_CONDITION :
			toureCodec.sendAppPage(1);
			break;
		case PageDefine.PAGE_CAR_ERR_DETECT :
			toureCodec.sendAppPage(2);
			break;
		case PageDefine.PAGE_FAST_DETECT :
			toureCodec.sendAppPage(3);
			break;
		case PageDefine.PAGE_NAVI_SELECT:
		case PageDefine.PAGE_HOME:
			toureCodec.sendAppPage(4);
		    Log.i(tag, "on enterPageHome:"+CarModel.getInstance( ).isFirstEnter( ));
			// The flag is cleared before the check starts, so only the first visit to home or navi
			// select starts the automatic check. The manual button passes true instead.
			if (CarModel.getInstance( ).isFirstEnter( )) {
				CarModel.getInstance( ).setFirstEnter(false);
				CarModel.getInstance( ).startVersionCheck(false);
			}					
			break;
		case PageDefine.PAGE_ABOUT :
			// Kept as the version when the package lookup throws NameNotFoundException.
			String  version = "V1.0";
			try {
				PackageManager pm = this.mContext.getPackageManager( );
			    PackageInfo packInfo = pm.getPackageInfo(mContext.getPackageName(),0);
			    version  = packInfo.versionName;	
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			ViewModel.getIns( ).setViewProperty(R.id.app_version, "  手机APP版本: V" + version);
			//check mcu version, with the upgrade model of the method the HUD reported
			if (2 == CarModel.getInstance( ).devModule.getMCUUpgradeMethod()) {
				McuUpgradeModelSimple.getInstance( ).checkVersion( );
			} else {
				McuUpgradeModel.getInstance( ).checkVersion( );
			}
			break;
		default:
			break;
		}
	}	
	
	
	//****************************************************************************
	/***************         点击事件响应            ****************/
	//****************************************************************************
	public void onClkView(int viewId) {
		// Only the introduction case sets this.
		Intent it = null;
		switch (viewId) {
		case R.id.version_check:
			CarModel.getInstance( ).startVersionCheck(true);
			break;
			
		case R.id.set_navi_back:
		case R.id.phone_contact_back:
		case R.id.phone_calllog_back:
			Log.i("page", "on setting back");
			ViewModel.getIns( ).jumpPage(PageDefine.PAGE_HOME);
			break;
			
			
		case R.id.contact_us_back:
		case R.id.about_us_back:
			ViewModel.getIns( ).jumpPage(PageDefine.PAGE_SETTING_GENERAL);
			break;
										
										
		case R.id.virtual_light:
			ViewModel.getIns( ).jumpPage(PageDefine.PAGE_SCREEN_OFF);
			break;
			
		case R.id.virtual_home:
			// Pressing home while already on PAGE_HOME sets viewPager's property instead of jumping
			// again.
			if (ViewModel.getIns( ).getCurPage( ) != PageDefine.PAGE_HOME) {
				ViewModel.getIns( ).jumpPage(PageDefine.PAGE_HOME);
			} else {		
				ViewModel.getIns( ).setViewProperty(R.id.viewPager);
			}
						
			break;
		
		case R.id.virtual_mute:
            onMuteApp();
			break;

		case R.id.car_condition_queryerr:
			ViewModel.getIns( ).jumpPageInUIThread(PageDefine.PAGE_ERR_QUERY);
			break;

		case R.id.car_condition_fullcheck :
			ViewModel.getIns( ).jumpPage(PageDefine.PAGE_FAST_DETECT);			
			break;
		case R.id.err_detect_system_back :
			ViewModel.getIns( ).jumpPageInUIThread(PageDefine.PAGE_CAR_CONDITION);		
			break;			
		
		case R.id.car_vin_code_back :
		case R.id.car_full_check_back :
			ViewModel.getIns( ).jumpPageInUIThread(PageDefine.PAGE_CAR_CONDITION);
			break;
		
		
		case R.id.fast_detect_start :
			Log.i("test", "send fast detect");
			toureCodec.sendStartFastDetect( );
			break;
			
		
		case R.id.car_meter_meter_tab :
			ViewModel.getIns( ).jumpPageInUIThread(PageDefine.PAGE_CAR_METER);
			break;

		case R.id.navi_setting_speaker_back:
			ViewModel.getIns( ).jumpPageInUIThread(PageDefine.PAGE_SETTING_NAVI);
			break;			
			
		case R.id.system_err_check:
		case R.id.system_power_supply:
		case R.id.system_air_intake:
		case R.id.system_idling:
		case R.id.system_cooling:
		case R.id.system_memissions:
		case R.id.system_vin_code:	
			onClkCondictionItem(viewId);
		    break;
		
		case R.id.screen_off_turn_on:	
			ViewModel.getIns( ).jumpToPreviewPage( );
		    break;
		
			
			
		
		case R.id.setting_general_tab:
			ViewModel.getIns( ).jumpPageInUIThread(PageDefine.PAGE_SETTING_GENERAL);
			break;
			
		case R.id.speaker_normal_woman:
		case R.id.speaker_normal_man:
		case R.id.speaker_specific_woman:
		case R.id.speaker_specific_man:
		case R.id.speaker_child:
		case R.id.speaker_classic:
			onClkSelectSpeaker(viewId);
			break;
			
		case R.id.voice_lower_music:
			ViewModel.getIns( ).setViewProperty(R.id.voice_lower_music, 1);
			ViewModel.getIns( ).setViewProperty(R.id.voice_pause_music, 0);
			// The lower-music and pause-music views act as a pair: each click sets one to 1 and
			// the other to 0, and voicePauseMusic records which one is on.
			getInstance( ).getSettings( ).voicePauseMusic = false;
			
			break;
			
		case R.id.voice_pause_music:
			ViewModel.getIns( ).setViewProperty(R.id.voice_lower_music, 0);
			ViewModel.getIns( ).setViewProperty(R.id.voice_pause_music, 1);
			getInstance( ).getSettings( ).voicePauseMusic = true;
			
			break;
		case R.id.wake_up_on:
			BDVoiceModel.getInstance( ).onClkView(viewId);
			break;
		case R.id.bt_auto_open:
			// These two toggles only change the stored flags and their views. Nothing else here
			// reads the flags.
			mSettings.bAutoOpenBT = !mSettings.bAutoOpenBT;
			ViewModel.getIns( ).setViewProperty(viewId, mSettings.bAutoOpenBT ? 1 : 0);
			break;
			
			
		case R.id.gps_auto_open:
			mSettings.bAutoOpenGps = !mSettings.bAutoOpenGps;
			ViewModel.getIns( ).setViewProperty(viewId, mSettings.bAutoOpenGps?1:0);
			break;
			
			
		case R.id.keep_screen_on :
			mSettings.isKeepScreenOn = !mSettings.isKeepScreenOn;
			ViewModel.getIns( ).setViewProperty(viewId, mSettings.isKeepScreenOn ? 1 : 0);
			// Same acquire-or-release rule as in init, so the lock follows the new value right
			// away, not only at the next start.
			if (mSettings.isKeepScreenOn) {
				wakeLock.acquire( );
			} else {
				if (wakeLock.isHeld()) {
					wakeLock.release( );
				}
			}
			break;
			
		case R.id.setting_voice_alarm:
			onClkSettingVoiceAlarm( );
			break;
		case R.id.setting_introduction:
			// Opens the web address with ACTION_VIEW from the activity context that ViewModel
			// reports as current.
			Uri uri = Uri.parse("http://www.carhud.example/axw_view.asp?id=372");				
			it = new Intent(Intent.ACTION_VIEW, uri);
			ViewModel.getIns( ).getCurContext( ).startActivity(it);
			break;
			
		case R.id.check_mcu_version:
				Log.i("test", "on click mcu_version");
				 // An upgrade starts only for methods 1 and 2, and any other value does nothing.
				 // The About page instead checks the version with McuUpgradeModel for every method
				 // other than 2.
				 if (1 == CarModel.getInstance( ).devModule.getMCUUpgradeMethod()) {
					McuUpgradeModel.getInstance( ).startUpgrade( );
				} else if (2 == CarModel.getInstance( ).devModule.getMCUUpgradeMethod()) {
					McuUpgradeModelSimple.getInstance( ).startUpgrade( );
				} 
			break;

		case R.id.setting_about_us:
			ViewModel.getIns( ).jumpPage(PageDefine.PAGE_ABOUT);		
			break;

		case R.id.setting_exit_system :			
			ObtezoApplication.getInstance( ).exit( );
			break;
			
		case R.id.navi_set_day_night_mode :
			ViewModel.getIns( ).refreshView(R.id.navi_set_day_night_mode);
			break;
			
		case R.id.navi_strategy_congestion :
		case R.id.navi_strategy_highspeed :
		case R.id.navi_strategy_cost :
		case R.id.navi_strategy_avoid_highspeed:
			onClkStrategy(viewId);			
			break;
			
		case R.id.navi_set_3d_navi :
			// The 3D flag is read back after the flip, so the view always gets the value that was
			// just stored.
			getInstance( ).getSettings( ).is3DNaviOn = !getInstance( ).getSettings( ).is3DNaviOn;
			int state1 = getInstance( ).getSettings( ).is3DNaviOn ? 1 : 0;
			ViewModel.getIns( ).setViewProperty(viewId, state1);
			break;
		case R.id.set_tts_speaker :
			ViewModel.getIns( ).jumpPageInUIThread(PageDefine.PAGE_SETTING_NAVI_SPEAKER);
			break;
		case R.id.navi_set_traffic_voice :
			this.setTrafficVoiceOn(!this.isTrafficVoiceOn( ));
			ViewModel.getIns( ).setViewProperty(viewId, this.isTrafficVoiceOn( ) ? 1 : 0);
			break;
		case R.id.navi_set_navi_voice :
			getInstance( ).getSettings( ).isNaviVoiceOn = !getInstance( ).getSettings( ).isNaviVoiceOn;
			int state2 = getInstance( ).getSettings( ).isNaviVoiceOn ? 1 : 0;
			ViewModel.getIns( ).setViewProperty(viewId, state2);
			break;
		case R.id.set_home_address :
			NaviModel.getInstance( ).onClkSetHomeAddress( );
			break;
		case R.id.set_office_address :
			NaviModel.getInstance( ).onClkSetOfficeAddress( );
			break;
		case R.id.simple_navi_set_back :
			ViewModel.getIns( ).jumpPageInUIThread(PageDefine.PAGE_SIMPLE_NAVI);
			break;
		case R.id.navi_setting_back :
			ViewModel.getIns( ).finishActivity( );
			break;
		case R.id.navi_strategy_back :
			// The page jump comes before the route request, so a route is calculated again with
			// any strategy change made on the page just left.
			ViewModel.getIns( ).jumpPage(PageDefine.PAGE_NAVI_SELECT);
			NaviModel.getInstance( ).requestCalculateRoute(ViewModel.getIns( ).getCurContext( ));
			break;
		case R.id.navi_set_route_detail :
			ViewModel.getIns( ).jumpPageInUIThread(PageDefine.PAGE_ROUTE_DETAIL);
			break;			
			
		case R.id.car_anormal_play :
			onClkTryPlayCarAnormal( );
			break;
		case R.id.safety_voice_play :
			onClkTryPlaySafetyAlarm( );
			break;
		case R.id.temperature_voice_on :
			onClkTemperatureVoiceOn( );
			break;
		case R.id.voltage_voice_on :
			onClkVoltageVoiceOn( );
			break;
		case R.id.tpms_voice_on :
			onClkTpmsVoiceOn( );
			break;
		case R.id.handbrake_voice_on :
			onClkHandbrakeVoiceOn( );
			break;
		case R.id.seatbelt_voice_on :
			onClkSeatbeltVoiceOn( );
			break;
		case R.id.doors_voice_on :
			onClkDoorVoiceOn( );
			break;
			
		case R.id.set_navi_strategy:
			ViewModel.getIns( ).jumpPage(PageDefine.PAGE_NAVI_STRATEGY);
			break;
		case R.id.setting_menu_general:
			ViewModel.getIns( ).jumpPage(PageDefine.PAGE_SETTING_GENERAL);
			break;
		case R.id.setting_menu_navi:
			ViewModel.getIns( ).jumpPage(PageDefine.PAGE_SETTING_NAVI);
			break;
		case R.id.setting_menu_hud:
			ViewModel.getIns( ).jumpPage(PageDefine.PAGE_HUD_SET);
			break;
		case R.id.obd_discription_back:
			ViewModel.getIns( ).jumpToPreviewPage( );
			break;
		default:
			break;
		}
	}

	/**
	 * The outer switch lets only the six speaker ids through. The loop then treats them as a radio
	 * group: the matching view gets 1 and every other one gets 0.
	 */
	void onClkSelectSpeaker(int viewId) {
		Log.i(tag, "onclk" + viewId);
		// Listed in Settings.initUI's order: index 5 is speaker_classic, the TTSController voice.
		int[] speakerOption =
			{ R.id.speaker_normal_woman, R.id.speaker_normal_man,      
			  R.id.speaker_specific_woman, R.id.speaker_specific_man, R.id.speaker_child,
			  R.id.speaker_classic};
		
		switch (viewId) {
		case R.id.speaker_normal_woman :
		case R.id.speaker_normal_man :
		case R.id.speaker_specific_woman :
		case R.id.speaker_specific_man :
		case R.id.speaker_child :
		case R.id.speaker_classic :
			for (int i=0; i<speakerOption.length; i++) {
				if (viewId == speakerOption[i]) {
					ViewModel.getIns( ).setViewProperty(speakerOption[i], 1);
					// The stored index is the view's position in speakerOption, from 0 to 5, and
					// init later feeds it back to the TTS engine.
					getSettings( ).mSpeakerIndex = i;
					// The engine gets the same index that is stored, so the current session and
					// the next init agree.
					BaiduTTSModel.getInstance(mContext).setTTSSpeaker(i);
				}
				else {
					ViewModel.getIns( ).setViewProperty(speakerOption[i], 0);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each voice toggle flips between 0 and 1, and any stored value other than 1 becomes 1.
	 */
	void onClkTemperatureVoiceOn( ) {
		mSettings.mTempVoiceOn = mSettings.mTempVoiceOn == 1 ? 0 : 1;
		ViewModel.getIns( ).setViewProperty(R.id.temperature_voice_on,  mSettings.mTempVoiceOn);
	}
	
	void onClkVoltageVoiceOn( ) {
		mSettings.mVoltageVoiceOn = mSettings.mVoltageVoiceOn == 1 ? 0 : 1;
		ViewModel.getIns( ).setViewProperty(R.id.voltage_voice_on, mSettings.mVoltageVoiceOn);
	}
	
	void onClkTpmsVoiceOn( ) {
		mSettings.mTpmsVoiceOn = mSettings.mTpmsVoiceOn == 1 ? 0 : 1;
		ViewModel.getIns( ).setViewProperty(R.id.tpms_voice_on, mSettings.mTpmsVoiceOn);
	}
	
	void onClkHandbrakeVoiceOn( ) {
		mSettings.mHandbrakeVoiceOn = mSettings.mHandbrakeVoiceOn == 1 ? 0 : 1;
		ViewModel.getIns( ).setViewProperty(R.id.handbrake_voice_on, mSettings.mHandbrakeVoiceOn);
	}
	
	void onClkSeatbeltVoiceOn( ) {
		mSettings.mSeatbeltVoiceOn = mSettings.mSeatbeltVoiceOn == 1 ? 0 : 1;
		ViewModel.getIns( ).setViewProperty(R.id.seatbelt_voice_on, mSettings.mSeatbeltVoiceOn);
	}
	
	void onClkDoorVoiceOn( ) {
		mSettings.mDoorVoiceOn = mSettings.mDoorVoiceOn == 1 ? 0 : 1;
		ViewModel.getIns( ).setViewProperty(R.id.doors_voice_on, mSettings.mDoorVoiceOn);
	}

	/**
	 * Starts at -1, so the first click plays the first text. Later clicks go through the four
	 * texts in turn and wrap from the last back to the first.
	 */
	int safetyAlarmPlayingIndex = -1;
	void onClkTryPlaySafetyAlarm( ) {
		String[] alarmText = {
				"请系好安全带",
				"请放下手刹",
				"左前门没有关",
				"多个门没有关"
		};
		
		safetyAlarmPlayingIndex ++;
		if (safetyAlarmPlayingIndex >= alarmText.length) {
			safetyAlarmPlayingIndex = 0;
		}
		NaviModel.getInstance( ).playText(alarmText [safetyAlarmPlayingIndex]);		
	}
	
	/**
	 * Same cycle as the safety alarm, over three texts.
	 */
	int anormalAlarmPlayingIndex = -1;
	boolean isMute = false;
	void onClkTryPlayCarAnormal( ) {
		String[] alarmText = {
				"水温偏高",
				"电瓶电压偏低",
				"左前轮欠压"
		};
		
		anormalAlarmPlayingIndex ++;
		if (anormalAlarmPlayingIndex >= alarmText.length) {
			anormalAlarmPlayingIndex = 0;
		}
		NaviModel.getInstance( ).playText(alarmText [anormalAlarmPlayingIndex]);
	}
	
	private void onClkSettingVoiceAlarm( ) {
		ViewModel.getIns( ).jumpPageInUIThread(PageDefine.PAGE_VOICE_ALARM_SET);
	}
	
	/**
	 * All five detail views are written on every call, so the empty defaults clear values left
	 * over from the previously shown item.
	 */
	private void onClkCondictionItem(int viewId) {
		String title = "";
		String subTitle = "";
		String normalRange = "";
		String curValue = "";
		String knowledge = "";
		// Detail items default to PAGE_CAR_CONDITION_DETAIL; the error check goes to
		// PAGE_CAR_ERR_DETECT and the VIN item to PAGE_CAR_CONDITION_VIN. The VIN item shows only
		// the title and knowledge text.
		int jumpToPage = PageDefine.PAGE_CAR_CONDITION_DETAIL;
		
		switch (viewId) {
		case	R.id.system_err_check:
			title = "故障检测系统";
			jumpToPage = PageDefine.PAGE_CAR_ERR_DETECT;
			break;
		case	R.id.system_power_supply:
			title = "电源系统";
			subTitle = "蓄电池电压";
			normalRange = "10~15V";
			knowledge = mContext.getResources( ).getString(R.string.text_battery_background_knowledge);
			// The raw voltage is divided by 1000 and shown with one decimal, so 12600 becomes
			// 12.6V. The default Locale picks the decimal separator.
			curValue = String.format(Locale.getDefault( ), "%.1fV", (double)CarModel.getInstance( ).devModule.mVoltage/1000);
			break;
		case 	R.id.system_air_intake:
			title = "进气系统";
			subTitle = "节气门开度";
			normalRange = "20.7%~27.6%";
			knowledge = mContext.getResources( ).getString(R.string.text_solar_term_door_opening_background_knowledge);
			// The raw byte is scaled from 0..255 to a percentage, so 64 gives 64*100/255 = 25.098,
			// shown as 25.1%.
			curValue = String.format(Locale.getDefault( ), "%.1f", (double)CarModel.getInstance( ).devModule.mSolarTermDoor*100/255.0) + "%";
			break;
		case 	R.id.system_idling:
			title = "怠速控制系统";
			subTitle = "发动机转速";
			normalRange = "650~984r/min";
			knowledge = mContext.getResources( ).getString(R.string.text_engine_speed_background_knowledge);
			curValue = String.format(Locale.getDefault( ), "%dr/min", CarModel.getInstance( ).devModule.mRotate);
			break;
		case 	R.id.system_cooling:
			title = "冷却系统";
			subTitle = "水温";
			normalRange = "0~112℃";
			knowledge = mContext.getResources( ).getString(R.string.text_water_temperature_background_knowledge);
			// The stored temperature has 40 added, so a raw 130 shows as 90°C.
			curValue = String.format(Locale.getDefault( ), "%d°C", CarModel.getInstance( ).devModule.mWaterTemperature - 40);
			break;
		case	R.id.system_memissions:
			title = "排放系统";
			subTitle = "三元催化器温度";
			normalRange = "300~800℃";
			knowledge = mContext.getResources( ).getString(R.string.text_three_yuan_catalyst_temperature_background_knowledge);
			// Already a string, so it is shown without any formatting.
			curValue = CarModel.getInstance( ).devModule.mMemission;
			break;
		case 	R.id.system_vin_code:	
			title = "车辆身份系统";
			knowledge = mContext.getResources( ).getString(R.string.text_car_about_vin);
			jumpToPage = PageDefine.PAGE_CAR_CONDITION_VIN;
			break;
		}
		 
		ViewModel.getIns( ).setViewProperty(R.id.car_condiction_title, title);
		ViewModel.getIns( ).setViewProperty(R.id.car_condiction_subtitle, subTitle);
		ViewModel.getIns( ).setViewProperty(R.id.normal_range_value, normalRange);
		ViewModel.getIns( ).setViewProperty(R.id.current_value, curValue);
		ViewModel.getIns( ).setViewProperty(R.id.car_condiction_knowledge, knowledge);
		ViewModel.getIns( ).jumpPage(jumpToPage);
	}
				
	
	/**
	 * A stream volume of 0 is treated as muted and unmuted, and anything else is muted. The view
	 * gets 1 while muted, and the log shows the volume read before the change.
	 */
	private void onMuteApp(){
		AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		int curMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (curMusicVolume==0){
			am.setStreamMute(AudioManager.STREAM_MUSIC, false);
			ViewModel.getIns( ).setViewProperty(R.id.virtual_mute, 0);
		}else{
			am.setStreamMute(AudioManager.STREAM_MUSIC, true);
			ViewModel.getIns( ).setViewProperty(R.id.virtual_mute, 1);
		}
		Log.i("volume", "music volume:"+curMusicVolume);
	}
	/**
	 * Returns the held list, not a copy, so changes made by callers are what storeAppData later
	 * writes.
	 */
	public List<AppInfo> getAppInfos() {
		return mAppInfos;
	}
	
	/**
	 * The speed starts at 0, so a first reading that truncates to 0 matches it and is not drawn.
	 * The bearing starts at -1, which always differs from sectors 0 to 7.
	 */
	int mOldSpeed = 0;
	int mOldWhich = -1;
	AppInfo mOperatingAppInfo = null;
	/**
	 * The index is not used. Only the app is kept, for a later addAppInfo or getNewApp.
	 */
	public void selectNewApp(int index, AppInfo appInfo) {
		mOperatingAppInfo = appInfo;		
	}
	
	public AppInfo getNewApp( ) {
		return mOperatingAppInfo;
	}
						
	/**
	 * Congestion toggles on its own. Turning highspeed on clears both avoid-highspeed and cost,
	 * and turning cost or avoid-highspeed on clears highspeed. Cost and avoid-highspeed can both
	 * be on. Each cleared option's view is updated before the clicked one.
	 */
	void onClkStrategy(int viewId) {
		switch (viewId) {
		case R.id.navi_strategy_congestion:
			mSettings.mCongestion = (mSettings.mCongestion == 1 ? 0 : 1);
			ViewModel.getIns( ).setViewProperty(R.id.navi_strategy_congestion,  mSettings.mCongestion);
			break;
		case R.id.navi_strategy_highspeed:
			mSettings.mHighSpeed = (mSettings.mHighSpeed == 1 ? 0 : 1);
			if (mSettings.mHighSpeed == 1 && mSettings.mAvoidHighSpeed == 1) {
				mSettings.mAvoidHighSpeed = 0;
				ViewModel.getIns( ).setViewProperty(R.id.navi_strategy_avoid_highspeed, mSettings.mAvoidHighSpeed);
			}
			if (mSettings.mHighSpeed == 1 && mSettings.mCost == 1) {
				mSettings.mCost = 0;
				ViewModel.getIns( ).setViewProperty(R.id.navi_strategy_cost, mSettings.mCost);
			}			
			ViewModel.getIns( ).setViewProperty(R.id.navi_strategy_highspeed,  mSettings.mHighSpeed);
			break;
		case R.id.navi_strategy_cost :
			mSettings.mCost = (mSettings.mCost == 1 ? 0 : 1);
			if (mSettings.mCost == 1 && mSettings.mHighSpeed == 1) {
				mSettings.mHighSpeed = 0;
				ViewModel.getIns( ).setViewProperty(R.id.navi_strategy_highspeed, mSettings.mHighSpeed);
			}
			ViewModel.getIns( ).setViewProperty(R.id.navi_strategy_cost,  mSettings.mCost);
			break;
		case R.id.navi_strategy_avoid_highspeed :
			mSettings.mAvoidHighSpeed = (mSettings.mAvoidHighSpeed == 1 ? 0 : 1);
			if (mSettings.mAvoidHighSpeed == 1 && mSettings.mHighSpeed == 1) {
				mSettings.mHighSpeed = 0;
				ViewModel.getIns( ).setViewProperty(R.id.navi_strategy_highspeed, mSettings.mHighSpeed);							
			}
			ViewModel.getIns( ).setViewProperty(R.id.navi_strategy_avoid_highspeed,  mSettings.mAvoidHighSpeed);
		    break;
		default:
		    break;
		}
	}	
	
	private void delayToStartLocation( ) {
		Handler msgHandler = ObtezoApplication.getInstance( ).getMsgClient( ).getMsgHandler( );
		if (msgHandler != null) {
			// Sends MSG_CHECK_NETWORK after 10 seconds, which gives the network time to come up.
			// Nothing is sent when the handler is missing.
			msgHandler.sendEmptyMessageDelayed(CarAssistService.MSG_CHECK_NETWORK, 10 * 1000);
		}
	}
	
	/**
	 * With a network present, it only logs. Otherwise it schedules a delayed network-check
	 * message.
	 */
	public void checkNetworkStartLocation( ) {
		if (isNetworkAvailable( )) {
			Log.i(tag, "isNetworkAvailable start location");
		} else {
			delayToStartLocation( );
			Log.i(tag, "delayToStartLocation");
		}
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when the array is
	 * null or empty.
	 */
	public boolean isNetworkAvailable( ) {
		ConnectivityManager mgr = (ConnectivityManager) mContext.getApplicationContext( )
																										.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo[] info = mgr.getAllNetworkInfo( );
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState( ) == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}

		return false;
	}
	
	String mModuleCode = null;
	/**
	 * The null check comes first, so the first call always stores the value and uploads. A null
	 * argument after a stored value also counts as a change.
	 */
	public void setModuleCode(String strCode) {
		if (mModuleCode == null || !mModuleCode.equals(strCode)) {
			mModuleCode = strCode;
			
			uploadToServiceAnsy( );
		}
	}
	
	int iModuleVersion = 0;
	/**
	 * Compared as an int. Sending the same version again starts no upload.
	 */
	public void setModuleVersion(int iVersion) {
		if (iModuleVersion != iVersion) {
			iModuleVersion = iVersion;
			
			uploadToServiceAnsy( );
		}
	}
	
	String mCarVIN = null;
	public void setCarVIN(String strVIN) {
		if (mCarVIN == null || !mCarVIN.equals(strVIN)) {
			mCarVIN = strVIN;
			
			uploadToServiceAnsy( );
		}
	}	
	
	String mUsePlaceName = null;
	public void onGetLocation(String placeName) {
		if (mUsePlaceName == null || !mUsePlaceName.equals(placeName)) {
			mUsePlaceName = placeName;
			
			uploadToServiceAnsy( );
		}
	}
	
	String mAgencyCode  = null;
	public String getAgencyCode( ) {
		return mAgencyCode;
	}
	
	public void setAgencyCode(String strCode) {
		if (mAgencyCode == null || !mAgencyCode.equals(strCode)) {
			mAgencyCode = strCode;			
			uploadToServiceAnsy( );
		}
	}
	
	int ipcbVersion = 0;
	int iHUDAngleStorageAD = 0;
	int iHUDAngleNowAD = 0;
	/**
	 * All three values are compared and stored first, so a call that changes several of them
	 * starts a single upload rather than one each.
	 */
	public void setAxelaHUDHardwareInfo(int pcbVersion, int HUDAngleStorageAD, int HUDAngleNowAD) {
		boolean bMustUpdate = false;
		if (ipcbVersion != pcbVersion) {
			ipcbVersion = pcbVersion;
			bMustUpdate = true;
		}
		
		if (iHUDAngleStorageAD != HUDAngleStorageAD) {
			iHUDAngleStorageAD = HUDAngleStorageAD;
			bMustUpdate = true;
		}
		
		if (iHUDAngleNowAD != HUDAngleNowAD) {
			iHUDAngleNowAD = HUDAngleNowAD;
			bMustUpdate = true;
		}
		
		if (bMustUpdate)
			uploadToServiceAnsy( );
	}
	
	/**
	 * Returns without doing anything when NaviModel reports no network or the MCU UUID is null or
	 * empty. Several changes in a row each start their own thread, and each thread reads the
	 * fields when it runs, not when it was started.
	 */
	public void uploadToServiceAnsy( ) {
		if ((!NaviModel.getInstance( ).isNetworkAvailable( )) 
				|| (CarModel.getInstance( ).devModule.getMcuUUID( ) == null 
				|| CarModel.getInstance( ).devModule.getMcuUUID( ).isEmpty( ))) {
			return;
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// the property cn.obtezo.backend.server points the upload at another back end
				String uploadUrl = System.getProperty("cn.obtezo.backend.server",
						"https://erp.carhud.example") + "/axelaHUDHardware/";
				// Form fields sent with every upload: UUID, device model and SDK level. Each
				// optional field is left out while it is null or 0.
				Map<String, String> appInfoMap = new HashMap<String, String>( );
				appInfoMap.put("module_uuid", (CarModel.getInstance( ).devModule.getMcuUUID( )));
				appInfoMap.put("user_phone", Build.MODEL);
				appInfoMap.put("phone_os", String.format("%d", android.os.Build.VERSION.SDK_INT));
				if (mAgencyCode != null) {
					appInfoMap.put("distributor_code", mAgencyCode);
				}
				
				if (mUsePlaceName != null) {
					appInfoMap.put("location_detail", mUsePlaceName);
				}

				if (mModuleCode != null) {
					appInfoMap.put("module_code", mModuleCode);
				}
	            
				if (iModuleVersion > 0) {
					appInfoMap.put("mcu_version", String.format("%d", iModuleVersion));
				}
				
				if (ipcbVersion > 0) {
					appInfoMap.put("module_pcb_version", String.format("%d", ipcbVersion));
				}
				
				// The two angle values are sent together when either one is positive, so one of
				// them may be sent as 0.
				if (iHUDAngleStorageAD > 0 || iHUDAngleNowAD > 0) {
					appInfoMap.put("storage_open_ad", String.format("%d", iHUDAngleStorageAD));
					appInfoMap.put("now_open_ad", String.format("%d", iHUDAngleNowAD));
				}
				
	            // The trimmed reply is only logged. Nothing is retried and no state changes
	            // whatever the reply is.
	            String result=HttpUtils.submitPostData(uploadUrl,appInfoMap,"utf-8").trim();
	            if(result.equals("0")){
	            	
	            }           
	            Log.i("http", "app uuid result:"+result);
				
			}
		}).start();
	}
	
	public void updateAppInfo(int position, AppInfo appInfo) {
		// Positions outside the list, such as -1 for the car-control slot, or a missing list,
		// are ignored.
		if (this.mAppInfos != null && position >= 0 && this.mAppInfos.size( ) > position) {
			this.mAppInfos.set(position, appInfo);
		}
		// a first-page tile changed in place is kept like one added or removed on the later pages
		storeAppData( );
	}
	
	/**
	 * Unlike uploadToServiceAnsy, this needs only a network and not an MCU UUID, and it sends the
	 * error text as it is.
	 */
	public void uploadMCUErrorToServiceAnsy(String strErrorBack) {		
		if (!NaviModel.getInstance( ).isNetworkAvailable( )) {
			return;
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String uploadUrl = System.getProperty("cn.obtezo.backend.server",
						"https://erp.carhud.example") + "/MCUError/";
				Map<String, String> appInfoMap = new HashMap<String, String>( );
				appInfoMap.put("user_phone", Build.MODEL);
				appInfoMap.put("phone_os", String.format("%d", android.os.Build.VERSION.SDK_INT));
				appInfoMap.put("error_msg", strErrorBack);
	            String result=HttpUtils.submitPostData(uploadUrl,appInfoMap,"utf-8").trim();
	            if(result.equals("0")){
	            	
	            }           
	            Log.i("http", "app uuid result:"+result);
				
			}
		},"ServiceAnsy").start();
	}
	
	/**
	 * Appends the app picked with selectNewApp without saving it and without clearing the
	 * selection, so a second call adds the same object again. Nothing happens while the list or
	 * the selection is null.
	 */
	public void addAppInfo( ) {
		if (mAppInfos != null && mOperatingAppInfo != null)
			mAppInfos.add(mOperatingAppInfo);
	}
	
	/**
	 * Builds the default list used when nothing is saved. The first tile has a fixed package name
	 * and gets flag 2 when AppInfoUtil.setAppInfo fills it in, or flag 3 otherwise. The second
	 * tile is empty with flag 3.
	 */
	private void initAppInfos( ) {
		mAppInfos =  new ArrayList<AppInfo>( );
		AppInfo appInfo = new AppInfo( );
		appInfo.packageName = "com.tencent.mm";
		PackageManager pm = mContext.getPackageManager( );
		if (AppInfoUtil.setAppInfo(pm, appInfo))
			appInfo.appFlag = 2;
		else
			appInfo.appFlag = 3;
		
		mAppInfos.add(appInfo);
		
		appInfo = new AppInfo( );
		appInfo.appFlag = 3;
		mAppInfos.add(appInfo);
		
		// Entries for built-in pages are added in this order. Any name for which AppInfoUtil
		// returns null is skipped, so the list ends up with two to seven entries.
		String[] myApps = {"phone", "music", "meter", "settings",  "condition"};
		for (int i=0; i<myApps.length; i++) {
			appInfo = AppInfoUtil.getAppInfoByName(myApps[i]);
			if (appInfo != null)
				mAppInfos.add(appInfo);
		}		
	}
}
