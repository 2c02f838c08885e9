/*
 * Carries out recognized voice commands as static actions with no state of their own. Navigation
 * commands check NaviModel first and fall back to a search or map screen when home, office or a
 * running route is missing. Screens are started from the application context with
 * FLAG_ACTIVITY_NEW_TASK or switched through ViewModel. Media commands become emulated media key
 * presses, and device commands go to ToDeviceCodec as page jumps, setting changes and height
 * adjustments.
 */
package cn.obtezo.model.voice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.maps.model.LatLng;
import com.amap.navi.NaviModel;
import com.amap.navi.PoiSearchActivity;
import com.amap.navi.ViewMapActivity;

public class AsrExecutor {
    static final String tag = AsrExecutor.class.getSimpleName();

    public static void searchPoi(String keyword, int searchType) {
        double lat;
        double lng;

        LatLng position = NaviModel.getInstance().getCurrentPosition();
        // With no known current position, 0 and 0 are sent as the coordinates.
        if (position != null) {
            lat = NaviModel.getInstance().getCurrentPosition().latitude;
            lng = NaviModel.getInstance().getCurrentPosition().longitude;
        } else {
            lat = 0;
            lng = 0;
        }

        // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // an activity from it.
        Intent intent = new Intent(ObtezoApplication.getInstance(),
                PoiSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Intent extras are looked up by exact key, so the reader must use these spellings,
        // longtitude included.
        intent.putExtra("requestCode", searchType);
        intent.putExtra("isvoice", true);
        intent.putExtra("keyWord", keyword);
        intent.putExtra("latitude", lat);
        intent.putExtra("longtitude", lng);
        ObtezoApplication.getInstance().startActivity(intent);
    }

    public static void goHome() {
        // With home set, navigation starts only if ViewModel has a current context, otherwise
        // nothing happens. Without home set, the search screen opens with request code 5.
        if (NaviModel.getInstance().isHomeSet()) {
            Context context = ViewModel.getIns().getCurContext();
            if (context != null) {
                NaviModel.getInstance().goHome(context, true);
            }
        } else {
            Intent intent = new Intent(ObtezoApplication.getInstance(),
                    PoiSearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("requestCode", 5);
            ObtezoApplication.getInstance().startActivity(intent);
        }
    }

    public static void gotoOffice() {
        // Same flow as goHome, with request code 6 for the office search.
        if (NaviModel.getInstance().isOfficeSet()) {
            Context context = ViewModel.getIns().getCurContext();
            if (context != null) {
                NaviModel.getInstance().gotoOffice(context, true);
            }
        } else {
            Intent intent = new Intent(ObtezoApplication.getInstance(),
                    PoiSearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("requestCode", 6);
            ObtezoApplication.getInstance().startActivity(intent);
        }
    }

    public static void endNavigating() {
        if (NaviModel.getInstance().isAmapNavigating()) {
            NaviModel.getInstance().endAmpNaviGuide();
        }
    }

    public static void startNavigate() {
        // A running Amap route is shown again on the UI thread; otherwise the map activity opens
        // so one can be planned.
        if (NaviModel.getInstance().isAmapNavigating()) {
            // Returns to the last navigation page if it was PAGE_SIMPLE_HUD, otherwise opens
            // PAGE_SIMPLE_NAVI.
            if (ViewModel.getIns().getLastNaviPage() == PageDefine.PAGE_SIMPLE_HUD) {
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_HUD);
            } else {
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_NAVI);
            }
        } else {
            Intent intent = new Intent(ObtezoApplication.getInstance(), ViewMapActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ObtezoApplication.getInstance().startActivity(intent);
        }
    }

    /**
     * Each media method maps to one media key code and hands it to emulateMediaButton.
     */
    public static void mediaPlayPause(Context context) {
        emulateMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    public static void mediaNext(Context context) {
        emulateMediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public static void mediaPrevious(Context context) {
        emulateMediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    public static void mediaPlay(Context context) {
        emulateMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    public static void mediaPause() {
        emulateMediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    /**
     * Runs on a new thread; the key goes down and up through the system's media key dispatch,
     * which hands it to the player holding the media buttons (the media process's
     * MediaButtonReceiver). Failures are only logged.
     */
    private static void emulateMediaButton(final int keyCode) {
        (new Thread("mediaBtn") {
            public void run() {
                try {
                    Log.i(tag, "emulateMediaButton:" + keyCode);
                    AudioManager am = (AudioManager) ObtezoApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                    // A down event followed by an up event makes one complete key press.
                    am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                    am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
                } catch (Exception e) {
                    Log.i(tag, "emulate media button:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void gotoMainPage() {
        // The device is told to show its main page (jump code 1) before MainActivity is brought up
        // on the phone.
        enterHUDMainPage();
        Intent intent = new Intent(ObtezoApplication.getInstance(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ObtezoApplication.getInstance().startActivity(intent);
    }

    public static boolean openAppByPkgName(String pkgName) {
        // Returns true also when the package has no launch intent, since nothing is started and
        // nothing throws; it returns false only when the lookup or start throws.
        boolean ret = true;
        try {
            Intent intent = ObtezoApplication.getInstance().getPackageManager().getLaunchIntentForPackage(pkgName);

            if (intent != null) {
                ObtezoApplication.getInstance().startActivity(intent);
            }
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Each view switches the phone page and sends the matching device jump code: 2 with
     * PAGE_CAR_TPMS and 3 with PAGE_CAR_METER. enterHUDSettings sends 4 and enterHUDMainPage sends
     * 1.
     */
    public static void viewTpms() {
        ViewModel.getIns().jumpPage(PageDefine.PAGE_CAR_TPMS);
        ToDeviceCodec.sendJumpPage(2);
    }

    public static void viewCarMeter() {
        ViewModel.getIns().jumpPage(PageDefine.PAGE_CAR_METER);
        ToDeviceCodec.sendJumpPage(3);
    }

    public static void enterHUDSettings() {
        ToDeviceCodec.sendJumpPage(4);
    }

    public static void enterHUDMainPage() {
        ToDeviceCodec.sendJumpPage(1);
    }

    public static void changeHUDSettings(int setId, int value) {
        ToDeviceCodec.sendChangeSetting(setId, value);
    }

    public static void naviMute(int state) {
        // State 1 turns both navigation and traffic voice off and 0 turns both on; any other value
        // leaves the settings unchanged.
        if (state == 1) {
            AppModel.getInstance().getSettings().isNaviVoiceOn = false;
            AppModel.getInstance().getSettings().isTrafficVoiceOn = false;
        } else if (state == 0) {
            AppModel.getInstance().getSettings().isNaviVoiceOn = true;
            AppModel.getInstance().getSettings().isTrafficVoiceOn = true;
        }
    }

    public static void adjustHUDHeight(int direction) {
        ToDeviceCodec.sendAdjustHeight(direction);
    }

}
