/*
 * An Android map screen that tracks the device position and lets the user pick a point on the map.
 * The screen registers itself as the map's location source, so AMap calls activate and deactivate.
 * activate drives an AMapLocationClient whose fixes reach onLocationChanged, which draws an
 * accuracy circle and a marker, moves the camera and copies the position into NaviModel. A point
 * can be picked by tapping a map POI, by a long press that is reverse-geocoded, or through intent
 * and activity results. The pick is stored in mSelectedPoint for the nearby-search and route
 * actions. The flags mIsPointSelected and mIsMapMenuShown decide together which panels are
 * visible, and touch handling plus a timer set isNeedFollow, which controls whether the camera
 * follows new fixes.
 */
package com.amap.navi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.changanhud.R;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.utils.OffLineMapUtils;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is itself the callback target for map clicks, long clicks, POI taps, location
 * fixes, view clicks, the location source and reverse-geocode results.
 */
public class ViewMapActivity extends MyActivity implements AMap.OnMapLongClickListener, AMap.OnMapClickListener,
		AMapLocationListener, View.OnClickListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener, AMap.OnPOIClickListener{
	/**
	 * Set as the title of the location marker in addMarker.
	 */
	public static final String LOCATION_MARKER_FLAG = "我的位置";
	private MapView mMapView;
	private AMap mAmap;
	private View vZoomIn, vZoomOut;
	/**
	 * Handed over by AMap in activate and cleared in deactivate; onLocationChanged ignores every
	 * fix while it is null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate, then stopped, destroyed and nulled in deactivate, so the next
	 * activate builds a fresh client.
	 */
	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * The accuracy circle and the location marker are created on the first good fix and only moved
	 * by later fixes.
	 */
	private Circle mCircle;
	private Marker mLocMarker;
	private Marker mStartMarker;
	/**
	 * Marker for the picked point; it is hidden whenever the point pad closes.
	 */
	private Marker mPointMarker;
	private SensorEventHelper mSensorHelper;
	private View vSearchPointFrame;
	private View vBTState;
	private UiSettings mUiSettings;
	/**
	 * Last successful fix; it stays null until the first one, and onClkMyPosition does nothing
	 * before then.
	 */
	private LatLng mCurPositon;
	/**
	 * Alpha 180 of 255 gives a mostly opaque outline, while the fill alpha of 10 leaves the fill
	 * nearly transparent.
	 */
	private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
	private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
	private String tag="navi";
	private ProgressDialog mProgressDialog=null;
	View mNaviPad=null;
	/**
	 * At most one pending timer exists, because every schedule goes through clearTimer first.
	 */
	private Timer needFollowTimer;
	View vBottomMenu;
	TextView mPointAdress=null;
	TextView mPointTitle=null;
	/**
	 * False until the first good fix of each resume cycle; onPause resets it, so the next fix
	 * recenters the camera again.
	 */
	boolean mIsFirstFixed=false;
	/**
	 * Mirrors the visibility of the navi pad and is changed only by showSelectedPointPad.
	 */
	boolean mIsPointSelected=false;
	/**
	 * Traffic layer state; the toggle image uses level 0 for on and 1 for off.
	 */
	boolean mIsTrafficEnable=true;
	/**
	 * The point the pad and the route buttons act on; it is set by POI taps, POI details and
	 * reverse geocoding, and cleared when the pad closes.
	 */
	ShortPOI mSelectedPoint=null;
	ImageView vTrafficEnable;
	/**
	 * False from touch-down until DELAY_TIME after touch-up; the camera follows new fixes only
	 * while it is true.
	 */
	private boolean isNeedFollow = true;
	/**
	 * Milliseconds, so following resumes 10 s after the finger lifts.
	 */
	private long DELAY_TIME = 10000;
	/**
	 * Position of the last long press; the reverse-geocode callback reads it because the result
	 * itself is not used for coordinates.
	 */
	private LatLng longClickLatlng=null;
	private int i = 0;
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState); 
	    super.setMyContentView(R.layout.activity_view_map);
		// The order matters: init creates mAmap, initViews looks up the panels, and initMap adds
		// markers to mAmap.
		init(savedInstanceState);
		initViews();
		initMap();
	}  
	
	
	private void init(Bundle savedInstanceState) {
		mMapView = (MapView) mViewRoot.findViewById(R.id.map);
		// The MapView lifecycle is forwarded here and in onResume, onPause and onDestroy.
		mMapView.onCreate(savedInstanceState);

		mAmap = mMapView.getMap();
		// Zoom 16 is the same level used by every recentering call in this class.
		CameraUpdate cu=CameraUpdateFactory.zoomTo(16);
		mAmap.moveCamera(cu);
		mAmap.setOnMapClickListener(this);//set listener
		mAmap.setOnMapLongClickListener(this);
		mAmap.setOnPOIClickListener(this);
		mAmap.setTrafficEnabled(mIsTrafficEnable);
		mAmap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChange(CameraPosition position) {
				
			}
			
			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				Log.i(tag, "onCameraChangeFinish");
			}
		});
		// Registering as the location source makes AMap call activate and deactivate.
		mAmap.setLocationSource(this);
		mAmap.setMyLocationEnabled(true);
		
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE);   
		// Interval in milliseconds for the built-in location style.
		myLocationStyle.interval(2000);
		mAmap.setMyLocationStyle(myLocationStyle);  
		mUiSettings = mAmap.getUiSettings();
		mUiSettings.setScaleControlsEnabled(true);
		// The built-in controls are off because the layout provides its own zoom and my-position
		// buttons.
		mUiSettings.setMyLocationButtonEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setZoomControlsEnabled(false);
		
	}

	private void initViews() {
		vSearchPointFrame=mViewRoot.findViewById(R.id.search_point_frame);
		vZoomIn = mViewRoot.findViewById(R.id.zoom_in);
		vZoomOut = mViewRoot.findViewById(R.id.zoom_out);
		
		vZoomIn.setOnClickListener(this);
		vZoomOut.setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_my_position).setOnClickListener(this);
		vBTState=mViewRoot.findViewById(R.id.bt_status_map);
		
		mViewRoot.findViewById(R.id.osd_menu).setOnClickListener(this);
		mViewRoot.findViewById(R.id.set_end_point).setOnClickListener(this);
		mViewRoot.findViewById(R.id.go_there).setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_start_voice).setOnClickListener(this);
		
		vTrafficEnable=(ImageView) mViewRoot.findViewById(R.id.traffic_enable);
		vTrafficEnable.setOnClickListener(this);
		mNaviPad=mViewRoot.findViewById(R.id.navi_pad);
		mPointAdress=(TextView) mViewRoot.findViewById(R.id.point_poi_address);
		mPointTitle=(TextView) mViewRoot.findViewById(R.id.point_poi_name);
		int size = (int) getResources().getDimension(R.dimen.main_tab_size);
		
		vBottomMenu=mViewRoot.findViewById(R.id.map_bottom_menu);
		
	}
	
    private void initMap() {

    	// Points the map SDK's storage directory at the offline map cache path.
    	MapsInitializer.sdcardDir = OffLineMapUtils.getSdCacheDir(this);
    	// Makes the hardware volume keys adjust the music stream while this screen is in front.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC) ;
    	mStartMarker = mAmap.addMarker(new MarkerOptions()
    	 .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
    	 .decodeResource(getResources(), R.drawable.start))));
    	 mPointMarker = mAmap.addMarker(new MarkerOptions()
    	 .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
    	 .decodeResource(getResources(), R.drawable.ic_map_pointer))));
    	setMapInteractiveListener();
    	
        mSensorHelper = new SensorEventHelper(this);
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
            
        }
    }
    
    private void setMapInteractiveListener() {
    	// Touch-down cancels any pending re-follow and stops following; touch-up schedules
    	// following to resume. For example, a drag released at time t resumes following at t+10 s
    	// unless another touch comes first. Move events change nothing.
    	mAmap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_DOWN:
					clearTimer();
					isNeedFollow = false;
					break;
				case MotionEvent.ACTION_UP:
					startTimerSomeTimeLater();
					break;
				default: break;
				}
			}
		});
	}

	private void clearTimer() {
		if(needFollowTimer != null){
			needFollowTimer.cancel();
			needFollowTimer = null;
		}
	}
	
	/**
	 * Cancelling first ensures only the latest release counts. The TimerTask runs on the Timer's
	 * own thread and only flips the flag.
	 */
	private void startTimerSomeTimeLater() {
		clearTimer();
		needFollowTimer = new Timer();
		needFollowTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				isNeedFollow = true;
			}
		}, DELAY_TIME);
	}

	/**
	 * Dispatches by view id; several ids lead to the same actions, for example go_there and
	 * navi_to_point.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.home_bt_status_text:
			ViewModel.getIns().onViewEvent(new ViewEvent(R.id.home_bt_status_text, 1));
			break;
		case R.id.map_start_voice:
			showVoiceMmDlg();
			break;
		case R.id.set_end_point:
		{
			Intent naviIntent = new Intent(this, PoiSearchActivity.class);
			naviIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			// Passes request code 0 as an extra; the nearby actions pass 7 instead.
			naviIntent.putExtra("requestCode", 0);
			startActivity(naviIntent);//set end point
		}
			break;
		case R.id.osd_menu:
			gotoMainActivity();
			break;
		case R.id.map:
			// onMapClick does not read its position argument, so passing null is accepted there.
			this.onMapClick(null);
			break;
		case R.id.traffic_enable:
			this.onClkTrafficEnable();
			break;
		case R.id.map_my_position:
			onClkMyPosition();
			break;
		case R.id.zoom_in:
			mAmap.moveCamera(CameraUpdateFactory.zoomIn());
			break;
		case R.id.zoom_out:
			mAmap.moveCamera(CameraUpdateFactory.zoomOut());
			break;
		case R.id.map_menu_nearby:
			onClkMenuNearby();
			break;
		case R.id.map_menu_lines:
			onClkMenuLines();
			break;
		case R.id.map_menu_settings:
			onClkMenuSettings();
			break;
		case R.id.go_there://start navi directly
		{
			// With a pick, it becomes the NaviModel end point and a route is requested; without
			// one, the route lines screen opens instead.
			if(mSelectedPoint!=null){
				NaviModel.getInstance().setEndPoint(mSelectedPoint);
				NaviModel.getInstance().requestCalculateRoute(this);
			}
			else {
				Intent naviIntent = new Intent(this, RouteLinesActivity.class);
				naviIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(naviIntent);
			}
			
		}
			break;
		case R.id.search_nearby:
			onClkSearchNearby();
			break;
		case R.id.navi_to_point:
			onClkNaviToPoint();
			break;
		default:
		}
	}
	
	void onClkMyPosition(){
		{
			// Returns early before the first successful fix.
			if (mCurPositon == null)
				return;
			CameraUpdate cu=CameraUpdateFactory.newLatLngZoom(mCurPositon, 16);
			mAmap.animateCamera(cu);
		}
	}

	void onClkSearchNearby(){
		// Does nothing without a pick. The coordinates are sent under the key "longtitude", so the
		// receiver must read that same spelling.
		if(mSelectedPoint!=null){
			double latitude=mSelectedPoint.latitude;
			double longtitude=mSelectedPoint.longitude;
			Intent naviIntent = new Intent(this, PoiSearchActivity.class);
			naviIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			naviIntent.putExtra("requestCode", 7);
			naviIntent.putExtra("title", mSelectedPoint.title);
			naviIntent.putExtra("latitude", latitude);
			naviIntent.putExtra("longtitude", longtitude);
			startActivity(naviIntent);
		}
	}
	
	void onClkNaviToPoint(){
		if(mSelectedPoint==null){
			Intent naviIntent = new Intent(this, RouteLinesActivity.class);
			naviIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(naviIntent);		
		}else{
			NaviModel.getInstance().setEndPoint(mSelectedPoint);
			NaviModel.getInstance().requestCalculateRoute(this);
		}
	}
	
	void onClkMenuLines(){
		Intent naviIntent = new Intent(this, RouteLinesActivity.class);
		naviIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(naviIntent);
	}	
	
	void onClkMenuNearby(){
		double latitude, longtitude;
		// Without a pick, it falls back to the NaviModel position, which onLocationChanged updates
		// on each good fix; the title extra is the fixed location label either way.
		if(mSelectedPoint!=null){
			latitude=mSelectedPoint.latitude;
			longtitude=mSelectedPoint.longitude;
		}
		else{
			latitude=NaviModel.getInstance().getCurrentPosition().latitude;
			longtitude=NaviModel.getInstance().getCurrentPosition().longitude;
		}
		Intent naviIntent = new Intent(this, PoiSearchActivity.class);
		naviIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		naviIntent.putExtra("requestCode", 7);
		naviIntent.putExtra("title", "我的位置");
		naviIntent.putExtra("latitude", latitude);
		naviIntent.putExtra("longtitude", longtitude);
		startActivity(naviIntent);
	}
	
	void onClkMenuSettings(){
		ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_NAVI);
	}
	
	void onClkTrafficEnable(){
		// Flips the flag, applies it to the map, then updates the icon level to match (0 for on, 1
		// for off).
		mIsTrafficEnable=!mIsTrafficEnable;
		mAmap.setTrafficEnabled(mIsTrafficEnable);
		vTrafficEnable.setImageLevel(mIsTrafficEnable?0:1);
	}
	
	private void gotoMainActivity(){
		Intent intent = new Intent();
		// The flags bring an existing MainActivity to the front and clear the activities above it.
		intent.setClass(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d("navi", "onActivity Request:"+requestCode+"result"+resultCode);
        switch (requestCode) {
        case 1:
            // For request code 1, result RESULT_CANCELED carries a chosen PoiItem and RESULT_OK clears the end point.
            // Any other result changes nothing.
            if (resultCode == RESULT_CANCELED){
            	// data and its extras are read without null checks when the result is RESULT_CANCELED.
            	PoiItem poiItem = (PoiItem) data.getExtras().getParcelable("PoiItem");
            	Log.d("navi", "get end point"+poiItem.getCityName());
            	mPointTitle.setText(poiItem.getTitle());
            	mPointAdress.setText(poiItem.getSnippet());
            	LatLng position=new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
            	mPointMarker.setPosition(position);
            	mPointMarker.setVisible(true);
            		// mSelectedPoint is not set on this path; the pick goes straight into the
            		// used-POI list and the NaviModel end point before the route plan screen
            		// opens.
            		ShortPOI shortPOI=new ShortPOI();
            		shortPOI.id=poiItem.getPoiId();
                	shortPOI.title=poiItem.getTitle();
                	shortPOI.address=poiItem.getSnippet();
                	shortPOI.latitude=poiItem.getLatLonPoint().getLatitude();
                	shortPOI.longitude=poiItem.getLatLonPoint().getLongitude();
                	NaviModel.getInstance().addNewUsedPOI(shortPOI);
                	NaviModel.getInstance().setEndPoint(shortPOI);
                	Intent naviIntent = new Intent(this, RoutePlanActivity.class);
            		startActivity(naviIntent);
            }
            else if(resultCode == RESULT_OK){
            	NaviModel.getInstance().setEndPoint(null);
            	mPointMarker.setVisible(false);
            }
            break;
        default: break;
        }
    }
    
    
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		Log.d(tag, "activate!");
		mListener = listener;
		if (mLocationClient == null) {
			mLocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mLocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mLocationClient.setLocationOption(mLocationOption);
		}
		// When launched with request code 8, the client is configured but not started, so no fixes
		// arrive and the first-fix recenter cannot move the camera away from the shown POI.
		if(this.getIntent().getIntExtra("requestCode", -1)!=8)//POI details
			mLocationClient.startLocation();
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		
		if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
		
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_NAVI_START, this);
		//from poi details
		if(this.getIntent().getIntExtra("requestCode", -1)==8){
			PoiItem poiItem= (PoiItem)this.getIntent().getParcelableExtra("PoiItem");
			if(poiItem!=null)
				this.showPoiInfos(poiItem);
		}
	}
	
	
	/**
	 * Builds a ShortPOI from the PoiItem, makes it the pick, recenters at zoom 16 and opens the
	 * pad.
	 */
	void showPoiInfos(PoiItem poiItem){
		if(poiItem!=null){
			mPointMarker.setVisible(true);
	    	LatLng position=new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
	    	mPointMarker.setPosition(position);
	    	CameraUpdate cu=CameraUpdateFactory.newLatLngZoom(position, 16);
			mAmap.animateCamera(cu);
			String address=poiItem.getSnippet();
			
			ShortPOI shortPOI=new ShortPOI();
			shortPOI.id=poiItem.getPoiId();
			shortPOI.title=poiItem.getTitle();
			shortPOI.address=address;
			shortPOI.latitude=position.latitude;
			shortPOI.longitude=position.longitude;
			mSelectedPoint=shortPOI;		
			mPointTitle.setText(shortPOI.title);
			mPointAdress.setText(address);
			
			// Opening the pad before showMapMenu(true) makes showMapMenu see mIsPointSelected and
			// keep the bottom menu hidden.
			showSelectedPointPad(true);
			showMapMenu(true);
		}
	}

	//onResume -> onPause
    @Override
    public void onPause() {
        super.onPause();
        // The sensor helper is kept, so onResume registers it again and the next first fix hands
        // it the marker.
        if (mSensorHelper != null) {
        	
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
        }
        dismissProgressDialog();
        mMapView.onPause();
        if (mLocationClient!=null) {
			mLocationClient.stopLocation();
		}
        // The next good fix then recenters at zoom 16 and calls addCircle, which replaces the
        // circle; addMarker keeps the existing marker.
        mIsFirstFixed = false;
       
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // deactivate stops, destroys and nulls the location client.
        deactivate();
        mMapView.onDestroy();
        if (mLocationClient != null) {
			mLocationClient.onDestroy();
		}
    }
    
    @SuppressWarnings("unused")
	private void showProgressDialog(String message) {
        if (mProgressDialog == null) {
        	mProgressDialog = new ProgressDialog(this);
        	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	mProgressDialog.setMessage(message);
        	mProgressDialog.setIndeterminate(false);
        	mProgressDialog.setCancelable(true);
        }        	 
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}        
    }
    
    private void dismissProgressDialog() {
        // Dismisses only when the dialog exists and is showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
        	mProgressDialog.dismiss();
        }
    }

    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mIsPointSelected)
				showSelectedPointPad(false);
			else this.gotoMainActivity();
			
		} 
		return true;
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes are dropped while no listener is attached or when the error code is nonzero.
		if (mListener != null && aLocation != null) {
			Log.i(tag, "main page onLocationChanged  errcode:"+aLocation.getErrorCode());
			if (aLocation != null && aLocation.getErrorCode() == 0) {
				mCurPositon=new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
				if (!mIsFirstFixed) {
					// The circle radius is the reported accuracy in meters, so a 30 m accuracy
					// draws a 30 m circle.
					addCircle(mCurPositon, aLocation.getAccuracy());//添加定位精度圆 
					addMarker(mCurPositon);//添加定位图标
					// Hands the marker to the sensor helper so it can rotate it; onPause takes the
					// marker away again.
					mSensorHelper.setCurrentMarker(mLocMarker);//定位图标旋转
				} else {
					mCircle.setCenter(mCurPositon);
					mCircle.setRadius(aLocation.getAccuracy());
					mLocMarker.setPosition(mCurPositon);
				}
				// The first fix always recenters at zoom 16. Later fixes only pan, and only while
				// following is on.
				if(!mIsFirstFixed){
					CameraUpdate cu=CameraUpdateFactory.newLatLngZoom(mCurPositon, 16);
					mAmap.animateCamera(cu);
					mIsFirstFixed=true;
				}else if(isNeedFollow) {
					// While the point pad is open, the camera stays where it is so the picked
					// point remains in view.
					if(mNaviPad.getVisibility() != View.VISIBLE){
						mAmap.animateCamera(CameraUpdateFactory.changeLatLng(mCurPositon));
					}
				}
				NaviModel.getInstance().setCurrentPosition(aLocation.getLatitude(), aLocation.getLongitude());
				// The city name is filled from a fix only while NaviModel still holds an empty
				// name.
				if(NaviModel.getInstance().getCurCityName().equals(""))
					NaviModel.getInstance().setCurCityName(aLocation.getCity());
			}
		}
	}
		

	private void addCircle(LatLng latlng, double radius) {
		// Removing the old circle first keeps at most one accuracy circle on the map.
		if (mCircle != null) {
			mCircle.remove();
		}
		CircleOptions options = new CircleOptions();
		options.strokeWidth(1f);
		options.fillColor(FILL_COLOR);
		options.strokeColor(STROKE_COLOR);
		options.center(latlng);
		options.radius(radius);
		mCircle = mAmap.addCircle(options);
	}
	

	private void addMarker(LatLng latlng) {
		// The marker is created only once; later calls do nothing, and onLocationChanged moves it
		// instead.
		if (mLocMarker == null) {
			Bitmap bMap = BitmapFactory.decodeResource(this.getResources(),
	                	R.drawable.navi_map_gps_locked);
			BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
			MarkerOptions options = new MarkerOptions();
			options.icon(des);
			// Anchoring at the centre places the middle of the icon on the fix position.
			options.anchor(.5f, .5f);
			options.position(latlng);
			mLocMarker = mAmap.addMarker(options);
			mLocMarker.setTitle(LOCATION_MARKER_FLAG);
		}
	}


	@Override
	public void onMapLongClick(LatLng position) {
		Log.i(tag, "onMaplongClick"+position.toString());
		// Starts an asynchronous reverse geocode and shows placeholder text until
		// onRegeocodeSearched fills in the real address.
		GeocodeSearch geocodeSearch = new GeocodeSearch(this); 
		geocodeSearch.setOnGeocodeSearchListener(this);
		// Searches within 200 m of the pressed point, using AMap coordinates.
		RegeocodeQuery query=new RegeocodeQuery(new LatLonPoint(position.latitude, position.longitude), 200, GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);
		mPointTitle.setText("正在获取地址详情...");
		mPointAdress.setText("");
		mPointMarker.setVisible(true);
    	mPointMarker.setPosition(position);
    	// movePointAnimate reads the marker's current position as its target, so setPosition has
    	// to come first.
    	this.movePointAnimate(mPointMarker);
    	mPointMarker.setVisible(true);
    	longClickLatlng=position;
		this.showSelectedPointPad(true);
		this.showMapMenu(true);
		
	}
	
	/**
	 * The drop starts at the top edge of the map, above the marker, and moves linearly to the
	 * marker's position over 200 ms, with a frame about every 16 ms on the calling thread's
	 * Handler. For example, at 100 ms elapsed t is 0.5 and the marker sits halfway. Frames stop
	 * being scheduled once t reaches 1.
	 */
	public void movePointAnimate(final Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = mAmap.getProjection();
		final LatLng markerLatlng = marker.getPosition();
		Point markerPoint = proj.toScreenLocation(markerLatlng);
		// Offsetting by -y moves the screen point to y = 0 while x stays the same.
		markerPoint.offset(0, -markerPoint.y);
		final LatLng startLatLng = proj.fromScreenLocation(markerPoint);
		final long duration = 200;

		final Interpolator interpolator = new LinearInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed
						/ duration);
				double lng = t * markerLatlng.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * markerLatlng.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}


	@Override
	public void onGeocodeSearched(GeocodeResult result, int rcode) {
		Log.d(tag, "onGeocodeSearched rcode "+rcode);
	}


	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		Log.i(tag, "onRegeocodeSearched rcode "+rCode);
		if(rCode==1000 && result!=null && this.longClickLatlng!=null){
			Log.i(tag, "result address: "+result.getRegeocodeAddress().getFormatAddress());
			String address=result.getRegeocodeAddress().getFormatAddress();
			mPointAdress.setText(address);
			ShortPOI shortPOI=new ShortPOI();
			List<PoiItem> lstPoiItem=result.getRegeocodeAddress().getPois();
			if(lstPoiItem!=null && lstPoiItem.size()>0){
				shortPOI.id=lstPoiItem.get(0).getPoiId();
				shortPOI.title=lstPoiItem.get(0).getTitle();
				mPointTitle.setText(shortPOI.title);
			}
			else {
				// Long addresses keep only their last 15 characters; for example, a 20-character
				// address becomes "..." followed by characters 5 to 19.
				if(address.length()<=15) shortPOI.title=address;
				else shortPOI.title="..."+address.substring(address.length()-15, address.length());
				mPointTitle.setText("");
			}
			shortPOI.address=address;
			shortPOI.latitude=this.longClickLatlng.latitude;
			shortPOI.longitude=this.longClickLatlng.longitude;
			mSelectedPoint=shortPOI;
		}
		else {
			mPointTitle.setText("地图选点");
			mPointTitle.setText("");
		}
	}


	@Override
	public void onMapClick(LatLng position) {
		Log.i(tag, "onMapClick");
		if(mIsPointSelected)
			showSelectedPointPad(false);
		else if(mIsMapMenuShown)
			this.showMapMenu(false);
		else showMapMenu(true);
	}
	
	
	/**
	 * Starts as shown and is updated only in showMapMenu.
	 */
	boolean mIsMapMenuShown=true;
	/**
	 * The bottom menu stays hidden while a point is picked. Hiding uses INVISIBLE for the
	 * controls, which keeps their layout space, and GONE for the search frame and the bottom menu.
	 */
	private void showMapMenu(boolean bShow){
		mIsMapMenuShown=bShow;
		if(bShow){
			vSearchPointFrame.setVisibility(View.VISIBLE);
			vBTState.setVisibility(View.VISIBLE);
			vTrafficEnable.setVisibility(View.VISIBLE);
			vZoomIn.setVisibility(View.VISIBLE);
			vZoomOut.setVisibility(View.VISIBLE);
			if(mIsPointSelected) vBottomMenu.setVisibility(View.GONE);
			else vBottomMenu.setVisibility(View.VISIBLE);
		}
		else {
			vSearchPointFrame.setVisibility(View.GONE);
			vBTState.setVisibility(View.INVISIBLE);
			vTrafficEnable.setVisibility(View.INVISIBLE);
			vZoomIn.setVisibility(View.INVISIBLE);
			vZoomOut.setVisibility(View.INVISIBLE);
			this.vBottomMenu.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing when the state is unchanged. Closing clears the pick and hides the marker, and
	 * restores the bottom menu only if the map menu is shown.
	 */
	private void showSelectedPointPad(boolean bShow){
		if(mIsPointSelected!=bShow){
			mIsPointSelected=bShow;
			if(mIsPointSelected)
				mNaviPad.setVisibility(View.VISIBLE);
			else{
				mSelectedPoint=null;
				mPointMarker.setVisible(false);
				mNaviPad.setVisibility(View.GONE);	
				if(mIsMapMenuShown) vBottomMenu.setVisibility(View.VISIBLE);
			}
		}
		
	}


	@Override
	public void onPOIClick(Poi poi) {
		Log.i(tag, "onPOIClick");
    	mPointMarker.setVisible(true);
    	LatLng position=poi.getCoordinate();
    	mPointMarker.setPosition(position);
    	CameraUpdate cu=CameraUpdateFactory.newLatLngZoom(position, 16);
		mAmap.animateCamera(cu);  		
		String address=poi.getName();
		ShortPOI shortPOI=new ShortPOI();
		shortPOI.id=poi.getPoiId();
		shortPOI.title=poi.getName();
		shortPOI.address=address;
		shortPOI.latitude=position.latitude;
		shortPOI.longitude=position.longitude;
		mSelectedPoint=shortPOI;	
		mPointTitle.setText(poi.getName());
		mPointAdress.setText(address);
		
		showSelectedPointPad(true);
		showMapMenu(true);
	}

}
