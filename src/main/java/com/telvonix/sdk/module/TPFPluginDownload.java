/*
 * Forwards download, pause and APK install requests to the IPluginDownload facade that init loads
 * as type 10. Each call first asks the facade's isSupportMethod with the IPluginDownload method
 * name. It returns false, without reaching the facade, when none is loaded or the name is not
 * listed.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IPluginDownload;
import com.telvonix.sdk.util.TPFLog;

/**
 * Singleton wrapper around the IPluginDownload facade. Every call returns false until init has
 * loaded a facade that supports the method.
 */
public class TPFPluginDownload {

    private static final String TAG = TPFPluginDownload.class.getSimpleName();
    /**
     * Each string equals the interface method it guards; the facade must list 'pauseDownload', not
     * the constant's name.
     */
    public static String METHOD_NAME_DOWNLOAD = "download";
    public static String METHOD_NAME_PAUSE_DOWNLOAD = "pauseDownload";
    public static String METHOD_NAME_INSTALL_APK = "installApk";

    private static TPFPluginDownload instance;

    private IPluginDownload facade;

    public static TPFPluginDownload getInstance() {
        if (instance == null) {
            synchronized (TPFPluginDownload.class) {
                if (instance == null) {
                    instance = new TPFPluginDownload();
                }
            }
        }
        return instance;
    }

    private TPFPluginDownload() {

    }

    /**
     * Until this runs, every call logs 'facade download is not init' and returns false.
     */
    public void init() {
        facade = (IPluginDownload) TPFFacade.getInstance().initFacade(IPluginDownload.FACADE_TYPE);
    }

    public boolean isSupportMethod(String methodName) {
        if (facade == null) {
            TPFLog.e(TAG, "facade download is not init");
            return false;
        }
        return facade.isSupportMethod(methodName);
    }

    public boolean download(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_DOWNLOAD)) {
            return false;
        }
        return facade.download(info);
    }

    public boolean pauseDownload(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_PAUSE_DOWNLOAD)) {
            return false;
        }
        return facade.pauseDownload(info);
    }

    /**
     * Like download and pauseDownload, this passes info on unchanged and returns the facade's
     * result.
     */
    public boolean installApk(TPFSdkInfo info) {
        if (!isSupportMethod(METHOD_NAME_INSTALL_APK)) {
            return false;
        }
        return facade.installApk(info);
    }
}
