/*
 * Stand-in for Baidu's TTS SDK (com.baidu.tts.client.TtsMode): the engine mode passed to auth()
 * and initTts(). Only the mode the app uses is here.
 */
package com.baidu.tts.client;

public enum TtsMode {
    /** Online synthesis, falling back to the offline models. */
    MIX
}
