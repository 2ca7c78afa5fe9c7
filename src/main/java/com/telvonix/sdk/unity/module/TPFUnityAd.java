/*
 * Passes Unity's ad requests, given as JSON text, to TPFAd as TPFSdkInfo and returns TPFAd's
 * result unchanged.
 */
package com.telvonix.sdk.unity.module;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.module.TPFAd;

/**
 * Unity's ad calls: JSON text in, TPFSdkInfo to TPFAd.
 */
public class TPFUnityAd {

    private static TPFUnityAd instance;

    /**
     * Created lazily, once, under the class lock.
     */
    public static TPFUnityAd getInstance() {
        if (instance == null) {
            synchronized (TPFUnityAd.class) {
                if (instance == null) {
                    instance = new TPFUnityAd();
                }
            }
        }
        return instance;
    }

    private TPFUnityAd() {

    }

    /**
     * adType is passed through as is, and the json is parsed into a fresh TPFSdkInfo on each call.
     */
    public boolean loadAd(int adType, String json) {
        return TPFAd.getInstance().loadAd(adType, new TPFSdkInfo(json));
    }

    public boolean showAd(int adType, String json) {
        return TPFAd.getInstance().showAd(adType, new TPFSdkInfo(json));
    }

    public boolean clickAd(String json) {
        return TPFAd.getInstance().clickAd(new TPFSdkInfo(json));
    }
}
