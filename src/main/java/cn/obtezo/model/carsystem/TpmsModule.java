package cn.obtezo.model.carsystem;

import cn.obtezo.changanhud.R;
import cn.obtezo.entity.TireData;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import java.util.Locale;

/**
 * Tyre pressure (0x3D): the four tyres the HUD reports, shown on the TPMS page (36) with an
 * under-pressure alarm spoken when allowed, and the pairing of a wheel's sensor.
 */
public class TpmsModule {
	/**
	 * Bits of a tyre's state byte. Several can be set at once.
	 */
	static final int LOW_PRESSURE = 0x01;
	static final int HIGH_PRESSURE = 0x02;
	static final int HIGH_TEMPERATURE = 0x04;
	static final int NO_SIGNAL = 0x08;

	static final String[] WHEEL_NAMES = { "左前轮", "右前轮", "左后轮", "右后轮" };

	CarModel carModel;
	/** Left front, right front, left rear, right rear, the order of the frames. */
	TireData[] mTires = new TireData[4];
	/**
	 * Indexed by wheel, in the same order as mTires and WHEEL_NAMES.
	 */
	private final int[] mPairIds = { R.id.tpms_lf_pair, R.id.tpms_rf_pair, R.id.tpms_lr_pair,
			R.id.tpms_rr_pair };
	/**
	 * Flipped on every click of tpms_enter_pair. It also decides the button text and whether the
	 * pair buttons show.
	 */
	private boolean mPairMode = false;

	public TpmsModule(CarModel model) {
		carModel = model;
		int[][] ids = {
				{ R.id.tpms_lf_tire_pressure, R.id.tpms_lf_temperature, R.id.tpms_lf_status },
				{ R.id.tpms_rf_tire_pressure, R.id.tpms_rf_temperature, R.id.tpms_rf_status },
				{ R.id.tpms_lr_tire_pressure, R.id.tpms_lr_temperature, R.id.tpms_lr_status },
				{ R.id.tpms_rr_tire_pressure, R.id.tpms_rr_temperature, R.id.tpms_rr_status } };
		for (int i = 0; i < 4; i++) {
			mTires[i] = new TireData();
			mTires[i].vIdValue = ids[i][0];
			mTires[i].vIdTemp = ids[i][1];
			mTires[i].vIdState = ids[i][2];
			mTires[i].vIdPair = mPairIds[i];
		}
	}

	/** Clicks of the TPMS tab and the pairing buttons, on the UI thread. */
	public void onViewClk(int viewId) {
		switch (viewId) {
		case R.id.car_meter_tpms_tab:
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_TPMS);
			break;
		case R.id.tpms_enter_pair:
			// 3D 01 mode: 1 the HUD starts listening for sensors, 0 it stops
			mPairMode = !mPairMode;
			ViewModel.getIns().setViewProperty(R.id.tpms_enter_pair, mPairMode ? "退出配对" : "进入配对");
			for (int id : mPairIds) {
				ViewModel.getIns().setViewVisible(id, mPairMode ? 1 : 0);
			}
			ToDeviceCodec.sendFrame(ToDeviceCodec.CMD_TPMS, new byte[] { 0x01, (byte) (mPairMode ? 1 : 0) });
			break;
		default:
			for (int i = 0; i < 4; i++) {
				if (viewId == mPairIds[i]) {
					// 3D 02 wheel: pair the next sensor heard with this wheel
					ToDeviceCodec.sendFrame(ToDeviceCodec.CMD_TPMS, new byte[] { 0x02, (byte) i });
					// Shows "pairing" at once. A 3D 02 reply from the HUD then sets the final
					// state.
					showPairState(i, 1);
				}
			}
			break;
		}
	}

	/** A payload [3D, sub, data...] on the model thread. */
	void onRecvMsg(byte[] p) {
		// Needs at least the sub-command byte.
		if (p.length < 2) return;
		switch (p[1]) {
		case 0x01: // 4 x {pressure kPa(2) temperature+40 state}
			// 18 bytes: a 2-byte header and four 4-byte tyre records. A shorter frame is ignored
			// as a whole.
			if (p.length >= 2 + 4 * 4) {
				for (int i = 0; i < 4; i++) {
					int pos = 2 + 4 * i;
					// Record i starts at 2 + 4i: two pressure bytes, then the temperature offset
					// by 40 (0x50 gives 40°C), then the state bits.
					onTire(i, DeviceModule.le(p, pos, 2), (p[pos + 2] & 0xFF) - 40, p[pos + 3] & 0xFF);
				}
			}
			break;
		case 0x02: // wheel state: 1 pairing, 2 paired, 3 failed
			// p[2] is a signed byte, so this check also rejects 0x80 and above before it indexes
			// mPairIds.
			if (p.length >= 4 && p[2] >= 0 && p[2] < 4) {
				showPairState(p[2], p[3]);
			}
			break;
		default:
			break;
		}
	}

	private void onTire(int wheel, int kPa, int temperature, int state) {
		TireData tire = mTires[wheel];
		// Read before it is overwritten. The alarm then speaks only when a tyre turns low, not on
		// every frame while it stays low.
		boolean wasLow = (tire.tireState & LOW_PRESSURE) != 0;
		// kPa to bar: 230 kPa shows as 2.3bar.
		tire.tireValue = kPa / 100.0f;
		tire.temperature = temperature;
		tire.tireState = state;
		// When several bits are set, the text follows this priority: no signal, low pressure, high
		// pressure, high temperature.
		if ((state & NO_SIGNAL) != 0) {
			tire.tireText = "无信号";
		} else if ((state & LOW_PRESSURE) != 0) {
			tire.tireText = "欠压";
		} else if ((state & HIGH_PRESSURE) != 0) {
			tire.tireText = "高压";
		} else if ((state & HIGH_TEMPERATURE) != 0) {
			tire.tireText = "高温";
		} else {
			tire.tireText = "正常";
		}
		ViewModel vm = ViewModel.getIns();
		vm.setViewProperty(tire.vIdValue, String.format(Locale.getDefault(), "%.1fbar", tire.tireValue));
		vm.setViewProperty(tire.vIdTemp, tire.temperature + "°C");
		vm.setViewProperty(tire.vIdState, tire.tireText);
		// Speaks only when the TPMS voice setting is 1.
		if ((state & LOW_PRESSURE) != 0 && !wasLow && AppModel.getInstance().getSettings().mTpmsVoiceOn == 1) {
			DeviceModule.speak(WHEEL_NAMES[wheel] + "欠压");
		}
	}

	private void showPairState(int wheel, int state) {
		String[] text = { "配对", "配对中", "配对成功", "配对失败" };
		int id = mPairIds[wheel];
		// A state outside 0..3 shows the idle text.
		ViewModel.getIns().setViewProperty(id, state >= 0 && state < text.length ? text[state] : text[0]);
		// blue while the HUD is listening
		ViewModel.getIns().setViewProperty(id, state == 1 ? 1 : 0);
	}
}
