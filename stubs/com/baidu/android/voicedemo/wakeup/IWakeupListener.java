/*
 * Stand-in for Baidu's speech demo helper com.baidu.android.voicedemo.wakeup.IWakeupListener: what
 * MyWakeup reports.
 */
package com.baidu.android.voicedemo.wakeup;

public interface IWakeupListener {

    void onSuccess(String word, WakeUpResult result);

    void onStop();

    void onError(int errorCode, String errorMessge, WakeUpResult result);

    void onASrAudio(byte[] data, int offset, int length);
}
