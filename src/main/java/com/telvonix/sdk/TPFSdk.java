/*
 * Singleton SDK core keeping three things: the Activity and manifest meta-data set by init, and
 * one result listener. init has to run first, since config lookups, the host table, facades and
 * runOnMainThread read what it sets; before it, config lookups give null. The host's hooks land
 * here; most only log, while the activity's onCreate, onResume, onPause and onDestroy drive
 * TPFEventAgent's start event, heartbeat and batch report. Modules report back through the
 * on...Result methods, which pass each result to the listener or drop it when none is set.
 */
package com.telvonix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.define.TPFUrl;
import com.telvonix.sdk.listen.ITPFSdkListener;
import com.telvonix.sdk.module.TPFAd;
import com.telvonix.sdk.module.TPFAdAnalytics;
import com.telvonix.sdk.module.TPFAnalytics;
import com.telvonix.sdk.module.TPFAnalyticsExtra;
import com.telvonix.sdk.module.TPFEventAgent;
import com.telvonix.sdk.module.TPFPay;
import com.telvonix.sdk.module.TPFPluginDownload;
import com.telvonix.sdk.module.TPFPluginPay;
import com.telvonix.sdk.module.TPFPluginScan;
import com.telvonix.sdk.module.TPFPush;
import com.telvonix.sdk.module.TPFQQ;
import com.telvonix.sdk.module.TPFUser;
import com.telvonix.sdk.net.pay.OrderRequest;
import com.telvonix.sdk.util.TPFDevice;
import com.telvonix.sdk.util.TPFLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK core: config from the app's manifest meta-data, init of every module, the host's
 * lifecycle, and every result handed on to the listener.
 */
public class TPFSdk {

    private static final String TAG = "TPF_Sdk";
    /**
     * The value getSDKVersionCode returns.
     */
    private static final int SDK_VERSION_CODE = 1;

    /**
     * Made by getInstance on first use and not replaced after.
     */
    private static TPFSdk instance;

    /**
     * Set by init before the config is read, so it holds the activity even when init fails;
     * TPFFacade builds facades from it and runOnMainThread posts through it.
     */
    private Activity context;
    /**
     * The app's meta-data; null before init or when it can't be read, and then every config getter
     * returns null and isOfficial false.
     */
    private Bundle config;
    /**
     * Only one listener: a second setSdkListener replaces the first, and while it is null results
     * are dropped, not queued.
     */
    private ITPFSdkListener listener;

    public static TPFSdk getInstance() {
        if (instance == null) {
            synchronized (TPFSdk.class) {
                if (instance == null) {
                    instance = new TPFSdk();
                }
            }
        }
        return instance;
    }

    private TPFSdk() {

    }

    /**
     * The application-level hooks only log; nothing from the application, base context or
     * configuration is kept.
     */
    public void attachBaseContext(Application application, Context base) {
        TPFLog.d(TAG, "app attach base context");
    }

    public void onCreate(Application app) {
        TPFLog.d(TAG, "app create");
    }

    public void onConfigurationChanged(Application app, Configuration newConfig) {
        TPFLog.d(TAG, "app configuration changed");
    }

    public void onLowMemory(Application app) {
        TPFLog.d(TAG, "low memory");
    }

    public void onTrimMemory(Application app, int level) {
        TPFLog.d(TAG, "trim memory " + level);
    }

    /**
     * init reports onInitResult before it returns, so the listener has to be set first to receive
     * it.
     */
    public void setSdkListener(ITPFSdkListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the config, then makes the device ids, the hosts, event reporting and every module;
     * onInitResult 1 when done, 2 when the config can't be read.
     */
    public void init(Activity activity) {
        context = activity;
        try {
            // GET_META_DATA is needed for metaData to be filled in at all.
            config = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            config = null;
        }
        // A manifest without meta-data also gives null here; then code 2 is reported and no module
        // is set up, so TPFUrl's hosts keep whatever they held.
        if (config == null) {
            onInitResult(2, "config not found", null);
            return;
        }
        TPFDevice.init(activity);
        // Reads the hosts through getTpfSdkConfigParam, so it has to follow the config read above.
        TPFUrl.init(this);
        TPFEventAgent.init(activity);
        TPFUser.getInstance().init();
        TPFPay.getInstance().init();
        TPFPluginPay.getInstance().init();
        TPFAd.getInstance().init();
        TPFPush.getInstance().init();
        TPFQQ.getInstance().init();
        TPFPluginScan.getInstance().init();
        TPFPluginDownload.getInstance().init();
        TPFAnalytics.getInstance().init();
        TPFAnalyticsExtra.getInstance().init();
        TPFAdAnalytics.getInstance().init();
        // Reported only after every init above returns; an exception from any of them means it is
        // never sent.
        onInitResult(1, "init success", null);
    }

    /**
     * The activity's onCreate, unlike the Application overload that only logs: it reports
     * app_start with an empty info.
     */
    public void onCreate() {
        TPFEventAgent.eventReport("app_start", new TPFSdkInfo());
    }

    public void onStart() {
        TPFLog.d(TAG, "onStart");
    }

    /**
     * The heartbeat runs only while the activity is resumed: started here, stopped on pause and
     * again on destroy; each resume also sends the batched events.
     */
    public void onResume() {
        TPFEventAgent.startHeart();
        TPFEventAgent.reportBatchEvent();
    }

    public void onPause() {
        TPFEventAgent.stopHeart();
    }

    public void onStop() {
        TPFLog.d(TAG, "onStop");
    }

    public void onDestroy() {
        TPFEventAgent.stopHeart();
    }

    public void onRestart() {
        TPFLog.d(TAG, "onRestart");
    }

    public void onNewIntent(Intent newIntent) {
        TPFLog.d(TAG, "onNewIntent " + newIntent);
    }

    public void onConfigurationChanged(Configuration configuration) {
        TPFLog.d(TAG, "configuration changed");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TPFLog.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    /**
     * Maps each permission to "true" or "false", going only as far as the shorter array, and
     * reports it with the request code as the code; e.g. ["android.permission.CAMERA"], [0] gives
     * {"android.permission.CAMERA":"true"}, since PERMISSION_GRANTED is 0.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TPFSdkInfo info = new TPFSdkInfo();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            info.put(permissions[i], String.valueOf(grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
        onPermissionsResult(requestCode, info);
    }

    /**
     * The launch activity's hooks only log.
     */
    public void onLaunchCreate(Activity activity) {
        TPFLog.d(TAG, "onLaunchCreate");
    }

    public void onLaunchNewIntent(Intent newIntent) {
        TPFLog.d(TAG, "onLaunchNewIntent");
    }

    public Activity getContext() {
        return context;
    }

    /**
     * The manifest meta-data value as text, null when absent or before init.
     */
    public String getTpfSdkConfigParam(String name) {
        // Any meta-data type comes back as text: an integer 5 gives "5", a boolean true gives
        // "true".
        Object value = config == null ? null : config.get(name);
        return value == null ? null : String.valueOf(value);
    }

    public int getSDKVersionCode() {
        return SDK_VERSION_CODE;
    }

    public String getAppIDEx() {
        return getTpfSdkConfigParam("tpf_app_id");
    }

    public String getAppKey() {
        return getTpfSdkConfigParam("tpf_app_key");
    }

    public String getAppSecret() {
        return getTpfSdkConfigParam("tpf_app_secret");
    }

    public String getChannelIDEx() {
        return getTpfSdkConfigParam("tpf_channel_id");
    }

    public String getSubChannelID() {
        return getTpfSdkConfigParam("tpf_sub_channel_id");
    }

    /**
     * True only for the exact text "true", which a boolean true meta-data value also yields; a
     * string "TRUE" gives false.
     */
    public boolean isOfficial() {
        return "true".equals(getTpfSdkConfigParam("tpf_official"));
    }

    public String getDeviceId() {
        return TPFDevice.getUniqueDeviceId(true);
    }

    /**
     * Four ids in one JSON object; a null id is left out, since put with a null value drops the
     * key.
     */
    public String readDeviceIdentify() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", TPFDevice.getUniqueDeviceId(true));
            json.put("androidId", TPFDevice.androidId);
            json.put("tpfUID", TPFDevice.tpfUID);
            json.put("imei", TPFDevice.getImei());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The six addresses in force, as TPFUrl holds them now.
     */
    public String getEnvironmentConfig() {
        return TPFUrl.toJson();
    }

    /**
     * Replaces the hosts the JSON names, at once; bad JSON changes nothing.
     */
    public void switchEnv(String json) {
        // A null string is logged and leaves every host as it was.
        if (json == null) {
            TPFLog.e(TAG, "switchEnv: no config");
            return;
        }
        try {
            TPFUrl.apply(new JSONObject(json));
        } catch (JSONException e) {
            TPFLog.e(TAG, "switchEnv: bad config " + json);
        }
    }

    public void enableDebug() {
        TPFLog.enableDebug();
    }

    /**
     * Uses the activity stored by init; runOnUiThread runs the task at once when already on the UI
     * thread and posts it otherwise.
     */
    public void runOnMainThread(Runnable runnable) {
        context.runOnUiThread(runnable);
    }

    /**
     * The four order calls differ only in the OrderRequest kind; each posts the info as given.
     */
    public void prePay(TPFSdkInfo info) {
        new OrderRequest(OrderRequest.PRE_PAY, info).post();
    }

    public void queryOrder(TPFSdkInfo info) {
        new OrderRequest(OrderRequest.QUERY_ORDER, info).post();
    }

    public void queryOrderList(TPFSdkInfo info) {
        new OrderRequest(OrderRequest.QUERY_ORDER_LIST, info).post();
    }

    public void confirmOrder(TPFSdkInfo info) {
        new OrderRequest(OrderRequest.CONFIRM_ORDER, info).post();
    }

    // Results, each handed on to the listener.

    public void onInitResult(int code, String msg, TPFSdkInfo info) {
        // Every result method below has this shape: forward when a listener is set, otherwise drop
        // the result.
        if (listener != null) listener.onInitResult(code, msg, info);
    }

    public void onRegisterResult(int code, String msg, TPFSdkInfo info) {
        if (listener != null) listener.onRegisterResult(code, msg, info);
    }

    public void onRegisterResultEx(int code, String msg, TPFSdkInfo info, JSONObject extra) {
        if (listener != null) listener.onRegisterResultEx(code, msg, info, extra);
    }

    public void onLoginResult(int code, String msg, TPFSdkInfo info) {
        if (listener != null) listener.onLoginResult(code, msg, info);
    }

    public void onLogoutResult(int code, String msg, TPFSdkInfo info) {
        if (listener != null) listener.onLogoutResult(code, msg, info);
    }

    public void onExitResult(int code, String msg, TPFSdkInfo info) {
        if (listener != null) listener.onExitResult(code, msg, info);
    }

    public void onSwitchAccount() {
        if (listener != null) listener.onSwitchAccount();
    }

    /**
     * Forwards to onVerifyCodeResult, a differently named listener method.
     */
    public void onVerifyCode(int code, String msg, TPFSdkInfo info) {
        if (listener != null) listener.onVerifyCodeResult(code, msg, info);
    }

    public void onPwdChangeResult(int code, String msg, TPFSdkInfo info) {
        if (listener != null) listener.onPwdChangeResult(code, msg, info);
    }

    public void onBindAccountResult(int code, String msg, TPFSdkInfo info) {
        if (listener != null) listener.onBindAccountResult(code, msg, info);
    }

    public void onRealNameVerify(int code, String msg, TPFSdkInfo info) {
        if (listener != null) listener.onRealNameVerify(code, msg, info);
    }

    public void onRealNameVerifyEx(int code, String msg, TPFSdkInfo info, JSONObject extra) {
        if (listener != null) listener.onRealNameVerifyEx(code, msg, info, extra);
    }

    public void onQueryPhoneResult(int code, String msg, TPFSdkInfo info) {
        if (listener != null) listener.onQueryPhoneResult(code, msg, info);
    }

    public void onVerifyCodeCheckResult(int code, String msg, TPFSdkInfo info) {
        if (listener != null) listener.onVerifyCodeCheckResult(code, msg, info);
    }

    public void onBindPhoneResult(int code, String msg, TPFSdkInfo info) {
        if (listener != null) listener.onBindPhoneResult(code, msg, info);
    }

    public void onGiftCodeResult(int code, String msg, TPFSdkInfo info) {
        if (listener != null) listener.onGiftCodeResult(code, msg, info);
    }

    public void onUserProtoColResult(int code, String msg, TPFSdkInfo info) {
        if (listener != null) listener.onUserProtoColResult(code, msg, info);
    }

    public void onPayResult(int code, String msg, TPFSdkInfo info) {
        if (listener != null) listener.onPayResult(code, msg, info);
    }

    public void onCommonResult(int code, String msg, String key, TPFSdkInfo info) {
        if (listener != null) listener.onCommonResult(code, msg, key, info);
    }

    public void onCommonResultEx(int code, String msg, String key, JSONObject extra) {
        if (listener != null) listener.onCommonResultEx(code, msg, key, extra);
    }

    public void onAdResult(int code, String msg, TPFSdkInfo info, JSONObject extra) {
        if (listener != null) listener.onAdResult(code, msg, info, extra);
    }

    public void onScanQRCodeResult(int code, String msg, TPFSdkInfo info) {
        if (listener != null) listener.onScanQRCodeResult(code, msg, info);
    }

    /**
     * Download results carry no message, and progress carries only the info.
     */
    public void onDownloadResult(int code, TPFSdkInfo info) {
        if (listener != null) listener.onDownloadResult(code, info);
    }

    public void onDownloadProgress(TPFSdkInfo info) {
        if (listener != null) listener.onDownloadProgress(info);
    }

    public void onPermissionsResult(int code, TPFSdkInfo info) {
        if (listener != null) listener.onPermissionsResult(code, info);
    }

    public void onPluginNotify(String msg) {
        if (listener != null) listener.onPluginNotify(msg);
    }
}
