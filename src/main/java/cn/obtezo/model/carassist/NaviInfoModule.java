/*
 * Keeps the last navigation values from incoming guidance messages and passes each to the device
 * codec only when it changes, so repeated identical updates send nothing. onNaviInfoMsg decodes a
 * Bundle whose "what" key chooses the kind of update and calls the matching INaviInfo method.
 * Separate flags track whether Baidu and Amap guidance are active, and the device is told
 * navigation is running when either one is. When either flag turns off, the numeric caches are
 * reset, so values that arrive again after guidance resumes are sent rather than suppressed.
 */
package cn.obtezo.model.carassist;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.obtezo.prototol.codec.ToDeviceCodec;

public class NaviInfoModule implements INaviInfo{


    static final String tag = NaviInfoModule.class.getSimpleName();
    Context mContext = null;

    /**
     * The caches start at 0, so a first update whose values are all 0 is treated as unchanged and
     * not sent.
     */
    private int limitSpeed = 0;
    private int distance = 0;
    private int iconType = 0;
    private int bDspCamera = 0;
    private int cameraDistance = 0;
    private int retainDistance = 0;
    private String mNextRoadName = "";
    private boolean mIsBaiduNavigating = false;
    private boolean mIsAmapNavigating = false;

    private ToDeviceCodec mNaviCodec = new ToDeviceCodec();

    public NaviInfoModule(Context context) {
        mContext = context;
    }

    public void onNaviInfoMsg(Bundle bundle) {
        // Bundle.getInt returns 0 when the key is missing, which matches no case, so such a bundle
        // is ignored.
        int type = bundle.getInt("what");
        switch (type) {
            case 1: {
                int iconType = bundle.getInt("iconType");
                int distance = bundle.getInt("distance");
                onStepInfo(iconType, distance);
                break;
            }
            case 2: {
                int retainDistance = bundle.getInt("retainDistance");
                onLineInfo(retainDistance);
                break;
            }
            case 3: {
                int currentSpeed = bundle.getInt("speed");
                int limitSpeed = bundle.getInt("limitSpeed");
                onLimitSpeed(currentSpeed, limitSpeed);
                break;
            }
            case 4: {

                int distance = bundle.getInt("distance");
                int dsp = bundle.getInt("dsp");
                int cameraType = bundle.getInt("type");
                onCameraDistance(distance, dsp, cameraType);
                break;
            }
            case 5: {
                int[] laneInfo = bundle.getIntArray("laneInfo");
                onLaneInfo(laneInfo);
                break;
            }
            case 6: {
                boolean isNavigating = bundle.getBoolean("isNavigating");
                onBaiduNavigating(isNavigating);
                break;
            }
            case 7: {
                boolean isNavigating = bundle.getBoolean("isNavigating");
                onAmapNavigating(isNavigating);
                break;
            }
            case 8: {
                // getString with a default returns "" for a missing or null value, so
                // onNextRoadName never receives null.
                String roadname = bundle.getString("roadname", "");
                onNextRoadName(roadname);
                break;
            }
            case 9:{
                int[] laneInfo = bundle.getIntArray("laneInfoex");
                onLaneInfoEx(laneInfo);
                break;
            }

        }
    }

    /**
     * Leaves mNextRoadName and both navigating flags untouched; the road name is reset only by
     * clearNextRoadName.
     */
    private void clearData(){

        limitSpeed = 0;
        distance = 0;
        iconType = 0;
        bDspCamera = 0;
        cameraDistance = 0;
        retainDistance = 0;
    }

    @Override
    public void onStepInfo(int index, int distance) {
        Log.d(tag, "get front:" + distance + "m ::" + index);
        // A change in either distance or icon triggers a send. The cache keeps the raw index, not
        // the substituted one. Example: icon 3 at 2500 m is cached as 3/2500 but sent as 9/2500;
        // icon 3 at 1900 m is then sent as 3/1900.
        if(this.distance != distance || this.iconType != index) {
            this.distance = distance;
            this.iconType = index;
            int iconType = index;
            // far away turns are sent as icon type 9
            if(distance >= 2000 && iconType != 9){
                iconType = 9;
            }
            mNaviCodec.sendnaviInfo(iconType, distance);
        }
    }

    @Override
    public void onLineInfo(int retainDistance) {

        Log.d(tag, "get LineInfo retainDistance:" + retainDistance);
        if (this.retainDistance != retainDistance) {
            this.retainDistance = retainDistance;
            mNaviCodec.sendLineInfo(retainDistance);
        }
    }

    @Override
    public void onLimitSpeed(int currentSpeed, int limitSpeed) {
        // Only a change in the limit sends; a new current speed with the same limit is dropped,
        // and the speed sent is the one that came with the changed limit.
        if (this.limitSpeed != limitSpeed) {
            this.limitSpeed = limitSpeed;
            mNaviCodec.sendLimitSpeed(currentSpeed, limitSpeed);
        }
    }

    @Override
    public void onCameraDistance(int distance, int dsp, int type) {
        // Camera type is not compared, so a change in type alone is not sent.
        if (this.bDspCamera != dsp || this.cameraDistance != distance) {
            this.cameraDistance = distance;
            this.bDspCamera = dsp;
            mNaviCodec.sendCameraDistance(cameraDistance, bDspCamera, type);
        }
    }

    @Override
    public void onLaneInfo(int[] laneInfo) {
        // Lane arrays are not cached and are sent on every message; the array is null if the
        // bundle lacked the key.
        mNaviCodec.sendLaneInfo(laneInfo);
    }


    @Override
    public void onLaneInfoEx(int[] laneInfo) {
        mNaviCodec.sendLaneInfoEx(laneInfo);
    }

    @Override
    public void onBaiduNavigating(boolean isNavigating){
        // Each change sends the combined state. Example: if Amap is navigating and Baidu turns
        // off, clearData runs and the device still receives 1.
        if(mIsBaiduNavigating != isNavigating){
            mIsBaiduNavigating = isNavigating;
            if(!isNavigating){
                clearData();
            }
            mNaviCodec.notifyIsNaviRunning((byte) isNavigating());
        }
    }

    /**
     * Returns an int that callers cast to the byte notifyIsNaviRunning takes: 1 if either source
     * is navigating, otherwise 0.
     */
    private int isNavigating(){
        Log.d(tag, "amap :" + mIsAmapNavigating +"  baidu:" + mIsBaiduNavigating);
        return (mIsAmapNavigating || mIsBaiduNavigating) ? 1 : 0;
    }

    @Override
    public void onAmapNavigating(boolean isNavigating){
        if(mIsAmapNavigating != isNavigating){
            mIsAmapNavigating = isNavigating;
            if(!isNavigating){
                clearData();
            }
            mNaviCodec.notifyIsNaviRunning((byte) isNavigating());
        }
    }

    /**
     * Sends even when nothing has changed; while a device is connected the service calls this
     * every 3 s.
     */
    public void notifyNavigatingState(){
        mNaviCodec.notifyIsNaviRunning((byte) isNavigating());
    }

    @Override
    public void onNextRoadName(String roadName) {
        if(!mNextRoadName.equals(roadName)){
            mNextRoadName = roadName;
            Log.i(tag, "next road name:" + roadName);
            mNaviCodec.sendNextRoadName(roadName);
        }
    }

    /**
     * After a reset to "", any non-empty next name counts as changed and is sent again, while an
     * empty name is still suppressed.
     */
    public void clearNextRoadName() {
        mNextRoadName = "";
    }
}
