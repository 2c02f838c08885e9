/*
 * Keeps the last navigation values reported through the INaviInfo callbacks and forwards them to
 * the device through one ToDeviceCodec. Step, remaining-distance and road-name updates are sent
 * only when they differ from the stored value. Three navigating flags, one per navigation source,
 * are ORed into a single running state, which is sent whenever a source reports. When a source
 * reports it stopped, the stored step, distance and camera values are cleared. init must run
 * before deinit, and callers reach the shared instance through getInstance.
 */
package cn.obtezo.model.hudnavi;

import android.content.Context;
import android.util.Log;

import cn.obtezo.prototol.codec.ToDeviceCodec;

public class NaviInfoManager implements INaviInfo {

    private static NaviInfoManager instance = null;
    static final String tag = NaviInfoManager.class.getSimpleName();

    /**
     * Last values received, compared with incoming ones to suppress repeats; clearData resets the
     * numeric ones to 0 but leaves mNextRoadName alone.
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
    private boolean mIsAutoamapNavigating = false;

    private ToDeviceCodec mNaviCodec = new ToDeviceCodec();
    private AutoAmapReceiver mAutoAmapReceiver = null;

    /**
     * Double-checked locking creates one shared instance on first use; the second null check
     * inside the lock stops two threads that both passed the first check from each creating one.
     */
    public static NaviInfoManager getInstance() {
        if (instance == null) {
            synchronized (NaviInfoManager.class) {
                if (instance == null) {
                    instance = new NaviInfoManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        mAutoAmapReceiver = new AutoAmapReceiver();
        mAutoAmapReceiver.registerAutoAmapReceiver(context);
    }

    /**
     * Requires a prior init, because the receiver it unregisters is created only there.
     */
    public void deinit() {
        mAutoAmapReceiver.unregisterReceiver();
    }

    private void clearData() {
        limitSpeed = 0;
        distance = 0;
        iconType = 0;
        bDspCamera = 0;
        cameraDistance = 0;
        retainDistance = 0;
    }

    @Override
    public void onStepInfo(int icon, int dist) {
        Log.d(tag, "get front:" + dist + "m ::" + icon);
        // The stored iconType keeps the raw icon, not the substituted 9, so a repeated far step
        // with the same icon and distance is still suppressed.
        if (distance != dist || iconType != icon) {
            distance = dist;
            iconType = icon;
            // far-away steps are shown with icon 9
            if (distance >= 2000 && iconType != 9) {
                icon = 9;
            }
            // Example: (icon 3, 2500 m) is stored as icon 3 and sent as (9, 2500); (3, 1500) is
            // sent unchanged.
            mNaviCodec.sendnaviInfo(icon, dist);
        }
    }

    @Override
    public void onLineInfo(int retainDis) {
        Log.d(tag, "get LineInfo retainDistance:" + retainDis);
        if (retainDistance == retainDis)
            return;
        retainDistance = retainDis;
        mNaviCodec.sendLineInfo(retainDis);
    }

    @Override
    public void onLimitSpeed(int speed, int ret) {
        mNaviCodec.sendLimitSpeed(speed, ret);
    }

    @Override
    public void onCameraDistance(int dist, int isDsp, int type) {
        // The same distance and display flag go out in both the extended and the basic camera
        // message; stored values are not compared, so every call sends both.
        mNaviCodec.sendCameraDistanceEx(dist, isDsp, type);
        cameraDistance = dist;
        bDspCamera = isDsp;
        mNaviCodec.sendCameraDistance(cameraDistance, bDspCamera, type);
    }

    @Override
    public void onLaneInfo(int[] laneInfo) {
        mNaviCodec.sendLaneInfo(laneInfo);
    }

    @Override
    public void onLaneInfoEx(int[] laneInfo) {
        mNaviCodec.sendLaneInfoEx(laneInfo);
    }

    @Override
    public void onLaneInfoExV2(int[] laneInfo) {
        mNaviCodec.sendLaneInfoExV2(laneInfo);
    }

    @Override
    public void onBaiduNavigating(boolean isNavigating) {
        // Baidu alone notifies only on a change of its own flag; the flag is stored first, so
        // isNavigating() sends the new value.
        if (mIsBaiduNavigating != isNavigating) {
            mIsBaiduNavigating = isNavigating;
            if (!isNavigating) {
                clearData();
            }
            mNaviCodec.notifyIsNaviRunning((byte) isNavigating());
        }
    }

    /**
     * Returns 1 when any of the three sources is navigating, else 0, the form the codec's byte
     * argument takes.
     */
    private int isNavigating() {
        Log.d(tag, "amap :" + mIsAmapNavigating + "  baidu:" + mIsBaiduNavigating);
        return (mIsAmapNavigating || mIsBaiduNavigating || mIsAutoamapNavigating) ? 1 : 0;
    }

    @Override
    public void onAmapNavigating(boolean isNavigating) {
        // Unlike the Baidu callback, this one notifies on every call, even when the flag is
        // unchanged.
        if (!isNavigating) {
            clearData();
        }
        mIsAmapNavigating = isNavigating;
        mNaviCodec.notifyIsNaviRunning((byte) isNavigating());
    }

    @Override
    public void onAutoamapNavigating(boolean isNavigating) {
        if (!isNavigating) {
            clearData();
        }
        mIsAutoamapNavigating = isNavigating;
        mNaviCodec.notifyIsNaviRunning((byte) isNavigating());
    }

    /**
     * Resends the current combined state without changing any flag.
     */
    public void notifyNavigatingState() {
        mNaviCodec.notifyIsNaviRunning((byte) isNavigating());
    }

    @Override
    public void onNextRoadName(String nextRoadName) {
        if(!mNextRoadName.equals(nextRoadName)) {
            mNextRoadName = nextRoadName;
            Log.i(tag, "next road name:" + nextRoadName);
            mNaviCodec.sendNextRoadName(nextRoadName);
        }
    }

    /**
     * Resetting to empty makes the next name be sent even if it equals the last one.
     */
    public void clearNextRoadName() {
        mNextRoadName = "";
    }

    public boolean isThereNavigating() {
        return isNavigating() == 1? true:false;
    }
}
