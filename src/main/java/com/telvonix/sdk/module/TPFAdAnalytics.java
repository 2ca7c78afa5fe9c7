package com.telvonix.sdk.module;

import com.telvonix.sdk.facade.IAnalytics;

/**
 * The ad analytics module: TPFAnalyticsExtra's calls on the facade of type FACADE_TYPE_AD.
 */
public class TPFAdAnalytics extends TPFAnalyticsExtra {

    private static TPFAdAnalytics instance;

    public static TPFAdAnalytics getInstance() {
        if (instance == null) {
            synchronized (TPFAdAnalytics.class) {
                if (instance == null) {
                    instance = new TPFAdAnalytics();
                }
            }
        }
        return instance;
    }

    private TPFAdAnalytics() {
        super(IAnalytics.FACADE_TYPE_AD);
    }
}
