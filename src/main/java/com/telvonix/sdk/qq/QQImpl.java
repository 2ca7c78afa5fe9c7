/*
 * Implements IQQ by reporting a single supported method, the add-group name, through
 * isSupportMethod, and by forwarding both joinQQGroup overloads unchanged to the QQSDK singleton.
 */
package com.telvonix.sdk.qq;

import android.app.Activity;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IQQ;
import com.telvonix.sdk.module.TPFQQ;
import com.telvonix.sdk.util.TPFArray;

public class QQImpl implements IQQ{

    private String[] supportedMethods;

    public QQImpl(Activity activity) {
        this.supportedMethods = new String[]{
                TPFQQ.METHOD_NAME_ADD_GROUP,
        };
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return TPFArray.contain(this.supportedMethods, methodName);
    }

    @Override
    public boolean joinQQGroup(TPFSdkInfo data) {
        return QQSDK.getInstance().joinQQGroup(data);
    }

    @Override
    public boolean joinQQGroup() {
        return QQSDK.getInstance().joinQQGroup();
    }
}
