/*
 * Logs in again using a stored tokenL instead of a password. postBody signs the area id and tokenL
 * with the area key and posts them with the account id and device id to check_tokenL. The callback
 * works the same way as LoginRequest's callback: it hides the dialog, passes data with a literal
 * sign field to TPFLogin.channelAuth on errCode "0", and otherwise reports code 5 to
 * TPFSdk.onLoginResult.
 */
package com.telvonix.sdk.official.request;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.define.TPFUrl;
import com.telvonix.sdk.net.TPFHttpCallback;
import com.telvonix.sdk.net.login.TPFLogin;
import com.telvonix.sdk.official.OfficialParseHelper;
import com.telvonix.sdk.official.OfficialSDK;
import com.telvonix.sdk.util.TPFDevice;
import com.telvonix.sdk.util.TPFMd5;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTokenLRequest extends LoginBaseRequest {

    private LoginTokenLCallback callback = new LoginTokenLCallback();

    public LoginTokenLRequest(String areaId, String areaKey, TPFSdkInfo extend) {
        super(areaId, areaKey, extend);
    }

    @Override
    public String url() {
        return TPFUrl.Host.TPF_LOGIN + "/official/authentication/check_tokenL";
    }

    @Override
    public String postBody() {
        String tokenL = info.getString("tokenL");
        String id = info.getString("id");

        JSONObject body = new JSONObject();
        // The id is sent in the body but is not signed; only areaId and tokenL are bound to the
        // key. For areaId 1, tokenL abc and key k, the text is areaId=1tokenL=abck.
        String sign = "areaId=" + areaId + "tokenL=" + tokenL + areaKey;

        try {
            body.put("areaId", areaId);
            body.put("id", id);
            body.put("imei", TPFDevice.tpfUID);
            body.put("tokenL", tokenL);
            body.put("sign", TPFMd5.crypt(sign));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body.toString();
    }

    @Override
    public TPFHttpCallback callback() {
        return callback;
    }

    private static class LoginTokenLCallback implements TPFHttpCallback {

        @Override
        public void onSuccess(String resp) {
            OfficialSDK.getInstance().hideDialog();

            Map<String, Object> map = OfficialParseHelper.parseOfficialResult(resp);
            String errCode = (String) map.get("errCode");
            String errMsg = (String) map.get("errMsg");
            JSONObject data = (JSONObject) map.get("data");
            // If errCode is "0" but data is null, the result is still reported as a failure,
            // carrying the server's errCode and errMsg.
            if ("0".equals(errCode) && data != null) {
                try {
                    data.put("sign", "sign");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                TPFLogin.getInstance().channelAuth(data.toString());
            } else {
                sendResult(errCode, errMsg);
            }
        }

        @Override
        public void onFailure(int code, String error) {
            OfficialSDK.getInstance().hideDialog();
            // For transport errors, the int code is converted to text so that SdkErrCode always
            // holds a String.
            sendResult(String.valueOf(code), error);
        }

        private void sendResult(String errCode, String errMsg) {
            TPFSdkInfo info = new TPFSdkInfo();
            info.put("SdkErrCode", errCode);
            info.put("SdkErrMsg", errMsg);
            TPFSdk.getInstance().onLoginResult(5, errMsg, info);
        }
    }

}
