/*
 * Forwards push tags to the IPush facade that init loads as type 5. addTags first asks the
 * facade's isSupportMethod with 'addTags'. It returns false, without reaching the facade, when
 * none is loaded or the name is not listed.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.facade.IPush;
import com.telvonix.sdk.util.TPFLog;

/**
 * Singleton wrapper around the IPush facade. Every call returns false until init has
 * loaded a facade that supports the method.
 */
public class TPFPush {

    private static final String TAG = TPFPush.class.getSimpleName();
    public static String METHOD_NAME_ADD_TAGS = "addTags";

    private static TPFPush instance;

    private IPush facade;

    public static TPFPush getInstance() {
        if (instance == null) {
            synchronized (TPFPush.class) {
                if (instance == null) {
                    instance = new TPFPush();
                }
            }
        }
        return instance;
    }

    private TPFPush() {

    }

    public void init() {
        facade = (IPush) TPFFacade.getInstance().initFacade(IPush.FACADE_TYPE);
    }

    public boolean isSupportMethod(String methodName) {
        if (facade == null) {
            TPFLog.e(TAG, "facade push is not init");
            return false;
        }
        return facade.isSupportMethod(methodName);
    }

    /**
     * The varargs array goes to the facade as given; a call with no tags still passes the check
     * and forwards an empty array.
     */
    public boolean addTags(String... tags) {
        if (!isSupportMethod(METHOD_NAME_ADD_TAGS)) {
            return false;
        }
        return facade.addTags(tags);
    }
}
