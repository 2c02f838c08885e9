package cn.obtezo;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.baidu.navisdk.hudsdk.socket.BNSocketClient;

import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.model.voice.BDVoiceModel;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part that Robolectric leaves to a test: it runs the app's services when they
 * are started and bound, lets the clock run with the wall clock, and follows the activities the
 * app starts, as Android would.
 */
public final class AppHost {
	/** The app's singletons: a new process has none of them. */
	private static final String[] SINGLETONS = { "cn.obtezo.model.voice.BDVoiceModel",
			"com.amap.navi.BaiduTTSModel", "com.amap.navi.TTSController", "com.amap.navi.NaviModel",
			"cn.obtezo.model.carassist.AppModel", "cn.obtezo.model.carsystem.CarModel",
			"cn.obtezo.viewmodel.ViewModel", "cn.obtezo.communication.bluetooth.BluetoothModel",
			"cn.obtezo.phone.PhoneModel", "cn.obtezo.model.dynamicfont.DynamicFontModel",
			"cn.obtezo.model.mcuupgrade.McuUpgradeModel", "cn.obtezo.model.mcuupgrade.McuUpgradeModelSimple",
			"cn.obtezo.utils.ImageSender", "com.baidu.navi.BaiduNaviClient" };

	private static long startedAt;

	private AppHost() {
	}

	/** Creates the service and hands its binder to whoever binds it. */
	public static <T extends Service> T runService(Class<T> service) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, service);
		ServiceController<T> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
				controller.get().onBind(intent));
		return controller.get();
	}

	/**
	 * A JVM runs several starts one after another, a device each start in a new process: the former
	 * start's links and loops end as the process's end would end them and the singletons it built
	 * are dropped, so that the app builds them anew.
	 */
	public static void newProcess() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HandlerThread && thread.getName().equals("ServiceBackgroundThread")) {
				((HandlerThread) thread).quit(); // a former CarAssistService's loops
			}
		}
		try {
			BNSocketClient.getInstance().close(400, "process ended");
			BluetoothModel.getInstance().clearBTMode();
			Field voice = BDVoiceModel.class.getDeclaredField("instance");
			voice.setAccessible(true);
			if (voice.get(null) != null) {
				((BDVoiceModel) voice.get(null)).deInit();
			}
			for (String name : SINGLETONS) {
				Class<?> type = Class.forName(name);
				for (Field f : type.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && f.getType() == type) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the app run for the given time: its worker threads in real time, the main looper keeping up. */
	public static void settle(long millis) {
		for (long t = 0; t < millis; t += 50) {
			pass(50);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Lets the main looper's clock catch up with the wall clock, at least by the given time. */
	public static void pass(long atLeastMillis) {
		if (startedAt == 0) {
			startedAt = SystemClock.uptimeMillis() - System.nanoTime() / 1000000;
		}
		long lag = startedAt + System.nanoTime() / 1000000 - SystemClock.uptimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(lag, atLeastMillis)));
	}

	/** The next activity of this app that was started, created and resumed; null if none is within the time. */
	public static Activity nextActivity(long withinMillis) {
		Application app = RuntimeEnvironment.getApplication();
		for (long waited = 0; waited <= withinMillis; waited += 100) {
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				Class<? extends Activity> activity = activityClass(app, next);
				if (activity != null) {
					pass(0);
					return Robolectric.buildActivity(activity, next).setup().get();
				}
				System.out.println("asks another app for: " + next.getAction());
			}
			pass(100);
		}
		return null;
	}

	/** The app's own activity an intent starts, or null for another app's. */
	@SuppressWarnings("unchecked")
	public static Class<? extends Activity> activityClass(Context context, Intent intent) {
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		if (info == null || !context.getPackageName().equals(info.activityInfo.packageName)) {
			return null;
		}
		try {
			return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
