/*
 * Hands Unity's pay request to TPFPay and returns its result.
 */
package com.telvonix.sdk.unity.module;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.module.TPFPay;

/**
 * Unity's standard pay, handed to TPFPay.
 */
public class TPFUnityPay {

    private static TPFUnityPay instance;

    public static TPFUnityPay getInstance() {
        if (instance == null) {
            synchronized (TPFUnityPay.class) {
                if (instance == null) {
                    instance = new TPFUnityPay();
                }
            }
        }
        return instance;
    }

    private TPFUnityPay() {

    }

    /**
     * Unlike the sibling Unity modules, this takes an already built TPFSdkInfo, so the caller does
     * the JSON parsing.
     */
    public boolean pay(TPFSdkInfo info) {
        return TPFPay.getInstance().pay(info);
    }
}
