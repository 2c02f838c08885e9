/*
 * Stand-in for Baidu's speech SDK v3 (com.baidu.speech.EventManagerFactory). Only the wake-up
 * engine "wp", the one the app creates, is stood in (WakeupEventManager).
 */
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        if ("wp".equals(name)) {
            return new WakeupEventManager(context);
        }
        // Any other name throws here, while the SDK also creates the recognizer "asr".
        throw new IllegalArgumentException("no stand-in for the speech engine \"" + name + "\"");
    }
}
