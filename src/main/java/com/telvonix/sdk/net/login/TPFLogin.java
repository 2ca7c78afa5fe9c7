/*
 * Sends three signed POSTs to the auth host and turns each reply into an SDK callback. channelAuth
 * gathers the app's version name, the app id, the channel id and the login app key from TPFSdk and
 * hands them to LoginAuthRequest. checkRealName and agreeProtocol share the private AuthRequest,
 * which differs between them only in path and callback. Replies are parsed with
 * OfficialParseHelper.parseLoginResult, and only an errCode equal to the string "0" counts as
 * success; any other reply, and any transport or HTTP failure, takes the failure code.
 */
package com.telvonix.sdk.net.login;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.define.TPFUrl;
import com.telvonix.sdk.net.TPFHttpCallback;
import com.telvonix.sdk.official.OfficialParseHelper;
import com.telvonix.sdk.official.request.LoginChannelBaseRequest;
import com.telvonix.sdk.util.TPFMd5;

import java.util.Map;

import org.json.JSONObject;

/**
 * Requests to the auth host: channel auth after a channel's login, the real-name check and the
 * user agreement.
 */
public class TPFLogin {

    /**
     * Id of the current login attempt, sent with its login_track events and channel auth.
     */
    public static String sLogId = "";

    private static TPFLogin instance;

    /**
     * Creates the single instance lazily; the second null check under the class lock stops two
     * threads that both saw null from each making one.
     */
    public static TPFLogin getInstance() {
        if (instance == null) {
            synchronized (TPFLogin.class) {
                if (instance == null) {
                    instance = new TPFLogin();
                }
            }
        }
        return instance;
    }

    private TPFLogin() {

    }

    /**
     * data is the channel's login data; the result comes through TPFUser.loginCallbackEx.
     */
    public void channelAuth(String data) {
        TPFSdk sdk = TPFSdk.getInstance();
        // Stays empty if the package lookup throws, and auth still goes ahead with the empty
        // version.
        String versionName = "";
        try {
            versionName = sdk.getContext().getPackageManager()
                    .getPackageInfo(sdk.getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The channel's data is parsed into a TPFSdkInfo and the request is posted at once;
        // nothing is returned here, and the outcome is left to LoginAuthRequest.
        new LoginAuthRequest(new TPFSdkInfo(data), versionName, sdk.getAppIDEx(), sdk.getChannelIDEx(),
                sdk.getTpfSdkConfigParam("tpf_login_app_key")).post();
    }

    /**
     * onRealNameVerifyEx(10060) with the reply's data, or onRealNameVerify(10061).
     */
    public void checkRealName(TPFSdkInfo info) {
        new AuthRequest("/auth/checkRealName", info, new TPFHttpCallback() {
            @Override
            public void onSuccess(String data) {
                Map<String, Object> map = OfficialParseHelper.parseLoginResult(data);
                if ("0".equals(map.get("errCode"))) {
                    // A reply with errCode "0" succeeds even without a data object; a null one is
                    // swapped for an empty JSONObject, so the listener gets a non-null extra.
                    JSONObject extra = (JSONObject) map.get("data");
                    TPFSdk.getInstance().onRealNameVerifyEx(10060, "success", null,
                            extra == null ? new JSONObject() : extra);
                } else {
                    // Reuses this callback's own onFailure, so a server refusal and an HTTP
                    // failure both end in 10061 with a message; the 0 passed as code is not read.
                    onFailure(0, (String) map.get("errMsg"));
                }
            }

            @Override
            public void onFailure(int code, String data) {
                TPFSdk.getInstance().onRealNameVerify(10061, data, null);
            }
        }).post();
    }

    /**
     * onUserProtoColResult 10140, or 10141 when refused.
     */
    public void agreeProtocol(TPFSdkInfo info) {
        new AuthRequest("/auth/agreeProtocol", info, new TPFHttpCallback() {
            @Override
            public void onSuccess(String data) {
                Map<String, Object> map = OfficialParseHelper.parseLoginResult(data);
                if ("0".equals(map.get("errCode"))) {
                    TPFSdk.getInstance().onUserProtoColResult(10140, "success", null);
                } else {
                    // Takes the same path as a failed request and ends in
                    // onUserProtoColResult(10141, errMsg).
                    onFailure(0, (String) map.get("errMsg"));
                }
            }

            @Override
            public void onFailure(int code, String data) {
                TPFSdk.getInstance().onUserProtoColResult(10141, data, null);
            }
        }).post();
    }

    /**
     * Signed the way channel auth is: MD5 of appId, channelId, the data and the login app key.
     */
    private static class AuthRequest extends LoginChannelBaseRequest {
        /**
         * Appended to TPF_LOGIN_AUTH, e.g. "/auth/agreeProtocol".
         */
        private final String path;
        private final TPFHttpCallback callback;

        AuthRequest(String path, TPFSdkInfo info, TPFHttpCallback callback) {
            super(info);
            this.path = path;
            this.callback = callback;
        }

        @Override
        public String postBody() {
            String data = info.toJson();
            TPFSdkInfo body = new TPFSdkInfo();
            body.put("extension", data);
            // The parts join with no separator: appId A1, channelId 7, data {"a":1} and key K sign
            // the text appId=A1channelId=7{"a":1}K. The same data string goes out under extension.
            // info, appId, channelId and loginAppKey come from LoginChannelBaseRequest.
            body.put("sign", TPFMd5.crypt("appId=" + appId + "channelId=" + channelId + data + loginAppKey));
            return body.toJson();
        }

        @Override
        public String url() {
            return TPFUrl.Host.TPF_LOGIN_AUTH + path;
        }

        @Override
        public TPFHttpCallback callback() {
            return callback;
        }
    }
}
