package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IAnalytics;
import com.telvonix.sdk.util.TPFLog;

/**
 * Singleton wrapper around the IAnalytics facade loaded as type FACADE_TYPE_AD. Every call returns false until init has
 * loaded a facade that supports the method.
 */
public class TPFAdAnalytics {

    private static final String TAG = TPFAdAnalytics.class.getSimpleName();
    public static String METHOD_NAME_REGISTER = "register";
    public static String METHOD_NAME_LOGIN = "login";
    public static String METHOD_NAME_PAY = "pay";
    public static String METHOD_NAME_ORDER = "order";

    private static TPFAdAnalytics instance;

    private IAnalytics facade;

    public static TPFAdAnalytics getInstance() {
        if (instance == null) {
            synchronized (TPFAdAnalytics.class) {
                if (instance == null) {
                    instance = new TPFAdAnalytics();
                }
            }
        }
        return instance;
    }

    private TPFAdAnalytics() {

    }

    public void init() {
        facade = (IAnalytics) TPFFacade.getInstance().initFacade(IAnalytics.FACADE_TYPE_AD);
    }

    public boolean isSupportMethod(String methodName) {
        if (facade == null) {
            TPFLog.e(TAG, "facade ad analytics is not init");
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

    public boolean login(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_LOGIN)) {
            return false;
        }
        return facade.login(info);
    }

    public boolean pay(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_PAY)) {
            return false;
        }
        return facade.pay(info);
    }

    public boolean order(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_ORDER)) {
            return false;
        }
        return facade.order(info);
    }
}
