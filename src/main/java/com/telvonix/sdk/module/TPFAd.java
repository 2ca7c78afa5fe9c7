/*
 * Forwards ad load, show and click requests to the IAd facade that init loads as type 4. Each call
 * first asks the facade's isSupportMethod with the method's own name. A missing facade or an
 * unlisted name makes the call return false without reaching the facade.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IAd;
import com.telvonix.sdk.util.TPFLog;

/**
 * Singleton wrapper around the IAd facade. Every call returns false until init has
 * loaded a facade that supports the method.
 */
public class TPFAd {

    private static final String TAG = TPFAd.class.getSimpleName();
    /**
     * These strings are what the facade's isSupportMethod receives; each equals the IAd method it
     * guards.
     */
    public static String METHOD_NAME_LOAD_AD = "loadAd";
    public static String METHOD_NAME_SHOW_AD = "showAd";
    public static String METHOD_NAME_CLICK_AD = "clickAd";

    private static TPFAd instance;

    private IAd facade;

    public static TPFAd getInstance() {
        if (instance == null) {
            synchronized (TPFAd.class) {
                if (instance == null) {
                    instance = new TPFAd();
                }
            }
        }
        return instance;
    }

    private TPFAd() {

    }

    /**
     * Call before the others; if initFacade gives back null, every call keeps logging an error and
     * returning false.
     */
    public void init() {
        facade = (IAd) TPFFacade.getInstance().initFacade(IAd.FACADE_TYPE);
    }

    public boolean isSupportMethod(String methodName) {
        if (facade == null) {
            TPFLog.e(TAG, "facade ad is not init");
            return false;
        }
        return facade.isSupportMethod(methodName);
    }

    /**
     * adType and info go to the facade unchanged.
     */
    public boolean loadAd(int adType, TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_LOAD_AD)) {
            return false;
        }
        return facade.loadAd(adType, info);
    }

    public boolean showAd(int adType, TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_SHOW_AD)) {
            return false;
        }
        return facade.showAd(adType, info);
    }

    public boolean clickAd(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_CLICK_AD)) {
            return false;
        }
        return facade.clickAd(info);
    }
}
