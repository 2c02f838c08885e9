/*
 * Stand-in for Baidu's TTS SDK (com.baidu.tts.client.SpeechError): the error handed to
 * SpeechSynthesizerListener.onError.
 */
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
