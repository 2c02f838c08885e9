/*
 * Holds no state of its own: each static method passes the call straight on to the BDVoiceModel
 * singleton, the application instance or AsrSender. Any order these calls need is set by those
 * targets, with initBaiduAsr and deInitBaiduAsr starting and releasing both recognition and
 * wakeup.
 */
package cn.obtezo.model.voice;

import cn.obtezo.carassist.ObtezoApplication;

import org.json.JSONArray;

/**
 * Static entry points to the voice assistant for callers outside this package; each passes the
 * call on to BDVoiceModel (or to the HUD's voice page). ASR_FUNC_ENABLE is fixed at false.
 */
public class BaiduAsrHelper {
    public static final boolean ASR_FUNC_ENABLE = false;
    public static void initAsrAboutMediaPlayer(){
        ObtezoApplication.getInstance().initMediaPlayer();
    }

    public static void initBaiduAsr(){
        BDVoiceModel.getInstance().startAsrAndWakeup();
    }

    public static void deInitBaiduAsr(){
        BDVoiceModel.getInstance().releaseAsrAndWakeup();
    }

    public static void requestVoiceAnswer(String answer){
        BDVoiceModel.getInstance().requestVoiceAnswer(answer);
    }

    public static void setResultProcessor(IAsrResultProcessor resultProcessor){
        BDVoiceModel.getInstance().setResultProcessor(resultProcessor);
    }

    public static void hideAsrPage() {
        AsrSender.sendHideAsrPage();
    }

    public static void playHint(final String hint){
        BDVoiceModel.getInstance().playHint(hint);
    }

    public static void handleJsonArray(JSONArray jsonArray) {
        BDVoiceModel.getInstance().handleJsonArray(jsonArray);
    }

    public static void handleOnlyRawText(String rawResult) {
        BDVoiceModel.getInstance().handleOnlyRawText(rawResult);
    }

    /**
     * The listener is stored on the wakeup object the voice model holds; BaiduWakeup calls it from
     * its onSuccess callback.
     */
    public static void setWakeupSuccessListener(BaiduWakeup.IWakeupSuccessListener iWakeupSuccessListener){
        BDVoiceModel.getInstance().getBaiduWakeup().setIWakeupSuccessListener(iWakeupSuccessListener);
    }

}
