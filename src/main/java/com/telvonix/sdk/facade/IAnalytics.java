package com.telvonix.sdk.facade;

import com.telvonix.sdk.define.TPFSdkInfo;

/**
 * One interface for the three analytics modules, each loaded under its own type.
 */
public interface IAnalytics extends IFacade {
    int FACADE_TYPE = 6;
    int FACADE_TYPE_EXTRA = 7;
    int FACADE_TYPE_AD = 8;

    boolean register(TPFSdkInfo info);

    boolean login(TPFSdkInfo info);

    boolean pay(TPFSdkInfo info);

    boolean order(TPFSdkInfo info);

    boolean customEvent(TPFSdkInfo info);
}
