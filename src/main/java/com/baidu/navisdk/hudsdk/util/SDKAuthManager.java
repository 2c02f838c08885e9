/*
 * Lazily creates one process-wide wrapper around LBSAuthManager, built from the context
 * HUDModuleManager supplies, that checks the lbs_navi_hudsdk service key. authenticate(listener)
 * stores the app's listener and starts a check. The immediate return code and the later
 * asynchronous callback both update mIsAuthFailed, which isAuthFailed() reports. The internal
 * listener logs a readable status description, then forwards the raw result to the app listener.
 */
package com.baidu.navisdk.hudsdk.util;

import android.content.Context;

import com.baidu.lbsapi.auth.navisdkhud.LBSAuthManager;
import com.baidu.lbsapi.auth.navisdkhud.LBSAuthManagerListener;
import com.baidu.navisdk.hudsdk.HUDModuleManager;

import java.util.Hashtable;

public class SDKAuthManager {
    private static final String TAG = SDKAuthManager.class.getSimpleName();

    private static final int AUTH_STATUS_SUCC = 0;

    private static final String LBS_SERVICE_HUD_SDK = "lbs_navi_hudsdk";

    /**
     * Created on the first getInstance call through double-checked locking.
     */
    private static SDKAuthManager sInstance = null;

    private LBSAuthManager mAuthManager;
    private LBSAuthManagerListener mAuthManagerListener;
    /**
     * Replaced on each authenticate(listener) call, so only the latest listener receives results.
     */
    private LBSAuthManagerListener mAppAuthListener;

    /**
     * Starts false, so isAuthFailed() reports no failure before any check has run.
     */
    private boolean mIsAuthFailed = false;

    private SDKAuthManager(Context context) {
        mAuthManagerListener = new LBSAuthManagerListener() {

            @Override
            public void onAuthResult(int status, String msg) {
                String desc = getAuthStatusDesc(status);
                LogUtil.e(TAG, "onAuthResult: status: " + status + "/" + desc + ", msg: " + msg);
                // Any status other than 0 counts as failure, overriding whatever the synchronous
                // code set earlier.
                mIsAuthFailed = status != AUTH_STATUS_SUCC;
                if(mAppAuthListener != null) {
                    mAppAuthListener.onAuthResult(status, msg);
                }
            }
        };
        mAuthManager = LBSAuthManager.getInstance(context);
    }

    public static SDKAuthManager getInstance() {
        if(sInstance == null) {
            synchronized (SDKAuthManager.class) {
                if(sInstance == null) {
                    // The context is read only when the instance is first created.
                    Context context = HUDModuleManager.getContext();
                    sInstance = new SDKAuthManager(context);
                }
            }
        }
        return sInstance;
    }

    public void authenticate(LBSAuthManagerListener listener) {
        mAppAuthListener = listener;
        // The listener is stored before the request starts, so the callback is forwarded to it.
        authenticate();
    }

    private void authenticate() {
        // Passed empty, so no extra parameters are sent.
        Hashtable<String, String> Params = new Hashtable<>();
        //useCUID:是否采用CUID方式区分不同用户的配额
        //false表示否，不采用，true表示是，采用。
        //useCUID：固定为false
        //注：mAuthManager.authenticate api中第一个参数指的useCUID，不代表hud sdk使用cuid作为用户标识

        int status = mAuthManager.authenticate(false,
                LBS_SERVICE_HUD_SDK, Params, mAuthManagerListener);
        LogUtil.e(TAG, "authenticate: code " + status);
        // Codes 0 and 601 clear the failure flag, 602 leaves it for the callback to set, and any
        // other code marks failure.
        switch (status) {
            case AUTH_STATUS_SUCC/*0*/:
            case 601:
                mIsAuthFailed = false;
                break;
            case 602:
                break;
            default:
                mIsAuthFailed = true;
                break;
        }
    }

    public boolean isAuthFailed() {
        return mIsAuthFailed;
    }

    /**
     * Used only for logging: maps a status code to a Chinese description, grouping 210 with 233,
     * 202-205 and 301-355, and labels anything else unknown.
     */
    private String getAuthStatusDesc(int status) {
        String desc = "";
        switch (status) {
            case AUTH_STATUS_SUCC:
                desc = "通过校验";
                break;
            case LBSAuthManager.CODE_PARAM_ERROR:
                desc = "参数错误";
                break;
            case LBSAuthManager.CODE_KEY_NOT_FOUND:
                desc = "ak不存在";
                break;
            case 101:
                desc = "该服务已经被开发者禁用";
                break;
            case 102:
                desc = "mcode签名值不正确";
                break;
            case 210:
            case 233:
                desc = "无请求权限";
                break;
            case 231:
                desc = "用户uid，ak不存在";
                break;
            case 232:
                desc = "用户、ak被封禁";
                break;
            default:
                if (status >= 202 && status <= 205) {
                    desc = "无请求权限";
                } else if (status >= 301 && status <= 355) {
                    desc = "配额不存在";
                } else {
                    desc = "未知状态码";
                }
                break;
        }
        return desc;
    }

}
