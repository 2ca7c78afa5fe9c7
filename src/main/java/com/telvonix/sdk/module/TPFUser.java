/*
 * Routes the game's account calls to the IUser facade that init loads as type 1. Every public call
 * except loginCallbackEx first asks isSupportMethod with the facade method's own name. If the
 * facade is missing or does not list the name, the call returns false, or 0 for
 * getCurrentUserType, without reaching the facade. login also stores a fresh TPFLogin.sLogId,
 * which TPFEventAgent.loginTrack later reads.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IUser;
import com.telvonix.sdk.net.login.TPFLogin;
import com.telvonix.sdk.util.TPFLog;

import java.util.UUID;

/**
 * Singleton wrapper around the IUser facade. Every call returns false (0 for the user type) until
 * init has loaded a facade that supports the method; loginCallbackEx is handed on unchecked.
 */
public class TPFUser {

    private static final String TAG = TPFUser.class.getSimpleName();
    /**
     * Each value is exactly the IUser method name it guards, even where the constant's name
     * differs, as with QUERY_ACCOUNT_BIND for checkAccountBind. The facade's isSupportMethod
     * receives these strings, so changing one changes which calls get through.
     */
    public static String METHOD_NAME_REGISTER = "register";
    public static String METHOD_NAME_LOGIN = "login";
    public static String METHOD_NAME_LOGIN_CALLBACK_EX = "loginCallbackEx";
    public static String METHOD_NAME_VERIFY_CODE = "verifyCode";
    public static String METHOD_NAME_CHANGE_PWD = "changePwd";
    public static String METHOD_NAME_FORGET_PWD = "forgetPwd";
    public static String METHOD_NAME_BIND_ACCOUNT = "bindAccount";
    public static String METHOD_NAME_QUERY_ACCOUNT_BIND = "checkAccountBind";
    public static String METHOD_NAME_QUERYANTIADDICTION = "queryAntiAddiction";
    public static String METHOD_NAME_REALNAME_VERIFY = "realNameRegister";
    public static String METHOD_NAME_QUERY_PHONE = "queryPhoneNum";
    public static String METHOD_NAME_FETCH_VERIFY_CODE = "fetchPhoneCode";
    public static String METHOD_NAME_CHECK_VERIFY_CODE = "checkPhoneCode";
    public static String METHOD_NAME_BIND_PHONE = "bindPhone";
    public static String METHOD_NAME_QUERYGIFTCODE = "queryGiftCode";
    public static String METHOD_NAME_POSTGIFTCODE = "postGiftCode";
    public static String METHOD_NAME_EXIT = "exit";
    public static String METHOD_NAME_LOGOUT = "logout";
    public static String METHOD_NAME_SWITCH_LOGIN = "switchLogin";
    public static String METHOD_NAME_SUBMIT_EXTRA_DATA = "submitExtraData";
    public static String METHOD_NAME_GET_USER_INFO = "getUserInfo";
    public static String METHOD_NAME_RELATE_ACCOUNT = "relateAccount";
    public static String METHOD_NAME_GET_CURRENT_USER_TYPE = "getCurrentUserType";
    public static String METHOD_NAME_IS_SUPPORT_START_AUTH = "isSupportStartAuth";
    public static String METHOD_NAME_IS_AUTO_POP_AUTH = "isAutoPopAuth";

    private static TPFUser instance;

    /**
     * Null until init runs, and null again if initFacade gives nothing back; every method below
     * tests it first.
     */
    private IUser facadeUser;

    /**
     * Built lazily on the first call; the lock is taken only while instance is still null.
     */
    public static TPFUser getInstance() {
        if (instance == null) {
            synchronized (TPFUser.class) {
                if (instance == null) {
                    instance = new TPFUser();
                }
            }
        }
        return instance;
    }

    private TPFUser() {

    }

    /**
     * Call before the other methods; until then each logs 'facade user is not init' and returns
     * false or 0. Calling it again swaps in whatever facade initFacade returns at that time.
     */
    public void init() {
        facadeUser = (IUser) TPFFacade.getInstance().initFacade(IUser.FACADE_TYPE);
    }

    /**
     * Only tests that a facade is loaded and logs an error if not; unlike isSupportMethod, it asks
     * the facade nothing.
     */
    private boolean check() {
        if (facadeUser == null) {
            TPFLog.e(TAG, "facade user is not init");
            return false;
        }
        return true;
    }

    /**
     * Both conditions must hold: a facade is loaded and it answers true for this name. With
     * TPFDefaultUser's isSupportMethod left as is, the answer is false for every name.
     */
    public boolean isSupportMethod(String methodName) {
        if (!check()) {
            return false;
        }
        return facadeUser.isSupportMethod(methodName);
    }

    public boolean loginCallbackEx(TPFSdkInfo info) {
        // Skips the support check, so with a facade loaded its own result comes back even if it
        // does not list loginCallbackEx. The && keeps the facade from being called while it is
        // null.
        return check() && facadeUser.loginCallbackEx(info);
    }

    /**
     * Like every guarded call after it, register passes info on unchanged once the check succeeds.
     */
    public boolean register(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_REGISTER)) {
            return false;
        }
        return facadeUser.register(info);
    }

    /**
     * The id is set only after the support check passes, so a rejected login leaves the previous
     * attempt's id in place for loginTrack.
     */
    public boolean login(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_LOGIN)) {
            return false;
        }
        // Each login attempt gets its own id, sent with its login_track events.
        TPFLogin.sLogId = UUID.randomUUID().toString();
        return facadeUser.login(info);
    }

    public boolean verifyCode(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_VERIFY_CODE)) {
            return false;
        }
        return facadeUser.verifyCode(info);
    }

    public boolean changePwd(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_CHANGE_PWD)) {
            return false;
        }
        return facadeUser.changePwd(info);
    }

    public boolean forgetPwd(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_FORGET_PWD)) {
            return false;
        }
        return facadeUser.forgetPwd(info);
    }

    public boolean bindAccount(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_BIND_ACCOUNT)) {
            return false;
        }
        return facadeUser.bindAccount(info);
    }

    /**
     * Guarded by the string 'checkAccountBind', held in a constant named QUERY_ACCOUNT_BIND.
     */
    public boolean checkAccountBind(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_QUERY_ACCOUNT_BIND)) {
            return false;
        }
        return facadeUser.checkAccountBind(info);
    }

    public boolean queryAntiAddiction(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_QUERYANTIADDICTION)) {
            return false;
        }
        return facadeUser.queryAntiAddiction(info);
    }

    /**
     * Guarded by 'realNameRegister', which a facade must list under that exact name.
     */
    public boolean realNameRegister(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_REALNAME_VERIFY)) {
            return false;
        }
        return facadeUser.realNameRegister(info);
    }

    public boolean queryPhoneNum(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_QUERY_PHONE)) {
            return false;
        }
        return facadeUser.queryPhoneNum(info);
    }

    /**
     * fetchPhoneCode and checkPhoneCode are guarded by separate names, so a facade can support one
     * without the other.
     */
    public boolean fetchPhoneCode(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_FETCH_VERIFY_CODE)) {
            return false;
        }
        return facadeUser.fetchPhoneCode(info);
    }

    public boolean checkPhoneCode(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_CHECK_VERIFY_CODE)) {
            return false;
        }
        return facadeUser.checkPhoneCode(info);
    }

    public boolean bindPhone(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_BIND_PHONE)) {
            return false;
        }
        return facadeUser.bindPhone(info);
    }

    public boolean queryGiftCode(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_QUERYGIFTCODE)) {
            return false;
        }
        return facadeUser.queryGiftCode(info);
    }

    public boolean postGiftCode(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_POSTGIFTCODE)) {
            return false;
        }
        return facadeUser.postGiftCode(info);
    }

    /**
     * exit, logout, switchLogin, getUserInfo and relateAccount pass nothing to the facade, but the
     * same support check still guards each of them.
     */
    public boolean exit() {
        if (!isSupportMethod(METHOD_NAME_EXIT)) {
            return false;
        }
        return facadeUser.exit();
    }

    public boolean logout() {
        if (!isSupportMethod(METHOD_NAME_LOGOUT)) {
            return false;
        }
        return facadeUser.logout();
    }

    public boolean switchLogin() {
        if (!isSupportMethod(METHOD_NAME_SWITCH_LOGIN)) {
            return false;
        }
        return facadeUser.switchLogin();
    }

    /**
     * info reaches the facade unchanged; which keys it reads is up to the facade.
     */
    public boolean submitExtraData(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_SUBMIT_EXTRA_DATA)) {
            return false;
        }
        return facadeUser.submitExtraData(info);
    }

    public boolean getUserInfo() {
        if (!isSupportMethod(METHOD_NAME_GET_USER_INFO)) {
            return false;
        }
        return facadeUser.getUserInfo();
    }

    public boolean relateAccount() {
        if (!isSupportMethod(METHOD_NAME_RELATE_ACCOUNT)) {
            return false;
        }
        return facadeUser.relateAccount();
    }

    /**
     * 0 comes back both when the call is unsupported and when the facade itself reports 0, so a
     * caller cannot tell the two apart from the value alone.
     */
    public int getCurrentUserType() {
        if (!isSupportMethod(METHOD_NAME_GET_CURRENT_USER_TYPE)) {
            return 0;
        }
        return facadeUser.getCurrentUserType();
    }

    /**
     * An unsupported query gives false, the same value as a facade that answers no.
     */
    public boolean isSupportStartAuth() {
        if (!isSupportMethod(METHOD_NAME_IS_SUPPORT_START_AUTH)) {
            return false;
        }
        return facadeUser.isSupportStartAuth();
    }

    /**
     * As with isSupportStartAuth, false here may mean either unsupported or a real no from the
     * facade.
     */
    public boolean isAutoPopAuth() {
        if (!isSupportMethod(METHOD_NAME_IS_AUTO_POP_AUTH)) {
            return false;
        }
        return facadeUser.isAutoPopAuth();
    }
}
