/*
 * Each test starts its own VoiceHost and opens a voice dialog, either with tapMic or by saying the
 * wake word. It then feeds one sentence through VoiceInput.say, where an empty string stands for
 * silence. Each check then waits, within a time limit in milliseconds, for a HUD frame, a spoken
 * reply, a started screen or intent, or the dialog closing. Several commands in one test each need
 * a fresh tapMic, because the dialog closes once a command has run.
 */
package cn.obtezo.model.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.speech.VoiceInput;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.obtezo.changanhud.R;
import cn.obtezo.mediaplayer.service.MusicPlayerService;
import cn.obtezo.model.carsystem.CarScreens;
import cn.obtezo.widget.ManMachineDlg;

/**
 * J31: a voice session from the mic button or the wake word: the dialog shows what was heard,
 * the command runs, the reply is spoken and the HUD shows the voice pages; an unknown sentence
 * gets an apology, silence one retry.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSessionTest {

	@Test
	public void micButtonSessionSearchesNearbyAndSpeaksTheReply() throws Exception {
		VoiceHost host = VoiceHost.start();
		Dialog dialog = host.tapMic();
		assertTrue(dialog instanceof ManMachineDlg && dialog.isShowing());
		// The first argument to frame is the wait in milliseconds, and the bytes after it pick the
		// HUD frame the test expects.
		assertNotNull("HUD voice hint page", host.frame(2000, 0x33, 0x01, 0x01, 0x01));

		VoiceInput.say("附近的加油站");
		// The spoken reply carries the heard words, so this also shows the sentence reached the
		// command and was not just echoed in the dialog.
		assertTrue(host.spokenNow("为您搜索附近的加油站", 3000));
		assertEquals("附近的加油站", VoiceHost.heard(dialog));
		assertNotNull("HUD shows what was heard", host.frame(2000, "我在听:", 0x33, 0x03, 0x01, 10));
		// This passes 0 as its wait, so it relies on this frame having come along with the "我在听:"
		// frame found just above.
		assertNotNull(host.frame(0, "附近的加油站", 0x33, 0x03, 0x01, 10));
		Activity search = host.nextScreen(3000);
		assertEquals("com.amap.navi.PoiSearchActivity", search.getClass().getName());
		// The keyword field holds only the place type, so the search term is cut out of the whole
		// sentence and not copied as heard.
		assertEquals("加油站", ((TextView) search.findViewById(R.id.keyword)).getText().toString());
		// By the time the search screen is up, the dialog has already closed on its own.
		assertFalse(dialog.isShowing());
		assertNotNull("HUD voice page hidden", host.frame(2000, 0x33, 0x01, 0x00, 0x01));
		// the voice pages' debug text is broadcast to this app alone
		List<Intent> debug = shadowOf(search.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "cn.obtezo.action.ACTION_DEBUG_TEXT".equals(i.getAction())).collect(Collectors.toList());
		// At least one debug broadcast must exist, and every one must be addressed to this app's
		// own package, not sent to all receivers.
		assertFalse(debug.isEmpty());
		debug.forEach(i -> assertEquals(search.getPackageName(), i.getPackage()));
	}

	@Test
	public void wakeWordOpensTheDialogOnceTheSwitchIsOn() throws Exception {
		VoiceHost host = VoiceHost.start();
		VoiceInput.say("小度你好");
		host.settle(300);
		// In a freshly started host, the wake word alone opens no voice dialog, even after 300 ms.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ManMachineDlg);
		Activity pages = CarScreens.tapTile(host.home, R.string.setting);
		CarScreens.tap(pages, R.id.setting_voice_alarm);
		// This turns the wake switch on through the settings tile, the voice page and its "on"
		// control, as a user would.
		CarScreens.tap(pages, R.id.wake_up_on);
		VoiceInput.clear();
		VoiceInput.say("小度你好");
		// The dialog may open a little after the wake word, so the test polls for up to 3 s
		// instead of checking once.
		assertTrue(host.until(() -> ShadowDialog.getLatestDialog() instanceof ManMachineDlg, 3000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		host.settle(300);
		VoiceInput.say("打开档位");
		assertNotNull("HUD gear on", host.frame(3000, 0x32, 0x02, 0x02, 0x01));
		// After the gear command's frame goes out, the dialog closes by itself within 2 s.
		assertTrue(host.until(() -> !dialog.isShowing(), 2000));
	}

	@Test
	public void hudAndCarScreenCommands() throws Exception {
		VoiceHost host = VoiceHost.start();
		host.tapMic();
		VoiceInput.say("打开转速");
		assertNotNull("HUD rpm on", host.frame(3000, 0x32, 0x02, 0x01, 0x01));

		host.tapMic();
		VoiceInput.say("调低一点");
		assertNotNull("HUD screen one step down", host.frame(3000, 0x32, 0x03, 0x00));

		host.tapMic();
		VoiceInput.say("查看胎压");
		assertNotNull("HUD TPMS page", host.frame(3000, 0x32, 0x01, 0x02));
		// The TPMS command both sends a HUD page frame and opens a phone screen, which is
		// recognised by its tire-pressure view.
		Activity tpms = host.nextScreen(3000);
		assertNotNull(tpms.findViewById(R.id.tpms_lf_tire_pressure));

		// a misheard form the code knows: the screen opens and the dialog closes as for the others
		Dialog dialog = host.tapMic();
		VoiceInput.say("查看太阳");
		assertTrue(host.until(() -> !dialog.isShowing(), 3000));
		// The dialog shows the corrected command, not the misheard words, so the sentence is
		// mapped to the known command before it is shown.
		assertEquals("查看胎压", VoiceHost.heard(dialog));
	}

	@Test
	public void mediaAppAndCallCommands() throws Exception {
		VoiceHost host = VoiceHost.start();
		host.tapMic();
		VoiceInput.say("下一首");
		AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
		// The wait ends only when exactly two media key events have been dispatched; only the
		// first is checked, as a next-track key-down.
		assertTrue(host.until(() -> shadowOf(audio).getDispatchedMediaKeyEvents().size() == 2, 3000));
		KeyEvent key = shadowOf(audio).getDispatchedMediaKeyEvents().get(0);
		assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, key.getKeyCode());
		assertEquals(KeyEvent.ACTION_DOWN, key.getAction());
		assertTrue("the media process is started", shadowOf(host.app).getAllStartedServices().stream()
				.anyMatch(i -> i.getComponent().getClassName().equals(MusicPlayerService.class.getName())));

		// an installed app with a launcher screen
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.example.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		maps.applicationInfo.nonLocalizedLabel = "路路通地图";
		// The installed package, its activity and a MAIN/LAUNCHER filter together make the app
		// launchable by its label.
		shadowOf(host.app.getPackageManager()).installPackage(maps);
		ComponentName mapsMain = new ComponentName(maps.packageName, maps.packageName + ".Main");
		shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(mapsMain);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(mapsMain, launcher);
		host.tapMic();
		VoiceInput.say("打开路路通地图");
		Intent opened = host.nextStarted(3000);
		// The spoken app name matches the label, and the started intent must target that launcher
		// activity.
		assertEquals(mapsMain, opened.getComponent());

		// Two contacts are registered, so the call must pick the number belonging to the named
		// contact, not just the first entry.
		PhoneBook.register("李四", "13900139000", "张三", "13800138000");
		host.tapMic();
		VoiceInput.say("打电话给张三");
		Activity contacts = host.nextScreen(3000);
		assertEquals("cn.obtezo.phone.ContactsActivity", contacts.getClass().getName());
		// The contacts screen opens first, and then the ACTION_CALL intent carries the contact's
		// number as a tel: URI.
		Intent call = host.nextStarted(3000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138000", call.getDataString());
		assertEquals("13800138000", ((TextView) contacts.findViewById(R.id.dial_number)).getText().toString());
	}

	@Test
	public void unknownSentenceGetsAnApology() throws Exception {
		VoiceHost host = VoiceHost.start();
		Dialog dialog = host.tapMic();
		VoiceInput.say("今天吃什么");
		List<String> apologies = Arrays.asList("抱歉，我听不懂您的问题", "抱歉，我不会执行此指令", "您的问题对我来说有点难",
				"听不懂，您可以换个说法");
		assertTrue(host.until(() -> host.spoken().size() == 1, 3000));
		// The reply may be any one of the four apologies; the failure message lists everything
		// that was spoken.
		assertTrue(host.spoken().toString(), apologies.contains(host.spoken().get(0)));
		// Right after the apology is spoken, the dialog is still open; it closes only later,
		// within 5 s.
		assertTrue(dialog.isShowing());
		assertTrue("closes once the apology is spoken", host.until(() -> !dialog.isShowing(), 5000));
	}

	@Test
	public void silenceGetsOneRetryInEachDialog() throws Exception {
		VoiceHost host = VoiceHost.start();
		Dialog dialog = host.tapMic();
		VoiceInput.say("");
		assertTrue(host.spokenNow("没听清，请再说一遍", 3000));
		View wave = dialog.findViewById(R.id.wave);
		// The wave view becoming visible again is how the test sees that listening has restarted
		// after the retry prompt.
		assertTrue("the mic opens again", host.until(() -> wave.getVisibility() == View.VISIBLE, 5000));
		VoiceInput.say("");
		// A second silence in the same dialog gets a goodbye, not another retry.
		assertTrue(host.spokenNow("再见", 3000));
		assertTrue(host.until(() -> !dialog.isShowing(), 2000));

		// the next dialog has its own retry
		Dialog next = host.tapMic();
		VoiceInput.say("");
		// Three spoken lines means the first dialog's retry and goodbye plus the new dialog's
		// retry, which is at index 2.
		assertTrue(host.until(() -> host.spoken().size() == 3, 3000));
		assertEquals("没听清，请再说一遍", host.spoken().get(2));
		// The new dialog stays open after its first retry, just as the first one did.
		assertTrue(next.isShowing());
	}
}
