/*
 * Singleton that reads the area id and area key from SDK config once and passes them, with the
 * caller's info, to one request object per account action. Most requests are sent with post();
 * verifyCode uses get(). Each method returns true as soon as the request is sent, so the outcome
 * arrives through the request's own callback, not through the return value. login and register can
 * show a shared loading dialog, and hideDialog is public for closing it. loginCallbackEx maps
 * ErrorCode to the SDK's final login result.
 */
package com.telvonix.sdk.official;

import android.app.Activity;
import android.text.TextUtils;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.net.login.TPFLogin;
import com.telvonix.sdk.official.request.BindPhoneRequest;
import com.telvonix.sdk.official.request.CheckPhoneCodeRequest;
import com.telvonix.sdk.official.request.FetchPhoneCodeRequest;
import com.telvonix.sdk.official.request.ForgetPwdRequest;
import com.telvonix.sdk.official.request.LoginRequest;
import com.telvonix.sdk.official.request.LoginTokenLRequest;
import com.telvonix.sdk.official.request.ModifyPwdRequest;
import com.telvonix.sdk.official.request.PostGiftCodeRequest;
import com.telvonix.sdk.official.request.QueryGiftCodeRequest;
import com.telvonix.sdk.official.request.QueryPhoneRequest;
import com.telvonix.sdk.official.request.QueryVisitorBindRequest;
import com.telvonix.sdk.official.request.RealNameAuthRequest;
import com.telvonix.sdk.official.request.RegisterRequest;
import com.telvonix.sdk.official.request.VerifyCodeRequest;
import com.telvonix.sdk.official.request.VisitorBindPhoneRequest;
import com.telvonix.sdk.util.TPFLog;

public class OfficialSDK {

    private static final String TAG = "TPF_Official";
    private static OfficialSDK instance;
    /**
     * Read once in the constructor, so config changes made after the first getInstance() are not
     * seen.
     */
    private String areaId;
    private String areaKey;

    private LoadingDialog dialog;

    private OfficialSDK() {
        TPFSdk sdk = TPFSdk.getInstance();
        areaId = sdk.getTpfSdkConfigParam("tpf_login_area_id");
        areaKey = sdk.getTpfSdkConfigParam("tpf_login_area_key");

    }

    /**
     * Created lazily on first call; the synchronized block with a second null check keeps two
     * callers from each running the constructor.
     */
    public static OfficialSDK getInstance() {
        if (instance == null) {
            synchronized (OfficialSDK.class) {
                if (instance == null) {
                    instance = new OfficialSDK();
                }
            }
        }
        return instance;
    }


    /**
     * The dialog is shown before the request is sent, and only when showLoading is true. An empty
     * or missing tokenL picks the older account-based request; otherwise the tokenL request is
     * used.
     */
    boolean login(TPFSdkInfo loginInfo) {
        TPFLog.d(TAG, "login");

        showDialog(loginInfo.getBoolean("showLoading"), "正在登录，请稍等...");
        //登录
        String tokenL = loginInfo.getString("tokenL");
        if (TextUtils.isEmpty(tokenL)) {//为空 走旧登录
            LoginRequest request = new LoginRequest(areaId, areaKey, loginInfo);
            request.post();
        } else {
            LoginTokenLRequest request = new LoginTokenLRequest(areaId, areaKey, loginInfo);
            request.post();
        }
        return true;
    }

    boolean loginCallbackEx(TPFSdkInfo loginResult) {
        //认证
        Integer errCode = loginResult.getInt("ErrorCode");
        TPFLog.d(TAG, "loginCallbackEx ErrorCode:" + errCode);
        if (errCode == 4) {
            TPFSdk.getInstance().onLoginResult(4, "success", loginResult);
        } else {
            TPFSdk.getInstance().onLoginResult(5, "auth fail", loginResult);
        }
        return true;
    }

    boolean register(TPFSdkInfo info) {
        TPFLog.d(TAG, "register");
        showDialog(info.getBoolean("showLoading"), "正在注册，请稍等...");
        RegisterRequest request = new RegisterRequest(areaId, areaKey, info);
        request.post();
        return true;
    }

    /**
     * The only action here that sends its request with get().
     */
    boolean verifyCode(TPFSdkInfo info){
        TPFLog.d(TAG, "verifyCode" + info.toJson());
        VerifyCodeRequest request = new VerifyCodeRequest(areaId, areaKey, info);
        request.get();
        return true;
    }

    boolean forgetPwd(TPFSdkInfo info) {
        TPFLog.d(TAG, "forgetPwd");
        ForgetPwdRequest request = new ForgetPwdRequest(areaId, areaKey, info);
        request.post();
        return true;
    }

    boolean bindAccount(TPFSdkInfo info) {
        TPFLog.d(TAG, "bindAccount");
        VisitorBindPhoneRequest request = new VisitorBindPhoneRequest(areaId, areaKey, info);
        request.post();
        return true;
    }

    boolean checkAccountBind(TPFSdkInfo info) {
        TPFLog.d(TAG, "checkAccountBind" + info.toJson());

        QueryVisitorBindRequest request = new QueryVisitorBindRequest(areaId, areaKey, info);
        request.post();
        return true;
    }

    /**
     * This action sends no request of its own and goes through TPFLogin.checkRealName instead.
     */
    boolean queryAntiAddiction(TPFSdkInfo info) {
        TPFLog.d(TAG, "queryAntiAddiction" + info.toJson());
        TPFLogin.getInstance().checkRealName(info);
        return true;
    }

    boolean realNameRegister(TPFSdkInfo info) {
        TPFLog.d(TAG, "realNameRegister");
        RealNameAuthRequest request = new RealNameAuthRequest(areaId, areaKey, info);
        request.post();
        return true;
    }


    /**
     * A null or false canLoading means no dialog. One dialog is created for each Activity and reused
     * while that Activity is the SDK's. Errors are only printed, so they never stop the request that
     * follows.
     */
    private void showDialog(Boolean canLoading, String content) {
        try {
            Activity context = TPFSdk.getInstance().getContext();
            if (canLoading == null || !canLoading) {
                return;
            }
            if (context == null) {
                return;
            }
            // A new dialog is made when none exists or the SDK's current Activity has changed, so
            // the dialog is never shown on an Activity other than the one that owns it.
            if (this.dialog == null || this.dialog.getOwnerActivity() != context) {
                this.dialog = new LoadingDialog(context);
                this.dialog.setOwnerActivity(context);
            }
            dialog.showLoading(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing if no dialog was ever created; errors from dismissing are only printed.
     */
    public void hideDialog() {
        try {
            if (dialog != null) {
                dialog.hideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The phone requests are built from the info alone, without the area id and key.
     */
    boolean queryPhoneNum(TPFSdkInfo info) {
        TPFLog.d(TAG, "queryPhoneNum" + info.toJson());
        QueryPhoneRequest request = new QueryPhoneRequest(info);
        request.post();
        return true;
    }

    boolean fetchPhoneCode(TPFSdkInfo info) {
        TPFLog.d(TAG, "fetchPhoneCode" + info.toJson());

        FetchPhoneCodeRequest request = new FetchPhoneCodeRequest(info);
        request.post();
        return true;
    }

    boolean checkPhoneCode(TPFSdkInfo info) {
        TPFLog.d(TAG, "checkPhoneCode" + info.toJson());

        CheckPhoneCodeRequest request = new CheckPhoneCodeRequest(info);
        request.post();
        return true;
    }

    boolean bindPhone(TPFSdkInfo info) {
        TPFLog.d(TAG, "bindPhone" + info.toJson());
        BindPhoneRequest request = new BindPhoneRequest(info);
        request.post();
        return true;
    }

    boolean queryGiftCode(TPFSdkInfo info) {
        TPFLog.d(TAG, "queryGiftCode" + info.toJson());
        QueryGiftCodeRequest request = new QueryGiftCodeRequest(areaId, areaKey, info);
        request.post();
        return true;
    }

    boolean postGiftCode(TPFSdkInfo info) {
        TPFLog.d(TAG, "postGiftCode" + info.toJson());
        PostGiftCodeRequest request = new PostGiftCodeRequest(areaId, areaKey, info);
        request.post();
        return true;
    }

    boolean changePwd(TPFSdkInfo info) {
        TPFLog.d(TAG, "changePwd");
        ModifyPwdRequest request = new ModifyPwdRequest(areaId, areaKey, info);
        request.post();
        return true;
    }
}
