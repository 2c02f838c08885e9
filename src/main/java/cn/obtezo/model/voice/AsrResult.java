/*
 * Plain holder for a recognition result's domain, intent name and intent JSON.
 */
package cn.obtezo.model.voice;

import org.json.JSONObject;

public class AsrResult {
    public String domain = "";
    public String intent = "";
    public JSONObject intentObj = null;
}
