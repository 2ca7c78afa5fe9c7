/*
 * Gives access to QQ group joining through a lazily created singleton that wraps the IQQ facade
 * obtained from TPFFacade. init() must run first to fetch the facade; until then every call logs
 * an error and returns false. Both joinQQGroup overloads first ask the facade whether it supports
 * joinQQGroup, and return false without calling it when it does not.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IQQ;
import com.telvonix.sdk.util.TPFLog;

public class TPFQQ {

    private static final String TAG = TPFQQ.class.getSimpleName();
    /**
     * The method name checked with the facade before each join call.
     */
    public static String METHOD_NAME_ADD_GROUP = "joinQQGroup";

    private static TPFQQ instance;

    private IQQ facadeQQ;

    public static TPFQQ getInstance() {
        if (instance == null) {
            synchronized (TPFQQ.class) {
                if (instance == null) {
                    instance = new TPFQQ();
                }
            }
        }
        return instance;
    }

    private TPFQQ(){

    }

    public void init() {
        facadeQQ = (IQQ) TPFFacade.getInstance().initFacade(IQQ.FACADE_TYPE);
    }

    private boolean check() {
        if (facadeQQ == null) {
            TPFLog.e(TAG, "facade qq is not init");
            return false;
        }
        return true;
    }

    public boolean isSupportMethod(String methodName) {
        if (!check()) {
            return false;
        }
        return facadeQQ.isSupportMethod(methodName);
    }

    public boolean joinQQGroup(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_ADD_GROUP)) {
            return false;
        }
        return facadeQQ.joinQQGroup(info);
    }

    public boolean joinQQGroup() {
        if (!isSupportMethod(METHOD_NAME_ADD_GROUP)) {
            return false;
        }
        return facadeQQ.joinQQGroup();
    }
}
