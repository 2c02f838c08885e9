/*
 * Navigation settings page with a back button and two toggle buttons, for traffic voice and for
 * keeping the screen on. Each toggle flips the matching flag in AppModel, then sets the button's
 * checked state from the model. onResume syncs both buttons from the model again, so they always
 * show the stored values. A result with request code 3 and result code 0 passes its "CityName"
 * extra to NaviModel as the current city.
 */
package cn.obtezo.carassist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.obtezo.changanhud.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.services.core.PoiItem;
import com.amap.navi.NaviModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyInfosActivity extends MyActivity implements View.OnClickListener{
	ViewGroup mViewRoot;
	RadioButton vKeepScreenOn;
	RadioButton vTrafficVoice;
	View viewMyFavor;
	TextView tvOfflineMaps;
	
	List<PoiItem> poiItems = null;// poi数据  
	 ArrayList<Map<String, Object>> searchResults = null;
	 ListView searchResultsView;
	 SimpleAdapter searchResultsAdapter = null;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mViewRoot = (ViewGroup) LayoutInflater.from(this).inflate( R.layout.page_setting_navi, null);
        setContentView(mViewRoot);
        init(savedInstanceState);
	}
	
	private void init(Bundle savedInstanceState)
	{
		// The bt_auto_open button controls the traffic voice setting, not a setting named after
		// its id.
		vTrafficVoice = ((RadioButton)mViewRoot.findViewById(R.id.bt_auto_open));
		vTrafficVoice.setOnClickListener(this);
		vKeepScreenOn = ((RadioButton)mViewRoot.findViewById(R.id.keep_screen_on));
		vKeepScreenOn.setOnClickListener(this);		
		mViewRoot.findViewById(R.id.btn_back).setOnClickListener(this);
	}
	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	setResult(Activity.RESULT_OK);
            finish();
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d("navi", "onActivity Request:" + requestCode+"result" +resultCode);
    	// Only request code 3 is handled, and only when the result code is 0; the extras must then
    	// hold "CityName".
    	if (requestCode == 3) {  
            if (resultCode == 0) {  
	            Bundle bundle = intent.getExtras();
	            String cityName = bundle.getString("CityName");  	            
	            NaviModel.getInstance().setCurCityName(cityName);
            }  
        }  	
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		case R.id.bt_auto_open:
			// The flag is inverted from the model's own value, and the button is then checked from
			// the model, so it shows what was stored rather than its own toggle state.
			AppModel.getInstance().setTrafficVoiceOn(!AppModel.getInstance().isTrafficVoiceOn());
			vTrafficVoice.setChecked(AppModel.getInstance().isTrafficVoiceOn());
			break;
		case R.id.keep_screen_on:
			// Same pattern as the traffic voice toggle, applied to the keep-screen-on flag.
			AppModel.getInstance().setKeepScreenOn(!AppModel.getInstance().isKeepScreenOn());
			vKeepScreenOn.setChecked(AppModel.getInstance().isKeepScreenOn());
			break;
		}
	}
	
	private void showDayNightMode()
	{
		// The stored mode is used as the index of the preselected item: 0 auto, 1 day, 2 night.
		int curMode = AppModel.getInstance().getDayNightMode();
		 
		new AlertDialog.Builder(this)
			.setTitle("导航模式选择")
			.setIcon(null)
			.setSingleChoiceItems(new String[] {"自动模式","日间模式","夜间模式"}, curMode, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d("test", "select:" + which);
					// The index of the tapped item is stored as the new mode, and the dialog
					// closes after one pick.
					AppModel.getInstance().setDayNightMode(which);
					refreshDayNightMode(which);
					dialog.dismiss();
				}
			})
			.setNegativeButton("取消",null)
			.show();
	}
	
	private void refreshDayNightMode(int index){
		Resources res = getResources();
		String[] ss = new String[]{res.getString(R.string.auto_mode),res.getString(R.string.day_mode),res.getString(R.string.night_mode)};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_MY_INFOS, this);
        // Both buttons are synced from AppModel on every resume, so changes made elsewhere while
        // this page was hidden show up here.
        updateView(R.id.bt_auto_open);
        updateView(R.id.keep_screen_on);
	}
	
	
	/**
	 * Takes a view id and syncs that one button from AppModel; any other id does nothing.
	 */
	public void updateView(int tag)
	{
		switch(tag)
		{

		case R.id.bt_auto_open:
			vTrafficVoice.setChecked(AppModel.getInstance().isTrafficVoiceOn());
			break;
		case R.id.keep_screen_on:
			vKeepScreenOn.setChecked(AppModel.getInstance().isKeepScreenOn());
			break;
		}
	}


	
	
 }
