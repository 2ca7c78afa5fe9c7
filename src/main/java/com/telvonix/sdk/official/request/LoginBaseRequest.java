/*
 * Holds the area id, area key and request data that the official-account requests sign and post;
 * the package-private constructor keeps subclasses in this package.
 */
package com.telvonix.sdk.official.request;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.okhttp.BaseRequest;

public abstract class LoginBaseRequest extends BaseRequest {

    String areaId;

    String areaKey;

    protected TPFSdkInfo info;

    LoginBaseRequest(String areaId, String areaKey, TPFSdkInfo info) {
        this.areaId = areaId;
        this.areaKey = areaKey;
        this.info = info;
    }

}
