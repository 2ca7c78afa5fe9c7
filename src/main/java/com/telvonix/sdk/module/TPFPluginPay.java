/*
 * Forwards WeChat and Ali pay requests to the IPluginPay facade that init loads as type 3. Each
 * call first asks the facade's isSupportMethod with its own method name. It returns false, without
 * reaching the facade, when none is loaded or the name is not listed.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IPluginPay;
import com.telvonix.sdk.util.TPFLog;

/**
 * Singleton wrapper around the IPluginPay facade. Every call returns false until init has
 * loaded a facade that supports the method.
 */
public class TPFPluginPay {

    private static final String TAG = TPFPluginPay.class.getSimpleName();
    /**
     * Each string equals the IPluginPay method it guards and is what isSupportMethod receives, so
     * a facade can enable the two pay routes separately.
     */
    public static String METHOD_NAME_PAY_WECHAT = "payWechat";
    public static String METHOD_NAME_PAY_ALI = "payAli";

    private static TPFPluginPay instance;

    private IPluginPay facade;

    public static TPFPluginPay getInstance() {
        if (instance == null) {
            synchronized (TPFPluginPay.class) {
                if (instance == null) {
                    instance = new TPFPluginPay();
                }
            }
        }
        return instance;
    }

    private TPFPluginPay() {

    }

    /**
     * Until this runs, both calls log 'facade plugin pay is not init' and return false.
     */
    public void init() {
        facade = (IPluginPay) TPFFacade.getInstance().initFacade(IPluginPay.FACADE_TYPE);
    }

    public boolean isSupportMethod(String methodName) {
        if (facade == null) {
            TPFLog.e(TAG, "facade plugin pay is not init");
            return false;
        }
        return facade.isSupportMethod(methodName);
    }

    public boolean payWechat(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_PAY_WECHAT)) {
            return false;
        }
        return facade.payWechat(info);
    }

    public boolean payAli(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_PAY_ALI)) {
            return false;
        }
        return facade.payAli(info);
    }
}
