package cn.obtezo.mediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.mediaplayer.api.PlayerModule;
import cn.obtezo.mediaplayer.module.DataModule;
import cn.obtezo.mediaplayer.module.MediaBrowserListModule;
import cn.obtezo.mediaplayer.module.MusicPlayerModule;
import cn.obtezo.mediaplayer.module.MusicPlayerServiceModule;
import cn.obtezo.mediaplayer.module.ScanModule;
import cn.obtezo.mediaplayer.service.MusicPlayerService;
import cn.obtezo.mediaplayer.util.TrackUtils;
import cn.obtezo.viewmodule.ViewModel;

import java.lang.reflect.Field;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The app started in process cn.obtezo.mediaplayer: before ObtezoApplication.onCreate picks its
 * role, the host names the process (Robolectric has one process, listed by ActivityManager) and
 * makes ready the service that bindService reaches. Each onCreate is a new process: the
 * singletons a former one built are dropped.
 */
public class MediaProcess extends ObtezoApplication {
    /** An exception a thread of the process did not catch: on a device it ends the process. */
    static volatile Throwable crash;
    private Thread.UncaughtExceptionHandler mHostHandler;

    @Override
    public void onCreate() {
        // onCreate runs again on each restart. Only the first call keeps the host's handler;
        // otherwise onTerminate would put back this process's own lambda.
        if (mHostHandler == null) {
            mHostHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
            // Time passes only when a test lets it: the album art's endless rotation must not
            // move the clock frame by frame.
            ShadowChoreographer.setPaused(true);
        }
        // A new process starts with no crash left over from the former one.
        crash = null;
        // Set before super.onCreate, which picks its role from this process name.
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo("cn.obtezo.mediaplayer", Process.myPid(), null);
        shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // Dropped before super.onCreate, so the app builds its singletons anew for this process.
        try {
            dropProcessState();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Ready before super.onCreate, so a bindService made during it reaches this service's
        // binder.
        Intent intent = new Intent(this, MusicPlayerService.class);
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class, intent).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, MusicPlayerService.class), service.onBind(intent));
        super.onCreate();
    }

    /**
     * A device never calls onTerminate; Robolectric does when a test ends. ObtezoApplication's
     * onTerminate unregisters the main role's broadcast handler, which the media process never
     * made, so it is not run here; the host's settings go back as they were.
     */
    @Override
    public void onTerminate() {
        // Puts back the handler kept by the first onCreate, not the lambda set after it.
        Thread.setDefaultUncaughtExceptionHandler(mHostHandler);
        ShadowChoreographer.setPaused(false);
    }

    private static void dropProcessState() throws ReflectiveOperationException {
        clear(MediaApplication.class, "instance");
        clear(MusicPlayerModule.class, "mPlayerModule");
        clear(MusicPlayerServiceModule.class, "mServiceModule");
        clear(MediaBrowserListModule.class, "instance");
        clear(ScanModule.class, "instance");
        clear(DataModule.class, "instance");
        clear(ViewModel.class, "instance");
        clear(TrackUtils.class, "mNotification");
        // This static flag is put back to true rather than cleared to null.
        Field memory = PlayerModule.class.getDeclaredField("mExecMemoryPlay");
        memory.setAccessible(true);
        memory.set(null, true);
        MusicPlayerModule.mManualPause = false;
        MediaApplication.mCurListType = Ctag.BROWSER_LIST_TRACK;
    }

    /**
     * Only fields declared on type itself are found, private ones included once opened. A static
     * field takes null as its target.
     */
    private static void clear(Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
