/*
 * Holds the six server addresses as public statics shared across the process, one for each key in
 * KEYS. init fills them from the SDK config, apply overwrites some of them and toJson reads them
 * back, all through the get and set switches.
 */
package com.telvonix.sdk.define;

import com.telvonix.sdk.TPFSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server addresses in force. They are read from the SDK config at init and can be replaced at
 * run time through TPFSdk.switchEnv.
 */
public class TPFUrl {

    /**
     * Public and mutable, so every reader sees a switchEnv change on its next read.
     */
    public static String DATA_REPORT;
    public static String DATA_BATCH_REPORT;

    public static class Host {
        public static String TPF_LOGIN;
        public static String TPF_LOGIN_AUTH;
        public static String TPF_PROXY;
        public static String TPF_PAY;
    }

    /**
     * The config names of the addresses, also the keys of toJson and apply.
     */
    private static final String[] KEYS = {"tpf_login_host", "tpf_login_auth_host", "tpf_pay_host",
            "tpf_proxy_url", "tpf_data_report_url", "tpf_data_batch_report_url"};

    /**
     * A key missing from the config sets its address to null.
     */
    public static void init(TPFSdk sdk) {
        for (String key : KEYS) {
            set(key, sdk.getTpfSdkConfigParam(key));
        }
    }

    /**
     * Replaces only the addresses that config names.
     */
    public static void apply(JSONObject config) {
        // Only keys in the JSON change; e.g. an object holding only tpf_pay_host replaces
        // Host.TPF_PAY and nothing else.
        for (String key : KEYS) {
            if (config.has(key)) {
                set(key, config.optString(key));
            }
        }
    }

    /**
     * Null addresses are left out, since put with a null value drops the key.
     */
    public static String toJson() {
        JSONObject json = new JSONObject();
        try {
            for (String key : KEYS) {
                json.put(key, get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Any key not named falls to DATA_BATCH_REPORT; only KEYS entries come in, so the default
     * stands for tpf_data_batch_report_url.
     */
    private static String get(String key) {
        switch (key) {
            case "tpf_login_host": return Host.TPF_LOGIN;
            case "tpf_login_auth_host": return Host.TPF_LOGIN_AUTH;
            case "tpf_pay_host": return Host.TPF_PAY;
            case "tpf_proxy_url": return Host.TPF_PROXY;
            case "tpf_data_report_url": return DATA_REPORT;
            default: return DATA_BATCH_REPORT;
        }
    }

    private static void set(String key, String value) {
        switch (key) {
            case "tpf_login_host": Host.TPF_LOGIN = value; break;
            case "tpf_login_auth_host": Host.TPF_LOGIN_AUTH = value; break;
            case "tpf_pay_host": Host.TPF_PAY = value; break;
            case "tpf_proxy_url": Host.TPF_PROXY = value; break;
            case "tpf_data_report_url": DATA_REPORT = value; break;
            default: DATA_BATCH_REPORT = value; break;
        }
    }
}
