package cn.obtezo.model.mcuupgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.changanhud.R;
import cn.obtezo.utils.UpdateHost;

/**
 * J37: the MCU firmware upgrade over the HUD link, both methods, with the firmware from the
 * stand-in update server and a played HUD that pulls the file.
 */
@RunWith(RobolectricTestRunner.class)
public class McuUpgradeTest {
	private static final String MAGIC = "HUDA8TS0";
	private UpdateHost host;
	private McuPlayer mcu;

	@After
	public void stop() {
		if (host != null) host.stop();
	}

	private static File serverFile(String name) {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), "server/" + name);
	}

	/** Lets the app and the played MCU run until the condition holds. */
	private boolean until(BooleanSupplier condition, long millis) {
		return UpdateHost.until(() -> {
			mcu.step();
			return condition.getAsBoolean();
		}, millis);
	}

	private boolean shows(Activity page, String text, long millis) {
		return until(() -> UpdateHost.text(page, R.id.mcu_version).contains(text), millis);
	}

	@Test
	public void method1HexUpgradeRunsToItsEnd() throws Exception {
		host = new UpdateHost();
		byte[] image = UpdateHost.firmware(MAGIC, 20240301, 200);
		host.server.publishFirmware("mcu_" + MAGIC, UpdateHost.writeHex(serverFile("mcu_" + MAGIC + ".hex"), image),
				"修正显示");
		host.start();
		mcu = new McuPlayer(host.hud, 1, MAGIC, 20240101);
		Activity about = host.openAbout();

		// handshake, server check, download and its MD5 check: the page offers the server's version
		assertTrue(shows(about, "固件可更新到:20240301", 8000));
		about.findViewById(R.id.check_mcu_version).performClick();
		assertTrue("confirm", UpdateHost.confirm("升级固件", 3000));
		assertTrue("every frame pulled", until(() -> mcu.size > 0 && mcu.pulledBytes >= mcu.size, 8000));
		byte[] bin = new byte[image.length + 4];
		bin[0] = 0x00; bin[1] = 0x40; bin[2] = 0x00; bin[3] = 0x08; // flash start address, little-endian
		System.arraycopy(image, 0, bin, 4, image.length);
		assertArrayEquals(bin, mcu.pulled);
		assertEquals(mcu.sum(), mcu.crc);
		// the version now in the MCU (after the HUD's distributor code, if it gave one)
		assertTrue(until(() -> UpdateHost.text(about, R.id.mcu_version).trim().startsWith("固件版本:")
				&& UpdateHost.text(about, R.id.mcu_version).endsWith("20240301"), 3000));
	}

	@Test
	public void method1BootloaderUpgradeLeavesTheModuleVersion() throws Exception {
		host = new UpdateHost();
		host.server.publishFirmware("mcu_" + MAGIC, UpdateHost.writeHex(serverFile("mcu_" + MAGIC + ".hex"),
				UpdateHost.firmware(MAGIC, 20240301, 200)), "修正显示");
		byte[] loader = UpdateHost.firmware(MAGIC, 20230601, 100);
		host.server.publishFirmware("mcu_" + MAGIC + "_Bootloader", UpdateHost.writeHex(
				serverFile("mcu_" + MAGIC + "_Bootloader.hex"), loader), "引导程序");
		host.start();
		mcu = new McuPlayer(host.hud, 1, MAGIC, 20240101);
		Activity about = host.openAbout();
		assertTrue(shows(about, "固件可更新到:20240301", 8000));
		assertTrue("bootloader fetched", until(() -> UpdateHost.sdcard("mcu_" + MAGIC + "_Bootloader.hex").exists(), 8000));

		// the bootloader asks for its file until the app has it at hand, then pulls it whole
		for (int i = 0; i < 10 && mcu.size < 0; i++) {
			mcu.askForBootloaderFile();
			until(() -> mcu.size >= 0, 500);
		}
		assertTrue("every frame pulled", until(() -> mcu.size > 0 && mcu.pulledBytes >= mcu.size, 8000));
		assertEquals(loader.length + 4, mcu.pulled.length);
		// the system file was not written, so the page still offers it over the module's version
		until(() -> false, 1000);
		String shown = UpdateHost.text(about, R.id.mcu_version);
		assertTrue(shown, shown.contains("固件可更新到:20240301") && shown.endsWith("20240101"));
	}

	@Test
	public void method2PakUpgradeStartsWhenTheHudNamesItAndRunsToItsEnd() throws Exception {
		host = new UpdateHost();
		File pak = UpdateHost.writePak(serverFile("mcu_" + MAGIC + ".pak"), 20240301, 588);
		host.server.publishFirmware("mcu_" + MAGIC, pak, "修正显示");
		host.start();
		mcu = new McuPlayer(host.hud, 2, MAGIC, 20240101);
		host.hud.send(0x30, 0x02); // the HUD starts and names method 2

		// handshake, server check, download, MD5 check, file info: the MCU pulls the whole pak
		assertTrue("every frame pulled", until(() -> mcu.size > 0 && mcu.pulledBytes >= mcu.size, 8000));
		assertArrayEquals(Files.readAllBytes(pak.toPath()), mcu.pulled);
		Activity about = host.openAbout();
		assertTrue(shows(about, "已准备好更新到：20240301", 3000));
		about.findViewById(R.id.check_mcu_version).performClick();
		assertTrue("confirm", UpdateHost.confirm("已准备好新的固件", 3000));
		assertTrue("flashed", until(() -> mcu.flashed == 20240301, 3000));
		// the HUD starts again with the new version, which the page shows
		assertTrue(until(() -> UpdateHost.text(about, R.id.mcu_version).trim().equals("固件版本: 20240301"), 3000));
	}

	@Test
	public void firmwareThatDoesNotMatchItsMd5IsRefused() throws Exception {
		host = new UpdateHost();
		File pak = UpdateHost.writePak(serverFile("mcu_" + MAGIC + ".pak"), 20240301, 588);
		host.server.publishFirmware("mcu_" + MAGIC, pak, "修正显示");
		// the file changes on the server after its MD5 was given out
		Files.write(pak.toPath(), new byte[] { 1, 2, 3 }, StandardOpenOption.APPEND);
		host.start();
		mcu = new McuPlayer(host.hud, 2, MAGIC, 20240101);
		host.hud.send(0x30, 0x02);

		assertTrue("downloaded", until(() -> host.server.requests().stream()
				.anyMatch(r -> r.path.equals("/files/mcu_" + MAGIC + ".pak") && r.method.equals("GET")), 8000));
		until(() -> false, 1500);
		assertFalse("not kept", UpdateHost.sdcard("mcu_" + MAGIC + ".pak").exists());
		assertEquals("no file offered to the MCU", -1, mcu.size);
	}
}
