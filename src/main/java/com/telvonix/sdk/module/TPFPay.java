/*
 * Forwards pay requests to the IPay facade that init loads as type 2. pay first asks the facade's
 * isSupportMethod with 'pay'. It returns false, without reaching the facade, when none is loaded
 * or the name is not listed.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IPay;
import com.telvonix.sdk.util.TPFLog;

/**
 * Singleton wrapper around the IPay facade. Every call returns false until init has
 * loaded a facade that supports the method.
 */
public class TPFPay {

    private static final String TAG = TPFPay.class.getSimpleName();
    public static String METHOD_NAME_PAY = "pay";

    private static TPFPay instance;

    private IPay facade;

    public static TPFPay getInstance() {
        if (instance == null) {
            synchronized (TPFPay.class) {
                if (instance == null) {
                    instance = new TPFPay();
                }
            }
        }
        return instance;
    }

    private TPFPay() {

    }

    /**
     * Until this runs, pay logs 'facade pay is not init' and returns false.
     */
    public void init() {
        facade = (IPay) TPFFacade.getInstance().initFacade(IPay.FACADE_TYPE);
    }

    public boolean isSupportMethod(String methodName) {
        if (facade == null) {
            TPFLog.e(TAG, "facade pay is not init");
            return false;
        }
        return facade.isSupportMethod(methodName);
    }

    public boolean pay(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_PAY)) {
            return false;
        }
        // info is passed on unchanged, and the facade's own result is returned.
        return facade.pay(info);
    }
}
