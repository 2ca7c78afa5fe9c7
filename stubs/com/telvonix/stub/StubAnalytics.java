package com.telvonix.stub;

import android.app.Activity;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IAnalytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the analytics services, which are not rebuilt here: it keeps and prints what it is
 * given, as "<method> <json>".
 */
public class StubAnalytics implements IAnalytics {

    public static final List<String> given = new CopyOnWriteArrayList<>();

    public StubAnalytics(Activity activity) {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }

    private boolean keep(String method, TPFSdkInfo info) {
        given.add(method + " " + info.toJson());
        System.out.println("stub analytics " + method + " " + info.toJson());
        return true;
    }

    @Override
    public boolean register(TPFSdkInfo info) {
        return keep("register", info);
    }

    @Override
    public boolean login(TPFSdkInfo info) {
        return keep("login", info);
    }

    @Override
    public boolean pay(TPFSdkInfo info) {
        return keep("pay", info);
    }

    @Override
    public boolean order(TPFSdkInfo info) {
        return keep("order", info);
    }

    @Override
    public boolean customEvent(TPFSdkInfo info) {
        return keep("customEvent", info);
    }
}
