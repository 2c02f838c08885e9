package cn.obtezo.carassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.obtezo.AppHost;
import cn.obtezo.changanhud.R;

/** J2: first-run consent. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

	/** The first run explains, asks for the permissions, waits for "agree", keeps it and goes on home. */
	@Test
	public void agreeIsKeptAndLeadsThroughTheSplashToHome() {
		Application app = RuntimeEnvironment.getApplication();
		List<Activity> first = HomeProcess.launch();
		assertEquals(Arrays.asList(StartupActivity.class, PermissionExplainActivity.class), classes(first));
		Activity page = first.get(1);

		// the system asks for the runtime permissions over the page; the user allows them
		ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
		assertNotNull("permissions asked", asked);
		assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.RECORD_AUDIO)));
		shadowOf(app).grantPermissions(asked.requestedPermissions);
		int[] granted = new int[asked.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		assertNull("the page waits for the consent", AppHost.nextActivity(2000));

		page.findViewById(R.id.permission_agree).performClick();
		assertTrue(page.isFinishing());
		assertTrue(AppHost.nextActivity(2000) instanceof StartupActivity);
		assertTrue(AppHost.nextActivity(5000) instanceof MainActivity);

		// the next start goes from the splash straight home
		assertEquals(Arrays.asList(StartupActivity.class, MainActivity.class), classes(HomeProcess.launch()));
	}

	private static List<Class<?>> classes(List<Activity> screens) {
		Class<?>[] types = new Class<?>[screens.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = screens.get(i).getClass();
		}
		return Arrays.asList(types);
	}
}
