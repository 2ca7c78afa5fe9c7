/*
 * Singleton bridge between a Unity game and the TPFSdk core. Application-level and activity-level
 * lifecycle callbacks are forwarded to TPFSdk, except onCreate(Activity), which runs initSDK: it
 * registers a TPFUnitySdkListener wrapping this object, then initializes the SDK. Results come
 * back through sendCallback. It delivers them to an optional ITPFListener set by addCallback and
 * to the Unity object TpfSdk_callback. Feature calls are delegated to the Unity module singletons
 * for user, pay, ad, event, push, QQ and plugins. Order calls are posted to the main thread and
 * return at once.
 */
package com.telvonix.sdk.unity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.net.login.TPFLogin;
import com.telvonix.sdk.unity.module.TPFUnityAd;
import com.telvonix.sdk.unity.module.TPFUnityEvent;
import com.telvonix.sdk.unity.module.TPFUnityPay;
import com.telvonix.sdk.unity.module.TPFUnityPluginDownload;
import com.telvonix.sdk.unity.module.TPFUnityPluginMgr;
import com.telvonix.sdk.unity.module.TPFUnityPluginPay;
import com.telvonix.sdk.unity.module.TPFUnityPluginScan;
import com.telvonix.sdk.unity.module.TPFUnityPush;
import com.telvonix.sdk.unity.module.TPFUnityQQ;
import com.telvonix.sdk.unity.module.TPFUnityUser;
import com.telvonix.sdk.util.TPFLog;
import com.unity3d.player.UnityPlayer;

public class TPFUnitySdk implements ITPFUnityCallback {

    private static final String TAG = TPFUnitySdk.class.getSimpleName();

    private static TPFUnitySdk sTpfUnitySdk;

    private TPFUnitySdk() {

    }

    /**
     * Double-checked creation under the class lock, so every caller shares one instance.
     */
    public static TPFUnitySdk getInstance() {
        if (sTpfUnitySdk == null) {
            synchronized (TPFUnitySdk.class) {
                if (sTpfUnitySdk == null) {
                    sTpfUnitySdk = new TPFUnitySdk();
                }
            }
        }
        return sTpfUnitySdk;
    }

    /**
     * Application-level hooks, through onTrimMemory, take the Application and forward to the
     * matching TPFSdk overloads; they differ from the same-named activity-level hooks only by that
     * argument.
     */
    public void onAttachBaseContext(Application application, Context base)
    {
        TPFLog.d(TAG, "onSdkAttachContext");
        TPFSdk.getInstance().attachBaseContext(application, base);
    }

    public void onCreate(Application app)
    {
        TPFLog.d(TAG, "onSdkAppCreate");
        TPFSdk.getInstance().onCreate(app);
    }

    public void onConfigurationChanged(Application app, Configuration newConfig)
    {
        TPFLog.d(TAG, "onSdkAppConfiguration");
        TPFSdk.getInstance().onConfigurationChanged(app, newConfig);
    }

    public void onLowMemory(Application app)
    {
        TPFLog.d(TAG, "onSdkLowMemory");
        TPFSdk.getInstance().onLowMemory(app);
    }

    public void onTrimMemory(Application app, int level)
    {
        TPFLog.d(TAG, "onSdkTrimMemory");
        TPFSdk.getInstance().onTrimMemory(app, level);
    }

    /**
     * Unlike the other activity hooks, this one does not forward directly but performs full SDK
     * initialization.
     */
    public void onCreate(Activity activity)
    {
        TPFLog.d(TAG, "onSdkCreate");
        initSDK(activity);
    }

    public void onStart()
    {
        TPFLog.d(TAG, "onSdkStart");
        TPFSdk.getInstance().onStart();
    }

    public void onResume()
    {
        TPFLog.d(TAG, "onSdkResume");
        TPFSdk.getInstance().onResume();
    }

    public void onPause()
    {
        TPFLog.d(TAG, "onSdkPause");
        TPFSdk.getInstance().onPause();
    }

    public void onStop()
    {
        TPFLog.d(TAG, "onSdkStop");
        TPFSdk.getInstance().onStop();
    }

    public void onDestroy()
    {
        TPFLog.d(TAG, "onSdkDestroy");
        TPFSdk.getInstance().onDestroy();
    }

    public void onRestart()
    {
        TPFLog.d(TAG, "onSdkRestart");
        TPFSdk.getInstance().onRestart();
    }

    public void onNewIntent(Intent newIntent)
    {
        TPFLog.d(TAG, "onNewIntent");
        TPFSdk.getInstance().onNewIntent(newIntent);
    }

    public void onConfigurationChanged(Configuration configuration)
    {
        TPFLog.d(TAG, "onSdkConfigurationChanged");
        TPFSdk.getInstance().onConfigurationChanged(configuration);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        TPFLog.d(TAG, "onSdkActivityResult");
        TPFSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        TPFLog.d(TAG, "onRequestPermissionsResult");
        TPFSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The launch hooks forward without logging, unlike the other lifecycle methods.
     */
    public void onLaunchCreate(Activity activity) {
        TPFSdk.getInstance().onLaunchCreate(activity);
    }

    public void onLaunchNewIntent(Intent newIntent) {
        TPFSdk.getInstance().onLaunchNewIntent(newIntent);
    }

    @Override
    public void sendCallback(String methodName, String param) {
        TPFLog.d(TAG, "sendCallback name:" + methodName + " param:" + param);
        if (param == null) {
            param = "";
        }

        if (listener != null) {
            listener.sendCallback(methodName, param);
        }

        UnityPlayer.UnitySendMessage("TpfSdk_callback", methodName, param);
    }

    /**
     * Null until addCallback is called; only one listener is kept, and a later addCallback
     * replaces it.
     */
    private ITPFListener listener;

    /**
     * The listener is set before init, so TPFSdk already has this object as its result target when
     * init and the no-argument onCreate run.
     */
    private void initSDK(Activity activity) {
        TPFLog.d(TAG, "initSDK");
        TPFSdk.getInstance().setSdkListener(new TPFUnitySdkListener(this));
        TPFSdk.getInstance().init(activity);
        TPFSdk.getInstance().onCreate();
    }
    
    public int getTpfVersion() {
        return TPFSdk.getInstance().getSDKVersionCode();
    }
    
    public String getChannelId() {
        return TPFSdk.getInstance().getChannelIDEx();
    }

    public boolean register(String param) {
        return TPFUnityUser.getInstance().register(param);
    }

    @Deprecated
    public boolean login() {
        return TPFUnityUser.getInstance().login();
    }

    /**
     * Dispatches on the integer PayMethod. 0 and any missing or unlisted value use the regular pay
     * with the whole info. For 1 and 2, the Extra field is itself parsed as JSON and sent to
     * payWechat or payAli. For example, {"PayMethod":2,"Extra":"{...}"} passes only the Extra
     * object to payAli.
     */
    public boolean pay(String data) {
        TPFSdkInfo info = new TPFSdkInfo(data);
        Integer payMethod = info.getInt("PayMethod");
        if (payMethod != null) {
            switch (payMethod) {
            case 0:
                return TPFUnityPay.getInstance().pay(info);
            case 1: {
                TPFSdkInfo payInfo = new TPFSdkInfo(info.getString("Extra"));
                return TPFUnityPluginPay.getInstance().payWechat(payInfo);
            }
            case 2: {
                TPFSdkInfo payInfo = new TPFSdkInfo(info.getString("Extra"));
                return TPFUnityPluginPay.getInstance().payAli(payInfo);
            }
            }
        }
        
        return TPFUnityPay.getInstance().pay(info);
    }

    public boolean exit() {
        return TPFUnityUser.getInstance().exit();
    }

    public boolean switchLogin() {
        return TPFUnityUser.getInstance().switchLogin();
    }

    public void loadAd(int adType, String json) {
        TPFUnityAd.getInstance().loadAd(adType, json);
    }

    public void showAd(int adType, String json) {
        TPFUnityAd.getInstance().showAd(adType, json);
    }

    public void clickAd(String json) {
        TPFUnityAd.getInstance().clickAd(json);
    }

    /**
     * The game info is reported to the event module first and that result is ignored; the return
     * value comes from the user module alone.
     */
    public boolean submitInfo(String s) {
        TPFLog.d(TAG, "submit:" + s);
        TPFUnityEvent.getInstance().submitGameInfo(s);
        return TPFUnityUser.getInstance().submitExtraData(s);
    }
    
    public boolean logout() {
        return TPFUnityUser.getInstance().logout();
    }

    public boolean eventReport(String eventID, String eventName, String param) {
        return TPFUnityEvent.getInstance().customEventReport(eventID, eventName, param);
    }

    public boolean coinTradeEvent(String param) {
        return TPFUnityEvent.getInstance().coinTradeEventReport(param);
    }

    public boolean propTradeEvent(String param) {
        return TPFUnityEvent.getInstance().propTradEvent(param);
    }

    public boolean gameTaskEvent(String param) {
        return TPFUnityEvent.getInstance().gameTaskEvent(param);
    }
    
    /**
     * The info is parsed on the caller's thread, and the SDK call is posted to the main thread.
     * True is returned before it runs, so the result arrives only through sendCallback;
     * queryOrder, queryOrderList and confirmOrder follow the same pattern.
     */
    public boolean prePay(String data) {
        final TPFSdkInfo info = new TPFSdkInfo(data);
        
        TPFSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TPFSdk.getInstance().prePay(info);
            }
        });
        
        return true;
    }
    
    public boolean queryOrder(String data) {
        final TPFSdkInfo info = new TPFSdkInfo(data);
        
        TPFSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TPFSdk.getInstance().queryOrder(info);
            }
        });
        
        return true;
    }
    
    public boolean queryOrderList(String data) {
        final TPFSdkInfo info = new TPFSdkInfo(data);
        
        TPFSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TPFSdk.getInstance().queryOrderList(info);
            }
        });
        
        return true;
    }
    
    public boolean confirmOrder(String data) {
        final TPFSdkInfo info = new TPFSdkInfo(data);
        
        TPFSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TPFSdk.getInstance().confirmOrder(info);
            }
        });
        
        return true;
    }
    
    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either falls back to the no-argument
     * login.
     */
    public boolean login(String jsonTPFUser) {
        if (TextUtils.isEmpty(jsonTPFUser)) {
            return TPFUnityUser.getInstance().login();
        } else {
            return TPFUnityUser.getInstance().login(jsonTPFUser);
        }
    }

    public void verifyCode(String info) {
        TPFUnityUser.getInstance().verifyCode(info);
    }

    public void forgetPwd(String info) {
        TPFUnityUser.getInstance().forgetPwd(info);
    }

    public void changePwd(String info) {
        TPFUnityUser.getInstance().changePwd(info);
    }

    public void bindAccount(String info) {
        TPFUnityUser.getInstance().bindAccount(info);
    }

    public void realNameVerify(String info)
    {
        TPFUnityUser.getInstance().realNameVerify(info);
    }

    public void queryRealName(String info) {
        TPFUnityUser.getInstance().queryRealName(info);
    }

    public void queryUserBind(String info) {
        TPFUnityUser.getInstance().queryUserBind(info);
    }
    
    /**
     * Each call sets the current SDK context on the shared plugin manager before returning it as a
     * plain Object.
     */
    public Object getTPFPluginMgr(String info) {
        TPFUnityPluginMgr tpfPluginMgr = TPFUnityPluginMgr.getInstance();
        tpfPluginMgr.setContext(TPFSdk.getInstance().getContext());
        return tpfPluginMgr;
    }

    public void addCallback(ITPFListener callback) {
        this.listener = callback;
    }

    public boolean isSupportStartAuth() {
        return TPFUnityUser.getInstance().isSupportStartAuth();
    }

    public boolean isAutoPopAuth() {
        return TPFUnityUser.getInstance().isAutoPopAuth();
    }

    public boolean queryPhoneNum(String info) {
        return TPFUnityUser.getInstance().queryPhoneNum(info);
    }

    public boolean fetchPhoneCode(String info) {
        return TPFUnityUser.getInstance().fetchPhoneCode(info);
    }

    public boolean checkPhoneCode(String info) {
        return TPFUnityUser.getInstance().checkPhoneCode(info);
    }

    public boolean bindPhone(String info) {
        return TPFUnityUser.getInstance().bindPhone(info);
    }
    
    public boolean scanQRCode(String info) {
        return TPFUnityPluginScan.getInstance().scanQRCode(info);
    }

    public boolean download(String info) {
        return TPFUnityPluginDownload.getInstance().download(info);
    }
    
    public boolean pauseDownload(String info) {
        return TPFUnityPluginDownload.getInstance().pauseDownload(info);
    }
    
    public boolean installApk(String info) {
        return TPFUnityPluginDownload.getInstance().installApk(info);
    }
    
    public String readDeviceIdentify() {
        return TPFSdk.getInstance().readDeviceIdentify();
    }
    
    public String getAppID() {
        return TPFSdk.getInstance().getAppIDEx();
    }
    
    public String getAppKey() {
        return TPFSdk.getInstance().getAppKey();
    }
    
    public String getAppSecret() {
        return TPFSdk.getInstance().getAppSecret();
    }
    
    public String getLoginAppKey() {
        // The login app key comes from the SDK config parameter tpf_login_app_key, not from
        // getAppKey.
        return TPFSdk.getInstance().getTpfSdkConfigParam("tpf_login_app_key");
    }
    
    public String getSubChannelID() {
        return TPFSdk.getInstance().getSubChannelID();
    }
    
    public boolean queryGiftCode(String info) {
        return TPFUnityUser.getInstance().queryGiftCode(info);
    }
    
    public boolean postGiftCode(String info) {
        return TPFUnityUser.getInstance().postGiftCode(info);
    }
    
    public void agreeProtocol(String info) {
        // Goes straight to TPFLogin with the parsed info, bypassing the Unity user module.
        TPFLogin.getInstance().agreeProtocol(new TPFSdkInfo(info));
    }
    
    public String getDeviceId() {
        return TPFSdk.getInstance().getDeviceId();
    }
    
    /**
     * Get user's info.
     */
    public boolean getUserInfo() {
        return TPFUnityUser.getInstance().getUserInfo();
    }
    
    public String getEnvironConfig() {
        return TPFSdk.getInstance().getEnvironmentConfig();
    }
    
    public void switchEnv(String config) {
    	TPFSdk.getInstance().switchEnv(config);
    }

    public boolean relateAccount() {
        return TPFUnityUser.getInstance().relateAccount();
    }

    public int getCurrentUserType() {
        return TPFUnityUser.getInstance().getCurrentUserType();
    }
    
    public String getAdChannelId() {
    	// Returns the same sub-channel ID as getSubChannelID.
    	return TPFSdk.getInstance().getSubChannelID();
    }
    
    public void enableDebug() {
    	TPFSdk.getInstance().enableDebug();
    }

    public void addPushTags(String... tags) {
        // The varargs tags reach the push module as one array; a call with no tags passes an empty
        // array.
        TPFUnityPush.getInstance().addTags(tags);
    }
    
    /**
     * The JSON overload and the no-argument overload are both delegated to the Unity QQ module.
     */
    public boolean joinQQGroup(String json) {
        return TPFUnityQQ.getInstance().joinQQGroup(json);
    }

    public boolean joinQQGroup() {
        return TPFUnityQQ.getInstance().joinQQGroup();
    }
}
