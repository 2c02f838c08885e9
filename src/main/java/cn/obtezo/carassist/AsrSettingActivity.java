/*
 * Shows the voice-recognition settings page as five collapsible sections plus a back button. Each
 * header click flips that section's flag and asks the shared ViewModel singleton to show or hide
 * the section's child view and change its header arrow. The activity registers itself as the
 * ViewModel's UI listener on every resume. Leaving by the back button or the back key finishes the
 * page, and every pause has AppModel store the setting data.
 */
package cn.obtezo.carassist;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import cn.obtezo.changanhud.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.ViewModel;

public class AsrSettingActivity extends MyActivity implements View.OnClickListener{

	/**
	 * There is one flag per section, and each starts true; a header click reads its flag to choose
	 * expand or collapse and then inverts it, so the flags must stay in step with what is on
	 * screen.
	 */
	private boolean isNaviCollapsed = true, isCallCollapsed = true, isAppCollapsed = true,isCarInfoCollapsed = true, isMusicCollapsed = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.page_setting_asr);
		// This runs after the layout is set, so the lookups in initView can find the page's views.
		initView();
	}
	
	private void initView(){
		Button btnBack = (Button)mViewRoot.findViewById(R.id.asr_setting_back);
		btnBack.setOnClickListener(this);
		// The five section headers share this activity as their click listener, and onClick tells
		// them apart by view id.
		int[] headers = { R.id.voice_set_navi, R.id.voice_call_tel, R.id.voice_car_infor, R.id.voice_musi,
				R.id.voice_open_app };
		for (int header : headers) {
			mViewRoot.findViewById(header).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Log.i("voice", "onclick:"+v.getId());
		switch (v.getId()) {

		case R.id.asr_setting_back:
			finish();
			break;
			
		case R.id.voice_set_navi://视图跳转
			// Expanding passes 1 to setViewVisible and 1 to the arrow's property, while collapsing
			// passes 2 and 0. For example, a first click on the navigation header expands it and
			// clears the flag, and a second click collapses it and sets the flag again; the other
			// four sections follow the same pattern.
			if (isNaviCollapsed) {
				ViewModel.getIns().setViewVisible(R.id.voice_set_nai_chil, 1);
				ViewModel.getIns().setViewProperty(R.id.img_setting_navi, 1);
				isNaviCollapsed = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_set_nai_chil, 2);
				ViewModel.getIns().setViewProperty(R.id.img_setting_navi, 0);
				isNaviCollapsed = true;
			}
			break;
		case R.id.voice_call_tel://电话跳转
			if (isCallCollapsed) {
				ViewModel.getIns().setViewVisible(R.id.voice_set_call_chil, 1);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_call_tel, 1);
				isCallCollapsed = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_set_call_chil, 2);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_call_tel, 0);
				isCallCollapsed = true;
			}
			break;
		case R.id.voice_car_infor://车辆信息跳转
			if (isCarInfoCollapsed) {
				ViewModel.getIns().setViewVisible(R.id.voice_car_infor_chil, 1);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_car_infor, 1);
				isCarInfoCollapsed = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_car_infor_chil, 2);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_car_infor, 0);
				isCarInfoCollapsed = true;
			}
			break;
		case R.id.voice_musi://打开音乐
			if (isMusicCollapsed) {
				ViewModel.getIns().setViewVisible(R.id.voice_music_chil, 1);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_musi, 1);
				isMusicCollapsed = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_music_chil, 2);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_musi, 0);
				isMusicCollapsed = true;
			}
			break;
			
		case R.id.voice_open_app://打开应用跳转
			if (isAppCollapsed) {
				ViewModel.getIns().setViewVisible(R.id.voice_set_app_chil, 1);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_open_app, 1);
				isAppCollapsed = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_set_app_chil, 2);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_open_app, 0);
				isAppCollapsed = true;
			}
			break;

		default:
			break;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This is done on every resume, not once in onCreate, so the listener is set back to this
		// page each time it comes to the front.
		ViewModel.getIns().setUIListener(this);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is acted on when it is released and finishes the page; every other key goes
		// to the base handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}

	}
	
	//视图移动
		private Animation TranslateDown() {
            float animX = 0f;
            float tranX = -0.6f;
            // This slides the view down from 0.6 of its own height above its place to its place
            // over 1000 ms, with no sideways move.
            Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, animX,
                    Animation.RELATIVE_TO_SELF, tranX,
                    Animation.RELATIVE_TO_SELF, 0f);
            translateAnimation.setDuration(1000);
            return translateAnimation;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This runs on every pause, including the one before finish, so setting data is stored
		// however the page is left.
		AppModel.getInstance().storeSettingData();//语音设置建存储
	}
	
}
