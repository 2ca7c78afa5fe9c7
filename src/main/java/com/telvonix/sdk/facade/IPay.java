/*
 * Channel pay facade, loaded as type 2 and reached through TPFPay.
 */
package com.telvonix.sdk.facade;

import com.telvonix.sdk.define.TPFSdkInfo;

public interface IPay extends IFacade {
    int FACADE_TYPE = 2;

    boolean pay(TPFSdkInfo info);
}
