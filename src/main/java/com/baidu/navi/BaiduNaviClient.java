/*
 * Connects to the navigation app's HUD service through BNRemoteVistor and turns its route-guidance
 * callbacks into calls on the application's message client. The constructor registers two callback
 * objects. The socket opens once the LBS check succeeds, and the connect and close events keep a
 * flag that decides whether a close also reports navigation as stopped. Maneuver names become
 * numeric turn icons, sent with the distance and the next road name. Speed-camera and speed-limit
 * assistant events send limits, remembering the last one across updates. Car position and
 * nearby-camera lists are combined to find the nearest camera, and junction images are sent,
 * merged or hidden through ImageSender.
 */
package com.baidu.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.changanhud.R;
import cn.obtezo.utils.ImageSender;
import cn.obtezo.utils.ToastUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNEnlargeRoad;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGAssistant;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGAuthSuccess;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGCarFreeStatus;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGCarInfo;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGCarTunelInfo;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGCruiseEnd;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGCruiseStart;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGCurShapeIndexUpdate;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGCurrentRoad;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGDestInfo;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGGPSLost;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGGPSNormal;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGManeuver;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGNaviEnd;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGNaviStart;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGNearByCameraInfo;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGNearByCameraInfo.CameraInfo;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGNextRoad;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGRPYawComplete;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGRPYawing;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGRemainInfo;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGRouteInfo;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGServiceArea;
import com.baidu.navisdk.hudsdk.client.BNRemoteVistor;
import com.baidu.navisdk.hudsdk.client.HUDSDkEventCallback.OnConnectCallback;
import com.baidu.navisdk.hudsdk.client.HUDSDkEventCallback.OnRGInfoEventCallback;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Bridges route-guidance events from the Baidu navigation HUD SDK to the app's message client,
 * turning maneuvers, speed limits and cameras into the values the HUD is sent. Guidance callbacks
 * forward through ObtezoApplication.getInstance().getMsgClient(); junction images go to ImageSender.
 */
public class BaiduNaviClient {

	static BaiduNaviClient baiduNavi = null;
	Context context = null;

	/**
	 * Set true by onConnected and onReConnected and false by onClose; onClose reads it first, so
	 * navigation is reported stopped only when a connection was actually up.
	 */
	private boolean isConnectedWithBaiduNavi = false;

	/**
	 * Latest car position from onCarInfo; together with mCameraInfoList it feeds
	 * handleBaiduMapCamera.
	 */
	BNRGCarInfo mCarInfo = null;

	/**
	 * Camera list from the last onNearByCamera event, replaced whole on each event rather than
	 * merged.
	 */
	ArrayList<CameraInfo> mCameraInfoList = null;

	/**
	 * Nearest camera distance from the previous handleBaiduMapCamera run, starting at 0. Because
	 * of that start value, the first reading always counts as moving away, so a camera can first
	 * be shown only on a later, smaller reading.
	 */
	int mOldShortestCameraDistance = 0;

	/**
	 * Only registers with the SDK here; the connection itself is opened later by onEndLBSAuth when
	 * the LBS check returns 0.
	 */
	public BaiduNaviClient(Context context) {
		this.context = context;
		// mRGEventCallback and mConnectCallback are declared further down, but Java runs field
		// initializers before the constructor body, so both are already set when passed in.
		BNRemoteVistor.getInstance().init(context.getApplicationContext(),
				context.getPackageName(),
				getAppVersionName(context, context.getPackageName()),
				mRGEventCallback, mConnectCallback);
		BNRemoteVistor.getInstance().setShowLog(true);
	}

	/**
	 * Keeps the connected flag in step with the SDK's connection events and opens the socket after
	 * a successful LBS check.
	 */
	private OnConnectCallback mConnectCallback = new OnConnectCallback() {
		@Override
		public void onConnected() {
			Log.e("navi", "connect to server success");
			setConnectedWithBaiduNavi(true);
		}

		@Override
		public void onClose(int what, String reason) {
			Log.e("navi",
					"MainActivity.................onClose()  disconnect, reason = "
							+ reason);

			if (isConnectedWithBaiduNavi()) {
				ObtezoApplication.getInstance().getMsgClient()
						.onBaiduNavigating(false);
			}
			setConnectedWithBaiduNavi(false);
		}

		@Override
		public void onAuth(BNRGAuthSuccess success) {
			if (success != null) {
				Log.d("BNRemote",
						"auth success, serverVer = "
								+ success.getServerVersion());
			}
		}

		@Override
		public void onReConnected() {
			Log.e("navi", "reConnect to server success");
			setConnectedWithBaiduNavi(true);
		}

		@Override
		public void onStartLBSAuth() {

		}

		@Override
		public void onEndLBSAuth(int resultCode, String reason) {
			Log.d("navi", "onEndLBSAuth result: " + resultCode + " reason:"
					+ reason);
			// The socket is opened only once the LBS key check has passed with result 0.
			if (resultCode == 0) {
				BNRemoteVistor.getInstance().open();
			}
		}
	};

	/**
	 * Last speed limit sent by assistant types 8 and 11, shared by both. An update-type-2 event
	 * that arrives before any type 1 resends this starting value of 120.
	 */
	private int mOldLimitedspeed = 120;

	/**
	 * Receives guidance events from the SDK and forwards the ones the HUD uses to the
	 * application's message client; many handlers only log.
	 */
	private OnRGInfoEventCallback mRGEventCallback = new OnRGInfoEventCallback() {
		@Override
		public void onRemainInfo(BNRGRemainInfo info) {
			Log.d("navi", "onRemainInfo.............distance = "
					+ info.getRemainDistance() + ", time = "
					+ info.getRemainTime());

			// Only the remaining distance is forwarded; the remaining time is logged and dropped.
			int remainDistance = info.getRemainDistance();
			ObtezoApplication.getInstance().getMsgClient()
					.onLineInfo(remainDistance);
		}

		@Override
		public void onNaviStart(BNRGNaviStart naviStart) {
			Log.d("BNRemote", "onNaviStart...........");

			ObtezoApplication.getInstance().getMsgClient()
					.onBaiduNavigating(true);

		}

		@Override
		public void onNaviEnd(BNRGNaviEnd end) {
			Log.d("BNRemote", "onNaviEnd...........");

			ObtezoApplication.getInstance().getMsgClient()
					.onBaiduNavigating(false);
		}

		@Override
		public void onServiceArea(BNRGServiceArea serviceArea) {
			Log.d("BNRemote", "onServiceArea............name = "
					+ serviceArea.getServiceAreaName() + ", distance = "
					+ serviceArea.getServiceAreaDistance());
			String s = getFormatAfterMeters(serviceArea.getServiceAreaDistance())
					+ " " + serviceArea.getServiceAreaName();
		}

		@Override
		public void onRoutePlanYawing(BNRGRPYawing yawing) {
			Log.d("BNRemote", "onRoutePlanYawing............");
		}

		@Override
		public void onRoutePlanYawComplete(BNRGRPYawComplete complete) {
			Log.d("BNRemote", "onRoutePlanYawComplete............");
		}

		@Override
		public void onNextRoad(BNRGNextRoad nextRoad) {
			Log.d("BNRemote", "onNextRoad...........nextRoadName = "
					+ nextRoad.getNextRoadName());
		}

		@Override
		public void onManeuver(BNRGManeuver info) {
			Log.d("navi", "onManeuver...........name = " + info.getManeuverName()
					+ ", distance = " + info.getManeuverDistance()
					+ ",nextRoadName = " + info.getNextRoadName());

			String manName = info.getManeuverName();

			int nextRemainDistance = info.getManeuverDistance();
			
			// An empty name with a distance of 0 or less is treated as navigation closing: it
			// returns before navigating=true is sent, so no step or road name goes out either.
			if (manName.isEmpty() && nextRemainDistance <= 0) {
				Log.d("navi", "catch close navi !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				return;
			} 
			
			// Names not matched below keep icon 9, the same code as turn_front, so an unknown
			// maneuver is sent as that icon.
			int iTurnIcon = 9;

			// Sent on every real maneuver, so the HUD is marked navigating even if the onNaviStart
			// event was missed.
			ObtezoApplication.getInstance().getMsgClient()
					.onBaiduNavigating(true);

			// Several names share one code, e.g. turn_left_side, turn_left_side_ic and
			// turn_left_side_main all give 4; a maneuver named turn_left_side_ic at 150 m sends
			// onStepInfo(4, 150).
			if (manName.equals("turn_left")) {
				iTurnIcon = 2;
			} else if (manName.equals("turn_right")) {
				iTurnIcon = 3;
			} else if (manName.equals("turn_left_side")) {
				iTurnIcon = 4;
			} else if (manName.equals("turn_left_side_ic")) {
				iTurnIcon = 4;
			} else if (manName.equals("turn_left_side_main")) {
				iTurnIcon = 4;
			} else if (manName.equals("turn_right_side")) {
				iTurnIcon = 5;
			} else if (manName.equals("turn_right_side_ic")) {
				iTurnIcon = 5;
			} else if (manName.equals("turn_right_side_main")) {
				iTurnIcon = 5;
			} else if (manName.equals("turn_left_back")) {
				iTurnIcon = 6;
			} else if (manName.equals("turn_right_back")) {
				iTurnIcon = 7;
			} else if (manName.equals("turn_left_2branch_left")
					|| manName.equals("turn_left_2branch_right")) {
				iTurnIcon = 2;
			} else if (manName.equals("turn_right_2branch_left")
					|| manName.equals("turn_right_2branch_right")) {
				iTurnIcon = 3;
			} else if (manName.equals("turn_back")) {
				iTurnIcon = 8;
			} else if (manName.equals("turn_front")) {
				iTurnIcon = 9;
			} else if (manName.equals("turn_front_2branch_left")) {
				iTurnIcon = 4;
			} else if (manName.equals("turn_front_2branch_right")) {
				iTurnIcon = 5;
			} else if (manName.equals("turn_front_3branch_left")) {
				iTurnIcon = 4;
			} else if (manName.equals("turn_front_3branch_right")) {
				iTurnIcon = 5;
			} else if (manName.equals("turn_front_3branch_middle")) {
				iTurnIcon = 9;
			} else if (manName.equals("turn_ring")) {
				iTurnIcon = 11;
			} else if (manName.equals("turn_ring_out")) {
				iTurnIcon = 12;
			} else if (manName.equals("turn_dest")) {
				iTurnIcon = 15;
			} else if (manName.equals("turn_ring_front")) {
				iTurnIcon = 17;
			} else if (manName.equals("turn_ring_left")) {
				iTurnIcon = 18;
			} else if (manName.equals("turn_ring_leftback")) {
				iTurnIcon = 19;
			} else if (manName.equals("turn_ring_leftfront")) {
				iTurnIcon = 20;
			} else if (manName.equals("turn_ring_right")) {
				iTurnIcon = 21;
			} else if (manName.equals("turn_ring_rightback")) {
				iTurnIcon = 22;
			} else if (manName.equals("turn_ring_rightfront")) {
				iTurnIcon = 23;
			} else if (manName.equals("turn_ring_back")) {
				iTurnIcon = 24;
			}

			// Step info goes out before the next road name, both after the icon is settled.
			ObtezoApplication.getInstance().getMsgClient()
					.onStepInfo(iTurnIcon, nextRemainDistance);
			ObtezoApplication.getInstance().getMsgClient()
					.onNextRoadName(info.getNextRoadName());
		}

		@Override
		public void onGPSNormal(BNRGGPSNormal gpsNormal) {
			Log.d("BNRemote", "onGPSNormal....");
		}

		@Override
		public void onGPSLost(BNRGGPSLost gpsLost) {
			Log.d("BNRemote", "onGPSLost....");
		}

		@Override
		public void onCruiseStart(BNRGCruiseStart cruiseStart) {
			Log.d("BNRemote", "cruise start");
		}

		@Override
		public void onCruiseEnd(BNRGCruiseEnd cruiseEnd) {
			Log.d("BNRemote", "cruise end");
		}

		@Override
		public void onCurrentRoad(BNRGCurrentRoad currentRoad) {
			Log.d("BNRemote", "onCurrentRoad...........curRoadName = "
					+ currentRoad.getCurrentRoadName());

			String curRoadName = currentRoad.getCurrentRoadName();
		}

		@Override
		public void onAssistant(BNRGAssistant assistant) {

			Log.d("ass"
					, "*********** " + assistant.getAssistantDistance() + ", type = " + assistant.getAssistantType());
			// Any assistant event with a distance of 0 or less is dropped here, whatever its
			// assistant type or update type, including type-3 removals.
			if(assistant.getAssistantDistance() <= 0) {
				return;
			}
			String s = "";
			
			switch (assistant.getAssistantType()) {
			case 0:
				s = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "合流";
				break;
				
			case 1:
				s = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "隧道";
				break;
				
			case 2:
				s = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "桥梁";
				break;
				
			case 3:
				s = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "铁路";
				break;
			case 4:
				s = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "急转弯";
				break;
				
			case 5:
				s = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "陡坡";
				break;
				
			case 6:
				s = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "落石";
				break;

			case 7:
				s = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "事故多发区";
				break;
				
			// Speed camera: sends both a speed limit and a camera message. Example: update 1 with
			// limit 80 at 500 m sends onLimitSpeed(500, 80) and onCameraDistance(500, 1, 0); a
			// later update 2 at 300 m sends onLimitSpeed(300, 80) from the remembered value.
			case 8: {

				int iCameraDistance = assistant.getAssistantDistance();
				
				int iCameraSpeed =  assistant.getAssistantLimitedSpeed();
				printDebug("speed Camera:" + iCameraSpeed + " dis:" + iCameraDistance);
				
				int iDspType = assistant.getAssistUpdateType();
				switch (iDspType) {
				case 1:
					ObtezoApplication.getInstance().getMsgClient().onLimitSpeed(iCameraDistance, iCameraSpeed);
					ObtezoApplication.getInstance().getMsgClient().onCameraDistance(iCameraDistance, 1, 0);
					mOldLimitedspeed = iCameraSpeed;
					break;
				// Update type 2 ignores the speed carried by this event and reuses the remembered
				// limit.
				case 2:
					ObtezoApplication.getInstance().getMsgClient().onLimitSpeed(iCameraDistance, mOldLimitedspeed);
					break;
				// Update type 3 zeroes the remembered limit first, so any type-2 update after it
				// sends a limit of 0 until a new type 1 arrives.
				case 3:
					mOldLimitedspeed = 0;
					ObtezoApplication.getInstance().getMsgClient().onLimitSpeed(iCameraDistance, 0);
					ObtezoApplication.getInstance().getMsgClient().onCameraDistance(iCameraDistance, 0, 0);
					break;
				default:
					
					break;
				}
				break;
			}
			// Camera without a speed limit: the camera message is sent on every event, with camera
			// type fixed at 0.
			case 9: {
				int cameraType = 0;
				int iDspType = assistant.getAssistUpdateType();
				int iCameraDistance = assistant.getAssistantDistance();
				int showFlag = 0;
				// Update types 1 and 2 show the camera; type 3 and any unknown type leave showFlag
				// at 0, which hides it.
				switch (iDspType) {
				case 1:
					showFlag = 1;
					break;
				case 2:
					showFlag = 1;
					break;
				case 3:
					showFlag = 0;
					break;
				default:
					
					break;
				}
				ObtezoApplication.getInstance().getMsgClient().onCameraDistance(iCameraDistance, showFlag, cameraType);
				break;
			}
			// Same limit handling as type 8, but without any camera message.
			case 11: {

				int iCameraDistance = assistant.getAssistantDistance();
				int iCameraSpeed = assistant.getAssistantLimitedSpeed();
				int iDspType = assistant.getAssistUpdateType();
				
				switch (iDspType) {
				case 1:
					ObtezoApplication.getInstance().getMsgClient().onLimitSpeed(iCameraDistance, iCameraSpeed);
					mOldLimitedspeed = iCameraSpeed;
					break;
				case 2:
					ObtezoApplication.getInstance().getMsgClient().onLimitSpeed(iCameraDistance, mOldLimitedspeed);
					break;
				case 3:
					mOldLimitedspeed = 0;
					ObtezoApplication.getInstance().getMsgClient().onLimitSpeed(iCameraDistance, 0);
					break;
				default:
					
					break;
				}
				break;
			}
			case 12:
				s = "前方" + getFormatAfterMeters(assistant.getAssistantDistance())
						+ "注意儿童";
				break;

			case 13:
				s = "前方" + getFormatAfterMeters(assistant.getAssistantDistance())
						+ "路面不平";
				break;

			case 14:
				s = "前方" + getFormatAfterMeters(assistant.getAssistantDistance())
						+ "道路变窄";
				break;

			case 15:
				s = "前方" + getFormatAfterMeters(assistant.getAssistantDistance())
						+ "前面村庄";
				break;

			case 16:
				s = "前方" + getFormatAfterMeters(assistant.getAssistantDistance())
						+ "路面易滑";
				break;

			case 17:
				s = "前方" + getFormatAfterMeters(assistant.getAssistantDistance())
						+ "禁止超车";
				break;

			case 18:
				s = "前方" + getFormatAfterMeters(assistant.getAssistantDistance())
						+ "请铭喇叭";
				break;
			}
		}

		@Override
		public void onCarFreeStatus(BNRGCarFreeStatus status) {

		}

		@Override
		public void onCarInfo(BNRGCarInfo info) {
			// The car position is stored before the recompute, so the nearest camera is measured
			// from this fix.
			mCarInfo = info;
			
			Log.d("camera", "onCarInfo");
			
			handleBaiduMapCamera();
		}

		@Override
		public void onCarTunelInfo(BNRGCarTunelInfo info) {

		}

		@Override
		public void onCurShapeIndexUpdate(BNRGCurShapeIndexUpdate update) {

		}

		@Override
		public void onDestInfo(BNRGDestInfo info) {

		}

		@Override
		public void onEnlargeRoad(BNEnlargeRoad enlargeRoad) {
			// A null image event is ignored, so neither hide nor send happens.
			if (enlargeRoad == null) {
				return;
			}
			handleEnlargeRoad(enlargeRoad);
		}

		@Override
		public void onNearByCamera(BNRGNearByCameraInfo cameraInfo) {
			// Replacing the list triggers a recompute against the last stored car position.
			mCameraInfoList = cameraInfo.getNearByCameraInfoList();
			handleBaiduMapCamera();
		}

		@Override
		public void onRouteInfo(BNRGRouteInfo routeInfo) {

		}
	};

	/**
	 * Returns true once the launch was started; any exception from the lookup or the start shows a
	 * toast and returns false.
	 */
	public boolean startBaiduNavi() {
		String packageName = "com.baidu.navi";
		try {
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			ToastUtil.showToast(context, "您没有安装百度导航!");
		}

		return false;
	}

	public void connectBaiduNavi() {

		Log.e("navi", "connect BaiduNavi...");

		// Unlike the constructor path, this re-registers and opens the socket at once, without
		// waiting for onEndLBSAuth.
		if(context != null) {
			BNRemoteVistor.getInstance().init(context.getApplicationContext(), context.getPackageName(),
					getAppVersionName(context, context.getPackageName()),
					mRGEventCallback, mConnectCallback);
			BNRemoteVistor.getInstance().setShowLog(true);
			BNRemoteVistor.getInstance().open();
		}
	}

	/**
	 * The SDK is closed with CLOSE_NORMAL only while connected; unInit runs either way, and
	 * onClose then clears the connected flag.
	 */
	public void unInit() {
		if (BNRemoteVistor.getInstance().isConnect()) {
			BNRemoteVistor.getInstance().close(OnConnectCallback.CLOSE_NORMAL, "User Exit");
		}
		BNRemoteVistor.getInstance().unInit();
	}

	/**
	 * State 2 hides the junction view; any other state shows one. Type 1 sends the base image
	 * alone, other types need both the base and the arrow image, drawn as one bitmap. If an image
	 * is missing, nothing is sent.
	 */
	private void handleEnlargeRoad(BNEnlargeRoad info) {
		int type = info.getEnlargeRoadType();
		// The state is checked first, so a hide request wins even when images are attached.
		if (info.getEnlargeRoadState() == 2) {
			ImageSender.getInstance().hideCross();
		} else if (type == 1 && info.getBasicImage() != null) {
			ImageSender.getInstance().sendImage(info.getBasicImage());
		} else if (info.getBasicImage() != null && info.getArrowImage() != null) {
			Bitmap conformBM = toConformBitmap(info.getBasicImage(), info.getArrowImage());
			if (conformBM != null) {
				ImageSender.getInstance().sendImage(conformBM);
			}
		}
	}

	/**
	 * Draws the arrow over the background at the origin, at the background's size. Returns null
	 * if the bitmap cannot be made.
	 */
	private static Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {
		try {
			// ARGB_8888 keeps alpha, so the transparent parts of the arrow let the background show
			// through.
			Bitmap output = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			canvas.drawBitmap(background, 0, 0, null);
			// The arrow is drawn second so it sits on top; any part of it beyond the background's
			// width or height is cut off.
			canvas.drawBitmap(foreground, 0, 0, null);
			return output;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Never returns null: a missing package, a failed lookup or an empty or null version name all
	 * give "".
	 */
	private String getAppVersionName(Context context, String pkgName) {
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, 0);
			versionName = pi.versionName;
			if (TextUtils.isEmpty(versionName)) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Formats the distance into a buffer with StringUtils in ZH units, then places it in the
	 * after-meters string resource, whose format decides the final text.
	 */
	private String getFormatAfterMeters(int nextRemainDist) {
		StringBuffer buffer = new StringBuffer();
		StringUtils.formatDistance(nextRemainDist,
				StringUtils.UnitLangEnum.ZH, buffer);
		return context.getResources().getString(
				R.string.nsdk_string_rg_sg_after_meters, buffer);
	}

	/**
	 * Returns the StringUtils distance text alone, without wrapping it in a resource string.
	 */
	private String calculateTotalRemainDistString(int nDist) {

		StringBuffer buffer = new StringBuffer();
		StringUtils.formatDistance(nDist, StringUtils.UnitLangEnum.ZH, buffer);
		return buffer.toString();
	}

	/**
	 * Builds the arrival text from the current time plus remainTime seconds. It picks a resource
	 * string by how many days lie between now and arrival, and inserts either the HH:mm time, a
	 * day word or a day count.
	 */
	private String calculateArriveTime(int remainTime) {
		String arriveTimeText;
		long arriveTimeMillis;

		Date curDate;
		Date arriveDate;
		arriveTimeMillis = System.currentTimeMillis();

		curDate = new Date(arriveTimeMillis);
		// remainTime is in seconds; it is multiplied by 1000 to add to the millisecond clock.
		arriveTimeMillis = arriveTimeMillis + remainTime * 1000;
		arriveDate = new Date(arriveTimeMillis);
		// HH:mm is the 24-hour time of arrival, the default text that later branches may replace
		// with a day word.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		arriveTimeText = format.format(arriveDate);

		Calendar curCal = new GregorianCalendar();
		curCal.setTime(curDate);
		Calendar arriveCal = new GregorianCalendar();
		arriveCal.setTime(arriveDate);

		// Only the day-of-month fields are compared to decide whether arrival falls on the same
		// day.
		if (curCal.get(Calendar.DAY_OF_MONTH) == arriveCal
				.get(Calendar.DAY_OF_MONTH)) {
			// An arrival within hour 0 of the same day uses the wee-hours resource instead of the
			// plain arrival string.
			if (arriveCal.get(Calendar.HOUR_OF_DAY) == 0) {
				arriveTimeText = String
						.format(context
								.getString(R.string.nsdk_string_rg_arrive_time_at_wee),
								arriveTimeText);
			} else {
				arriveTimeText = String.format(
						context.getString(R.string.nsdk_string_rg_arrive_time),
						arriveTimeText);
			}
		} else {
			// Example: remainTime 172800 (two days) gives an interval of 2 and the
			// day-after-tomorrow text; 259200 gives 3 and the after-days string filled with "3".
			int interval = getIntervalDays(curDate, arriveDate);
			if (interval == 1) {
				// One day ahead and before 04:00 shows the wee-hours word in place of the time;
				// later hours show the tomorrow word.
				if (arriveCal.get(Calendar.HOUR_OF_DAY) >= 0
						&& arriveCal.get(Calendar.HOUR_OF_DAY) < 4) {
					String timeZoneTomorrow = context
							.getString(R.string.nsdk_string_rg_wee_hours);
					arriveTimeText = String.format(context
							.getString(R.string.nsdk_string_rg_arrive_time),
							timeZoneTomorrow);

				} else {
					String strTomorrow = context
							.getString(R.string.nsdk_string_rg_tomorrow);
					arriveTimeText = String.format(context
							.getString(R.string.nsdk_string_rg_arrive_time),
							strTomorrow);
				}

			} else if (interval == 2) {
				String strTheDayAfterTomorrow = context
						.getString(R.string.nsdk_string_rg_the_day_after_tomorrow);
				arriveTimeText = String.format(context
						.getString(R.string.nsdk_string_rg_arrive_time),
						strTheDayAfterTomorrow);
			} else if (interval > 2) {
				String strDays = interval + "";
				arriveTimeText = String
						.format(context
								.getString(R.string.nsdk_string_rg_arrive_time_after_day),
								strDays);
			} else {
				// An interval of 0 or less on a different day falls back to the plain arrival
				// time.
				arriveTimeText = String.format(
						context.getString(R.string.nsdk_string_rg_arrive_time),
						arriveTimeText);
			}
		}
		return arriveTimeText;
	}

	/**
	 * Returns 0 if either date is null; otherwise the day count comes from diffMillis below.
	 */
	private static int getIntervalDays(Date firDate, Date otherDate) {

		if (firDate == null || otherDate == null) {
			return 0;
		}

		long diffMillis = otherDate.getTime() - firDate.getTime();

		// If anything in this block throws, diffMillis keeps the raw millisecond difference computed
		// above.
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date tmpOne = (Date) df.parse(df.format(firDate));
			Date tmpOther = (Date) df.parse(df.format(otherDate));
			diffMillis = tmpOther.getTime() - tmpOne.getTime();
		} catch (Exception e) {

		}

		// Integer division by one day's milliseconds truncates toward zero; e.g. a 30-hour
		// difference gives 1 and a 20-hour one gives 0.
		long day = diffMillis / (24 * 60 * 60 * 1000);
		return (int) day;
	}

	/**
	 * Reports the flag kept by the connection callbacks, not a live query of the SDK.
	 */
	public boolean isConnectedWithBaiduNavi() {
		return isConnectedWithBaiduNavi;
	}

	public void setConnectedWithBaiduNavi(boolean isConnectedWithBaiduNavi) {
		this.isConnectedWithBaiduNavi = isConnectedWithBaiduNavi;
	}

	private void handleBaiduMapCamera() {
		// Does nothing until both a car position and a non-empty camera list have arrived, in
		// either order.
		if (null == mCarInfo || null == mCameraInfoList || mCameraInfoList.size() <= 0) {
			return;
		}
		int shortestDistance = Integer.MAX_VALUE;
		// The scan checks every camera, so the result is the smallest distance in the whole list.
		for (CameraInfo cl : mCameraInfoList) {
			// Built from the car fields at each pass, so every camera is measured from the same
			// stored fix.
			LatLng CarPos = new LatLng(mCarInfo.mLatitude, mCarInfo.mLongitude);

			LatLng CameraPos = new LatLng(cl.mLatitude, cl.mLongitude);

			// AMapUtils gives a straight-line distance; the int cast drops the fraction, e.g.
			// 299.8 becomes 299.
			int iDis = (int) AMapUtils.calculateLineDistance(CarPos, CameraPos);
			if (iDis < shortestDistance) {
				shortestDistance = iDis;
			}

		}
		printDebug("Camera distance:" + shortestDistance);
		// An unchanged nearest distance sends nothing, so repeated identical readings never reach
		// the HUD.
		if (mOldShortestCameraDistance != shortestDistance) {
			// show the camera only while approaching it within 300 m
			int iShouldCameraShow = 0;

			// Moving away, or the first reading against the start value of 0, hides the camera;
			// getting closer but still beyond 300 m also leaves it hidden.
			if (shortestDistance > mOldShortestCameraDistance) {
				iShouldCameraShow = 0;
			} else if (shortestDistance < mOldShortestCameraDistance) {
				// Example: readings of 500 then 280 metres. The first compares with 0 and hides,
				// and sends nothing because the camera was already hidden. The second is closer
				// and within 300, so it sends onCameraDistance(280, 1, 0).
				if (shortestDistance > 0 && shortestDistance <= 300) {
					iShouldCameraShow = 1;
				}
			}

			// Stored before the send so the next reading compares against this one even when no
			// message goes out.
			mOldShortestCameraDistance = shortestDistance;
			// Only a change in the show flag is sent. While approaching within 300 m the flag
			// stays 1, so the shrinking distances after the first are not forwarded.
			if (iShouldCameraShow != mCameraShow) {
				mCameraShow = iShouldCameraShow;

				ObtezoApplication.getInstance().getMsgClient().onCameraDistance(mOldShortestCameraDistance, iShouldCameraShow, 0);
			}
		}
	}


	/**
	 * Last show flag sent by handleBaiduMapCamera, starting hidden; it is separate from the camera
	 * messages sent by onAssistant.
	 */
	int mCameraShow = 0;

	String mDebugText = "";
	
	final int DEBUG = 0;
	
	void printDebug(String text) {
	}
	
}
