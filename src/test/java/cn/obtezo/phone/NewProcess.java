package cn.obtezo.phone;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import android.os.HandlerThread;

import com.baidu.navisdk.hudsdk.socket.BNSocketClient;

import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.model.voice.BDVoiceModel;

/**
 * A JVM runs many tests one after another, a device each start in a new process: before a test
 * starts the app, the former start's links and loops are ended as the process's end would end
 * them and the singletons it built are dropped, so that the app builds them anew.
 */
public final class NewProcess {
	private static final String[] SINGLETONS = { "cn.obtezo.model.voice.BDVoiceModel",
			"com.amap.navi.BaiduTTSModel", "com.amap.navi.TTSController", "com.amap.navi.NaviModel",
			"cn.obtezo.model.carassist.AppModel", "cn.obtezo.model.carsystem.CarModel",
			"cn.obtezo.viewmodel.ViewModel", "cn.obtezo.communication.bluetooth.BluetoothModel",
			"cn.obtezo.phone.PhoneModel", "cn.obtezo.model.dynamicfont.DynamicFontModel",
			"cn.obtezo.model.mcuupgrade.McuUpgradeModel", "cn.obtezo.model.mcuupgrade.McuUpgradeModelSimple",
			"cn.obtezo.utils.ImageSender", "com.baidu.navi.BaiduNaviClient" };

	private NewProcess() {
	}

	public static void begin() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HandlerThread && thread.getName().equals("ServiceBackgroundThread")) {
				((HandlerThread) thread).quit(); // a former CarAssistService's loops
			}
		}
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
	}
}
