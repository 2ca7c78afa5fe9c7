/*
 * Base class for requests to the login-auth host. The constructor copies the app id, channel id
 * and tpf_login_app_key config value from TPFSdk into fields that subclasses read when they build
 * signed bodies.
 */
package com.telvonix.sdk.official.request;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.okhttp.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public abstract class LoginChannelBaseRequest extends BaseRequest {

    protected String appId;

    protected String channelId;

    protected String loginAppKey;

    protected TPFSdkInfo info;

    protected LoginChannelBaseRequest(TPFSdkInfo data) {
        this.info = data;
        appId = TPFSdk.getInstance().getAppIDEx();
        channelId = TPFSdk.getInstance().getChannelIDEx();
        loginAppKey = TPFSdk.getInstance().getTpfSdkConfigParam("tpf_login_app_key");
    }

    /**
     * The header values are read from TPFSdk again on each call rather than taken from the fields,
     * so they follow any change made after construction, while the sign keeps the values from
     * construction time.
     */
    @Override
    public Map<String, String> header() {
        Map<String, String> header = new HashMap<>();
        header.put("appId", TPFSdk.getInstance().getAppIDEx());
        header.put("channelId", TPFSdk.getInstance().getChannelIDEx());
        return header;
    }

}
