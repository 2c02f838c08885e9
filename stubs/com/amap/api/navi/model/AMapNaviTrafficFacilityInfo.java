// Stand-in for AMap's com.amap.api.navi.model.AMapNaviTrafficFacilityInfo: the AMap navigation SDK is not served here; only the parameter type of AMapNaviListener.OnUpdateTrafficFacility (no traffic facilities), which the stand-in never calls.
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
}
