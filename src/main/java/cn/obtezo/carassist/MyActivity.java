/*
 * Serves as the base for the app's screens. It registers each activity with ObtezoApplication on
 * create and removes it on destroy. setMyContentView inflates the layout into mViewRoot. On every
 * resume the activity hands itself to ViewModel as the context and restores the stored property of
 * each leaf view from ViewPropertyCenter. updateUI restores a single view by id, and showDoorWarn
 * shows a reusable door warning dialog that each pause dismisses and drops.
 */
package cn.obtezo.carassist;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.obtezo.changanhud.R;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.myview.DoorOpenWarningView;
import cn.obtezo.viewmodel.IUpdateUI;
import cn.obtezo.viewmodel.OnMyDlgActionListener;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.viewmodel.ViewPropertyCenter;

public class MyActivity extends Activity implements IUpdateUI
{
	protected ViewPropertyCenter mUIMsgCenter;
	/**
	 * Null until setMyContentView succeeds. setUIViewProperty and updateUI then do nothing, and a
	 * failed inflate finishes the activity.
	 */
	protected ViewGroup mViewRoot;
	public MyActivity() {
		
	}
	DoorOpenWarningView mDoorOpenWarningView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d("ui","MyActivity onCreate");
		ObtezoApplication.getInstance().addActivity(this);
		mUIMsgCenter = ViewModel.getIns().getUIMsgSaveCenter();
	}
	
	public void setMyContentView(int layoutResID) {
		try{
			// Inflating with a null parent means the root's layout_* attributes from the XML are
			// not applied. A root that is not a ViewGroup throws ClassCastException, which the
			// catch turns into finish.
			mViewRoot = (ViewGroup) LayoutInflater.from(this).inflate(layoutResID, null);
			if(mViewRoot==null){
				finish();
			}
			
			if (null != mViewRoot)
			{
				setContentView(mViewRoot);
			}
		}catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("ui","MyActivity onResume");
		// This is set on every resume, so ViewModel always holds the screen that is currently in
		// front.
		ViewModel.getIns().setContext(this);
		setUIViewProperty(mViewRoot);
		
	}
	public void setUIViewProperty(ViewGroup vg){
		if (vg != null){
			// Only leaf views reach restoreUIProperty, while ViewGroups are just walked into. For
			// example, a Button inside a nested LinearLayout is restored, but the LinearLayout is
			// not.
			for(int i = 0;i<vg.getChildCount();i++){
				View v = vg.getChildAt(i);
				if(v instanceof ViewGroup){
					setUIViewProperty((ViewGroup)v);
				}else{
					mUIMsgCenter.restoreUIProperty(v);
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed and dropped, so the next showDoorWarn after a resume creates a
		// new one.
		if (mDoorOpenWarningView != null){
			if (mDoorOpenWarningView.isShowing()){
				mDoorOpenWarningView.dismiss();
			}
			mDoorOpenWarningView = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("ui","MyActivity onDestory");
		ObtezoApplication.getInstance().deleteActivity(this);
	}
	
	/**
	 * Opens the voice (man-machine) dialog over this screen.
	 */
	public void showVoiceMmDlg() {
		BDVoiceModel.getInstance().showVoiceDlg(this);
	}

	@Override
	public void resetContentView(int layoutId) {
	}

	/**====================
	 * @Title: finishActivity
	 * @Description:结束当前界面
	 * @see cn.obtezo.viewmodel.IUpdateUI#finishActivity()=====================
	 */
	@Override
	public void finishActivity() {
		finish();
	}
	/**====================
	 * @Title: updateUI
	 * @Description: 更新UI
	 * @see cn.obtezo.viewmodel.IUpdateUI#updateUI(Bundle)=====================
	 */
	@Override
	public void updateUI(Bundle bundle) {
		// -1 stands for "no id given". findViewById searches the whole tree under mViewRoot.
		int id = bundle.getInt("id", -1);
		if(id != -1 && mViewRoot != null){
		View v = mViewRoot.findViewById(id);
		if (v != null){
			mUIMsgCenter.restoreUIProperty(v);
		}
		}
	}

	@Override
	public void showAlertDialog(String positive,String negative,String message,OnMyDlgActionListener listener) {

	}

	@Override
	public void showDoorWarn(int[] data) {
		// Only arrays of exactly five values are shown, passed to showOsdView in order. Any other
		// length or null is ignored, and an existing dialog is reused.
		if (data != null && data.length == 5){
			if (mDoorOpenWarningView == null){
				mDoorOpenWarningView = new DoorOpenWarningView(this, R.style.CustomDialog);
			}
			if (mDoorOpenWarningView != null){
				mDoorOpenWarningView.showOsdView(data[0],data[1],data[2],data[3],data[4]);
			}
		}
	}
	
}
