/*
 * Registers a new account by one of four routes chosen by the integer "type" in the request info:
 * 0 plain account, 1 phone, 2 email, any other value guest. postBody and url switch on the same
 * value, so each body goes to its matching endpoint. Every body carries the area id, device brand,
 * device id and an MD5 sign of the area id, the identifying field and the area key; any password
 * given is MD5-hashed first. The callback hides the SDK dialog, then reports account, type and id
 * (10010) or the error message (10011).
 */
package com.telvonix.sdk.official.request;

import android.text.TextUtils;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.define.TPFUrl;
import com.telvonix.sdk.net.TPFHttpCallback;
import com.telvonix.sdk.official.OfficialParseHelper;
import com.telvonix.sdk.official.OfficialSDK;
import com.telvonix.sdk.util.TPFDevice;
import com.telvonix.sdk.util.TPFMd5;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册请求
 */
public class RegisterRequest extends LoginBaseRequest {

    /**
     * Static, so one value is shared by every RegisterRequest; each body builder overwrites it
     * with the account being registered.
     */
    private static String account;
    private RegisterCallback callback = new RegisterCallback();

    public RegisterRequest(String areaId, String areaKey, TPFSdkInfo info) {
        super(areaId, areaKey, info);
    }

    @Override
    public String postBody() {

        String body;
        // url() reads the same entry again; both must see the same type for the body and the
        // endpoint to match.
        int type = info.getInt("type");
        // 0: 账号, 1: 手机, 2: 邮箱, 其他: 游客
        switch (type) {
            case 0:
                body = getAccountRegisterBody();
                break;
            case 1:
                body = getPhoneRegisterBody();
                break;
            case 2:
                body = getEmailRegisterBody();
                break;
            default:
                body = getVisitorRegisterBody();
                break;
        }
        return body;
    }

    private String getEmailRegisterBody() {
        account = info.getString("account");
        String pwd = info.getString("password");
        String code = info.getString("msgCode");

        String sign = "areaId=" + areaId + "email=" + account + areaKey;

        JSONObject json = new JSONObject();
        try {
            json.put("areaId", areaId);
            json.put("phone", TPFDevice.getDeviceBrand());
            json.put("imei", TPFDevice.tpfUID);
            json.put("sign", TPFMd5.crypt(sign));

            json.put("email", account);

            // Password and code are optional on the email route; an empty or null value leaves the
            // field out of the body.
            if(!TextUtils.isEmpty(pwd)) {
                json.put("password", TPFMd5.crypt(pwd));
            }

            if(!TextUtils.isEmpty(code)) {
                json.put("msgCode", code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    private String getVisitorRegisterBody() {
        // The guest account name is the device id followed by the current millis, so repeat guest
        // registrations on one device differ by time, e.g. id "abc" at millis 42 gives "abc42".
        account = TPFDevice.getUniqueDeviceId(true) + System.currentTimeMillis();
        String sign = "areaId=" + areaId + "account=" + account + areaKey;

        JSONObject json = new JSONObject();
        try {
            json.put("areaId", areaId);
            json.put("account", account);
            json.put("phone", TPFDevice.getDeviceBrand());
            json.put("imei", TPFDevice.tpfUID);
            json.put("sign", TPFMd5.crypt(sign));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    private String getPhoneRegisterBody() {
        String phone = info.getString("phoneNum");
        account = phone;
        String pwd = info.getString("password");
        String code = info.getString("msgCode");

        // The phone is signed under the label "sphoneNum" while the body field is named
        // "phoneNum".
        String sign = "areaId=" + areaId + "sphoneNum=" + phone + areaKey;

        JSONObject json = new JSONObject();
        try {
            json.put("areaId", areaId);
            json.put("phone", TPFDevice.getDeviceBrand());
            json.put("imei", TPFDevice.tpfUID);
            json.put("sign", TPFMd5.crypt(sign));

            json.put("phoneNum", phone);
            // Unlike the email route, msgCode is put here without an emptiness check.
            json.put("msgCode", code);

            if(!TextUtils.isEmpty(pwd)) {
                json.put("password", TPFMd5.crypt(pwd));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    private String getAccountRegisterBody() {
        account = info.getString("account");
        String pwd = info.getString("password");

        // The account route signs only the area id and account; a password, if given, is hashed
        // and sent outside the sign.
        String sign = "areaId=" + areaId + "account=" + account + areaKey;

        JSONObject json = new JSONObject();
        try {
            json.put("areaId", areaId);
            json.put("phone", TPFDevice.getDeviceBrand());
            json.put("imei", TPFDevice.tpfUID);
            json.put("sign", TPFMd5.crypt(sign));

            json.put("account", account);
            if(!TextUtils.isEmpty(pwd)) {
                json.put("password", TPFMd5.crypt(pwd));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    @Override
    public String url() {
        // Mirrors the postBody switch: 0, 1 and 2 pick the account, phone and email endpoints, and
        // every other value picks the tourist endpoint.
        int type = info.getInt("type");
        switch (type) {
            case 0:
                return TPFUrl.Host.TPF_LOGIN + "/official/register/register";
            case 1:
                return TPFUrl.Host.TPF_LOGIN + "/official/register/phone";
            case 2:
                return TPFUrl.Host.TPF_LOGIN + "/official/register/email";
            default:
                return TPFUrl.Host.TPF_LOGIN + "/official/register/tourist";
        }
    }

    @Override
    public TPFHttpCallback callback() {
        return callback;
    }

    private static class RegisterCallback implements TPFHttpCallback {
        @Override
        public void onSuccess(String result) {
            // The dialog is hidden first, on both success and transport failure, before any
            // listener is told.
            OfficialSDK.getInstance().hideDialog();

            Map<String, Object> map = OfficialParseHelper.parseOfficialResult(result);
            String errCode = (String) map.get("errCode");
            String errMsg = (String)map.get("errMsg");
            JSONObject extra = (JSONObject) map.get("data");

            // Success needs both a "0" code and a data object; otherwise the server's message is
            // sent as a failure.
            if("0".equals(errCode) && extra != null) {
                JSONObject json = new JSONObject();
                try {
                    // optString yields "" for missing keys, so the result JSON always carries all
                    // three fields.
                    json.put("Account", extra.optString("account"));
                    json.put("AccountType", extra.optString("type"));
                    json.put("Id", extra.optString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Success goes through the Ex variant with the built JSON and null info; failure
                // uses the plain onRegisterResult.
                TPFSdk.getInstance().onRegisterResultEx(10010, "注册成功",
                        null, json);
            } else {
                sendResult(errMsg);
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            OfficialSDK.getInstance().hideDialog();
            sendResult(errMsg);
        }

        private void sendResult(String errMsg) {
            TPFSdk.getInstance().onRegisterResult(10011, errMsg,  null);
        }
    }
}
