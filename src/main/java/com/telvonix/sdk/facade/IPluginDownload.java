/*
 * Download, pause and APK install calls, loaded as facade type 10 through TPFPluginDownload.
 */
package com.telvonix.sdk.facade;

import com.telvonix.sdk.define.TPFSdkInfo;

public interface IPluginDownload extends IFacade {
    int FACADE_TYPE = 10;

    boolean download(TPFSdkInfo info);

    boolean pauseDownload(TPFSdkInfo info);

    boolean installApk(TPFSdkInfo info);
}
