/*
 * Declares the facade for joining a QQ group, with facade type 15.
 */
package com.telvonix.sdk.facade;

import com.telvonix.sdk.define.TPFSdkInfo;

public interface IQQ extends IFacade {
    int FACADE_TYPE = 15;

    boolean joinQQGroup();

    boolean joinQQGroup(TPFSdkInfo sdkInfo);

}
