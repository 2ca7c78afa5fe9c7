/*
 * Queries an account's gift or activation codes through the official qActivecode path. postBody
 * signs the area id and id with the area key and posts them with the token. The static callback
 * parses the reply with parseOfficialResult. On success it wraps the returned data under the Extra
 * key and reports 10130; otherwise it reports 10131 with the error text. Both results go through
 * TPFSdk.onGiftCodeResult, the same callback PostGiftCodeRequest uses.
 */
package com.telvonix.sdk.official.request;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.define.TPFUrl;
import com.telvonix.sdk.net.TPFHttpCallback;
import com.telvonix.sdk.official.OfficialParseHelper;
import com.telvonix.sdk.util.TPFMd5;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryGiftCodeRequest extends LoginBaseRequest {

    private QueryGiftCodeCallback callback = new QueryGiftCodeCallback();

    public QueryGiftCodeRequest(String areaId, String areaKey, TPFSdkInfo info) {
        super(areaId, areaKey, info);
    }

    @Override
    public String postBody() {
        String id = info.getString("id");
        String token = info.getString("token");

        // The token is posted but is not part of the sign. For areaId 1, id 42 and key k, the text
        // is areaId=1id=42k.
        String sign = "areaId=" + areaId +
                "id=" + id +
                areaKey;

        JSONObject obj = new JSONObject();
        try {
            obj.put("sign", TPFMd5.crypt(sign));
            obj.put("id", id);
            obj.put("token", token);
            obj.put("areaId", areaId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public String url() {
        return TPFUrl.Host.TPF_LOGIN + "/official/auxiliary/qActivecode";
    }

    @Override
    public TPFHttpCallback callback() {
        return callback;
    }

    private static class QueryGiftCodeCallback implements TPFHttpCallback {

        @Override
        public void onSuccess(String resp) {
            Map<String, Object> map = OfficialParseHelper.parseOfficialResult(resp);
            String errCode = (String) map.get("errCode");
            String errMsg = (String) map.get("errMsg");
            JSONObject data = (JSONObject) map.get("data");
            // A success code without a data object is reported as failure 10131, so callers can
            // rely on Extra being present whenever they receive 10130.
            if ("0".equals(errCode) && data != null) {
                TPFSdkInfo result = new TPFSdkInfo();
                // The JSON object goes into the result under Extra, so the caller sees the
                // server's data as it was returned.
                result.putJson("Extra", data);
                TPFSdk.getInstance().onGiftCodeResult(10130,
                        "success", result);
            } else {
                sendResult(errMsg);
            }
        }

        @Override
        public void onFailure(int code, String error) {
            // The numeric failure code is dropped here as well, and only the error text reaches
            // the caller.
            sendResult(error);
        }

        private void sendResult(String errMsg) {
            TPFSdk.getInstance().onGiftCodeResult(10131, errMsg, null);
        }
    }

}
