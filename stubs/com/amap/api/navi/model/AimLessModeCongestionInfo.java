// Stand-in for AMap's com.amap.api.navi.model.AimLessModeCongestionInfo: the AMap navigation SDK is not served here; only the parameter type of AMapNaviListener.updateAimlessModeCongestionInfo (no cruise mode), which the stand-in never calls.
package com.amap.api.navi.model;

public class AimLessModeCongestionInfo {
}
