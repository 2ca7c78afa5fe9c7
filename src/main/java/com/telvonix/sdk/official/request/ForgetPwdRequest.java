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

public class ForgetPwdRequest extends LoginBaseRequest {

    private ForgetPwdCallback callback = new ForgetPwdCallback();

    public ForgetPwdRequest(String areaId, String areaKey, TPFSdkInfo info) {
        super(areaId, areaKey, info);
    }

    @Override
    public String postBody() {
        JSONObject obj = new JSONObject();
        String account = info.getString("account");
        String phone = info.getString("phoneNum");
        String password = info.getString("newPassword");
        // The hash replaces the plain value before the sign and the body are built, so both carry
        // only the hashed password.
        password = TPFMd5.crypt(password);
        String msgCode = info.getString("msgCode");

        // phone and msgCode go in the body but not in the signed text. The info key phoneNum is
        // sent under the body key phone.
        String sign = "areaId=" + areaId +
                "account=" + account +
                "newPassword=" + password +
                areaKey;

        try {
            obj.put("areaId", areaId);
            obj.put("sign", TPFMd5.crypt(sign));
            obj.put("account", account);
            obj.put("phone", phone);
            obj.put("newPassword", password);
            obj.put("msgCode", msgCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public String url() {
        return TPFUrl.Host.TPF_LOGIN + "/official/additional/forget_pass";
    }

    @Override
    public TPFHttpCallback callback() {
        return callback;
    }

    private static class ForgetPwdCallback implements TPFHttpCallback {

        @Override
        public void onSuccess(String resp) {
            Map<String, Object> map = OfficialParseHelper.parseOfficialResult(resp);
            String errCode = (String) map.get("errCode");
            String errMsg = (String) map.get("errMsg");
            if ("0".equals(errCode)) {
                // Success always reports a fixed message text here, not the server's errMsg.
                TPFSdk.getInstance().onPwdChangeResult(10040,
                        "修改密码成功", null);
            } else {
                sendResult(errMsg);
            }
        }

        @Override
        public void onFailure(int code, String error) {
            // The numeric failure code is discarded, so a transport error and a server rejection
            // both arrive as 10041.
            sendResult(error);
        }

        private void sendResult(String errMsg) {
            TPFSdk.getInstance().onPwdChangeResult(10041, errMsg, null);
        }
    }

}
