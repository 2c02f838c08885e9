/*
 * Holds the navigation state for the app: the start, destination and pass points, the current
 * position, and the saved lists of places, favourites and route records. It also connects the AMap
 * location and navigation SDKs to the view model and the message client. init registers the
 * navigation listener, loads the saved data and starts a single location fix. Each fix goes
 * through setCurrentPosition, which moves any point flagged as the current position.
 * calculateRoute builds coordinates from those points and the strategy settings and asks AMapNavi
 * for routes. The listener then records the route ids, opens the route plan screen, and during
 * guidance forwards step, lane, camera and speed data to the message client.
 */
package com.amap.navi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.changanhud.R;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.entity.RouteLine;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.prototol.codec.ToureDevCodec;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.viewmodel.ViewTag;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Lazily created single model. It implements AMapLocationListener so the location client created
 * in initLocation reports straight to onLocationChanged.
 */
@SuppressLint("DefaultLocale")
public class NaviModel implements AMapLocationListener{
	/**
	 * Set on the first getInstance call and reused after that.
	 */
	public static NaviModel instance = null;
	private static String tag="navi";
	
	/**
	 * Set by init. AMapNavi, SharedPreferenceUtil, the location client and the activity starts all
	 * use it, so it stays null until init has run.
	 */
	private Context mContext=null;
	/**
	 * Set true by onCalculateRouteSuccess and false by onCalculateRouteFailure. onClkView reads it
	 * to choose between calculating a route and starting guidance.
	 */
	private boolean isRoutePlaned=false;
	private List<ShortPOI> lstHistoryPOI=null;
	private List<ShortPOI> lstMyFavorPOI=null;
	//线路列表
	private List<RouteLine> lstRouteLine=null;
	
	/**
	 * Restored from preferences. While it is empty, onLocationChanged fills it from the next fix.
	 */
	private String curCityName="";
	
	private String startPointName = "我的位置";
	private String endPointName = "";
	
	/**
	 * If its isCurrentPosition flag is set, setCurrentPosition and getStartPoint keep overwriting
	 * its coordinates with the latest fix.
	 */
	private ShortPOI mStartPointPOI=null;
	private ShortPOI mEndPointPOI=null;
	private ShortPOI mPassPointPOI=null;
	// Only a displayed pass point is sent to the route calculation.
	private boolean mIsPassPointDisplayed=false;
	
	/**
	 * Stays 0.0 until the first fix, so getCurrentPosition returns (0,0) before then.
	 */
	private double mCurPosLatitude=0.0;
	private double mCurPosLongitude=0.0;
	
	private ShortPOI mHomePoi=null;
	private ShortPOI mOfficePoi=null;
	
	//当前是否正在导航
	boolean mIsNavigating=false;
	/**
	 * Shown while a non-voice route calculation runs. The success or failure callback dismisses it
	 * and sets it to null, or the 10 s timer in calculateRoute dismisses it.
	 */
	ProgressDialog mProgressDialog;
	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;
	
	/**
	 * Route ids from the last successful calculation. The route plan screen selects among them
	 * through mSelectedRouteIndex.
	 */
	private int []mRouteIds=null;
	private int mSelectedRouteIndex=0;
	
	/**
	 * Call this once the context is available. A null context is only logged, so the listener, the
	 * saved data and the location client are all left unset.
	 */
	public void init(Context context){
		mContext=context;
		if(context==null){
			Log.i(tag, "ERRRRRRRRRRRRRRRRRRRRRRR");
		}else{
			AMapNavi.getInstance(context).addAMapNaviListener(mAmapNaviListener);
			restoreNaviUserData();
			initLocation();
		}
	}
	/**
	 * Creates the instance on first use and returns the same object on every later call.
	 */
	public static NaviModel getInstance(){
		if(instance==null){
			instance=new NaviModel();
		}
		return instance;
	}
	
	public ShortPOI getHomeAddress() {
		return mHomePoi;
	}
	
	public ShortPOI getOfficeAddress() {
		return mOfficePoi;
	}
	
	public Settings getSettings(){
		return AppModel.getInstance().getSettings();
	}
	
	/**
	 * The first fix creates a start point flagged as the current position ("我的位置", "my location").
	 * Later fixes move the start point only while it still carries that flag, so a start the user
	 * picked stays where it is. A destination carrying the flag, for example after
	 * exchangeStartAndEnd, moves in the same way.
	 */
	public void setCurrentPosition(double latitude,double longitude){
		Log.i(tag,"set cur pos:"+latitude+" ,"+longitude);
		mCurPosLatitude=latitude;
		mCurPosLongitude=longitude;
		
		if(mStartPointPOI==null){
			mStartPointPOI=new ShortPOI();
			mStartPointPOI.title="我的位置";
			mStartPointPOI.latitude=latitude;
			mStartPointPOI.longitude=longitude;
			mStartPointPOI.isCurrentPosition=true;
		}else{
			if(mStartPointPOI.isCurrentPosition){
				mStartPointPOI.latitude=latitude;
				mStartPointPOI.longitude=longitude;
			}
		}
		
		if(mEndPointPOI!=null){
			if(mEndPointPOI.isCurrentPosition){
				mEndPointPOI.latitude=latitude;
				mEndPointPOI.longitude=longitude;
			}
		}
	}
	
	/**
	 * Builds a new LatLng from the stored coordinates on each call.
	 */
	public LatLng getCurrentPosition(){
		return new LatLng(mCurPosLatitude,mCurPosLongitude);
	}
	
	/**
	 * A null argument clears the start point. The label is only updated for a non-null point, so
	 * it keeps showing the old title.
	 */
	public void setStartPoint(ShortPOI startPoint){
		mStartPointPOI=startPoint;
		
		if(startPoint!=null)
			ViewModel.getIns().setViewProperty(R.id.start_point,startPoint.title);
	}
	
	/**
	 * A new object is created unless the start already tracks the position. This keeps a
	 * user-picked POI, which may also sit in the history or favourite lists, from being
	 * overwritten with the current coordinates.
	 */
	public void setStartPointToCurPostion(){
		if(mStartPointPOI==null||!mStartPointPOI.isCurrentPosition){
			mStartPointPOI=new ShortPOI();
		}
		mStartPointPOI.title="我的位置";
		mStartPointPOI.address="";
		mStartPointPOI.latitude=mCurPosLatitude;
		mStartPointPOI.longitude=mCurPosLongitude;
		mStartPointPOI.isCurrentPosition=true;
		
		ViewModel.getIns().setViewProperty(R.id.start_point,mStartPointPOI.title);
	}
	
	/**
	 * Both points must be set, because the log lines read their coordinates before the swap.
	 * Example: start = my location, end = POI A. After the swap, start = A and end = the
	 * my-location object. Its flag travels with it, so setCurrentPosition keeps moving the
	 * destination. A route is then calculated with the swapped points.
	 */
	public synchronized void exchangeStartAndEnd(Context context){
		Log.i(tag,"before exchange start:("+mStartPointPOI.latitude+","+mStartPointPOI.longitude
				+") end:("+mEndPointPOI.latitude+","+mEndPointPOI.longitude);
		
		ShortPOI poiTmp=mEndPointPOI;
		setEndPoint(mStartPointPOI);
		setStartPoint(poiTmp);
		
		Log.i(tag,"after exchange start:("+mStartPointPOI.latitude+","+mStartPointPOI.longitude
				+") end:("+mEndPointPOI.latitude+","+mEndPointPOI.longitude);
		calculateRoute(context);
	}
	
	/**
	 * Returns the stored object itself, first moving it to the latest fix if it tracks the current
	 * position.
	 */
	public ShortPOI getStartPoint(){
		if(mStartPointPOI==null)
			return null;
		
		if(mStartPointPOI.isCurrentPosition){
			//按最新位置更新
			mStartPointPOI.latitude=mCurPosLatitude;
			mStartPointPOI.longitude=mCurPosLongitude;
		}
		
		return mStartPointPOI;
	}
	
	/**
	 * A null destination is ignored, so the previous destination and its label stay in place.
	 */
	public void setEndPoint(ShortPOI endPoint) {
		if(endPoint==null)
			return;
		this.mEndPointPOI = endPoint;
		Log.i("navi","setEndPoints:"+mEndPointPOI.latitude+","+mEndPointPOI.longitude);
		if(endPoint!=null)
			ViewModel.getIns().setViewProperty(R.id.set_end_point,endPoint.title);
	}
	
	public ShortPOI getEndPoint(){
		return this.mEndPointPOI;
	}
	
	public ShortPOI getPassPoint(){
		return mPassPointPOI;
	}
	
	/**
	 * A new pass point, or null, is kept off the route until setDisplayPassPoint is called.
	 */
	public void setPassPoint(ShortPOI passPoint){
		mPassPointPOI=passPoint;
		mIsPassPointDisplayed=false;
	}
	
	/**
	 * Puts the stored pass point on the route and shows its title.
	 */
	public void setDisplayPassPoint(){
		mIsPassPointDisplayed=mPassPointPOI!=null;
		if(mPassPointPOI!=null)
			ViewModel.getIns().setViewProperty(R.id.set_pass_point,mPassPointPOI.title);
	}
	
	/**
	 * Loads every saved list and address from preferences. If any step throws, the exception is
	 * printed and the fields after that step keep their previous values.
	 */
	public void restoreNaviUserData(){
		try{
			SharedPreferenceUtil util=new SharedPreferenceUtil(mContext);
			lstHistoryPOI=util.getHistoryPOIs();
			lstMyFavorPOI=util.getMyFavorPOIs();
			mHomePoi=util.getHomeAddress();
			mOfficePoi=util.getOfficeAddress();
			curCityName=util.getCityName();
		
			lstRouteLine=util.getLinesRecords();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the home and office addresses, history, favourites, city and route records back to
	 * preferences. Any exception is printed and the save is abandoned part way.
	 */
	public void storeNaviUserData(){
		Log.i(tag,"storePOIData");
		try{
			SharedPreferenceUtil util=new SharedPreferenceUtil(mContext);
			util.setHomeAddress(mHomePoi);
			util.setOfficeAddress(mOfficePoi);
			
			util.setHistoryPOIs(lstHistoryPOI);
			util.setMyFavorPOIs(lstMyFavorPOI);
			util.setCityName(curCityName);
			
			util.setLinesRecords(lstRouteLine);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds a place to the history list unless an entry with an equal id already exists. Each
	 * stored entry needs a non-null id for the comparison. The list is only written to storage by
	 * storeNaviUserData, for example from deInit.
	 */
	public void addNewUsedPOI(ShortPOI poi){
		if(poi==null)
			return;
		
		Log.i("navi","add new poi:"+poi.id);
		if(lstHistoryPOI==null)
			lstHistoryPOI=new ArrayList<ShortPOI>();
		
		Iterator<ShortPOI> iterator=lstHistoryPOI.iterator();
		while(iterator.hasNext()){
			ShortPOI eachPoi=iterator.next();
			if(eachPoi.id.equals(poi.id)){
				Log.i("navi","poi id exited!");
				return;
			}
		}
		
		lstHistoryPOI.add(poi);
	}
	
	/**
	 * Adds a route record unless an equal one exists. The record's start, end and their ids must
	 * be non-null for the checks.
	 */
	public void addNewLineRecord(RouteLine line){
		if(line==null)
			return;
		
		if(lstRouteLine==null)
			lstRouteLine=new ArrayList<RouteLine>();
		
		Iterator<RouteLine> iterator=lstRouteLine.iterator();
		while(iterator.hasNext()){
			RouteLine eachline=iterator.next();
			// When both records start at the current position, only the destination id is
			// compared, because the actual start coordinates change from trip to trip. Example:
			// two trips from my location to POI "X" count as one record.
			if(eachline.startPoint.isCurrentPosition&&line.startPoint.isCurrentPosition){
			if(eachline.endPoint.id.equals(line.endPoint.id)){
				return;
			}
			}else{
			// Otherwise both the start id and the end id must match for the new line to count as a
			// duplicate.
			if(eachline.startPoint.id.equals(line.startPoint.id)
					&&eachline.endPoint.id.equals(line.endPoint.id))
				return;
			}
		}
		
		lstRouteLine.add(line);
	}
	
	/**
	 * Same duplicate check by id as the history list, but favourites are saved to storage at once.
	 */
	public void addMyFavorPOI(ShortPOI poi){
		if(poi==null)
			return;
		
		Log.i("navi","add new myfavor poi:"+poi.id);
		if(lstMyFavorPOI==null)
			lstMyFavorPOI=new ArrayList<ShortPOI>();
		
		Iterator<ShortPOI> iterator=lstMyFavorPOI.iterator();
		while(iterator.hasNext()){
			ShortPOI eachPoi=iterator.next();
			if(eachPoi.id.equals(poi.id)){
				Log.i("navi","poi id exited!");
				return;
			}
		}
		
		lstMyFavorPOI.add(poi);
		storeNaviUserData();
	}
	
	public List<ShortPOI> getUsedShortPOIs(){
		return lstHistoryPOI;
	}
	
	public List<RouteLine> getRouteLines(){
		return lstRouteLine;
	}
	
	/**
	 * Uses ShortPOI equality to find the item. This runs only after the history list has been
	 * loaded or created, because a null list would fail here.
	 */
	public void deleteUsedPOI(ShortPOI item) {
		if(lstHistoryPOI.contains(item))
			lstHistoryPOI.remove(item);
	}
	
	public void deleteAllUsedPOI() {
		if(lstHistoryPOI!=null)
			lstHistoryPOI.clear();
	}

	public void deleteRouteLine(RouteLine line){
		if(lstRouteLine.contains(line))
			lstRouteLine.remove(line);
	}
	
	public void deleteAllLinesRecord(){
		if(lstRouteLine!=null)
			lstRouteLine.clear();
	}
	
	public List<ShortPOI> getMyFavorPOIs(){
		return lstMyFavorPOI;
	}
	
	/**
	 * Saves the favourites to storage even when the item was not in the list.
	 */
	public void deleteMyFavorItem(ShortPOI item) {
		if(lstMyFavorPOI.contains(item))
			lstMyFavorPOI.remove(item);
		storeNaviUserData();
	}
	
	public int getDayNightMode() {
		return getSettings().dayNightMode;
	}
	
	/**
	 * In automatic mode the hour on the device clock chooses day or night. Examples: 17:59 gives
	 * hour 17, so day (1). 18:00 and 05:30 give night (2). Modes 1 and 2 are returned unchanged.
	 */
	public int getDayOrNight(){
		// 0: automatic, 1: day, 2: night
		if(getSettings().dayNightMode==0){
			int dayOrNight=1;
			long time = System.currentTimeMillis();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			if(hour < 6 || hour >=18)
				dayOrNight=2;
			return dayOrNight;
		}else{
			return getSettings().dayNightMode;
		}
	}
	
	public void setDayNightMode(int dayNightMode) {
		getSettings().dayNightMode = dayNightMode;
	}
	
	public boolean isTrafficVoiceOn() {
		return getSettings().isTrafficVoiceOn;
	}
	
	public void setTrafficVoiceOn( boolean isTrafficVoiceOn) {
		getSettings().isTrafficVoiceOn = isTrafficVoiceOn;
	}
	
	public boolean isKeepScreenOn() {
		return getSettings().isKeepScreenOn;
	}

	public void setKeepScreenOn( boolean isKeepScreenOn) {
		getSettings().isKeepScreenOn = isKeepScreenOn;
	}
	
	public String getCurCityName() {
		return curCityName;
	}

	public void setCurCityName(String curCityName){
		this.curCityName = curCityName;
	}

	
	public int[] getRouteIds() {
		return mRouteIds;
	}
	
	public void setRouteIds(int[] routeIds) {
		mRouteIds = routeIds;
	}
	
	public int getSelectedRouteIndex() {
		return mSelectedRouteIndex;
	}
	
	public void setSelectedRouteIndex(int selectedRouteIndex) {
		this.mSelectedRouteIndex = selectedRouteIndex;
	}
	
	public String getEndPointName() {
		return endPointName;
	}

	public void setEndPointName(String endPointName) {
		this.endPointName = endPointName;
	}
	
	/**
	 * Latest non-empty camera list from updateCameraInfo. On each navigation info update,
	 * needResetLimitedSpeed and needHideCamera read it.
	 */
	AMapNaviCameraInfo mCameraInfos[]=null;
	
	/**
	 * Returns true when no cameras are stored. Otherwise it clears the array and returns false, so
	 * a camera list keeps the camera display for one navigation update. The next call returns true
	 * unless updateCameraInfo has stored a new list in between.
	 */
	public boolean needHideCamera(){
		if(mCameraInfos==null||mCameraInfos.length==0)
			return true;
		
		mCameraInfos=null;
		
		return false;
			
	}
	
	/**
	 * Returns true only when no cameras are stored. For any non-empty list it returns false,
	 * whether or not a camera of type 0 is present.
	 */
	public boolean needResetLimitedSpeed(){
		boolean retValue=false;
		if(mCameraInfos!=null&&mCameraInfos.length!=0){
			for (int i = 0; i < mCameraInfos.length; i++) {
				AMapNaviCameraInfo cameraInfo=mCameraInfos[i];
				if(cameraInfo.getCameraType()==0)
					return retValue;
			}
			return retValue;
		}
		return true;
	}
	
	/**
	 * Speaker index 5 selects TTSController. Any other index speaks through BaiduTTSModel.
	 */
	public void playText(String playText) {
		if(AppModel.getInstance().getSettings().mSpeakerIndex==5){
			TTSController.getInstance(mContext).playText(playText);
		}else{
			BaiduTTSModel.getInstance(mContext).playText(playText);
		}
	} 
	
	/**
	 * Shows the GPS speed only while no Bluetooth link is connected. Values outside 0 to 240 are
	 * dropped. The value is cut to an int, so 57.8 is shown as 57, and the views are written only
	 * when that int changes.
	 */
	protected void displaySpeed(float speed){
		Log.i("test","get gps Speed:"+speed);
		if(!BluetoothModel.getInstance().isConnected()){
			if(speed>=0.0&&speed<=240){
				int speedDegree=(int)speed;
				if(mOldSpeed!=speedDegree){
					mOldSpeed=speedDegree;
					ViewModel.getIns().setViewProperty(R.id.meter_speed_meter, speedDegree);
					ViewModel.getIns().setViewProperty(R.id.meter_speed_value, String.valueOf(speedDegree));
				}
			}
		}		
	}
	/**
	 * Starts at 0, so a first reading below 1 does not refresh the meter.
	 */
	int mOldSpeed=0;
	
	/**
	 * Maps a bearing to one of eight compass words. The bearing is divided into 22.5° sectors,
	 * rounded up by adding 0.999 and truncating, then halved. Examples: 30° gives 1.33, then 2,
	 * then 1, which is 东北 (northeast). 22.5° gives 1.999, then 1, then 0, which is 北 (north). 350°
	 * gives 16, then 8, which is out of range and wraps to 0 (north). The view is written only
	 * when the index changes.
	 */
	protected void displayBearing(float bearing){
		Log.i("test","onGetBearing:"+bearing);
		
		if(bearing<0||bearing>360)
			return;
		
		float sectorRatio = bearing / 22.5F;
		int directionIndex = (int)(0.999F + sectorRatio);
		directionIndex /= 2;
		if(directionIndex < 0 || directionIndex > 7)
			directionIndex = 0;
		
		if(mOldDirectionIndex!=directionIndex){
			mOldDirectionIndex=directionIndex;
			String []strDirection={"北","东北","东","东南","南","西南","西","西北"};
			ViewModel.getIns().setViewProperty(R.id.meter_direction_value, strDirection[directionIndex]);
		}
	}
	/**
	 * Starts at -1, so the first valid bearing is always shown.
	 */
	int mOldDirectionIndex=-1;
	
	public boolean isRoutePlaned() {
		return isRoutePlaned;
	}
	
	public void setRoutePlaned(boolean isRoutePlaned) {
		this.isRoutePlaned = isRoutePlaned;
	}

	
	/**
	 * Used by screen clicks. It shows the progress dialog, so call it on the UI thread with an
	 * activity context.
	 */
	public void calculateRoute(final Context parentContext) {
		calculateRoute(parentContext, false);
	}
	
	/**
	 * If reading the settings throws, strategy stays 0 and the route is still requested. Car info
	 * is sent only when a plate number is set, and a displayed pass point goes in as way point.
	 */
	private void calculateRoute(final Context parentContext, boolean isVoice) {
		// 设置算路参数
		int strategy = 0;
		try {
			// Each setting counts as enabled only when it equals 1.
			boolean congestion = getSettings().mCongestion == 1;
			boolean avoidhightspeed = getSettings().mAvoidHighSpeed == 1;
			boolean cost = getSettings().mCost == 1;
			boolean hightspeed = getSettings().mHighSpeed == 1;
			Log.i(tag, "calculate Route:" + congestion + ","
					+ avoidhightspeed + "," + cost + "," + hightspeed);
			
			if(!getSettings().mCarNumber.isEmpty()){
				AMapCarInfo carInfo = new AMapCarInfo();
				carInfo.setCarNumber(getSettings().mCarNumber);
				carInfo.setCarType(getSettings().mCarType);
				carInfo.setRestriction(getSettings().mRestriction);
			
				AMapNavi.getInstance(mContext).setCarInfo(carInfo);
			}
			
		
			// strategyConvert combines the four flags into one strategy code. The final true asks
			// for multiple routes, which onCalculateRouteSuccess receives as several ids.
			strategy = AMapNavi.getInstance(mContext).strategyConvert(congestion, avoidhightspeed, cost, hightspeed, true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// getStartPoint first moves a current-position start to the latest fix.
		ShortPOI startPoi=getStartPoint();
		final ShortPOI endPoi=getEndPoint();
		
		if(startPoi==null){
			CarModel.getInstance().showToastInUIThread("尚未定位成功，请稍等");
			return;
		}
		
		if(endPoi==null){
			CarModel.getInstance().showToastInUIThread("目的地为空");
			return;
		}
		
		NaviLatLng latlngStart = new NaviLatLng(startPoi.latitude,startPoi.longitude);
		NaviLatLng latlngEnd = new NaviLatLng(endPoi.latitude,endPoi.longitude);
		List<NaviLatLng> lstStartPoint=new ArrayList<NaviLatLng>();
		lstStartPoint.add(latlngStart);
		List<NaviLatLng> lstEndPoint=new ArrayList<NaviLatLng>();
		lstEndPoint.add(latlngEnd);
		List<NaviLatLng> lstWayPoint=null;
		// The pass point becomes the single way point only after setDisplayPassPoint. Otherwise
		// null is passed and no way point is used.
		if(mIsPassPointDisplayed){
			lstWayPoint=new ArrayList<NaviLatLng>();
			lstWayPoint.add(new NaviLatLng(mPassPointPOI.latitude,mPassPointPOI.longitude));
		}

		//add new routeLine to record
				RouteLine newLine=new RouteLine();
				newLine.startPoint=mStartPointPOI;
				newLine.endPoint=mEndPointPOI;
				addNewLineRecord(newLine);
			
			// The dialog needs an activity context. The Handler binds to the calling thread's
			// looper, so call this from the UI thread; a voice request comes from the voice worker
			// thread and shows no dialog. The dialog closes itself after 10 s if no success or
			// failure callback has dismissed it.
			if(AMapNavi.getInstance(mContext).calculateDriveRoute(lstStartPoint, lstEndPoint, lstWayPoint, strategy)
					&& !isVoice){
					mProgressDialog = ProgressDialog.show(parentContext, "",
						"正在计算路径...");
			Handler handler = new Handler(); 
		       handler.postDelayed(new Runnable() { 
		           public void run() { 
		        	   if(mProgressDialog!=null&&mProgressDialog.isShowing())
								mProgressDialog.dismiss();
		           } 
		      }, 10000); 
			}
	}
	
	/**
	 * Registered with AMapNavi in init. It turns SDK callbacks into model state, view updates and
	 * message client calls. Callbacks with empty bodies are ignored.
	 */
	private AMapNaviListener mAmapNaviListener = new AMapNaviListener() {
		// Last value given to handleCamera. It makes the camera icon change only when the value
		// changes.
		int mDspCamera=0;//initial dsp camera  status
		// Last value given to handleLimitSpeed. It makes the limit view update only on a change.
		int mLimitSpeed=0;//initial limit speed value
		
		@Override
		public void onTrafficStatusUpdate() {
			
		}

		// Once this flag is set, onCalculateRouteSuccess ignores new route results until guidance
		// ends.
		@Override
		public void onStartNavi(int naviType) {
			Log.i(tag, "onStartNavi:" + naviType);
			
			mIsNavigating=true;
			
		}

		@Override
		public void onReCalculateRouteForYaw() {
			
		}

		@Override
		public void onReCalculateRouteForTrafficJam() {
			Log.i(tag, "onReCalculateRouteForTrafficJam");
		}

		// During guidance, the SDK location drives the same bearing, speed and position updates
		// that the GPS fix drives otherwise.
		@Override
		public void onLocationChange(AMapNaviLocation location) {
			Log.i(tag, "navi listener on locationChange");
			displayBearing(location.getBearing());
			displaySpeed(location.getSpeed());
			
			setCurrentPosition(location.getCoord().getLatitude(), location.getCoord().getLongitude());
		}

		@Override
		public void onInitNaviSuccess() {
			
			
		}

		@Override
		public void onInitNaviFailure() {
			
		}

		// Voice prompts play only while navigation voice is enabled in the settings.
		@Override
		public void onGetNavigationText(int type, String text) {
			if(AppModel.getInstance().getSettings().isNaviVoiceOn)
				playText(text);
		}

		// The message client can be null here, so it is checked before being told that guidance
		// has ended.
		@Override
		public void onEndEmulatorNavi() {
			Log.i(tag, "onEndEmulatorNavi");
			if(ObtezoApplication.getInstance().getMsgClient()!=null)
				ObtezoApplication.getInstance().getMsgClient().onAmapNavigating(false);
			ViewModel.getIns().resetNaviPage();
			mIsNavigating=false;
		}

		// Closes the dialog and clears it so the timer and later calls see no dialog. Reason 2 is
		// reported as a network problem and any other reason as bad input. Resetting isRoutePlaned
		// makes the next navigation click calculate again.
		@Override
		public void onCalculateRouteFailure(int reason) {
			if(mProgressDialog!=null&&mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if(reason==2){
				CarModel.getInstance().showToastInUIThread("路径计算失败，请检查网络");
				playText("路径计算失败，请检查网络");
			}else{
				CarModel.getInstance().showToastInUIThread("路径计算失败，请检查输入参数");
				playText("路径计算失败，请检查输入参数");
			}
			
			setRoutePlaned(false);
		}

		@Override
		public void onArrivedWayPoint(int wayPointIndex) {
			
		}

		// Announces arrival, resets the navigation page and clears the navigating flag, just as
		// onEndEmulatorNavi does.
		@Override
		public void onArriveDestination() {
			playText("到达目的地");
			
			Log.i(tag, "onArriveDestination");
			ViewModel.getIns().resetNaviPage();
			
			if(ObtezoApplication.getInstance().getMsgClient()!=null)
				ObtezoApplication.getInstance().getMsgClient().onAmapNavigating(false);
			mIsNavigating=false;
		}

		@Override
		public void onGpsOpenStatus(boolean enabled) {
			
		}

		@Override
		public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
		}

		// Forwards the maneuver icon, the distance left on the current step and on the whole
		// route, and the next road name. needResetLimitedSpeed must run before needHideCamera,
		// because needHideCamera clears the stored camera list.
		@Override
		public void onNaviInfoUpdate(NaviInfo naviInfo) {
			Log.i(tag,"Navi Model:"+naviInfo.getPathRetainDistance()
					+"step:"+naviInfo.getCurStepRetainDistance());
		
			int iconType=naviInfo.getIconType();
			// Icon types above 16 are sent as 9. For example, 20 becomes 9.
			if(iconType>16)
				iconType=9;
			
			ObtezoApplication.getInstance().getMsgClient().onStepInfo(iconType, naviInfo.getCurStepRetainDistance());
			
			ObtezoApplication.getInstance().getMsgClient().onLineInfo(naviInfo.getPathRetainDistance());
			if(needResetLimitedSpeed()){
				ObtezoApplication.getInstance().getMsgClient().onLimitSpeed(0,0);
			}
			if(needHideCamera()){
				ObtezoApplication.getInstance().getMsgClient().onCameraDistance(0,0,0);
			}
			
			String nextRoadName=naviInfo.getNextRoadName();
			
			ObtezoApplication.getInstance().getMsgClient().onNextRoadName(nextRoadName);
		}

		// A value of 1 shows the camera icon and any other value hides it. Nothing changes if the
		// value equals the last one.
		void handleCamera(int dsp){
			Log.i(tag,"dsp camera:"+dsp);
			if(mDspCamera!=dsp){
				mDspCamera=dsp;
				if(dsp==1){
					ViewModel.getIns().setViewVisible(R.id.meter_camera, 1);
				}else{
					ViewModel.getIns().setViewVisible(R.id.meter_camera, 0);
				}
			}
		}
		
		// A limit of 0 hides the limit view. Any other value is written as text and the view is
		// shown. Repeated values are skipped.
		void handleLimitSpeed(int limitSpeed){
			Log.d(tag,"limit speed:"+limitSpeed);
			if(mLimitSpeed!=limitSpeed){
				mLimitSpeed=limitSpeed;
				if(mLimitSpeed==0){
					ViewModel.getIns().setViewVisible(R.id.meter_limit_speed, 0);
				}else{
					String strLimitSpeed=String.valueOf(limitSpeed);
					ViewModel.getIns().setViewProperty(R.id.meter_limit_speed,strLimitSpeed);
					ViewModel.getIns().setViewVisible(R.id.meter_limit_speed, 1);
				}
			}
		}
		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo facilityInfo) {
			
		}

		@Override
		

		public void OnUpdateTrafficFacility(TrafficFacilityInfo facilityInfo) {
			
		}

		@Override
		
		public void hideCross() {
			Log.i("cross","hide Cross");
		}

		// Null lane arrays tell the message client to clear both lane displays.
		@Override
		public void hideLaneInfo() {
			ObtezoApplication.getInstance().getMsgClient().onLaneInfo(null);
			ObtezoApplication.getInstance().getMsgClient().onLaneInfoEx(null);
		}

		@Override
		public void notifyParallelRoad(int parallelRoadType) {
			
		}

		// Only logs the picture format and bitmap. Nothing is shown or saved.
		@Override
		public void showCross(AMapNaviCross cross) {
			Log.i("cross","showCross format"+cross.getPicFormat());
			Log.i("cross","showCross bm"+cross.getBitmap());
		}
		
		// Writes the bitmap as a full-quality PNG to the fixed path /sdcard/obtezo.png and
		// replaces any earlier file. The external storage directory it first reads is replaced by
		// that fixed path.
		void saveImageToCard(Bitmap bitmap){
			Log.i("cross","saveImageToCard");
			String file = "obtezo.png"; 
			
			File sdcardDir =Environment.getExternalStorageDirectory(); 
			sdcardDir = new File("/sdcard"); 
			file = sdcardDir.getPath() + "/" + file;

			FileOutputStream fileout = null;
			try {
			    fileout = new FileOutputStream(file);
			    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileout);
			} catch (FileNotFoundException e) {
			    e.printStackTrace();
				Log.i("cross","showCross exception");
			}			
		}

		// First sends one int per lane: 1 if recommended, else 0. Example: false, true, true gives
		// [0,1,1].
		@Override
		public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo,
				byte[] laneRecommendInfo) {
			int []laneInfo=new int[laneInfos.length];
			String laneStr="";
			for (int i = 0; i < laneInfo.length; i++) {
				laneInfo[i]=laneInfos[i].isRecommended()?1:0;
				laneStr+="  -  "+laneInfo[i];
			}
			Log.i(tag,"lane info "+laneInfo.length+":"+laneStr);
			ObtezoApplication.getInstance().getMsgClient().onLaneInfo(laneInfo);
			
			// The extended form is sent only when both byte arrays cover every lane. Otherwise
			// only the simple array above has been sent.
			if(laneBackgroundInfo.length<laneInfo.length||laneRecommendInfo.length<laneInfo.length)
				return;
			
			// The background and recommend values are interleaved per lane. Example for 3 lanes:
			// [b0,r0,b1,r1,b2,r2].
			int []laneInfoEx=new int[laneInfos.length*2];
			for (int i = 0; i < laneInfo.length; i++) {
				laneInfoEx[2 * i] = laneBackgroundInfo[i];
				laneInfoEx[2 * i + 1] = laneRecommendInfo[i];
				
			}
			
			laneStr="";
			for (int i = 0; i < laneInfoEx.length / 2; i++) {
				laneStr+="  -  "+laneInfoEx[2 * i] + "," + laneInfoEx[2 * i + 1];
			}
			Log.i(tag,"lane info Ex"+laneInfo.length+":"+laneStr);
			
			ObtezoApplication.getInstance().getMsgClient().onLaneInfoEx(laneInfoEx);				
		}

		@Override
		public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] facilityInfos) {
			
		}

		/**
		 * 自由模式拥堵信息回调
		 * @param congestionInfo
		 */
		@Override
		public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo congestionInfo) {
			
		}

		/**
		 * 自由模式统计信息回调
		 * @param stat
		 */
		@Override
		public void updateAimlessModeStatistics(AimLessModeStat stat) {
			
		}
		
		@Override
		public void onPlayRing(int ringType) {
			
		}

		@Override
		public void onServiceAreaUpdate(AMapServiceAreaInfo[] serviceAreaInfos) {
			
		}

		// A null or empty list is ignored, so the previous cameras stay stored. Each camera of
		// type 0 also sends its speed as a limit. Every camera sends its distance, flag 1 and its
		// type.
		@Override
		public void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos) {
			Log.i("map","camera count:"+(cameraInfos==null?0:cameraInfos.length));
			if(cameraInfos==null||cameraInfos.length==0)
				return;
			
			mCameraInfos = cameraInfos;
			for (int i = 0; i < cameraInfos.length; i++) {
				AMapNaviCameraInfo cameraInfo=cameraInfos[i];
				if(cameraInfo.getCameraType()==0)
					ObtezoApplication.getInstance().getMsgClient().onLimitSpeed(0,cameraInfo.getCameraSpeed());
				ObtezoApplication.getInstance().getMsgClient()
					.onCameraDistance(cameraInfo.getCameraDistance(),1,cameraInfo.getCameraType());
			}
		}


		// Results that arrive during guidance are skipped, so guidance keeps its own route.
		// Otherwise the route ids are stored, the route is marked as planned, and the route plan
		// screen is opened, or refreshed if it is already on top.
		@Override
		public void onCalculateRouteSuccess(int[] routeIds) {
			String strCurActivityName=ViewModel.getIns().getCurActivityName();
			if(!mIsNavigating){
				if(mProgressDialog!=null&&mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				Log.i(tag, "onCalculateMultipleRoutesSuccess:" + routeIds.length);
				for (int i = 0; i < routeIds.length; i++) {
				Log.i(tag, "id"+i+" :" + routeIds[i]);
				}
				setRouteIds(routeIds);
			
				setRoutePlaned(true);
			
				if(!strCurActivityName.equals(RoutePlanActivity.class.getSimpleName())){
					ViewModel.getIns().startActivity(RoutePlanActivity.class);
				}else{
					ViewModel.getIns().refreshView(ViewTag.TAG_ROUTE_VIEW);
				}
				
				startTimeCountDownForNavi();
			}
		}

		@Override
		public void onGetNavigationText(String text) {
			
		}

		@Override
		public void hideModeCross() {
			
		}

		@Override
		public void showModeCross(AMapModelCross modelCross) {
 		}

		
	};
	
	private void startTimeCountDownForNavi() {
    	
		
	}
      
    public void cancelTimeCountDown(){
    	
    }
	
	/**
	 * Called only from init. The client reports to this object in high-accuracy mode and starts at
	 * once.
	 */
	private void initLocation(){
		mLocationClient = new AMapLocationClient(mContext);
		mLocationOption = new AMapLocationClientOption();
		//设置定位监听
		mLocationClient.setLocationListener(this);
		//设置为高精度定位模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}
	
	/**
	 * Does nothing before init has created the client.
	 */
	public void startLocation(){
		if(mLocationClient!=null){
			mLocationClient.startLocation();
		}		
	}
	
	public void stopLocation(){
		if(mLocationClient!=null)
			mLocationClient.stopLocation();
	}
	
	/**
	 * Every result stops the client. On failure, message MSG_CHECK_NETWORK is posted to retry after 10 s. The
	 * city is taken only while none is stored, and the place name is reported to AppModel only
	 * once per run.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if(location==null||location.getErrorCode()!= 0){
			// 定位失败后延时重新定位
			Log.i(tag,"gps listener onLocation failed");
			mLocationClient.stopLocation();
		
			delayToStartLocation();
		
			return;
		}
		
		Log.i(tag,"gps listener onLocationChanged");
		setCurrentPosition(location.getLatitude(), location.getLongitude());
		
		// The city is filled in only while none is stored, so a saved or earlier city is never
		// replaced.
		if(getCurCityName().equals("")){
			setCurCityName(location.getCity());
		}
		
		if(!bGotLocation){
			String placeName = location.getProvince()+location.getCity()+location.getDistrict();
			if(placeName!=null&&!placeName.isEmpty()){
				AppModel.getInstance().onGetLocation(placeName);
				bGotLocation=true;
			}
		}
		
		// Stopping after each success makes every start give a single fix. startLocation or
		// checkNetworkStartLocation must start the client again.
		mLocationClient.stopLocation();	
	}

	/**
	 * Schedules MSG_CHECK_NETWORK on the message client's handler after 10000 ms. Without a
	 * handler nothing is scheduled.
	 */
	private void delayToStartLocation(){
		Handler msgHandler=ObtezoApplication.getInstance().getMsgClient().getMsgHandler();
		if(msgHandler!=null){
			msgHandler.sendEmptyMessageDelayed(CarAssistService.MSG_CHECK_NETWORK, 10000);
		}			
	}
	
	/**
	 * Starts location at once if a network is connected. Otherwise it schedules another check 10 s
	 * later, so this repeats until a network is up.
	 */
	public void checkNetworkStartLocation(){
		if(isNetworkAvailable()){
			Log.i(tag,"isNetworkAvailable start location");
			startLocation();
			return ;
		}
		delayToStartLocation();
		Log.i(tag,"delayToStartLocation");
	}
	
	/**
	 * True if any network reports the CONNECTED state. False when there is no context or no
	 * network info.
	 */
	public boolean isNetworkAvailable() {

		if (mContext != null) {
			ConnectivityManager mgr = (ConnectivityManager) mContext
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] info = mgr.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Set once a non-empty place name has been sent to AppModel, which blocks further reports
	 * while the app runs.
	 */
	boolean bGotLocation=false;
	
	/**
	 * Saves places, favourites and route records.
	 */
	public void deInit(){
		storeNaviUserData();
	}
	
	/**
	 * Each time the start page is entered, the start is reset to the current position and a start
	 * point the user picked is dropped.
	 */
	public void onEnterPage(int pageId){
		Log.i(tag,"onPageResume:"+pageId);
		switch (pageId) {
		case PageDefine.PAGE_NAVI_START:
			setStartPointToCurPostion();
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * For real and simulated navigation, the first click calculates a route. After a success, the
	 * next click opens SimpleNaviActivity with the isemulator extra. That activity is started from
	 * mContext, not from the context passed in.
	 */
	public void onClkView(Context context,int viewId){
		switch (viewId) {
		case R.id.true_navi://真实导航
		{
			if (!isRoutePlaned()) {
				calculateRoute(context);
			} else {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isemulator", false);
				Intent nagivationIntent = new Intent(
						mContext,
						SimpleNaviActivity.class);
				nagivationIntent.putExtras(bundle);
				mContext.startActivity(nagivationIntent);
			}
		}
			break;
		case R.id.emulator_navi://模拟导航
		{
			if(!isRoutePlaned()){
				calculateRoute(context);
			}else{
				Bundle bundle = new Bundle();
				bundle.putBoolean("isemulator", true);
				Intent nagivationIntent = new Intent(
						mContext,
						SimpleNaviActivity.class);
				nagivationIntent.putExtras(bundle);
				mContext.startActivity(nagivationIntent);
			}
		}
			break;
		case R.id.return_trip:
			exchangeStartAndEnd(context);
			break;
		case R.id.set_navi_strategy:
			ViewModel.getIns().jumpPage(PageDefine.PAGE_NAVI_STRATEGY);
			break;
		case R.id.navi_strategy_back:
			ViewModel.getIns().jumpPage(PageDefine.PAGE_NAVI_SELECT);
			break;
		case R.id.navi_strategy_congestion:
		case R.id.navi_strategy_highspeed:
		case R.id.navi_strategy_cost:
		case R.id.navi_strategy_avoid_highspeed:
			onClkStrategy(viewId);
			break;
		case R.id.navi_set_day_night_mode:
			ViewModel.getIns().refreshView(R.id.navi_set_day_night_mode);
			break;
		
		// Toggles the setting and shows the new state as 1 or 0.
		case R.id.navi_set_traffic_voice:{
			setTrafficVoiceOn(!isTrafficVoiceOn());
			ViewModel.getIns().setViewProperty(viewId,isTrafficVoiceOn()?1:0);
		}
			break;
		case R.id.navi_set_navi_voice:{
			AppModel.getInstance().getSettings().isNaviVoiceOn=!AppModel.getInstance().getSettings().isNaviVoiceOn;
			int isChecked=AppModel.getInstance().getSettings().isNaviVoiceOn?1:0;
			ViewModel.getIns().setViewProperty(viewId,isChecked);
		}
			break;
		case R.id.simple_navi_set_back:
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_NAVI);
			break;
		case R.id.navi_set_route_detail:
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ROUTE_DETAIL);
			break;
			default:
				break;
		}
	}
	
	public boolean isHomeSet(){
		return mHomePoi!=null;
	}
	
	public void goHome(Context context){
		goHome(context, false);
	}
	
	/**
	 * A home address that is not set is ignored by setEndPoint, so the route goes to the previous
	 * destination. isVoice is true for a voice command.
	 */
	public void goHome(Context context, boolean isVoice){
		setEndPoint(mHomePoi);
		requestCalculateRoute(context, isVoice);
	}
	
	public boolean isOfficeSet(){
		return mOfficePoi!=null;
	}
	
	public void gotoOffice(Context context){
		gotoOffice(context, false);
	}
	
	/**
	 * Works like goHome but uses the office address.
	 */
	public void gotoOffice(Context context, boolean isVoice){
		setEndPoint(mOfficePoi);
		requestCalculateRoute(context, isVoice);
	}
	
	/**
	 * Null is accepted and clears the address. The change is saved to storage at once.
	 */
	public void setHomeAddress(ShortPOI shortPOI){
		mHomePoi=shortPOI;
		storeNaviUserData();
	}
	
	public void setOfficeAdress(ShortPOI shortPOI){
		mOfficePoi=shortPOI;
		storeNaviUserData();
	}
	
	public void requestCalculateRoute(Context context) {
		requestCalculateRoute(context, false);
	}
	
	/**
	 * Stops any running guidance first. This clears the navigating flag, so
	 * onCalculateRouteSuccess will not ignore the new route. isVoice is true for a voice command,
	 * which runs on the voice worker thread.
	 */
	public void requestCalculateRoute(Context context, boolean isVoice) {
		ShortPOI startPoi=getStartPoint();
		ShortPOI endPoi=getEndPoint();
		
		if(startPoi==null){
			CarModel.getInstance().showToastInUIThread("尚未定位成功，请稍等");
			return;
		}
		
		if(endPoi==null){
			CarModel.getInstance().showToastInUIThread("目的地为空");
			return;
		}
		
		Log.i(tag,"requestCalculateRoute start:"+startPoi.latitude+","+startPoi.longitude);
		Log.i(tag,"requestCalculateRoute end:"+endPoi.latitude+","+endPoi.longitude);
		
		// Guidance stops before the flag is cleared, so the new result is not ignored.
		AMapNavi.getInstance(mContext).stopNavi();
		mIsNavigating=false;
		getInstance().calculateRoute(context, isVoice);
	}
	
	/**
	 * True between onStartNavi and the end callbacks, endAmpNaviGuide, onNaviStop or
	 * requestCalculateRoute.
	 */
	public boolean isAmapNavigating(){
		return mIsNavigating;
	}
	
	public void onNaviStop(){
		mIsNavigating=false;
	}
	
	/**
	 * Ends AMap guidance as the navigation screen's cancel does, then brings the home page back.
	 */
	public void endAmpNaviGuide(){
		AMapNavi.getInstance(mContext).stopNavi();
		if(ObtezoApplication.getInstance().getMsgClient()!=null)
			ObtezoApplication.getInstance().getMsgClient().onAmapNavigating(false);
		onNaviStop();
		ViewModel.getIns().resetNaviPage();
		ViewModel.getIns().jumpPage(PageDefine.PAGE_HOME);
	}
	
	ToureDevCodec toureCodec=new ToureDevCodec();
	/**
	 * Toggles one strategy flag between 0 and 1. Highway first cannot be combined with avoid
	 * highways or avoid tolls, so each clears the other. Example: highway 0, avoid highways 1,
	 * avoid tolls 1. A click on highway gives 1, 0, 0 and updates all three views. Avoid
	 * congestion is independent of the others. calculateRoute reads the new values the next time
	 * it runs.
	 */
	void onClkStrategy(int id) {
		int value = 0;

		switch (id) {
		case R.id.navi_strategy_congestion: // 避开拥堵
			value = getSettings().mCongestion == 1 ? 0 : 1;
			getSettings().mCongestion = value;
			ViewModel.getIns().setViewProperty(R.id.navi_strategy_congestion,value);
			break;
		case R.id.navi_strategy_highspeed: // 高速优先
			value = getSettings().mHighSpeed == 1 ? 0 : 1;
			getSettings().mHighSpeed = value;
			if (getSettings().mHighSpeed == 1
					&& getSettings().mAvoidHighSpeed == 1) {
				getSettings().mAvoidHighSpeed = 0;
				ViewModel.getIns().setViewProperty(R.id.navi_strategy_avoid_highspeed,getSettings().mAvoidHighSpeed);
			}
			if (getSettings().mHighSpeed == 1 && getSettings().mCost == 1) {
				getSettings().mCost = 0;
				ViewModel.getIns().setViewProperty(R.id.navi_strategy_cost,getSettings().mCost);
			}
			ViewModel.getIns().setViewProperty(R.id.navi_strategy_highspeed,getSettings().mHighSpeed);
			break;
		case R.id.navi_strategy_cost: // 避免收费
			value = getSettings().mCost == 1 ? 0 : 1;
			getSettings().mCost = value;
			if (getSettings().mCost == 1 && getSettings().mHighSpeed == 1) {
				getSettings().mHighSpeed = 0;
				ViewModel.getIns().setViewProperty(R.id.navi_strategy_highspeed,getSettings().mHighSpeed);
			}
			ViewModel.getIns().setViewProperty(R.id.navi_strategy_cost,getSettings().mCost);
			break;
		case R.id.navi_strategy_avoid_highspeed: // 不走高速
			value = getSettings().mAvoidHighSpeed == 1 ? 0 : 1;
			getSettings().mAvoidHighSpeed = value;
			if (getSettings().mAvoidHighSpeed == 1
					&& getSettings().mHighSpeed == 1) {
				getSettings().mHighSpeed = 0;
				ViewModel.getIns().setViewProperty(R.id.navi_strategy_highspeed, getSettings().mHighSpeed);
			}
			ViewModel.getIns().setViewProperty(R.id.navi_strategy_avoid_highspeed,getSettings().mAvoidHighSpeed);
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Opens the POI search with requestCode 5. onClkSetOfficeAddress does the same with 6 and a
	 * different prompt.
	 */
	public void onClkSetHomeAddress() {
		Context context=ViewModel.getIns().getCurContext();
		playText("设置家的地址");
		Intent intent=new Intent(context,PoiSearchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("requestCode", 5);
		context.startActivity(intent);
	}

	public void onClkSetOfficeAddress() {
		Context context=ViewModel.getIns().getCurContext();
		playText("设置公司地址");
		Intent intent=new Intent(context,PoiSearchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("requestCode", 6);
		context.startActivity(intent);
	}
	 	// 调头
	public void onClkReturnTrip(Context context) {
			exchangeStartAndEnd(context);
		}
}
