/*
 * Gives IUser a base whose calls all do nothing and report false, or 0 for the user type. A
 * channel subclass overrides the calls it handles. TPFUser asks isSupportMethod before nearly
 * every call, so the subclass must also override isSupportMethod to return true for those names;
 * otherwise its overrides are never reached.
 */
package com.telvonix.sdk.facade;

import android.app.Activity;

import com.telvonix.sdk.define.TPFSdkInfo;

/**
 * IUser with every call unsupported: a channel's user facade extends it and overrides what it
 * supports.
 */
public class TPFDefaultUser implements IUser {

    /**
     * The activity argument is not used or kept by this base.
     */
    public TPFDefaultUser(Activity activity) {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // False for every name, null included, so TPFUser's guarded wrappers stop before any
        // override below unless this method is overridden too.
        return false;
    }

    @Override
    public boolean register(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean login(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean loginCallbackEx(TPFSdkInfo info) {
        // TPFUser calls this without the isSupportMethod check, so this false is what
        // TPFUser.loginCallbackEx returns whenever a facade of this class is loaded.
        return false;
    }

    @Override
    public boolean verifyCode(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean changePwd(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean forgetPwd(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean bindAccount(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean checkAccountBind(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean queryAntiAddiction(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean realNameRegister(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean queryPhoneNum(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean fetchPhoneCode(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean checkPhoneCode(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean bindPhone(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean queryGiftCode(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean postGiftCode(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean exit() {
        return false;
    }

    @Override
    public boolean logout() {
        return false;
    }

    @Override
    public boolean switchLogin() {
        return false;
    }

    @Override
    public boolean submitExtraData(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean getUserInfo() {
        return false;
    }

    @Override
    public boolean relateAccount() {
        return false;
    }

    @Override
    public int getCurrentUserType() {
        // Zero matches the value TPFUser returns when the facade is missing or does not support
        // this name, so the two cases look the same to a caller.
        return 0;
    }

    @Override
    public boolean isSupportStartAuth() {
        return false;
    }

    @Override
    public boolean isAutoPopAuth() {
        return false;
    }
}
