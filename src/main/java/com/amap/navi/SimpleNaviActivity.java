/*
 * Runs turn-by-turn guidance in an AMapNaviView. onCreate reads the emulator flag from the intent
 * and reports it to ViewModel. init then configures the shared view options and starts either
 * emulator or GPS navigation. onResume re-applies the options from AppModel settings each time and
 * reports navigating=true to the message client. Cancelling stops navigation, reports false,
 * resets the navi page and returns to MainActivity. Lifecycle calls are forwarded to the navi
 * view.
 */
package com.amap.navi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.OsdMenu;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.changanhud.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;

public class SimpleNaviActivity extends MyActivity implements
        AMapNaviViewListener, View.OnClickListener{
	private static final String tag = "NaviActivity";
	private AMapNaviView mAmapAMapNaviView;
	/**
	 * Stays false when the intent has no extras, so GPS navigation is the fallback.
	 */
	private boolean mIsEmulatorNavi = false;
	/**
	 * Fetched once in init and modified again on every resume, so onResume depends on onCreate
	 * having run init first.
	 */
	private AMapNaviViewOptions naviViewOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_simplenavi);
		Bundle extras = getIntent().getExtras();
		processBundle(extras);
		init(savedInstanceState);

	}

	private void processBundle(Bundle b){
		if(b != null){
			// When extras exist but lack "isemulator", the default of true selects emulator mode,
			// unlike the no-extras case above.
			mIsEmulatorNavi = b.getBoolean("isemulator", true);
            ViewModel.getIns().IsEmulatorNavi(mIsEmulatorNavi);
		}
	}

	private void init(Bundle savedInstanceState) {
        mViewRoot.findViewById(R.id.osd_menu).setOnClickListener(this);
        mViewRoot.findViewById(R.id.navi_set).setOnClickListener(this);
        mAmapAMapNaviView = (AMapNaviView) mViewRoot.findViewById(R.id.simplenavimap);
		naviViewOptions = mAmapAMapNaviView.getViewOptions();
		naviViewOptions.setTrafficInfoUpdateEnabled(true);
        int orignalTilt = naviViewOptions.getTilt();
        Log.i("test", "orignal tilt:" + orignalTilt);
        // Tilt is 0 when 3D navigation is off and 41 when it is on; it is written only when the
        // current value differs.
        if (!AppModel.getInstance().getSettings().is3DNaviOn) {
            if (orignalTilt != 0) {
                naviViewOptions.setTilt(0);
            }
        } else {
            if (41 != orignalTilt) {
                naviViewOptions.setTilt(41);
            }
        }

		// The options are applied before the view's own onCreate is forwarded.
		mAmapAMapNaviView.setViewOptions(naviViewOptions);
		mAmapAMapNaviView.onCreate(savedInstanceState);
		mAmapAMapNaviView.setAMapNaviViewListener(this);
		Log.d(tag,"onCreate AMapNavi is emulatorNavi:"+(mIsEmulatorNavi==true));
		if(mIsEmulatorNavi){
			// The emulator speed is set before emulator navigation starts.
			AMapNavi.getInstance(this).setEmulatorNaviSpeed(180);

			AMapNavi.getInstance(this).startNavi(AMapNavi.EmulatorNaviMode);
		}else{
			// GPS is started before the GPS navigation mode is requested.
			AMapNavi.getInstance(this).startGPS();
			AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
		}
	}

	@Override
	public void onScanViewButtonClick() {
		
	}

	@Override
	public void onNaviCancel() {
		// Navigation is stopped and the message client, NaviModel and ViewModel are told before
		// leaving, so no component keeps the navigating state.
		AMapNavi.getInstance(this).stopNavi();
		if(ObtezoApplication.getInstance().getMsgClient()!=null)
			ObtezoApplication.getInstance().getMsgClient().onAmapNavigating(false);

        NaviModel.getInstance().onNaviStop();
        ViewModel.getIns().resetNaviPage();
		gotoMainActivity();
		finish();
	}

	@Override
	public void onNaviSetting() {

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns to MainActivity but does not call finish here, unlike onNaviCancel.
			gotoMainActivity();
		}
		return super.onKeyUp(keyCode, event);
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mAmapAMapNaviView.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag,"navi activity onResume");

        ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_SIMPLE_NAVI,this);

		// Settings are re-read on each resume, so changes made on the settings page take effect on
		// return.
		naviViewOptions.setScreenAlwaysBright(AppModel.getInstance().isKeepScreenOn());
		boolean isNightMode = false;
		// A dayOrNight value of 2 means night; any other value keeps day mode.
		if (AppModel.getInstance().getDayOrNight() == 2)
			isNightMode = true;

		naviViewOptions.setNaviNight(isNightMode);
		// This overrides the unconditional true set in init with the user's traffic-voice setting.
		naviViewOptions.setTrafficInfoUpdateEnabled(AppModel.getInstance().isTrafficVoiceOn());
		//设置在路口放大图是否显示
		naviViewOptions.setRealCrossDisplayShow(true);
		// Only the real junction image is shown; the other cross display is turned off.
		naviViewOptions.setCrossDisplayShow(false);

        int orignalTilt = naviViewOptions.getTilt();
        Log.i("test", "orignal tilt:" + orignalTilt);
        if (!AppModel.getInstance().getSettings().is3DNaviOn) {
            if (orignalTilt != 0) {
                naviViewOptions.setTilt(0);
            }
        } else {
            if (41 != orignalTilt) {
                naviViewOptions.setTilt(41);
            }
        }


		mAmapAMapNaviView.setViewOptions(naviViewOptions);
		
		mAmapAMapNaviView.onResume();
		// Sent on every resume, skipped when the application has no message client.
		if(ObtezoApplication.getInstance().getMsgClient()!=null)
			ObtezoApplication.getInstance().getMsgClient().onAmapNavigating(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		mAmapAMapNaviView.onPause();


        Log.d(tag,"navi activity onPause");
        // Any open OSD menu is dismissed on pause and the reference is cleared.
        if(mOsdMenu != null){
            mOsdMenu.dismiss();
            mOsdMenu = null;
        }

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(tag,"navi activity onDestroy");
		mAmapAMapNaviView.onDestroy();
	}

	@Override
	public void onLockMap(boolean lock) {
		 Log.d(tag,"onLockMap:"+lock);
	}

	@Override
	public boolean onNaviBackClick() {
		return false;
	}

	@Override
	public void onNaviMapMode(int mapMode) {
		 
		
	}

	// The turn sign of the navigation view opens the HUD view of the same guidance (PAGE_SIMPLE_HUD).
	@Override
	public void onNaviTurnClick() {
		ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_HUD);
	}

	@Override
	public void onNextRoadClick() {
		 
	}
	@Override
	public void onNaviViewLoaded() {
		  
		
	}

    OsdMenu mOsdMenu = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.osd_menu: {
                // The OSD menu button returns to the main screen, leaving navigation running.
                gotoMainActivity();
                break;
            }

            // The navigation's own settings page, whose back returns here.
            case R.id.navi_set:{
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_NAVI_SIMPLE_SET);
                break;
            }

        }
    }

    /**
     * The flags bring an existing MainActivity forward instead of stacking a new instance above
     * this one.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent();
        intent.setClass(SimpleNaviActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

}
