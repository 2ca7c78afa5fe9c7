package com.telvonix.sdk.net;

/**
 * Result of a BaseRequest, always delivered on the main thread.
 */
public interface TPFHttpCallback {

    void onSuccess(String data);

    /**
     * code is the HTTP status, or -1 when the request did not get an answer.
     */
    void onFailure(int code, String data);
}
