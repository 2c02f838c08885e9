/*
 * Runs wake-word detection and reports each hit to one registered listener. init does nothing
 * unless the voice-wakeup setting is on; it then builds a MyWakeup with an inner listener and
 * starts it with parameters from WakeupParams. mIsInited guards init and deInit, while
 * mIsWakeupStarted keeps start and stop from repeating. deInit stops, releases and drops the
 * engine, so a later init builds a new one.
 */
package cn.obtezo.model.voice;

import android.content.Context;
import android.util.Log;

import cn.obtezo.model.carassist.AppModel;

import com.baidu.android.voicedemo.control.MyWakeup;
import com.baidu.android.voicedemo.util.Logger;
import com.baidu.android.voicedemo.wakeup.IWakeupListener;
import com.baidu.android.voicedemo.wakeup.WakeUpResult;
import com.baidu.android.voicedemo.wakeup.WakeupParams;

import java.util.Map;

public class BaiduWakeup {

    static final String tag = "BaiduWakeup";

    MyWakeup myWakeup = null;
    Context context = null;

    public void init(Context context) {
        synchronized (this) {
            if (mIsInited) {
                return;
            }

            // With the setting off, mIsInited stays false, so a later init after the setting is
            // turned on tries again.
            if (!AppModel.getInstance().getSettings().mVoiceWakeup) {
                return;
            }

            this.context = context;
            if (myWakeup == null) {
                Log.i(tag, "initWakeup mywakup ==null");
                MyWakeupListener listener = new MyWakeupListener();
                myWakeup = new MyWakeup(context, listener);
            }
            // Must come after the engine and context are set above, since startWakeup does nothing
            // without an engine.
            startWakeup();
            mIsInited = true;
        }
    }

    private boolean mIsInited = false;

    public boolean isWakeupInited(){
        return mIsInited;
    }

    public void deInit() {
        synchronized (this) {
            Log.i(tag, "deInit BaiduWakeup");
            if (!mIsInited) {
                return;
            }
            stopWakeup();
            releaseWakeup();
            myWakeup = null;
            mIsInited = false;
        }
    }

    private boolean mIsWakeupStarted = false;

    /**
     * Does nothing when detection is already running or no engine exists, as before init or after
     * deInit; the parameters are built again from the context on each start.
     */
    public void startWakeup() {

        if (mIsWakeupStarted) {
            return;
        }
        if (myWakeup == null) {
            return;
        }
        WakeupParams wakeupParams = new WakeupParams(context);
        Map<String, Object> params = wakeupParams.fetch();
        myWakeup.start(params);
        mIsWakeupStarted = true;
    }

    public void stopWakeup() {
        Log.i(tag, "stop Wakeup");
        if (!mIsWakeupStarted) {
            return;
        }
        if (myWakeup != null) {
            myWakeup.stop();
        }
        // The flag is cleared even when there is no engine, so a later startWakeup can run again.
        mIsWakeupStarted = false;
    }

    /**
     * Does not check the started flag or clear myWakeup; deInit stops first and drops the
     * reference afterwards.
     */
    public void releaseWakeup() {
        if (myWakeup != null) {
            myWakeup.release();
        }
    }

    /**
     * Only one listener is held; each set call replaces it.
     */
    IWakeupSuccessListener mIWakeupSuccessListener = null;

    public void setIWakeupSuccessListener(IWakeupSuccessListener iWakeupSuccessListener){
        mIWakeupSuccessListener = iWakeupSuccessListener;
    }

    static public interface IWakeupSuccessListener{
        public void onWakeupSuccess();
    }

    class MyWakeupListener implements IWakeupListener {

        @Override
        public void onSuccess(String word, WakeUpResult result) {
            Logger.info("voice", "唤醒成功，唤醒词：" + word);
            if (mIWakeupSuccessListener != null){
                mIWakeupSuccessListener.onWakeupSuccess();
            }
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onError(int errorCode, String errorMessge, WakeUpResult result) {

        }

        @Override
        public void onASrAudio(byte[] data, int offset, int length) {

        }
    }

}
