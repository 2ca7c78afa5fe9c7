package com.telvonix.sdk.unity;

/**
 * Where TPFUnitySdkListener sends each callback, by listener method name with its JSON.
 */
public interface ITPFUnityCallback {

    void sendCallback(String methodName, String param);
}
