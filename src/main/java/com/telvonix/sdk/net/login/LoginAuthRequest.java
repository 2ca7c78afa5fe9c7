/*
 * Sends a signed channel login-auth request and turns the server's reply into a login result for
 * TPFUser. header() carries appId and channelId. postBody() turns the SDK info into JSON, signs it
 * with an MD5 over appId, channelId, that JSON and the login key, and wraps it with the client
 * version, the device id and an extra block. The callback is built in the constructor from the
 * same info object. On success, on a parse failure and on a transport failure alike, it ends in
 * TPFUser.loginCallbackEx, and for the official SDK it copies several fields from that info into
 * the result.
 */
package com.telvonix.sdk.net.login;

import android.text.TextUtils;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.define.TPFUrl;
import com.telvonix.sdk.module.TPFUser;
import com.telvonix.sdk.net.TPFHttpCallback;
import com.telvonix.sdk.okhttp.BaseRequest;
import com.telvonix.sdk.util.TPFDevice;
import com.telvonix.sdk.util.TPFMd5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAuthRequest extends BaseRequest {

    private TPFSdkInfo info;
    private String appId;
    private final String versionName;
    private final String channelId;
    private String loginAppKey;
    private LoginAuthCallback callback;

    /**
     * The callback is created once here and shares the info object that postBody() serializes, so
     * the Extra fields it fills later come from the same data that was sent.
     */
    LoginAuthRequest(TPFSdkInfo info, String versionName, String appId, String channelId, String loginAppKey) {
        this.info = info;
        this.versionName = versionName;
        this.appId = appId;
        this.channelId = channelId;
        this.loginAppKey = loginAppKey;
        callback = new LoginAuthCallback(info);
    }

    @Override
    public Map<String, String> header() {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("channelId", channelId);
        return map;
    }

    @Override
    public String postBody() {
        String data = info.toJson();
        // The signed text joins the fields with no separators. For appId "A1", channelId "C2",
        // data {"x":"1"} and key K it is appId=A1channelId=C2{"x":"1"}K, which is MD5-hashed and
        // lowercased.
        String signOri = "appId=" +
                appId +
                "channelId=" +
                channelId +
                data +
                loginAppKey;
        String sign = TPFMd5.crypt(signOri).toLowerCase();

        TPFSdkInfo requestInfo = new TPFSdkInfo();
        // extension holds the exact JSON string that went into the signature, so the server can
        // recompute the sign from it.
        requestInfo.put("extension", data);
        requestInfo.put("sign", sign);
        requestInfo.put("clientVersion", versionName);
        requestInfo.put("deviceId", TPFDevice.getUniqueDeviceId(true));

        // extraInfo() returns JSON text, which is put here as the value of extra; deviceId
        // therefore appears both at the top level and inside extra.
        requestInfo.put("extra", extraInfo());

        return requestInfo.toJson();
    }

    /**
     * The local info shadows the request's info field; this builds a separate object carrying
     * network type, the login log id, device id and the background app id.
     */
    private String extraInfo() {
        TPFSdkInfo info = new TPFSdkInfo();
        info.put("net",TPFDevice.getNetworkType());
        info.put("extra",TPFLogin.sLogId);
        info.put("deviceId",TPFDevice.getUniqueDeviceId(true));
        //优先取配置的 tpf_bg_app_id，为空时使用 AppIDEx
        String bgAppId = TPFSdk.getInstance().getTpfSdkConfigParam("tpf_bg_app_id");
        if(TextUtils.isEmpty(bgAppId)){
            bgAppId = TPFSdk.getInstance().getAppIDEx();
        }
        info.put("bdAppId", bgAppId);
        return info.toJson();
    }

    @Override
    public String url() {
        return TPFUrl.Host.TPF_LOGIN_AUTH + "/auth/channelAuth";
    }

    @Override
    public TPFHttpCallback callback() {
        return callback;
    }


    /**
     * Static, so it keeps no reference to the request; it holds only the request's info as param,
     * which the official branch reads.
     */
    private static class LoginAuthCallback implements TPFHttpCallback {

        private TPFSdkInfo param;

        LoginAuthCallback(TPFSdkInfo param) {
            this.param = param;
        }

        @Override
        public void onSuccess(String data) {
            // errorCode starts at 5 and becomes 4 only once meta.errCode is 0 and a data object
            // exists. For a reply {"meta":{"errCode":1001,"errMsg":"x"}} the result is SdkErrCode
            // 1001, SdkErrMsg x and ErrorCode 5. For text that is not JSON it is SdkErrCode -1, an
            // empty message and ErrorCode 5.
            int errCode = -1;
            String errMsg = "";
            int errorCode = 5;
            TPFSdkInfo info = new TPFSdkInfo();
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject meta = jsonObject.optJSONObject("meta");
                // A reply without meta, or a success without a data object below, goes through
                // the catch and is reported as a failed login.
                if (meta == null) {
                    throw new JSONException("no meta");
                }
                // optInt gives 0 when errCode is absent, so a meta without errCode takes the
                // success branch.
                errCode = meta.optInt("errCode");
                errMsg = meta.optString("errMsg");

                if (errCode == 0) { //服务器返回登录成功
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    // With errCode 0 but no data, this throws before errorCode is set to 4, so the
                    // result reports SdkErrCode 0 together with ErrorCode 5.
                    if (dataObj == null) {
                        throw new JSONException("no data");
                    }
                    //服务器返回data
                    errorCode = 4;
                    String extension = dataObj.optString("extension");
                    String userId = dataObj.optString("id");
                    String channelId = dataObj.optString("channelId");
                    String channelToken = dataObj.optString("token");
                    String s2sUid = dataObj.optString("channelUid");
                    // lawInfo defaults to "0" and newFlg to false when the server omits them.
                    String lawInfo = dataObj.optString("lawInfo", "0");
                    boolean newAccount = dataObj.optBoolean("newFlg");

                    info.put("UserId", userId);
                    info.put("NewAccount", String.valueOf(newAccount));

                    // The official SDK gets a single nested Extra object that mixes server fields
                    // with fields taken from the request info (tokenL, token, id, account, ssFlg,
                    // relatePhone, actived). Other channels get flat top-level keys instead.
                    if (TPFSdk.getInstance().isOfficial()) {
                        //官方 sdk 特殊处理
                        JSONObject extra = new JSONObject();

                        extra.put("UserId",userId);
                        extra.put("ChannelId",channelId);
                        extra.put("Token",channelToken);
                        extra.put("TokenL",param.getString("tokenL"));
                        extra.put("GuestToken",param.getString("token"));

                        extra.put("Id",param.getString("id"));
                        extra.put("Account",param.getString("account"));
                        extra.put("LawInfo",lawInfo);

                        extra.put("SSFlg",param.getString("ssFlg"));
                        extra.put("RelatePhone",param.getString("relatePhone"));
                        extra.put("Actived",param.getString("actived"));


                        // When extension is empty, is not JSON or has no identity object, an empty
                        // object comes back, so IdCard and RealName are set to empty strings.
                        JSONObject identity = extractIdentity(extension);
                        extra.put("IdCard",identity.optString("idCard"));
                        extra.put("RealName",identity.optString("realName"));


                        info.putJson("Extra",extra);

                    } else {
                        //第三方 渠道常规处理
                        info.put("SdkExtra", extension);
                        info.put("ChannelId", channelId);
                        info.put("Token", channelToken);
                        info.put("ChannelUid", s2sUid);
                        info.put("LawInfo", lawInfo);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // These four keys are added on every path, including after a parse failure, so the
            // receiver always gets an error code and a message.
            info.put("channelAuth", "true");
            info.put("SdkErrCode", String.valueOf(errCode));
            info.put("SdkErrMsg", errMsg);
            info.put("ErrorCode", String.valueOf(errorCode));
            TPFUser.getInstance().loginCallbackEx(info);

        }

        //从 extension 中提取 identity 对象，取不到时返回空对象
        private JSONObject extractIdentity(String extension) {
            try {
                JSONObject object = new JSONObject(extension).optJSONObject("identity");
                if (object != null) {
                    return object;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }

        /**
         * The transport error code goes into SdkErrCode with the response text as the message, and
         * ErrorCode is always 5.
         */
        @Override
        public void onFailure(int errorCode, String data) {
            TPFSdkInfo info = new TPFSdkInfo();
            info.put("channelAuth", "true");
            info.put("SdkErrCode", Integer.toString(errorCode));
            info.put("SdkErrMsg", data);
            info.put("ErrorCode", String.valueOf(5));
            TPFUser.getInstance().loginCallbackEx(info);
        }
    }
}
