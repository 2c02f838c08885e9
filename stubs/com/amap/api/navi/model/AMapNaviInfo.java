// Stand-in for AMap's com.amap.api.navi.model.AMapNaviInfo: the AMap navigation SDK is not served here; only the parameter type of AMapNaviListener.onNaviInfoUpdated (the stand-in reports guidance through NaviInfo), which the stand-in never calls.
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
