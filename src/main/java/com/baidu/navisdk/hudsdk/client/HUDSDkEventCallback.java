/*
 * Declares the two listener interfaces a HUD client implements: one for connection and
 * authorization lifecycle events, and one for route-guidance updates. Each route-guidance method
 * takes one BNRemoteMessage type.
 */
package com.baidu.navisdk.hudsdk.client;

import com.baidu.navisdk.hudsdk.BNRemoteMessage;

public interface HUDSDkEventCallback {

    interface OnConnectCallback {

        /**
         * Interface constants are implicitly public static final, and these close codes run from
         * 400 to 409 in steps of one. onClose takes a plain int, so nothing limits its code to
         * this set.
         */
        int CLOSE_NORMAL = 400;         // 正常关闭
        int CLOSE_AUTH_FAILED = 401;        // 鉴权失败
        int CLOSE_SERVER_ERROR = 402;       // 服务出错
        int CLOSE_SEND_TIMEOUT = 403;       // 发送超时
        int CLOSE_READ_TIMEOUT = 404;       // 读包超时
        int CLOSE_SOCKET_ERROR = 405;       // Socket错误
        int CLOSE_PROTOCOL_ERROR = 406;     // 协议解析出错
        int CLOSE_NETWORK_NOT_OPEN = 407;       //没打开网络
        int CLOSE_LBS_AUTH_FALIED = 408;        // 正在鉴权失败
        int CLOSE_WAIT_LBS_AUTH_RESULT = 409;   // 等待鉴权服务的结果

        void onConnected();

        void onReConnected();

        /**
         * Receives the server type, version and message held in BNRGAuthSuccess.
         */
        void onAuth(BNRemoteMessage.BNRGAuthSuccess authSuccess);

        void onClose(int code, String reason);

        void onStartLBSAuth();

        void onEndLBSAuth(int resultCode, String resultMess);
    }

    /**
     * Each method receives one BNRemoteMessage type. Marker types such as BNRGNaviStart carry no
     * data, so the call itself is the event.
     */
    interface OnRGInfoEventCallback {

        void onRouteInfo(BNRemoteMessage.BNRGRouteInfo routeInfo);

        void onCurShapeIndexUpdate(BNRemoteMessage.BNRGCurShapeIndexUpdate curShapeIndexUpdate);

        void onCarInfo(BNRemoteMessage.BNRGCarInfo carInfo);

        void onDestInfo(BNRemoteMessage.BNRGDestInfo destInfo);

        void onNextRoad(BNRemoteMessage.BNRGNextRoad nextRoad);

        void onCurrentRoad(BNRemoteMessage.BNRGCurrentRoad currentRoad);

        void onRemainInfo(BNRemoteMessage.BNRGRemainInfo remainInfo);

        void onManeuver(BNRemoteMessage.BNRGManeuver maneuver);

        void onEnlargeRoad(BNRemoteMessage.BNEnlargeRoad enlargeRoad);

        void onServiceArea(BNRemoteMessage.BNRGServiceArea serviceArea);

        void onNearByCamera(BNRemoteMessage.BNRGNearByCameraInfo nearByCamera);

        void onNaviStart(BNRemoteMessage.BNRGNaviStart naviStart);

        void onNaviEnd(BNRemoteMessage.BNRGNaviEnd naviEnd);

        void onGPSLost(BNRemoteMessage.BNRGGPSLost gpsLost);

        void onGPSNormal(BNRemoteMessage.BNRGGPSNormal gpsNormal);

        /**
         * The tunnel state arrives as an int, read through BNRGCarTunelInfo.getIsInTunel().
         */
        void onCarTunelInfo(BNRemoteMessage.BNRGCarTunelInfo carTunelInfo);

        void onCarFreeStatus(BNRemoteMessage.BNRGCarFreeStatus carFreeStatus);

        void onCruiseStart(BNRemoteMessage.BNRGCruiseStart cruseStart);

        void onCruiseEnd(BNRemoteMessage.BNRGCruiseEnd cruseEnd);

        void onRoutePlanYawing(BNRemoteMessage.BNRGRPYawing yawing);

        void onRoutePlanYawComplete(BNRemoteMessage.BNRGRPYawComplete yawComplete);

        void onAssistant(BNRemoteMessage.BNRGAssistant assistant);
    }
}
