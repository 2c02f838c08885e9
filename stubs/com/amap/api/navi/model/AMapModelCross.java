// Stand-in for AMap's com.amap.api.navi.model.AMapModelCross: the AMap navigation SDK is not served here; only the parameter type of AMapNaviListener.showModeCross (no junction models), which the stand-in never calls.
package com.amap.api.navi.model;

public class AMapModelCross {
}
