/*
 * Shows up to three alternative navigation routes held by the AMapNavi singleton, with each
 * route's distance and travel time, and lists the guide entries of the selected route. onCreate
 * calls init, which binds the views and click listeners and then calls initRouteDetailView; that
 * builds the list and adapter and calls showRouteInfos. showRouteInfos reads the route ids from
 * NaviModel, shows one row per route, fills the row labels through showRouteDetail and reapplies
 * the stored selection through onRouteSelected. Tapping a row selects that route in both NaviModel
 * and AMapNavi and rebuilds lstRouteDetail. The two navigation buttons start SimpleNaviActivity
 * with an "isemulator" flag, and back handling depends on the previous page recorded by ViewModel.
 */
package com.amap.navi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obtezo.adapter.RouteDetailAdapter;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.changanhud.R;
import cn.obtezo.entity.RouteDetailItem;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RouteDetailActivity extends MyActivity implements View.OnClickListener {

	private TextView tvEmulatorNavi;
	private TextView tvTrueNavi;

	/**
	 * Rows for routes at positions 0, 1 and 2 of NaviModel's route id array; the time and distance
	 * labels below belong to the same rows.
	 */
	private View vRoute1;
	private View vRoute2;
	private View vRoute3;
	private TextView tvTimeRoute1;
	private TextView tvDistanceRoute1;
	private TextView tvTimeRoute2;
	private TextView tvDistanceRoute2;
	private TextView tvTimeRoute3;
	private TextView tvDistanceRoute3;

	RouteDetailAdapter routeDetailAdapter = null;
	ListView routeDetailView;

	/**
	 * onRouteSelected clears and refills this same instance and then notifies routeDetailAdapter,
	 * so the instance given to the adapter is the one kept up to date.
	 */
	List<RouteDetailItem> lstRouteDetail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_route_detail);
		this.init(savedInstanceState);
	}

	private void init(Bundle savedInstanceState) {
		View btnBack = this.mViewRoot.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		this.tvEmulatorNavi = (TextView) this.findViewById(R.id.emulator_navi);
		this.tvTrueNavi = (TextView) this.findViewById(R.id.true_navi);
		this.tvEmulatorNavi.setOnClickListener(this);
		this.tvTrueNavi.setOnClickListener(this);

		this.vRoute1 = this.findViewById(R.id.route1);
		this.vRoute2 = this.findViewById(R.id.route2);
		this.vRoute3 = this.findViewById(R.id.route3);

		this.vRoute1.setOnClickListener(this);
		this.vRoute2.setOnClickListener(this);
		this.vRoute3.setOnClickListener(this);

		this.tvDistanceRoute1 = (TextView) this.findViewById(R.id.route1_distance);
		this.tvDistanceRoute2 = (TextView) this.findViewById(R.id.route2_distance);
		this.tvDistanceRoute3 = (TextView) this.findViewById(R.id.route3_distance);
		this.tvTimeRoute1 = (TextView) this.findViewById(R.id.route1_time);
		this.tvTimeRoute2 = (TextView) this.findViewById(R.id.route2_time);
		this.tvTimeRoute3 = (TextView) this.findViewById(R.id.route3_time);

		// Must run last, because it ends in showRouteInfos, which writes to the row views and
		// labels bound above.
		this.initRouteDetailView();
	}

	// 显示的路线个数
	private void showRouteView(int count) {
		// Any count other than 1, 2 or 3 leaves every row's visibility as it was; for example,
		// four route ids change nothing here.
		switch (count) {
		case 1:
			this.vRoute1.setVisibility(View.VISIBLE);
			this.vRoute2.setVisibility(View.GONE);
			this.vRoute3.setVisibility(View.GONE);
			break;
		case 2:
			this.vRoute1.setVisibility(View.VISIBLE);
			this.vRoute2.setVisibility(View.VISIBLE);
			this.vRoute3.setVisibility(View.GONE);
			break;
		case 3:
			this.vRoute1.setVisibility(View.VISIBLE);
			this.vRoute2.setVisibility(View.VISIBLE);
			this.vRoute3.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void initRouteDetailView() {
		routeDetailView = (ListView) this.mViewRoot.findViewById(R.id.search_results);
		lstRouteDetail = new ArrayList<RouteDetailItem>();
		routeDetailAdapter = new RouteDetailAdapter(lstRouteDetail, this);
		routeDetailView.setAdapter(routeDetailAdapter);
		routeDetailView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				Log.d("navi", "onItemClick:" + pos);
			}
		});
		// Runs after the adapter is set, because onRouteSelected ends by calling
		// notifyDataSetChanged on it.
		this.showRouteInfos();
	}

	private void showRouteInfos() {
		int[] routeIds = NaviModel.getInstance().getRouteIds();

		// With no routes, the rows keep their layout state and the guide list stays empty.
		if (routeIds == null || routeIds.length <= 0) {
			return;
		}

		showRouteView(routeIds.length);

		this.showRouteDetail();

		// Restores the index stored by an earlier selection; onRouteSelected ignores an index past
		// the last route.
		int selectedIndex = NaviModel.getInstance().getSelectedRouteIndex();
		onRouteSelected(selectedIndex);
	}

	private void showRouteDetail() {

		int[] routeIds = NaviModel.getInstance().getRouteIds();
		if (routeIds == null || routeIds.length <= 0) {
			return;
		}

		// Several routes are looked up by id in getNaviPaths, while a single route comes from
		// getNaviPath.
		if (routeIds.length > 1) {
			HashMap<Integer, AMapNaviPath> naviPaths = AMapNavi.getInstance(this).getNaviPaths();

			if (naviPaths == null) {
				return;
			}
			int index = 0;
			// Walks ids in array order, so the id at position i fills row i+1; the loop stops once
			// three rows are filled.
			for (int routeId : routeIds) {
				AMapNaviPath naviPath = naviPaths.get(routeId);
				// Converts metres to kilometres, truncated to one decimal: 12345 m gives 123.45,
				// cut to 123, which shows as 12.3; 12399 m also shows 12.3.
				double length = (int) (naviPath.getAllLength() / 1000.0 * 10) / 10.0;
				// getAllTime is split into hours and whole minutes, dropping leftover seconds:
				// 3725 s gives hour 1 and minute (3725-3600)/60 = 2, shown as "1小时2分钟"; 59 s shows
				// "0分钟".
				int hour = naviPath.getAllTime() / 3600;
				int minute = (naviPath.getAllTime() - hour * 3600) / 60;
				String strDistance = String.valueOf(length) + "公里";
				String strTime = String.valueOf(minute) + "分钟";
				if (hour > 0) {
					strTime = String.valueOf(hour) + "小时" + strTime;
				}
				switch (index) {
				case 0:
					this.tvDistanceRoute1.setText(strDistance);
					this.tvTimeRoute1.setText(strTime);
					break;

				case 1:
					this.tvDistanceRoute2.setText(strDistance);
					this.tvTimeRoute2.setText(strTime);
					break;

				case 2:
					this.tvDistanceRoute3.setText(strDistance);
					this.tvTimeRoute3.setText(strTime);
					break;

				default:
					break;
				}
				index++;
				if (index >= 3) {
					break;
				}
			}
		} else if (routeIds.length == 1) {
			// The single-route case fills only the first row, using the same formatting as above.
			AMapNaviPath naviPath = AMapNavi.getInstance(this).getNaviPath();
			if (naviPath == null) {
				return;
			}
			double length = (int) (naviPath.getAllLength() / 1000.0 * 10) / 10.0;
			int hour = naviPath.getAllTime() / 3600;
			int minute = (naviPath.getAllTime() - hour * 3600) / 60;
			String strDistance = String.valueOf(length) + "公里";
			String strTime = String.valueOf(minute) + "分钟";
			if (hour > 0) {
				strTime = String.valueOf(hour) + "小时" + strTime;
			}

			this.tvDistanceRoute1.setText(strDistance);
			this.tvTimeRoute1.setText(strTime);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this activity to ViewModel as the route detail page each time it comes to the
		// front.
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_ROUTE_DETAIL, this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key runs onBack, and the event is still passed on to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
			this.onBack();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * When the previous page number is PAGE_NAVI_SIMPLE_SET the app jumps to page PAGE_SIMPLE_NAVI rather than closing this
	 * screen.
	 */
	private void onBack() {
		if (ViewModel.getIns().getPrevPage() == PageDefine.PAGE_NAVI_SIMPLE_SET) {
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_NAVI);
		} else {
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.onBack();
			break;

		case R.id.emulator_navi:
			Bundle bundle1 = new Bundle();
			// Both navigation buttons start the same activity; they differ only in this flag's
			// value.
			bundle1.putBoolean("isemulator", true);
			Intent routeIntent1 = new Intent(this, SimpleNaviActivity.class);
			routeIntent1.putExtras(bundle1);
			startActivity(routeIntent1);
			break;

		case R.id.true_navi:
			Bundle bundle = new Bundle();
			bundle.putBoolean("isemulator", false);
			Intent routeIntent = new Intent(this, SimpleNaviActivity.class);
			routeIntent.putExtras(bundle);
			startActivity(routeIntent);
			break;

		case R.id.route1:
			// Row numbers map to positions in the route id array, not to route ids.
			this.onRouteSelected(0);
			break;

		case R.id.route2:
			this.onRouteSelected(1);
			break;

		case R.id.route3:
			this.onRouteSelected(2);
			break;

		default:
			break;
		}
	}

	private void onRouteSelected(int index) {
		int[] routeIds = NaviModel.getInstance().getRouteIds();

		// An index past the last id is ignored: with two routes, index 2 returns before anything
		// changes.
		if (routeIds == null || index > routeIds.length - 1) {
			return;
		}

		// 改变选择路线的色彩
		this.changeRouteDetailColor(index);

		// Stored so that showRouteInfos reapplies this choice the next time the page is built.
		NaviModel.getInstance().setSelectedRouteIndex(index);

		// Clearing keeps the existing list instance; a new list is made only when the field is
		// null.
		if (lstRouteDetail != null) {
			lstRouteDetail.clear();
		}
		if (lstRouteDetail == null) {
			lstRouteDetail = new ArrayList<RouteDetailItem>();
		}

		// 设置要显示的导航路线
		AMapNaviPath naviPath = null;

		if (routeIds.length > 1) {
			HashMap<Integer, AMapNaviPath> naviPaths = AMapNavi.getInstance(this).getNaviPaths();
			if (naviPaths == null) {
				return;
			}

			// The row index is turned into the real route id both for the path lookup and for
			// selectRouteId.
			int routeId = routeIds[index];
			naviPath = naviPaths.get(routeId);
			AMapNavi.getInstance(this).selectRouteId(routeId);

		} else if (routeIds.length == 1) {

			naviPath = AMapNavi.getInstance(this).getNaviPath();
			// With one route, id 0 is selected and the path comes from getNaviPath.
			AMapNavi.getInstance(this).selectRouteId(0);
		}

		// The guide list is read after selectRouteId has been called; the items below come from
		// these guides, not from the path's steps.
		List<AMapNaviGuide> guides = AMapNavi.getInstance(this).getNaviGuideList();

		// The steps are only counted for the log line below.
		List<AMapNaviStep> steps = naviPath != null ? naviPath.getSteps() : null;

		Log.i("route", "step sizes:" + (steps != null ? steps.size() : 0) + " guide step sizes:" + guides.size());

		// Adds one list item per guide, in guide order.
		for (int i = 0; i < guides.size(); i++) {
			AMapNaviGuide guide = guides.get(i);
			String roadName = guide.getName();
			int length = guide.getLength();
			int iconType = guide.getIconType();
			Log.i("route", "step:" + i + roadName + "iconType:" + iconType);
			lstRouteDetail.add(this.makeRouteDetailItem(roadName, length, iconType));
		}

		// Refreshes the visible list after it has been rebuilt.
		this.routeDetailAdapter.notifyDataSetChanged();
	}

	private RouteDetailItem makeRouteDetailItem(String roadName, int length, int iconType) {
		RouteDetailItem item = new RouteDetailItem();

		String strInfo = "";
		// Lengths are in metres: 850 shows "850米", 1500 becomes 1.5f and shows "1.5公里", and 1234
		// shows "1.234公里", because the float is printed without rounding.
		if (length != 0) {
			float killometers = length / 1000f;
			if (killometers < 1) {
				strInfo = String.valueOf(length) + "米";
			} else {
				strInfo = String.valueOf(killometers) + "公里";
			}

		} else {
			// Zero-length guides get start or end text only for icon types 100 and 101; any other
			// type keeps an empty info string.
			if (iconType == 100) {
				strInfo = "从这里出发";
			} else if (iconType == 101) {
				strInfo = "到达终点";
			}
		}

		item.setRouteName(roadName);
		item.setRouteInfo(strInfo);
		item.setIconType(iconType);
		return item;
	}

	private void changeRouteDetailColor(int index) {
		// Highlights the chosen row and resets the other two to a transparent background and black
		// text; an index outside 0 to 2 changes no colours.
		switch (index) {
		case 0:
			this.vRoute1.setBackgroundColor(this.getResources().getColor(R.color.route_selected_bg));
			this.tvTimeRoute1.setTextColor(this.getResources().getColor(R.color.route_selected_text));
			this.tvDistanceRoute1.setTextColor(this.getResources().getColor(R.color.route_selected_text));

			this.vRoute2.setBackgroundColor(this.getResources().getColor(R.color.transparent));
			this.tvTimeRoute2.setTextColor(Color.BLACK);
			this.tvDistanceRoute2.setTextColor(Color.BLACK);
			this.tvDistanceRoute1.setTextColor(this.getResources().getColor(R.color.route_selected_text));

			this.vRoute3.setBackgroundColor(this.getResources().getColor(R.color.transparent));
			this.tvTimeRoute3.setTextColor(Color.BLACK);
			this.tvDistanceRoute3.setTextColor(Color.BLACK);

			break;
		case 1:
			this.vRoute2.setBackgroundColor(this.getResources().getColor(R.color.route_selected_bg));
			this.tvTimeRoute2.setTextColor(this.getResources().getColor(R.color.route_selected_text));
			this.tvDistanceRoute2.setTextColor(this.getResources().getColor(R.color.route_selected_text));

			this.vRoute1.setBackgroundColor(this.getResources().getColor(R.color.transparent));
			this.tvTimeRoute1.setTextColor(Color.BLACK);
			this.tvDistanceRoute1.setTextColor(Color.BLACK);

			this.vRoute3.setBackgroundColor(this.getResources().getColor(R.color.transparent));
			this.tvTimeRoute3.setTextColor(Color.BLACK);
			this.tvDistanceRoute3.setTextColor(Color.BLACK);
			break;

		case 2:
			this.vRoute3.setBackgroundColor(this.getResources().getColor(R.color.route_selected_bg));
			this.tvTimeRoute3.setTextColor(this.getResources().getColor(R.color.route_selected_text));
			this.tvDistanceRoute3.setTextColor(this.getResources().getColor(R.color.route_selected_text));

			this.vRoute2.setBackgroundColor(this.getResources().getColor(R.color.transparent));
			this.tvTimeRoute2.setTextColor(Color.BLACK);
			this.tvDistanceRoute2.setTextColor(Color.BLACK);

			this.vRoute1.setBackgroundColor(this.getResources().getColor(R.color.transparent));
			this.tvTimeRoute1.setTextColor(Color.BLACK);
			this.tvDistanceRoute1.setTextColor(Color.BLACK);
			break;

		default:
			break;
		}
	}
}
