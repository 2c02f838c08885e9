package cn.obtezo.model.carsystem;

import android.os.Handler;
import android.util.Log;

import cn.obtezo.carassist.MessageClient;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.changanhud.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.model.mcuupgrade.McuUpgradeModelSimple;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

import com.baidu.navi.BaiduNaviClient;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;

/**
 * The HUD as a device: the link frames (0x30: heartbeat, app init, time, device info, gear lock),
 * the car data it reads from the car (0x3B: engine values, VIN, doors, belt, handbrake) and OBD
 * (0x3C: fast detect, fault codes, PIDs). Keeps the values the car pages read, shows them through
 * ViewModel, speaks the safety alarms the voice-alarm settings allow, and owns the Baidu Navi
 * client that CarAssistService's 7 s loop connects.
 */
public class DeviceModule {
	static final String tag = "DeviceModule";

	CarModel carModel;

	/** Battery voltage in mV. */
	public int mVoltage = 0;
	/** Throttle opening, 0..255 for 0..100%. */
	public int mSolarTermDoor = 0;
	/** Engine speed in r/min. */
	public int mRotate = 0;
	/** Coolant temperature in °C plus 40. */
	public int mWaterTemperature = 0;
	/** Catalyst temperature as shown, e.g. "420°C". */
	public String mMemission = "";
	/** Vehicle speed in km/h. */
	int mSpeed = 0;
	String mVIN = null;

	private String mMcuUUID = null;
	/** 1 hex file and bootloader (McuUpgradeModel), 2 pak file (McuUpgradeModelSimple). */
	private int mMCUUpgradeMethod = 1;

	/** Left front, right front, left rear, right rear, trunk: 1 open. */
	private int[] mDoorState = new int[5];
	/**
	 * The belt starts fastened, so nothing alarms before the first door frame.
	 */
	private boolean mSeatbeltOn = true;
	private boolean mHandbrakeUp = false;
	private boolean mGearDLock = false;
	private boolean mGearPUnlock = false;

	private ObdData mObdData = new ObdData();
	private BaiduNaviClient mBaiduNaviClient = null;

	// alarm state last spoken, so each alarm is spoken once when it starts
	private boolean mVoltageLow = false;
	private boolean mWaterHigh = false;
	private boolean mBeltAlarm = false;
	private boolean mHandbrakeAlarm = false;

	static final String[] DOOR_NAMES = { "左前门", "右前门", "左后门", "右后门", "后备箱" };
	static final String[] OBD_TYPES = { "无", "J1850 PWM", "J1850 VPW", "ISO 9141-2",
			"ISO 14230 5BAUD", "ISO 14230 FAST", "ISO 15765 500K 11BIT", "ISO 15765 500K 29BIT",
			"ISO 15765 250K 11BIT", "ISO 15765 250K 29BIT" };

	public DeviceModule(CarModel model) {
		carModel = model;
	}

	public String getMcuUUID() {
		return mMcuUUID;
	}

	public void setMcuUUID(String uuid) {
		mMcuUUID = uuid;
		// the back-end record is keyed by this UUID, so what waited for it goes up now
		AppModel.getInstance().uploadToServiceAnsy();
	}

	public int getMCUUpgradeMethod() {
		return mMCUUpgradeMethod;
	}

	public ObdData getObdData() {
		return mObdData;
	}

	public int[] getDoorState() {
		// This is a copy, so callers cannot change the stored state.
		return mDoorState.clone();
	}

	// ------------------------------------------------------------------ link, 0x30

	/** 30 01, every 3 s while the link is up (CarAssistService 102). */
	public void sendHeartbeat() {
		ToDeviceCodec.sendFrame(ToDeviceCodec.CMD_SYSTEM, new byte[] { 0x01 });
	}

	/** 30 02 tells the HUD the app is up, then 30 04 asks for its device info (CarAssistService 101). */
	public void handleAppInitOK() {
		ToDeviceCodec.sendFrame(ToDeviceCodec.CMD_SYSTEM, new byte[] { 0x02 });
		ToDeviceCodec.sendFrame(ToDeviceCodec.CMD_SYSTEM, new byte[] { 0x04 });
	}

	/** 30 03 year(2) month day hour minute second weekday(1 Monday .. 7 Sunday), phone's local time. */
	public void syncTime() {
		Calendar c = Calendar.getInstance();
		byte[] data = new byte[9];
		data[0] = 0x03;
		ToDeviceCodec.putLE(data, 1, c.get(Calendar.YEAR), 2);
		// Calendar months are 0-based, and the HUD gets 1..12.
		data[3] = (byte) (c.get(Calendar.MONTH) + 1);
		data[4] = (byte) c.get(Calendar.DAY_OF_MONTH);
		data[5] = (byte) c.get(Calendar.HOUR_OF_DAY);
		data[6] = (byte) c.get(Calendar.MINUTE);
		data[7] = (byte) c.get(Calendar.SECOND);
		// DAY_OF_WEEK is 1 for Sunday through 7 for Saturday. Subtracting 1 makes Sunday 0, which
		// is mapped to 7, so Monday becomes 1.
		int week = c.get(Calendar.DAY_OF_WEEK) - 1;
		data[8] = (byte) (week == 0 ? 7 : week);
		ToDeviceCodec.sendFrame(ToDeviceCodec.CMD_SYSTEM, data);
	}

	/**
	 * Opens the link to the Baidu Navi app's HUD server unless it is up; the client is made on the
	 * first call.
	 */
	public void connectBaiduNavi() {
		if (mBaiduNaviClient == null) {
			mBaiduNaviClient = new BaiduNaviClient(ObtezoApplication.getInstance());
		}
		// It connects only when not connected, so the repeating loop can call this every time.
		if (!mBaiduNaviClient.isConnectedWithBaiduNavi()) {
			mBaiduNaviClient.connectBaiduNavi();
		}
	}

	/** App start-up (CarModel what=1): the app's init and the time go to the HUD if linked. */
	void onAppStartup() {
		postToService(CarAssistService.MSG_SEND_INIT_OK);
		postToService(CarAssistService.MSG_SYNC_TIME);
	}

	private void postToService(int what) {
		MessageClient client = ObtezoApplication.getInstance() == null ? null
				: ObtezoApplication.getInstance().getMsgClient();
		Handler handler = client == null ? null : client.getMsgHandler();
		// Without the application, message client or handler, the message is dropped, not queued.
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/** Gear auto-lock switches: lock the doors in D, unlock them in P (30 05 d p). */
	public void onViewEvent(ViewEvent event) {
		switch (event.getTag()) {
		case R.id.gear_d_lock_onoff:
			// Each tap toggles one flag, and then both flags are sent, so the HUD always receives
			// the full state.
			mGearDLock = !mGearDLock;
			break;
		case R.id.gear_p_unlock_onoff:
			mGearPUnlock = !mGearPUnlock;
			break;
		default:
			return;
		}
		showGearLock();
		ToDeviceCodec.sendFrame(ToDeviceCodec.CMD_SYSTEM,
				new byte[] { 0x05, (byte) (mGearDLock ? 1 : 0), (byte) (mGearPUnlock ? 1 : 0) });
	}

	private void showGearLock() {
		ViewModel.getIns().setViewProperty(R.id.gear_d_lock_onoff, mGearDLock ? 1 : 0);
		ViewModel.getIns().setViewProperty(R.id.gear_p_unlock_onoff, mGearPUnlock ? 1 : 0);
	}

	// ------------------------------------------------------------------ frames from the HUD

	/** A payload [CMD, sub, data...] of command 0x30, 0x3B or 0x3C, on the model thread. */
	void onRecvMsg(byte[] p) {
		// Frames shorter than command plus sub are dropped.
		if (p.length < 2) return;
		int cmd = p[0] & 0xFF;
		int sub = p[1] & 0xFF;
		if (cmd == ToDeviceCodec.CMD_SYSTEM) {
			onSystemMsg(sub, p);
		} else if (cmd == ToDeviceCodec.CMD_CAR_DATA) {
			onCarDataMsg(sub, p);
		} else if (cmd == ToDeviceCodec.CMD_OBD) {
			onObdMsg(sub, p);
		}
	}

	private void onSystemMsg(int sub, byte[] p) {
		switch (sub) {
		case 0x01: // the HUD asks whether the app is there
			sendHeartbeat();
			break;
		case 0x02: // the HUD has started: app init and time
			onAppStartup();
			break;
		case 0x03: // the HUD asks for the time
			postToService(CarAssistService.MSG_SYNC_TIME);
			break;
		case 0x04: // method pcb storageAD(2) nowAD(2) [agency code]
			if (p.length >= 8) {
				// Any other method value keeps the previous one, which starts as 1.
				if (p[2] == 1 || p[2] == 2) {
					mMCUUpgradeMethod = p[2];
				}
				if (mMCUUpgradeMethod == 2) {
					// the simple (pak) upgrade starts with its handshake as soon as the HUD names it
					McuUpgradeModelSimple.getInstance().checkVersion();
				}
				// pcb is 1 byte. The two AD values are 2-byte little-endian at offsets 4 and 6.
				AppModel.getInstance().setAxelaHUDHardwareInfo(p[3] & 0xFF, le(p, 4, 2), le(p, 6, 2));
				if (p.length > 8) {
					// Everything after byte 8 is the agency code, trimmed.
					AppModel.getInstance().setAgencyCode(
							new String(p, 8, p.length - 8, StandardCharsets.US_ASCII).trim());
				}
			}
			break;
		case 0x05: // gear lock as the HUD has it
			if (p.length >= 4) {
				mGearDLock = p[2] == 1;
				mGearPUnlock = p[3] == 1;
				showGearLock();
			}
			break;
		default:
			break;
		}
	}

	private void onCarDataMsg(int sub, byte[] p) {
		switch (sub) {
		case 0x01: // voltage(2) throttle rpm(2) water speed catalyst(2)
			// 11 bytes covers the command, sub and data up to the catalyst value at 9..10.
			if (p.length >= 11) {
				mVoltage = le(p, 2, 2);
				mSolarTermDoor = p[4] & 0xFF;
				mRotate = le(p, 5, 2);
				// This is kept raw with the +40 offset; showEngineData and the alarm subtract it.
				mWaterTemperature = p[7] & 0xFF;
				mSpeed = p[8] & 0xFF;
				// The catalyst value also carries +40, so a raw 460 shows as 420°C.
				mMemission = String.format(Locale.getDefault(), "%d°C", le(p, 9, 2) - 40);
				showEngineData();
				checkEngineAlarms();
			}
			break;
		case 0x02: // obd type, VIN (17 ASCII)
			if (p.length >= 3) {
				int type = p[2] & 0xFF;
				ViewModel.getIns().setViewProperty(R.id.car_obd_type_value,
						type < OBD_TYPES.length ? OBD_TYPES[type] : OBD_TYPES[0]);
				// The VIN is every byte after the type, trimmed. Its length is not checked.
				mVIN = new String(p, 3, p.length - 3, StandardCharsets.US_ASCII).trim();
				ViewModel.getIns().setViewProperty(R.id.car_vin_code_value, mVIN);
				AppModel.getInstance().setCarVIN(mVIN);
			}
			break;
		case 0x03: // doors lf rf lr rr trunk, seatbelt, handbrake
			if (p.length >= 9) {
				int[] doors = new int[5];
				for (int i = 0; i < 5; i++) {
					// Any nonzero byte counts as open.
					doors[i] = p[2 + i] != 0 ? 1 : 0;
				}
				onDoorState(doors);
				mSeatbeltOn = p[7] != 0;
				mHandbrakeUp = p[8] != 0;
				// Visibility 1 shows the icon: the belt icon appears when unfastened, the
				// handbrake icon when up.
				ViewModel.getIns().setViewVisible(R.id.meter_seatbelt, mSeatbeltOn ? 0 : 1);
				ViewModel.getIns().setViewVisible(R.id.meter_handbrake, mHandbrakeUp ? 1 : 0);
				checkDrivingAlarms();
			}
			break;
		default:
			break;
		}
	}

	private void onObdMsg(int sub, byte[] p) {
		switch (sub) {
		case 0x01: // fast detect running 1 / done 0
			if (p.length >= 3) {
				ViewModel.getIns().setViewProperty(R.id.scan_car_view, p[2] & 0xFF);
			}
			break;
		case 0x02: // n {code(2)}: the detected fault codes
			if (p.length >= 3) {
				// The count in p[2] and the codes from p[3] are passed to ObdData as received.
				mObdData.setDectectedErr(p, 3, p[2] & 0xFF);
				String count = String.valueOf(mObdData.getDectectedErrObdList().size());
				ViewModel.getIns().setViewProperty(R.id.err_count_value, count);
				ViewModel.getIns().setViewProperty(R.id.err_detected_count, count);
				ViewModel.getIns().refreshView(R.id.obd_search_listview_obd);
			}
			break;
		case 0x03: // n {pid A B}: live PIDs
			if (p.length >= 3) {
				int n = p[2] & 0xFF;
				// Each PID takes 3 bytes starting at p[3], and a short frame stops at the last
				// complete triple. For example, n = 2 needs a length of 9.
				for (int i = 0; i < n && 5 + 3 * i < p.length; i++) {
					mObdData.setPid(p[3 + 3 * i] & 0xFF, p[4 + 3 * i] & 0xFF, p[5 + 3 * i] & 0xFF);
				}
				ViewModel.getIns().refreshView(R.id.fast_detect_car_listview_pid);
			}
			break;
		default:
			break;
		}
	}

	private void showEngineData() {
		ViewModel vm = ViewModel.getIns();
		// This converts mV to V, so 12600 shows as 12.6V.
		String voltage = String.format(Locale.getDefault(), "%.1fV", mVoltage / 1000.0);
		String water = (mWaterTemperature - 40) + "°C";
		String rotate = mRotate + "r/min";
		vm.setViewProperty(R.id.system_power_supply_value, voltage);
		vm.setViewProperty(R.id.system_air_intake_value,
				String.format(Locale.getDefault(), "%.1f%%", mSolarTermDoor * 100 / 255.0));
		vm.setViewProperty(R.id.system_idling_value, rotate);
		vm.setViewProperty(R.id.system_cooling_value, water);
		vm.setViewProperty(R.id.system_memissions_value, mMemission);
		vm.setViewProperty(R.id.meter_voltage_value, voltage);
		vm.setViewProperty(R.id.meter_temp_value, water);
		vm.setViewProperty(R.id.meter_rotate_value, rotate);
		// while linked the car's speed drives the meter (AppModel and NaviModel skip the GPS speed)
		vm.setViewProperty(R.id.meter_speed_meter, mSpeed);
		vm.setViewProperty(R.id.meter_speed_value, String.valueOf(mSpeed));
	}

	/** Voltage under 10 V and coolant over 112 °C, spoken once when each starts. */
	private void checkEngineAlarms() {
		Settings settings = AppModel.getInstance().getSettings();
		// 0 means no reading yet and never alarms, while 9999 mV alarms.
		boolean voltageLow = mVoltage > 0 && mVoltage < 10000;
		if (voltageLow && !mVoltageLow && settings.mVoltageVoiceOn == 1) {
			speak("电瓶电压偏低");
		}
		// The state is stored every time, so the alarm speaks again only after the condition has
		// cleared.
		mVoltageLow = voltageLow;
		// A raw 153 is 113 °C, the first value that alarms.
		boolean waterHigh = mWaterTemperature - 40 > 112;
		if (waterHigh && !mWaterHigh && settings.mTempVoiceOn == 1) {
			speak("水温偏高");
		}
		mWaterHigh = waterHigh;
	}

	/** Belt open or handbrake up while the car moves, spoken once when each starts. */
	private void checkDrivingAlarms() {
		Settings settings = AppModel.getInstance().getSettings();
		// Speed 0 means the car is standing, so neither alarm fires.
		boolean beltAlarm = !mSeatbeltOn && mSpeed > 0;
		if (beltAlarm && !mBeltAlarm && settings.mSeatbeltVoiceOn == 1) {
			speak("请系好安全带");
		}
		mBeltAlarm = beltAlarm;
		boolean handbrakeAlarm = mHandbrakeUp && mSpeed > 0;
		if (handbrakeAlarm && !mHandbrakeAlarm && settings.mHandbrakeVoiceOn == 1) {
			speak("请放下手刹");
		}
		mHandbrakeAlarm = handbrakeAlarm;
	}

	/**
	 * Shows the door warning while a door is open (each report keeps it up) and once more when all
	 * close, which takes it down; a newly opened door is spoken.
	 */
	private void onDoorState(int[] doors) {
		int open = 0;
		int lastOpened = -1;
		boolean changed = false;
		for (int i = 0; i < 5; i++) {
			open += doors[i];
			// lastOpened ends as the highest-indexed newly opened door.
			if (doors[i] == 1 && mDoorState[i] == 0) lastOpened = i;
			if (doors[i] != mDoorState[i]) changed = true;
		}
		mDoorState = doors;
		// The report after the last door closes has open 0 but changed true, so the view gets all
		// zeros once.
		if (open > 0 || changed) {
			ViewModel.getIns().showDoorWarnView(doors[0], doors[1], doors[2], doors[3], doors[4]);
		}
		if (lastOpened != -1 && AppModel.getInstance().getSettings().mDoorVoiceOn == 1) {
			// A door is spoken only when it newly opens. With more than one open the message is
			// general, even if only one door is new.
			speak(open > 1 ? "多个门没有关" : DOOR_NAMES[lastOpened] + "没有关");
		}
	}

	/** A safety alarm, spoken as a warning: it is not dropped for a navigation text that follows. */
	static void speak(String text) {
		Log.i(tag, "alarm: " + text);
		BDVoiceModel.getInstance().playWarningText(text);
	}

	/** Unsigned little-endian number of len bytes at p[pos]. */
	static int le(byte[] p, int pos, int len) {
		int v = 0;
		// This reads from the last byte down, so bytes 0x34 0x12 give 0x1234. With len 4, values
		// above 0x7FFFFFFF come out negative.
		for (int i = len - 1; i >= 0; i--) {
			v = (v << 8) | (p[pos + i] & 0xFF);
		}
		return v;
	}
}
