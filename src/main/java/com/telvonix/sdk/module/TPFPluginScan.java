/*
 * Forwards QR scan requests to the IPluginScan facade that init loads as type 9. scanQRCode first
 * asks the facade's isSupportMethod with 'scanQRCode'. It returns false, without reaching the
 * facade, when none is loaded or the name is not listed.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IPluginScan;
import com.telvonix.sdk.util.TPFLog;

/**
 * Singleton wrapper around the IPluginScan facade. Every call returns false until init has
 * loaded a facade that supports the method.
 */
public class TPFPluginScan {

    private static final String TAG = TPFPluginScan.class.getSimpleName();
    public static String METHOD_NAME_SCAN_QRCODE = "scanQRCode";

    private static TPFPluginScan instance;

    private IPluginScan facade;

    public static TPFPluginScan getInstance() {
        if (instance == null) {
            synchronized (TPFPluginScan.class) {
                if (instance == null) {
                    instance = new TPFPluginScan();
                }
            }
        }
        return instance;
    }

    private TPFPluginScan() {

    }

    /**
     * Until this runs, scanQRCode logs 'facade scan is not init' and returns false.
     */
    public void init() {
        facade = (IPluginScan) TPFFacade.getInstance().initFacade(IPluginScan.FACADE_TYPE);
    }

    public boolean isSupportMethod(String methodName) {
        if (facade == null) {
            TPFLog.e(TAG, "facade scan is not init");
            return false;
        }
        return facade.isSupportMethod(methodName);
    }

    public boolean scanQRCode(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_SCAN_QRCODE)) {
            return false;
        }
        // info passes through unchanged, and the facade's result is returned as is.
        return facade.scanQRCode(info);
    }
}
