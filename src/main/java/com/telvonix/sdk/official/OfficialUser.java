/*
 * Plugs OfficialSDK into the TPFDefaultUser facade. isSupportMethod answers from a fixed list of
 * method names. Each override forwards its info to the OfficialSDK singleton and returns its
 * result, which that class always sets to true once a request is sent or a result is handed on.
 */
package com.telvonix.sdk.official;

import android.app.Activity;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.TPFDefaultUser;
import com.telvonix.sdk.module.TPFUser;
import com.telvonix.sdk.util.TPFArray;

public class OfficialUser extends TPFDefaultUser {

    /**
     * isSupportMethod checks names against this list only, so an override whose TPFUser constant
     * is not listed here is reported as unsupported.
     */
    private String[] supportedMethods = {
            TPFUser.METHOD_NAME_REGISTER,
            TPFUser.METHOD_NAME_LOGIN,
            TPFUser.METHOD_NAME_LOGIN_CALLBACK_EX,
            TPFUser.METHOD_NAME_VERIFY_CODE,
            TPFUser.METHOD_NAME_BIND_ACCOUNT,
            TPFUser.METHOD_NAME_CHANGE_PWD,
            TPFUser.METHOD_NAME_FORGET_PWD,
            TPFUser.METHOD_NAME_QUERY_ACCOUNT_BIND,
            TPFUser.METHOD_NAME_QUERYANTIADDICTION,
            TPFUser.METHOD_NAME_REALNAME_VERIFY,
            TPFUser.METHOD_NAME_BIND_PHONE,
            TPFUser.METHOD_NAME_QUERY_PHONE,
            TPFUser.METHOD_NAME_CHECK_VERIFY_CODE,
            TPFUser.METHOD_NAME_FETCH_VERIFY_CODE,
            TPFUser.METHOD_NAME_POSTGIFTCODE,
            TPFUser.METHOD_NAME_QUERYGIFTCODE
    };

    /**
     * The activity is passed only to the base class; the forwarding methods use the OfficialSDK
     * singleton, which takes its dialog Activity from TPFSdk.
     */
    public OfficialUser(Activity activity) {
        super(activity);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return TPFArray.contain(supportedMethods, methodName);
    }

    @Override
    public boolean register(TPFSdkInfo info) {
        return OfficialSDK.getInstance().register(info);
    }

    @Override
    public boolean login(TPFSdkInfo info) {
        return OfficialSDK.getInstance().login(info);
    }

    @Override
    public boolean loginCallbackEx(TPFSdkInfo tpfSdkInfo) {
        return OfficialSDK.getInstance().loginCallbackEx(tpfSdkInfo);
    }

    @Override
    public boolean verifyCode(TPFSdkInfo info) {

        return OfficialSDK.getInstance().verifyCode(info);
    }

    @Override
    public boolean changePwd(TPFSdkInfo info) {
        return OfficialSDK.getInstance().changePwd(info);
    }

    @Override
    public boolean forgetPwd(TPFSdkInfo info) {
        return OfficialSDK.getInstance().forgetPwd(info);
    }

    @Override
    public boolean bindAccount(TPFSdkInfo info) {
        return OfficialSDK.getInstance().bindAccount(info);
    }

    @Override
    public boolean checkAccountBind(TPFSdkInfo info) {
        return OfficialSDK.getInstance().checkAccountBind(info);
    }

    @Override
    public boolean queryAntiAddiction(TPFSdkInfo info) {
        return OfficialSDK.getInstance().queryAntiAddiction(info);
    }

    @Override
    public boolean realNameRegister(TPFSdkInfo info) {
        return OfficialSDK.getInstance().realNameRegister(info);
    }

    @Override
    public boolean queryPhoneNum(TPFSdkInfo info) {
        return OfficialSDK.getInstance().queryPhoneNum(info);
    }

    @Override
    public boolean fetchPhoneCode(TPFSdkInfo info) {
        return OfficialSDK.getInstance().fetchPhoneCode(info);
    }

    @Override
    public boolean checkPhoneCode(TPFSdkInfo info) {
        return OfficialSDK.getInstance().checkPhoneCode(info);
    }

    @Override
    public boolean bindPhone(TPFSdkInfo info) {
        return OfficialSDK.getInstance().bindPhone(info);
    }

    @Override
    public boolean queryGiftCode(TPFSdkInfo info) {
        return OfficialSDK.getInstance().queryGiftCode(info);
    }

    @Override
    public boolean postGiftCode(TPFSdkInfo info) {

        return OfficialSDK.getInstance().postGiftCode(info);
    }
}
