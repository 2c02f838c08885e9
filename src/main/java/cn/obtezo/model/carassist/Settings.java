/*
 * Holds each user setting as a public field with its default. restoreSettings and storeSettings
 * use the same keys and types, and initUI turns the values into view properties. The
 * route-strategy fields are ints in memory but booleans on disk, so restore and store convert
 * between the two. Adding a field means touching all three methods, or it is not saved, not
 * restored or not shown.
 */
package cn.obtezo.model.carassist;

import android.content.SharedPreferences;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.changanhud.R;
import cn.obtezo.viewmodel.ViewModel;

/**
 * The user's settings. AppModel restores them from the "hudnavi" preferences at start, the pages
 * change the fields, and AppModel stores them again (on exit and when the voice settings page
 * pauses). Keys that SharedPreferenceUtil already names keep its names and types.
 */
public class Settings {
	// 通用设置
	public boolean bAutoOpenBT = true;
	public boolean bAutoOpenGps = true;
	public boolean isKeepScreenOn = false;
	/** 0 auto (day from 06:00 to 17:59), 1 day, 2 night. */
	public int dayNightMode = 0;

	// 导航设置
	public boolean isNaviVoiceOn = true;
	public boolean isTrafficVoiceOn = true;
	public boolean is3DNaviOn = false;
	/** 0..4 the Baidu speakers in AppModel's order, 5 the classic TTSController voice. */
	public int mSpeakerIndex = 0;

	// 路线策略, 1 on / 0 off
	public int mCongestion = 0;
	public int mHighSpeed = 0;
	public int mCost = 0;
	public int mAvoidHighSpeed = 0;

	// 车辆信息 (限行)
	public String mCarNumber = "";
	/** "0" or "1", as CarInfoSetActivity sets it. */
	public String mCarType = "0";
	public boolean mRestriction = false;

	// 语音
	public boolean mVoiceWakeup = false;
	public boolean voicePauseMusic = false;

	// 安全播报, 1 on / 0 off
	public int mTempVoiceOn = 1;
	public int mVoltageVoiceOn = 1;
	public int mTpmsVoiceOn = 1;
	public int mHandbrakeVoiceOn = 1;
	public int mSeatbeltVoiceOn = 1;
	public int mDoorVoiceOn = 1;

	public void restoreSettings(SharedPreferences sp) {
		// Each read falls back to the field's current value, so a key never stored keeps the
		// default declared above.
		bAutoOpenBT = sp.getBoolean("AutoOpenBT", bAutoOpenBT);
		bAutoOpenGps = sp.getBoolean("AutoOpenGps", bAutoOpenGps);
		isKeepScreenOn = sp.getBoolean("KeepScreenOn", isKeepScreenOn);
		dayNightMode = sp.getInt("DayNightMode", dayNightMode);

		isNaviVoiceOn = sp.getBoolean("NaviVoice", isNaviVoiceOn);
		isTrafficVoiceOn = sp.getBoolean("TrafficVoice", isTrafficVoiceOn);
		is3DNaviOn = sp.getBoolean("3DNavi", is3DNaviOn);
		mSpeakerIndex = sp.getInt("SpeakerIndex", mSpeakerIndex);

		// For example, a missing key with mCongestion 0 reads false and leaves 0, and a stored
		// true gives 1; after restore these four fields hold only 1 or 0.
		mCongestion = sp.getBoolean("AvoidJam", mCongestion == 1) ? 1 : 0;
		mHighSpeed = sp.getBoolean("HighWayFirst", mHighSpeed == 1) ? 1 : 0;
		mCost = sp.getBoolean("SaveMoney", mCost == 1) ? 1 : 0;
		mAvoidHighSpeed = sp.getBoolean("NoExpressWay", mAvoidHighSpeed == 1) ? 1 : 0;

		mCarNumber = sp.getString("CarNumber", mCarNumber);
		mCarType = sp.getString("CarType", mCarType);
		mRestriction = sp.getBoolean("Restriction", mRestriction);

		mVoiceWakeup = sp.getBoolean("VoiceWakeup", mVoiceWakeup);
		voicePauseMusic = sp.getBoolean("VoicePauseMusic", voicePauseMusic);

		// Unlike the route flags, the safety voice flags are stored as ints, so any stored number
		// passes through unchanged.
		mTempVoiceOn = sp.getInt("TempVoice", mTempVoiceOn);
		mVoltageVoiceOn = sp.getInt("VoltageVoice", mVoltageVoiceOn);
		mTpmsVoiceOn = sp.getInt("TpmsVoice", mTpmsVoiceOn);
		mHandbrakeVoiceOn = sp.getInt("HandbrakeVoice", mHandbrakeVoiceOn);
		mSeatbeltVoiceOn = sp.getInt("SeatbeltVoice", mSeatbeltVoiceOn);
		mDoorVoiceOn = sp.getInt("DoorVoice", mDoorVoiceOn);
	}

	/**
	 * Writes every field and commits at once, since exit ends the process right after.
	 */
	public void storeSettings(SharedPreferences.Editor editor) {
		// Keys and types must match restoreSettings one for one; reading a key with the wrong
		// getter type throws ClassCastException.
		editor.putBoolean("AutoOpenBT", bAutoOpenBT);
		editor.putBoolean("AutoOpenGps", bAutoOpenGps);
		editor.putBoolean("KeepScreenOn", isKeepScreenOn);
		editor.putInt("DayNightMode", dayNightMode);

		editor.putBoolean("NaviVoice", isNaviVoiceOn);
		editor.putBoolean("TrafficVoice", isTrafficVoiceOn);
		editor.putBoolean("3DNavi", is3DNaviOn);
		editor.putInt("SpeakerIndex", mSpeakerIndex);

		editor.putBoolean("AvoidJam", mCongestion == 1);
		editor.putBoolean("HighWayFirst", mHighSpeed == 1);
		editor.putBoolean("SaveMoney", mCost == 1);
		editor.putBoolean("NoExpressWay", mAvoidHighSpeed == 1);

		// A null number is written as an empty string, so the next restore reads "" rather than
		// null.
		editor.putString("CarNumber", mCarNumber == null ? "" : mCarNumber);
		editor.putString("CarType", mCarType);
		editor.putBoolean("Restriction", mRestriction);

		editor.putBoolean("VoiceWakeup", mVoiceWakeup);
		editor.putBoolean("VoicePauseMusic", voicePauseMusic);

		editor.putInt("TempVoice", mTempVoiceOn);
		editor.putInt("VoltageVoice", mVoltageVoiceOn);
		editor.putInt("TpmsVoice", mTpmsVoiceOn);
		editor.putInt("HandbrakeVoice", mHandbrakeVoiceOn);
		editor.putInt("SeatbeltVoice", mSeatbeltVoiceOn);
		editor.putInt("DoorVoice", mDoorVoiceOn);
		// commit writes to disk on the calling thread before returning, unlike apply.
		editor.commit();
	}

	/**
	 * Hands every value to ViewModel, which keeps it for the setting pages whenever they are
	 * built (toggles as 1/0, the chosen speaker as 1 and the others as 0).
	 */
	public void initUI() {
		ViewModel vm = ViewModel.getIns();
		vm.setViewProperty(R.id.bt_auto_open, bAutoOpenBT ? 1 : 0);
		vm.setViewProperty(R.id.gps_auto_open, bAutoOpenGps ? 1 : 0);
		vm.setViewProperty(R.id.keep_screen_on, isKeepScreenOn ? 1 : 0);

		vm.setViewProperty(R.id.navi_set_navi_voice, isNaviVoiceOn ? 1 : 0);
		vm.setViewProperty(R.id.navi_set_traffic_voice, isTrafficVoiceOn ? 1 : 0);
		vm.setViewProperty(R.id.navi_set_3d_navi, is3DNaviOn ? 1 : 0);
		// The order must follow mSpeakerIndex, with index 5 the classic voice. mSpeakerIndex 2
		// sets speaker_specific_woman to 1 and the other five to 0, so an earlier choice is
		// cleared; an index outside 0..5 leaves all six at 0.
		int[] speakers = { R.id.speaker_normal_woman, R.id.speaker_normal_man,
				R.id.speaker_specific_woman, R.id.speaker_specific_man, R.id.speaker_child,
				R.id.speaker_classic };
		for (int i = 0; i < speakers.length; i++) {
			vm.setViewProperty(speakers[i], i == mSpeakerIndex ? 1 : 0);
		}

		// The route ints already hold 1 or 0, so they go through unconverted.
		vm.setViewProperty(R.id.navi_strategy_congestion, mCongestion);
		vm.setViewProperty(R.id.navi_strategy_highspeed, mHighSpeed);
		vm.setViewProperty(R.id.navi_strategy_cost, mCost);
		vm.setViewProperty(R.id.navi_strategy_avoid_highspeed, mAvoidHighSpeed);

		vm.setViewProperty(R.id.wake_up_on, mVoiceWakeup ? 1 : 0);
		// The two music options form a pair: true marks pause 1 and lower 0, false the reverse, so
		// exactly one is chosen.
		vm.setViewProperty(R.id.voice_lower_music, voicePauseMusic ? 0 : 1);
		vm.setViewProperty(R.id.voice_pause_music, voicePauseMusic ? 1 : 0);

		vm.setViewProperty(R.id.temperature_voice_on, mTempVoiceOn);
		vm.setViewProperty(R.id.voltage_voice_on, mVoltageVoiceOn);
		vm.setViewProperty(R.id.tpms_voice_on, mTpmsVoiceOn);
		vm.setViewProperty(R.id.handbrake_voice_on, mHandbrakeVoiceOn);
		vm.setViewProperty(R.id.seatbelt_voice_on, mSeatbeltVoiceOn);
		vm.setViewProperty(R.id.doors_voice_on, mDoorVoiceOn);

		int[] modeNames = { R.string.auto_mode, R.string.day_mode, R.string.night_mode };
		// A mode outside 0..2 or a missing application instance skips this, leaving whatever label
		// ViewModel held before.
		if (dayNightMode >= 0 && dayNightMode < modeNames.length && ObtezoApplication.getInstance() != null) {
			vm.setViewProperty(R.id.navi_set_day_night_mode_value,
					ObtezoApplication.getInstance().getString(modeNames[dayNightMode]));
		}
	}
}
