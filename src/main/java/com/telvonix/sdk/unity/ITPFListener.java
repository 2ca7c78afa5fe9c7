package com.telvonix.sdk.unity;

/**
 * A game-side listener added with TPFUnitySdk.addCallback; it gets every callback before Unity.
 */
public interface ITPFListener {

    void sendCallback(String methodName, String param);
}
