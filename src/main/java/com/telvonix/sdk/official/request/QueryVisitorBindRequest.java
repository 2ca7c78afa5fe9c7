/*
 * Checks whether a guest account has been bound, posting the id and guest token with an MD5 sign
 * to the official login host. The callback maps the reply to one of three bind-listener results. A
 * data.type of "1" gives 10052 (bound), and any other value gives 10053 (not bound). A non-zero
 * code, missing data or a transport failure gives 10054 with the error message.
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

/**
 * 查询游客账号绑定状态
 */
public class QueryVisitorBindRequest extends LoginBaseRequest {

    /**
     * Holds no state and is shared by every reply to this request.
     */
    private QueryBindCallback callback = new QueryBindCallback();

    public QueryVisitorBindRequest(String areaId, String areaKey, TPFSdkInfo info) {
        super(areaId, areaKey, info);
    }

    @Override
    public String postBody() {
        JSONObject json = new JSONObject();
        String id = info.getString("id");
        // The value is read from the "guestToken" entry but sent under the name "token".
        String token = info.getString("guestToken");
        // The token is part of the signed string here, in the order areaId, id, token, followed by
        // the area key, with no separators between pairs.
        String sign = "areaId=" + areaId + "id=" + id + "token=" + token + areaKey;
        try {
            json.put("areaId", areaId);
            json.put("id", id);
            json.put("token", token);
            json.put("sign", TPFMd5.crypt(sign));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    @Override
    public String url() {
        return TPFUrl.Host.TPF_LOGIN + "/official/additional/q_info_bt";
    }

    @Override
    public TPFHttpCallback callback() {
        return callback;
    }

    private static class QueryBindCallback implements TPFHttpCallback {
        @Override
        public void onSuccess(String result) {

            Map<String, Object> map = OfficialParseHelper.parseOfficialResult(result);
            String errCode = (String) map.get("errCode");
            String errMsg = (String)map.get("errMsg");
            JSONObject data = (JSONObject) map.get("data");

            if("0".equals(errCode) && data != null) {
                // optString returns "" when type is absent, so a missing type counts as not bound.
                final boolean isBind = "1".equals(data.optString("type"));
                if(isBind) {
                    // Both outcomes pass an empty info object, while the error path passes null.
                    TPFSdk.getInstance().onBindAccountResult(10052, "已绑定",
                            new TPFSdkInfo());
                } else {
                    TPFSdk.getInstance().onBindAccountResult(10053, "未绑定",
                            new TPFSdkInfo());
                }
            } else {
                sendResult(errMsg);
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            sendResult(errMsg);
        }

        private void sendResult(String errMsg) {
            TPFSdk.getInstance().onBindAccountResult(10054, errMsg, null);
        }
    }
}
