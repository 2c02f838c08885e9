/*
 * Runs the home screen of a car assistant: a three-page ViewPager whose first page holds
 * navigation, voice and music buttons, with up to 16 app shortcut slots spread over the three
 * pages. refreshApps fills the slots from AppModel's list in this order: a car control entry in
 * slot 0 when control is supported, then the apps, one add entry, then blanks. Tapping a slot
 * launches its app or asks ChooseShortcutActivity for a new one, handled in onActivityResult; a
 * long press switches every slot into delete mode. In onResume the activity registers as
 * ViewModel's IUpdateUI listener, so ViewModel can push view updates, door warnings and dialogs to
 * it.
 */
package cn.obtezo.carassist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.obtezo.changanhud.R;
import cn.obtezo.communication.broadcast.ObtezoBroadcastHandler;
import cn.obtezo.entity.AppInfo;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.myview.DoorOpenWarningView;
import cn.obtezo.myview.HintAlertDlg;
import cn.obtezo.myview.MyShortcut;
import cn.obtezo.phone.ContactsActivity;
import cn.obtezo.utils.AppInfoUtil;
import cn.obtezo.viewmodel.IUpdateUI;
import cn.obtezo.viewmodel.OnMyDlgActionListener;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.navi.NaviModel;
import com.amap.navi.PoiSearchActivity;
import com.amap.navi.ViewMapActivity;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener, View.OnLongClickListener,IUpdateUI{

	/**
	 * Slot views carry string tags of SHORTCUT_TAG plus the slot index, so slot 0 is "100" and
	 * slot 15 is "115"; the same number is the key in mShortcuts.
	 */
	private static final int SHORTCUT_TAG = 100;
	private static final int MAX_APP_COUNT = 16;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always lands in the toast branch of checkExit.
	 */
	private long exitTime;
	/**
	 * Held while third-party app details are loaded in refreshApps.
	 */
	static final Object sLocker = new Object();
	private ViewPager mViewPager = null;
	private PagerAdapter mPagerAdapter = null;
	private ArrayList<View> mViews = null;
	/**
	 * SparseArray keeps its keys sorted, so valueAt(i) walks the slots in ascending tag order;
	 * refreshApps and the delete and result index maths rely on that order.
	 */
	SparseArray<MyShortcut> mShortcuts = new SparseArray<MyShortcut>();
	/**
	 * Car control support as seen by the last refreshApps; onResume rebuilds the grid when it
	 * changes, and slot-to-model index conversions subtract one while it is true.
	 */
	boolean mOldIsCarControlSupport = false;
	LocationManager mLocationManager;
	SeekBar mSeekBarLight;
	RadioGroup mPageIndicator;
	private ViewGroup mViewRoot;
	private EventManager mWpEventManager;
	/**
	 * Rereads the GPS provider state each time the location providers setting changes; it only
	 * receives changes between onStart and onStop.
	 */
	private final ContentObserver mGpsMonitor = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange); 
            boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            refreshGpsStatus(gpsEnabled);
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ui", "main activity on Create");
		try
		{
			mViewRoot = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_main, null);
			if(null==mViewRoot)
			{
				finish();
			}
			// initView and initViewPager both look views up inside mViewRoot, so the root must be
			// set first.
			setContentView(mViewRoot);
			initView();
			//设置view pager
			initViewPager();
			
		}
		catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
			finish();
		}

		ObtezoApplication.getInstance().addActivity(this);
		initGPS();
	}
	
	private void initView()
	{
		 mPageIndicator = (RadioGroup) mViewRoot.findViewById(R.id.page_indicator_container);
		 mPageIndicator.check(R.id.page_indicator1);

	}
	
	/**
	 * Checks GPS only when CarModel reports the first entry; if it is off, it marks the status off
	 * and, when the auto-open setting is on, offers to open the system location settings.
	 */
	private void initGPS()
	{
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if(CarModel.getInstance().isFirstEnter())
		{
			final boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if(!gpsEnabled)
			{
				refreshGpsStatus(false);
				if(AppModel.getInstance().getSettings().bAutoOpenGps)
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);  
					dialog.setTitle("提示");  
					dialog.setMessage("GPS未开启，是否马上设置");  
					dialog.setPositiveButton("设置", new DialogInterface.OnClickListener() {  
					    public void onClick(DialogInterface dialog, int id) {  
					    	Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					    	// Request code 0 is ignored by onActivityResult, which only handles 1;
					    	// the new GPS state arrives through mGpsMonitor instead.
					    	MainActivity.this.startActivityForResult(intent ,0);	// 此为设置完成后返回到获取界面
					    }  
					});  
					dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {  
					    public void onClick(DialogInterface dialog, int id) {  
					    	dialog.dismiss();  
					    }  
					});  
					dialog.show();
				}
			}
			else
			{
				refreshGpsStatus(true);
			}
		}
	}
	
	/**
	 * Changes the GPS icon and status text by writing properties to ViewModel under the view ids,
	 * not by editing the views here.
	 */
	private void refreshGpsStatus(boolean gpsOpen)
	{
		if(gpsOpen)
		{
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_img, 1);
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_text, "已开启");
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_text,0xFF70F310);
		}
		else
		{
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_img, 0);
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_text, "未开启");
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_text,0xFF888888);
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Tells ViewModel the home page is showing and makes this activity the target of its
		// updateUI, showDoorWarn and showAlertDialog calls.
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_HOME, null);
		ViewModel.getIns().setUIListener(this);
		
		// Reapplies stored properties to every leaf view, so changes recorded while the activity
		// was paused show up.
		setUIViewProperty(mViewRoot);
		ObtezoApplication.getInstance().showFloatMenu(false);
		
		// Slot 0 switches between the control entry and the first app, so the grid is rebuilt only
		// when the support flag differs from the last refresh.
		if(mOldIsCarControlSupport!=CarModel.getInstance().controlModule.isCarControlSupport())
		{
			refreshApps();
		}
		NaviModel.getInstance().startLocation();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The warning is dismissed and dropped so showDoorWarn builds a new one after the next
		// resume.
		if(null!=mDoorOpenWarningView)
		{
			if(mDoorOpenWarningView.isShowing())
			{
				mDoorOpenWarningView.dismiss();
			}
			mDoorOpenWarningView = null;
		}
	}

	/**
	 * Starts keyword wake-up: each wp.data event opens the same voice dialog as the voice button.
	 */
	void registerWakeupEvent()
	{
		mWpEventManager = EventManagerFactory.create(this, "wp");  //唤醒
        mWpEventManager.registerListener(new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
            	Log.d("voice", String.format("event: name=%s, params=%s", name, params));
            	try {
		            JSONObject json = new JSONObject(params);
            		if ("wp.data".equals(name)) { // 每次唤醒成功, 将会回调name=wp.data的时间, 被激活的唤醒词在params的word字段
                        	String word = json.getString("word"); // 唤醒词
                        	onClkStartVoiceRecognizer();
			} 
                
                }
                catch (JSONException e) {
                    // A params string that is not valid JSON is rethrown as an unchecked exception
                    // out of the listener.
                    throw new AndroidRuntimeException(e);
                }
            }
        });
        HashMap params = new HashMap();
        params.put("kws-file", "assets:///WakeUp.bin");  // 设置唤醒资源
        // The wake-up resource is read from the app's assets.
        mWpEventManager.send("wp.start", new JSONObject(params).toString(), null, 0, 0); // 发送唤醒消息
	}
	
	/**
	 * Recurses through nested groups and restores only leaf views, so a property stored under a
	 * container's id is not applied here.
	 */
	public void setUIViewProperty(ViewGroup vg)
	{
		for(int i=0;i<vg.getChildCount();i++)
		{
			View v = vg.getChildAt(i);
			
			if(v instanceof ViewGroup)
			{
				setUIViewProperty((ViewGroup) v);
			}
			else 
			{
				ViewModel.getIns().getUIMsgSaveCenter().restoreUIProperty(v);
			}
		}
	}
	
	/////////////////*************初始化Viewpager**************//////////////////
	public  View createView(int layoutId) 
	{
		Log.d("ing", "onCreateView");
		
		return LayoutInflater.from(this).inflate(layoutId, null);
	}

	/**
	 * Page 0 is the main page and pages 1 and 2 are app pages; if any of the three fails to
	 * inflate, it returns before the pager gets an adapter.
	 */
	private void initViewPager() 
	{
		  //我们准备了三个View,可以联想成Fragment
		  View lay1=createView(R.layout.page_main);
		  View lay2=createView(R.layout.page_apps_one);
		  View lay3=createView(R.layout.page_apps_two);
		  if(lay1==null||lay2==null||lay3==null)
		  {
			  return ;
		  }
		  mViews = new ArrayList<View>();
		  mViews.add(lay1);
		  mViews.add(lay2);
		  mViews.add(lay3);
		  initPageMain(lay1);
		  // Slots are collected first so that the loop below attaches both listeners to every slot
		  // found.
		  initPageApps(lay1,lay2,lay3);
		  Log.i("view", "short size："+mShortcuts.size());
		  for(int i=0;i<mShortcuts.size();i++)
		  {
			  mShortcuts.valueAt(i).setOnClickListener(mShortcutClkListener);
			  mShortcuts.valueAt(i).setOnLongClickListener(mShortcutLongClkListener);
		  }
		  mViewPager = (ViewPager) mViewRoot.findViewById(R.id.viewPager);
		  mPagerAdapter=new MyPagerAdapter();
		  mViewPager.setAdapter(mPagerAdapter);
		  mViewPager.setOnPageChangeListener(mPageChangeListener);
		  mViewPager.setCurrentItem(0); 
		  
	}
	
	/**
	 * The counter i carries across the three loops: slots 0 to 3 come from page 0 (tags 100 to
	 * 103), 4 to 9 from page 1, 10 to 15 from page 2. A tag not found is skipped, so mShortcuts
	 * can hold fewer than 16 slots.
	 */
	private void initPageApps(View pageView0, View pageView1, View pageView2) {
		int i = 0;
		for(;i<4;i++)
		{
			MyShortcut v = (MyShortcut) pageView0.findViewWithTag(String.valueOf(i+SHORTCUT_TAG));
			if(null!=v)
			{
				mShortcuts.put(i+SHORTCUT_TAG, v);
			}
		}

		for(;i<10;i++)
		{
			MyShortcut v = (MyShortcut) pageView1.findViewWithTag(String.valueOf(i+SHORTCUT_TAG));
			if(null!=v)
			{
				mShortcuts.put(i+SHORTCUT_TAG, v);
			}
		}
		
		for(;i<MAX_APP_COUNT;i++)
		{
			MyShortcut v = (MyShortcut) pageView2.findViewWithTag(String.valueOf(i+SHORTCUT_TAG));
			if(null!=v)
			{
				mShortcuts.put(i+SHORTCUT_TAG, v);
			}
		}

		refreshApps();
	}

	/**
	 * Lays out all slots from the current model: optional control entry, apps in list order, one
	 * add entry, then empty slots, and finally persists the app data.
	 */
	private void refreshApps()
	{
		if(null==mShortcuts)
		{
			return;
		}
		
		// Recording the flag here is what lets onResume detect a later change.
		final boolean carControlSupport = CarModel.getInstance().controlModule.isCarControlSupport();
		mOldIsCarControlSupport = carControlSupport;
		
		List<AppInfo> appInfos = AppModel.getInstance().getAppInfos();
		// With control in slot 0, app i goes to slot i+1; without it, app i goes to slot i.
		int appOffset = carControlSupport?1:0;
		if(carControlSupport)
		{
			AppInfo info = new AppInfo();
			info.appFlag = AppInfo.FLAG_INNER_APP;
			info.appName = "control";
			info.packageName = "cn.obtezo";
			MyShortcut shortcut = mShortcuts.valueAt(0);
			shortcut.setAppInfo(info);
			shortcut.refresh();
		}
		
		int i;
		if(null!=appInfos)
		{
			// The package manager is fetched at most once per refresh, only if some third-party
			// app still lacks its icon.
			PackageManager pm = null;
			// Stops when either the apps or the slots run out; with control, 20 apps and 16 slots,
			// apps 0 to 14 fill slots 1 to 15 and the rest are not shown.
			for(i = 0;i<appInfos.size()&&i+appOffset<mShortcuts.size();i++)
			{
				AppInfo info = appInfos.get(i);
				
				// third-party apps get their icon and details loaded lazily
				if(info.appFlag==AppInfo.FLAG_THIRD_APP&&info.appIcon==null)
				{
					synchronized (sLocker) {
						if(null==pm)
						{
							pm = getPackageManager();
						}
						AppInfoUtil.setAppInfo(pm, info);
					}
				}
				
				MyShortcut shortcut = mShortcuts.valueAt(i+appOffset);
				if(null!=shortcut)
				{
					shortcut.setAppInfo(info);
					shortcut.refresh();
				}
			}
		}
		
		// The slot right after the last app becomes an "add" entry (FLAG_ADD) when one is free.
		// Example: 5 apps plus control use slots 0 to 5, so slot 6 gets the add entry if there are
		// at least 7 slots.
		if((appInfos.size()+appOffset+1)<=mShortcuts.size())
		{
			MyShortcut shortcut = mShortcuts.valueAt(appInfos.size()+appOffset);
			if(null!=shortcut)
			{
				AppInfo info = new AppInfo();
				info.appFlag = AppInfo.FLAG_ADD;
				shortcut.setAppInfo(info);
				shortcut.refresh();
			}
		}
		
		// Everything after the add slot is cleared with a null AppInfo; with no control and 3
		// apps, slots 0 to 2 hold apps, slot 3 is add, and slots 4 to 15 are cleared.
		for(i = appInfos.size()+appOffset+1;i<mShortcuts.size();i++)
		{
			MyShortcut shortcut = mShortcuts.valueAt(i);
			if(null!=shortcut)
			{
				shortcut.setAppInfo(null);
				shortcut.refresh();
			}
		}
		
		// Saves the model after every refresh, including after a delete has removed an app from
		// the list.
		AppModel.getInstance().storeAppData();
	}

	/**
	 * Home and office get both a click (navigate, or set the address if none) and a long press
	 * (always set the address).
	 */
	private void initPageMain(View view) {
		view.findViewById(R.id.home_gaode_navi).setOnClickListener(this);
		view.findViewById(R.id.home_go_home).setOnClickListener(this);
		view.findViewById(R.id.home_go_office).setOnClickListener(this);
		view.findViewById(R.id.home_go_home).setOnLongClickListener(this);
		view.findViewById(R.id.home_go_office).setOnLongClickListener(this);
		view.findViewById(R.id.home_start_voice).setOnClickListener(this);
		view.findViewById(R.id.home_music_album).setOnClickListener(this);
		view.findViewById(R.id.home_music_playpause).setOnClickListener(this);
		view.findViewById(R.id.home_music_next).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// While in delete mode, any click on these buttons only leaves delete mode and does
		// nothing else.
		if(mIsDeleteMode)
		{
			cancelDeleteModel();
			return ;
		}
		switch (v.getId()) {
		case R.id.home_gaode_navi:
		{
			if(NaviModel.getInstance().isAmapNavigating())
			{
				int page = ViewModel.getIns().getLastNaviPage();
				// Resume whichever navigation page was shown last: PAGE_SIMPLE_HUD if that was the
				// last one, otherwise PAGE_SIMPLE_NAVI.
				if(page==PageDefine.PAGE_SIMPLE_HUD)
				{
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_HUD);
				}
				else
				{
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_NAVI);
				}
			}
			else
			{
				Intent intent = new Intent(MainActivity.this,ViewMapActivity.class);
	            MainActivity.this.startActivity(intent);
			}
			break;
		}
		
		case R.id.home_start_voice:
		{
			onClkStartVoiceRecognizer();
			break;
		}
			
		case R.id.home_go_home:
		{
			onClkGoHome();
			break;
		}
		case R.id.home_go_office:
		{
			onClkGotoOffice();
			break;
		}
		case R.id.home_music_album:
		{
			// The media player is started from the application context, which needs
			// FLAG_ACTIVITY_NEW_TASK because it is not an activity.
			Intent intent = new Intent("cn.obtezo.mediaplayer.LAUNCH");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	ObtezoApplication.getInstance().startActivity(intent);
			break;
		}
		case R.id.home_music_playpause:
		{
			onClkPlayPause();
			break;
		}
		case R.id.home_music_next:
		{
			onClkNext();
			break;
		}

		default:
			break;
		} 
	}
	
	private void onClkStartVoiceRecognizer()
	{
		BDVoiceModel.getInstance().showVoiceDlg(this);
	}

	/**
	 * Sets the activity-wide flag and each slot's own delete flag, then redraws every slot.
	 */
	private void enterDeleteShortcutMode()
	{
		mIsDeleteMode = true;
		for(int i =0;i<mShortcuts.size();i++)
		{
			MyShortcut shortcut = mShortcuts.valueAt(i);
			shortcut.setDeleteMode(true);
			shortcut.refresh();
		}
	}

	/**
	 * Clears both the activity flag and each slot's flag and redraws, the reverse of
	 * enterDeleteShortcutMode.
	 */
	private void cancelDeleteModel()
	{
		mIsDeleteMode = false;
		for(int i =0;i<mShortcuts.size();i++)
		{
			MyShortcut shortcut = mShortcuts.valueAt(i);
			shortcut.setDeleteMode(false);
			shortcut.refresh();
		}
	}

	/**
	 * Inner apps are dispatched by appName, and a name not listed does nothing; other apps start
	 * their stored intent, and any failure shows a toast.
	 */
	private void startAppsByAppInfo(AppInfo appInfo)
	{
		
		if(null!=appInfo)
		{
			if(appInfo.appFlag==AppInfo.FLAG_INNER_APP)
			{
				if(appInfo.appName.equals("music"))
				{
					Intent intent = new Intent("cn.obtezo.mediaplayer.LAUNCH");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	ObtezoApplication.getInstance().startActivity(intent);
				}
				else if(appInfo.appName.equals("meter"))
				{
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_METER);
				}
				else if(appInfo.appName.equals("phone"))
				{
					ViewModel.getIns().startActivity(ContactsActivity.class);
				}
				else if(appInfo.appName.equals("settings"))
				{
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_GENERAL);
				}
				else if(appInfo.appName.equals("condition"))
				{
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_CONDITION);
				}
				else if(appInfo.appName.equals("control"))
				{
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_CONTROL);
				}
			}
			else
			{
				try
				{
					Intent intent = appInfo.appIntent;
					Log.d("apps", "appIntent");
					// The float menu is shown before leaving for another app; onResume hides it
					// again on return.
					ObtezoApplication.getInstance().showFloatMenu(true);
	            	startActivity(intent);
				}
				catch (Exception e) {
					Toast.makeText(this, "启动应用失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {        
	    
	    // Only a non-null result with request code 1 (the shortcut chooser) and result code 0 is
	    // acted on.
	    if(null!=data)
		{
	    	Log.d("navi", "onActivity Request:" + requestCode + "result"+resultCode);
	    	
	    	if(resultCode==0&&requestCode==1)
	    	{
	    		// ShortcutId is the tag sent when the chooser was started; when absent, -1 matches
	    		// no slot.
	    		int shortcutId = data.getIntExtra("ShortcutId", -1);
	    		MyShortcut shortcut = mShortcuts.get(shortcutId, null);
	    		if(null!=shortcut)
	    		{
	    			// First-page slots (tags 100 to 103) are replaced in place: tag 102 with all
	    			// slots present is index 2, which becomes model index 1 when control occupies
	    			// slot 0.
	    			if((shortcutId-SHORTCUT_TAG)<4)
	    			{
	    				int index = mShortcuts.indexOfKey(shortcutId);
		    			AppInfo info = AppModel.getInstance().getNewApp();
		    			
		    			shortcut.setAppInfo(info);
		    			shortcut.refresh();
		    			
		    			if(mOldIsCarControlSupport)
		    			{
		    				index--;
		    			}
		    			AppModel.getInstance().updateAppInfo(index, info);
	    			}
	    			else
	    			{
	    				// Other slots append the chosen app to the model and rebuild the whole
	    				// grid.
	    				AppModel.getInstance().addAppInfo();
	    				refreshApps();
	    			}
	    		}
	    		
	    	}
		}
	}

	/**
	 * Serves the three pre-inflated views in mViews; each page view is also its own key object,
	 * which isViewFromObject checks by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter//用来填充数据的  
   {           

	    /**
	     * The view is only detached; it stays in mViews so instantiateItem can add it again.
	     */
	    @Override      
	    public void destroyItem(View container, int position, Object object) 
	    {                

	    	((ViewPager)container).removeView(mViews.get(position));
	    }          

	    @Override      
	    public void finishUpdate(View container)
	    {}          

	    @Override      
	    public int getCount() //这个方法用来获取条目数 
	    {                
	    	return mViews.size();        
	    }          

	    @Override      
	    public Object instantiateItem(View container, int position) //这个方法按照指定位置创建条目并添加到缓存中和viewpager中，其实在viewpager中,填充到缓存后store布局也会显示。  
	    {                
	    	((ViewPager)container).addView(mViews.get(position));//添加到viewpager  
	        return mViews.get(position);//添加到缓存 缓存内部是以键值队英文相关联的，这也是viewpager中populate添加缓存的原因    
	    }          

	    @Override      
	    public boolean isViewFromObject(View view, Object object)//这个方法用来判断返回值是否为我们创建的条目   
	    {   
	    	return view == object;
	    }          

	    @Override      
	    public void restoreState(Parcelable state, ClassLoader loader) //恢复状态  
	    {}          

	    /**
	     * No adapter state is saved, so nothing is restored on recreation.
	     */
	    @Override      
	    public Parcelable saveState() //保存状态 
	    {                
	    	return null;        
	    }          

	    @Override      
	         public void startUpdate(View container)
	    {}
   }
	
	/**
	 * Keeps the radio indicator in step with the shown page; a position above 2 leaves it
	 * unchanged.
	 */
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				Log.d("ui", "onPageSelected :"+position);
				switch (position) {
				case 0:
					mPageIndicator.check(R.id.page_indicator1);
					break;
				case 1:
					mPageIndicator.check(R.id.page_indicator2);
					break;
					
				case 2:
					mPageIndicator.check(R.id.page_indicator3);
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
	};
	//////////////*************initviewpager end**************//////////////////

	@Override
	public void resetContentView(int layout) {
		
	}

	@Override
	public void finishActivity() {
		
	}


	/**
	 * Returning true consumes the long press, so the normal click on the same button does not fire
	 * after it.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.home_go_home:
		{
			NaviModel.getInstance().playText("设置家的地址");
			Intent intent = new Intent(this,PoiSearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            // The extra 5 marks home and 6 marks office for the POI search screen; it is passed
            // with startActivity, so no result comes back here.
            intent.putExtra("requestCode", 5);
        	MainActivity.this.startActivity(intent);
			break;
		}
			
		case R.id.home_go_office:
		{
			NaviModel.getInstance().playText("设置公司地址");
			Intent intent = new Intent(this,PoiSearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("requestCode", 6);
        	MainActivity.this.startActivity(intent);
			break;
		}
		default:
			break;
		}
		
		return true;
	}
	
	/**
	 * Parses the view's tag back into the integer key used to find its slot.
	 */
	View.OnClickListener mShortcutClkListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.i("view", "onClkShortcut"+v.getTag().toString());
			if(null==v.getTag())
			{
				return;
			}
			final int shortcutTag = Integer.valueOf(v.getTag().toString());
			
			final MyShortcut shortcut = mShortcuts.get(shortcutTag, null);
			
			if(null!=shortcut)
			{
				AppInfo info = shortcut.getAppInfo();
				
				if(null!=info)
				{
					int flag = shortcut.getAppInfo().appFlag;
					Log.i("view", "flag:"+flag+"");
					switch (flag) {
					
					case AppInfo.FLAG_THIRD_APP:
					case AppInfo.FLAG_INNER_APP:
					{
						Log.d("view", "onClkShortcut flag FLAG_THARD_APP "+v.getId());
						// In delete mode a tap on an app slot removes that app instead of
						// launching it.
						if(shortcut.isDeleteMode())
						{
							if(shortcut.getAppInfo()!=null)
							{
								// The slot index turns into a model index by skipping the control
								// slot when it is present; the control slot itself becomes -1,
								// which updateAppInfo ignores.
								int index = mShortcuts.indexOfKey(shortcutTag);
								if(mOldIsCarControlSupport)
				    			{
				    				index--;
				    			}
								 
								// the first-page shortcuts are reset to an "add" slot instead of being removed
								if((shortcutTag - SHORTCUT_TAG)<4)
				    			{
									AppInfo appInfo = new AppInfo();
									appInfo.appFlag = AppInfo.FLAG_ADD;
				    				shortcut.setAppInfo(appInfo);
				    				shortcut.refresh();
									AppModel.getInstance().updateAppInfo(index, appInfo);
				    			}
				    			else
				    			{
				    				List<AppInfo> apps = AppModel.getInstance().getAppInfos();
				    				
				    				if(null!=info)
				    				{
				    					// The range check skips the control slot, whose index is
				    					// -1 here, and any index past the list.
				    					if(index>=0&&index<apps.size())
				    					{
				    						// Removes from the list returned by getAppInfos, then
				    						// refreshApps shifts the remaining apps down one slot
				    						// and saves the model.
				    						apps.remove(index);
				    					}
				    					refreshApps();
				    				}
				    			}
							}
							else
							{
								cancelDeleteModel();
							}
						}
						else
						{
							startAppsByAppInfo(shortcut.getAppInfo());
						}
						break;
					}
						
					// Tapping an empty slot only leaves delete mode if it is on.
					case AppInfo.FLAG_NONE:
					{
						if(mIsDeleteMode)
						{
							cancelDeleteModel();
						}
						break;
					}
					
					case AppInfo.FLAG_ADD:
					{
						if(mIsDeleteMode)
						{
							cancelDeleteModel();
							return;
						}
						Log.i("view", "flag:"+flag+"start select activity");
						// The tag travels to the chooser and comes back as ShortcutId, so
						// onActivityResult knows which slot to fill.
						Intent intent = new Intent(MainActivity.this,ChooseShortcutActivity.class);
						intent.putExtra("ShortcutId", shortcutTag);
						startActivityForResult(intent, 1);
						break;
					}
		
					default:
						break;
					}
				}
				else
				{
					if(mIsDeleteMode)
					{
						cancelDeleteModel();
					}
				}
				
			}
		}
	};
	
	View.OnLongClickListener mShortcutLongClkListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			Log.i("view", "onLongClick shortcut");
			onLongClkShortcut(v);
			return true;
		}
	};

	/**
	 * A long press on any registered slot puts every slot into delete mode, not just the one
	 * pressed.
	 */
	void onLongClkShortcut(View v)
	{
		if(null==v.getTag())
		{
			return;
		}
		final int shortcutTag = Integer.valueOf(v.getTag().toString());
		final MyShortcut shortcut = mShortcuts.get(shortcutTag, null);
		if(null!=shortcut)
		{
			enterDeleteShortcutMode();
		}
	}

	/**
	 * Back leaves delete mode if it is on, otherwise starts the double-press exit; every key
	 * returns true, so all key-up events are consumed here.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		{
			if(mIsDeleteMode)
			{
				cancelDeleteModel();
			}
			else
			{
				checkExit();
			}
		}
		break;
		default:
			break;
		}
		
		return true;
	}
	
	void checkExit()
	{
		// The first press shows the toast and records the time; a second press within 2000 ms
		// exits the application, and a later one shows the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) 
		{         
			Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();         
			exitTime = System.currentTimeMillis();     
		}	  
		else
		{
			ObtezoApplication.getInstance().exit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("ui", "main activity onDestroy");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so GPS changes are only followed while the
		// activity is visible.
		getContentResolver().registerContentObserver(  
                Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);  
	}

	@Override
	public void updateUI(Bundle data) {
		// An id of -1 means there is nothing to update.
		int id = data.getInt("id");
		if(id == -1)
		{
			return;
		}
		// VIEW_APPS_LIST asks for the app grid to be rebuilt, and the password dialog layout id
		// opens the password panel. The view with a matching id is then restored either way.
		switch (id) {
		
		case ViewDefine.VIEW_APPS_LIST:
			refreshApps();
			break;
		case R.layout.layout_password_dialog:
			showPasswordPannel();
			break;
		default:
			break;
		}
		
		// The matching view is looked up in the whole layout and its stored properties reapplied,
		// after any action from the switch.
		View v = mViewRoot.findViewById(id);
		if(null!=v)
		{
			ViewModel.getIns().getUIMsgSaveCenter().restoreUIProperty(v);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		getContentResolver().unregisterContentObserver(mGpsMonitor);
	}
	
	OsdMenu menu = null;
	
	boolean mIsDeleteMode = false;
	
	/**
	 * Instrumentation's synchronous key methods cannot be called on the main thread, so the key
	 * press is sent from a new thread; errors are only printed.
	 */
	private void emulateMediaButton(final int keyCode)
	{
		new Thread()
		{
			@Override
			public void run() {
				try
				{
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(keyCode);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * With media focus held, play or pause is requested by broadcast; otherwise a media key press
	 * is injected.
	 */
	void onClkPlayPause()
	{
		if(ObtezoApplication.getInstance().isMediaFocuseOn())
		{
			ObtezoBroadcastHandler.requestPlayPause(this);
		}
        else
        {
        	emulateMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        }
	}
	
	void onClkNext()
	{
		if(ObtezoApplication.getInstance().isMediaFocuseOn())
		{
			ObtezoBroadcastHandler.requestPlayNext(this);
		}
        else
        {
        	emulateMediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        }
	}
	
	void onClkCarControl()
	{
		CarModel.getInstance().controlModule.onClkCarControl();
	}
	
	PasswordPannel passwordPanel = null;
	
	/**
	 * The panel is created on first use and reused for later calls.
	 */
	void showPasswordPannel()
	{
		if(null==passwordPanel)
		{
			passwordPanel = new PasswordPannel(this, R.style.CustomDialog);
		}
		
		passwordPanel.show();
	}

	private void goFirstPage()
	{
		if(mViewPager.getCurrentItem()!=0)
		{
			mViewPager.setCurrentItem(0);
		}
	}

	DoorOpenWarningView mDoorOpenWarningView = null;
	/**
	 * Only arrays of exactly five values are shown, passed in order; null or other lengths are
	 * ignored.
	 */
	@Override
	public void showDoorWarn(int[] open) {
		if(null!=open&&open.length==5)
		{
			if(null==mDoorOpenWarningView)
			{
				// One warning view is reused until onPause drops it.
				mDoorOpenWarningView = new DoorOpenWarningView(this,R.style.CustomDialog);
			}
			
			if(null!=mDoorOpenWarningView)
			{
				mDoorOpenWarningView.showOsdView(open[0], open[1], open[2], open[3], open[4]);
			}
		}
	}

	@Override
	public void showAlertDialog(String positive, String negative,
			String content, OnMyDlgActionListener listener) {
		// A new dialog is built on each call, with the caller's button labels and listener.
		HintAlertDlg hintDlg = new HintAlertDlg(this);
		hintDlg.setButtonText(positive, negative);
		hintDlg.show(content, listener);
	}

	
	/**
	 * With a home address set, it announces and starts navigation; otherwise it opens the POI
	 * search with extra 5, the same as a long press.
	 */
	void onClkGoHome()
	{
		if(NaviModel.getInstance().isHomeSet())
		{
			NaviModel.getInstance().playText("回家");
			NaviModel.getInstance().goHome(this);
		}
		else
		{
			NaviModel.getInstance().playText("设置家的地址");
			Intent intent = new Intent(this,PoiSearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("requestCode", 5);
        	MainActivity.this.startActivity(intent);
		}
	}
	
	/**
	 * Same flow as onClkGoHome for the office address, using extra 6.
	 */
	void onClkGotoOffice()
	{
		if(NaviModel.getInstance().isOfficeSet())
		{
			NaviModel.getInstance().playText("到公司");
			NaviModel.getInstance().gotoOffice(this);
		}
		else
		{
			NaviModel.getInstance().playText("设置公司地址");
			Intent intent = new Intent(this,PoiSearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("requestCode", 6);
        	MainActivity.this.startActivity(intent);
		}
	}
}
