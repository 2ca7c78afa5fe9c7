package com.telvonix.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identity and state for events and requests. init must run first; tpfUID is made once and
 * kept in the app's SharedPreferences.
 */
public class TPFDevice {

    private static final String PREFS = "tpf_device";

    public static String androidId = "";
    public static String tpfUID = "";

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidId = id == null ? "" : id;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        tpfUID = prefs.getString("tpfUID", null);
        if (tpfUID == null) {
            tpfUID = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("tpfUID", tpfUID).apply();
        }
    }

    /**
     * The android id, or tpfUID where the device has none; md5 gives its lowercase MD5 instead.
     */
    public static String getUniqueDeviceId(boolean md5) {
        String id = TextUtils.isEmpty(androidId) ? tpfUID : androidId;
        return md5 ? TPFMd5.crypt(id) : id;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "" unless the app holds READ_PHONE_STATE and the system gives the IMEI.
     */
    public static String getImei() {
        if (context == null || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "wifi", "mobile", "none", or "unknown" when the state can't be read.
     */
    public static String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Exception e) {
            return "unknown";
        }
    }
}
