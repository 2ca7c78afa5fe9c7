/*
 * Turns SDK callback results into analytics reports: eight of its callbacks pass data on to
 * TPFEventAgent and to the TPFAnalytics, TPFAnalyticsExtra and TPFAdAnalytics singletons, and the
 * rest do nothing. The Ex variants receive a JSONObject of extras, which is rebuilt as a new
 * TPFSdkInfo from its string form before it is passed on. Login success and failure, pay failure
 * and pre-pay failure are each reported with fixed event names and keys. The login and logout
 * handlers change the sdkInfo they are given (removing NewAccount, setting LoginType) before
 * reporting it.
 */
package com.telvonix.sdk.listen;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.module.TPFAdAnalytics;
import com.telvonix.sdk.module.TPFAnalytics;
import com.telvonix.sdk.module.TPFAnalyticsExtra;
import com.telvonix.sdk.module.TPFEventAgent;

import org.json.JSONObject;

public class TPFDefaultSdkListener implements ITPFSdkListener {
    public TPFDefaultSdkListener() {}

    @Override
    public void onInitResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onRegisterResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onRegisterResultEx(int resultCode, String msg, TPFSdkInfo sdkInfo, JSONObject sdkExtra) {
        // Only result code 10010 is reported. The extras are rebuilt once as a TPFSdkInfo, and
        // that same object is registered with all three analytics singletons.
        if (resultCode == 10010) {
            TPFSdkInfo info = new TPFSdkInfo(sdkExtra.toString());
            TPFAnalytics.getInstance().register(info);
            TPFAnalyticsExtra.getInstance().register(info);
            TPFAdAnalytics.getInstance().register(info);
        }
    }

    @Override
    public void onBindAccountResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onPwdChangeResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onLoginResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        // Code 4 takes the reporting branch. Every other code is reported only as a login track,
        // carrying the SdkErrCode and SdkErrMsg values from sdkInfo.
        if (resultCode == 4) {
            // NewAccount is removed before reporting, so neither the register report nor the login
            // report carries the flag. LoginType is added only after the register report, which
            // marks the login report with "0" where logout uses "1".
            if (sdkInfo.getBoolean("NewAccount")) {
                sdkInfo.remove("NewAccount");
                TPFEventAgent.eventReport("register", sdkInfo);
            }
            sdkInfo.put("LoginType", "0");
            TPFEventAgent.eventReport("login", sdkInfo);
            TPFEventAgent.loginTrack(1200, 2000L, "0", "success");
        } else {
            // Step 1200 is used when sdkInfo has a channelAuth key and 1050 otherwise. For
            // example, a failure without channelAuth tracks step 1050 with the SDK error code and
            // message.
            boolean isAuth = sdkInfo.contains("channelAuth");
            int loginStep = isAuth ? 1200 : 1050;
            TPFEventAgent.loginTrack(loginStep, 4000L, sdkInfo.getString("SdkErrCode"),
                    sdkInfo.getString("SdkErrMsg"));
        }
    }

    @Override
    public void onLoginResultEx(int resultCode, String msg, TPFSdkInfo sdkInfo, JSONObject sdkExtra) {
        // Same flow as onLoginResult, except the extras first go to the login of TPFAnalyticsExtra
        // and TPFAdAnalytics. TPFAnalytics is not called here, unlike in onRegisterResultEx.
        if (resultCode == 4) {
            TPFSdkInfo info = new TPFSdkInfo(sdkExtra.toString());
            TPFAnalyticsExtra.getInstance().login(info);
            TPFAdAnalytics.getInstance().login(info);
            if (sdkInfo.getBoolean("NewAccount")) {
                sdkInfo.remove("NewAccount");
                TPFEventAgent.eventReport("register", sdkInfo);
            }
            sdkInfo.put("LoginType", "0");
            TPFEventAgent.eventReport("login", sdkInfo);
            TPFEventAgent.loginTrack(1200, 2000L, "0", "success");
        } else {
            boolean isAuth = sdkInfo.contains("channelAuth");
            int loginStep = isAuth ? 1200 : 1050;
            TPFEventAgent.loginTrack(loginStep, 4000L, sdkInfo.getString("SdkErrCode"),
                    sdkInfo.getString("SdkErrMsg"));
        }
    }

    @Override
    public void onLogoutResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        // Logout is reported under the "login" event name with LoginType "1". The "login" case of
        // TPFEventHandler reads LoginType with getInt into its "type" field.
        sdkInfo.put("LoginType", "1");
        TPFEventAgent.eventReport("login", sdkInfo);
    }

    @Override
    public void onRealNameVerify(int resultCode, String msg, TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onRealNameVerifyEx(int resultCode, String msg, TPFSdkInfo sdkInfo, JSONObject sdkExtra) {

    }

    @Override
    public void onPayResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {
        // Code 10 sends the pay data unchanged to the coin_pay event and to all three analytics
        // singletons. Any other code becomes a tpf_3000/tpf_pay_fail user_event whose eventExtra,
        // eventStr1 and eventStr2 hold the error code, error message and order id.
        if (resultCode == 10) {
            TPFEventAgent.eventReport("coin_pay", sdkInfo);
            TPFAnalyticsExtra.getInstance().pay(sdkInfo);
            TPFAnalytics.getInstance().payV2(sdkInfo);
            TPFAdAnalytics.getInstance().pay(sdkInfo);
        } else {
            TPFSdkInfo info = new TPFSdkInfo();
            info.put("eventId", "tpf_3000");
            info.put("eventType", "tpf_pay_fail");
            info.put("eventExtra", sdkInfo.getString("SdkErrCode"));
            info.put("eventStr1", sdkInfo.getString("SdkErrMsg"));
            info.put("eventStr2", sdkInfo.getString("OrderId"));
            TPFEventAgent.eventReport("user_event", info);
        }
    }

    @Override
    public void onExitResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onShareResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onAdResult(int resultCode, String msg, TPFSdkInfo sdkInfo, JSONObject sdkExtra) {
        // Every ad result with non-null extras is reported as an ad event, and only code 10031
        // also goes to TPFAnalyticsExtra as a custom event. Null extras report nothing.
        if (sdkExtra != null) {
            TPFSdkInfo info = new TPFSdkInfo(sdkExtra.toString());
            TPFEventAgent.eventReport("ad", info);
            if (resultCode == 10031) {
                TPFAnalyticsExtra.getInstance().customEvent(info);
            }
        }
    }

    @Override
    public void onCommonResult(int resultCode, String msg, String key, TPFSdkInfo sdkInfo) {
        // Only the pre-pay key is handled, whatever the result code. It builds the same user_event
        // as a pay failure, but with type tpf_order_fail and no eventStr2.
        if ("CommonEventKey_PrePay".equals(key)) {
            TPFSdkInfo info = new TPFSdkInfo();
            info.put("eventId", "tpf_3000");
            info.put("eventType", "tpf_order_fail");
            info.put("eventExtra", sdkInfo.getString("SdkErrCode"));
            info.put("eventStr1", sdkInfo.getString("SdkErrMsg"));
            TPFEventAgent.eventReport("user_event", info);
        }
    }

    @Override
    public void onCommonResultEx(int resultCode, String msg, String key, JSONObject sdkExtra) {
        // Code 47 reports the extras as a coin_order event. The coin_order case of TPFEventHandler
        // parses an Extra key as JSON holding its own Extra and OrderId, so the extras need that
        // shape.
        if (resultCode == 47) {
            TPFSdkInfo info = new TPFSdkInfo(sdkExtra.toString());
            TPFEventAgent.eventReport("coin_order", info);
            TPFAnalyticsExtra.getInstance().order(info);
            TPFAdAnalytics.getInstance().order(info);
        }
    }

    @Override
    public void onSwitchAccount() {

    }

    @Override
    public void onSwitchAccount(String json) {

    }

    @Override
    public void onDownloadResult(int resultCode, TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onDownloadProgress(TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onDownloadResultEx(int resultCode, TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onDownloadProgressEx(TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onPermissionsResult(int resultCode, TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onScanQRCodeResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onVerifyCodeResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onInternalCallback(String key, String param) {

    }

    @Override
    public void onPluginNotify(String msg) {

    }

    @Override
    public void onQueryPhoneResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onVerifyCodeCheckResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onBindPhoneResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onGiftCodeResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {

    }

    @Override
    public void onUserProtoColResult(int resultCode, String msg, TPFSdkInfo sdkInfo) {

    }
}
