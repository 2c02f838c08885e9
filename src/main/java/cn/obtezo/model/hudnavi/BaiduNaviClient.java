/*
 * Connects this app to the Baidu navigation app's HUD SDK and turns its route-guidance events into
 * calls on NaviInfoManager and ImageSender. BNRemoteVistor is set up with two callback objects:
 * the connection callback keeps the connected flag and opens the link once LBS auth ends with
 * result 0, while the guidance callback handles turns, remaining distance, speed limits, cameras
 * and junction images. Camera proximity needs both the last car position and the last
 * nearby-camera list, so whichever of those two events comes in reruns the shared distance
 * calculation. mOldLimitedspeed carries the last reported limit from one assistant event to the
 * next.
 */
package cn.obtezo.model.hudnavi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import cn.obtezo.changanhud.R;
import cn.obtezo.utils.ImageSender;
import cn.obtezo.utils.LogUtil;
import cn.obtezo.utils.ToastUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.baidu.navi.StringUtils;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.*;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGNearByCameraInfo.CameraInfo;
import com.baidu.navisdk.hudsdk.client.BNRemoteVistor;
import com.baidu.navisdk.hudsdk.client.HUDSDkEventCallback.OnConnectCallback;
import com.baidu.navisdk.hudsdk.client.HUDSDkEventCallback.OnRGInfoEventCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class BaiduNaviClient{

    private static String tag = "baidu";
    static BaiduNaviClient baiduNavi;
    Context context = null;
    /**
     * Set by the connection callbacks; onClose reads it before clearing it, so navigation is
     * reported as stopped only once per disconnect.
     */
    private boolean isConnectedWithBaiduNavi = false;
    /**
     * Latest position from onCarInfo; handleBaiduMapCamera does nothing until both this and
     * mCameraInfoList are set.
     */
    BNRGCarInfo mCarInfo = null;

    ArrayList<CameraInfo> mCameraInfoList = null;
    /**
     * Previous nearest-camera distance in meters. It starts at 0, so the first reading can never
     * count as approaching: for example 250 is neither equal to nor less than 0, so show stays 0.
     */
    int mOldShortestCameraDistance = 0;
    /**
     * Tracks the SDK link state. The connect and reconnect callbacks set the flag, onClose clears
     * it, and the end of LBS auth starts the connection.
     */
    private OnConnectCallback mConnectCallback = new OnConnectCallback() {

        @Override
        public void onReConnected() {
            LogUtil.i(tag, "reConnect to server success");
            setConnectedWithBaiduNavi(true);
        }


        @Override
        public void onAuth(BNRGAuthSuccess auth) {
            if (auth != null) {
                LogUtil.i(tag, "auth success, serverVer = " + auth.getServerVersion());
            }
        }

        @Override
        public void onClose(int code, String reason) {
            // Called when the link closes; the code value is only logged through reason.
            LogUtil.i(tag, "MainActivity.................onClose()  disconnect, reason = " + reason);
            if(isConnectedWithBaiduNavi())
                NaviInfoManager.getInstance().onBaiduNavigating(false);
            setConnectedWithBaiduNavi(false);
        }

        @Override
        public void onStartLBSAuth() {

        }

        @Override
        public void onEndLBSAuth(int result, String reason) {
            LogUtil.i(tag, "onEndLBSAuth result: " + result + " reason:" + reason);

            // Only result 0 opens the connection; any other result leaves it closed and is only
            // logged.
            if (result == 0) {
                BNRemoteVistor.getInstance().open();
            }
        }

        @Override
        public void onConnected() {
            LogUtil.i(tag, "connect to server success");
            setConnectedWithBaiduNavi(true);
        }
    };


    /**
     * The mRGEventCallback field is declared further down, but Java runs field initializers before
     * the constructor body, so it is already set here. The constructor only registers callbacks
     * and does not open a connection; that happens through connectBaiduNavi or after LBS auth
     * succeeds. Init failures are printed and swallowed, leaving the object usable but
     * unconnected.
     */
    public BaiduNaviClient(Context context) {
        this.context = context;
        try {
            BNRemoteVistor.getInstance().init(context.getApplicationContext(), context.getPackageName(),
                    getAppVersionName(context, context.getPackageName()), mRGEventCallback, mConnectCallback);
            BNRemoteVistor.getInstance().setShowLog(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Any exception from looking up or launching the Baidu navigation app, for example when it is
     * not installed, is caught, shows a toast and returns false. True only means the launch call
     * returned without error.
     */
    public boolean startBaiduNavi() {
        try
        {
            String packageName = "com.baidu.navi";

            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
            return true;
        }catch (Exception e)
        {
            ToastUtil.showToast(context,"您没有安装百度导航!");
            return false;
        }

    }

    /**
     * Registers the callbacks again and opens the link right away. With a null context it logs and
     * returns without touching the SDK.
     */
    public void connectBaiduNavi() {
        LogUtil.i(tag,"connect BaiduNavi...");
        if(context==null)
            return;
        try {
            BNRemoteVistor.getInstance().init(context.getApplicationContext(), context.getPackageName(),
                    getAppVersionName(context, context.getPackageName()), mRGEventCallback, mConnectCallback);
            BNRemoteVistor.getInstance().setShowLog(true);
            BNRemoteVistor.getInstance().open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes with HTTP 400 and "User Exit" only while connected, then always calls unInit on the
     * SDK.
     */
    public void unInit() {
        if (BNRemoteVistor.getInstance().isConnect()) {
            BNRemoteVistor.getInstance().close(HttpURLConnection.HTTP_BAD_REQUEST, "User Exit");
        }
        BNRemoteVistor.getInstance().unInit();
    }

    /**
     * Last limit sent by an update of type 1. Type-2 updates reuse it and type-3 updates set it to
     * 0. Because it starts at 120, a type-2 update that arrives before any type-1 update reports
     * 120.
     */
    private int mOldLimitedspeed = 120;
    /**
     * Receives route-guidance events from the SDK and forwards the ones the HUD shows: navigation
     * start and end, remaining distance, maneuvers, assistant alerts, car position, nearby cameras
     * and junction images. The other events are only logged or ignored.
     */
    private OnRGInfoEventCallback mRGEventCallback = new OnRGInfoEventCallback() {
        @Override
        public void onRoutePlanYawComplete(BNRGRPYawComplete info) {
            LogUtil.d("BNRemote", "onRoutePlanYawComplete............");
        }

        @Override
        public void onRoutePlanYawing(BNRGRPYawing info) {
            LogUtil.d("BNRemote", "onRoutePlanYawing............");
        }

        @Override
        public void onCruiseStart(BNRGCruiseStart info) {
            LogUtil.d("BNRemote", "cruise start");
        }

        // Reports navigation stopped whatever the connected flag says.
        @Override
        public void onNaviEnd(BNRGNaviEnd info) {
            LogUtil.d("BNRemote", "onNaviEnd...........");
            NaviInfoManager.getInstance().onBaiduNavigating(false);
        }

        @Override
        public void onServiceArea(BNRGServiceArea info) {
            LogUtil.d("BNRemote", "onServiceArea............name = " + info.getServiceAreaName()
                    + ", distance = " + info.getServiceAreaDistance());

        }

        @Override
        public void onRouteInfo(BNRGRouteInfo info) {

        }

        // Only the remaining distance is forwarded; the remaining time is logged and not used.
        @Override
        public void onRemainInfo(BNRGRemainInfo info) {
            LogUtil.d("navi", "onRemainInfo.............distance = " + info.getRemainDistance() + ", time = "
                    + info.getRemainTime());
            int distance_number = info.getRemainDistance();
            NaviInfoManager.getInstance().onLineInfo(distance_number);

        }

        @Override
        public void onNaviStart(BNRGNaviStart info) {
            LogUtil.d("BNRemote", "onNaviStart...........");
            NaviInfoManager.getInstance().onBaiduNavigating(true);

        }

        @Override
        public void onManeuver(BNRGManeuver info) {

            LogUtil.d("navi", "onManeuver...........name = " + info.getManeuverName()
                    + ", distance = " + info.getManeuverDistance() + ",nextRoadName = "
                    + info.getNextRoadName());
            String maneuverName = info.getManeuverName();
            int maneuverDistance = info.getManeuverDistance();
            // Returns before onBaiduNavigating(true), so an empty maneuver name with a distance of
            // 0 or less neither marks navigation active nor sends a step. NaviInfoManager keeps
            // whatever state it had.
            if(maneuverName.isEmpty() && maneuverDistance <= 0)
            {
                // 名称为空且距离无效，视为导航已关闭
                LogUtil.d("navi","catch close navi !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                return;
            }

            // Every other maneuver marks navigation as active, so the HUD state is set even when
            // onNaviStart was not received.
            NaviInfoManager.getInstance().onBaiduNavigating(true);
            // 百度转向名称映射为HUD转向码
            int stepType;
            if (maneuverName.equals("turn_left")) {// 左转
                stepType = 2;
            } else if (maneuverName.equals("turn_right")) {// 右转
                stepType = 3;
            } else if (maneuverName.equals("turn_left_side")
                    || maneuverName.equals("turn_left_side_ic")
                    || maneuverName.equals("turn_left_side_main")) {
                stepType = 4;
            } else if (maneuverName.equals("turn_right_side")
                    || maneuverName.equals("turn_right_side_ic")
                    || maneuverName.equals("turn_right_side_main")) {
                stepType = 5;
            } else if (maneuverName.equals("turn_left_back")) {
                stepType = 6;
            } else if (maneuverName.equals("turn_right_back")) {
                stepType = 7;
            } else if (maneuverName.equals("turn_left_2branch_left")
                    || maneuverName.equals("turn_left_2branch_right")) {
                stepType = 2;
            } else if (maneuverName.equals("turn_right_2branch_left")
                    || maneuverName.equals("turn_right_2branch_right")) {
                stepType = 3;
            } else if (maneuverName.equals("turn_back")) {
                stepType = 8;
            } else if (maneuverName.equals("turn_front")) {
                stepType = 9;
            } else if (maneuverName.equals("turn_front_2branch_left")) {
                stepType = 4;
            } else if (maneuverName.equals("turn_front_2branch_right")) {
                stepType = 5;
            } else if (maneuverName.equals("turn_front_3branch_left")) {
                stepType = 4;
            } else if (maneuverName.equals("turn_front_3branch_right")) {
                stepType = 5;
            } else if (maneuverName.equals("turn_front_3branch_middle")) {
                stepType = 9;
            } else if (maneuverName.equals("turn_ring")) {
                stepType = 11;
            } else if (maneuverName.equals("turn_ring_out")) {
                stepType = 12;
            } else if (maneuverName.equals("turn_dest")) {
                stepType = 15;
            } else if (maneuverName.equals("turn_ring_front")
                    || maneuverName.equals("turn_ring_left")
                    || maneuverName.equals("turn_ring_leftback")
                    || maneuverName.equals("turn_ring_leftfront")
                    || maneuverName.equals("turn_ring_right")
                    || maneuverName.equals("turn_ring_rightback")
                    || maneuverName.equals("turn_ring_rightfront")
                    || maneuverName.equals("turn_ring_back")) {
                stepType = 11;
            } else {
                stepType = 9;
            }

            // The step code and distance go out first, then the next road name, on every maneuver
            // that gets this far.
            NaviInfoManager.getInstance().onStepInfo(stepType,maneuverDistance);
            NaviInfoManager.getInstance().onNextRoadName(info.getNextRoadName());

        }

        @Override
        public void onNextRoad(BNRGNextRoad info) {
            LogUtil.d("BNRemote", "onNextRoad...........nextRoadName = " + info.getNextRoadName());

        }

        @Override
        public void onCurrentRoad(BNRGCurrentRoad info) {
            LogUtil.d("BNRemote", "onCurrentRoad...........curRoadName = " + info.getCurrentRoadName());
            String curRoadName = info.getCurrentRoadName();

        }

        @Override
        public void onDestInfo(BNRGDestInfo info) {

        }

        // Assistant alerts, each with a type code and a distance in meters.
        @Override
        public void onAssistant(BNRGAssistant assistant) {
            LogUtil.d("ass", "*********** " + assistant.getAssistantDistance() + ", type = "
                    + assistant.getAssistantType());
            String txt = "";

            // An alert with a distance of 0 or less is dropped completely, including speed-camera
            // and speed-limit updates.
            if (assistant.getAssistantDistance() > 0) {
                switch (assistant.getAssistantType()) {

                    case 0:
                        //合流
                        txt = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "合流";
                        break;
                    case 1:
                        //前方隧道
                        txt = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "隧道";
                        break;
                    case 2:
                        //前方桥梁
                        txt = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "桥梁";
                        break;
                    case 3:
                        //前方铁路
                        txt = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "铁路";
                        break;
                    case 4:
                        //前方急转弯
                        txt = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "急转弯";
                        break;
                    case 5:
                        //前方陡坡
                        txt = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "陡坡";
                        break;
                    case 6:
                        //前方落石
                        txt = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "落石";
                        break;
                    case 7:
                        //前方事故多发区
                        txt = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "事故多发区";
                        break;
                    // A speed camera updates both the limit and the camera indicator. It is keyed
                    // on the update type: 1 starts an alert, 2 refreshes its distance and 3 ends
                    // it.
                    case 8: {

                        // speed camera
                        int distance = assistant.getAssistantDistance();
                        int speed = assistant.getAssistantLimitedSpeed();
                        printDebug("speed Camera:" + speed+" dis:"+distance);
                        // Example: a type-1 update with speed 60 at 500 m sends onLimitSpeed(500,
                        // 60) and camera flag 1. A type-2 update at 300 m then sends
                        // onLimitSpeed(300, 60) using the stored speed. A type-3 update sends
                        // limit 0 and flag 0 and clears the stored speed. Other update types do
                        // nothing.
                        switch (assistant.getAssistUpdateType()) {
                            case 1:
                                NaviInfoManager.getInstance().onLimitSpeed(distance, speed);
                                NaviInfoManager.getInstance().onCameraDistance(distance,1, 0);
                                mOldLimitedspeed = speed;
                                break;
                            case 2:
                                NaviInfoManager.getInstance().onLimitSpeed(distance, mOldLimitedspeed);
                                break;
                            case 3:
                                mOldLimitedspeed = 0;
                                NaviInfoManager.getInstance().onLimitSpeed(distance, 0);
                                NaviInfoManager.getInstance().onCameraDistance(distance,0, 0);
                                break;
                        }
                        break;
                    }
                    case 9: {
                        //摄像头
                        int type2 = assistant.getAssistUpdateType();
                        int distance2 = assistant.getAssistantDistance();
                        // The camera flag is 1 for update types 1 and 2, and 0 for any other type,
                        // such as 3.
                        int disFlag2 = (type2 == 1 || type2 == 2) ? 1 : 0;
                        NaviInfoManager.getInstance().onCameraDistance(distance2, disFlag2, 0);
                        break;
                    }
                    // Handles a plain speed limit the same way as case 8, but never touches the
                    // camera indicator.
                    case 11:
                        //limited speed
                        int distance3 = assistant.getAssistantDistance();
                        int speed3 = assistant.getAssistantLimitedSpeed();
                        switch (assistant.getAssistUpdateType()) {
                            case 1:
                                NaviInfoManager.getInstance().onLimitSpeed(distance3, speed3);
                                mOldLimitedspeed = speed3;
                                break;
                            case 2:
                                NaviInfoManager.getInstance().onLimitSpeed(distance3, mOldLimitedspeed);
                                break;
                            case 3:
                                mOldLimitedspeed = 0;
                                NaviInfoManager.getInstance().onLimitSpeed(distance3, 0);
                                break;
                        }
                        break;
                    case 12:
                        //前方注意儿童
                        txt = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "注意儿童";
                        break;
                    case 13:
                        //路面不平
                        txt = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "路面不平";
                        break;
                    case 14:
                        //道路变窄
                        txt = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "道路变窄";

                        break;
                    case 15:
                        //前面村庄
                        txt = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "前面村庄";

                        break;
                    case 16:
                        //路面易滑
                        txt = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "路面易滑";

                        break;
                    case 17:
                        //禁止超车
                        txt = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "禁止超车";

                        break;
                    case 18:
                        //请鸣喇叭
                        txt = "前方" + getFormatAfterMeters(assistant.getAssistantDistance()) + "请铭喇叭";

                        break;
                }

            }
        }

        @Override
        public void onGPSNormal(BNRGGPSNormal gpsNormal) {
            LogUtil.d("BNRemote", "onGPSNormal....");
        }

        @Override
        public void onGPSLost(BNRGGPSLost gpsLost) {
            LogUtil.d("BNRemote", "onGPSLost....");
        }

        @Override
        public void onCruiseEnd(BNRGCruiseEnd endInfo) {
            LogUtil.d("BNRemote", "cruise end");
        }


        @Override
        public void onCarInfo(BNRGCarInfo carInfo) {
            // A new position can change which camera is nearest, so the distance is recomputed
            // right away using the cached camera list.
            mCarInfo = carInfo;
            LogUtil.d("camera", "onCarInfo");
            handleBaiduMapCamera();
        }

        @Override
        public void onEnlargeRoad(BNEnlargeRoad info) {
            if (info == null) {
                return;
            }
            handleEnlargeRoad(info);
        }

        @Override
        public void onNearByCamera(BNRGNearByCameraInfo nearByCameraInfo) {
            // Replaces the cached list and recomputes against the last known car position; nothing
            // happens until onCarInfo has supplied one.
            mCameraInfoList = nearByCameraInfo.getNearByCameraInfoList();
            handleBaiduMapCamera();
        }

        @Override
        public void onCarFreeStatus(BNRGCarFreeStatus status) {

        }

        @Override
        public void onCarTunelInfo(BNRGCarTunelInfo info) {

        }

        @Override
        public void onCurShapeIndexUpdate(BNRGCurShapeIndexUpdate update) {

        }



        // Held by the callback object, so the file numbering is shared by every call on this
        // instance.
        int nameIndex = 1;

        // Writes the bitmap at half size as WEBP at quality 80 into the obtezo folder under the
        // root of external storage. scaleBitmap may recycle the bitmap passed in, so callers
        // should not draw it after this call.
        void saveImageToCard(Bitmap bitmap) {
            Log.i("cross", "saveImageToCard");
            Log.i("cross", "width:" + bitmap.getWidth() + " height:" + bitmap.getHeight());
            // The counter grows per call and is not persisted, so the names restart at obtezo1 and
            // can overwrite earlier files after a restart.
            String picName = "obtezo" + nameIndex++ + ".webp";
            File sdRoot = Environment.getExternalStorageDirectory();
            File dir = new File(sdRoot + "/obtezo/");
            File file = new File(dir, picName);

            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(file);

                bitmap = scaleBitmap(bitmap, 0.5f);
                bitmap.compress(Bitmap.CompressFormat.WEBP, 80, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.i("cross", "showCross exception" + e.getMessage());
            }

        }

        // Uses a scaling matrix, so a 400x300 image with ratio 0.5 becomes 200x150. If
        // createBitmap returns the same instance, it is returned as is. Otherwise the original is
        // recycled, and the caller owns only the new bitmap. A null input returns null.
        private Bitmap scaleBitmap(Bitmap origin, float ratio) {
            if (origin == null) {
                return null;
            }
            int width = origin.getWidth();
            int height = origin.getHeight();
            Matrix matrix = new Matrix();
            matrix.preScale(ratio, ratio);
            Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
            if (newBM.equals(origin)) {
                return newBM;
            }
            origin.recycle();
            return newBM;
        }
    };

    /**
     * State 2 hides the junction view. In any other state, type 1 sends the basic image alone, and
     * other types need both the basic and arrow images merged into one. A type-1 event without a
     * basic image also fails the second test, so nothing is sent.
     */
    private void handleEnlargeRoad(BNEnlargeRoad info) {
        int type = info.getEnlargeRoadType();

        int enlargeRoadState = info.getEnlargeRoadState();

        if (enlargeRoadState == 2) {
            ImageSender.getInstance().hideCross();
        } else {
            if (type == 1 && info.getBasicImage() != null)
            {
                ImageSender.getInstance().sendImage(info.getBasicImage());
            } else if (info.getBasicImage() != null && info.getArrowImage() != null) {
                Bitmap conformBM = toConformBitmap(info.getBasicImage(),
                        info.getArrowImage());
                if (conformBM != null) {
                    ImageSender.getInstance().sendImage(conformBM);
                }
                Log.i("baidu","send other type enlarge end null?"+(conformBM == null));

            }
        }
    }

    /**
     * The output is an ARGB_8888 bitmap the size of the background. The background is drawn first
     * and the foreground second, both at the top-left, so the arrow lies on top, and any part of
     * it beyond the background's size is cut off. Any exception while drawing returns null.
     */
    private static Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {
        if (background == null) {
            return null;
        }

        try {
            Bitmap output = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            canvas.drawBitmap(background, 0, 0, null);
            canvas.drawBitmap(foreground, 0, 0, null);
            canvas.save();
            canvas.restore();

            return output;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Formats the meters with the SDK's Chinese unit formatter, then puts the text into the
     * nsdk_string_rg_sg_after_meters resource. That is why it needs a non-null context.
     */
    private String getFormatAfterMeters(int mAfterMeters) {
        StringBuffer sb = new StringBuffer();
        StringUtils.formatDistance(mAfterMeters, StringUtils.UnitLangEnum.ZH, sb);
        return context.getResources().getString(R.string.nsdk_string_rg_sg_after_meters, sb);
    }

    // 计算总剩余里程
    private String calculateTotalRemainDistString(int remainDist) {
        // Returns only the formatted distance text, with no resource wrapper, unlike
        // getFormatAfterMeters.
        StringBuffer sb = new StringBuffer();
        StringUtils.formatDistance(remainDist, StringUtils.UnitLangEnum.ZH, sb);
        String remainDistStr = sb.toString();
        return remainDistStr;
    }

    /**
     * Arrival time is now plus the remaining seconds. If the arrival falls on the same day of the
     * month, it shows HH:mm, using the wee-hours resource when the hour is 0. Otherwise it uses
     * the calendar-day gap: 1 day shows wee hours for 00:00–03:59 and tomorrow after that, 2 days
     * shows the day after tomorrow, more than 2 shows the day count, and anything else falls back
     * to HH:mm. Example: at 22:30 with 7200 s left, arrival is 00:30 the next day, so it shows the
     * wee-hours label.
     */
    private String calculateArriveTime(int mRemainTime) {

        long ll = System.currentTimeMillis();
        Date now = new Date(ll);
        Date arriveDate = new Date(ll + mRemainTime * 1000);

        SimpleDateFormat df = new SimpleDateFormat("HH:mm");// 设置日期格式
        String hhmm = df.format(arriveDate);

        GregorianCalendar g1 = new GregorianCalendar();
        g1.setTime(now);

        GregorianCalendar g2 = new GregorianCalendar();
        g2.setTime(arriveDate);

        String arriveTimeStr;

        if (g1.get(Calendar.DAY_OF_MONTH) == g2.get(Calendar.DAY_OF_MONTH)) {
            if (g2.get(Calendar.HOUR_OF_DAY) == 0)
                arriveTimeStr = String.format(context.getString(R.string.nsdk_string_rg_arrive_time_at_wee), hhmm);
            else
                arriveTimeStr = String.format(context.getString(R.string.nsdk_string_rg_arrive_time), hhmm);
        } else {
            int intervalDays = getIntervalDays(now, arriveDate);
            if (intervalDays == 1) { //明天
                if (g2.get(Calendar.HOUR_OF_DAY) >= 0 && g2.get(Calendar.HOUR_OF_DAY) < 4)
                    arriveTimeStr = String.format(context.getString(R.string.nsdk_string_rg_arrive_time), context.getString(R.string.nsdk_string_rg_wee_hours));
                else
                    arriveTimeStr = String.format(context.getString(R.string.nsdk_string_rg_arrive_time), context.getString(R.string.nsdk_string_rg_tomorrow));
            } else if (intervalDays == 2) {
                arriveTimeStr = String.format(context.getString(R.string.nsdk_string_rg_arrive_time), context.getString(R.string.nsdk_string_rg_the_day_after_tomorrow));
            } else if (intervalDays > 2) {
                arriveTimeStr = String.format(context.getString(R.string.nsdk_string_rg_arrive_time_after_day), "" + intervalDays);
            } else {
                arriveTimeStr = String.format(context.getString(R.string.nsdk_string_rg_arrive_time), hhmm);
            }

        }
        return arriveTimeStr;
    }

    /**
     * Null dates give 0. Both dates are formatted as yyyy-MM-dd and parsed back to local midnight,
     * so the result counts calendar days, not full 24-hour spans. For example, 23:50 to 00:10 the
     * next day counts as 1 day. If parsing fails, the raw millisecond gap is used instead.
     */
    private static int getIntervalDays(Date fDate, Date oDate) {
        if (null == fDate || null == oDate) {
            return 0;
        }
        long intervalMilli = oDate.getTime() - fDate.getTime();

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date fDay = dateFormat.parse(dateFormat.format(fDate));
            java.util.Date oDay = dateFormat.parse(dateFormat.format(oDate));
            intervalMilli = oDay.getTime() - fDay.getTime();
        } catch (Exception e) {
            // 解析失败时使用原始时间差
        }
        // Divides by 86,400,000 ms; integer division cuts off any part of a day.
        return (int) (intervalMilli / (24 * 60 * 60 * 1000));
    }

    public boolean isConnectedWithBaiduNavi() {
        return isConnectedWithBaiduNavi;
    }

    /**
     * Written from the SDK connection callbacks.
     */
    public void setConnectedWithBaiduNavi(boolean connectedWithBaiduNavi) {
        isConnectedWithBaiduNavi = connectedWithBaiduNavi;
    }



    /**
     * Last show flag sent to NaviInfoManager; the indicator is only sent again when this changes.
     */
    int mCameraShow = 0;
    private void handleBaiduMapCamera() {//计算cameradistance
        if(mCarInfo==null)
            return;
        if(mCameraInfoList==null || mCameraInfoList.size()<=0)
            return;


        // Starting at MAX_VALUE means the first camera in the list is always taken.
        int distance = Integer.MAX_VALUE;
        // The loop stops at the first camera that is not closer than the one before it. The result
        // is the smallest distance in that first shrinking run. Example: distances of 800, 400,
        // 600 and 100 m give 400.
        for (CameraInfo info : mCameraInfoList) {
            int tmp = (int) AMapUtils.calculateLineDistance(
                    new LatLng(mCarInfo.mLatitude, mCarInfo.mLongitude),
                    new LatLng(info.mLatitude, info.mLongitude));

            if (tmp >= distance) {
                break;
            }
            distance = tmp;
        }

        printDebug("Camera distance:"+distance);

        // An unchanged distance sends nothing and keeps the stored value.
        if (mOldShortestCameraDistance == distance) {
            return;
        }

        int show = 0;
        // Show becomes 1 only when the distance has shrunk since the last reading and is between 1
        // and 300 m. Example: going from 500 to 250 gives 1, and then going from 250 to 400 gives
        // 0.
        if (distance <= mOldShortestCameraDistance && distance < mOldShortestCameraDistance) {
            if (distance > 0 && distance <= 300)
                show = 1;
        } else {
            show = 0;
        }

        // Stored even when show does not change, so the next comparison is always made against
        // this reading.
        mOldShortestCameraDistance = distance;

        // Sends only when the flag flips between 0 and 1. The distance sent is the reading that
        // caused the flip.
        if(show != mCameraShow)
        {
            mCameraShow = show;
            NaviInfoManager.getInstance().onCameraDistance(mOldShortestCameraDistance, show, 0);
        }
    }

    String mDebugText ="";
    final int DEBUG = 0;
    void printDebug(String str) 
    {

    }


    /**
     * Returns the installed version name of the package, passed to the SDK at init. It returns an
     * empty string when the name is missing or empty, and also when the lookup throws, because
     * versionName starts as an empty string.
     */
    private String getAppVersionName(Context context, String packageName) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


}
