/*
 * Stand-in for Baidu's speech demo helper
 * com.baidu.android.voicedemo.recognization.MessageStatusRecogListener: turns MyRecognizer's
 * events into messages for the app's handler. what: 3 ready, 4 partial text (obj), 6 final text
 * (obj), 1000 result JSON (obj), 1001 error (arg1 = error 1..9), 2 the session ended. arg1 is
 * the status, which for all but errors is the what code itself.
 */
package com.baidu.android.voicedemo.recognization;

import android.os.Handler;
import android.os.Message;

public class MessageStatusRecogListener {

    public static final int STATUS_NONE = 2;
    public static final int STATUS_READY = 3;
    public static final int STATUS_SPEAKING = 4;
    public static final int STATUS_FINISHED = 6;
    public static final int STATUS_RESULT = 1000;
    public static final int STATUS_ERROR = 1001;

    private final Handler handler;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    public void onAsrReady() {
        send(STATUS_READY, STATUS_READY, null);
    }

    public void onAsrPartialResult(String text) {
        send(STATUS_SPEAKING, STATUS_SPEAKING, text);
    }

    public void onAsrFinalResult(String text) {
        send(STATUS_FINISHED, STATUS_FINISHED, text);
    }

    public void onAsrOnlineNluResult(String json) {
        send(STATUS_RESULT, STATUS_RESULT, json);
    }

    public void onAsrFinishError(int errorCode, String errorMessage) {
        send(STATUS_ERROR, errorCode, errorMessage);
    }

    public void onAsrExit() {
        send(STATUS_NONE, STATUS_NONE, null);
    }

    private void send(int what, int status, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            msg.arg1 = status;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }
}
