/*
 * QR scan call, loaded as facade type 9 through TPFPluginScan.
 */
package com.telvonix.sdk.facade;

import com.telvonix.sdk.define.TPFSdkInfo;

public interface IPluginScan extends IFacade {
    int FACADE_TYPE = 9;

    boolean scanQRCode(TPFSdkInfo info);
}
