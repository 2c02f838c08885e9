/*
 * Stand-in for Baidu's LBS key check (com.baidu.lbsapi.auth.LBSAuthManager, as packaged in Baidu's
 * Navi HUD SDK). The real class sends the app's API key (manifest meta-data
 * com.baidu.lbsapi.API_KEY) and signature to Baidu's licence server. That server can't be had, so
 * this stand-in refuses every key: it returns the refusal code and gives the same answer to the
 * listener before it returns. Only what the app calls is here.
 */
package com.baidu.lbsapi.auth.navisdkhud;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Hashtable;

public class LBSAuthManager {

    private static final String TAG = "LBSAuthManager";
    public static final String META_API_KEY = "com.baidu.lbsapi.API_KEY";

    /** The request lacks a parameter: here the API key. */
    public static final int CODE_PARAM_ERROR = 2;
    /** The licence server does not know the key. */
    public static final int CODE_KEY_NOT_FOUND = 5;

    private static LBSAuthManager sInstance;
    private final Context mContext;

    private LBSAuthManager(Context context) {
        mContext = context;
    }

    public static synchronized LBSAuthManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LBSAuthManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Returns the status and reports it to the listener (0 would be success; this stand-in never
     * gives it): 2 when the manifest names no API key, else 5, since no licence server can confirm
     * the key.
     */
    public int authenticate(boolean useCUID, String service, Hashtable<String, String> params,
                            LBSAuthManagerListener listener) {
        String apiKey = readApiKey();
        int status;
        String msg;
        if (apiKey == null || apiKey.isEmpty()) {
            status = CODE_PARAM_ERROR;
            msg = "no " + META_API_KEY + " in the manifest of " + mContext.getPackageName();
        } else {
            status = CODE_KEY_NOT_FOUND;
            msg = "API key " + apiKey + " for service " + service
                    + " refused: Baidu's licence server is not reachable from this stand-in";
        }
        Log.i(TAG, "authenticate " + service + ": " + status + " " + msg);
        if (listener != null) {
            listener.onAuthResult(status, msg);
        }
        return status;
    }

    private String readApiKey() {
        try {
            ApplicationInfo info = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta == null ? null : meta.getString(META_API_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
