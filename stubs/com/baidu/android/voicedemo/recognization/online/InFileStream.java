/*
 * Stand-in for Baidu's speech demo helper com.baidu.android.voicedemo.recognization.online.InFileStream,
 * which feeds the recognizer from an audio file instead of the microphone. Audio is not
 * recognized here (see com.baidu.speech.VoiceInput), so it only keeps the context it is given.
 */
package com.baidu.android.voicedemo.recognization.online;

import android.content.Context;

public class InFileStream {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }
}
