/*
 * Fetches a QQ group key from the TPF proxy and hands it to QQSDK. The BaseRequest overrides build
 * the request: url gives the proxy host, postBody gives a fixed config query carrying the app ID,
 * and header gives a signed header set derived from that body. QQConfigCallback parses the reply
 * and picks the first active group entry. It then either starts the join through QQSDK.joinQQGroup
 * or passes a message to QQSDK.joinQQGroupResult.
 */
package com.telvonix.sdk.qq;

import android.util.Base64;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.define.TPFUrl;
import com.telvonix.sdk.net.TPFHttpCallback;
import com.telvonix.sdk.okhttp.BaseRequest;
import com.telvonix.sdk.util.TPFMd5;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QQConfigRequest extends BaseRequest {
    private final String appId;
    private final String appkey;
    private final String appSecret;
    private QQConfigCallback callback;
    
    /**
     * Credentials are copied from the TPFSdk singleton once, here, into final fields, so each
     * request signs with the values present when it was built.
     */
    QQConfigRequest() {
        TPFSdk sdk = TPFSdk.getInstance();
        appId = sdk.getAppIDEx();
        appkey = sdk.getAppKey();
        appSecret = sdk.getAppSecret();
        callback = new QQConfigCallback();
    }

    @Override
    public String url() {
        return TPFUrl.Host.TPF_PROXY;
    }

    @Override
    public Map<String, String> header() {
        // One millisecond timestamp is both signed and sent in X-Tpf-Timestamp, so the two cannot
        // differ.
        long timeStamp = System.currentTimeMillis();
        String bodyPack = this.postBody();
        // postBody is called again so the digest covers the exact body text; the MD5 bytes are
        // Base64-encoded without line breaks.
        String bodyMd5 = Base64.encodeToString(TPFMd5.encryptMD5(bodyPack.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);

        // The signed text joins, one per line, the app ID, the message ID also sent as
        // X-Tpf-Msg-Id, the body digest, the app key, the timestamp and the app secret; the secret
        // appears in no header.
        String signString = appId + "\n"
                + "4001" + "\n"
                + bodyMd5 + "\n"
                + appkey + "\n"
                + timeStamp + "\n"
                + appSecret;

        signString =  TPFMd5.crypt(signString);

        Map<String, String> map = new HashMap<String, String>();
        map.put("X-Tpf-App-Id", appId);
        map.put("X-Tpf-Msg-Id", "4001");
        map.put("X-Tpf-Provider-Id", "700005");
        map.put("X-Tpf-App-Key", appkey);
        map.put("X-Tpf-Signature", signString);
        map.put("X-Tpf-Timestamp", Long.toString(timeStamp));
        map.put("X-Tpf-Version", "1.0.0");
        return map;
    }

    @Override
    public String postBody() {
        TPFSdkInfo info = new TPFSdkInfo();
        info.put("appId", this.appId);
        info.put("regionId", "1");
        info.put("version", "1.0.0");
        info.put("cfgId", "5000");
        info.put("cfgType", "string");

        return info.toJson();
    }

    @Override
    public TPFHttpCallback callback() {
        return this.callback;
    }


    /**
     * Static nested class: it keeps no request reference and reports only through the QQSDK
     * singleton.
     */
    private static class QQConfigCallback implements TPFHttpCallback {
        @Override
        public void onSuccess(String respStr) {
            int errorCode = -1;
            String errorMsg = "";
            try {
                JSONObject obj = new JSONObject(respStr);
                // Any errorCode other than 1 is a failure with an empty message; a missing field
                // makes getInt throw, which ends in the json_err branch.
                if (obj.getInt("errorCode") != 1) {
                    sendCallback(-1, "", null);
                    return;
                }
                
                errorCode = 0;
                
                // content carries JSON as a string, so it is parsed a second time to reach the
                // QQGroup array.
                String contentStr = obj.getString("content");
                JSONObject content = new JSONObject(contentStr);
                JSONArray keyQQGroup = content.getJSONArray("QQGroup");
                if (keyQQGroup == null) {
                    sendCallback(errorCode, errorMsg, null);
                    return;
                }
                
                // Use the first active group
                for (int i = 0; i < keyQQGroup.length(); i++) {
                    // Entries whose isActive is not "1" are skipped; the first match is forwarded
                    // and the loop stops, so at most one join starts, and none if no entry
                    // matches.
                    JSONObject value = keyQQGroup.getJSONObject(i);
                    if (!value.getString("isActive").equals("1")) {
                        continue;
                    }
                    
                    sendCallback(errorCode, errorMsg, value);
                    break;
                }
            } catch (Exception e) {   
                errorCode = -1;
                errorMsg = "json_err";
                e.printStackTrace();
                sendCallback(errorCode, errorMsg, null);
            }
        }

        @Override
        public void onFailure(int errorCode, String respStr) {
            sendCallback(-1, respStr, null);
        }
        
        /**
         * A null entry sends errorMsg to joinQQGroupResult; otherwise QQGroup_Key (optString gives
         * "" if absent) is wrapped in a TPFSdkInfo for QQSDK.joinQQGroup.
         */
        private void sendCallback(int errorCode, String errorMsg, JSONObject obj) {
            if (obj == null) {
            	QQSDK.getInstance().joinQQGroupResult(errorMsg);
                return;
            }
            
            if (errorCode != 0) {
                QQSDK.getInstance().joinQQGroupResult(errorMsg);
                return;
            }
            
            String key = obj.optString("QQGroup_Key");
            TPFSdkInfo data = new TPFSdkInfo();
            data.put("QQGroup_Key", key);
            QQSDK.getInstance().joinQQGroup(data);
        }
    }
}
