package com.telvonix.stub;

import android.app.Activity;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.TPFDefaultUser;
import com.telvonix.sdk.module.TPFUser;
import com.telvonix.sdk.net.login.TPFLogin;
import com.telvonix.sdk.util.TPFArray;
import com.telvonix.sdk.util.TPFMd5;

import java.util.UUID;

/**
 * Stand-in for a third-party login channel's SDK (a sign-in service, not rebuilt here). Its login
 * makes channel data (a uid for the account the call names and a fresh token) and goes through
 * TPFLogin.channelAuth like any channel; the rest answers from its own state.
 */
public class StubChannelUser extends TPFDefaultUser {

    private final String[] supportedMethods = {
            TPFUser.METHOD_NAME_LOGIN,
            TPFUser.METHOD_NAME_LOGOUT,
            TPFUser.METHOD_NAME_EXIT,
            TPFUser.METHOD_NAME_SWITCH_LOGIN,
            TPFUser.METHOD_NAME_SUBMIT_EXTRA_DATA,
            TPFUser.METHOD_NAME_GET_USER_INFO,
            TPFUser.METHOD_NAME_RELATE_ACCOUNT,
            TPFUser.METHOD_NAME_GET_CURRENT_USER_TYPE,
            TPFUser.METHOD_NAME_IS_SUPPORT_START_AUTH,
            TPFUser.METHOD_NAME_IS_AUTO_POP_AUTH
    };

    private TPFSdkInfo lastLogin = new TPFSdkInfo();
    private TPFSdkInfo user;
    private TPFSdkInfo role = new TPFSdkInfo();

    public StubChannelUser(Activity activity) {
        super(activity);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return TPFArray.contain(supportedMethods, methodName);
    }

    /**
     * "account" names the channel account, "player" when absent.
     */
    @Override
    public boolean login(TPFSdkInfo info) {
        lastLogin = info;
        String account = info.getString("account") == null ? "player" : info.getString("account");
        TPFSdkInfo channelData = new TPFSdkInfo();
        channelData.put("uid", "ch" + TPFMd5.crypt(account).substring(0, 12));
        channelData.put("token", UUID.randomUUID().toString());
        channelData.put("account", account);
        TPFLogin.getInstance().channelAuth(channelData.toJson());
        return true;
    }

    @Override
    public boolean loginCallbackEx(TPFSdkInfo result) {
        if (Integer.valueOf(4).equals(result.getInt("ErrorCode"))) {
            user = new TPFSdkInfo(result.toJson());
            TPFSdk.getInstance().onLoginResult(4, "success", result);
        } else {
            TPFSdk.getInstance().onLoginResult(5, "auth fail", result);
        }
        return true;
    }

    @Override
    public boolean logout() {
        TPFSdkInfo info = new TPFSdkInfo();
        if (user == null) {
            TPFSdk.getInstance().onLogoutResult(9, "nobody is logged in", info);
            return true;
        }
        info.put("UserId", user.getString("UserId"));
        user = null;
        TPFSdk.getInstance().onLogoutResult(8, "success", info);
        return true;
    }

    @Override
    public boolean exit() {
        TPFSdk.getInstance().onExitResult(12, "exit", new TPFSdkInfo());
        return true;
    }

    /**
     * The current user is signed out, then the last login is made again.
     */
    @Override
    public boolean switchLogin() {
        user = null;
        TPFSdk.getInstance().onSwitchAccount();
        return login(lastLogin);
    }

    @Override
    public boolean submitExtraData(TPFSdkInfo info) {
        role = info;
        return true;
    }

    @Override
    public boolean getUserInfo() {
        if (user == null) {
            TPFSdk.getInstance().onCommonResult(56, "nobody is logged in", "CommonEventKey_UserInfo", new TPFSdkInfo());
            return true;
        }
        TPFSdkInfo info = new TPFSdkInfo();
        info.put("UserId", user.getString("UserId"));
        info.put("ChannelUid", user.getString("ChannelUid"));
        info.put("RoleId", role.getString("RoleId"));
        info.put("RoleName", role.getString("RoleName"));
        TPFSdk.getInstance().onCommonResult(55, "success", "CommonEventKey_UserInfo", info);
        return true;
    }

    @Override
    public boolean relateAccount() {
        if (user == null) {
            TPFSdk.getInstance().onBindAccountResult(10051, "nobody is logged in", new TPFSdkInfo());
        } else {
            TPFSdkInfo info = new TPFSdkInfo();
            info.put("ChannelUid", user.getString("ChannelUid"));
            TPFSdk.getInstance().onBindAccountResult(10050, "related", info);
        }
        return true;
    }

    /**
     * 1 for a signed-in channel user, 0 for none.
     */
    @Override
    public int getCurrentUserType() {
        return user == null ? 0 : 1;
    }

    @Override
    public boolean isSupportStartAuth() {
        return user != null;
    }

    /**
     * True for a signed-in user the auth server has no real name for (LawInfo "0").
     */
    @Override
    public boolean isAutoPopAuth() {
        return user != null && "0".equals(user.getString("LawInfo"));
    }
}
