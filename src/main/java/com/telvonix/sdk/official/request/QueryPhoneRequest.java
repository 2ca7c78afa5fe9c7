/*
 * Asks the login-auth host for the phone number bound to an account, posting a signed JSON body
 * built from the request info's id and token. The callback parses the reply with the login-result
 * helper. It then reports to the SDK singleton's phone-query listener: the returned data with code
 * 10090, or the error message with code 10091.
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
 * 查询绑定的手机号
 */
public class QueryPhoneRequest extends LoginChannelBaseRequest {

    /**
     * Holds no state, so the same instance serves every reply to this request.
     */
    private QueryPhoneCallback callback = new QueryPhoneCallback();

    public QueryPhoneRequest(TPFSdkInfo info) {
        super(info);
    }

    @Override
    public String postBody() {
        String id = info.getString("id");
        String token = info.getString("token");
        // The signed string joins the pairs with no separators and then appends the login app key,
        // e.g. appId "5", channelId "2", id "9" gives "appId=5channelId=2id=9" followed by the
        // key; the token is sent but not signed.
        String sign = "appId=" + appId + "channelId=" + channelId + "id=" + id + loginAppKey;

        JSONObject json = new JSONObject();
        try {
            json.put("sign", TPFMd5.crypt(sign));
            json.put("id", id);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    @Override
    public String url() {
        return TPFUrl.Host.TPF_LOGIN_AUTH + "/fn/phoneNum";
    }

    @Override
    public TPFHttpCallback callback() {
        return callback;
    }

    private static class QueryPhoneCallback implements TPFHttpCallback {
        @Override
        public void onSuccess(String result) {

            Map<String, Object> map = OfficialParseHelper.parseLoginResult(result);
            String errCode = (String) map.get("errCode");
            String errMsg = (String)map.get("errMsg");
            JSONObject data = (JSONObject) map.get("data");

            // Success needs both a "0" code and a data object; a "0" code with no data still goes
            // down the failure path with the server's message.
            if("0".equals(errCode) && data != null) {
                TPFSdkInfo info = new TPFSdkInfo();
                // The whole data object is handed on under the key "Extra" rather than being
                // unpacked.
                info.putJson("Extra", data);
                TPFSdk.getInstance().onQueryPhoneResult(10090, "success",
                        info);
            } else {
                sendResult(errMsg);
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            sendResult(errMsg);
        }

        private void sendResult(String errMsg) {
            TPFSdk.getInstance().onQueryPhoneResult(10091, errMsg, null);
        }
    }
}
