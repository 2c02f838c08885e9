/*
 * A single shared hub between background model code and whichever screen is in front. Screens
 * register their Context and IUpdateUI through onActivityResume. Callers on any thread then post
 * view property updates, door warnings and page jumps to a Handler on the main looper. The handler
 * caches each property in ViewPropertyCenter before passing it to the screen. A page jump either
 * starts a dedicated Activity or swaps the layout of the common screen. After the jump, setCurPage
 * records the current and previous page, tells AppModel about the change and remembers the last
 * navigation page. View clicks become ViewEvents that are forwarded to one registered listener.
 */
package cn.obtezo.viewmodel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.obtezo.carassist.AsrSettingActivity;
import cn.obtezo.carassist.ErrDectectSystemActivity;
import cn.obtezo.carassist.ErrQueryActivity;
import cn.obtezo.carassist.FastDetectActivity;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.MyFavorActivity;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.carassist.ObtezoUIActivity;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.phone.CallLogActivity;
import cn.obtezo.phone.ContactsActivity;

import com.amap.navi.PoiSearchActivity;
import com.amap.navi.RouteDetailActivity;
import com.amap.navi.RoutePlanActivity;
import com.amap.navi.RoutePlanSetActivity;
import com.amap.navi.RouteSetPointActivity;
import com.amap.navi.SimpleHudActivity;
import com.amap.navi.SimpleNaviActivity;

public class ViewModel implements IOnViewEventListener, View.OnClickListener {
	/**
	 * Created lazily by getIns, and every screen shares this one instance.
	 */
	private static ViewModel instance = null;
	
	ObtezoApplication app = ObtezoApplication.getInstance();
	
	private Context context = null;
	/**
	 * curPage and prevPage start at 0, which no PageDefine id uses, so the first setCurPage call
	 * always counts as a change.
	 */
	private int curPage = 0;
	private int prevPage = 0;

	/**
	 * -1 means no navigation page has been visited since startup or since resetNaviPage was
	 * called.
	 */
	private int lastNaviPage = -1;

	IUpdateUI mUpdateUIListener = null;
	private ViewPropertyCenter mUIDataStoreCenter = new ViewPropertyCenter();
	// UI更新
	public static final int MSG_SET_VIEW = 1;
	public static final int MSG_SHOW_DOOR_WARN = 2;
	public static final int MSG_HIDE_PG_DIALOG = 3;
	public static final int MSG_JUMP_PAGE = 4;
	/**
	 * These values go under the "type" key of a set-view Bundle. The shown setters use DATA_STRING
	 * and DATA_INT.
	 */
	public static final int DATA_NONE = 0;
	public static final int DATA_STRING = 1;
	public static final int DATA_INT = 2;
	public static final int DATA_BOOL = 3;
	public static final int DATA_OBJECT = 4;
	

	
	public static ViewModel getIns() {
		if (instance == null)
			instance = new ViewModel();
		return instance;
	}
	
	/**
	 * Recreates the center if the field is null, so the handler always has somewhere to cache
	 * updates.
	 */
	public ViewPropertyCenter getUIMsgSaveCenter(){
		if (mUIDataStoreCenter == null){
			mUIDataStoreCenter = new ViewPropertyCenter();
		}
		return mUIDataStoreCenter;
	}

	public Context getCurContext() {
		return context;
	}

	/**
	 * Called as a screen comes to the front. The screen becomes the target for Activity starts and
	 * UI callbacks, and its page id goes through setCurPage so that the leave and enter hooks
	 * fire.
	 */
	public void onActivityResume(Context context, int cur, 
			IUpdateUI updateUI) {
		this.context = context;
		setCurPage(cur);
		mUpdateUIListener = updateUI;
	}

	/**
	 * Takes the simple class name from Context.toString(), whose default form reads like
	 * "cn.obtezo.carassist.MainActivity@1a2b". The text between the last dot and the "@" gives
	 * "MainActivity". A null context gives an empty string. A toString() result without "@" makes
	 * substring throw.
	 */
	public String getCurActivityName() {
		String strName = "";
		if (context != null) {
			String name = context.toString();
			strName = name.substring(name.lastIndexOf(".") + 1, name.indexOf("@"));
		}
		return strName;
	}

	/**
	 * The Bundle holds only the view id, with no type or value, so the receiver learns just which
	 * view to refresh.
	 */
	private void sendTagMessage(int tag) {
		Message msg = new Message();
		msg.what = MSG_SET_VIEW;
		Bundle data = new Bundle();
		data.putInt("id", tag);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_VIEW: {
				Bundle data = msg.getData();
				if (data != null){
					// The property is cached before the screen is told. Even with no listener
					// attached, the value survives and can be restored onto the view later.
					getUIMsgSaveCenter().handleSetViewProp(data);
					if (mUpdateUIListener != null){
						mUpdateUIListener.updateUI(data);
					}
					else{
						Log.i("new","handleMessage == null ");
					}
				}
			}
				break;
			case MSG_SHOW_DOOR_WARN:
				Bundle data = msg.getData();
				// Missing keys read as 0. showDoorWarn receives the values in this order: left
				// front, right front, left rear, right rear, trunk.
				int leftFront = data.getInt("leftFront", 0);
				int rightFront = data.getInt("rightFront", 0);
				int leftRear = data.getInt("leftRear", 0);
				int rightRear = data.getInt("rightRear", 0);
				int trunk = data.getInt("trunk", 0);
				
				if (mUpdateUIListener != null) {
					mUpdateUIListener.showDoorWarn(new int[] { leftFront, rightFront, leftRear,
							rightRear, trunk });
				}
				break;
			case MSG_JUMP_PAGE:
				// -1 marks a message with no target page, and such a message is skipped.
				int dstPageId = msg.getData().getInt("PageId", -1);
				Log.i("new","handle jumpPage Message:"+dstPageId);
				int requestCode = msg.getData().getInt("RequestCode", -1);
				if (dstPageId != -1) {

					jumpPageInUIThread(dstPageId, requestCode);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A null string sends nothing. For example, setViewProperty(R.id.meter_speed_value, "60")
	 * posts a Bundle holding the id, type DATA_STRING and string "60".
	 */
	public void setViewProperty(int ctrId, String content) {
		if (content != null) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_SET_VIEW;
			Bundle data = new Bundle();
			data.putInt("id", ctrId);
			data.putInt("type", DATA_STRING);
			data.putString("string", content);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Works like the string form but puts type DATA_INT and the value under "int". This form has
	 * no null case.
	 */
	public void setViewProperty(int ctrId, int content) {
		Message msg = handler.obtainMessage();
		msg.what = MSG_SET_VIEW;
		Bundle data = new Bundle();
		data.putInt("id", ctrId);
		data.putInt("type", DATA_INT);
		data.putInt("int", content);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public void refreshView(int ctrId) {
		sendTagMessage(ctrId);
	}

	/**
	 * The Bundle carries "visible" and no "type", yet it travels through the same caching path as
	 * value updates.
	 */
	public void setViewVisible(int id, int visible) {
		Log.i("kv", "setViewVisible:" + id +" "+ visible);
		Message msg = handler.obtainMessage();
		msg.what = MSG_SET_VIEW;
		Bundle data = new Bundle();
		data.putInt("id", id);
		data.putInt("visible", visible);
		msg.setData(data);
		handler.sendMessage(msg);

	}

	public void setViewProperty(int CtrId) {
		sendTagMessage(CtrId);
	}

	/**
	 * Passes the event to the single registered listener. If none is set, the event is dropped.
	 */
	@Override
	public void onViewEvent(ViewEvent event) {
		if (onViewEventListener != null){
			onViewEventListener.onViewEvent(event);
		}
	}

	/**
	 * Does nothing when no context is set. NEW_TASK allows the start from a non-Activity context,
	 * such as the application.
	 */
	public void startActivity(Class<?> cls){
		if(context != null){
			Intent intent = new Intent();
			intent.setClass(context, cls);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
		
		}
	}
	public void startAsrSettingActivity(){
		startActivity(AsrSettingActivity.class);
	}

	// 事件监听
	IOnViewEventListener onViewEventListener = null;

	/**
	 * Replaces any earlier listener, so only one listener receives events.
	 */
	public void setOnViewEventListener(IOnViewEventListener onViewEventListener){
		this.onViewEventListener = onViewEventListener;
	}

	/**
	 * Packs the five door states for the handler, so callers may invoke this from any thread.
	 */
	public void showDoorWarnView(int leftFront, int rightFront, int leftRear,
								 int rightRear, int trunk) {
		Message msg = new Message();
		msg.what = MSG_SHOW_DOOR_WARN;
		Bundle data = new Bundle();
		data.putInt("leftFront", leftFront);
		data.putInt("rightFront", rightFront);
		data.putInt("leftRear", leftRear);
		data.putInt("rightRear", rightRear);
		data.putInt("trunk", trunk);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public int getCurPage() {
		return curPage;
	}

	/**
	 * Does nothing when the page is unchanged, so AppModel never sees a leave and enter for the
	 * same page. AppModel leaves the old page before entering the new one. The six navigation
	 * pages below also become lastNaviPage. For example, moving to 58 sets it to 58, and a later
	 * move to 128 leaves it at 58.
	 */
	public void setCurPage(int nextPage) {
		if(curPage != nextPage ){
			prevPage = curPage;
			AppModel.getInstance().onLeavePage(prevPage);
			AppModel.getInstance().onEnterPage(nextPage);
			curPage = nextPage;
			Log.i("ui", "curPage:"+ nextPage +"  prePage:"+prevPage);
			switch(curPage){
			
			case PageDefine.PAGE_NAVI_START:
			case PageDefine.PAGE_POI_SEARCH:
			case PageDefine.PAGE_ROUTE_DETAIL:
			case PageDefine.PAGE_SIMPLE_HUD:
			case PageDefine.PAGE_SIMPLE_NAVI:
			case PageDefine.PAGE_ROUTE_PLAN:
				lastNaviPage = curPage;
				break;
			default:
				break;
			}
		}
	}
	
	public int getLastNaviPage(){
		return lastNaviPage;
	}
	
	public void resetNaviPage(){
		lastNaviPage = -1;
	}
	

	public int getPrevPage() {
		return prevPage;
	}

	/**
	 * Changes the page that jumpToPreviewPage and onBackKeyUp look at, without notifying AppModel.
	 */
	public void setPrevPage(int prevPage) {
		this.prevPage = prevPage;
	}

	/**
	 * Any view using this object as its click listener produces a click ViewEvent that carries the
	 * view's id.
	 */
	@Override
	public void onClick(View v) {
		Log.i("ui","onClick:"+v.getId());
		// ViewEvent.ACTION_CLICK marks a click.
		onViewEvent(new ViewEvent(v.getId(), ViewEvent.ACTION_CLICK));
		
	}
    /**
     * Posts the jump rather than running it, so this can be called from any thread.
     * jumpPageInUIThread does the work on the main looper.
     */
    public void jumpPage(int pageId, int requestcode) {
        Message msg = new Message();
        msg.what = MSG_JUMP_PAGE;
        Bundle data = new Bundle();
        data.putInt("PageId", pageId);
        data.putInt("RequestCode", requestcode);
        msg.setData(data);
        handler.sendMessage(msg);
    }

	public void jumpPage(int pageId) {
		Message msg = new Message();
		msg.what = MSG_JUMP_PAGE;
		Bundle data = new Bundle();
		data.putInt("PageId", pageId);	
		data.putInt("RequestCode", -1);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public int getCurMyPage() {
		return curPage;
	}
	
	public void jumpPageInUIThread(int dstPageId){
		jumpPageInUIThread(dstPageId, -1);
	}
	
	/**
	 * Runs on the caller's thread. Pages with their own Activity start that Activity, and every
	 * other id goes to the default branch. setCurPage runs in every case, even when no Activity
	 * could start for lack of a context. For example, page 8 in the common screen gives
	 * resetContentView(R.layout.page_about) and sets curPage to 8.
	 */
	public void jumpPageInUIThread(int dstPageId, int requestCode) {
		Log.i("ui","jumpPage:"+dstPageId);
		switch (dstPageId) {
			case PageDefine.PAGE_CAR_ERR_DETECT:
				startActivity(ErrDectectSystemActivity.class);
				break;
				
			case PageDefine.PAGE_FAST_DETECT:
				startActivity(FastDetectActivity.class);
				break;	
				
			case PageDefine.PAGE_ERR_QUERY:
				startActivity(ErrQueryActivity.class);
				break;	

			case PageDefine.PAGE_HOME:
				startActivity(MainActivity.class);
				break;
			
			// 导航
			case PageDefine.PAGE_ROUTE_DETAIL: {
				// 路线细节
				startActivity(RouteDetailActivity.class);
			}
			break;
			
			case PageDefine.PAGE_POI_SEARCH: {
				startActivity(PoiSearchActivity.class);
			}
			break;
			
			case PageDefine.PAGE_NAVI_SELECT:
				// 路线计划选择界面
				startActivity(RoutePlanActivity.class);
				break;
				
			case PageDefine.PAGE_SIMPLE_NAVI:
				// 界面导航
			    Bundle bundle = new Bundle();

				// 是否开启模拟导航
				bundle.putBoolean("isemulator", mIsEmulatorNavi);
				// Builds the Intent here instead of using startActivity so that it can pass the
				// isemulator flag set by IsEmulatorNavi. This path uses context directly, so a
				// context must be set before page 58 is opened.
				Intent gpsintent = new Intent(context,
						SimpleNaviActivity.class);
				gpsintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				gpsintent.putExtras(bundle);
				context.startActivity(gpsintent);
			 
				break;
			case PageDefine.PAGE_SIMPLE_HUD:
				// 平行界面hud
				startActivity(SimpleHudActivity.class);
				break;
			case PageDefine.PAGE_MY_FAVOR:
				// 收藏夹
				startActivity(MyFavorActivity.class);
				break;
			case PageDefine.PAGE_PLAN_SET:
				// 路线偏好
				startActivity(RoutePlanSetActivity.class);
				break;
			case 61:
				// 设置起点、途经点和终点
				startActivity(RouteSetPointActivity.class);
				break;
            case PageDefine.PAGE_PHONE_CONTACT:
                startActivity(ContactsActivity.class);
                break;
            case PageDefine.PAGE_PHONE_CALL_LOG:
                startActivity(CallLogActivity.class);
                break;
			default:
				// Swaps the layout in place only when the common screen is marked active and a
				// listener is attached. Otherwise it starts ObtezoUIActivity.
				if(isInCommonActivity && mUpdateUIListener != null){
					mUpdateUIListener.resetContentView(PageDefine.getLayoutByPageId(dstPageId));
				}else{
					startActivity(ObtezoUIActivity.class);
				}
				break;
		}
		setCurPage(dstPageId);
	}


	/**
	 * 主动发起启动一个POI搜索
	 */
	public void startPOISearchForNavi() {
		// Starts from the application rather than the current screen's context, so NEW_TASK is
		// required and no registered screen is needed. The requestCode extra is 1.
		Intent tStartSearch = new Intent(app, PoiSearchActivity.class);
		tStartSearch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		tStartSearch.putExtra("requestCode", 1);
		app.startActivity(tStartSearch);
	}

    public void setUIListener(IUpdateUI updateUIListener) {
        mUpdateUIListener = updateUIListener;
    }

    /**
     * The route plan and screen-off pages return home instead. Because each jump makes the page
     * being left the new prevPage, two calls in a row swap between two pages. With prev 5 and
     * current 60, the first call goes to 5 and leaves prev at 60.
     */
    public void jumpToPreviewPage(){
    	switch(prevPage){
    	case PageDefine.PAGE_ROUTE_PLAN:
    	case PageDefine.PAGE_SCREEN_OFF:
    		jumpPage(PageDefine.PAGE_HOME);
    		break;
    		
    	default:
    		jumpPage(prevPage);
    		break;
    	}
    }
    
    /**
     * Read only when page 58 is opened, so set it before jumping there.
     */
    boolean mIsEmulatorNavi = false;
    public void IsEmulatorNavi(boolean isEmulatorNavi){
    	mIsEmulatorNavi = isEmulatorNavi;
    }

	/**
	 * Set through setInCommonActivity. It decides the default branch of jumpPageInUIThread.
	 */
	private boolean isInCommonActivity = false;
	public void setInCommonActivity(boolean inActivity){
		isInCommonActivity = inActivity;
	}

	public void setContext(Context ctx ){
		context = ctx;
	}

	/**
	 * Maps the current page to its parent and jumps there synchronously, not through the handler.
	 * The navigation settings page instead closes its screen and leaves curPage as it is. Unlisted
	 * pages go home. For example, current page 10 with previous page 58 returns to 58, and
	 * otherwise goes to 6.
	 */
	public void onBackKeyUp() {
		int nPage = PageDefine.PAGE_HOME;
		switch (curPage){
			case PageDefine.PAGE_SETTING_NAVI:
				finishActivity();
				return;
			case PageDefine.PAGE_NAVI_SIMPLE_SET:
				if (this.getPrevPage() == PageDefine.PAGE_SIMPLE_NAVI) {
					nPage = PageDefine.PAGE_SIMPLE_NAVI;
				}else{
					nPage = PageDefine.PAGE_SETTING_GENERAL;
				}
				break;
			case PageDefine.PAGE_SETTING_NAVI_SPEAKER:
				nPage = PageDefine.PAGE_SETTING_NAVI;
				break;
			case PageDefine.PAGE_OBD_DISCRIPTION:
			case PageDefine.PAGE_CAR_CONDITION_DETAIL:
			case PageDefine.PAGE_CAR_CONDITION_VIN:
			case PageDefine.PAGE_CAR_ERR_DETECT:
			case PageDefine.PAGE_FAST_DECTECT:
				nPage = PageDefine.PAGE_CAR_CONDITION;
				break;
			case PageDefine.PAGE_HUD_SET:
			case PageDefine.PAGE_HUD_SET_SCREEN:
			case PageDefine.PAGE_ABOUT:
			case PageDefine.PAGE_CONTACT_US:
				nPage = PageDefine.PAGE_SETTING_GENERAL;
				break;
			default:
				break;

		}
		jumpPageInUIThread(nPage);
	}



	/**
	 * Like finishActivity below, the dialog is skipped when no screen listener is attached.
	 */
	public void showAlertDialog(String positive, String Negative, String message, final OnMyDlgActionListener actionLisenter) {
		if (mUpdateUIListener != null){
			mUpdateUIListener.showAlertDialog(positive,Negative , message, actionLisenter);
		}
	}

	/**
	 * Goes through CarModel rather than the screen listener, so no listener needs to be attached.
	 */
	public void showToast(String string) {
		CarModel.getInstance().showToastInUIThread(string);
	}

	public void finishActivity() {
		if (mUpdateUIListener != null){
			mUpdateUIListener.finishActivity();
		}
		
	}

}
