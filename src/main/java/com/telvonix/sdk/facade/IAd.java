/*
 * Ad calls of a channel facade, loaded as facade type 4 and reached through TPFAd.
 */
package com.telvonix.sdk.facade;

import com.telvonix.sdk.define.TPFSdkInfo;

public interface IAd extends IFacade {
    int FACADE_TYPE = 4;

    boolean loadAd(int adType, TPFSdkInfo info);

    boolean showAd(int adType, TPFSdkInfo info);

    boolean clickAd(TPFSdkInfo info);
}
