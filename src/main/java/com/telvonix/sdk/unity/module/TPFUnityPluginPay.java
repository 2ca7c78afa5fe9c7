package com.telvonix.sdk.unity.module;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.module.TPFPluginPay;

/**
 * Unity's wallet pays, handed to TPFPluginPay.
 */
public class TPFUnityPluginPay {

    private static final TPFUnityPluginPay instance = new TPFUnityPluginPay();

    public static TPFUnityPluginPay getInstance() {
        return instance;
    }

    private TPFUnityPluginPay() {

    }

    public boolean payWechat(TPFSdkInfo info) {
        return TPFPluginPay.getInstance().payWechat(info);
    }

    public boolean payAli(TPFSdkInfo info) {
        return TPFPluginPay.getInstance().payAli(info);
    }
}
