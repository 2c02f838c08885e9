package cn.obtezo.carassist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.obtezo.AppHost;
import cn.obtezo.model.carassist.CarAssistService;

/**
 * Starts the app in its host, Robolectric, as Android starts it: the application, then the
 * launcher activity, following each activity it starts until the home screen is reached; prints
 * the screens and saves a picture of the last one to target/start-screen.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Follows the activities the app starts from the launcher on; returns the last one. */
	public static Activity start() {
		ObtezoApplication app = (ObtezoApplication) RuntimeEnvironment.getApplication();
		AppHost.runService(CarAssistService.class);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity shown = Robolectric.buildActivity(AppHost.activityClass(app, launcher), launcher).setup().get();
		for (Activity next = shown; next != null; next = AppHost.nextActivity(5000)) {
			shown = next;
			System.out.println("screen: " + shown.getClass().getSimpleName());
			if (shown instanceof PermissionExplainActivity) {
				// a first run: the user agrees to the permission explanation
				shown.findViewById(cn.obtezo.changanhud.R.id.permission_agree).performClick();
			}
		}
		return shown;
	}

	@Test
	public void run() throws Exception {
		Activity home = start();
		View root = home.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File out = new File("target/start-screen.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("reached: " + home.getClass().getName() + ", picture: " + out.getAbsolutePath());
	}
}
