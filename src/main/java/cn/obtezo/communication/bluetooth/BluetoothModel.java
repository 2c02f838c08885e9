package cn.obtezo.communication.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import cn.obtezo.carassist.MessageClient;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.changanhud.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.viewmodel.ViewModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The Bluetooth serial link to the HUD. All link work runs on one HandlerThread through
 * BTWorkingHandler, which also paces the frames sent; a read thread hands the bytes received to
 * CarModel's framer. The HUD is the bonded device whose name holds "HUD"; the link is an RFCOMM
 * socket on the serial port profile. Connect and disconnect reach CarAssistService as 104 / 105
 * and the BT status views through ViewModel (image level = BTState: 0 off, 1 on, 2 connecting).
 */
public class BluetoothModel {
	static final String tag = "BluetoothModel";

	/** Serial port profile. */
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/** The HUD is told apart from the other bonded devices by this part of its name. */
	static final String HUD_NAME = "HUD";

	/**
	 * The only instance, made lazily by getInstance.
	 */
	private static BluetoothModel instance = null;

	/**
	 * Null before initBTModel and after clearBTMode, so callers check it first.
	 */
	public BTWorkingHandler btWorkingHandler = null;
	private HandlerThread mWorkingThread = null;

	private BluetoothAdapter mAdapter = null;
	private BluetoothSocket mSocket = null;
	private OutputStream mOutStream = null;
	private ReadThread mReadThread = null;
	/**
	 * Volatile because isConnected and sendMessage read it on any thread while the working thread
	 * writes it.
	 */
	private volatile int mState = BTState.DISCONNECTED;
	/**
	 * Cause of the last failure, reset to 0 on a successful connect; here it is only logged.
	 */
	private int mErrFlag = 0;
	/** The HUD's address once found, so a reconnect goes to the same device. */
	private String mHudAddress = null;
	/** Whether CarAssistService has been told the current state (it may not be bound yet). */
	private boolean mStateNotified = true;

	public static synchronized BluetoothModel getInstance() {
		if (instance == null) {
			instance = new BluetoothModel();
		}
		return instance;
	}

	// ---------------------------------------------------------------- called on any thread

	public void initBTModel() {
		// A second call does nothing. clearBTMode resets the thread so init can run again.
		if (mWorkingThread != null) return;
		mWorkingThread = new HandlerThread("BTWorkingThread");
		mWorkingThread.start();
		btWorkingHandler = new BTWorkingHandler(mWorkingThread.getLooper(), this);
		btWorkingHandler.sendEmptyMessage(BTWorkingHandler.MSG_INIT_BT);
	}

	public void tryToKeepConnected() {
		if (btWorkingHandler != null) {
			btWorkingHandler.sendEmptyMessage(BTWorkingHandler.MSG_KEEP_CONNECTED);
		}
	}

	public void connectBT() {
		if (btWorkingHandler != null) {
			btWorkingHandler.sendEmptyMessage(BTWorkingHandler.MSG_CONNECT_BT);
		}
	}

	public boolean isConnected() {
		return mState == BTState.CONNECTED;
	}

	/**
	 * Queues one whole frame (FF 55 LEN CMD data SUM); it is dropped while the link is down.
	 */
	public void sendMessage(byte[] frame) {
		if (!isConnected() || btWorkingHandler == null) {
			Log.d(tag, "not connected, frame dropped");
			return;
		}
		Message msg = btWorkingHandler.obtainMessage(BTWorkingHandler.MSG_SEND_BT);
		Bundle data = new Bundle();
		data.putByteArray(BTWorkingHandler.KEY_BT_MSG, frame);
		msg.setData(data);
		btWorkingHandler.msgBuffCount++;
		btWorkingHandler.sendMessage(msg);
	}

	/** At exit: closes the link, ends the threads and shows the link as down. */
	public void clearBTMode() {
		if (btWorkingHandler != null) {
			// Drops queued frames and pending connects so none of them runs against the closed
			// link.
			btWorkingHandler.removeCallbacksAndMessages(null);
		}
		closeSocket();
		setState(BTState.DISCONNECTED);
		if (mWorkingThread != null) {
			// quit discards any messages still waiting on the thread.
			mWorkingThread.quit();
			mWorkingThread = null;
		}
		btWorkingHandler = null;
	}

	// ---------------------------------------------------------------- on the working thread

	void initBTInThread() {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter == null) {
			Log.e(tag, "no Bluetooth adapter");
			return;
		}
		setState(BTState.DISCONNECTED);
		connectBTInThread();
	}

	void connectBTInThread() {
		// All connects run on this thread, so this guard prevents a second socket while one is
		// being opened or is up.
		if (mAdapter == null || mState == BTState.CONNECTED || mState == BTState.CONNECTING) return;
		if (!mAdapter.isEnabled()) {
			// the 10 s keep-connected loop connects once the adapter is on
			if (AppModel.getInstance().getSettings().bAutoOpenBT) {
				Log.i(tag, "enable adapter:" + mAdapter.enable());
			}
			return;
		}
		BluetoothDevice hud = findHud();
		if (hud == null) {
			// With no bonded HUD the state becomes NOT_FOUND, which shows a distinct text from a
			// plain disconnect.
			mErrFlag = ErrFlag.CONNECT_FAIL_WITHOUT_SEARCH;
			setState(BTState.NOT_FOUND);
			return;
		}
		setState(BTState.CONNECTING);
		BluetoothSocket socket = null;
		try {
			socket = hud.createRfcommSocketToServiceRecord(SPP_UUID);
			// connect() blocks this thread until it succeeds or fails; queued frames and other
			// messages wait meanwhile.
			socket.connect();
			// The fields are set only after connect succeeds, so a failed attempt leaves mSocket
			// and mOutStream null.
			mSocket = socket;
			mOutStream = socket.getOutputStream();
			mHudAddress = hud.getAddress();
			mErrFlag = 0;
			// The reader starts before the state turns CONNECTED, so bytes that arrive first still
			// reach the framer.
			mReadThread = new ReadThread(socket.getInputStream());
			mReadThread.start();
			Log.i(tag, "connected to " + hud.getName());
			setState(BTState.CONNECTED);
		} catch (IOException | SecurityException e) {
			Log.e(tag, "connect failed: " + e);
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
			mSocket = null;
			mOutStream = null;
			mErrFlag = ErrFlag.CONNECT_FAIL_WITHOUT_SEARCH;
			setState(BTState.DISCONNECTED);
		}
	}

	/** The device found before, else the first bonded device named like a HUD. */
	private BluetoothDevice findHud() {
		try {
			Set<BluetoothDevice> bonded = mAdapter.getBondedDevices();
			if (bonded == null) return null;
			BluetoothDevice named = null;
			for (BluetoothDevice device : bonded) {
				// The remembered address wins even when a HUD-named device came earlier in the
				// set. A null mHudAddress never matches.
				if (device.getAddress() != null && device.getAddress().equals(mHudAddress)) {
					return device;
				}
				String name = device.getName();
				if (named == null && name != null
						&& name.toUpperCase(Locale.US).contains(HUD_NAME)) {
					named = device;
				}
			}
			return named;
		} catch (SecurityException e) {
			Log.e(tag, "no Bluetooth permission: " + e);
			return null;
		}
	}

	void diconnectBTInThread() {
		closeSocket();
		setState(BTState.DISCONNECTED);
	}

	void sendMessageInThread(byte[] frame) {
		if (mOutStream == null || frame == null) return;
		try {
			mOutStream.write(frame);
			mOutStream.flush();
		} catch (IOException e) {
			Log.e(tag, "write failed: " + e);
			// A failed write takes the link down, and the next keep-connected tick reconnects.
			diconnectBTInThread();
		}
	}

	void tryToKeepConnectedInThread() {
		// Retries a notice the service could not take earlier, for example because it was not
		// bound yet.
		if (!mStateNotified) {
			notifyService();
		}
		if (mState != BTState.CONNECTED) {
			connectBTInThread();
		}
	}

	private void closeSocket() {
		// Cleared before the interrupt so the exiting reader sees it is no longer current and
		// posts no second disconnect.
		ReadThread reader = mReadThread;
		mReadThread = null;
		if (reader != null) {
			// An interrupt does not end a blocked read; closing the socket below makes the read
			// fail.
			reader.interrupt();
		}
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(tag, "close: " + e);
			}
		}
		mSocket = null;
		mOutStream = null;
	}

	/**
	 * Shows the new state and, when the link came up or went down, tells CarAssistService.
	 */
	private void setState(int state) {
		// Read before mState is overwritten. The service hears only of changes into or out of
		// CONNECTED, not moves between the other states.
		boolean wasConnected = mState == BTState.CONNECTED;
		mState = state;
		Log.i(tag, "state:" + state + " errFlag:" + mErrFlag);
		showState();
		if (wasConnected != (state == BTState.CONNECTED)) {
			// Cleared first, so if no handler is there yet, tryToKeepConnectedInThread sends the
			// notice later.
			mStateNotified = false;
			notifyService();
		}
	}

	private void notifyService() {
		ObtezoApplication app = ObtezoApplication.getInstance();
		MessageClient client = app == null ? null : app.getMsgClient();
		Handler handler = client == null ? null : client.getMsgHandler();
		if (handler != null) {
			handler.sendEmptyMessage(isConnected() ? CarAssistService.MSG_BT_CONNECTED
					: CarAssistService.MSG_BT_DISCONNECTED);
			mStateNotified = true;
		}
	}

	private void showState() {
		int level;
		String text;
		// Icon level: CONNECTED 1, CONNECTING 2, all other states 0, NOT_FOUND included.
		switch (mState) {
		case BTState.CONNECTED:
			level = 1;
			text = "蓝牙已连接";
			break;
		case BTState.CONNECTING:
			level = 2;
			text = "蓝牙连接中";
			break;
		case BTState.NOT_FOUND:
			level = 0;
			text = "未找到HUD";
			break;
		default:
			level = 0;
			text = "蓝牙未连接";
			break;
		}
		ViewModel.getIns().setViewProperty(R.id.home_bt_status_img, level);
		ViewModel.getIns().setViewProperty(R.id.home_bt_status_text, text);
		ViewModel.getIns().setViewProperty(R.id.bt_status_map, level);
	}

	/**
	 * Reads the socket until it fails or closes, handing each chunk to CarModel's framer; then asks
	 * the working thread to take the link down.
	 */
	class ReadThread extends Thread {
		private final InputStream in;

		ReadThread(InputStream in) {
			super("BTReadThread");
			this.in = in;
		}

		@Override
		public void run() {
			// A read can return less than a full frame or split one across calls. Only len bytes
			// go on, and the framer joins the pieces.
			byte[] buf = new byte[CarModel.MCU_MSG_LENGTH];
			try {
				while (!isInterrupted()) {
					int len = in.read(buf);
					// -1 means the HUD closed the stream.
					if (len < 0) break;
					if (len > 0) {
						CarModel.getInstance().onRecvMsgFromDevice(buf, len);
					}
				}
			} catch (IOException e) {
				Log.e(tag, "read failed: " + e);
			}
			// Only the current reader asks for a disconnect; a reader replaced by closeSocket ends
			// quietly.
			if (mReadThread == this) {
				mErrFlag = ErrFlag.READ_BUFFER_EXCEPTION;
				Handler handler = btWorkingHandler;
				if (handler != null) {
					handler.sendEmptyMessage(BTWorkingHandler.MSG_DISCONNECT_BT);
				}
			}
		}
	}
}
