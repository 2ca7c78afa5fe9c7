/*
 * Binds a phone number to a guest account. It posts the phone, SMS code, MD5-hashed password, id
 * and tokenL, with the device id and a sign, to the official login host. The callback gives the
 * bind listener 10050 when the code is "0", and 10051 with the error message otherwise, including
 * on transport failures.
 */
package com.telvonix.sdk.official.request;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.define.TPFUrl;
import com.telvonix.sdk.net.TPFHttpCallback;
import com.telvonix.sdk.official.OfficialParseHelper;
import com.telvonix.sdk.util.TPFDevice;
import com.telvonix.sdk.util.TPFMd5;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客账号绑定手机号
 *
 */
public class VisitorBindPhoneRequest extends LoginBaseRequest {

    private VisitorBindPhoneCallback callback = new VisitorBindPhoneCallback();

    public VisitorBindPhoneRequest(String areaId, String areaKey, TPFSdkInfo info) {
        super(areaId, areaKey, info);
    }

    @Override
    public String postBody() {
        JSONObject json = new JSONObject();

        String phone = info.getString("phoneNum");
        String verifyCode = info.getString("msgCode");
        String pwd = info.getString("password");
        // The password is hashed here without any emptiness check, unlike the register routes,
        // which leave out an empty password.
        pwd = TPFMd5.crypt(pwd);
        String tokenL = info.getString("tokenL");
        String id = info.getString("id");
        // Only the area id and tokenL are signed, e.g. "areaId=3tokenL=t" followed by the area
        // key; phone, code, password and id travel unsigned.
        String sign = "areaId=" + areaId + "tokenL=" + tokenL + areaKey;

        try {
            json.put("areaId", areaId);
            json.put("id", id);
            json.put("tokenL", tokenL);
            json.put("sign", TPFMd5.crypt(sign));

            // The number read from "phoneNum" is sent under the name "phone".
            json.put("phone", phone);
            json.put("msgCode", verifyCode);
            json.put("password", pwd);

            json.put("imei", TPFDevice.tpfUID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    @Override
    public String url() {
        return TPFUrl.Host.TPF_LOGIN + "/official/additional/binding/tourist/phone";
    }

    @Override
    public TPFHttpCallback callback() {
        return callback;
    }

    private static class VisitorBindPhoneCallback implements TPFHttpCallback {
        @Override
        public void onSuccess(String result) {
            Map<String, Object> map = OfficialParseHelper.parseOfficialResult(result);
            String errCode = (String) map.get("errCode");
            String errMsg = (String)map.get("errMsg");

            // Only the code decides success; no data is read from the reply, and null info goes to
            // the listener.
            if("0".equals(errCode)) {
                TPFSdk.getInstance().onBindAccountResult(10050, "账号绑定成功", null);
            } else {
                sendResult(errMsg);
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            sendResult(errMsg);
        }

        private void sendResult(String errMsg) {
            TPFSdk.getInstance().onBindAccountResult(10051, errMsg,  null);
        }
    }
}
