/*
 * Stand-in for Baidu's TTS SDK (com.baidu.tts.auth.AuthInfo): the answer of
 * SpeechSynthesizer.auth(). The licence check needs Baidu's server, which can't be had, so the
 * stand-in's answers never say success.
 */
package com.baidu.tts.auth;

public class AuthInfo {

    private final boolean mSuccess;
    private final TtsError mTtsError;

    public AuthInfo(boolean success, TtsError ttsError) {
        mSuccess = success;
        mTtsError = ttsError;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    /** Why the check failed; null after a success. */
    public TtsError getTtsError() {
        return mTtsError;
    }

    public static class TtsError {
        private final int mCode;
        private final String mDetailMessage;

        public TtsError(int code, String detailMessage) {
            mCode = code;
            mDetailMessage = detailMessage;
        }

        public String getDetailMessage() {
            return "(" + mCode + ")" + mDetailMessage;
        }
    }
}
