/*
 * Stand-in for Baidu's speech demo helper com.baidu.android.voicedemo.wakeup.WakeUpResult: one
 * answer of the wake-up engine, the word heard (null for errors) and the event's JSON.
 */
package com.baidu.android.voicedemo.wakeup;

public class WakeUpResult {

    public final String word;
    public final String origalJson;

    public WakeUpResult(String word, String origalJson) {
        this.word = word;
        this.origalJson = origalJson;
    }
}
