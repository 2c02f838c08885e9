package cn.obtezo.prototol.codec;

import android.util.Log;

/**
 * Encodes the car-side requests to the HUD: which app page is shown (so the HUD follows it), OBD
 * fast detect and clearing the fault codes. Frames as in ToDeviceCodec.
 */
public class ToureDevCodec {
	static final String tag = "ToureDevCodec";

	/** 32 04 page: the app's page, 0 meter, 1 car condition, 2 fault codes, 3 fast detect, 4 other. */
	public void sendAppPage(int page) {
		Log.d(tag, "app page:" + page);
		// Shares command 0x32 with the HUD frames in ToDeviceCodec, using sub-command 04.
		ToDeviceCodec.sendFrame(ToDeviceCodec.CMD_HUD, new byte[] { 0x04, (byte) page });
	}

	/** 3C 01: start a fast detect; the HUD answers with 3C 01 state, 3C 02 codes and 3C 03 PIDs. */
	public void sendStartFastDetect() {
		// Sends only the request. The results arrive later as 3C payloads from the HUD.
		ToDeviceCodec.sendFrame(ToDeviceCodec.CMD_OBD, new byte[] { 0x01 });
	}

	/** 3C 02: clear the stored fault codes; the HUD answers with 3C 02 and the codes left. */
	public void sendClearErr() {
		ToDeviceCodec.sendFrame(ToDeviceCodec.CMD_OBD, new byte[] { 0x02 });
	}
}
