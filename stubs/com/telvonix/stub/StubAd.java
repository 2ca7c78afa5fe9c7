package com.telvonix.stub;

import android.app.Activity;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IAd;
import com.telvonix.sdk.module.TPFAd;
import com.telvonix.sdk.util.TPFArray;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad service, which is not rebuilt here: it keeps the ads loaded per type and
 * AdId; load 10030, show of a loaded ad 10031 (the ad is used up), click 10032, show of an ad
 * never loaded 10033.
 */
public class StubAd implements IAd {

    private final String[] supportedMethods = {TPFAd.METHOD_NAME_LOAD_AD, TPFAd.METHOD_NAME_SHOW_AD,
            TPFAd.METHOD_NAME_CLICK_AD};
    private final Set<String> loaded = new HashSet<>();

    public StubAd(Activity activity) {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return TPFArray.contain(supportedMethods, methodName);
    }

    @Override
    public boolean loadAd(int adType, TPFSdkInfo info) {
        loaded.add(adType + "/" + info.getString("AdId"));
        return result(10030, "loaded", String.valueOf(adType), info);
    }

    @Override
    public boolean showAd(int adType, TPFSdkInfo info) {
        if (!loaded.remove(adType + "/" + info.getString("AdId"))) {
            return result(10033, "ad not loaded", String.valueOf(adType), info);
        }
        return result(10031, "shown", String.valueOf(adType), info);
    }

    @Override
    public boolean clickAd(TPFSdkInfo info) {
        return result(10032, "clicked", info.getString("AdType"), info);
    }

    private boolean result(int code, String msg, String adType, TPFSdkInfo info) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("AdType", adType);
            extra.put("AdId", info.getString("AdId"));
            extra.put("SdkErrCode", String.valueOf(code));
            extra.put("AdResult", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TPFSdk.getInstance().onAdResult(code, msg, info, extra);
        return true;
    }
}
