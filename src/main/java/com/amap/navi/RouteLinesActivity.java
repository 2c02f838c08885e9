/*
 * Shows the route-planning start screen: a list of past routes read from NaviModel, shortcuts for
 * home, office, return trip and route settings, and a car-number label taken from the AppModel
 * settings. onCreate builds the views, fills the history list and slides the scroller and title
 * into place, and onResume refreshes the home, office and car-number labels. Tapping a history row
 * writes its start and end into NaviModel and asks it to calculate a route. Deletions go through a
 * confirm dialog, after which refreshLinesRecord rebuilds the row maps the adapter shows.
 * onActivityResult turns a returned POI into a ShortPOI start or end point for NaviModel.
 */
package com.amap.navi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.obtezo.carassist.MyActivity;
import cn.obtezo.changanhud.R;
import cn.obtezo.entity.RouteLine;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteLinesActivity extends  MyActivity implements View.OnClickListener {
	
	private static final String tag = "navi";

	TextView vCarNumber;
	View vTitleFrame;
	
	private ImageView mRouteBackView;	
	ScrollView mScrollerView;
	
	ListView historyView;
	SimpleAdapter historyPOIsAdapter = null;
	/**
	 * historyLinesData is the list instance handed to historyPOIsAdapter; refreshLinesRecord
	 * refills it in place, so it must not be swapped for a new list once the adapter exists.
	 */
	ArrayList<Map<String, Object>> historyLinesData = null;
	View vClearRecords;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "RoutePlan onCreate");
		super.setMyContentView(R.layout.activity_route_lines);	
		// initView must run before initHistoryLines, which shows or hides vClearRecords and posts
		// to mScrollerView, both of which are looked up in initView.
		initView(savedInstanceState);
		initHistoryLines();
		startScrollerAnimation();
	}


	void startScrollerAnimation() {
		// Offsets are in pixels: the scroller starts 500 below its place and the title 100 above,
		// and both ease into place over 400 ms, so they arrive at their layout positions together.
		TranslateAnimation scrollerAnimate = new TranslateAnimation(0, 0, 500, 0);
		TranslateAnimation titleAnimate = new TranslateAnimation(0, 0, -100, 0);
		
		scrollerAnimate.setDuration(400);
		titleAnimate.setDuration(400);
	    scrollerAnimate.setInterpolator(new DecelerateInterpolator());
		titleAnimate.setInterpolator(new DecelerateInterpolator());
	    
		mScrollerView.startAnimation(scrollerAnimate);
		vTitleFrame.startAnimation(titleAnimate);
	}
		
	private void initView(Bundle savedInstanceState) {		
		vTitleFrame = mViewRoot.findViewById(R.id.title_frame);
		mScrollerView = (ScrollView)mViewRoot.findViewById(R.id.scroller);
		mRouteBackView = (ImageView)mViewRoot.findViewById(R.id.route_plan_back);
		mViewRoot.findViewById(R.id.return_trip).setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_lines_naviset).setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_lines_carinfo_set).setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_set_home_address).setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_set_office_address).setOnClickListener(this);

		mViewRoot.findViewById(R.id.set_end_point).setOnClickListener(this);
		
		vCarNumber = (TextView)mViewRoot.findViewById(R.id.routeline_carnumber);

		// A car number shorter than three characters, such as an empty one, shows a fixed prompt
		// label instead; updateViews applies the same rule on every resume.
		String carNumber = AppModel.getInstance().getSettings().mCarNumber;
		String carNumberText = carNumber;
	    if ( carNumber.length() < 3) {
	    	carNumberText = "车辆设置";
	    }
		vCarNumber.setText(carNumberText);
		
		mRouteBackView.setOnClickListener(this);
	
		
		vClearRecords =  mViewRoot.findViewById(R.id.delete_history_record);
		vClearRecords.setOnClickListener(this);
		
	}
	void initHistoryLines() {
		historyView = (ListView) mViewRoot.findViewById(R.id.history_lines);
		final List<RouteLine> lstRouteLine = NaviModel.getInstance().getRouteLines();
		
		// With no saved routes both the list and the clear button are hidden and no adapter is
		// created, so historyPOIsAdapter stays null.
		if (lstRouteLine == null || lstRouteLine.size() == 0) {
			historyView.setVisibility(View.GONE);
			vClearRecords.setVisibility(View.GONE);
			
			return;
		}
		
		historyView.setVisibility(View.VISIBLE);
		vClearRecords.setVisibility(View.VISIBLE);
		
		// Each row map stores the start title under "name" and the end title under "address"; the
		// from/to arrays below bind those keys to result_name and result_address in
		// item_lines_record, so row i shows route i.
		historyLinesData = new ArrayList<Map<String,Object>>();
		for (RouteLine line : lstRouteLine) {
			Map<String,Object> item = new HashMap<String,Object>();
			item.put("name", line.startPoint.title);
			item.put("address", line.endPoint.title);
			historyLinesData.add(item);
		}		
		
		historyPOIsAdapter = new SimpleAdapter(this, historyLinesData, R.layout.item_lines_record,
				new String[] {"name",  "address"  },
		         new int[] { R.id.result_name, R.id.result_address }
		 );
		historyView.setAdapter(historyPOIsAdapter);
		
		historyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// lstRouteLine is the list captured when initHistoryLines ran; the bound check
				// ignores any position past its end.
				if (pos < lstRouteLine.size()) {
					RouteLine line = lstRouteLine.get(pos);
					Log.i(tag, "isStartPoint cur pos:"+line.startPoint.isCurrentPosition);
					// Start and end are both set before requestCalculateRoute, which receives this
					// activity.
					NaviModel.getInstance().setStartPoint(line.startPoint);
					NaviModel.getInstance().setEndPoint(line.endPoint);
					NaviModel.getInstance().requestCalculateRoute(RouteLinesActivity.this);
				}
			}
		});
		
		// Posted instead of called now, so the scroll runs from the message queue after the
		// current setup work; fullScroll(FOCUS_UP) leaves the scroller at its top once the list
		// has been filled.
		mScrollerView.post(new Runnable() {
		    @Override
		    public void run() {
		        mScrollerView.fullScroll(ScrollView.FOCUS_UP);
		    }
		});
		
		
		historyView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

    	    @Override
    	    public boolean onItemLongClick(AdapterView<?> adapter, 
    	     View view, int pos, long id) {

    	    	// Looks up the route by position in the same captured list and hands it to a
    	    	// confirm dialog; returning true consumes the press so no item click follows it.
    	    	RouteLine line = lstRouteLine.get(pos);
    	    	onLongClkRouteLineItem(line);
    	         return true;
    	     }
    	});
	}

	@Override
	public void onClick(View v) {
		// Request codes put in the search intents: 1 end point, 2 start point, 5 home, 6 office.
		// The switch in onActivityResult handles only 1 and 2.
		switch (v.getId()) {
		case R.id.delete_history_record:
			onClkDeleteHistoryRecord();
			break;
		case R.id.route_plan_back:
			finish();
			break;
		case R.id.start_point:
			{
				Intent naviIntent = new Intent(this, PoiSearchActivity.class);
				// FLAG_ACTIVITY_NO_HISTORY keeps the search screen off the back stack once the
				// user leaves it.
				naviIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				naviIntent.putExtra("requestCode", 2);
				startActivity(naviIntent);
			}
			break;
		case R.id.set_end_point:
			{
				Intent naviIntent = new Intent(this,PoiSearchActivity.class);
				naviIntent.putExtra("requestCode", 1); 
				naviIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(naviIntent);
			}
			break;
			
		case R.id.return_trip:
			// The return trip swaps the points of the last route, so it needs a destination.
			if (NaviModel.getInstance().getEndPoint() != null)
				NaviModel.getInstance().onClkReturnTrip(this);
			break;
			
		case R.id.map_lines_naviset:
			ViewModel.getIns().jumpPage(PageDefine.PAGE_SETTING_NAVI);
			break;
			
		case R.id.map_set_home_address:
			onClkGoHome();
			break;
		case R.id.map_set_office_address:
			onClkGo2Office();
			break;
		case R.id.map_lines_carinfo_set:
			Intent intent = new Intent(this, CarInfoSetActivity.class);
			// The car number this screen may change is shown again by updateViews when this
			// activity resumes.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
	}
	
	protected void onLongClkRouteLineItem(final RouteLine line) {
		// A null route opens no dialog.
		if (line == null)
			return;
		Log.d("fixing", "onLongClkItem");
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("确定删除该记录吗");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which)
            {
            	// Deletes in NaviModel first, then refreshLinesRecord re-reads the list, so the
            	// rows match the model.
            	NaviModel.getInstance().deleteRouteLine(line);
            	refreshLinesRecord();
            }
        });
		dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();	
	}
	
	@SuppressWarnings("deprecation")
	void onClkDeleteHistoryRecord() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(null);
		dialog.setMessage("清空历史记录?");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which)
            {
            	// Clears every route in NaviModel; the refresh that follows finds an empty list
            	// and hides both the list and the clear button.
            	NaviModel.getInstance().deleteAllLinesRecord();
            	refreshLinesRecord();
            }
        });
		dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();	
	}
	
	/**
	 * Precondition: historyPOIsAdapter exists. Both callers are the delete dialogs, reached only
	 * from rows and the clear button that initHistoryLines shows when routes exist, and that same
	 * path creates the adapter.
	 */
	void refreshLinesRecord() {	
		if (historyLinesData == null) {
			historyLinesData = new ArrayList<Map<String,Object>>();			
		}
		else {
			// Cleared in place rather than replaced because SimpleAdapter keeps a reference to
			// this list; notifyDataSetChanged then redraws from the refilled rows.
			historyLinesData.clear();
		}

		List<RouteLine> lstRouteLine = NaviModel.getInstance().getRouteLines();		
		// On an empty result the rows were already cleared above, so hiding the list and button
		// and returning before notifyDataSetChanged shows nothing stale.
		if (lstRouteLine == null || lstRouteLine.size() == 0) {
			historyView.setVisibility(View.GONE);
			vClearRecords.setVisibility(View.GONE);
			
			return;
		}
		
		historyView.setVisibility(View.VISIBLE);
		vClearRecords.setVisibility(View.VISIBLE);
		
		for (RouteLine line : lstRouteLine) {
			Map<String,Object> item = new HashMap<String,Object>();
			item.put("name", line.startPoint.title);
			item.put("address", line.endPoint.title);
			
			historyLinesData.add(item);		
		}		
		
		historyPOIsAdapter.notifyDataSetChanged();
	}
	
	void onClkGoHome() {
		// With a home address set, a spoken prompt plays and NaviModel starts the route home;
		// otherwise the prompt asks for an address and the search screen opens with request code
		// 5.
		if (NaviModel.getInstance().isHomeSet() ) {
			NaviModel.getInstance().playText("回家");
			NaviModel.getInstance().goHome(this);			
		}		
		else {
			NaviModel.getInstance().playText("设置家的地址");
			Intent naviIntent = new Intent(this, PoiSearchActivity.class);
			naviIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			naviIntent.putExtra("requestCode", 5);
			startActivity(naviIntent);
			
		}
	}
	
	void onClkGo2Office() {
		// Same flow as onClkGoHome, but it checks the office address and uses request code 6.
		if (NaviModel.getInstance().isOfficeSet() ) {
			NaviModel.getInstance().playText("到公司");
			NaviModel.getInstance().gotoOffice(this);
		}
		else {
			NaviModel.getInstance().playText("设置公司地址");
			Intent naviIntent = new Intent(this, PoiSearchActivity.class);
			naviIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			naviIntent.putExtra("requestCode", 6);
			startActivity(naviIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Codes 1 and 2 match the end-point and start-point searches started from onClick; any
		// other code is ignored.
		switch (requestCode) {
		case 1:
			// A result code of RESULT_CANCELED means a POI was picked. Both the intent and its "PoiItem" extra
			// must then be non-null.
			if (resultCode == RESULT_CANCELED)
			{
				PoiItem poiItem = (PoiItem)intent.getExtras().getParcelable("PoiItem");
				Log.d(tag, "get end point"+poiItem.getCityName());
				// The picked POI is copied field by field into a ShortPOI: id, title, snippet as
				// address, and latitude and longitude from its LatLonPoint.
				ShortPOI endPoint = new ShortPOI();
				endPoint.id = poiItem.getPoiId();
				endPoint.title = poiItem.getTitle();
				endPoint.address = poiItem.getSnippet();
				endPoint.latitude = poiItem.getLatLonPoint().getLatitude();
				endPoint.longitude = poiItem.getLatLonPoint().getLongitude();
				
				NaviModel.getInstance().setEndPoint(endPoint);
				NaviModel.getInstance().addNewUsedPOI(endPoint);
			}
			break;
		case 2:
			if (resultCode == RESULT_CANCELED)
			{
				PoiItem poiItem = (PoiItem)intent.getExtras().getParcelable("PoiItem");
				ShortPOI startPoint = new ShortPOI();
				startPoint.id = poiItem.getPoiId();
				startPoint.title = poiItem.getTitle();
				startPoint.address = poiItem.getSnippet();
				startPoint.latitude = poiItem.getLatLonPoint().getLatitude();
				startPoint.longitude = poiItem.getLatLonPoint().getLongitude();			
				NaviModel.getInstance().setStartPoint(startPoint);
				NaviModel.getInstance().addNewUsedPOI(startPoint);
			}
			else if (resultCode == RESULT_OK)
			{
				
				// For the start point, RESULT_OK means the current position is used instead of a
				// picked POI.
				NaviModel.getInstance().setStartPointToCurPostion();
				
				NaviModel.getInstance().getStartPoint();
			}
			break;
		default:
			break;
		}		
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the activity; the key still goes on to super.onKeyUp, whose result is
		// returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			finish();						
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "RoutePlan onResume");
		// Refreshing on every resume makes changes made on screens opened from here visible on
		// return.
		updateViews();
	}
	
	void updateViews() {
		ShortPOI home = NaviModel.getInstance().getHomeAddress();
		// A label changes only when that address is set, so an unset home or office keeps the text
		// from the layout.
		if ( home != null ) {
			TextView tv =  ((TextView)mViewRoot.findViewById(R.id.map_home_address));
			tv.setText(home.title);
		}
			
		ShortPOI office = NaviModel.getInstance().getOfficeAddress();
		if ( office != null ) {
			TextView tv  = ((TextView)mViewRoot.findViewById(R.id.map_office_address));
			tv.setText(office.title);
		}
		
		// Same car-number rule as in initView.
		String carNumber = AppModel.getInstance().getSettings().mCarNumber;
		String carNumberText = carNumber;
	    if ( carNumber.length() < 3) {
	    	carNumberText = "车辆设置";
	    }
		vCarNumber.setText(carNumberText);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d("ui", "RouteNaviAcitivity onPause");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("ui", "RouteNaviAcitivity onDestory");
	}
}
