/*
 * Static front for event reporting. init builds a TPFEventHandler for the activity plus a
 * main-looper Handler, and the report methods hand their data to that TPFEventHandler. A heart
 * runnable reports a 'heart' event and then reposts itself, giving a periodic signal that
 * startHeart begins and stopHeart ends.
 */
package com.telvonix.sdk.module;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.net.event.TPFEventHandler;
import com.telvonix.sdk.net.login.TPFLogin;
import com.telvonix.sdk.util.TPFLog;

/**
 * Static entry to event reporting. init makes the TPFEventHandler; before it every call is
 * dropped with an error line.
 */
public class TPFEventAgent {

    private static final String TAG = "TPF_EventAgent";
    /**
     * 60 * 1000 = 60000 ms, so one minute between hearts.
     */
    private static final long HEART_INTERVAL = 60 * 1000;

    private static TPFEventHandler handler;
    private static Handler mainHandler;

    private static final Runnable heart = new Runnable() {
        @Override
        public void run() {
            eventReport("heart", new TPFSdkInfo());
            // Reposting after each report is what keeps the loop going; removeCallbacks on this
            // same Handler ends it.
            mainHandler.postDelayed(this, HEART_INTERVAL);
        }
    };

    public static void init(Activity activity) {
        handler = new TPFEventHandler(activity);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only handler is tested, but init sets mainHandler at the same time, so the heart methods can
     * use it once this passes.
     */
    private static boolean check() {
        if (handler == null) {
            TPFLog.e(TAG, "event agent is not init");
            return false;
        }
        return true;
    }

    public static void eventReport(String eventType, TPFSdkInfo info) {
        if (check()) {
            handler.reportEvent(eventType, info);
        }
    }

    /**
     * A login_track event for this login attempt's TPFLogin.sLogId.
     */
    public static void loginTrack(int step, long status, String errCode, String errMsg) {
        // step and status become decimal strings; for example, step 3 and status 200 give '3' and
        // '200'. logId is whatever TPFUser.login last stored.
        TPFSdkInfo info = new TPFSdkInfo();
        info.put("loginStep", String.valueOf(step));
        info.put("statusCode", String.valueOf(status));
        info.put("SdkErrCode", errCode);
        info.put("SdkErrMsg", errMsg);
        info.put("logId", TPFLogin.sLogId);
        eventReport("login_track", info);
    }

    public static void onGameInfo(TPFSdkInfo info) {
        if (check()) {
            handler.onGameInfo(info);
        }
    }

    /**
     * Sends a heart at once and then every 60 s on the main thread, until stopHeart.
     */
    public static void startHeart() {
        if (check()) {
            // Removing first keeps a single heart loop when startHeart is called twice.
            mainHandler.removeCallbacks(heart);
            mainHandler.post(heart);
        }
    }

    public static void stopHeart() {
        // Tests mainHandler directly instead of calling check, so stopping before init does
        // nothing and logs nothing.
        if (mainHandler != null) {
            mainHandler.removeCallbacks(heart);
        }
    }

    public static void reportBatchEvent() {
        if (check()) {
            handler.reportBatchEvent();
        }
    }
}
