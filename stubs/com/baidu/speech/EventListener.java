/*
 * Stand-in for Baidu's speech SDK v3 (com.baidu.speech.EventListener): gets the events of an
 * EventManager. params is always a JSON object text.
 */
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
