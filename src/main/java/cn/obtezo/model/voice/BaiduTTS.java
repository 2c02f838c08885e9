/*
 * Speaks text through the speech SDK's synthesizer in mixed online and offline mode. init must run
 * first: it copies model and license files from the assets into a private files folder, sets up
 * the shared synthesizer with those paths, the speaker, authorization and the English model, and
 * registers this object as the listener. Until the first speech-finish event arrives, each
 * playText redoes the whole speaker setup before speaking. Audio focus changes are stored from
 * AudioManager callbacks, and progress and finish events are passed on to one optional
 * OnSpeechListener.
 */
package cn.obtezo.model.voice;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import cn.obtezo.model.carassist.AppModel;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaiduTTS implements SpeechSynthesizerListener {

    final String tag = "BaiduTTS";

    private SpeechSynthesizer mSpeechSynthesizer;
    private String mSampleDirPath;
    private static final String SAMPLE_DIR_NAME = "baiduTTS";
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    private static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private static final String LICENSE_FILE_NAME = "temp_license";
    private static final String ENGLISH_SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female_en.dat";
    private static final String ENGLISH_SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male_en.dat";
    private static final String ENGLISH_TEXT_MODEL_NAME = "bd_etts_text_en.dat";

    Context context;
    /**
     * Last focusChange value passed to mAudioFocusListener; it is 0 until the first callback.
     */
    private int mAudioFocused = 0;
    private AudioManager mAudioManager;
    /**
     * Only 0 to 4 are applied; setTTSSpeaker ignores any other value.
     */
    int mSpeakerIndex = 0;

    public void init(Context context){
        this.context = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        initialEnv();
        initialTts();
    }

    private void initialEnv() {
        // The path is built once, and later init calls reuse it.
        if (mSampleDirPath == null) {
            mSampleDirPath = context.getFilesDir().getPath() + "/" + SAMPLE_DIR_NAME;
        }
        makeDir(mSampleDirPath);
        // With isCover false, a file is copied only when it is absent, so after the first run init
        // does no copying and keeps any file already there.
        copyFromAssetsToSdcard(false, SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, SPEECH_MALE_MODEL_NAME, mSampleDirPath + "/" + SPEECH_MALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, TEXT_MODEL_NAME, mSampleDirPath + "/" + TEXT_MODEL_NAME);
        copyFromAssetsToSdcard(false, LICENSE_FILE_NAME,
                mSampleDirPath + "/" + LICENSE_FILE_NAME);
        // English assets come from an "english/" subfolder but land in the same flat folder as the
        // rest.
        copyFromAssetsToSdcard(false, "english/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME,
                mSampleDirPath + "/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, "english/" + ENGLISH_SPEECH_MALE_MODEL_NAME,
                mSampleDirPath + "/" + ENGLISH_SPEECH_MALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, "english/" + ENGLISH_TEXT_MODEL_NAME, mSampleDirPath + "/"
                + ENGLISH_TEXT_MODEL_NAME);
    }

    private void makeDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void copyFromAssetsToSdcard(boolean isCover, String source, String dest) {
        File file = new File(dest);
        // This test reduces to isCover || !file.exists().
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getApplicationContext().getResources().getAssets()
                        .open(source);
                fos = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 at the end of the asset, which ends the loop; each pass moves at
                // most 1024 bytes.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Deleting the partial copy after a read or write error lets the next init copy it
                // again; otherwise the existence check would skip it.
                file.delete();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 初始化引擎，设置Context、模型文件、Id和Key
     */
    private void initialTts() {
        // getInstance returns the SDK's shared synthesizer, which deInit releases.
        this.mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        this.mSpeechSynthesizer.setContext(context);
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE,
                this.mSampleDirPath + "/" + TEXT_MODEL_NAME);
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
                this.mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_LICENCE_FILE,
                this.mSampleDirPath + "/" + LICENSE_FILE_NAME);

        // 请替换为语音开发者平台上注册应用得到的App ID (离线授权)
        this.mSpeechSynthesizer.setAppId("YOUR_APP_ID");
        // 请替换为语音开发者平台注册应用得到的apikey和secretkey (在线授权)
        this.mSpeechSynthesizer.setApiKey("YOUR_API_KEY",
                "YOUR_SECRET_KEY");

        // The speaker comes from the app settings; an index such as 7 skips setTTSSpeaker here,
        // and later playText calls with it return early too, so the SDK's default speaker stays.
        this.mSpeakerIndex = AppModel.getInstance().getSettings().mSpeakerIndex;
        if ((this.mSpeakerIndex >= 0) && (this.mSpeakerIndex <= 4)){
            setTTSSpeaker(mSpeakerIndex);
        }
        // 授权检查
        AuthInfo authInfo = this.mSpeechSynthesizer.auth(TtsMode.MIX);

        if (authInfo.isSuccess()) {
            Log.i(tag,"auth success");
        } else {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            Log.i(tag,"auth failed errorMsg=" + errorMsg);
        }

        this.mSpeechSynthesizer.initTts(TtsMode.MIX);
        // The English model is always loaded with the female voice; a failure only shows in the
        // log.
        int result =
                this.mSpeechSynthesizer.loadEnglishModel(mSampleDirPath + "/" + ENGLISH_TEXT_MODEL_NAME, mSampleDirPath
                        + "/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME);
        Log.i(tag, "loadEnglishModel result=" + result);

        this.mSpeechSynthesizer.setSpeechSynthesizerListener(this);
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        Log.i(tag,"onSynthesizeStart"+utteranceId);

    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        Log.i(tag,"onSynthesizeFinish"+utteranceId);
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        Log.i(tag,"onSpeechStart"+utteranceId);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        // Nothing here sets this back to false, so only playText calls made before the first
        // finished utterance redo the speaker setup.
        bGotSpeechFinishEvent = true;
        Log.i(tag,"onSpeechFinish utteranceId="+utteranceId);
        if (speechListener != null){
            speechListener.onSpeechFinished(utteranceId);
        }
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        Log.i(tag,"onSpeechProgressChanged"+utteranceId+" progress:"+progress);
        if (speechListener != null){
            speechListener.onSpeechProgressChanged(utteranceId);
        }
    }

    /**
     * Reapplies the full engine setup: speaker, volume 9, mix mode, authorization, initTts, the
     * English model and the listener. Indexes outside 0 to 4 return before anything changes.
     */
    protected void setTTSSpeaker(int index){
        Log.i("voice","setTTSSpeaker:"+index);
        if ((index < 0) || (index > 4)){
           return;
        }
        // Kept, so the re-apply in playText uses the chosen speaker.
        mSpeakerIndex = index;
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, String.valueOf(index));
        // 设置合成的音量
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");

        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE,
                SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK);

        // 授权检查
        AuthInfo authInfo = this.mSpeechSynthesizer.auth(TtsMode.MIX);

        if (authInfo.isSuccess()) {
            Log.i(tag,"auth success");
        } else {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            Log.i(tag,"auth failed errorMsg=" + errorMsg);
        }
        this.mSpeechSynthesizer.initTts(TtsMode.MIX);
        int result =
                this.mSpeechSynthesizer.loadEnglishModel(mSampleDirPath + "/" + ENGLISH_TEXT_MODEL_NAME, mSampleDirPath
                        + "/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME);
        Log.i(tag, "loadEnglishModel result=" + result);

        this.mSpeechSynthesizer.setSpeechSynthesizerListener(this);

    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        Log.e(tag, "onError error=(" + error.code + ")" + error.description + "--utteranceId="
                + utteranceId);
    }

    public int getAudioFocusedState(){
        return mAudioFocused;
    }

    /**
     * The same listener instance is passed to requestAudioFocus and abandonAudioFocus, which
     * AudioManager uses to match the two calls.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.i(tag,"audioFocus changed ==================:" + focusChange);
            mAudioFocused = focusChange;
        }
    };
    boolean bGotSpeechFinishEvent = false;

    public void playText(String text) {
        // Until a finish event arrives, for example on the first call after init, the whole
        // setTTSSpeaker sequence runs again before speaking.
        if (!bGotSpeechFinishEvent){
            setTTSSpeaker(mSpeakerIndex);
        }
        Log.i(tag,"playText hh:"+text);
        int result = this.mSpeechSynthesizer.speak(text);
        // A negative return is an SDK error code; it is only logged, with no retry or exception.
        if (result < 0) {
            Log.d(tag,"error,check err code in doc");
        }
    }

    /**
     * uuid becomes the utteranceId of the callbacks, so an OnSpeechListener can match progress and
     * finish events to this text.
     */
    public void playText(String text,String uuid) {
        if (!bGotSpeechFinishEvent){
            setTTSSpeaker(mSpeakerIndex);
        }
        Log.i(tag,"playText hh:"+text);
        int result = this.mSpeechSynthesizer.speak(text,uuid);
        if (result < 0) {
            Log.d(tag,"error,check err code in doc");
        }
    }

    public void stop() {
        this.mSpeechSynthesizer.stop();
    }

    public void deInit() {
        // Releases the shared synthesizer, so init must run again before playText.
        this.mSpeechSynthesizer.release();
    }

    /**
     * duration is an AudioManager focus gain type such as AUDIOFOCUS_GAIN_TRANSIENT on the music
     * stream; the return is AUDIOFOCUS_REQUEST_GRANTED or AUDIOFOCUS_REQUEST_FAILED.
     */
    public int requestAudioFocus(int duration) {
        Log.i(tag, "request AudioFocus :" +  mAudioFocused);
        return mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, duration);
    }

    public void abandonAudioFocus() {
        Log.i(tag, "abandon AudioFocus:" +  mAudioFocused);
        int ret = mAudioManager.abandonAudioFocus(mAudioFocusListener);
        Log.i(tag, "abandon AudioFocus return==========:" +  (ret));
    }

    /**
     * Only one listener is held; each set call replaces it, and null stops the forwarding.
     */
    OnSpeechListener speechListener = null;

    public void setOnSpeechListener(OnSpeechListener onSpeechListener){
        speechListener = onSpeechListener;
    }

    /**
     * onSpeechProgressChanged gets only the utterance id, not the progress value the synthesizer
     * reports.
     */
    static public interface OnSpeechListener{
        public void onSpeechProgressChanged(String uuid);
        public void onSpeechFinished(String uuid);
    }

}
