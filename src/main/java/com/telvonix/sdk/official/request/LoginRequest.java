/*
 * Logs in with an official account. postBody builds a signed body from the account, password and
 * type values. The callback hides the SDK dialog and then either hands the returned data to
 * TPFLogin.channelAuth, which continues the login, or reports failure through TPFSdk.onLoginResult
 * with code 5. The same password value goes into both the sign and the body.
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

public class LoginRequest extends LoginBaseRequest {

    private LoginCallback callback = new LoginCallback();

    public LoginRequest(String areaId, String areaKey, TPFSdkInfo info) {
        super(areaId, areaKey, info);
    }

    @Override
    public String url() {
        return TPFUrl.Host.TPF_LOGIN + "/official/authentication/login";
    }

    @Override
    public String postBody() {
        String account = info.getString("account");
        String accountType = info.getString("accountType");
        String password = info.getString("password");
        String type = info.getString("type");
        String checkType = info.getString("checkType");
        // The password depends on type and checkType. When type is "1" and checkType is "0", the
        // password is hashed. When type is "0", it is replaced by a single space. In every other
        // case the given text is sent unchanged. For example, type "1" with checkType "1" signs
        // and sends the password exactly as given.
        if ("1".equals(type) && "0".equals(checkType)) {
            password = TPFMd5.crypt(password);
        } else if ("0".equals(type)) {
            password = " ";
        }
        String sign = "areaId=" + areaId +
                "account=" + account +
                "password=" + password +
                areaKey;

        JSONObject obj = new JSONObject();
        try {
            obj.put("areaId", areaId);
            obj.put("sign", TPFMd5.crypt(sign));
            obj.put("account", account);
            obj.put("accountType", accountType);
            obj.put("password", password);
            obj.put("type", type);
            obj.put("checkType", checkType);
            // The device id is read from the static TPFDevice.tpfUID when the body is built.
            obj.put("imei", TPFDevice.tpfUID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public TPFHttpCallback callback() {
        return callback;
    }

    private static class LoginCallback implements TPFHttpCallback {

        @Override
        public void onSuccess(String resp) {
            // The dialog is hidden first on both the success path and the failure path, before any
            // result is reported.
            OfficialSDK.getInstance().hideDialog();

            Map<String, Object> map = OfficialParseHelper.parseOfficialResult(resp);
            String errCode = (String) map.get("errCode");
            String errMsg = (String) map.get("errMsg");
            JSONObject data = (JSONObject) map.get("data");

            // Success requires errCode "0" and a non-null data object. The sign field in data is
            // set to the literal text sign before the whole object is passed on as a string.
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
            sendResult(String.valueOf(code), error);
        }

        private void sendResult(String errCode, String errMsg) {
            TPFSdkInfo info = new TPFSdkInfo();
            // Unlike the phone requests, this callback keeps the error code. Transport failures
            // turn the int code into a string, and both kinds of failure report code 5 with
            // SdkErrCode and SdkErrMsg set.
            info.put("SdkErrCode", errCode);
            info.put("SdkErrMsg", errMsg);
            TPFSdk.getInstance().onLoginResult(5, errMsg, info);
        }
    }
}
