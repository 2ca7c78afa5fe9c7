/*
 * Forwards QQ group joins to the TPFQQ singleton and returns its boolean, either wrapping Unity's
 * JSON text in a TPFSdkInfo or calling the no-argument form. The wrapper is a lazily created
 * singleton with no state.
 */
package com.telvonix.sdk.unity.module;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.module.TPFQQ;

/**
 * Unity's QQ group calls, handed to TPFQQ.
 */
public class TPFUnityQQ {

    private static TPFUnityQQ instance;

    public static TPFUnityQQ getInstance() {
        if (instance == null) {
            synchronized (TPFUnityQQ.class) {
                if (instance == null) {
                    instance = new TPFUnityQQ();
                }
            }
        }
        return instance;
    }

    private TPFUnityQQ() {

    }

    public boolean joinQQGroup(String json) {
        return TPFQQ.getInstance().joinQQGroup(new TPFSdkInfo(json));
    }

    /**
     * Calls TPFQQ's no-argument overload, so no TPFSdkInfo is built or passed.
     */
    public boolean joinQQGroup() {
        return TPFQQ.getInstance().joinQQGroup();
    }
}
