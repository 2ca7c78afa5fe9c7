/*
 * Requests an SMS verification code for a phone number. The signed area id and phone go out as
 * query parameters, and the integer "type" in the info picks the endpoint: login, register, bind,
 * password change or forgotten password. The callback reports 10020 to the verify-code listener on
 * a "0" code, and 10021 with the error message on any other code or a transport failure.
 */
package com.telvonix.sdk.official.request;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.define.TPFUrl;
import com.telvonix.sdk.net.TPFHttpCallback;
import com.telvonix.sdk.official.OfficialParseHelper;
import com.telvonix.sdk.util.TPFMd5;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求短信验证码
 */
public class VerifyCodeRequest extends LoginBaseRequest {

    private VerifyCodeCallback callback = new VerifyCodeCallback();

    public VerifyCodeRequest(String areaId, String areaKey, TPFSdkInfo info) {
        super(areaId, areaKey, info);
    }

    @Override
    public Map<String, String> queryBody() {

        String phone = info.getString("phoneNum");
        String sign = "areaId=" + areaId + "phone=" + phone + areaKey;
        Map<String, String> map = new HashMap<>();
        map.put("areaId", areaId);
        map.put("phone", phone);
        map.put("sign", TPFMd5.crypt(sign));

        return map;
    }

    @Override
    public String url() {
        int type = info.getInt("type");
        // A type outside 0 to 4 matches no case, so the empty string is returned as the URL.
        String url = "";
        // 0: 登录, 1: 注册, 2: 绑定, 3: 修改密码, 4: 忘记密码
        switch (type) {
            case 0:
                url = TPFUrl.Host.TPF_LOGIN + "/official/auxiliary/fetch_phone/login";
                break;
            case 1:
                url = TPFUrl.Host.TPF_LOGIN + "/official/auxiliary/fetch_phone/register";
                break;
            case 2:
                url = TPFUrl.Host.TPF_LOGIN + "/official/auxiliary/fetch_phone/bind";
                break;
            case 3:
                url = TPFUrl.Host.TPF_LOGIN + "/official/auxiliary/fetch_phone/change";
                break;
            case 4:
                url = TPFUrl.Host.TPF_LOGIN + "/official/auxiliary/fetch_phone/forget_pass";
                break;
        }
        return url;
    }

    @Override
    public TPFHttpCallback callback() {
        return callback;
    }

    private static class VerifyCodeCallback implements TPFHttpCallback {
        @Override
        public void onSuccess(String result) {
            Map<String, Object> map = OfficialParseHelper.parseOfficialResult(result);
            String errCode = (String) map.get("errCode");
            String errMsg = (String)map.get("errMsg");

            // Only the code is checked; any data in the reply is ignored and the listener gets
            // null info.
            if("0".equals(errCode)) {
                TPFSdk.getInstance().onVerifyCode(10020, "获取验证码成功", null);
            } else {
                sendResult(errMsg);
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            sendResult(errMsg);
        }

        private void sendResult(String errMsg) {
            TPFSdk.getInstance().onVerifyCode(10021, errMsg,  null);
        }
    }
}
