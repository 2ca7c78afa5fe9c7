/*
 * Two parsers turn a server reply into a map with keys errCode, errMsg and data; they differ only
 * in the meta key names they read. Codes are returned as strings. If the text is not JSON, or meta
 * is missing, the map holds "-1", "unknown" and a null data.
 */
package com.telvonix.sdk.official;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialParseHelper {

    /**
     * Reads meta.errorCode and meta.errorMessage.
     */
    public static Map<String, Object> parseOfficialResult(String data) {
        Map<String, Object> resMap = new HashMap<>();
        String code = "-1";
        String msg = "unknown";
        JSONObject info = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject meta = jsonObject.optJSONObject("meta");
            if (meta != null) {
                // optString turns a numeric code into text, so errorCode 0 becomes "0".
                code = meta.optString("errorCode", "-1");
                msg = meta.optString("errorMessage", "unknown");
                // data is null when it is missing or is not a JSON object, even if meta parsed.
                info = jsonObject.optJSONObject("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resMap.put("errCode", code);
        resMap.put("errMsg", msg);
        resMap.put("data", info);
        return resMap;
    }
    /**
     * Same as parseOfficialResult, but reads meta.errCode and meta.errMsg.
     */
    public static Map<String, Object> parseLoginResult(String data){
        Map<String, Object> resMap = new HashMap<>();
        String code = "-1";
        String msg = "unknown";
        JSONObject info = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject meta = jsonObject.optJSONObject("meta");
            if (meta != null) {
                code = meta.optString("errCode", "-1");
                msg = meta.optString("errMsg", "unknown");
                info = jsonObject.optJSONObject("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resMap.put("errCode", code);
        resMap.put("errMsg", msg);
        resMap.put("data", info);
        return resMap;
    }
}
