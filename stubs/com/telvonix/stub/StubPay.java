package com.telvonix.stub;

import android.app.Activity;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IPay;
import com.telvonix.sdk.facade.IPluginPay;
import com.telvonix.sdk.module.TPFPay;
import com.telvonix.sdk.module.TPFPluginPay;
import com.telvonix.sdk.util.TPFArray;

/**
 * Stand-in for the billing services (standard pay, wallet pays), which are not rebuilt here: it
 * never takes a payment, and answers every pay with onPayResult 11 (unpaid).
 */
public class StubPay implements IPay, IPluginPay {

    private final String[] supportedMethods = {TPFPay.METHOD_NAME_PAY, TPFPluginPay.METHOD_NAME_PAY_WECHAT,
            TPFPluginPay.METHOD_NAME_PAY_ALI};

    public StubPay(Activity activity) {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return TPFArray.contain(supportedMethods, methodName);
    }

    @Override
    public boolean pay(TPFSdkInfo info) {
        return unpaid(TPFPay.METHOD_NAME_PAY, info);
    }

    @Override
    public boolean payWechat(TPFSdkInfo info) {
        return unpaid(TPFPluginPay.METHOD_NAME_PAY_WECHAT, info);
    }

    @Override
    public boolean payAli(TPFSdkInfo info) {
        return unpaid(TPFPluginPay.METHOD_NAME_PAY_ALI, info);
    }

    private boolean unpaid(String method, TPFSdkInfo info) {
        System.out.println("stub billing " + method + " " + info.toJson() + " -> unpaid");
        TPFSdkInfo result = new TPFSdkInfo();
        result.put("OrderId", info.getString("OrderId"));
        result.put("SdkErrCode", "11");
        result.put("SdkErrMsg", method + ": billing stand-in, nothing paid");
        TPFSdk.getInstance().onPayResult(11, "unpaid", result);
        return true;
    }
}
