// Stand-in for AMap's com.amap.api.navi.model.AMapServiceAreaInfo: the AMap navigation SDK is not served here; only the parameter type of AMapNaviListener.onServiceAreaUpdate (no service areas), which the stand-in never calls.
package com.amap.api.navi.model;

public class AMapServiceAreaInfo {
}
