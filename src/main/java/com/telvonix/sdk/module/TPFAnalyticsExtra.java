/*
 * Forwards register, login, pay, order and custom events to an IAnalytics facade whose type is
 * fixed per instance. getInstance builds one instance bound to FACADE_TYPE_EXTRA. TPFAdAnalytics
 * uses the package-private constructor with FACADE_TYPE_AD, so two separate objects, each with its
 * own facade, share this code. Each call asks isSupportMethod with the IAnalytics method name
 * before reaching the facade.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IAnalytics;
import com.telvonix.sdk.util.TPFLog;

/**
 * Singleton wrapper around the IAnalytics facade loaded as type FACADE_TYPE_EXTRA (TPFAdAnalytics:
 * FACADE_TYPE_AD). Every call returns false until init has loaded a facade that supports the
 * method.
 */
public class TPFAnalyticsExtra {

    /**
     * Taken from the runtime class, so logs from the ad instance carry TPFAdAnalytics as their
     * tag.
     */
    private final String TAG = getClass().getSimpleName();
    public static String METHOD_NAME_REGISTER = "register";
    public static String METHOD_NAME_LOGIN = "login";
    public static String METHOD_NAME_PAY = "pay";
    public static String METHOD_NAME_ORDER = "order";
    public static String METHOD_NAME_CUSTOM_EVENT = "customEvent";

    private static TPFAnalyticsExtra instance;

    /**
     * Decides which facade init loads and is the number named in the not-init log; it cannot
     * change after construction.
     */
    private final int facadeType;
    private IAnalytics facade;

    public static TPFAnalyticsExtra getInstance() {
        if (instance == null) {
            synchronized (TPFAnalyticsExtra.class) {
                if (instance == null) {
                    instance = new TPFAnalyticsExtra(IAnalytics.FACADE_TYPE_EXTRA);
                }
            }
        }
        return instance;
    }

    /**
     * Package-private, so only classes in this package can bind an instance to another facade
     * type.
     */
    TPFAnalyticsExtra(int facadeType) {
        this.facadeType = facadeType;
    }

    public void init() {
        facade = (IAnalytics) TPFFacade.getInstance().initFacade(facadeType);
    }

    public boolean isSupportMethod(String methodName) {
        if (facade == null) {
            // For example, the extra instance logs 'facade 7 is not init' and the ad instance logs
            // 'facade 8 is not init'.
            TPFLog.e(TAG, "facade " + facadeType + " is not init");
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

    public boolean customEvent(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_CUSTOM_EVENT)) {
            return false;
        }
        return facade.customEvent(info);
    }
}
