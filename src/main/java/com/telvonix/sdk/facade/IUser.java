/*
 * Account calls of a channel facade, loaded as type 1 and reached through TPFUser. Before each
 * call except loginCallbackEx, TPFUser asks isSupportMethod with that call's own method name.
 * TPFDefaultUser implements all of them as unsupported.
 */
package com.telvonix.sdk.facade;

import com.telvonix.sdk.define.TPFSdkInfo;

public interface IUser extends IFacade {
    int FACADE_TYPE = 1;

    boolean register(TPFSdkInfo info);

    boolean login(TPFSdkInfo info);

    boolean loginCallbackEx(TPFSdkInfo info);

    boolean verifyCode(TPFSdkInfo info);

    boolean changePwd(TPFSdkInfo info);

    boolean forgetPwd(TPFSdkInfo info);

    boolean bindAccount(TPFSdkInfo info);

    boolean checkAccountBind(TPFSdkInfo info);

    boolean queryAntiAddiction(TPFSdkInfo info);

    boolean realNameRegister(TPFSdkInfo info);

    boolean queryPhoneNum(TPFSdkInfo info);

    boolean fetchPhoneCode(TPFSdkInfo info);

    boolean checkPhoneCode(TPFSdkInfo info);

    boolean bindPhone(TPFSdkInfo info);

    boolean queryGiftCode(TPFSdkInfo info);

    boolean postGiftCode(TPFSdkInfo info);

    boolean exit();

    boolean logout();

    boolean switchLogin();

    boolean submitExtraData(TPFSdkInfo info);

    boolean getUserInfo();

    boolean relateAccount();

    /**
     * TPFUser returns 0 in place of this when the facade is missing or does not list the name.
     */
    int getCurrentUserType();

    boolean isSupportStartAuth();

    boolean isAutoPopAuth();
}
