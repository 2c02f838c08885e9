/*
 * Receives recognition results as JSON or raw text, plus cancel and unexecuted signals.
 */
package cn.obtezo.model.voice;

import org.json.JSONArray;

public interface IAsrResultProcessor {
    void onAsrResult(final JSONArray results);
    void onAsrOnlyRawResult(String raw);
    void onCancelCommand();
    void onUnexecuted();
}
