package cn.obtezo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.obtezo.changanhud.R;

/** J36: the app update (CarModel's check through UpgradeUtil), against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	private UpdateHost host;

	@After
	public void stop() {
		// Stops the server and puts the former server properties back, so a later test does not
		// reach a closed port.
		if (host != null) host.stop();
	}

	/** An app package of the version on the server. */
	private File publishApk(int vcode) throws Exception {
		byte[] apk = new byte[40000];
		// A patterned, non-zero body makes the byte comparison and the MD5 depend on every byte.
		for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31 + 7);
		File file = UpdateHost.write(new File(RuntimeEnvironment.getApplication().getCacheDir(),
				"server/changanhud.apk"), apk);
		// The server offers version vcode, named "vcode.0", with the given release text.
		host.server.publish("changanhud", file, vcode, vcode + ".0", "新功能");
		return file;
	}

	/** The next started activity that views a package: the installer asked; null if none within the time. */
	private static Intent awaitInstall(long millis) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] install = new Intent[1];
		UpdateHost.until(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			// Every started activity checked here is consumed. Only one whose type is the
			// package-archive MIME type counts as the installer.
			if (next != null && "application/vnd.android.package-archive".equals(next.getType())) install[0] = next;
			return install[0] != null;
		}, millis);
		return install[0];
	}

	@Test
	public void newerVersionOnFirstHomeEntryIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
		host = new UpdateHost();
		File apk = publishApk(2); // the app is version 1
		host.start();

		assertTrue("update offered", UpdateHost.confirm("有新版本", 5000));
		Intent install = awaitInstall(8000);
		assertNotNull("installer started", install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// target SDK 34: a content:// URI with a read grant, no file:// URI
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// left open: closing a ParcelFileDescriptor under Robolectric on Java 17 needs java.io opened to it
		InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData());
		assertArrayEquals("the installer reads the package the server offered", Files.readAllBytes(apk.toPath()),
				in.readAllBytes());
	}

	@Test
	public void equalVersionIsReportedCurrentOnTheAboutPage() throws Exception {
		host = new UpdateHost();
		// The same version as the app's, so the check must report it current and offer nothing.
		publishApk(1);
		host.start();
		Activity about = host.openAbout();

		about.findViewById(R.id.version_check).performClick();
		assertTrue(UpdateHost.until(() -> "您使用的是最新的版本".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertNull("no update offered", ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void downloadThatDoesNotMatchItsMd5IsNotInstalled() throws Exception {
		host = new UpdateHost();
		File apk = publishApk(2);
		// the file changes on the server after its MD5 was given out
		Files.write(apk.toPath(), new byte[] { 1, 2, 3 }, StandardOpenOption.APPEND);
		host.start();

		assertTrue(UpdateHost.confirm("有新版本", 5000));
		assertTrue(UpdateHost.until(() -> "下载出错".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Waits 2.5 s for an installer that must never start.
		assertNull("installer not started", awaitInstall(2500));
		assertFalse("download removed", new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
				"new-HudNavi.apk").exists());
	}
}
