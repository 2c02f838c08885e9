/*
 * Client-facing entry point for a HUD app: a lazily created singleton whose methods each forward
 * straight to the BNSocketClient singleton. init hands the app details and both callback sets to
 * the socket client. open, setServerIPAddr, isConnect, close and unInit pass through unchanged,
 * and setShowLog flips the shared logging flag.
 */
package com.baidu.navisdk.hudsdk.client;

import android.content.Context;

import com.baidu.navisdk.hudsdk.socket.BNSocketClient;
import com.baidu.navisdk.hudsdk.util.LogUtil;

/**
 * HUD Client 与本地nativeSDK 通讯，主要通过socket
 */
public class BNRemoteVistor {

    private BNRemoteVistor() {

    }

    /**
     * Holder idiom: LayzerHolder is loaded, and the instance built, on the first call here. The
     * JVM runs class initialization only once, so every caller gets the same instance without
     * locking.
     */
    public static BNRemoteVistor getInstance() {

        return LayzerHolder.mInstance;
    }

    /**
     * @param context
     * @param appName     应用名称
     * @param appVer      应用版本
     * @param serverType  服务类型
     * @param onRGInfoEventCallback
     * @param onConnectCallback
     */
    @Deprecated
    public void init(Context context,
                     String appName,
                     String appVer,
                     int serverType,
                     HUDSDkEventCallback.OnRGInfoEventCallback onRGInfoEventCallback,
                     HUDSDkEventCallback.OnConnectCallback onConnectCallback) {

        // Passes serverType through unchanged; no range check happens at this layer.
        BNSocketClient.getInstance().init(context, appName, appVer, serverType, onRGInfoEventCallback, onConnectCallback);
    }

    public void init(Context context,
                     String appName,
                     String appVer,
                     HUDSDkEventCallback.OnRGInfoEventCallback onRGInfoEventCallback,
                     HUDSDkEventCallback.OnConnectCallback onConnectCallback) {

        // Same as the deprecated overload with serverType fixed at SERVER_TYPE_ALL.
        BNSocketClient.getInstance().init(context, appName, appVer, BNSocketClient.SERVER_TYPE_ALL, onRGInfoEventCallback, onConnectCallback);
    }

    public void unInit() {

        BNSocketClient.getInstance().unInit();
    }

    @Deprecated
    public void open(String ip) {

        BNSocketClient.getInstance().open(ip);
    }

    public void open() {

        BNSocketClient.getInstance().open();

    }

    public void setServerIPAddr(String ip) {

        BNSocketClient.getInstance().setServerIPAddr(ip);
    }

    public boolean isConnect() {

        return BNSocketClient.getInstance().isConnect();
    }

    public void close(int code, String reason) {

        BNSocketClient.getInstance().close(code, reason);
    }

    /**
     * Writes the static LogUtil.LOGGABLE flag, so the setting applies to all code that reads it in
     * this process, not just to this instance.
     */
    public void setShowLog(boolean showLog) {
        LogUtil.LOGGABLE = showLog;
    }

    private static final class LayzerHolder {

        private static final BNRemoteVistor mInstance = new BNRemoteVistor();

    }

}
