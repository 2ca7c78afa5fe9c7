/*
 * Turns every SDK listener callback into one JSON string for the ITPFUnityCallback given at
 * construction, keyed by the callback's method name. Each override passes only the parts its
 * callback has to the private send and leaves the rest null. send builds the JSON and delivers it
 * synchronously, and only after that does the override call super. ResultCode is boxed so that
 * callbacks without a code, such as onSwitchAccount, can leave it out.
 */
package com.telvonix.sdk.unity;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.listen.TPFDefaultSdkListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener TPFUnitySdk sets: each callback goes to Unity under its own method name, as the SDK
 * raised it, as {"ResultCode":n,"Msg":"..","SdkInfo":{..},"SdkExtra":{..},"Key":".."}, absent parts
 * left out; then the default reporting (super) runs.
 */
public class TPFUnitySdkListener extends TPFDefaultSdkListener {

    /**
     * Gets every JSON this listener builds, with one call per SDK callback.
     */
    private final ITPFUnityCallback callback;

    public TPFUnitySdkListener(ITPFUnityCallback callback) {
        this.callback = callback;
    }

    /**
     * Any of resultCode, msg, key, sdkInfo and sdkExtra may be null; e.g. onCommonResult(51,
     * "success", "CommonEventKey_QueryOrderList", info) yields
     * {"ResultCode":51,"Msg":"success","SdkInfo":{..},"Key":"CommonEventKey_QueryOrderList"}.
     */
    private void send(String methodName, Integer resultCode, String msg, String key, TPFSdkInfo sdkInfo,
                      JSONObject sdkExtra) {
        JSONObject json = new JSONObject();
        try {
            // A null value leaves its key out.
            json.put("ResultCode", resultCode);
            json.put("Msg", msg);
            // sdkInfo is reparsed from its JSON text so it nests as an object, not a quoted
            // string; if that text is not valid JSON, the JSONException skips SdkExtra and Key.
            json.put("SdkInfo", sdkInfo == null ? null : new JSONObject(sdkInfo.toJson()));
            json.put("SdkExtra", sdkExtra);
            json.put("Key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached even after a JSONException, so Unity still receives a call carrying whatever
        // parts were put.
        callback.sendCallback(methodName, json.toString());
    }

    @Override
    public void onInitResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        // Sending before super means Unity sees the result before the default reporting runs for
        // it.
        send("onInitResult", resultCode, msg, null, sdkInfo, null);
        super.onInitResult(resultCode, msg, sdkInfo);
    }

    @Override
    public void onRegisterResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        send("onRegisterResult", resultCode, msg, null, sdkInfo, null);
        super.onRegisterResult(resultCode, msg, sdkInfo);
    }

    @Override
    public void onRegisterResultEx(int resultCode, String msg, TPFSdkInfo sdkInfo, JSONObject sdkExtra) {
        // The Ex variants add sdkExtra as a nested SdkExtra object beside SdkInfo.
        send("onRegisterResultEx", resultCode, msg, null, sdkInfo, sdkExtra);
        super.onRegisterResultEx(resultCode, msg, sdkInfo, sdkExtra);
    }

    @Override
    public void onBindAccountResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        send("onBindAccountResult", resultCode, msg, null, sdkInfo, null);
        super.onBindAccountResult(resultCode, msg, sdkInfo);
    }

    @Override
    public void onPwdChangeResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        send("onPwdChangeResult", resultCode, msg, null, sdkInfo, null);
        super.onPwdChangeResult(resultCode, msg, sdkInfo);
    }

    @Override
    public void onLoginResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        send("onLoginResult", resultCode, msg, null, sdkInfo, null);
        super.onLoginResult(resultCode, msg, sdkInfo);
    }

    @Override
    public void onLogoutResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        send("onLogoutResult", resultCode, msg, null, sdkInfo, null);
        super.onLogoutResult(resultCode, msg, sdkInfo);
    }

    @Override
    public void onRealNameVerify(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        send("onRealNameVerify", resultCode, msg, null, sdkInfo, null);
        super.onRealNameVerify(resultCode, msg, sdkInfo);
    }

    @Override
    public void onRealNameVerifyEx(int resultCode, String msg, TPFSdkInfo sdkInfo, JSONObject sdkExtra) {
        // The 10060 success from TPFLogin.checkRealName arrives as
        // {"ResultCode":10060,"Msg":"success","SdkExtra":{..}}, with no SdkInfo since that call
        // passes null.
        send("onRealNameVerifyEx", resultCode, msg, null, sdkInfo, sdkExtra);
        super.onRealNameVerifyEx(resultCode, msg, sdkInfo, sdkExtra);
    }

    @Override
    public void onPayResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        send("onPayResult", resultCode, msg, null, sdkInfo, null);
        super.onPayResult(resultCode, msg, sdkInfo);
    }

    @Override
    public void onExitResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        send("onExitResult", resultCode, msg, null, sdkInfo, null);
        super.onExitResult(resultCode, msg, sdkInfo);
    }

    @Override
    public void onAdResult(int resultCode, String msg, TPFSdkInfo sdkInfo, JSONObject sdkExtra) {
        send("onAdResult", resultCode, msg, null, sdkInfo, sdkExtra);
        super.onAdResult(resultCode, msg, sdkInfo, sdkExtra);
    }

    @Override
    public void onCommonResult(int resultCode, String msg, String key, TPFSdkInfo sdkInfo) {
        send("onCommonResult", resultCode, msg, key, sdkInfo, null);
        super.onCommonResult(resultCode, msg, key, sdkInfo);
    }

    @Override
    public void onCommonResultEx(int resultCode, String msg, String key, JSONObject sdkExtra) {
        // No SdkInfo is sent here; e.g. a made order from OrderRequest arrives with ResultCode 47,
        // Key CommonEventKey_PrePay and SdkExtra {"Extra":".."}.
        send("onCommonResultEx", resultCode, msg, key, null, sdkExtra);
        super.onCommonResultEx(resultCode, msg, key, sdkExtra);
    }

    @Override
    public void onSwitchAccount() {
        // Every part is null, so Unity gets onSwitchAccount with "{}".
        send("onSwitchAccount", null, null, null, null, null);
        super.onSwitchAccount();
    }

    @Override
    public void onDownloadResult(int resultCode, TPFSdkInfo sdkInfo) {
        // There is no message here, so the JSON carries only ResultCode and SdkInfo.
        send("onDownloadResult", resultCode, null, null, sdkInfo, null);
        super.onDownloadResult(resultCode, sdkInfo);
    }

    @Override
    public void onDownloadProgress(TPFSdkInfo sdkInfo) {
        // Progress has no code, so only SdkInfo is sent.
        send("onDownloadProgress", null, null, null, sdkInfo, null);
        super.onDownloadProgress(sdkInfo);
    }

    @Override
    public void onPermissionsResult(int resultCode, TPFSdkInfo sdkInfo) {
        // As with onDownloadResult, there is no Msg.
        send("onPermissionsResult", resultCode, null, null, sdkInfo, null);
        super.onPermissionsResult(resultCode, sdkInfo);
    }

    @Override
    public void onScanQRCodeResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        send("onScanQRCodeResult", resultCode, msg, null, sdkInfo, null);
        super.onScanQRCodeResult(resultCode, msg, sdkInfo);
    }

    @Override
    public void onVerifyCodeResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        send("onVerifyCodeResult", resultCode, msg, null, sdkInfo, null);
        super.onVerifyCodeResult(resultCode, msg, sdkInfo);
    }

    @Override
    public void onPluginNotify(String msg) {
        // The notice travels as Msg alone, with no ResultCode.
        send("onPluginNotify", null, msg, null, null, null);
        super.onPluginNotify(msg);
    }

    @Override
    public void onQueryPhoneResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        send("onQueryPhoneResult", resultCode, msg, null, sdkInfo, null);
        super.onQueryPhoneResult(resultCode, msg, sdkInfo);
    }

    @Override
    public void onVerifyCodeCheckResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        send("onVerifyCodeCheckResult", resultCode, msg, null, sdkInfo, null);
        super.onVerifyCodeCheckResult(resultCode, msg, sdkInfo);
    }

    @Override
    public void onBindPhoneResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        send("onBindPhoneResult", resultCode, msg, null, sdkInfo, null);
        super.onBindPhoneResult(resultCode, msg, sdkInfo);
    }

    @Override
    public void onGiftCodeResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        send("onGiftCodeResult", resultCode, msg, null, sdkInfo, null);
        super.onGiftCodeResult(resultCode, msg, sdkInfo);
    }

    @Override
    public void onUserProtoColResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        // TPFLogin.agreeProtocol's 10140 or 10141 reaches Unity here, with no SdkInfo since that
        // call passes null.
        send("onUserProtoColResult", resultCode, msg, null, sdkInfo, null);
        super.onUserProtoColResult(resultCode, msg, sdkInfo);
    }
}
