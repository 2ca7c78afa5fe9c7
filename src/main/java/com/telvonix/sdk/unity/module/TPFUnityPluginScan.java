/*
 * Parses nothing itself: it wraps Unity's JSON text in a new TPFSdkInfo, passes it to
 * TPFPluginScan.scanQRCode and returns that call's boolean. The wrapper is a lazily created
 * singleton that holds no state.
 */
package com.telvonix.sdk.unity.module;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.module.TPFPluginScan;

/**
 * Unity's QR scan, handed to TPFPluginScan.
 */
public class TPFUnityPluginScan {

    private static TPFUnityPluginScan instance;

    public static TPFUnityPluginScan getInstance() {
        if (instance == null) {
            synchronized (TPFUnityPluginScan.class) {
                if (instance == null) {
                    instance = new TPFUnityPluginScan();
                }
            }
        }
        return instance;
    }

    private TPFUnityPluginScan() {

    }

    public boolean scanQRCode(String json) {
        return TPFPluginScan.getInstance().scanQRCode(new TPFSdkInfo(json));
    }
}
