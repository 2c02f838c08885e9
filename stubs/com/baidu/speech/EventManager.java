/*
 * Stand-in for Baidu's speech SDK v3 (com.baidu.speech.EventManager): an engine driven by named
 * events ("wp.start", "wp.stop" for the wake-up engine), answering through its EventListeners.
 */
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void send(String event, String params, byte[] data, int offset, int length);
}
