/*
 * Serves as the single screen that displays whatever page ViewModel names. On resume it registers
 * itself as ViewModel's UI listener and context, inflates the layout for the current page id and
 * restores every view's saved properties from the UI message save center. ViewModel then drives it
 * through the IUpdateUI callbacks: replacing the page, refreshing a single view by id, showing
 * dialogs and door warnings, or finishing. Clicks and the back key travel the other way, as events
 * passed to ViewModel. Creation adds it to the application's activity list, which exit() finishes.
 */
package cn.obtezo.carassist;

import android.app.Activity;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.obtezo.changanhud.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.myview.DoorOpenWarningView;
import cn.obtezo.myview.HintAlertDlg;
import cn.obtezo.viewmodel.IUpdateUI;
import cn.obtezo.viewmodel.OnMyDlgActionListener;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObtezoUIActivity extends Activity implements IUpdateUI,View.OnClickListener{
	private static final String tag = "ui";

	/**
	 * Created once in onCreate and reused as the content view for every page; onStop empties it,
	 * and the next onResume inflates the page again.
	 */
	private FrameLayout rootView;	
	/**
	 * Holds the tree of the page inflated most recently; updateUI looks up view ids only inside
	 * it.
	 */
	private ViewGroup mPageView;
	/**
	 * Gets the first chance to handle each id passed to updateUI, before the page itself is
	 * searched.
	 */
	private DialogView mDialogView= null;
	/**
	 * Created lazily by showDoorWarn and dismissed and dropped in onPause, so the next warning
	 * after a resume gets a fresh dialog.
	 */
	DoorOpenWarningView mDoorOpenWarningView = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        rootView = new FrameLayout(this);
		ObtezoApplication.getInstance().addActivity(this);
		mDialogView = new DialogView(this);
	}
	
	@Override
	public void onBackPressed() {
		Log.d(tag, "onBackPressed");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ViewModel.getIns().setInCommonActivity(false);
		// The settings pages change Settings in memory; keep them whenever a page is left, as the
		// voice settings page does, since the process may end later without exit.
		AppModel.getInstance().storeSettingData();
		if(mDoorOpenWarningView != null){
			if(mDoorOpenWarningView.isShowing()){
				mDoorOpenWarningView.dismiss();
			}
			mDoorOpenWarningView = null;
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		rootView.removeAllViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().setInCommonActivity(true);
		ViewModel.getIns().setUIListener(this);
		ViewModel.getIns().setContext(this);
		// PageDefine maps the page id to a layout; a layout of 0 makes jumpPage do nothing, so the
		// views already in rootView stay.
		int pageId = ViewModel.getIns().getCurMyPage();
		jumpPage(PageDefine.getLayoutByPageId(pageId));
	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		Log.d(tag, "ui onDestory");
	}
		
	/**
	 * 根据UI消息，设置当前视图
	 * @param layout 下一个视图(xml文件)
	 */
	public void jumpPage(int layout){
		// Inflates the layout, restores the saved view properties, then swaps it in as the only
		// child of rootView; any exception, such as a root element that is not a ViewGroup, is
		// printed and the earlier views stay in rootView.
		if(layout != 0){
			try {
				mPageView = (ViewGroup) getLayoutInflater().inflate(layout, null);
				setUIViewProperty(mPageView);
				if(rootView == null){
					new FrameLayout(this);
				}
				rootView.removeAllViews();
				rootView.addView(mPageView);
				setContentView(rootView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}

	/**
	 * 初始化显示UI，并设置xml中view的属性
	 * @param vg
	 */
	public void setUIViewProperty(ViewGroup vg){
		// Walks the tree depth first: a ViewGroup is restored only when it has an id, while every
		// leaf view is restored whether or not it has one.
		for(int i = 0; i<vg.getChildCount(); i++){
			View v = vg.getChildAt(i);
			if(v instanceof ViewGroup){
				if(v.getId() != View.NO_ID)
					ViewModel.getIns().getUIMsgSaveCenter().restoreUIProperty(v);
				setUIViewProperty((ViewGroup)v);	
			}else{
				ViewModel.getIns().getUIMsgSaveCenter().restoreUIProperty(v);
			}
		}
	}

	@Override
	public void resetContentView(int layout) {
		Log.d(tag, "HAND_JUMP_PAGE_MESSAGE layout: "+layout);
		jumpPage(layout);
	}

	@Override
	public void finishActivity() {
		finish();
	}

	@Override
	public void updateUI(Bundle data) {
		if(mPageView != null){
			// The view id comes from the Bundle key "id"; when DialogView does not claim it, the
			// matching view in the current page is restored from its saved properties, and the
			// call is ignored if no page is inflated or the page lacks the id.
			int viewId = data.getInt("id");
			if(viewId != View.NO_ID){
				if(!mDialogView.handleView(viewId)){
					View v = mPageView.findViewById(viewId);
					if(v != null){
						ViewModel.getIns().getUIMsgSaveCenter().restoreUIProperty(v);
					}
				}
			} 			
		}
	}

	@Override
	public void onClick(View view) {
		Log.d(tag, "onClick in activity");
		// Turns the click into a ViewEvent carrying the view's id, leaving the decision about what
		// happens to ViewModel.
		ViewModel.getIns().onViewEvent(new ViewEvent(view.getId(),ViewEvent.ACTION_CLICK));
	}
	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK){
			ViewModel.getIns().onBackKeyUp();
		}
		// Returning true consumes every key-up, even though only the back key is forwarded.
		return true;
	}
	
	@Override
	public void showAlertDialog(String positive, String negative, String hint,OnMyDlgActionListener listener) {
		// A new dialog is built on every call; the listener receives the user's choice.
		HintAlertDlg hintDlg = new HintAlertDlg(this);
		hintDlg.setButtonText(positive, negative);
		hintDlg.show(hint, listener);
	}
	
	@Override
	public void showDoorWarn(int[] doors) {
		// Exactly five door states are expected and are passed on in array order; a null array or
		// any other length is ignored.
		if(doors != null && doors.length == 5){
			if(mDoorOpenWarningView == null){
				mDoorOpenWarningView = new DoorOpenWarningView(this,R.style.CustomDialog);	
			}
			
			if(mDoorOpenWarningView != null){
				mDoorOpenWarningView.showOsdView(doors[0],doors[1],doors[2],doors[3],doors[4]);
			}
		}
	}
	
	private EventManager mWpEventManager;
	
	/**
	 * 开启语音唤醒
	 */
    void registerWakeupEvent() {
    	// Creates a wake-up event manager; each "wp.data" event opens the voice dialog, and a
    	// JSONException from the event's params or from a missing "word" key is rethrown as a
    	// runtime exception.
    	mWpEventManager = EventManagerFactory.create(this, "wp");
    	mWpEventManager.registerListener(new EventListener() {
			@Override
			public void onEvent(String name, String params, byte[] data, int offset, int length) {
				Log.d("voice", String.format("event: name=%s, params=%s", name, params));
				try {
					JSONObject json = new JSONObject(params);
					if ("wp.data".equals(name)) {
						json.getString("word");
						onClkStartVoiceRecognizer();
					} else if ("wp.exit".equals(name)) {
					}
				} catch (JSONException e) {
					throw new AndroidRuntimeException(e);
				}
			}
		});
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("kws-file", "assets:///WakeUp.bin");
		// Starts wake-up listening with the keyword file WakeUp.bin from the app's assets.
		mWpEventManager.send("wp.start", new JSONObject(params).toString(), null, 0, 0);
    }
    
    private void onClkStartVoiceRecognizer(){
        BDVoiceModel.getInstance().showVoiceDlg(this);
    }
}
