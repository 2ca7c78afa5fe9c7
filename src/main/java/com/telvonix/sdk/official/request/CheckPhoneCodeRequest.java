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

public class CheckPhoneCodeRequest extends LoginChannelBaseRequest {

    private CheckPhoneCodeCallback callback = new CheckPhoneCodeCallback();

    public CheckPhoneCodeRequest(TPFSdkInfo info) {
        super(info);
    }

    @Override
    public String postBody() {
        String id = info.getString("id");
        String token = info.getString("token");
        String phoneNum = info.getString("phoneNum");
        String msgCode = info.getString("msgCode");

        // msgCode is sent in the body but is not part of the signed text, so only id and phoneNum
        // are bound to the key.
        String sign = "appId=" + appId + "channelId=" + channelId + "id=" + id +
                phoneNum + loginAppKey;
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("token", token);
            obj.put("phoneNum", phoneNum);
            obj.put("msgCode", msgCode);
            obj.put("sign", TPFMd5.crypt(sign));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public String url() {
        return TPFUrl.Host.TPF_LOGIN_AUTH + "/fn/codeCheck";
    }

    @Override
    public TPFHttpCallback callback() {
        return callback;
    }

    private static class CheckPhoneCodeCallback implements TPFHttpCallback {

        @Override
        public void onSuccess(String resp) {
            Map<String, Object> map = OfficialParseHelper.parseLoginResult(resp);
            String errCode = (String) map.get("errCode");
            String errMsg = (String) map.get("errMsg");
            // Using "0".equals means a null errCode counts as failure; errMsg may also be null and
            // is then passed on as is.
            if ("0".equals(errCode)) {
                TPFSdk.getInstance().onVerifyCodeCheckResult(10110,
                        "success", null);
            } else {
                sendResult(errMsg);
            }
        }

        @Override
        public void onFailure(int code, String error) {
            // The numeric transport code is dropped. A network failure therefore reaches the
            // caller as the same 10111 that a server rejection produces, told apart only by its
            // text.
            sendResult(error);
        }

        private void sendResult(String errMsg) {
            TPFSdk.getInstance().onVerifyCodeCheckResult(10111, errMsg, null);
        }
    }

}
