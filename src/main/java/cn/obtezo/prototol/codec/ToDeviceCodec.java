package cn.obtezo.prototol.codec;

import android.util.Log;

import cn.obtezo.communication.bluetooth.BluetoothModel;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the frames the app sends to the HUD: navigation guidance (command 0x31, NaviInfoModule)
 * and the HUD page, setting, height and menu-key commands (command 0x32). Every frame is
 * FF 55 LEN CMD data SUM, LEN = 1 + data length, SUM = (LEN + CMD + data) & 0xFF; numbers are
 * little-endian. README "HUD frames" lists them all.
 */
public class ToDeviceCodec {
	static final String tag = "ToDeviceCodec";

	/** Link: heartbeat, init OK, time, device info, gear lock. */
	public static final int CMD_SYSTEM = 0x30;
	/** Navigation guidance to the HUD. */
	public static final int CMD_NAVI = 0x31;
	/** HUD page, settings, height, menu keys and the app's page. */
	public static final int CMD_HUD = 0x32;
	/** Car data from the HUD: engine values, VIN, doors. */
	public static final int CMD_CAR_DATA = 0x3B;
	/** OBD: fast detect, fault codes, live PIDs. */
	public static final int CMD_OBD = 0x3C;
	/** Tyre pressure and sensor pairing. */
	public static final int CMD_TPMS = 0x3D;
	/** Car body control. */
	public static final int CMD_CONTROL = 0x3E;

	/** Longest text a frame carries, in UTF-8 bytes, so LEN stays within one byte. */
	static final int MAX_TEXT_LEN = 200;

	/**
	 * Frames cmd and data and queues the frame on the Bluetooth link (dropped while it is down).
	 */
	public static void sendFrame(int cmd, byte[] data) {
		// Five bytes surround the data: FF, 55, LEN, CMD and SUM.
		byte[] frame = new byte[data.length + 5];
		frame[0] = (byte) 0xFF;
		frame[1] = 0x55;
		// LEN counts CMD plus data, so data must stay within 254 bytes. MAX_TEXT_LEN keeps text
		// frames inside that.
		frame[2] = (byte) (data.length + 1);
		frame[3] = (byte) cmd;
		System.arraycopy(data, 0, frame, 4, data.length);
		int sum = 0;
		// Sums LEN, CMD and data, not the FF 55 header. For 32 01 02, 03 + 32 + 01 + 02 gives SUM
		// 0x38.
		for (int i = 2; i < data.length + 4; i++) {
			sum += frame[i] & 0xFF;
		}
		// Only the low byte of the sum is kept.
		frame[data.length + 4] = (byte) (sum & 0xFF);
		BluetoothModel.getInstance().sendMessage(frame);
	}

	/** Writes value as len little-endian bytes at data[pos], clipped to 0 .. the largest it fits. */
	public static void putLE(byte[] data, int pos, long value, int len) {
		// len 2 gives a max of 65535. len must stay at 7 or below for the shift to fit a long.
		long max = (1L << (8 * len)) - 1;
		// Values are clipped, not wrapped: -5 writes 0, and 70000 in two bytes writes FF FF.
		if (value < 0) value = 0;
		if (value > max) value = max;
		for (int i = 0; i < len; i++) {
			// Low byte first: 1000 in four bytes is E8 03 00 00.
			data[pos + i] = (byte) ((value >> (8 * i)) & 0xFF);
		}
	}

	// ---------------------------------------------------------------- navigation, 0x31

	/** 31 01 icon dist(4): next manoeuvre, AMap icon type (Baidu rings 17-24), metres to it. */
	public void sendnaviInfo(int iconType, int distance) {
		Log.d(tag, "naviInfo icon:" + iconType + " dist:" + distance);
		byte[] data = new byte[6];
		data[0] = 0x01;
		data[1] = (byte) iconType;
		putLE(data, 2, distance, 4);
		sendFrame(CMD_NAVI, data);
	}

	/** 31 02 remain(4): metres left on the route. */
	public void sendLineInfo(int retainDistance) {
		byte[] data = new byte[5];
		data[0] = 0x02;
		putLE(data, 1, retainDistance, 4);
		sendFrame(CMD_NAVI, data);
	}

	/** 31 03 value(2) limit: value as the caller gives it (speed or camera distance), limit km/h, 0 clears. */
	public void sendLimitSpeed(int speed, int limitSpeed) {
		byte[] data = new byte[4];
		data[0] = 0x03;
		putLE(data, 1, speed, 2);
		// One byte, so a limit above 255 is sent as 255.
		putLE(data, 3, limitSpeed, 1);
		sendFrame(CMD_NAVI, data);
	}

	/** 31 04 dist(2) show type: camera ahead, show 1 / hide 0, AMap camera type (Baidu 0). */
	public void sendCameraDistance(int distance, int dsp, int type) {
		byte[] data = new byte[5];
		data[0] = 0x04;
		putLE(data, 1, distance, 2);
		data[3] = (byte) dsp;
		data[4] = (byte) type;
		sendFrame(CMD_NAVI, data);
	}

	/** 31 05 n rec[n]: recommended flag per lane; n 0 (null) hides the lanes. */
	public void sendLaneInfo(int[] laneInfo) {
		// At most 16 lanes are sent. A longer array is cut.
		int n = laneInfo == null ? 0 : Math.min(laneInfo.length, 16);
		byte[] data = new byte[2 + n];
		data[0] = 0x05;
		data[1] = (byte) n;
		for (int i = 0; i < n; i++) {
			data[2 + i] = (byte) laneInfo[i];
		}
		sendFrame(CMD_NAVI, data);
	}

	/** 31 06 n {bg rec}[n]: AMap lane codes per lane, background then recommended; n 0 (null) hides. */
	public void sendLaneInfoEx(int[] laneInfo) {
		// Values come in pairs, so an odd last entry is dropped. At most 16 lanes are sent.
		int n = laneInfo == null ? 0 : Math.min(laneInfo.length / 2, 16);
		byte[] data = new byte[2 + 2 * n];
		data[0] = 0x06;
		data[1] = (byte) n;
		for (int i = 0; i < 2 * n; i++) {
			data[2 + i] = (byte) laneInfo[i];
		}
		sendFrame(CMD_NAVI, data);
	}

	/** 31 07 running: 1 while a navigation runs, else 0. */
	public void notifyIsNaviRunning(byte isRunning) {
		sendFrame(CMD_NAVI, new byte[] { 0x07, isRunning });
	}

	/** 31 08 name: next road name in UTF-8, to the end of the frame (empty clears it). */
	public void sendNextRoadName(String roadName) {
		byte[] name = utf8(roadName);
		byte[] data = new byte[1 + name.length];
		data[0] = 0x08;
		System.arraycopy(name, 0, data, 1, name.length);
		sendFrame(CMD_NAVI, data);
	}

	/** UTF-8 bytes of text (null gives none), cut at a character boundary to MAX_TEXT_LEN. */
	static byte[] utf8(String text) {
		// With the sub-command byte, text data stays at 201 bytes or fewer, well inside one LEN
		// byte.
		byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
		if (bytes.length <= MAX_TEXT_LEN) return bytes;
		int len = MAX_TEXT_LEN;
		while (len > 0 && (bytes[len] & 0xC0) == 0x80) len--;
		byte[] cut = new byte[len];
		System.arraycopy(bytes, 0, cut, 0, len);
		return cut;
	}

	// ---------------------------------------------------------------- HUD, 0x32

	/** 32 01 page: HUD page, 1 main, 2 TPMS, 3 meter, 4 settings. */
	public static void sendJumpPage(int hudPage) {
		sendFrame(CMD_HUD, new byte[] { 0x01, (byte) hudPage });
	}

	/** 32 02 id value: HUD setting, id 1 rpm, 2 gear, 4 turn signal, 5 theme; value 1 on / 0 off. */
	public static void sendChangeSetting(int setId, int value) {
		sendFrame(CMD_HUD, new byte[] { 0x02, (byte) setId, (byte) value });
	}

	/** 32 03 dir: move the HUD screen one step, 1 up, 0 down. */
	public static void sendAdjustHeight(int dir) {
		sendFrame(CMD_HUD, new byte[] { 0x03, (byte) dir });
	}

	/**
	 * Key codes for sendHudKey.
	 */
	public static final int HUD_KEY_UP = 1;
	public static final int HUD_KEY_DOWN = 2;
	public static final int HUD_KEY_OK = 3;
	public static final int HUD_KEY_BACK = 4;

	/** 32 05 key: a key of the HUD's own settings menu, 1 up, 2 down, 3 ok, 4 back. */
	public static void sendHudKey(int key) {
		sendFrame(CMD_HUD, new byte[] { 0x05, (byte) key });
	}
}
