package com.telvonix.sdk.unity;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.listen.TPFDefaultSdkListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener TPFUnitySdk sets: each callback keeps the default reporting (super), then goes to
 * Unity under its own method name as
 * {"ResultCode":n,"Msg":"..","SdkInfo":{..},"SdkExtra":{..},"Key":".."}, absent parts left out.
 */
public class TPFUnitySdkListener extends TPFDefaultSdkListener {

    private final ITPFUnityCallback callback;

    public TPFUnitySdkListener(ITPFUnityCallback callback) {
        this.callback = callback;
    }

    private void send(String methodName, Integer resultCode, String msg, String key, TPFSdkInfo sdkInfo,
                      JSONObject sdkExtra) {
        JSONObject json = new JSONObject();
        try {
            // A null value leaves its key out.
            json.put("ResultCode", resultCode);
            json.put("Msg", msg);
            json.put("SdkInfo", sdkInfo == null ? null : new JSONObject(sdkInfo.toJson()));
            json.put("SdkExtra", sdkExtra);
            json.put("Key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.sendCallback(methodName, json.toString());
    }

    @Override
    public void onInitResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        super.onInitResult(resultCode, msg, sdkInfo);
        send("onInitResult", resultCode, msg, null, sdkInfo, null);
    }

    @Override
    public void onRegisterResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        super.onRegisterResult(resultCode, msg, sdkInfo);
        send("onRegisterResult", resultCode, msg, null, sdkInfo, null);
    }

    @Override
    public void onRegisterResultEx(int resultCode, String msg, TPFSdkInfo sdkInfo, JSONObject sdkExtra) {
        super.onRegisterResultEx(resultCode, msg, sdkInfo, sdkExtra);
        send("onRegisterResultEx", resultCode, msg, null, sdkInfo, sdkExtra);
    }

    @Override
    public void onBindAccountResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        super.onBindAccountResult(resultCode, msg, sdkInfo);
        send("onBindAccountResult", resultCode, msg, null, sdkInfo, null);
    }

    @Override
    public void onPwdChangeResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        super.onPwdChangeResult(resultCode, msg, sdkInfo);
        send("onPwdChangeResult", resultCode, msg, null, sdkInfo, null);
    }

    @Override
    public void onLoginResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        super.onLoginResult(resultCode, msg, sdkInfo);
        send("onLoginResult", resultCode, msg, null, sdkInfo, null);
    }

    @Override
    public void onLogoutResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        super.onLogoutResult(resultCode, msg, sdkInfo);
        send("onLogoutResult", resultCode, msg, null, sdkInfo, null);
    }

    @Override
    public void onRealNameVerify(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        super.onRealNameVerify(resultCode, msg, sdkInfo);
        send("onRealNameVerify", resultCode, msg, null, sdkInfo, null);
    }

    @Override
    public void onRealNameVerifyEx(int resultCode, String msg, TPFSdkInfo sdkInfo, JSONObject sdkExtra) {
        super.onRealNameVerifyEx(resultCode, msg, sdkInfo, sdkExtra);
        send("onRealNameVerifyEx", resultCode, msg, null, sdkInfo, sdkExtra);
    }

    @Override
    public void onPayResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        super.onPayResult(resultCode, msg, sdkInfo);
        send("onPayResult", resultCode, msg, null, sdkInfo, null);
    }

    @Override
    public void onExitResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        super.onExitResult(resultCode, msg, sdkInfo);
        send("onExitResult", resultCode, msg, null, sdkInfo, null);
    }

    @Override
    public void onAdResult(int resultCode, String msg, TPFSdkInfo sdkInfo, JSONObject sdkExtra) {
        super.onAdResult(resultCode, msg, sdkInfo, sdkExtra);
        send("onAdResult", resultCode, msg, null, sdkInfo, sdkExtra);
    }

    @Override
    public void onCommonResult(int resultCode, String msg, String key, TPFSdkInfo sdkInfo) {
        super.onCommonResult(resultCode, msg, key, sdkInfo);
        send("onCommonResult", resultCode, msg, key, sdkInfo, null);
    }

    @Override
    public void onCommonResultEx(int resultCode, String msg, String key, JSONObject sdkExtra) {
        super.onCommonResultEx(resultCode, msg, key, sdkExtra);
        send("onCommonResultEx", resultCode, msg, key, null, sdkExtra);
    }

    @Override
    public void onSwitchAccount() {
        super.onSwitchAccount();
        send("onSwitchAccount", null, null, null, null, null);
    }

    @Override
    public void onDownloadResult(int resultCode, TPFSdkInfo sdkInfo) {
        super.onDownloadResult(resultCode, sdkInfo);
        send("onDownloadResult", resultCode, null, null, sdkInfo, null);
    }

    @Override
    public void onDownloadProgress(TPFSdkInfo sdkInfo) {
        super.onDownloadProgress(sdkInfo);
        send("onDownloadProgress", null, null, null, sdkInfo, null);
    }

    @Override
    public void onPermissionsResult(int resultCode, TPFSdkInfo sdkInfo) {
        super.onPermissionsResult(resultCode, sdkInfo);
        send("onPermissionsResult", resultCode, null, null, sdkInfo, null);
    }

    @Override
    public void onScanQRCodeResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        super.onScanQRCodeResult(resultCode, msg, sdkInfo);
        send("onScanQRCodeResult", resultCode, msg, null, sdkInfo, null);
    }

    @Override
    public void onVerifyCodeResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        super.onVerifyCodeResult(resultCode, msg, sdkInfo);
        send("onVerifyCodeResult", resultCode, msg, null, sdkInfo, null);
    }

    @Override
    public void onPluginNotify(String msg) {
        super.onPluginNotify(msg);
        send("onPluginNotify", null, msg, null, null, null);
    }

    @Override
    public void onQueryPhoneResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        super.onQueryPhoneResult(resultCode, msg, sdkInfo);
        send("onQueryPhoneResult", resultCode, msg, null, sdkInfo, null);
    }

    @Override
    public void onVerifyCodeCheckResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        super.onVerifyCodeCheckResult(resultCode, msg, sdkInfo);
        send("onVerifyCodeCheckResult", resultCode, msg, null, sdkInfo, null);
    }

    @Override
    public void onBindPhoneResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        super.onBindPhoneResult(resultCode, msg, sdkInfo);
        send("onBindPhoneResult", resultCode, msg, null, sdkInfo, null);
    }

    @Override
    public void onGiftCodeResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        super.onGiftCodeResult(resultCode, msg, sdkInfo);
        send("onGiftCodeResult", resultCode, msg, null, sdkInfo, null);
    }

    @Override
    public void onUserProtoColResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        super.onUserProtoColResult(resultCode, msg, sdkInfo);
        send("onUserProtoColResult", resultCode, msg, null, sdkInfo, null);
    }
}
