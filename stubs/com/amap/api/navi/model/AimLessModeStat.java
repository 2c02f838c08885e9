// Stand-in for AMap's com.amap.api.navi.model.AimLessModeStat: the AMap navigation SDK is not served here; only the parameter type of AMapNaviListener.updateAimlessModeStatistics (no cruise mode), which the stand-in never calls.
package com.amap.api.navi.model;

public class AimLessModeStat {
}
