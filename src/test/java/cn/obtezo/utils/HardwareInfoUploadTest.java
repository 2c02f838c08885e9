package cn.obtezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.backend.UpdateServer;
import cn.obtezo.model.mcuupgrade.McuPlayer;

/** J38: the module and hardware info the HUD gives reaches the back end (AppModel through HttpUtils). */
@RunWith(RobolectricTestRunner.class)
public class HardwareInfoUploadTest {
	private UpdateHost host;

	@After
	public void stop() {
		if (host != null) host.stop();
	}

	@Test
	public void hardwareInfoArrivesAtTheBackEnd() throws Exception {
		host = new UpdateHost().start();
		// The module code and version given here come back in the upload as module_code and
		// mcu_version.
		McuPlayer hud = new McuPlayer(host.hud, 2, "HUDA8TS0", 20240101);
		// the HUD starts: device info (method 2, PCB 3, screen-angle AD 0x123 stored / 0x145 now, distributor
		// AG01), then the MCU's module code, version and UUID
		host.hud.send(0x30, 0x02);

		UpdateServer.Request[] upload = new UpdateServer.Request[1];
		assertTrue(UpdateHost.until(() -> {
			// The played MCU is stepped on each round so it answers the app's queries while the
			// wait goes on.
			hud.step();
			for (UpdateServer.Request r : host.server.requests()) {
				// Only a POST carrying both the MCU's version and the device info's distributor
				// counts. If several match, the last one is kept.
				if ("POST".equals(r.method) && "/axelaHUDHardware/".equals(r.path) && r.fields.containsKey("mcu_version")
						&& r.fields.containsKey("distributor_code")) upload[0] = r;
			}
			return upload[0] != null;
		}, 8000));
		Map<String, String> fields = upload[0].fields;
		assertEquals("4d43550012ab", fields.get("module_uuid"));
		assertEquals("HUDA8TS0", fields.get("module_code"));
		assertEquals("20240101", fields.get("mcu_version"));
		assertEquals("3", fields.get("module_pcb_version"));
		// The AD values go up in decimal: 0x123 is 291 and 0x145 is 325.
		assertEquals("291", fields.get("storage_open_ad"));
		assertEquals("325", fields.get("now_open_ad"));
		assertEquals("AG01", fields.get("distributor_code"));
		assertEquals(Build.MODEL, fields.get("user_phone"));
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), fields.get("phone_os"));
	}
}
