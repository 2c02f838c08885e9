package cn.obtezo.carassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.obtezo.AppHost;
import cn.obtezo.HudPeer;
import cn.obtezo.changanhud.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.phone.ContactsActivity;

/** J3: the launcher grid on the home pages. */
@RunWith(RobolectricTestRunner.class)
public class LauncherGridTest {
	static final String RADIO = "org.example.radio";

	/** The built-in tiles open their screens; the control tile comes when the car has control. */
	@Test
	public void builtInTilesOpenTheirScreens() {
		Application app = RuntimeEnvironment.getApplication();
		install(app, "com.tencent.mm", "WeChat"); // the first app of the default list
		HudPeer hud = HudPeer.bond();
		MainActivity home = HomeProcess.start();
		assertEquals("WeChat", HomeProcess.name(home, 100));
		assertEquals("电话", HomeProcess.name(home, 102));

		// the HUD reports the car's body controls: the control tile takes the first place
		assertNotNull(hud.await(HudPeer.command(0x30, 0x01), 15000));
		hud.send(0x3E, 0x01, 0x1F);
		AppHost.settle(500);
		assertEquals("车辆控制", HomeProcess.name(home, 100));
		assertEquals("电话", HomeProcess.name(home, 103));
		assertEquals("仪表", HomeProcess.name(home, 105));

		HomeProcess.tile(home, 100).performClick();
		HomeProcess.backHome(opened(ObtezoUIActivity.class, View.NO_ID), home);
		HomeProcess.tile(home, 105).performClick();
		HomeProcess.backHome(opened(ObtezoUIActivity.class, R.id.meter_speed_meter), home);
		HomeProcess.tile(home, 106).performClick();
		HomeProcess.backHome(opened(ObtezoUIActivity.class, R.id.setting_menu_general), home);
		HomeProcess.tile(home, 107).performClick();
		HomeProcess.backHome(opened(ObtezoUIActivity.class, R.id.scan_car_view), home);
		HomeProcess.tile(home, 103).performClick();
		HomeProcess.backHome(opened(ContactsActivity.class, View.NO_ID), home);
		// the music tile asks the media process for its player
		HomeProcess.tile(home, 104).performClick();
		assertEquals("cn.obtezo.mediaplayer.LAUNCH", shadowOf(app).getNextStartedActivity().getAction());

		// deleting the control tile keeps the stored apps; an app can then be chosen for its slot
		HomeProcess.tile(home, 100).performLongClick();
		HomeProcess.tile(home, 100).performClick();
		assertEquals("添加应用", HomeProcess.name(home, 100));
		assertEquals("WeChat", HomeProcess.name(home, 101));
		HomeProcess.tile(home, 100).performClick(); // ends the delete mode
		HomeProcess.tile(home, 100).performClick();
		choose(home, "WeChat");
		assertEquals("WeChat", HomeProcess.name(home, 101));
		assertEquals("com.tencent.mm", AppModel.getInstance().getAppInfos().get(0).packageName);
	}

	/** "+" adds an installed app, which starts from its tile, stays after a restart and can be deleted. */
	@Test
	public void addedAppIsShownKeptAndDeleted() {
		Application app = RuntimeEnvironment.getApplication();
		install(app, RADIO, "Radio");
		MainActivity home = HomeProcess.start();

		HomeProcess.tile(home, 100).performClick();
		choose(home, "Radio");
		assertEquals("Radio", HomeProcess.name(home, 100));
		HomeProcess.tile(home, 100).performClick();
		assertEquals(new ComponentName(RADIO, RADIO + ".Main"), shadowOf(app).getNextStartedActivity().getComponent());

		home = HomeProcess.restart();
		assertEquals("Radio", HomeProcess.name(home, 100));

		// a long press shows the delete marks; a tap deletes
		HomeProcess.tile(home, 104).performLongClick();
		assertEquals(View.VISIBLE, HomeProcess.tile(home, 104).findViewById(R.id.app_delete).getVisibility());
		HomeProcess.tile(home, 104).performClick();
		assertEquals("设置", HomeProcess.name(home, 104));
		HomeProcess.tile(home, 100).performClick();
		assertEquals("添加应用", HomeProcess.name(home, 100));

		home = HomeProcess.restart();
		assertEquals("添加应用", HomeProcess.name(home, 100));
		assertEquals("设置", HomeProcess.name(home, 104));
		assertEquals(View.INVISIBLE, HomeProcess.tile(home, 104).findViewById(R.id.app_delete).getVisibility());
	}

	/** Back in the chooser changes nothing; a kept app that was uninstalled says so and starts nothing. */
	@Test
	public void chooserBackAndUninstalledApp() {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("hudnavi", Context.MODE_PRIVATE).edit().putString("AppInfoLst",
				"[{\"name\":\"Radio\",\"pkg\":\"" + RADIO + "\",\"flag\":2},{\"name\":\"\",\"pkg\":\"\",\"flag\":3}]")
				.commit();
		MainActivity home = HomeProcess.start();
		assertEquals("未找到", HomeProcess.name(home, 100));
		HomeProcess.tile(home, 100).performClick();
		assertEquals("启动应用失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		HomeProcess.tile(home, 101).performClick();
		Activity chooser = AppHost.nextActivity(2000);
		chooser.findViewById(R.id.btn_back).performClick();
		deliver(home, chooser);
		assertEquals("添加应用", HomeProcess.name(home, 101));
		assertEquals("未找到", HomeProcess.name(home, 100));
	}

	/** The screen a tile opened, of the given class and showing the given view. */
	static Activity opened(Class<? extends Activity> type, int view) {
		Activity screen = AppHost.nextActivity(2000);
		assertTrue(String.valueOf(screen), type.isInstance(screen));
		assertTrue(view == View.NO_ID || screen.findViewById(view) != null);
		return screen;
	}

	/** An app with a launcher activity, as the package manager lists it. */
	static void install(Application app, String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		PackageManager pm = app.getPackageManager();
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	/** In the chooser the "+" opened, taps the app with the given name. */
	static void choose(MainActivity home, String name) {
		Activity chooser = AppHost.nextActivity(2000);
		assertTrue(chooser instanceof ChooseShortcutActivity);
		GridView grid = (GridView) chooser.findViewById(R.id.search_results);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) cell.findViewById(R.id.app_name)).getText().toString())) {
				grid.performItemClick(cell, i, i);
				deliver(home, chooser);
				return;
			}
		}
		throw new AssertionError(name + " not offered");
	}

	/** Hands the chooser's result to the home screen, as Android does when the chooser finishes. */
	static void deliver(MainActivity home, Activity chooser) {
		assertTrue(chooser.isFinishing());
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).receiveResult(asked.intent, shadowOf(chooser).getResultCode(),
				shadowOf(chooser).getResultIntent());
	}
}
