/*
 * Two plugin pay calls, loaded as facade type 3 through TPFPluginPay.
 */
package com.telvonix.sdk.facade;

import com.telvonix.sdk.define.TPFSdkInfo;

public interface IPluginPay extends IFacade {
    int FACADE_TYPE = 3;

    boolean payWechat(TPFSdkInfo info);

    boolean payAli(TPFSdkInfo info);
}
