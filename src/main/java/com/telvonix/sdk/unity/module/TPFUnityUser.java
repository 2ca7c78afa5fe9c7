/*
 * Adapts Unity's account calls to TPFUser: each method with a JSON string wraps it in a new
 * TPFSdkInfo and hands it on, while the others call TPFUser directly. Every method returns
 * TPFUser's result unchanged and keeps no state, so whatever order the account flow needs is
 * enforced by TPFUser, not here. A few Unity-facing names differ from the TPFUser methods they
 * reach.
 */
package com.telvonix.sdk.unity.module;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.module.TPFUser;

/**
 * Unity's user calls: JSON text in, TPFSdkInfo to TPFUser.
 */
public class TPFUnityUser {

    private static TPFUnityUser instance;

    public static TPFUnityUser getInstance() {
        if (instance == null) {
            synchronized (TPFUnityUser.class) {
                if (instance == null) {
                    instance = new TPFUnityUser();
                }
            }
        }
        return instance;
    }

    private TPFUnityUser() {

    }

    /**
     * The parameterless login: no account data.
     */
    public boolean login() {
        // Builds the TPFSdkInfo with its no-argument constructor, whereas login(String) further
        // down wraps the given JSON; both end in the same TPFUser.login.
        return TPFUser.getInstance().login(new TPFSdkInfo());
    }

    public boolean register(String json) {
        return TPFUser.getInstance().register(new TPFSdkInfo(json));
    }

    public boolean verifyCode(String json) {
        return TPFUser.getInstance().verifyCode(new TPFSdkInfo(json));
    }

    public boolean forgetPwd(String json) {
        return TPFUser.getInstance().forgetPwd(new TPFSdkInfo(json));
    }

    public boolean changePwd(String json) {
        return TPFUser.getInstance().changePwd(new TPFSdkInfo(json));
    }

    public boolean bindAccount(String json) {
        return TPFUser.getInstance().bindAccount(new TPFSdkInfo(json));
    }

    /**
     * The Unity name realNameVerify reaches TPFUser.realNameRegister.
     */
    public boolean realNameVerify(String json) {
        return TPFUser.getInstance().realNameRegister(new TPFSdkInfo(json));
    }

    /**
     * The Unity name queryRealName reaches TPFUser.queryAntiAddiction; the tests read the result
     * as authStatus 0 or 1.
     */
    public boolean queryRealName(String json) {
        return TPFUser.getInstance().queryAntiAddiction(new TPFSdkInfo(json));
    }

    /**
     * The Unity name queryUserBind reaches TPFUser.checkAccountBind.
     */
    public boolean queryUserBind(String json) {
        return TPFUser.getInstance().checkAccountBind(new TPFSdkInfo(json));
    }

    public boolean queryPhoneNum(String json) {
        return TPFUser.getInstance().queryPhoneNum(new TPFSdkInfo(json));
    }

    public boolean fetchPhoneCode(String json) {
        return TPFUser.getInstance().fetchPhoneCode(new TPFSdkInfo(json));
    }

    public boolean checkPhoneCode(String json) {
        return TPFUser.getInstance().checkPhoneCode(new TPFSdkInfo(json));
    }

    public boolean bindPhone(String json) {
        return TPFUser.getInstance().bindPhone(new TPFSdkInfo(json));
    }

    public boolean queryGiftCode(String json) {
        return TPFUser.getInstance().queryGiftCode(new TPFSdkInfo(json));
    }

    public boolean postGiftCode(String json) {
        return TPFUser.getInstance().postGiftCode(new TPFSdkInfo(json));
    }

    public boolean submitExtraData(String json) {
        return TPFUser.getInstance().submitExtraData(new TPFSdkInfo(json));
    }

    public boolean login(String json) {
        return TPFUser.getInstance().login(new TPFSdkInfo(json));
    }

    public boolean exit() {
        return TPFUser.getInstance().exit();
    }

    public boolean logout() {
        return TPFUser.getInstance().logout();
    }

    public boolean switchLogin() {
        return TPFUser.getInstance().switchLogin();
    }

    public boolean getUserInfo() {
        return TPFUser.getInstance().getUserInfo();
    }

    public boolean relateAccount() {
        return TPFUser.getInstance().relateAccount();
    }

    public boolean isSupportStartAuth() {
        return TPFUser.getInstance().isSupportStartAuth();
    }

    public boolean isAutoPopAuth() {
        return TPFUser.getInstance().isAutoPopAuth();
    }

    /**
     * Returns the int from TPFUser; the tests expect 0 with the official user and 1 after a
     * channel user has logged in.
     */
    public int getCurrentUserType() {
        return TPFUser.getInstance().getCurrentUserType();
    }
}
