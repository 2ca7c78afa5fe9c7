/*
 * Redeems a gift or activation code through the official useActiveCode path. postBody collects the
 * account id, token, card, player, server and card type from the request info. It signs only the
 * area id, id and card with the area key, and posts everything. The static callback parses the
 * reply with parseOfficialResult and reports through TPFSdk.onGiftCodeResult: 10132 when errCode
 * is "0", 10133 with the error text otherwise.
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

public class PostGiftCodeRequest extends LoginBaseRequest {

    private PostGiftCodeCallback callback = new PostGiftCodeCallback();

    public PostGiftCodeRequest(String areaId, String areaKey, TPFSdkInfo info) {
        super(areaId, areaKey, info);
    }

    @Override
    public String postBody() {
        String id = info.getString("id");
        String token = info.getString("token");
        String card = info.getString("card");
        String playerId = info.getString("playerId");
        String serverId = info.getString("serverId");
        String cardType = info.getString("cardType");

        // token, playerId, serverId and cardType are sent without being signed. For areaId 1, id
        // 42, card X9 and key k, the signed text is areaId=1id=42cardX9k with an equals sign after
        // card, that is areaId=1id=42card=X9k.
        String sign = "areaId=" + areaId +
                "id=" + id +
                "card=" + card +
                areaKey;

        JSONObject obj = new JSONObject();
        try {
            obj.put("areaId", areaId);
            obj.put("sign", TPFMd5.crypt(sign));
            obj.put("id", id);
            obj.put("token", token);
            obj.put("card", card);
            obj.put("playerId", playerId);
            obj.put("serverId", serverId);
            obj.put("cardType", cardType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public String url() {
        return TPFUrl.Host.TPF_LOGIN + "/official/auxiliary/useActiveCode";
    }

    @Override
    public TPFHttpCallback callback() {
        return callback;
    }

    private static class PostGiftCodeCallback implements TPFHttpCallback {

        @Override
        public void onSuccess(String resp) {
            Map<String, Object> map = OfficialParseHelper.parseOfficialResult(resp);
            String errCode = (String) map.get("errCode");
            String errMsg = (String) map.get("errMsg");
            if ("0".equals(errCode)) {
                // The reply's data is not read on success; only the code and the fixed text
                // success are reported.
                TPFSdk.getInstance().onGiftCodeResult(10132,
                        "success", null);
            } else {
                sendResult(errMsg);
            }
        }

        @Override
        public void onFailure(int code, String error) {
            // The transport code is discarded, and the error text is reported as 10133.
            sendResult(error);
        }

        private void sendResult(String errMsg) {
            TPFSdk.getInstance().onGiftCodeResult(10133, errMsg, null);
        }
    }

}
