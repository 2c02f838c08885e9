package com.baidu.navisdk.hudsdk.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.lbsapi.auth.navisdkhud.LBSAuthManagerListener;
import com.baidu.navisdk.hudsdk.BNRemoteMessage;
import com.baidu.navisdk.hudsdk.HUDModuleManager;
import com.baidu.navisdk.hudsdk.client.HUDSDkEventCallback;
import com.baidu.navisdk.hudsdk.util.LogUtil;
import com.baidu.navisdk.hudsdk.util.SDKAuthManager;

import java.io.IOException;

/**
 * The HUD client's link to the navigation app's HUD server on this phone. open() first passes the
 * LBS key check (SDKAuthManager), then connects over TCP, sends the authentication message and,
 * once the server accepts it, pings it every PING_INTERVAL ms. Guidance messages go to the
 * SocketDataParser; connection events reach OnConnectCallback on the main thread.
 */
public class BNSocketClient {

	private static final String TAG = "BNRemote";

	/** Version of this client, sent to the server in the authentication message. */
	public static final String HUD_SDK_VERSION = "1.0";

	/** serverType 0 tries the Baidu Navi ports, then the Baidu Maps ports; 1 and 2 only one app. */
	public static final int SERVER_TYPE_ALL = 0;
	public static final int SERVER_TYPE_NAVI = 1;
	public static final int SERVER_TYPE_MAP = 2;
	/**
	 * Tried in array order; the first port that connects is used.
	 */
	public static final int[] NAVI_SERVER_PORTS = {9394, 54321, 54322, 54323, 54324, 54325};
	public static final int[] MAP_SERVER_PORTS = {9293, 54326, 54327, 54328, 54329, 54330};

	/** The server runs on this phone, so the link stays on the loopback address unless set. */
	public static final String DEFAULT_SERVER_IP = "127.0.0.1";

	/**
	 * Per port, so SERVER_TYPE_ALL may wait up to 12 × 2 s = 24 s before giving up.
	 */
	private static final int CONNECT_TIMEOUT = 2000;
	/** The server checks its clients every 90 s; a link silent for as long counts as dead. */
	private static final int READ_TIMEOUT = 90 * 1000;
	/**
	 * A ping every 30 s draws a pong, so a live link does not stay silent for READ_TIMEOUT (90 s).
	 */
	private static final int PING_INTERVAL = 30 * 1000;

	private Context mContext;
	private String mAppName;
	private String mAppVersion;
	private int mServerType = SERVER_TYPE_ALL;
	private String mServerIP = DEFAULT_SERVER_IP;
	private HUDSDkEventCallback.OnRGInfoEventCallback mRGEventCallback;
	/**
	 * volatile: read outside the lock by the connect thread and the auth listener.
	 */
	private volatile HUDSDkEventCallback.OnConnectCallback mConnectCallback;

	/**
	 * Written by the auth listener and read in open() and startLBSAuth() without the lock.
	 */
	private volatile boolean mLBSAuthPassed = false;
	private volatile boolean mLBSAuthAnswered = false;

	/**
	 * Covers the gap between connect() and startSession(), so a second open() starts no second
	 * connect thread.
	 */
	private boolean mConnecting = false;
	private BNRemoteClientSocket mSocket;
	private SocketReadThread mReadThread;
	private SocketWriteHandler mWriteHandler;
	private Handler mMasterHandler;

	private BNSocketClient() {
	}

	public static BNSocketClient getInstance() {
		return LazyHolder.mInstance;
	}

	/**
	 * Keeps the settings and callbacks for the next open(); a link already open stays as it is.
	 */
	public synchronized void init(Context context, String appName, String appVer, int serverType,
			HUDSDkEventCallback.OnRGInfoEventCallback rgEventCallback,
			HUDSDkEventCallback.OnConnectCallback connectCallback) {
		// The application context, so the singleton holds no Activity.
		mContext = context.getApplicationContext();
		HUDModuleManager.setContext(mContext);
		mAppName = appName;
		mAppVersion = appVer;
		mServerType = serverType;
		mRGEventCallback = rgEventCallback;
		mConnectCallback = connectCallback;
		// Created once and reused; callbacks and close requests from the threads arrive through it
		// on the main thread.
		if (mMasterHandler == null) {
			mMasterHandler = new MasterHandler(Looper.getMainLooper());
		}
		SocketDataParser.getInstance().init(rgEventCallback, mMasterHandler);
	}

	public void unInit() {
		// notifyClose takes the callback before the lines below clear it, so onClose(CLOSE_NORMAL)
		// still arrives.
		close(HUDSDkEventCallback.OnConnectCallback.CLOSE_NORMAL, "unInit");
		synchronized (this) {
			mRGEventCallback = null;
			mConnectCallback = null;
			SocketDataParser.getInstance().unInit();
		}
	}

	public void setServerIPAddr(String ip) {
		mServerIP = TextUtils.isEmpty(ip) ? DEFAULT_SERVER_IP : ip;
	}

	@Deprecated
	public void open(String ip) {
		setServerIPAddr(ip);
		open();
	}

	/**
	 * Without a passed LBS key check this only runs the check and reports it through
	 * onStartLBSAuth / onEndLBSAuth (and onClose 407, 408 or 409 when it does not pass); the caller
	 * opens again once onEndLBSAuth gives 0. With the check passed it connects in the background.
	 */
	public void open() {
		synchronized (this) {
			if (mContext == null || mConnectCallback == null) {
				LogUtil.e(TAG, "open() before init()");
				return;
			}
			// Already connecting or connected: a second open() is ignored.
			if (mConnecting || mSocket != null) {
				return;
			}
		}
		// Once the check has passed, later opens skip it and connect directly.
		if (!mLBSAuthPassed) {
			startLBSAuth();
			return;
		}
		connect();
	}

	public synchronized boolean isConnect() {
		return mSocket != null && mSocket.isConnected();
	}

	/**
	 * Ends the link and reports onClose(code, reason). Does nothing when no link is open.
	 */
	public void close(int code, String reason) {
		synchronized (this) {
			if (mSocket == null) {
				return;
			}
			// Pinging stops first, so no ping is queued on a writer that is about to quit.
			mMasterHandler.removeCallbacks(mPingRunnable);
			mReadThread.quit();
			mWriteHandler.quit();
			mSocket.close();
			SocketDataParser.getInstance().stop();
			// Fields are cleared inside the lock, so a new open() can start straight after.
			mSocket = null;
			mReadThread = null;
			mWriteHandler = null;
		}
		LogUtil.e(TAG, "close: " + code + " " + reason);
		// Outside the lock; notifyClose only posts to the main thread.
		notifyClose(code, reason);
	}

	private void startLBSAuth() {
		final HUDSDkEventCallback.OnConnectCallback callback = mConnectCallback;
		// Posted, not called, so the callback runs on the main thread whichever thread called
		// open().
		mMasterHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onStartLBSAuth();
			}
		});
		// Without a network the check is not started; onClose reports CLOSE_NETWORK_NOT_OPEN and
		// onEndLBSAuth never comes.
		if (!isNetworkAvailable()) {
			notifyClose(HUDSDkEventCallback.OnConnectCallback.CLOSE_NETWORK_NOT_OPEN, "network is not open");
			return;
		}
		// Reset before authenticate: a listener that answers synchronously sets it back to true,
		// and nothing more is reported below.
		mLBSAuthAnswered = false;
		SDKAuthManager authManager = SDKAuthManager.getInstance();
		authManager.authenticate(mLBSAuthListener);
		// No answer yet: report a failure if the manager already knows one, otherwise that the
		// result is pending. The listener may still answer later.
		if (!mLBSAuthAnswered) {
			if (authManager.isAuthFailed()) {
				notifyClose(HUDSDkEventCallback.OnConnectCallback.CLOSE_LBS_AUTH_FALIED, "LBS auth failed");
			} else {
				notifyClose(HUDSDkEventCallback.OnConnectCallback.CLOSE_WAIT_LBS_AUTH_RESULT, "waiting for the LBS auth result");
			}
		}
	}

	private final LBSAuthManagerListener mLBSAuthListener = new LBSAuthManagerListener() {
		@Override
		public void onAuthResult(final int status, final String msg) {
			mLBSAuthAnswered = true;
			mLBSAuthPassed = status == 0;
			final HUDSDkEventCallback.OnConnectCallback callback = mConnectCallback;
			// After unInit the result is still recorded but not reported.
			if (callback == null) {
				return;
			}
			mMasterHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onEndLBSAuth(status, msg);
				}
			});
			if (status != 0) {
				notifyClose(HUDSDkEventCallback.OnConnectCallback.CLOSE_LBS_AUTH_FALIED, msg);
			}
		}
	};

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Tries the server's ports in turn on a worker thread, since a socket may not connect on the
	 * main thread.
	 */
	private void connect() {
		final String host;
		final int[] ports;
		synchronized (this) {
			// Checked again under the lock, since open() released it before the LBS check.
			if (mConnecting || mSocket != null) {
				return;
			}
			mConnecting = true;
			host = mServerIP;
			ports = getServerPorts(mServerType);
		}
		new Thread("BNRemote connect") {
			@Override
			public void run() {
				IOException error = null;
				for (int port : ports) {
					try {
						// On success startSession clears mConnecting; on an IOException the next
						// port is tried.
						startSession(new BNRemoteClientSocket(host, port, CONNECT_TIMEOUT, READ_TIMEOUT));
						return;
					} catch (IOException e) {
						error = e;
					}
				}
				// Cleared before the report, so open() may be called again from onClose.
				synchronized (BNSocketClient.this) {
					mConnecting = false;
				}
				notifyClose(HUDSDkEventCallback.OnConnectCallback.CLOSE_SOCKET_ERROR,
						"no HUD server on " + host + ": " + (error == null ? "" : error.getMessage()));
			}
		}.start();
	}

	/**
	 * SERVER_TYPE_ALL, or any unknown type, gives the Navi ports first, then the Maps ports: 12 in
	 * all.
	 */
	private static int[] getServerPorts(int serverType) {
		if (serverType == SERVER_TYPE_NAVI) {
			return NAVI_SERVER_PORTS;
		}
		if (serverType == SERVER_TYPE_MAP) {
			return MAP_SERVER_PORTS;
		}
		int[] ports = new int[NAVI_SERVER_PORTS.length + MAP_SERVER_PORTS.length];
		System.arraycopy(NAVI_SERVER_PORTS, 0, ports, 0, NAVI_SERVER_PORTS.length);
		System.arraycopy(MAP_SERVER_PORTS, 0, ports, NAVI_SERVER_PORTS.length, MAP_SERVER_PORTS.length);
		return ports;
	}

	/**
	 * Runs the protocol over a connected socket: reader, writer, parser, then the authentication
	 * message. open() comes here only after the LBS key check; it is package-private so that
	 * nothing outside the client can reach the server without that check.
	 */
	synchronized void startSession(BNRemoteClientSocket socket) {
		// Cleared first, so even a dropped socket ends the connecting state.
		mConnecting = false;
		// A link already open, or a client never initialised, gets the new socket closed instead
		// of used.
		if (mSocket != null || mMasterHandler == null) {
			socket.close();
			return;
		}
		mSocket = socket;
		SocketDataParser parser = SocketDataParser.getInstance();
		// Initialised again so the parser uses the callback from the latest init().
		parser.init(mRGEventCallback, mMasterHandler);
		parser.start();
		mReadThread = new SocketReadThread(socket, mMasterHandler);
		mReadThread.start();
		HandlerThread writeThread = new HandlerThread("BNRemote write");
		writeThread.start();
		// Each session starts its own write thread.
		mWriteHandler = new SocketWriteHandler(writeThread.getLooper(), socket, mMasterHandler);

		Bundle bundle = new Bundle();
		bundle.putString("appVersion", mAppVersion);
		bundle.putString("packageName", mAppName);
		bundle.putString("hudSdkVersion", HUD_SDK_VERSION);
		// Message 11 is the authentication message; the server's answer comes back as 20486.
		mWriteHandler.sendMessage(mWriteHandler.obtainMessage(11, bundle));
	}

	private void notifyClose(final int code, final String reason) {
		final HUDSDkEventCallback.OnConnectCallback callback = mConnectCallback;
		if (callback == null) {
			return;
		}
		// Posted, so onClose runs on the main thread after any callback posted earlier.
		mMasterHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onClose(code, reason);
			}
		});
	}

	private final Runnable mPingRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (BNSocketClient.this) {
				// The session was closed meanwhile, so the ping is not rescheduled.
				if (mWriteHandler == null) {
					return;
				}
				// Message 10 is the ping; the server's pong arrives as 20485.
				mWriteHandler.sendEmptyMessage(10);
			}
			mMasterHandler.postDelayed(this, PING_INTERVAL);
		}
	};

	/**
	 * Gets the reader's (20483), the writer's (20484) and the parser's (20485 to 20487) messages.
	 */
	private class MasterHandler extends Handler {

		MasterHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20483:
				switch (msg.arg1) {
				case 16:
					// arg1 16 carries the bytes of a received frame for the parser.
					SocketDataParser.getInstance().parseBinaryData((byte[]) msg.obj);
					break;
				case 17:
					close(HUDSDkEventCallback.OnConnectCallback.CLOSE_READ_TIMEOUT, "read timeout");
					break;
				case 18:
					close(HUDSDkEventCallback.OnConnectCallback.CLOSE_SERVER_ERROR, "server closed the link");
					break;
				case 19:
					close(HUDSDkEventCallback.OnConnectCallback.CLOSE_SOCKET_ERROR, "socket error: " + msg.obj);
					break;
				default:
					// 1024 and 1025 from the reader, a JSON error or an unknown type from the parser
					close(HUDSDkEventCallback.OnConnectCallback.CLOSE_PROTOCOL_ERROR, "protocol error: " + msg.obj);
					break;
				}
				break;
			case 20484: {
				int error = (Integer) msg.obj;
				if (error == 1) {
					close(HUDSDkEventCallback.OnConnectCallback.CLOSE_SEND_TIMEOUT, "send timeout");
				} else if (error == 2) {
					close(HUDSDkEventCallback.OnConnectCallback.CLOSE_SOCKET_ERROR, "send failed");
				} else {
					close(HUDSDkEventCallback.OnConnectCallback.CLOSE_PROTOCOL_ERROR, "message could not be packed");
				}
				break;
			}
			case 20485:
				LogUtil.e(TAG, "pong");
				break;
			case 20486:
				// arg1 32 means the server accepted the authentication; only then do pings start
				// and onConnected fire.
				if (msg.arg1 == 32) {
					HUDSDkEventCallback.OnConnectCallback callback = mConnectCallback;
					// Removed first, so a repeated acceptance never runs two ping chains.
					removeCallbacks(mPingRunnable);
					postDelayed(mPingRunnable, PING_INTERVAL);
					if (callback != null) {
						callback.onAuth((BNRemoteMessage.BNRGAuthSuccess) msg.obj);
						callback.onConnected();
					}
				} else {
					close(HUDSDkEventCallback.OnConnectCallback.CLOSE_AUTH_FAILED, "server refused the authentication");
				}
				break;
			case 20487:
				close(HUDSDkEventCallback.OnConnectCallback.CLOSE_NORMAL, "End_Communication");
				break;
			}
		}
	}

	/**
	 * The instance is created on the first getInstance(); class initialisation makes that happen
	 * once, even across threads.
	 */
	private static final class LazyHolder {
		private static final BNSocketClient mInstance = new BNSocketClient();
	}
}
