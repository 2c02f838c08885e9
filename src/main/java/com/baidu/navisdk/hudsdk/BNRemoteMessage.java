/*
 * Defines the data carriers for each kind of route-guidance update a HUD client receives, such as
 * auth results, car position, destination, road names, maneuvers, enlarged-road images, cameras
 * and route shape. Every nested class is static and mutable, and none validates input, so values
 * are stored as given and unset fields stay 0, false or null. Many classes expose public fields
 * next to their getters and setters, so a value can be written or read either way. Each top-level
 * nested class is the parameter type of one method in HUDSDkEventCallback.
 */
package com.baidu.navisdk.hudsdk;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * For HUD
 */
public class BNRemoteMessage {

    /**
     * Filled on successful authorization and passed to OnConnectCallback.onAuth. The fields are
     * private, so only the setters can fill them, and each stays 0 or null until its setter is
     * called.
     */
    public static class BNRGAuthSuccess {

        /**
         * Kept as a raw int; nothing here checks it against BNSocketClient's server type
         * constants.
         */
        private int serverType;
        private String serverVersion;

        private String authResMsg;

        public void setServerType(int serverType) {
            this.serverType = serverType;
        }

        public void setServerVersion(String serverVersion) {
            this.serverVersion = serverVersion;
        }

        public void setAuthResMsg(String authResMsg) {
            this.authResMsg = authResMsg;
        }


        public int getServerType() {
            return serverType;
        }

        public String getServerVersion() {
            return serverVersion;
        }

        public String getAuthResMsg() {
            return authResMsg;
        }
    }

    /**
     * Driving-assistant notice for onAssistant. The fields are public and the getters return them
     * unchanged, so a direct write to a field is what a later getter call sees.
     */
    public static class BNRGAssistant {

        public int mAssistType;
        public int mSpeed;
        public int mRemainDist;
        public int mUpdateType;   // 1:首次更新数据， 2：不是首次更新数据

        public int getAssistUpdateType() {

            return mUpdateType;
        }

        public int getAssistantType() {

            return mAssistType;
        }

        /**
         * The getter names differ from the fields: getAssistantLimitedSpeed reads mSpeed and
         * getAssistantDistance reads mRemainDist.
         */
        public int getAssistantLimitedSpeed() {

            return mSpeed;
        }

        public int getAssistantDistance() {

            return mRemainDist;
        }
    }

    /**
     * Whole-route snapshot: shape points, time-line stretches and restriction points, each kept in
     * its own list. Each list stays null until assigned, and nothing links the lengths of the
     * three lists.
     */
    public static class BNRGRouteInfo {
        public int mRouteId;
        public ArrayList<ShapePoint> mARRouteInfoList;
        public ArrayList<TimeLineInfo> mTimeLineInfoList;

        public ArrayList<RestrictInfo> mRestritInfoList;

        /**
         * Returns the stored list itself rather than a copy, so changes a caller makes to it also
         * change this object. The getter name differs from the field it reads, mARRouteInfoList.
         */
        public ArrayList<BNRGRouteInfo.ShapePoint> getARShapePointList() {

            return this.mARRouteInfoList;
        }

        public ArrayList<BNRGRouteInfo.TimeLineInfo> getTimeLineList() {

            return this.mTimeLineInfoList;

        }

        public ArrayList<BNRGRouteInfo.RestrictInfo> getRestrictInfoList() {

            return this.mRestritInfoList;
        }

        //形状点信息
        public static class ShapePoint {
            /**
             * Coordinates are plain doubles; no range or datum check happens here.
             */
            public double mLatitude;
            public double mLongitude;

            public int mFromStartDist;  //形状点编号从0开始，不同于线路更新走的形状点
            public int mLastRouteType;  //导航类型 1为自导 2为引导
        }

        //时间线信息
        public static class TimeLineInfo {
            /**
             * Marks a stretch of the route between two distances from the start and gives the
             * route type of that stretch. The class does not compare the two bounds with each
             * other.
             */
            public int mFromTimeStartDist;
            public int mFromTimeEndDist;
            public int mRouteType;
        }

        //限行信息
        public static class RestrictInfo {
            public double mLatitude;
            public double mLongitude;

            /**
             * The restriction kind is a raw int, read as it was written.
             */
            public int mRestritType;
            public int mFromStartDist;
        }
    }

    /**
     * Progress update naming the current shape point by index, together with its distance from the
     * start. getIndex reads mShapeIndex.
     */
    public static class BNRGCurShapeIndexUpdate {

        public int mShapeIndex;
        public int mFromStartDist;

        public int getIndex() {
            return mShapeIndex;
        }

        public int getFromStartDist() {
            return mFromStartDist;
        }
    }

    /**
     * Car position, speed and heading for onCarInfo. Each public field and its setter write the
     * same value, so either route can be used.
     */
    public static class BNRGCarInfo {
        public double mLatitude;
        public double mLongitude;
        public int mCurSpeed;
        /**
         * The heading is a double while the speed is an int, so they need different handling when
         * formatted.
         */
        public double mCarAngle;

        public double getLongitude() {
            return mLongitude;
        }

        public void setLongitude(double longitude) {
            this.mLongitude = longitude;
        }

        public double getLatitude() {
            return mLatitude;
        }

        public void setLatitude(double latitude) {
            this.mLatitude = latitude;
        }

        public int getCurSpeed() {
            return mCurSpeed;
        }

        public void setCurSpeed(int curspeed) {
            this.mCurSpeed = curspeed;
        }

        public double getCarAngle() {
            return mCarAngle;
        }

        public void setCarAngle(double carAngle) {
            this.mCarAngle = carAngle;
        }
    }

    /**
     * Destination point, total distance and icon for onDestInfo. The fields are public, and the
     * setters only assign them.
     */
    public static class BNRGDestInfo {
        public double mDestLongitude;
        public double mDestLatitude;
        public int mDestTotalDist;
        /**
         * The icon is an int code, stored and returned without lookup.
         */
        public int mDestIcon;

        public double getDestLongitude() {
            return mDestLongitude;
        }

        public void setDestLongitude(double destLongitude) {
            this.mDestLongitude = destLongitude;
        }

        public double getDestLatitude() {
            return mDestLatitude;
        }

        public void setDestLatitude(double destLatitude) {
            this.mDestLatitude = destLatitude;
        }

        public int getDestTotalDist() {
            return mDestTotalDist;
        }

        public void setDestTotalDist(int totalDist) {
            this.mDestTotalDist = totalDist;
        }

        public int getDestIcon() {
            return mDestIcon;
        }

        public void setDestIcon(int destIcon) {
            this.mDestIcon = destIcon;
        }
    }

    /**
     * Carries only the next road's name for onNextRoad. The name stays null until setNextRoadName
     * is called, and a null argument is stored as is.
     */
    public static class BNRGNextRoad {

        private String nextRoadName;

        public void setNextRoadName(String nextRoadName) {

            this.nextRoadName = nextRoadName;

        }

        public String getNextRoadName() {

            return nextRoadName;
        }

    }

    /**
     * Same shape as BNRGNextRoad, but for the road the car is currently on, delivered through
     * onCurrentRoad.
     */
    public static class BNRGCurrentRoad {

        private String curRoadName;

        public void setCurrentRoadName(String curRoadName) {

            this.curRoadName = curRoadName;

        }

        public String getCurrentRoadName() {

            return curRoadName;
        }

    }

    /**
     * Remaining distance and time for onRemainInfo, stored as ints without conversion. The class
     * itself does not fix their units.
     */
    public static class BNRGRemainInfo {

        private int remainDistance;
        private int remainTime;

        public void setRemainDistance(int remainDistance) {

            this.remainDistance = remainDistance;
        }

        public void setRemainTime(int remainTime) {

            this.remainTime = remainTime;

        }

        public int getRemainDistance() {
            return this.remainDistance;
        }

        public int getRemainTime() {

            return this.remainTime;
        }

    }

    /**
     * Next maneuver for onManeuver. Name and distance each have two setter/getter pairs
     * (setManeuverName/setName with getManeuverName/getName, and the matching distance methods)
     * that touch the same field, so either pair sees what the other wrote.
     */
    public static class BNRGManeuver {
        public String name;
        public int distance;
        /**
         * This is separate from BNRGNextRoad's value; it travels inside the maneuver message.
         */
        public String nextRoadName;

        public boolean getIsStragiht() {

            return this.mIsStraight;
        }

        public String getRGTips() {
            return this.mRGTips;
        }

        public int getManeuverId() {
            return this.mManeuverId;
        }

        public double getManeuverLon() {
            return this.mLongitude;
        }

        public double getManeuverLat() {
            return this.mLatitude;
        }

        /**
         * Several getter names do not match their fields: getManeuverRingInfo reads mRingFlag,
         * getManeuverTotalLaneSum reads mLaneCount and getManeuverLaneTotalType reads
         * mTotalLaneAddType.
         */
        public int getManeuverRingInfo() {
            return this.mRingFlag;
        }

        public int getManeuverTotalLaneSum() {
            return this.mLaneCount;
        }

        public int getManeuverLaneTotalType() {
            return this.mTotalLaneAddType;
        }

        /**
         * Both lane getters return the stored arrays themselves, which stay null until assigned.
         * Nothing checks that their lengths equal mLaneCount.
         */
        public int[] getManeuverLaneTypeArray() {
            return this.mLaneAddTypeArray;
        }

        public int[] getManeuverLaneSignArray() {
            return this.mLaneSignArray;
        }

        public int mTotalLaneAddType;
        public int[] mLaneSignArray;
        public int[] mLaneAddTypeArray;
        public int mLaneCount;
        public int mRingFlag;//1:环岛导航 0:非环岛导航
        public double mLatitude;
        public double mLongitude;
        public int mManeuverId;
        public boolean mIsStraight; //判断是否是直行
        public String mRGTips;

        public void setManeuverName(String maneuverName) {
            this.name = maneuverName;
        }

        public void setManeuverDistance(int maneuverDistance) {
            this.distance = maneuverDistance;
        }

        public void setNextRoadName(String nextRoadName) {

            this.nextRoadName = nextRoadName;
        }

        public String getManeuverName() {
            return name;
        }

        public int getManeuverDistance() {
            return distance;
        }

        public String getNextRoadName() {

            return nextRoadName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getDistance() {
            return distance;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }
    }

    /**
     * Nearby cameras for onNearByCamera. The list stays null until assigned, and the getter
     * returns that same reference.
     */
    public static class BNRGNearByCameraInfo {

        public ArrayList<CameraInfo> mCameraInfoList;

        public ArrayList<CameraInfo> getNearByCameraInfoList() {

            return this.mCameraInfoList;
        }

        public static class CameraInfo {
            public double mLongitude;
            public double mLatitude;
            public int mFromStartDist;
            /**
             * The camera kind is a raw int, kept beside the camera's distance from the start.
             */
            public int mCameraType;
        }

    }

    /**
     * The tunnel state is held as an int rather than a boolean, so readers compare getIsInTunel()
     * against a number.
     */
    public static class BNRGCarTunelInfo {
        public int mIsInTunel;

        public int getIsInTunel() {

            return this.mIsInTunel;
        }

    }

    /**
     * Holds a single boolean flag that its getter returns unchanged.
     */
    public static class BNRGCarFreeStatus {
        public boolean mIsCarFree;

        public boolean getCarFreeStatus() {

            return this.mIsCarFree;
        }
    }

    /**
     * Enlarged road view for onEnlargeRoad: two bitmaps, distances, the road name, and the car's
     * current and previous screen position and rotation. The fields are public and each setter
     * writes exactly one of them. The Bitmap references are stored as given; nothing here copies
     * or recycles them.
     */
    public static class BNEnlargeRoad {

        public int type;
        public int isEnlargeState;
        public Bitmap basicImage;
        public Bitmap arrowImage;
        public int totalDist;
        public int remainDist;
        public String roadName;
        /**
         * The current position and rotation sit beside the last* trio of previous values, so a
         * reader can compare old and new. The class never moves current values into last*; each of
         * the six is set on its own.
         */
        public int carPosX;
        public int carPosY;
        public int carRotate;
        public int lastCarPosX;
        public int lastCarPosY;
        public int lastCarRotate;

        public void setEnlargeRoadType(int type) {
            this.type = type;
        }

        public void setEnlargeRoadState(int enlargeState) {

            this.isEnlargeState = enlargeState;

        }

        public void setBasicImage(Bitmap img) {

            this.basicImage = img;

        }

        public void setArrowImage(Bitmap img) {

            this.arrowImage = img;
        }

        public void setTotalDist(int totalDist) {

            this.totalDist = totalDist;

        }

        public void setRemainDist(int remainDist) {

            this.remainDist = remainDist;

        }

        public void setRoadName(String nameString) {

            this.roadName = nameString;
        }

        public void setCarPosX(int posX) {

            this.carPosX = posX;

        }

        public void setCarPosY(int posY) {

            this.carPosY = posY;

        }

        /**
         * setCarPosRotate writes carRotate, and getCarPosRotate reads it back.
         */
        public void setCarPosRotate(int rotate) {

            this.carRotate = rotate;

        }

        public void setLastCarPosX(int laststPosX) {

            this.lastCarPosX = laststPosX;

        }

        public void setLastCarPosY(int lastPosY) {

            this.lastCarPosY = lastPosY;

        }

        public void setLastCarPosRotate(int lastRotate) {

            this.lastCarRotate = lastRotate;

        }

        public int getEnlargeRoadType() {

            return this.type;
        }

        public int getEnlargeRoadState() {

            return this.isEnlargeState;
        }

        public Bitmap getBasicImage() {

            return this.basicImage;
        }

        public Bitmap getArrowImage() {

            return this.arrowImage;
        }

        public int getTotalDist() {

            return this.totalDist;
        }

        public int getRemainDist() {

            return this.remainDist;
        }

        public String getRoadName() {

            return this.roadName;
        }

        public int getCarPosX() {

            return this.carPosX;
        }

        public int getCarPosY() {

            return this.carPosY;
        }

        public int getCarPosRotate() {

            return this.carRotate;
        }

        public int getLastCarPosX() {

            return this.lastCarPosX;
        }

        public int getLastCarPosY() {

            return this.lastCarPosY;
        }

        public int getLastCarPosRotate() {

            return this.lastCarRotate;

        }

    }

    /**
     * Service area name and distance for onServiceArea. The fields are private, so only these
     * setters fill them.
     */
    public static class BNRGServiceArea {
        private String name;
        private int distance;

        public void setServiceAreaName(String name) {

            this.name = name;
        }

        public void setServiceAreaDistance(int distance) {

            this.distance = distance;
        }

        public String getServiceAreaName() {

            return this.name;
        }

        public int getServiceAreaDistance() {

            return this.distance;
        }
    }

    /**
     * Marker message with no fields: the type alone tells onGPSLost what happened. Each of the
     * empty classes that follow works the same way for its own callback.
     */
    public static class BNRGGPSLost {

    }

    public static class BNRGGPSNormal {

    }

    public static class BNRGNaviStart {

    }

    public static class BNRGCruiseStart {

    }

    public static class BNRGNaviEnd {

    }

    public static class BNRGCruiseEnd {

    }

    /**
     * Pairs with BNRGRPYawComplete. The two markers bracket a route re-plan through
     * onRoutePlanYawing and onRoutePlanYawComplete.
     */
    public static class BNRGRPYawing {

    }

    public static class BNRGRPYawComplete {

    }
}
