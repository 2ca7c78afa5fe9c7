/*
 * Changes the password of a signed-in account through the official change_pass path. postBody
 * hashes both the old and the new password, signs the area id, id and new hash with the area key,
 * and posts all of them. The static callback parses the reply with parseOfficialResult and calls
 * TPFSdk.onPwdChangeResult with 10040 and a fixed message on success, or 10041 with the error text
 * on failure.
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

public class ModifyPwdRequest extends LoginBaseRequest {

    private ModifyPwdCallback callback = new ModifyPwdCallback();

    public ModifyPwdRequest(String areaId, String areaKey, TPFSdkInfo info) {
        super(areaId, areaKey, info);
    }

    @Override
    public String postBody() {
        String id = info.getString("id");
        String pwd = info.getString("password");
        String newPwd = info.getString("newPassword");
        // Both passwords are hashed before use. The old password hash goes only into the body; the
        // signed text covers just the new password hash.
        pwd = TPFMd5.crypt(pwd);
        newPwd = TPFMd5.crypt(newPwd);

        String sign = "areaId=" + areaId +
                "id=" + id +
                "newPassword=" + newPwd +
                areaKey;

        JSONObject obj = new JSONObject();
        try {
            obj.put("areaId", areaId);
            obj.put("sign", TPFMd5.crypt(sign));
            obj.put("id", id);
            obj.put("newPassword", newPwd);
            obj.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public String url() {
        return TPFUrl.Host.TPF_LOGIN + "/official/additional/change_pass";
    }

    @Override
    public TPFHttpCallback callback() {
        return callback;
    }

    private static class ModifyPwdCallback implements TPFHttpCallback {

        @Override
        public void onSuccess(String resp) {
            Map<String, Object> map = OfficialParseHelper.parseOfficialResult(resp);
            String errCode = (String) map.get("errCode");
            String errMsg = (String) map.get("errMsg");
            if ("0".equals(errCode)) {
                // On success the server's errMsg is ignored in favor of a fixed text.
                TPFSdk.getInstance().onPwdChangeResult(10040,
                        "修改密码成功", null);
            } else {
                sendResult(errMsg);
            }
        }

        @Override
        public void onFailure(int code, String error) {
            // The failure code is dropped, so callers cannot tell a network error from a rejected
            // change except by its text.
            sendResult(error);
        }

        private void sendResult(String errMsg) {
            TPFSdk.getInstance().onPwdChangeResult(10041, errMsg, null);
        }
    }

}
