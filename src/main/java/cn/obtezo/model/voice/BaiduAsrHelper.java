package cn.obtezo.model.voice;

import org.json.JSONArray;

/**
 * Every method body here is empty, so these calls have no effect. ASR_FUNC_ENABLE is fixed at
 * false.
 */
public class BaiduAsrHelper {
    public static final boolean ASR_FUNC_ENABLE = false;
    public static void initAsrAboutMediaPlayer(){
    }

    public static void initBaiduAsr(){
    }

    public static void deInitBaiduAsr(){
    }

    public static void requestVoiceAnswer(String answer){
    }

    public static void setResultProcessor(IAsrResultProcessor resultProcessor){
    }

    public static void hideAsrPage() {
    }

    public static void playHint(final String hint){
    }

    public static void handleJsonArray(JSONArray jsonArray) {
    }

    public static void handleOnlyRawText(String rawResult) {
    }

    public static void setWakeupSuccessListener(BaiduWakeup.IWakeupSuccessListener iWakeupSuccessListener){
    }

}
