/*
 * Shows the routes planned for a trip, lets the user pick one, change the route strategy and start
 * real or simulated guidance. Route ids come from NaviModel, while paths, guides and route
 * selection come from the AMapNavi singleton. Once the map reports it has loaded, or updateUI gets
 * event id 200, refreshRouteView fills up to three summary rows, selects the recommended route,
 * replaces the old overlays and draws one overlay per path. Picking a row updates NaviModel's
 * selected index, AMapNavi's selected id, overlay transparency, row colours and the step list.
 * Strategy toggles edit the shared Settings object, and a new calculation is requested only when
 * the OK view is tapped.
 */
package com.amap.navi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obtezo.adapter.RouteDetailAdapter;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.changanhud.R;
import cn.obtezo.entity.RouteDetailItem;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.utils.OffLineMapUtils;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives clicks from its views through onClick and the map-loaded callback that starts route
 * drawing.
 */
public class RoutePlanActivity extends MyActivity implements View.OnClickListener,AMap.OnMapLoadedListener{

	private static final String tag = "navi";
	private RadioButton vCongestion;
	private RadioButton vAvoidHighSpeed;
	private RadioButton vCost;
	private RadioButton vHighSpeed;
	private TextView tvTrueNavi;
	private TextView tvEmulatorNavi;
	private View vRoute1,vRoute2,vRoute3;
	private TextView tvDistanceRoute1,tvDistanceRoute2,tvDistanceRoute3;
	private TextView tvTimeRoute1,tvTimeRoute2,tvTimeRoute3;	
	private ImageView mRouteBackView;	
	/**
	 * Overlays now on the map, keyed by route id; created on the first refresh in refreshRouteView
	 * and emptied by clearOldRouteLayer.
	 */
	HashMap<Integer,RouteOverLay> mRouteOverLays = null;
	HashMap<Integer,AMapNaviPath> mNaviPaths = null;
	/**
	 * Route ids whose overlays are on the map; replaced only after the old overlays are cleared,
	 * so clearOldRouteLayer can still find them by these ids.
	 */
	int[] mRouteIds = null;
	/**
	 * Count of drawn overlays that marks the opaque one; set from showRouteDetail, which returns
	 * 0.
	 */
	int mRecommendRouteIndex = 0;
	ListView routeDetailView;
	private ProgressDialog mProgressDialog = null;
	
	/**
	 * Strategy panel that slides in from below; vHideStragtey is the area behind it whose
	 * background dims while it is open and whose tap hides it.
	 */
	View vStragtegy = null;
	
	View vHideStragtey = null;
	
	RouteDetailAdapter routeDetailAdapter = null;
	
	/**
	 * Backing list of the step adapter; onRouteSelected clears and refills it in place so the
	 * adapter keeps working on the same list.
	 */
	List<RouteDetailItem> lstRouteDetail = null;
	private MapView mMapView;
	private AMap mAmap;

	   /**
	    * The layout is set before initView and initMap because both look up their views through
	    * mViewRoot.
	    */
	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        Log.d(tag, "RoutePlan onCreate");
	        setMyContentView(R.layout.activity_route_plan);
	        initView(savedInstanceState);
	        initMap(savedInstanceState);
	    }
	
	/**
	 * Binds views, restores the four strategy check marks from Settings, where 1 means checked,
	 * and ends by filling the step list for the index NaviModel already holds. initRouteDetail
	 * runs first so the adapter and list exist when that fill happens.
	 */
	private void initView(Bundle savedInstanceState) 
	{
		vStragtegy = mViewRoot.findViewById(R.id.map_strategy_views);
		vHideStragtey = vStragtegy.findViewById(R.id.map_hide_strategyview);
		vHideStragtey.setOnClickListener(this);	
		vStragtegy.findViewById(R.id.map_strategy_ok).setOnClickListener(this);
		vCongestion = (RadioButton) vStragtegy.findViewById(R.id.strategy_congestion);
		vAvoidHighSpeed = (RadioButton) vStragtegy.findViewById(R.id.strategy_avoid_highspeed);
		vCost = (RadioButton) vStragtegy.findViewById(R.id.strategy_cost);
		vHighSpeed = (RadioButton) vStragtegy.findViewById(R.id.strategy_highspeed);	
		vCongestion.setChecked(AppModel.getInstance().getSettings().mCongestion == 1?true:false);
		vAvoidHighSpeed.setChecked(AppModel.getInstance().getSettings().mAvoidHighSpeed == 1?true:false);
		vCost.setChecked(AppModel.getInstance().getSettings().mCost == 1?true:false);
		vHighSpeed.setChecked(AppModel.getInstance().getSettings().mHighSpeed == 1? true:false);
		vCongestion.setOnClickListener(this);
		vAvoidHighSpeed.setOnClickListener(this);
		vCost.setOnClickListener(this);
		vHighSpeed.setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_return_trip).setOnClickListener(this);
		mRouteBackView =(ImageView) mViewRoot.findViewById(R.id.route_plan_back);
		tvTrueNavi = (TextView) mViewRoot.findViewById(R.id.true_navi);
		tvEmulatorNavi = (TextView) mViewRoot.findViewById(R.id.emulator_navi);
		mViewRoot.findViewById(R.id.map_strategy).setOnClickListener(this);			
		vRoute1		= mViewRoot.findViewById(R.id.route1);
		vRoute2		= mViewRoot.findViewById(R.id.route2);
		vRoute3		= mViewRoot.findViewById(R.id.route3);
		vRoute1.setOnClickListener(this);
		vRoute2.setOnClickListener(this);
		vRoute3.setOnClickListener(this);
		
		tvDistanceRoute1	=(TextView)mViewRoot.findViewById(R.id.route1_distance);
		tvDistanceRoute2	=(TextView)mViewRoot.findViewById(R.id.route2_distance);
		tvDistanceRoute3	=(TextView)mViewRoot.findViewById(R.id.route3_distance);
		tvTimeRoute1	=(TextView)mViewRoot.findViewById(R.id.route1_time);
		tvTimeRoute2	=(TextView)mViewRoot.findViewById(R.id.route2_time);
		tvTimeRoute3	=(TextView)mViewRoot.findViewById(R.id.route3_time);
		tvTrueNavi.setOnClickListener(this);
		// The emulator button may be absent from the layout, so it is wired only when found.
		if(tvEmulatorNavi!=null)
		{
		  tvEmulatorNavi.setOnClickListener(this);
		}
		mRouteBackView.setOnClickListener(this);
		initRouteDetail();
		// Restores the earlier selection; while NaviModel has no route ids, onRouteSelected
		// returns without touching the views.
		int index = NaviModel.getInstance().getSelectedRouteIndex();
    	onRouteSelected(index);
	}
	

    /**
     * Attaches an adapter over lstRouteDetail only when the layout has the list view; item taps
     * are only logged.
     */
    void initRouteDetail()
    {
    	routeDetailView =(ListView) mViewRoot.findViewById(R.id.search_results);
    	if(routeDetailView!=null)
    	{
    		lstRouteDetail = new ArrayList<RouteDetailItem>();
    		routeDetailAdapter = new RouteDetailAdapter(lstRouteDetail, this);
    		routeDetailView.setAdapter(routeDetailAdapter);
    		routeDetailView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    		{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					Log.d(tag, "onItemClick:"+position);
			
					
				}
			});
    	}
    }
    
    /**
     * Fills the step rows for the route at index in NaviModel's id list. With several ids it looks
     * the path up by id and has AMapNavi select that id; with one id it uses AMapNavi's single
     * path and selects id 0. Rows are then rebuilt from AMapNavi's guide list, read after the
     * selection call; the path's steps are used only for the log count. Null ids or an index past
     * the end leave everything unchanged.
     */
    private void onRouteSelected( int index)
    {
    	int[] routeIds = NaviModel.getInstance().getRouteIds();
    	// The guard runs before any view or model change, so a rejected index leaves the row
    	// colours and NaviModel index as they were.
    	if(routeIds==null||index > routeIds.length-1)
    		return;
    	this.changeRouteDetailColor(index);
    	NaviModel.getInstance().setSelectedRouteIndex(index);
    	// Cleared rather than replaced so the adapter, which holds this list, sees the new rows.
    	if(lstRouteDetail!=null)
    		lstRouteDetail.clear();
    	if(lstRouteDetail==null)
    		lstRouteDetail =new ArrayList<RouteDetailItem>();
    	AMapNaviPath naviPath = null;
    	if(routeIds.length>1)
    	{
          HashMap<Integer,AMapNaviPath> naviPaths = AMapNavi.getInstance(this).getNaviPaths();
          // Returning here skips the AMapNavi selection and the list rebuild, though the row
          // colour and NaviModel index are already updated.
          if(naviPaths==null) return;
          int routeId = routeIds[index];
          naviPath = naviPaths.get(routeId);
          AMapNavi.getInstance(this).selectRouteId(routeId);
    	}else if(routeIds.length==1)
    	{
    		naviPath = AMapNavi.getInstance(this).getNaviPath();
    		AMapNavi.getInstance(this).selectRouteId(0);
    	}
    	List<AMapNaviGuide> guides = AMapNavi.getInstance(this).getNaviGuideList();
    	// naviPath stays null when routeIds is empty or the id is not in the map, and no steps
    	// are read then.
    	List<AMapNaviStep> steps = naviPath!=null?naviPath.getSteps():null;
    	
    	Log.i("route", "step sizes:"+(steps!=null?steps.size():0)+ " guide step sizes:"+guides.size());
    	// Each guide becomes one row; for example a guide of length 850 gives the text 850米.
    	for(int i = 0;i<guides.size();i++)
    	{
    		AMapNaviGuide guide = guides.get(i);
    	    String roadName = guide.getName();
    	    int length = guide.getLength();
    	    int iconType = guide.getIconType();
    	    Log.i("route", "step:"+i+roadName+"iconType:"+iconType);
    	    lstRouteDetail.add(makeRouteDetailItem(roadName,length,iconType));
    	}
    	
    	// The adapter is null when the layout has no list view, and then only lstRouteDetail is
    	// updated.
    	if(this.routeDetailAdapter!=null)
    	routeDetailAdapter.notifyDataSetChanged();
    }
    
    
    /**
     * Builds one list row. A non-zero length under 1000 metres is shown in metres, otherwise in
     * kilometres by float division: 850 gives 850米, 2500 gives 2.5公里, 1234 gives 1.234公里. A zero
     * length shows the departure text for iconType 100, the arrival text for 101, and an empty
     * string for any other type.
     */
    private RouteDetailItem makeRouteDetailItem(String roadName,int length,int iconType)
    {
    	RouteDetailItem item = new RouteDetailItem();
    	String strInfo = "";
    	if(length!=0)
    	  {
    			float killometers = length/1000.0f;
    			if(killometers<1)
    			{
    				strInfo = String.valueOf(length)+"米";
    			}else
    			{
    				strInfo = String.valueOf(killometers)+"公里";
    			}
    			
    	  }else
    	   {
    		  if(iconType==100)
    		  {
    			  strInfo ="从这里出发";
    		  }else if(iconType==101)
    		  {
    			  strInfo = "到达终点";
    		  }
    	   }
    	item.setRouteName(roadName);
    	item.setRouteInfo(strInfo);
    	item.setIconType(iconType);
    	return item;
    }
    
    /**
     * Makes the panel visible, then slides it up from 1000 pixels below its place over 100 ms. The
     * dim background is applied only when the slide ends, and fillAfter with clearAnimation leaves
     * the panel at its final spot.
     */
    void animateShowStragtegyView()
    {
    	vStragtegy.setVisibility(View.VISIBLE);
        TranslateAnimation enterAnimate  = new TranslateAnimation(0,0,1000,0);
        enterAnimate.setDuration(100);
        enterAnimate.setInterpolator(new DecelerateInterpolator());
        enterAnimate.setFillAfter(true);
        enterAnimate.setAnimationListener(new Animation.AnimationListener() 
    		{			
    			@Override
    			public void onAnimationStart(Animation animation) {
    				
    				
    			}			
    			@Override
    			public void onAnimationRepeat(Animation animation) {
    				
    				
    			}			
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				// Half-transparent black behind the open panel.
    				vHideStragtey.setBackgroundColor(0x80000000);
    				vStragtegy.clearAnimation();
    			}
    		});		
    		vStragtegy.startAnimation(enterAnimate);	
    }
    
    /**
     * Slides the panel down by its measured height over 300 ms. The dim background is removed at
     * once, while GONE is set only when the slide finishes, so the panel stays drawn during the
     * motion.
     */
    void animateHideStragtegyView()
    {  	
    	
    	Log.i("navi", "view height:"+vStragtegy.getHeight()+" me height:"+vStragtegy.getMeasuredHeight());
		TranslateAnimation exitAnimate  = new TranslateAnimation(0,0,0,vStragtegy.getMeasuredHeight());
	    exitAnimate.setDuration(300);
	    exitAnimate.setInterpolator(new DecelerateInterpolator());
	    exitAnimate.setFillAfter(true);
	    exitAnimate.setAnimationListener(new Animation.AnimationListener() 
		{			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}			
			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}			
			@Override
			public void onAnimationEnd(Animation animation) {
				vStragtegy.setVisibility(View.GONE);
				vStragtegy.clearAnimation();
			}
		});
		vHideStragtey.setBackgroundColor(Color.TRANSPARENT);
		vStragtegy.startAnimation(exitAnimate);
    }
    
	/**
	 * The offline cache folder is set on MapsInitializer before the MapView is created, and
	 * offline data loading is turned on; routes are drawn only once onMapLoaded fires.
	 */
	private void initMap(Bundle savedInstanceState)
	{
		MapsInitializer.sdcardDir = OffLineMapUtils.getSdCacheDir(this);
        mMapView = (MapView) mViewRoot.findViewById(R.id.routemap);
        // MapView needs the activity lifecycle forwarded; onResume, onPause and onDestroy below do
        // the same.
        mMapView.onCreate(savedInstanceState);
        mAmap = mMapView.getMap();
        mAmap.setLoadOfflineData(true);
        mAmap.setOnMapLoadedListener(this);
		
	}
	
	

	/**
	 * Dispatches taps by view id; unknown ids fall through to default and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emulator_navi:
			// Without a planned route the first tap only asks NaviModel to calculate one; a later
			// tap starts SimpleNaviActivity with isemulator true for simulated guidance.
			if(!NaviModel.getInstance().isRoutePlaned())
			{
				NaviModel.getInstance().calculateRoute(this);
			}else
			{
				Bundle bundle = new Bundle();
				bundle.putBoolean("isemulator", true);
				Intent routeIntent = new Intent(this,SimpleNaviActivity.class);
			    routeIntent.putExtras(bundle);
			    startActivity(routeIntent);		 
			}
			break;
		case R.id.route1:
			// Tapping the row that is already selected flips the scroll view instead of
			// reselecting; page PAGE_ROUTE_DETAIL is the fallback when that view is absent.
			if(NaviModel.getInstance().getSelectedRouteIndex()==0)
			{
				RoutePlanView scollerView = (RoutePlanView)mViewRoot.findViewById(R.id.route_plan_view);
				if(scollerView!=null)
					scollerView.scroll2Opposite();
				else
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ROUTE_DETAIL);
			}else
			{
				// Picking a different row stops NaviModel's countdown, then updates AMapNavi and
				// the overlays through the array overload and the step list through the index
				// overload. The array call returns early while mRouteIds is still null, before the
				// first refresh.
				NaviModel.getInstance().cancelTimeCountDown();
				onRouteSelected(mRouteIds,0);
				onRouteSelected(0);
			}
			break;
		case R.id.route2:
			if(NaviModel.getInstance().getSelectedRouteIndex()==1)
			{
				RoutePlanView scollerView = (RoutePlanView)mViewRoot.findViewById(R.id.route_plan_view);
				if(scollerView!=null)
					scollerView.scroll2Opposite();
				else
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ROUTE_DETAIL);
			}else
			{
				NaviModel.getInstance().cancelTimeCountDown();
				onRouteSelected(mRouteIds,1);
				onRouteSelected(1);
			}
			break;
		case R.id.route3:
			if(NaviModel.getInstance().getSelectedRouteIndex()==2)
			{
				RoutePlanView scollerView = (RoutePlanView)mViewRoot.findViewById(R.id.route_plan_view);
				if(scollerView!=null)
					scollerView.scroll2Opposite();
				else
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ROUTE_DETAIL);
			}else
			{
				NaviModel.getInstance().cancelTimeCountDown();
				onRouteSelected(mRouteIds,2);	
				onRouteSelected(2);
			}
			break;
		case R.id.true_navi:
			// Same flow as the emulator button, with isemulator false for real guidance.
			if(!NaviModel.getInstance().isRoutePlaned())
			{
				NaviModel.getInstance().calculateRoute(this);
			}else
			{			
				Bundle bundle = new Bundle();
				bundle.putBoolean("isemulator", false);
				Intent routeIntent = new Intent(this,SimpleNaviActivity.class);
			    routeIntent.putExtras(bundle);
			    startActivity(routeIntent);		        
			}
			break;
		case R.id.route_plan_back:
			finish();
			break;
		// Start and end open the set-point screen, which also takes a pass point.
		case R.id.start_point:
			Intent naviIntent = new Intent(this,RouteSetPointActivity.class);
			naviIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			// The requestCode extra 2 stands for the start point and 1 for the end point, the same
			// numbers onActivityResult switches on.
			naviIntent.putExtra("requestCode", 2);
			this.startActivity(naviIntent);
			break;
		case R.id.set_end_point:
			Intent intent = new Intent(this,RouteSetPointActivity.class);
			intent.putExtra("requestCode", 1);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			this.startActivity(intent);
			break;
		case R.id.map_return_trip:
			// Return-trip handling is left wholly to NaviModel.
			NaviModel.getInstance().onClkReturnTrip(this);
			break;
		case R.id.map_strategy:
			animateShowStragtegyView();
			break;
		case R.id.map_hide_strategyview:
			animateHideStragtegyView();
			break;
		case R.id.strategy_congestion:
		case R.id.strategy_cost:
		case R.id.strategy_avoid_highspeed:
		case R.id.strategy_highspeed:
			// Toggles change only Settings and check marks; a new route is requested through
			// map_strategy_ok below.
			onClkStrategy(v.getId());
			break;
		case R.id.map_strategy_ok:
			animateHideStragtegyView();
			// Hides the panel and asks NaviModel to calculate again.
			NaviModel.getInstance().requestCalculateRoute(this);	
			break;
		default:
			break;
		}	
		
	}
	
   
   
   /**
    * Flips one 0/1 flag in the shared Settings and syncs its check box. Cost and avoid-highspeed
    * each exclude highspeed: turning either on clears mHighSpeed, and turning highspeed on clears
    * both. For example with mCost 1, tapping highspeed sets mHighSpeed 1 and mCost 0. Turning a
    * flag off clears nothing else, and congestion is independent of the other three.
    */
   void onClkStrategy(int id)
   {
    	Log.i("navi", "onClkStrategy");
    	Settings settings = AppModel.getInstance().getSettings();
    	switch(id)
    	{
    	case R.id.strategy_congestion:
    		settings.mCongestion = settings.mCongestion==1?0:1;
    		vCongestion.setChecked(settings.mCongestion==1?true:false);
    		break;
    	case R.id.strategy_cost:
    		settings.mCost = settings.mCost==1?0:1;
    		if(settings.mCost==1)
    		{
    			if(settings.mHighSpeed==1)
    			{
    				settings.mHighSpeed = 0;
    				vHighSpeed.setChecked(settings.mHighSpeed==1?true:false);
    			}
    		}
    		vCost.setChecked(settings.mCost==1?true:false);
    		break;
    	case R.id.strategy_avoid_highspeed:
    		settings.mAvoidHighSpeed = settings.mAvoidHighSpeed==1?0:1;
    		if(settings.mAvoidHighSpeed ==1 )
    		{
    			if(settings.mHighSpeed==1)
    			{
    				settings.mHighSpeed = 0;
    				vHighSpeed.setChecked(settings.mHighSpeed==1?true:false);
    			}
    		}	
    		vAvoidHighSpeed.setChecked(settings.mAvoidHighSpeed==1?true:false);
    		break;
    	case R.id.strategy_highspeed:
    		settings.mHighSpeed = settings.mHighSpeed==1? 0:1;
    		if(settings.mHighSpeed==1)
    		{
    			if(settings.mAvoidHighSpeed==1)
    			{
    				settings.mAvoidHighSpeed = 0;
    				vAvoidHighSpeed.setChecked(settings.mAvoidHighSpeed==1?true:false);
    			}
    			if(settings.mCost==1)
    			{
    				settings.mCost = 0;
    				vCost.setChecked(settings.mCost==1?true:false);
    			}
    	    }               
    		vHighSpeed.setChecked(settings.mHighSpeed==1?true:false);
    		break;    	
    	}  
	}
	
	
	/**
	 * Only request codes 1 and 2 are handled. A RESULT_CANCELED result is read from the data
	 * extras, so data and its PoiItem must be present for that case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch(requestCode)
		{
		case 1:
		{
			if(resultCode==RESULT_CANCELED)
			{
				// A result code of RESULT_CANCELED carries the chosen place in the "PoiItem" extra; request 1
				// sets the end point and request 2 the start point.
				Bundle bundle = data.getExtras();
				PoiItem poiItem = (PoiItem) bundle.getParcelable("PoiItem");
				Log.d(tag, "get end point"+poiItem.getCityName());
				// The PoiItem is copied field by field into a ShortPOI before it is stored as the
				// end point and added to the used-place list.
				ShortPOI shortPOI = new ShortPOI();
				shortPOI.id = poiItem.getPoiId();
				shortPOI.title = poiItem.getTitle();
				shortPOI.address = poiItem.getSnippet();
				shortPOI.latitude = poiItem.getLatLonPoint().getLatitude();
				shortPOI.longitude = poiItem.getLatLonPoint().getLongitude();
				NaviModel.getInstance().setEndPoint(shortPOI);
				NaviModel.getInstance().addNewUsedPOI(shortPOI);
			}
		}
		break;
		case 2:
		{
			if(resultCode==RESULT_CANCELED)
			{
				Bundle bundle = data.getExtras();
				PoiItem poiItem = (PoiItem) bundle.getParcelable("PoiItem");
				ShortPOI shortPOI = new ShortPOI();
				shortPOI.id = poiItem.getPoiId();
				shortPOI.title = poiItem.getTitle();
				shortPOI.address = poiItem.getSnippet();
				shortPOI.latitude = poiItem.getLatLonPoint().getLatitude();
				shortPOI.longitude = poiItem.getLatLonPoint().getLongitude();
				NaviModel.getInstance().setStartPoint(shortPOI);
				NaviModel.getInstance().addNewUsedPOI(shortPOI);
			}else if(resultCode==RESULT_OK)
			{
				NaviModel.getInstance().setStartPointToCurPostion();
				NaviModel.getInstance().getStartPoint();
			}
		}
		break;
	}

	}

	/**
	 * Back finishes the activity, and the key event still goes on to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{	
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}
    /**
     * Tells ViewModel this activity is the route-plan page, then resumes the map.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "RoutePlan onResume");
        ViewModel.getIns().onActivityResume(this,PageDefine.PAGE_ROUTE_PLAN,this);
        mMapView.onResume();
    }
    

    @Override
    public void onPause() {
        super.onPause();
        Log.d("ui", "RouteNaviAcitivity onPause");
        mMapView.onPause();
    }
	
    /**
     * Dismisses any progress dialog still open so it is not left behind when the activity goes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ui", "RouteNaviAcitivity onDestory");
        mMapView.onDestroy();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        } 
    }
    
    
    
    
	/**
	 * Removes and destroys the overlay for each id in mRouteIds, skipping ids with no overlay,
	 * then empties the map. It runs before mRouteIds is replaced, so the old ids are still there
	 * to look up.
	 */
	private void clearOldRouteLayer()
	{
		if(mRouteIds==null||mRouteIds.length<=0) return;
		if(mRouteOverLays==null||mRouteOverLays.size()<=0) return;
		for(int id:mRouteIds)
		{
			RouteOverLay routeOverLay = mRouteOverLays.get(id);
			if(routeOverLay!=null)
			{
				Log.d(tag, "clear routeOverLay"+id);
				routeOverLay.removeFromMap();
				routeOverLay.destroy();
			}
		}
		mRouteOverLays.clear();
	}
	
	/**
	 * Draws routes only when there are ids; with none, nothing happens.
	 */
	private void showRouteLayer()
	{
		if(mRouteIds==null||mRouteIds.length<=0)
		{
			
		}else
		{
			showRouteOnMap();
		}
	}
	/**
	 * Draws one overlay with traffic colouring for each id whose path AMapNavi has and stores it
	 * under that id. i counts drawn overlays, not positions in mRouteIds: with the first id's path
	 * missing, the second id's overlay is number 0. Overlay number mRecommendRouteIndex is opaque,
	 * the rest 0.6, and number 0 sets the zoom span.
	 */
	private void showRouteOnMap(){
		
		if(mRouteIds==null||mRouteIds.length<=0)
			return;
		HashMap<Integer,AMapNaviPath> naviPaths = AMapNavi.getInstance(this).getNaviPaths();
		if(naviPaths==null)
			return;
		int i= 0;
		for(int routeId:mRouteIds)
		{
			AMapNaviPath naviPath = naviPaths.get(routeId);
			Log.i("navi", "showRouteOnMap routeId:"+routeId+" recommend:"+mRecommendRouteIndex);
		    if(naviPath!=null)
		    {
		    	RouteOverLay routeOverLay = new RouteOverLay(mAmap, naviPath,
		    			getApplicationContext());
		    	routeOverLay.addToMap();
		    	routeOverLay.setTrafficLine(true);
		    	if(i==mRecommendRouteIndex)
		    	{
		    		routeOverLay.setTransparency(1);
		    	}else
		    	{
		    		routeOverLay.setTransparency(0.6f);
		    	}
		    	if(i==0)
		    	{
		    		routeOverLay.zoomToSpan();
		    	}
		    	Log.i("navi", "put Route OnMap routeId:"+routeId);
		    	// mRouteOverLays must already exist here; refreshRouteView creates it before the
		    	// drawing starts.
		    	mRouteOverLays.put(routeId, routeOverLay);
		    	i++;
		    }
		}
	}
	/**
	 * Shows one row per id, up to three, and fills each with distance and time; returns
	 * recommendId, which stays 0 on every path. Length goes to kilometres with one decimal cut
	 * off, not rounded: 12345 m gives 123.45, cut to 123, so 12.3公里. Time 3900 s gives hour 1 and
	 * minute (3900 - 3600)/60 = 5, so 1小时5分钟; 59 s gives 0分钟.
	 */
	private int showRouteDetail(int[] ids)
	{
		int recommendId =0;
		if(ids==null||ids.length<=0) return recommendId;		
		// Row visibility follows the id count even when some paths turn out to be missing.
		showRouteDetailView(ids.length);
		HashMap<Integer,AMapNaviPath> naviPaths = AMapNavi.getInstance(this).getNaviPaths();
		if(naviPaths==null) return recommendId;
		int i= 0;
		for(int routeId:ids)
		{
			AMapNaviPath naviPath = naviPaths.get(routeId);
			Log.d(tag, "showRouteDetail id:"+routeId);
		    if(naviPath!=null)
		    {
		    	double length =(int)(naviPath.getAllLength()/1000.0*10)/10.0;
				int hour = naviPath.getAllTime()/3600;
				int minute = (naviPath.getAllTime() - hour * 3600) / 60;
				String strDistance = String.valueOf(length)+"公里";
				
				String strTime = String.valueOf(minute)+"分钟";
				if(hour>0)
				{
					strTime = String.valueOf(hour)+"小时"+strTime;
				}
		    	// i counts only paths found, so rows fill from the top without gaps, and the loop
		    	// stops after the third.
		    	switch(i)
				{
				case 0:
				{
					tvDistanceRoute1.setText(strDistance);
					tvTimeRoute1.setText(strTime);
				}
				break;
				case 1:
				{
					tvDistanceRoute2.setText(strDistance);
					tvTimeRoute2.setText(strTime);
				}
				break;
				case 2:		
				{
					tvDistanceRoute3.setText(strDistance);
					tvTimeRoute3.setText(strTime);					
				}
				break;
				}
				i++;
		    	if(i>=3)
		    		break;
		    }
		}
		return recommendId;
	}
	
    /**
     * Sizes 1 to 3 set which rows show; any other size leaves visibility as it was.
     */
    private void showRouteDetailView(int size)
    {
    	switch(size)
    	{
    	case 1:
    	{
    		vRoute1.setVisibility(View.VISIBLE);
    		vRoute2.setVisibility(View.GONE);
    		vRoute3.setVisibility(View.GONE);
    	}
    	break;
    	case 2:
    	{
    		
    		vRoute1.setVisibility(View.VISIBLE);
    		vRoute2.setVisibility(View.VISIBLE);
    		vRoute3.setVisibility(View.GONE);
    	}
    	break;
    	case 3:
    		vRoute1.setVisibility(View.VISIBLE);
    		vRoute2.setVisibility(View.VISIBLE);
    		vRoute3.setVisibility(View.VISIBLE);  
    		break;
    	}
    	
    }

    

	
	//调用高德选择路径　
	private void onRouteSelected(int[] ids ,int index)
	{
		// Records index in NaviModel, recolours the rows, has AMapNavi select ids[index] and sets
		// overlay transparency. It returns early when ids is null or the index is past the end,
		// and also, with several ids, when AMapNavi has no paths; in that last case the NaviModel
		// index and row colours are already changed.
		if(ids==null||index > ids.length-1)
			return; 
		NaviModel.getInstance().setSelectedRouteIndex(index);
		Log.d(tag, "onRouteSelected"+index);
		changeRouteDetailColor(index);		
		int id = ids[index];
		if(ids.length==1)
		{
			AMapNavi.getInstance(this).getNaviPath(); 			
		}else
		{
          HashMap<Integer,AMapNaviPath> naviPaths = AMapNavi.getInstance(this).getNaviPaths();
          if(naviPaths==null) return;
          AMapNaviPath path = naviPaths.get(id);
    	}
		AMapNavi.getInstance(this).selectRouteId(id);
		showSelectedRouteInMap(ids,index);
	}
	//刷新路径　
	private void showSelectedRouteInMap(int[] ids,int index)
	{
		// Makes the overlay for ids[index] opaque and every other known overlay 0.6, skipping ids
		// without one. On a refresh it is called before new overlays are drawn, so it acts only on
		// overlays already in mRouteOverLays.
		if(ids==null||index > ids.length-1)
			return;
        int routeId = ids[index];
        Log.i("navi", "show slected route, index:"+index);
        for( int id:ids)
        {
        	Log.i("navi", "show slected routeId:"+id);
        	RouteOverLay routeOverLay = mRouteOverLays.get(id);
       	    if(routeOverLay!=null)
       	    {
       	    	if(id==routeId)
       	    	{
       	    	  routeOverLay.setTransparency(1);
       	    	}else
       	    	{
       	    	  routeOverLay.setTransparency(0.6f);
       	    	}
       	    }
        }
	}
	//变颜色　
	private void changeRouteDetailColor(int index)
	{
		// Highlights the row at index with the selected colours and resets the other two to a
		// transparent background with black text; an index outside 0 to 2 changes nothing.
		switch(index)
		{
		case 0:
			vRoute1.setBackgroundColor(getResources().getColor(R.color.route_selected_bg));
			tvTimeRoute1.setTextColor(getResources().getColor(R.color.route_selected_text));
			tvDistanceRoute1.setTextColor(getResources().getColor(R.color.route_selected_text));
			vRoute2.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvTimeRoute2.setTextColor(Color.BLACK);
			tvDistanceRoute2.setTextColor(Color.BLACK);
			tvDistanceRoute1.setTextColor(getResources().getColor(R.color.route_selected_text));
			vRoute3.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvTimeRoute3.setTextColor(Color.BLACK);
			tvDistanceRoute3.setTextColor(Color.BLACK);
			break;
		case 1:
			vRoute2.setBackgroundColor(getResources().getColor(R.color.route_selected_bg));
			tvTimeRoute2.setTextColor(getResources().getColor(R.color.route_selected_text));
			tvDistanceRoute2.setTextColor(getResources().getColor(R.color.route_selected_text));
			vRoute1.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvTimeRoute1.setTextColor(Color.BLACK);
			tvDistanceRoute1.setTextColor(Color.BLACK);
			vRoute3.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvTimeRoute3.setTextColor(Color.BLACK);
			tvDistanceRoute3.setTextColor(Color.BLACK);
			break;
		case 2:
			vRoute3.setBackgroundColor(getResources().getColor(R.color.route_selected_bg));
			tvTimeRoute3.setTextColor(getResources().getColor(R.color.route_selected_text));
			tvDistanceRoute3.setTextColor(getResources().getColor(R.color.route_selected_text));
			vRoute2.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvTimeRoute2.setTextColor(Color.BLACK);
			tvDistanceRoute2.setTextColor(Color.BLACK);
			vRoute1.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvTimeRoute1.setTextColor(Color.BLACK);
			tvDistanceRoute1.setTextColor(Color.BLACK);
			break;
		}
	}
	
	/**
	 * Order matters here: rows and the recommended index come first, then the selection in
	 * AMapNavi and the step list, then the old overlays are removed using the old mRouteIds, and
	 * only then is mRouteIds replaced and new overlays drawn. A null or empty id list leaves the
	 * current view alone.
	 */
	private void refreshRouteView()
	{
		int[] ids = NaviModel.getInstance().getRouteIds();
		if(ids!=null&&ids.length>0)
		{
			// Created on the first refresh so showRouteOnMap and showSelectedRouteInMap have a map
			// to use.
			if(mRouteOverLays==null)
				 mRouteOverLays = new HashMap<Integer,RouteOverLay>();
			mRecommendRouteIndex = showRouteDetail(ids);
			onRouteSelected(ids,mRecommendRouteIndex);
			// The step list follows the route selected on the map.
			onRouteSelected(mRecommendRouteIndex);
			clearOldRouteLayer();
			mRouteIds = ids;
			showRouteLayer();
		}		
	}
	/**
	 * Routes are first drawn here, once the map has loaded.
	 */
	@Override
	public void onMapLoaded() {
		Log.i("navi", "onMapLoader");
		refreshRouteView();		
	}
	@Override
	public void updateUI(Bundle e) {
		super.updateUI(e);
		// Only event id 200 triggers a redraw; a bundle without an id reads as -1 and is ignored.
		int id = e.getInt("id",-1);
		if(id ==200 )
		{
			refreshRouteView();	
		}
	}

}
