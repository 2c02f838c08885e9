package cn.obtezo.model.carsystem;

import cn.obtezo.entity.PID;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * OBD data the HUD reported: the fault codes it detected (3C 02) and the live mode-01 PIDs of a
 * fast detect (3C 03). showPid() builds the list FastDetectActivity shows: the PIDs received, or
 * with "show all" every PID named here, "--" where none came.
 */
public class ObdData {
	/** Mode-01 PIDs shown by name; values come as the standard data bytes A and B. */
	private static final int[] PIDS = { 0x04, 0x05, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11,
			0x1F, 0x2F, 0x33, 0x3C, 0x42, 0x46, 0x5C };
	/**
	 * Same order and length as PIDS: PID_NAMES[i] names PIDS[i].
	 */
	private static final String[] PID_NAMES = { "发动机负荷", "冷却液温度", "进气歧管压力", "发动机转速",
			"车速", "点火提前角", "进气温度", "空气流量", "节气门位置", "发动机运行时间", "燃油液位", "大气压力",
			"三元催化器温度", "控制模块电压", "环境温度", "机油温度" };

	private final List<String> mDectectedErrObdList = new ArrayList<String>();
	private final List<PID> mPidDataList = new ArrayList<PID>();
	/** Value text per entry of PIDS, null until received. */
	private final String[] mPidValues = new String[PIDS.length];
	/**
	 * Toggled by onClkShowAll; the list changes only at the next showPid().
	 */
	private boolean mShowAll = false;

	/** A copy, so a list handed to an adapter never empties or races the model's own. */
	public synchronized List<String> getDectectedErrObdList() {
		return new ArrayList<String>(mDectectedErrObdList);
	}

	/** A copy of the list showPid() built last. */
	public synchronized List<PID> getPidDataList() {
		return new ArrayList<PID>(mPidDataList);
	}

	public boolean isShowAll() {
		return mShowAll;
	}

	public void onClkShowAll() {
		mShowAll = !mShowAll;
	}

	public synchronized void showPid() {
		// Rebuilt from scratch on every call, so each PID appears at most once.
		mPidDataList.clear();
		for (int i = 0; i < PIDS.length; i++) {
			if (mPidValues[i] != null || mShowAll) {
				PID pid = new PID();
				pid.strName = PID_NAMES[i];
				pid.strValue = mPidValues[i] != null ? mPidValues[i] : "--";
				mPidDataList.add(pid);
			}
		}
	}

	/** Replaces the detected codes; each code is two bytes as SAE J2012 packs it. */
	synchronized void setDectectedErr(byte[] msg, int offset, int count) {
		mDectectedErrObdList.clear();
		// Stops at count or at the end of msg, whichever comes first, so a short frame gives fewer
		// codes rather than an exception.
		for (int i = 0; i < count && offset + 2 * i + 1 < msg.length; i++) {
			// High byte first: bytes 03 01 give 0x0301.
			int code = ((msg[offset + 2 * i] & 0xFF) << 8) | (msg[offset + 2 * i + 1] & 0xFF);
			mDectectedErrObdList.add(decodeDtc(code));
		}
	}

	/** 0x0301 gives "P0301": the top two bits pick P, C, B or U, then four hex digits. */
	static String decodeDtc(int code) {
		// 0x4123: bits 15-14 are 01, giving C; bits 13-12 are 0; the low 12 bits are 123. The
		// result is "C0123".
		char system = "PCBU".charAt((code >> 14) & 0x03);
		return String.format(Locale.US, "%c%X%03X", system, (code >> 12) & 0x03, code & 0x0FFF);
	}

	/** Stores one PID's value from its data bytes A and B; unknown PIDs are left out. */
	synchronized void setPid(int pid, int a, int b) {
		for (int i = 0; i < PIDS.length; i++) {
			if (PIDS[i] == pid) {
				// Only the latest value per PID is kept.
				mPidValues[i] = formatPid(pid, a, b);
				return;
			}
		}
	}

	/** The SAE J1979 formulas for the PIDs above. */
	static String formatPid(int pid, int a, int b) {
		switch (pid) {
		// A = 128 gives 128 * 100 / 255 = 50.2%.
		case 0x04: return String.format(Locale.US, "%.1f%%", a * 100 / 255.0);
		case 0x05: return (a - 40) + "°C";
		case 0x0B: return a + "kPa";
		// Quarter rpm in integer maths: A = 0x1A, B = 0xF8 give 6904 / 4 = 1726 r/min.
		case 0x0C: return ((a * 256 + b) / 4) + "r/min";
		case 0x0D: return a + "km/h";
		case 0x0E: return String.format(Locale.US, "%.1f°", a / 2.0 - 64);
		case 0x0F: return (a - 40) + "°C";
		case 0x10: return String.format(Locale.US, "%.2fg/s", (a * 256 + b) / 100.0);
		case 0x11: return String.format(Locale.US, "%.1f%%", a * 100 / 255.0);
		case 0x1F: return (a * 256 + b) + "s";
		case 0x2F: return String.format(Locale.US, "%.1f%%", a * 100 / 255.0);
		case 0x33: return a + "kPa";
		// A * 256 + B = 1200 gives 120.0 - 40 = 80.0°C.
		case 0x3C: return String.format(Locale.US, "%.1f°C", (a * 256 + b) / 10.0 - 40);
		case 0x42: return String.format(Locale.US, "%.2fV", (a * 256 + b) / 1000.0);
		case 0x46: return (a - 40) + "°C";
		case 0x5C: return (a - 40) + "°C";
		// Only reached for a PID outside the table; the raw A is shown.
		default: return String.valueOf(a);
		}
	}
}
