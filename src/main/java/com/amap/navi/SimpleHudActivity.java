/*
 * Shows the AMap HUD view of the current guidance. onCreate inflates the layout through MyActivity
 * and registers this activity as the HUD view's listener. Each resume registers the page with
 * ViewModel as PAGE_SIMPLE_HUD and checks the intent extras. The cancel callback and the back key
 * both jump to PAGE_SIMPLE_NAVI and finish. Pause and destroy are passed on to the HUD view.
 */
package com.amap.navi;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.obtezo.carassist.MyActivity;
import cn.obtezo.changanhud.R;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.navi.AMapHudView;
import com.amap.api.navi.AMapHudViewListener;
import com.amap.api.navi.AMapNavi;

public class SimpleHudActivity extends MyActivity  implements AMapHudViewListener{

	private AMapHudView mAmapHudView;
	/**
	 * Holds the last "activityindex" value read from the intent, or -1 when the key is absent;
	 * only 0 starts navigation.
	 */
	private int code = -1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_simple_hud);
		mAmapHudView = (AMapHudView) mViewRoot.findViewById(R.id.hudview);
		mAmapHudView.setHudViewListener(this);
	}

	@Override
	public void onHudViewCancel() {
		ViewModel.getIns().jumpPage(PageDefine.PAGE_SIMPLE_NAVI);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_SIMPLE_HUD,this);
		Bundle extras = getIntent().getExtras();
		
		// Runs on every resume; the activityindex extra is removed once used, so emulator
		// navigation is started only once per intent.
		processBundle(extras);
	}
	
	private void processBundle(Bundle b){
		if(b != null){
			// A Bundle without the key yields -1, so nothing is started.
			code = b.getInt("activityindex", -1);
			if(code == 0){
				getIntent().removeExtra("activityindex");
				AMapNavi.getInstance(this).startNavi(AMapNavi.EmulatorNaviMode);
			}
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back leaves the same way as cancel but through the UI-thread jump, then still hands the
		// event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_NAVI);
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mAmapHudView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAmapHudView.onDestroy();
	}
	
}
