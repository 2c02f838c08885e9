package cn.obtezo.communication.bluetooth;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.HudPeer;
import cn.obtezo.carassist.StartApp;
import cn.obtezo.changanhud.R;

/**
 * J15's keep-connected rules: with Bluetooth off at the start the app turns it on (auto-open BT is
 * on by default); with no HUD bonded it shows so and keeps looking; once the HUD is bonded it links.
 */
@RunWith(RobolectricTestRunner.class)
public class HudLinkRetryTest {
	@Test
	public void turnsBluetoothOnAndLinksOnceTheHudIsThere() {
		HudPeer hud = HudPeer.bond();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setBondedDevices(Collections.emptySet());
		shadowOf(adapter).setEnabled(false);
		Activity home = StartApp.start();
		TextView status = home.findViewById(R.id.home_bt_status_text);

		assertTrue("Bluetooth turned on", HudFrames.until(adapter::isEnabled, 3000));
		assertTrue("no HUD shown", HudFrames.until(() -> "未找到HUD".equals(status.getText().toString()), 12000));
		shadowOf(adapter).setBondedDevices(Collections.singleton(hud.device));
		assertTrue("linked shown", HudFrames.until(() -> "蓝牙已连接".equals(status.getText().toString()), 12000));
		assertNotNull("heartbeat", hud.await(HudPeer.command(0x30, 0x01), 5000));
	}
}
