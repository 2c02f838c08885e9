/*
 * Part of the stand-in for Baidu's speech SDK (com.baidu.speech): it stands in for the microphone
 * and Baidu's speech cloud, which are not rebuilt. A try or a test says what the user says as text:
 *   VoiceInput.say("去天河体育中心")   a sentence; the recognizer reports it as partial and final
 *                                     text and as a result JSON with its semantic parse;
 *   VoiceInput.fail(2)               the next recognition ends with this error (1..9).
 * A sentence holding a wake word (WakeupEventManager.WAKE_WORDS) said while wake-up listens and no
 * recognition runs wakes the app instead. Anything else waits here, in order, for the next
 * recognition.
 */
package com.baidu.speech;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class VoiceInput {

    /** One thing heard: text or an error code. */
    public static final class Utterance {
        public final String text;
        public final int error;

        Utterance(String text, int error) {
            this.text = text;
            this.error = error;
        }
    }

    /** A wake-up engine; returns true when the sentence woke it. */
    public interface WakeWordListener {
        boolean onHeard(String text);
    }

    private static final LinkedBlockingQueue<Utterance> sHeard = new LinkedBlockingQueue<>();
    private static final List<WakeWordListener> sWakeWordListeners = new CopyOnWriteArrayList<>();
    private static int sRecognitions = 0;

    private VoiceInput() {
    }

    public static void say(String text) {
        if (text != null && !isRecognizing()) {
            for (WakeWordListener listener : sWakeWordListeners) {
                if (listener.onHeard(text)) {
                    return;
                }
            }
        }
        sHeard.offer(new Utterance(text == null ? "" : text, 0));
    }

    public static void fail(int error) {
        sHeard.offer(new Utterance(null, error));
    }

    /** Forgets what was said and not yet heard. */
    public static void clear() {
        sHeard.clear();
    }

    public static void addWakeWordListener(WakeWordListener listener) {
        sWakeWordListeners.add(listener);
    }

    public static void removeWakeWordListener(WakeWordListener listener) {
        sWakeWordListeners.remove(listener);
    }

    private static synchronized boolean isRecognizing() {
        return sRecognitions > 0;
    }

    private static synchronized void setRecognizing(boolean on) {
        sRecognitions += on ? 1 : -1;
    }

    /** Tells listen() to give up early. */
    public interface StopFlag {
        boolean isStopped();
    }

    /**
     * For a recognizer: waits up to timeoutMs for the next utterance, or until stop says so.
     * Returns null when nothing was said.
     */
    public static Utterance listen(long timeoutMs, StopFlag stop) throws InterruptedException {
        setRecognizing(true);
        try {
            long deadline = System.currentTimeMillis() + timeoutMs;
            while (!stop.isStopped()) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                Utterance utterance = sHeard.poll(Math.min(left, 50), TimeUnit.MILLISECONDS);
                if (utterance != null) {
                    return utterance;
                }
            }
            return null;
        } finally {
            setRecognizing(false);
        }
    }
}
