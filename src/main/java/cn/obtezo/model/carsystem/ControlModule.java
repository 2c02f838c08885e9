package cn.obtezo.model.carsystem;

import android.content.Context;
import android.util.Log;

import cn.obtezo.changanhud.R;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.OnMyDlgActionListener;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewDefine;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

/**
 * Car control (0x3E) behind a 6-digit PIN, and the HUD settings pages (7, 12) with their menu keys,
 * gesture pad and screen height (0x32). The HUD says which controls the car has (3E 01); the
 * first PIN entered becomes the PIN, kept as SharedPreferenceUtil's password; a right PIN opens
 * control until the app ends.
 */
public class ControlModule {
	static final String tag = "ControlModule";

	/** Control items in the order of their command codes 1..8 and capability bits. */
	static final int[] CONTROL_IDS = { R.id.car_window_close, R.id.car_window_open, R.id.car_lock,
			R.id.car_unlock, R.id.car_skylight_open, R.id.car_trunk_open, R.id.car_power_on,
			R.id.car_power_off };
	/**
	 * CONTROL_NAMES and CONTROL_BITS follow CONTROL_IDS order, and index + 1 is the command code.
	 * Both window items test bit 0, so flags 0x01 enable only those two.
	 */
	static final String[] CONTROL_NAMES = { "关窗", "开窗", "落锁", "解锁", "开天窗", "开尾箱", "启动", "熄火" };
	/** Capability bit of each item: windows, locks, skylight, trunk, power. */
	static final int[] CONTROL_BITS = { 0, 0, 1, 1, 2, 3, 4, 4 };

	CarModel carModel;
	private Context mContext = null;
	private int mSupportFlags = 0;
	/**
	 * This is cleared only by a wrong PIN or a reset; otherwise it lasts for the process.
	 */
	private boolean mPswVerified = false;
	private boolean mResettingPsw = false;
	/** Control waiting for the PIN: a command index, PENDING_PAGE for the page, or -1. */
	private int mPending = -1;
	/**
	 * This is above the largest command index 7, so it cannot clash with a control.
	 */
	static final int PENDING_PAGE = 100;

	public ControlModule(CarModel model) {
		carModel = model;
	}

	public void init(Context context) {
		mContext = context;
		showControlItems();
	}

	/** True once the HUD has reported any body control for this car. */
	public boolean isCarControlSupport() {
		return mSupportFlags != 0;
	}

	/** Opens the control page (PAGE_CAR_CONTROL), asking for the PIN first. */
	public void onClkCarControl() {
		if (mPswVerified) {
			ViewModel.getIns().jumpPage(PageDefine.PAGE_CAR_CONTROL);
		} else {
			askPassword(PENDING_PAGE);
		}
	}

	public void onViewEvent(ViewEvent event) {
		int id = event.getTag();
		// touch up ends a press that MyTouchButton already reported as down
		if (event.getAction() == ViewEvent.ACTION_TOUCH_UP) return;
		switch (id) {
		case R.layout.layout_password_dialog:
			onPassword(event.getString());
			break;
		case R.id.reset_control_psw:
			ViewModel.getIns().showAlertDialog("重置", "取消", "输入原密码后可设置新的控车密码",
					new OnMyDlgActionListener() {
						@Override
						public void onPositive() {
							mResettingPsw = true;
							askPassword(-1);
						}

						@Override
						public void onNegative() {
						}

						@Override
						public void onDismiss() {
						}
					});
			break;
		case R.id.setting_hud:
			ViewModel.getIns().jumpPage(PageDefine.PAGE_HUD_SET);
			ToDeviceCodec.sendJumpPage(4);
			break;
		case R.id.setting_hud_screen:
			ViewModel.getIns().jumpPage(PageDefine.PAGE_HUD_SET_SCREEN);
			break;
		case R.id.hud_set_back:
			ToDeviceCodec.sendHudKey(ToDeviceCodec.HUD_KEY_BACK);
			ViewModel.getIns().jumpPage(PageDefine.PAGE_SETTING_GENERAL);
			break;
		case R.id.hud_set_inc:
		case R.id.gesture_up:
			ToDeviceCodec.sendHudKey(ToDeviceCodec.HUD_KEY_UP);
			break;
		case R.id.hud_set_dec:
		case R.id.gesture_down:
			ToDeviceCodec.sendHudKey(ToDeviceCodec.HUD_KEY_DOWN);
			break;
		case R.id.hud_set_ok:
		case R.id.gesture_ok:
			ToDeviceCodec.sendHudKey(ToDeviceCodec.HUD_KEY_OK);
			break;
		case R.id.hud_set_screen_up:
			ToDeviceCodec.sendAdjustHeight(1);
			break;
		case R.id.hud_set_screen_down:
			ToDeviceCodec.sendAdjustHeight(0);
			break;
		default:
			// The ids are distinct, so at most one control matches.
			for (int i = 0; i < CONTROL_IDS.length; i++) {
				if (id == CONTROL_IDS[i]) {
					if (mPswVerified) {
						sendControl(i);
					} else {
						askPassword(i);
					}
				}
			}
			break;
		}
	}

	private void askPassword(int pending) {
		mPending = pending;
		String stored = getStoredPassword();
		setHint(stored.isEmpty() ? "请设置6位控车密码" : "请输入控车密码");
		// MainActivity and ObtezoUIActivity open the PIN panel for this id
		ViewModel.getIns().refreshView(R.layout.layout_password_dialog);
	}

	private void onPassword(String psw) {
		// Anything but exactly 6 characters is ignored, and the pending action keeps waiting.
		if (psw == null || psw.length() != 6) return;
		String stored = getStoredPassword();
		// With no PIN yet, the first 6 characters become the PIN and also unlock control.
		if (stored.isEmpty()) {
			new SharedPreferenceUtil(mContext).setPasswd(psw);
			setHint("控车密码已设置");
		} else if (!stored.equals(psw)) {
			mPswVerified = false;
			mResettingPsw = false;
			setHint("密码错误");
			ViewModel.getIns().showToast("密码错误");
			return;
		} else if (mResettingPsw) {
			mResettingPsw = false;
			mPswVerified = false;
			new SharedPreferenceUtil(mContext).setPasswd("");
			askPassword(mPending);
			return;
		}
		mPswVerified = true;
		int pending = mPending;
		mPending = -1;
		if (pending == PENDING_PAGE) {
			ViewModel.getIns().jumpPage(PageDefine.PAGE_CAR_CONTROL);
		} else if (pending >= 0) {
			sendControl(pending);
		}
	}

	private String getStoredPassword() {
		// Before init there is no context, so the PIN reads as unset.
		if (mContext == null) return "";
		return new SharedPreferenceUtil(mContext).getPasswd();
	}

	/** 3E 02 cmd: command 1..8 in CONTROL_IDS order. */
	private void sendControl(int index) {
		Log.i(tag, "control " + CONTROL_NAMES[index]);
		// Index 0..7 is sent as command 1..8.
		ToDeviceCodec.sendFrame(ToDeviceCodec.CMD_CONTROL, new byte[] { 0x02, (byte) (index + 1) });
		setHint("正在" + CONTROL_NAMES[index] + "…");
	}

	private void setHint(String hint) {
		ViewModel.getIns().setViewProperty(R.id.car_control_hint, hint);
	}

	/** A payload [3E, sub, data...] on the model thread. */
	void onRecvMsg(byte[] p) {
		// The frame needs at least the command, sub and one data byte.
		if (p.length < 3) return;
		switch (p[1]) {
		case 0x01: // capability bits: windows, locks, skylight, trunk, power
			boolean wasSupported = isCarControlSupport();
			// Only the five low bits are capabilities.
			mSupportFlags = p[2] & 0x1F;
			showControlItems();
			if (wasSupported != isCarControlSupport()) {
				// the home grid shows the control tile only when the car has control
				ViewModel.getIns().refreshView(ViewDefine.VIEW_APPS_LIST);
			}
			break;
		case 0x02: // cmd result: 0 done
			// p[2] is the 1-based command code. p[3] is 0 for success, and anything else is
			// failure.
			if (p.length >= 4 && p[2] >= 1 && p[2] <= CONTROL_NAMES.length) {
				setHint(CONTROL_NAMES[p[2] - 1] + (p[3] == 0 ? "成功" : "失败"));
			}
			break;
		default:
			break;
		}
	}

	/** Each item gets its label and is enabled (1) when the car has that control. */
	private void showControlItems() {
		for (int i = 0; i < CONTROL_IDS.length; i++) {
			// With no capabilities reported (flags 0) every item is set disabled, but still
			// labelled.
			boolean enable = (mSupportFlags & (1 << CONTROL_BITS[i])) != 0;
			ViewModel.getIns().setViewProperty(CONTROL_IDS[i], enable ? 1 : 0);
			ViewModel.getIns().setViewProperty(CONTROL_IDS[i], CONTROL_NAMES[i]);
		}
	}
}
