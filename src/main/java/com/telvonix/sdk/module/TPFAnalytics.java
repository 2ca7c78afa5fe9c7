/*
 * Forwards register and pay events to the IAnalytics facade that init loads as type 6, the first
 * of the three analytics types. Each call first asks the facade's isSupportMethod with the
 * IAnalytics method name. It returns false when the facade is missing or does not list that name.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IAnalytics;
import com.telvonix.sdk.util.TPFLog;

/**
 * Singleton wrapper around the IAnalytics facade. Every call returns false until init has
 * loaded a facade that supports the method.
 */
public class TPFAnalytics {

    private static final String TAG = TPFAnalytics.class.getSimpleName();
    public static String METHOD_NAME_REGISTER = "register";
    public static String METHOD_NAME_PAY = "pay";

    private static TPFAnalytics instance;

    private IAnalytics facade;

    public static TPFAnalytics getInstance() {
        if (instance == null) {
            synchronized (TPFAnalytics.class) {
                if (instance == null) {
                    instance = new TPFAnalytics();
                }
            }
        }
        return instance;
    }

    private TPFAnalytics() {

    }

    /**
     * Until this runs, both calls log 'facade analytics is not init' and return false.
     */
    public void init() {
        facade = (IAnalytics) TPFFacade.getInstance().initFacade(IAnalytics.FACADE_TYPE);
    }

    public boolean isSupportMethod(String methodName) {
        if (facade == null) {
            TPFLog.e(TAG, "facade analytics is not init");
            return false;
        }
        return facade.isSupportMethod(methodName);
    }

    public boolean register(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_REGISTER)) {
            return false;
        }
        return facade.register(info);
    }

    /**
     * payV2 checks the name 'pay' and calls the facade's pay, so a facade must list it as 'pay',
     * not 'payV2'.
     */
    public boolean payV2(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_PAY)) {
            return false;
        }
        return facade.pay(info);
    }
}
