/*
 * Decodes UTF-8 JSON messages that arrive as byte arrays and turns each one into a typed
 * BNRemoteMessage object on a background HandlerThread. parseBinaryData queues the raw bytes onto
 * the dispatch thread that start() creates. processData parses them into a JSONObject, and
 * unPackedData reads data.messageType to pick one unpacket* method. Route-guidance events go to
 * the OnRGInfoEventCallback given to init; authentication, exit, pong and failure notices are
 * posted as Message objects to the master Handler. Bytes are only processed between start() and
 * stop(), and results only reach anyone while init's targets are set.
 */
package com.baidu.navisdk.hudsdk.socket;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.navisdk.hudsdk.BNRemoteMessage;
import com.baidu.navisdk.hudsdk.client.HUDSDkEventCallback;
import com.baidu.navisdk.hudsdk.util.BitmapUtils;
import com.baidu.navisdk.hudsdk.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide single instance whose four fields are shared by the caller's thread (init, start,
 * parseBinaryData) and the dispatch thread (processData and every unpacket method).
 */
public class SocketDataParser {
    /**
     * Created lazily by getInstance and never reset, so unInit and stop leave the same object in
     * place for the next init/start.
     */
    private static SocketDataParser mInstance = null;
    /**
     * Guidance callbacks are invoked on the dispatch thread, not on the master handler's thread.
     * When this is null, guidance messages are still parsed but their results are dropped.
     */
    private HUDSDkEventCallback.OnRGInfoEventCallback mRGEventListener;
    /**
     * Receives control and error notices. When it is null those notices are silently skipped,
     * including reports of malformed input.
     */
    private Handler mMasterHandler;
    /**
     * Non-null only between start() and stop(). parseBinaryData checks it, so bytes passed outside
     * that window are discarded without any notice.
     */
    private Handler mMsgDispatchHandler;
    private HandlerThread mMsgDispatchThread;

    private SocketDataParser() {

    }

    /**
     * The first call constructs the instance and later calls return that same object.
     */
    public static SocketDataParser getInstance() {
        if (mInstance == null) {
            mInstance = new SocketDataParser();
        }
        return mInstance;
    }

    /**
     * Only stores the two targets. It does not start the dispatch thread, so start() is still
     * needed before any data is processed.
     */
    public void init(HUDSDkEventCallback.OnRGInfoEventCallback rgEventCallback, Handler handler) {
        mRGEventListener = rgEventCallback;
        mMasterHandler = handler;
    }

    /**
     * Clears the targets but leaves the dispatch thread running. Messages already queued are still
     * parsed, but their results and errors go nowhere.
     */
    public void unInit() {
        mRGEventListener = null;
        mMasterHandler = null;
    }

    /**
     * Queues the array reference itself as Message.obj with what 0. Parsing happens later on the
     * dispatch thread, so the caller must not reuse or modify the array after this call.
     */
    public void parseBinaryData(byte[] data) {
        if (mMsgDispatchHandler != null) {
            mMsgDispatchHandler.sendMessage(mMsgDispatchHandler.obtainMessage(0, data));
        }
    }

    /**
     * Creates a fresh HandlerThread and a Handler on its looper, so JSON parsing, bitmap decoding
     * and listener callbacks all run off the caller's thread, one message at a time in arrival
     * order.
     */
    public void start() {
        mMsgDispatchThread = new HandlerThread("data dispatch thread");
        mMsgDispatchThread.start();
        // Every message on this handler goes to processData whatever its what value. Only
        // parseBinaryData posts here, always with a byte[] as obj.
        mMsgDispatchHandler = new Handler(mMsgDispatchThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processData(msg);
            }
        };
    }

    /**
     * Quitting the looper discards messages still queued and ends the thread. Clearing the handler
     * afterwards makes later parseBinaryData calls no-ops until start() runs again.
     */
    public void stop() {
        if (mMsgDispatchThread != null) {
            mMsgDispatchThread.getLooper().quit();
            mMsgDispatchThread.quit();
        }
        mMsgDispatchThread = null;
        mMsgDispatchHandler = null;
    }

    /**
     * Runs on the dispatch thread and turns one queued byte array into a dispatched event. Parse
     * and field errors become a notice to the master handler instead of escaping the looper.
     */
    private void processData(Message msg) {
        byte[] msgData = (byte[]) msg.obj;
        String str = null;
        JSONObject json = null;
        try {
            // Decodes the bytes by charset name, which is why UnsupportedEncodingException must be
            // caught below.
            str = new String(msgData, "utf-8");
            json = new JSONObject(str);
            unPackedData(json);
        } catch (JSONException e) {
            if (mMasterHandler != null) {
                Message mainMsg = mMasterHandler.obtainMessage();
                mainMsg.what = 20483;
                mainMsg.arg1 = 1024;
                mainMsg.obj = e;
                mMasterHandler.sendMessage(mainMsg);
            }
        } catch (UnsupportedEncodingException e1) {
            if (mMasterHandler != null) {
                Message mainMsg = mMasterHandler.obtainMessage();
                mainMsg.what = 20483;
                mainMsg.arg1 = 1024;
                mainMsg.obj = e1;
                mMasterHandler.sendMessage(mainMsg);
            }
        }
    }

    /**
     * Expects a top-level object containing "data" and "error". Inside "data" it reads the integer
     * messageType and the object messageData, then routes messageData to the matching unpacket
     * method.
     */
    private void unPackedData(JSONObject json) throws JSONException {
        if (json != null) {
            // getJSONObject throws when a key is absent, so both "data" and "error" are required
            // for every message type, even though only authentication reads "error". A message
            // missing either one ends in processData's error branch.
            JSONObject msgDataJson = json.getJSONObject("data");
            JSONObject errorJson = json.getJSONObject("error");
            if (msgDataJson != null) {
                // messageType and messageData are required for every type. Even types whose
                // handlers ignore the payload, such as the GPS and navigation start/end events,
                // fail without a messageData object.
                int msgType = msgDataJson
                        .getInt("messageType");
                JSONObject msgObjJson = msgDataJson
                        .getJSONObject("messageData");
                // When both msgId and sendTime are present, costTime is System.currentTimeMillis()
                // minus sendTime. For example, sendTime 1000 read at a clock of 1250 logs costTime
                // = 250. Logging runs before dispatch, so it records messages that later fail to
                // unpack.
                if (json.has("msgId") && json.has("sendTime")) {
                    LogUtil.e("testlog",
                            "msgId = " + json.getInt("msgId") + ", msgType = " + msgType + ", costTime = "
                                    + (System.currentTimeMillis() - json.getLong("sendTime")));
                    LogUtil.f("testlog",
                            "msgId = " + json.getInt("msgId") + ", msgType = " + msgType + ", costTime = "
                                    + (System.currentTimeMillis() - json.getLong("sendTime")) + ", msgJson = "
                                    + msgObjJson.toString());
                } else {
                    LogUtil.f("testlog", "msgType = " + msgType + ", msgJson = " + msgObjJson.toString());
                }
                // Each recognised type maps to exactly one unpacket method. Types 12 to 14 produce
                // master-handler messages, while 100 to 121 produce listener callbacks.
                switch (msgType) {
                    case 12:
                        unpacketAuth(msgObjJson, errorJson);
                        break;
                    case 13:
                        unpacketExit(msgObjJson);
                        break;
                    case 14:
                        unpacketPong(msgObjJson);
                        break;
                    case 100:
                        unpacketManeuver(msgObjJson);
                        break;
                    case 101:
                        unpacketServiceArea(msgObjJson);
                        break;
                    case 102:
                        unpacketAssistant(msgObjJson);
                        break;
                    case 103:
                        unpacketRemainInfo(msgObjJson);
                        break;
                    case 104:
                        unpacketCurrentRoadName(msgObjJson);
                        break;
                    case 105:
                        unpacketNextRoadName(msgObjJson);
                        break;
                    case 106:
                        unpacketGpsLost();
                        break;
                    case 107:
                        unpacketGpsNormal();
                        break;
                    case 108:
                        unpacketStartNavi();
                        break;
                    case 109:
                        unpacketEndNavi();
                        break;
                    case 110:
                        unpacketCruiseStart();
                        break;
                    case 111:
                        unpacketCruiseEnd();
                        break;
                    case 112:
                        unpacketRPYawing();
                        break;
                    case 113:
                        unpacketRPYawComplete();
                        break;
                    case 114:
                        unpacketEnlargeRoad(msgObjJson);
                        break;
                    case 115:
                        unpacketDestInfo(msgObjJson);
                        break;
                    case 116:
                        unpacketCarPointInfo(msgObjJson);
                        break;
                    case 117:
                        unpacketCarFreeStatus(msgObjJson);
                        break;
                    case 118:
                        unpacketCarTunelInfo(msgObjJson);
                        break;
                    case 119:
                        unpacketCurShapeIndexUpdate(msgObjJson);
                        break;
                    case 120:
                        unpacketRouteInfo(msgObjJson);
                        break;
                    case 121:
                        unpacketNearByCamera(msgObjJson);
                        break;
                    // Unknown types post what 20483 with Integer 1024 as obj and arg1 left at 0.
                    // That is the reverse of processData's reports, which put 1024 in arg1 and the
                    // exception in obj.
                    default:
                        if (mMasterHandler != null) {
                            mMasterHandler
                                    .sendMessage(mMasterHandler
                                            .obtainMessage(
                                                    20483,
                                                    Integer.valueOf(1024)));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Reports the result of authentication to the master handler as what 20486. Nothing is posted
     * when the master handler is null.
     */
    private void unpacketAuth(JSONObject json, JSONObject errorJson)
            throws JSONException {
        // errorCode is required; a missing key throws before either branch runs. For example,
        // errorCode 0 gives arg1 32, and errorCode 5 gives arg1 33.
        int errorCode = errorJson.getInt("errorCode");
        if (errorCode == 0) {
            if (mMasterHandler != null) {
                // serverType, serverVersion and repMsg are read only on the success path, and only
                // when the master handler is set, so their absence matters only then.
                int serverType = json
                        .getInt("serverType");
                String serverVer = json
                        .getString("serverVersion");
                String authResMsg = json
                        .getString("repMsg");
                BNRemoteMessage.BNRGAuthSuccess authSuccess = new BNRemoteMessage.BNRGAuthSuccess();
                authSuccess.setServerType(serverType);
                authSuccess.setServerVersion(serverVer);
                authSuccess.setAuthResMsg(authResMsg);
                Message authMsg = mMasterHandler.obtainMessage(
                        20486, authSuccess);
                authMsg.arg1 = 32;
                mMasterHandler.sendMessage(authMsg);
            }
        } else {
            if (mMasterHandler != null) {
                // Failure still sends a BNRGAuthSuccess object, but none of its fields are filled
                // in. Receivers must rely on arg1 33 rather than the object's contents.
                BNRemoteMessage.BNRGAuthSuccess authSuccess = new BNRemoteMessage.BNRGAuthSuccess();
                Message authMsg = mMasterHandler.obtainMessage(
                        20486, authSuccess);
                authMsg.arg1 = 33;
                mMasterHandler.sendMessage(authMsg);
            }
        }
    }

    /**
     * Posts what 20487 only when msg equals "End_Communication" exactly, case-sensitive. Any other
     * string is ignored silently, and a missing msg key throws.
     */
    private void unpacketExit(JSONObject json) throws JSONException {
        String endStr = json.getString("msg");
        if ("End_Communication".equals(endStr)) {
            if (mMasterHandler != null) {
                mMasterHandler.sendMessage(mMasterHandler
                        .obtainMessage(20487));
            }
        }
    }

    /**
     * The payload is never read; any pong simply posts what 20485 to the master handler.
     */
    private void unpacketPong(JSONObject json) throws JSONException {
        if (mMasterHandler != null) {
            mMasterHandler
                    .sendMessage(mMasterHandler
                            .obtainMessage(20485));
        }
    }

    /**
     * maneuverName, distance, nextRoadName and laneCount are required. The other keys are
     * optional, and when absent their fields keep whatever defaults BNRGManeuver has.
     */
    private void unpacketManeuver(JSONObject json) throws JSONException {
        BNRemoteMessage.BNRGManeuver maneuverInfo = new BNRemoteMessage.BNRGManeuver();

        String maneuverName = json
                .getString("maneuverName");
        int distance = json
                .getInt("distance");
        String nextRoadName = json
                .getString("nextRoadName");

        maneuverInfo.setManeuverName(maneuverName);
        maneuverInfo.setManeuverDistance(distance);
        maneuverInfo.setNextRoadName(nextRoadName);

        if (json.has("straight")) {
            maneuverInfo.mIsStraight = json
                    .getBoolean("straight");
        }
        if (json.has("maneuverTips")) {
            maneuverInfo.mRGTips = json
                    .getString("maneuverTips");
        }
        if (json.has("maneuverId")) {
            maneuverInfo.mManeuverId = json
                    .getInt("maneuverId");
        }
        if (json.has("longitude")) {
            maneuverInfo.mLongitude = json
                    .getDouble("longitude");
        }
        if (json.has("latitude")) {
            maneuverInfo.mLatitude = json.getDouble("latitude");
        }
        // Only 1 and 2 are passed through; any other present value, such as 3 or -1, is stored as
        // 0. When the key is absent, mRingFlag is left untouched.
        if (json.has("ringFlag")) {
            int ringFlag = json.getInt("ringFlag");
            if( ringFlag == 1){
                maneuverInfo.mRingFlag = 1;
            } else if ( ringFlag == 2){
                maneuverInfo.mRingFlag = 2;
            } else{
                maneuverInfo.mRingFlag = 0;
            }
        }

        // laneCount gates the lane fields: zero or a negative value skips laneTotalAddType and
        // both arrays, leaving them unset. A positive count makes all three required.
        maneuverInfo.mLaneCount = json.getInt("laneCount");
        if( maneuverInfo.mLaneCount > 0){
            maneuverInfo.mTotalLaneAddType = json.getInt("laneTotalAddType");
            // Each array must hold at least laneCount entries, and extra entries are ignored. For
            // example, laneCount 3 with five addition types keeps the first three.
            maneuverInfo.mLaneAddTypeArray = getIntArray(json, "laneAdditionTypeArray", maneuverInfo.mLaneCount);
            maneuverInfo.mLaneSignArray = getIntArray(json, "laneSignTypeArray", maneuverInfo.mLaneCount);
        }

        if (mRGEventListener != null) {
            mRGEventListener.onManeuver(maneuverInfo);
        }
    }

    /**
     * Both the area name and its distance are required; the result goes to onServiceArea.
     */
    private void unpacketServiceArea(JSONObject json) throws JSONException {
        String serviceName = json
                .getString("serviceArea");
        int serviceDistance = json
                .getInt("distance");
        BNRemoteMessage.BNRGServiceArea serviceArea = new BNRemoteMessage.BNRGServiceArea();
        serviceArea.setServiceAreaName(serviceName);
        serviceArea.setServiceAreaDistance(serviceDistance);
        if (mRGEventListener != null) {
            mRGEventListener.onServiceArea(serviceArea);
        }
    }

    /**
     * Copies four required integers; note the key mapping limitedSpeed to mSpeed and distance to
     * mRemainDist.
     */
    private void unpacketAssistant(JSONObject json) throws JSONException {
        int assistantType = json.getInt("assistantType");
        int assistUpdateType = json.getInt("assistUpdateType");
        int assistantLimitSpeed = json.getInt("limitedSpeed");
        int assistantDistance = json.getInt("distance");
        BNRemoteMessage.BNRGAssistant assistant = new BNRemoteMessage.BNRGAssistant();

        assistant.mAssistType = assistantType;
        assistant.mUpdateType = assistUpdateType;
        assistant.mRemainDist = assistantDistance;
        assistant.mSpeed = assistantLimitSpeed;
        if (mRGEventListener != null) {
            mRGEventListener.onAssistant(assistant);
        }
    }

    /**
     * Both remainDistance and remainTime are required and passed unchanged.
     */
    private void unpacketRemainInfo(JSONObject json) throws JSONException {
        int remainDistance = json
                .getInt("remainDistance");
        int remainTime = json.getInt("remainTime");
        BNRemoteMessage.BNRGRemainInfo remainInfo = new BNRemoteMessage.BNRGRemainInfo();
        remainInfo.setRemainDistance(remainDistance);
        remainInfo.setRemainTime(remainTime);
        if (mRGEventListener != null) {
            mRGEventListener.onRemainInfo(remainInfo);
        }
    }

    /**
     * Forwards the currentRoadName string; a missing key throws before the listener is reached.
     */
    private void unpacketCurrentRoadName(JSONObject json) throws JSONException {
        String name = json
                .getString("currentRoadName");
        BNRemoteMessage.BNRGCurrentRoad currentRoad = new BNRemoteMessage.BNRGCurrentRoad();
        currentRoad.setCurrentRoadName(name);
        if (mRGEventListener != null) {
            mRGEventListener.onCurrentRoad(currentRoad);
        }
    }

    /**
     * Same shape as the current-road handler but reads nextRoadName and calls onNextRoad.
     */
    private void unpacketNextRoadName(JSONObject json) throws JSONException {
        String name = json
                .getString("nextRoadName");
        BNRemoteMessage.BNRGNextRoad nextRoad = new BNRemoteMessage.BNRGNextRoad();
        nextRoad.setNextRoadName(name);
        if (mRGEventListener != null) {
            mRGEventListener.onNextRoad(nextRoad);
        }
    }

    /**
     * This and the following payload-less handlers only signal an event. Some return early when
     * the listener is null and some build the object first, but the observable result is the same
     * either way.
     */
    private void unpacketGpsLost() throws JSONException {
        if (mRGEventListener == null) {
            return;
        }
        BNRemoteMessage.BNRGGPSLost gpsLost = new BNRemoteMessage.BNRGGPSLost();
        mRGEventListener.onGPSLost(gpsLost);
    }

    private void unpacketGpsNormal() throws JSONException {
        if (mRGEventListener == null) {
            return;
        }
        BNRemoteMessage.BNRGGPSNormal gpsNormal = new BNRemoteMessage.BNRGGPSNormal();
        mRGEventListener.onGPSNormal(gpsNormal);
    }

    private void unpacketStartNavi() throws JSONException {
        BNRemoteMessage.BNRGNaviStart naviStart = new BNRemoteMessage.BNRGNaviStart();
        if (mRGEventListener != null) {
            mRGEventListener.onNaviStart(naviStart);
        }
    }

    private void unpacketEndNavi() throws JSONException {
        if (mRGEventListener == null) {
            return;
        }
        BNRemoteMessage.BNRGNaviEnd naviEnd = new BNRemoteMessage.BNRGNaviEnd();
        mRGEventListener.onNaviEnd(naviEnd);
    }

    private void unpacketCruiseStart() throws JSONException {
        if (mRGEventListener == null) {
            return;
        }
        BNRemoteMessage.BNRGCruiseStart cruiseStart = new BNRemoteMessage.BNRGCruiseStart();
        mRGEventListener.onCruiseStart(cruiseStart);
    }

    private void unpacketCruiseEnd() throws JSONException {
        if (mRGEventListener == null) {
            return;
        }
        BNRemoteMessage.BNRGCruiseEnd cruiseEnd = new BNRemoteMessage.BNRGCruiseEnd();
        mRGEventListener.onCruiseEnd(cruiseEnd);
    }

    private void unpacketRPYawing() throws JSONException {
        if (mRGEventListener == null) {
            return;
        }
        BNRemoteMessage.BNRGRPYawing rpYawing = new BNRemoteMessage.BNRGRPYawing();
        mRGEventListener.onRoutePlanYawing(rpYawing);
    }

    private void unpacketRPYawComplete() throws JSONException {
        BNRemoteMessage.BNRGRPYawComplete rpYawComplete = new BNRemoteMessage.BNRGRPYawComplete();

        if (mRGEventListener != null) {
            mRGEventListener.onRoutePlanYawComplete(rpYawComplete);
        }
    }

    /**
     * Type and show state are required and always set. The remaining fields depend on the state,
     * and onEnlargeRoad fires for every state, including ones that carry no other data.
     */
    private void unpacketEnlargeRoad(JSONObject json) throws JSONException {
        BNRemoteMessage.BNEnlargeRoad largeRoadInfo = new BNRemoteMessage.BNEnlargeRoad();
        int enlargeType = json
                .getInt("enlargeType");
        int enlargeState = json
                .getInt("enlargeShowState");
        largeRoadInfo.setEnlargeRoadState(enlargeState);
        largeRoadInfo.setEnlargeRoadType(enlargeType);

        // Only states 0 and 1 read further fields; any other state value delivers just the type
        // and state.
        if (enlargeState == 0
                || enlargeState == 1) {
            // State 0 additionally carries the two images as Base64 text. Each one is optional,
            // and an absent key or empty string leaves that image unset.
            if (enlargeState == 0) {
                String basicImageStr = "";
                if (json
                        .has("enlargeBasicImage")) {
                    basicImageStr = json
                            .getString("enlargeBasicImage");
                }
                // Both Base64 decoding and bitmap creation are delegated to BitmapUtils. What they
                // return for malformed data is not handled here; the result is stored as is.
                if (!"".equalsIgnoreCase(basicImageStr)) {
                    byte[] basicImageBytes = BitmapUtils
                            .decodeBase64Str(basicImageStr);
                    Bitmap basicImage = BitmapUtils
                            .bytes2Bimap(basicImageBytes);
                    largeRoadInfo.setBasicImage(basicImage);
                }

                String arrowImageStr = "";
                if (json
                        .has("enlargeArrowImage")) {
                    arrowImageStr = json
                            .getString("enlargeArrowImage");
                }
                if (!"".equalsIgnoreCase(arrowImageStr)) {
                    byte[] arrowImageBytes = BitmapUtils
                            .decodeBase64Str(arrowImageStr);
                    Bitmap arrowImage = BitmapUtils
                            .bytes2Bimap(arrowImageBytes);
                    largeRoadInfo.setArrowImage(arrowImage);
                }
            }

            // For states 0 and 1, nextRoadName, enlargeTotalDist and enlargeRemainDist are
            // required.
            largeRoadInfo.setRoadName(json
                    .getString("nextRoadName"));
            largeRoadInfo.setTotalDist(json
                    .getInt("enlargeTotalDist"));
            largeRoadInfo.setRemainDist(json
                    .getInt("enlargeRemainDist"));

            // Only type 1 carries the current and last car positions and rotations; all six keys
            // are then required. Other types leave those fields unset.
            if (enlargeType == 1) {
                largeRoadInfo.setCarPosX(json
                        .getInt("carPosX"));
                largeRoadInfo.setCarPosY(json
                        .getInt("carPosY"));
                largeRoadInfo.setCarPosRotate(json
                        .getInt("carPosRotate"));

                largeRoadInfo.setLastCarPosX(json
                        .getInt("lastCarPosX"));
                largeRoadInfo.setLastCarPosY(json
                        .getInt("lastCarPosY"));
                largeRoadInfo
                        .setLastCarPosRotate(json
                                .getInt("lastCarPosRotate"));
            }
        }

        if (mRGEventListener != null) {
            mRGEventListener.onEnlargeRoad(largeRoadInfo);
        }
    }

    /**
     * All four keys are required: longitude, latitude, the integer speed, and the angle read as a
     * double.
     */
    private void unpacketCarPointInfo(JSONObject json) throws JSONException {
        BNRemoteMessage.BNRGCarInfo carPointInfo = new BNRemoteMessage.BNRGCarInfo();

        carPointInfo.mLongitude = json.getDouble("longitude");
        carPointInfo.mLatitude = json.getDouble("latitude");
        carPointInfo.mCurSpeed = json.getInt("speed");

        carPointInfo.mCarAngle = json.getDouble("angle");

        if (mRGEventListener != null) {
            mRGEventListener.onCarInfo(carPointInfo);
        }
    }

    /**
     * isCarFree must be a JSON boolean, or a value that JSONObject.getBoolean accepts as one.
     */
    private void unpacketCarFreeStatus(JSONObject json) throws JSONException {
        BNRemoteMessage.BNRGCarFreeStatus carFreeStatus = new BNRemoteMessage.BNRGCarFreeStatus();

        carFreeStatus.mIsCarFree = json.getBoolean("isCarFree");

        if (mRGEventListener != null) {
            mRGEventListener.onCarFreeStatus(carFreeStatus);
        }
    }

    /**
     * The boolean isInTunnel is converted to an int, with 1 for true and 0 for false.
     */
    private void unpacketCarTunelInfo(JSONObject json) throws JSONException {
        BNRemoteMessage.BNRGCarTunelInfo tunelInfo = new BNRemoteMessage.BNRGCarTunelInfo();

        boolean isTunnel = json.getBoolean("isInTunnel");
        if (isTunnel) {
            tunelInfo.mIsInTunel = 1;
        } else {
            tunelInfo.mIsInTunel = 0;
        }

        if (mRGEventListener != null) {
            mRGEventListener.onCarTunelInfo(tunelInfo);
        }
    }

    /**
     * Destination coordinates, total distance and the integer icon code are all required.
     */
    private void unpacketDestInfo(JSONObject json) throws JSONException {
        BNRemoteMessage.BNRGDestInfo destInfo = new BNRemoteMessage.BNRGDestInfo();

        destInfo.mDestLongitude = json.getDouble("longitude");
        destInfo.mDestLatitude = json.getDouble("latitude");
        destInfo.mDestTotalDist = json.getInt("destTotalDist");
        destInfo.mDestIcon = json.getInt("destIcon");

        if (mRGEventListener != null) {
            mRGEventListener.onDestInfo(destInfo);
        }
    }

    /**
     * routeID and the three arrays arRoutList, timeLineList and restritInfoList are all required,
     * though each may be empty. A single element missing a field throws and drops the whole route,
     * so the listener never sees a partial route.
     */
    private void unpacketRouteInfo(JSONObject json) throws JSONException {
        BNRemoteMessage.BNRGRouteInfo routeInfo = new BNRemoteMessage.BNRGRouteInfo();

        routeInfo.mRouteId = json.getInt("routeID");

        ArrayList<BNRemoteMessage.BNRGRouteInfo.ShapePoint> shapePointList = new ArrayList<BNRemoteMessage.BNRGRouteInfo.ShapePoint>();
        JSONArray shapePointJSONArray = json.getJSONArray("arRoutList");

        int size = shapePointJSONArray.length();
        // Shape points keep their JSON array order. routeType is stored as mLastRouteType and
        // fromStartDist as mFromStartDist.
        for (int shapePointIndex = 0; shapePointIndex < size; shapePointIndex++) {
            JSONObject shapePointJSONObj = shapePointJSONArray.getJSONObject(shapePointIndex);

            BNRemoteMessage.BNRGRouteInfo.ShapePoint shapePoint = new BNRemoteMessage.BNRGRouteInfo.ShapePoint();

            shapePoint.mLongitude = shapePointJSONObj.getDouble("longitude");
            shapePoint.mLatitude = shapePointJSONObj.getDouble("latitude");
            shapePoint.mLastRouteType = shapePointJSONObj.getInt("routeType");
            shapePoint.mFromStartDist = shapePointJSONObj.getInt("fromStartDist");

            shapePointList.add(shapePoint);
        }

        ArrayList<BNRemoteMessage.BNRGRouteInfo.TimeLineInfo> timeLineList = new ArrayList<BNRemoteMessage.BNRGRouteInfo.TimeLineInfo>();
        JSONArray timeLineJSONArray = json.getJSONArray("timeLineList");
        size = timeLineJSONArray.length();
        // Each time-line entry maps fromStartPointDistance and fromEndPointDistance onto the two
        // distance fields, in array order.
        for (int timeLineIndex = 0; timeLineIndex < size; timeLineIndex++) {
            JSONObject timeLineJSONObj = timeLineJSONArray.getJSONObject(timeLineIndex);

            BNRemoteMessage.BNRGRouteInfo.TimeLineInfo timeLine = new BNRemoteMessage.BNRGRouteInfo.TimeLineInfo();

            timeLine.mRouteType = timeLineJSONObj.getInt("routeType");
            timeLine.mFromTimeStartDist = timeLineJSONObj.getInt("fromStartPointDistance");
            timeLine.mFromTimeEndDist = timeLineJSONObj.getInt("fromEndPointDistance");

            timeLineList.add(timeLine);
        }

        ArrayList<BNRemoteMessage.BNRGRouteInfo.RestrictInfo> restrictInfoList = new ArrayList<BNRemoteMessage.BNRGRouteInfo.RestrictInfo>();
        JSONArray restrictInfoJSONArray = json.getJSONArray("restritInfoList");
        size = restrictInfoJSONArray.length();
        // Each restriction requires restrictType, coordinates and distance, with distance stored
        // as mFromStartDist.
        for (int restrictInfoIndex = 0; restrictInfoIndex < size; restrictInfoIndex++) {
            JSONObject restrictInfoJSONObj = restrictInfoJSONArray.getJSONObject(restrictInfoIndex);

            BNRemoteMessage.BNRGRouteInfo.RestrictInfo restrictInfo = new BNRemoteMessage.BNRGRouteInfo.RestrictInfo();

            restrictInfo.mRestritType = restrictInfoJSONObj.getInt("restrictType");
            restrictInfo.mLongitude = restrictInfoJSONObj.getDouble("longitude");
            restrictInfo.mLatitude = restrictInfoJSONObj.getDouble("latitude");
            restrictInfo.mFromStartDist = restrictInfoJSONObj.getInt("distance");

            restrictInfoList.add(restrictInfo);
        }

        // The lists are attached only after all three have been fully built.
        routeInfo.mARRouteInfoList = shapePointList;
        routeInfo.mTimeLineInfoList = timeLineList;
        routeInfo.mRestritInfoList = restrictInfoList;

        if (mRGEventListener != null) {
            mRGEventListener.onRouteInfo(routeInfo);
        }
    }

    /**
     * Both shapeIndex and distance are required; distance is stored as mFromStartDist.
     */
    private void unpacketCurShapeIndexUpdate(JSONObject json) throws JSONException {
        BNRemoteMessage.BNRGCurShapeIndexUpdate shapeIndexUpdate = new BNRemoteMessage.BNRGCurShapeIndexUpdate();

        shapeIndexUpdate.mShapeIndex = json.getInt("shapeIndex");
        shapeIndexUpdate.mFromStartDist = json.getInt("distance");

        if (mRGEventListener != null) {
            mRGEventListener.onCurShapeIndexUpdate(shapeIndexUpdate);
        }
    }

    /**
     * cameraList is required but may be empty, which delivers an empty list. Each camera requires
     * its type and coordinates.
     */
    private void unpacketNearByCamera(JSONObject json) throws JSONException {
        BNRemoteMessage.BNRGNearByCameraInfo nearbyCameraInfo = new BNRemoteMessage.BNRGNearByCameraInfo();

        ArrayList<BNRemoteMessage.BNRGNearByCameraInfo.CameraInfo> cameraInfoList = new ArrayList<BNRemoteMessage.BNRGNearByCameraInfo.CameraInfo>();
        JSONArray cameraInfoJSONArray = json.getJSONArray("cameraList");
        int size = cameraInfoJSONArray.length();
        for (int cameraInfoIndex = 0; cameraInfoIndex < size; cameraInfoIndex++) {
            JSONObject cameraInfoJSONObj = cameraInfoJSONArray.getJSONObject(cameraInfoIndex);

            BNRemoteMessage.BNRGNearByCameraInfo.CameraInfo cameraInfo = new BNRemoteMessage.BNRGNearByCameraInfo.CameraInfo();

            cameraInfo.mCameraType = cameraInfoJSONObj.getInt("cameraType");
            cameraInfo.mLongitude = cameraInfoJSONObj.getDouble("longitude");
            cameraInfo.mLatitude = cameraInfoJSONObj.getDouble("latitude");

            // distance is optional per camera; when absent, mFromStartDist keeps the CameraInfo
            // default.
            if (cameraInfoJSONObj.has("distance")) {
                cameraInfo.mFromStartDist = cameraInfoJSONObj
                        .getInt("distance");
            }
            cameraInfoList.add(cameraInfo);
        }

        nearbyCameraInfo.mCameraInfoList = cameraInfoList;

        if (mRGEventListener != null) {
            mRGEventListener.onNearByCamera(nearbyCameraInfo);
        }
    }

    /**
     * Reads the first arraySize integers of the named array. It throws JSONException when the key
     * is missing or the array is shorter. For example, arraySize 3 against a two-element array
     * throws with "Index 2 out of range [0..2)", which processData then reports as a parse
     * failure.
     */
    private int[] getIntArray(JSONObject json, String key, int arraySize) throws JSONException{
        JSONArray jsonArray = json.getJSONArray(key);
        if (arraySize > jsonArray.length()) {
            throw new JSONException("Index " + jsonArray.length() + " out of range [0.." + jsonArray.length() + ")");
        }
        // With arraySize 0 the result is an empty array, though the key must still exist. Each
        // element must be convertible by JSONArray.getInt, or that call throws.
        int[] values = new int[arraySize];
        for(int i = 0; i< arraySize; i++){
            values[i] = jsonArray.getInt(i);
        }
        return values;
    }
}
