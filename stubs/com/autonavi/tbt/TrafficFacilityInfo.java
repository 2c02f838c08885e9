// Stand-in for AMap's com.autonavi.tbt.TrafficFacilityInfo: the AMap navigation SDK is not served here; only the parameter type of AMapNaviListener.OnUpdateTrafficFacility (no traffic facilities), which the stand-in never calls.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
