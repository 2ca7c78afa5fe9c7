/*
 * Forwards Unity's download, pause and install calls to TPFPluginDownload, parsing each JSON
 * string into a new TPFSdkInfo and returning TPFPluginDownload's result unchanged.
 */
package com.telvonix.sdk.unity.module;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.module.TPFPluginDownload;

/**
 * Unity's download calls: JSON text in, TPFSdkInfo to TPFPluginDownload.
 */
public class TPFUnityPluginDownload {

    private static TPFUnityPluginDownload instance;

    /**
     * Created lazily under the class lock; the inner null check keeps a second thread from
     * building another.
     */
    public static TPFUnityPluginDownload getInstance() {
        if (instance == null) {
            synchronized (TPFUnityPluginDownload.class) {
                if (instance == null) {
                    instance = new TPFUnityPluginDownload();
                }
            }
        }
        return instance;
    }

    private TPFUnityPluginDownload() {

    }

    public boolean download(String json) {
        return TPFPluginDownload.getInstance().download(new TPFSdkInfo(json));
    }

    public boolean pauseDownload(String json) {
        return TPFPluginDownload.getInstance().pauseDownload(new TPFSdkInfo(json));
    }

    public boolean installApk(String json) {
        return TPFPluginDownload.getInstance().installApk(new TPFSdkInfo(json));
    }
}
