package cn.obtezo.model.carsystem;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.model.dynamicfont.DynamicFontModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModelSimple;
import cn.obtezo.phone.PhoneModel;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.utils.ImageSender;

/**
 * Runs on CarModel's worker thread. what=1 is the app side: with no data the app start-up, with
 * "KEY_MSG_APP" a payload [CMD, data...] the app sends to the HUD. what=5 is one payload from the
 * HUD ("KEY_MSG_DEVICE", [CMD, data...] as CarModel's framer cut it out), handed to the model that
 * owns its command byte.
 */
public class ModelMsgHandler extends Handler {
	/**
	 * ModelMsgHandler has no comment:
	 */
	static final String tag = "ModelMsgHandler";

	public static final int MSG_APP = 1;
	public static final int MSG_DEVICE = 5;

	CarModel carModel;

	public ModelMsgHandler(CarModel model, Looper looper) {
		super(looper);
		carModel = model;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_APP: {
			byte[] payload = msg.getData().getByteArray("KEY_MSG_APP");
			// No payload means the start-up message. An empty payload has no command byte and is
			// dropped.
			if (payload == null) {
				carModel.devModule.onAppStartup();
			} else if (payload.length > 0) {
				// Strips the command byte: [32, 01, 02] sends command 0x32 with data [01, 02].
				byte[] data = new byte[payload.length - 1];
				System.arraycopy(payload, 1, data, 0, data.length);
				ToDeviceCodec.sendFrame(payload[0] & 0xFF, data);
			}
			break;
		}
		case MSG_DEVICE: {
			byte[] payload = msg.getData().getByteArray("KEY_MSG_DEVICE");
			// An empty payload has no command byte to route by, so it is dropped.
			if (payload != null && payload.length > 0) {
				try {
					onDeviceMsg(payload);
				} catch (Exception e) {
					// One bad frame must not end the worker thread.
					Log.e(tag, "device msg " + String.format("%02X", payload[0]) + ": " + e);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	private void onDeviceMsg(byte[] p) {
		// Receivers get the whole payload, command byte included. The mask reads the byte as
		// 0..255, so commands of 0x80 and above can match.
		switch (p[0] & 0xFF) {
		case 0x34:
			ImageSender.getInstance().onRecvMessage(p, p.length);
			break;
		case 0x35:
			PhoneModel.getIns(ObtezoApplication.getInstance()).onRecvMsg(p, p.length);
			break;
		case 0x36:
			DynamicFontModel.getInstance().onRecvDynamicFontMsg(p);
			break;
		case 0x37:
			McuUpgradeModel.getInstance().onRecvUpgradeMsg(p, p.length);
			break;
		case 0x3A:
			McuUpgradeModelSimple.getInstance().onRecvUpgradeMsg(p, p.length);
			break;
		case ToDeviceCodec.CMD_SYSTEM:
		case ToDeviceCodec.CMD_CAR_DATA:
		case ToDeviceCodec.CMD_OBD:
			carModel.devModule.onRecvMsg(p);
			break;
		case ToDeviceCodec.CMD_TPMS:
			carModel.tpmsModule.onRecvMsg(p);
			break;
		case ToDeviceCodec.CMD_CONTROL:
			carModel.controlModule.onRecvMsg(p);
			break;
		default:
			// An unknown command is only logged and changes no state.
			Log.i(tag, "unknown device cmd " + String.format("%02X", p[0]));
			break;
		}
	}
}
