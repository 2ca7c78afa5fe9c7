/*
 * Forwards WeChat and Alipay payment requests, each carried as a TPFSdkInfo, to the TPFPluginPay
 * singleton and returns its boolean unchanged. This wrapper is a lazily created singleton with no
 * state of its own, so every call simply reaches the TPFPluginPay instance of the moment.
 */
package com.telvonix.sdk.unity.module;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.module.TPFPluginPay;

/**
 * Unity's wallet pays, handed to TPFPluginPay.
 */
public class TPFUnityPluginPay {

    private static TPFUnityPluginPay instance;

    public static TPFUnityPluginPay getInstance() {
        if (instance == null) {
            synchronized (TPFUnityPluginPay.class) {
                if (instance == null) {
                    instance = new TPFUnityPluginPay();
                }
            }
        }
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
