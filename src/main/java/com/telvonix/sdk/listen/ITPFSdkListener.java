/*
 * Callback interface through which the SDK reports the outcome of each operation. Most methods
 * carry a result code, a message and the TPFSdkInfo of the call. The Ex variants add a JSONObject
 * of extra data beside those fields. Download, progress and permission callbacks carry no message.
 * onInternalCallback and onPluginNotify carry only strings, and one onSwitchAccount carries
 * nothing at all.
 */
package com.telvonix.sdk.listen;

import com.telvonix.sdk.define.TPFSdkInfo;

import org.json.JSONObject;

/**
 * Every result the SDK reports. TPFDefaultSdkListener implements them all.
 */
public interface ITPFSdkListener {

    void onInitResult(int resultCode, String msg, TPFSdkInfo sdkInfo);

    void onRegisterResult(int resultCode, String msg, TPFSdkInfo sdkInfo);

    /**
     * Same first three parameters as onRegisterResult plus the JSON extras; an implementer must
     * supply both forms.
     */
    void onRegisterResultEx(int resultCode, String msg, TPFSdkInfo sdkInfo, JSONObject sdkExtra);

    void onBindAccountResult(int resultCode, String msg, TPFSdkInfo sdkInfo);

    void onPwdChangeResult(int resultCode, String msg, TPFSdkInfo sdkInfo);

    void onLoginResult(int resultCode, String msg, TPFSdkInfo sdkInfo);

    void onLoginResultEx(int resultCode, String msg, TPFSdkInfo sdkInfo, JSONObject sdkExtra);

    void onLogoutResult(int resultCode, String msg, TPFSdkInfo sdkInfo);

    void onRealNameVerify(int resultCode, String msg, TPFSdkInfo sdkInfo);

    void onRealNameVerifyEx(int resultCode, String msg, TPFSdkInfo sdkInfo, JSONObject sdkExtra);

    void onPayResult(int resultCode, String msg, TPFSdkInfo sdkInfo);

    void onExitResult(int resultCode, String msg, TPFSdkInfo sdkInfo);

    void onShareResult(int resultCode, String msg, TPFSdkInfo sdkInfo);

    /**
     * Unlike the other result callbacks, ad results always come with the JSON extras and have no
     * plain form.
     */
    void onAdResult(int resultCode, String msg, TPFSdkInfo sdkInfo, JSONObject sdkExtra);

    void onCommonResult(int resultCode, String msg, String key, TPFSdkInfo sdkInfo);

    /**
     * Carries the key and JSON extras but, unlike onCommonResult, no TPFSdkInfo.
     */
    void onCommonResultEx(int resultCode, String msg, String key, JSONObject sdkExtra);

    /**
     * Two overloads, one without data and one with a JSON string; both must be implemented.
     */
    void onSwitchAccount();

    void onSwitchAccount(String json);

    void onDownloadResult(int resultCode, TPFSdkInfo sdkInfo);

    void onDownloadProgress(TPFSdkInfo sdkInfo);

    /**
     * The Ex download callbacks take exactly the same parameters as the plain ones above.
     */
    void onDownloadResultEx(int resultCode, TPFSdkInfo sdkInfo);

    void onDownloadProgressEx(TPFSdkInfo sdkInfo);

    /**
     * Result code and info only, with no message string.
     */
    void onPermissionsResult(int resultCode, TPFSdkInfo sdkInfo);

    void onScanQRCodeResult(int resultCode, String msg, TPFSdkInfo sdkInfo);

    void onVerifyCodeResult(int resultCode, String msg, TPFSdkInfo sdkInfo);

    /**
     * Both arguments are plain strings; no result code is passed.
     */
    void onInternalCallback(String key, String param);

    void onPluginNotify(String msg);

    void onQueryPhoneResult(int resultCode, String msg, TPFSdkInfo sdkInfo);

    void onVerifyCodeCheckResult(int resultCode, String msg, TPFSdkInfo sdkInfo);

    void onBindPhoneResult(int resultCode, String msg, TPFSdkInfo sdkInfo);

    void onGiftCodeResult(int resultCode, String msg, TPFSdkInfo sdkInfo);

    void onUserProtoColResult(int resultCode, String msg, TPFSdkInfo sdkInfo);
}
