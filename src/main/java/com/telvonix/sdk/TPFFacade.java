package com.telvonix.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.telvonix.sdk.facade.IFacade;
import com.telvonix.sdk.util.TPFLog;

/**
 * Loads a facade by the class name that the SDK config gives under "tpf_facade_<type>", made with
 * its (Activity) constructor.
 */
public class TPFFacade {

    private static final String TAG = "TPF_Facade";
    private static TPFFacade instance;

    public static TPFFacade getInstance() {
        if (instance == null) {
            synchronized (TPFFacade.class) {
                if (instance == null) {
                    instance = new TPFFacade();
                }
            }
        }
        return instance;
    }

    private TPFFacade() {

    }

    /**
     * Null, logged, when the config names no class for the type or the class can't be made.
     */
    public IFacade initFacade(int type) {
        String className = TPFSdk.getInstance().getTpfSdkConfigParam("tpf_facade_" + type);
        if (TextUtils.isEmpty(className)) {
            TPFLog.w(TAG, "no facade for type " + type);
            return null;
        }
        try {
            return (IFacade) Class.forName(className).getConstructor(Activity.class)
                    .newInstance(TPFSdk.getInstance().getContext());
        } catch (Exception e) {
            TPFLog.e(TAG, "facade " + className + " not loaded: " + e);
            return null;
        }
    }
}
