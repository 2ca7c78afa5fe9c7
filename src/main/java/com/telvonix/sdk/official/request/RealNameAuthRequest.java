/*
 * Submits real-name verification. The request info itself becomes the JSON body after its user id
 * and token are removed and area, device and sign entries are added; app and channel ids travel as
 * headers. The callback is built in the constructor, before postBody strips the info, so it keeps
 * the user id, token and id. On a "0" code it hands these to the login module's real-name check;
 * on any error it reports 10061 to the real-name listener.
 */
package com.telvonix.sdk.official.request;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.define.TPFUrl;
import com.telvonix.sdk.net.TPFHttpCallback;
import com.telvonix.sdk.net.login.TPFLogin;
import com.telvonix.sdk.official.OfficialParseHelper;
import com.telvonix.sdk.util.TPFDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证
 */
public class RealNameAuthRequest extends LoginBaseRequest {

    private RealNameAuthCallback callback;

    public RealNameAuthRequest(String areaId, String areaKey, TPFSdkInfo info) {
        super(areaId, areaKey, info);
        // Must run before postBody, because postBody removes userId and token from info and the
        // callback needs them for the follow-up login.
        callback = new RealNameAuthCallback(info);
    }

    @Override
    public Map<String, String> header(){
        Map<String,String> map = new HashMap<>();
        map.put("appId", TPFSdk.getInstance().getAppIDEx());
        map.put("channelId", TPFSdk.getInstance().getChannelIDEx());
        return map;
    }

    @Override
    public String postBody() {
        // Removed so they are not sent in the body; the callback already copied both in the
        // constructor.
        info.remove("userId");
        info.remove("token");

        info.put("areaId", areaId);
        info.put("imei", TPFDevice.tpfUID);
        info.put("sign", "sign");

        return info.toJson();
    }

    @Override
    public String url() {
        return TPFUrl.Host.TPF_LOGIN + "/register/identityVerification";
    }

    @Override
    public TPFHttpCallback callback() {
        return callback;
    }

    private static class RealNameAuthCallback implements TPFHttpCallback {

        /**
         * Collects only the login fields needed for the follow-up real-name login.
         */
        private TPFSdkInfo mInfo = new TPFSdkInfo();
        private String id;

        RealNameAuthCallback(TPFSdkInfo info) {
            //保存验证的相关信息，如果返回为验证成功，用于登录
            mInfo.put("userId", info.getString("userId"));
            mInfo.put("token", info.getString("token"));
            id = info.getString("id");
        }

        @Override
        public void onSuccess(String result) {

            Map<String, Object> map = OfficialParseHelper.parseOfficialResult(result);
            String errCode = (String) map.get("errCode");
            String errMsg = (String)map.get("errMsg");

            if("0".equals(errCode)) {
                //实名验证成功，再调用实名接口登录
                mInfo.put("callType", "1");
                TPFSdkInfo info = new TPFSdkInfo();
                info.put("id", id);
                mInfo.put("extra", info.toJson());
                // On success this class reports nothing to a listener itself; only the two failure
                // paths call onRealNameVerify.
                TPFLogin.getInstance().checkRealName(mInfo);
            } else {
                sendFailResult(errMsg);
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            sendFailResult(errMsg);
        }

        private void sendFailResult(String errMsg) {
            TPFSdk.getInstance().onRealNameVerify(10061, errMsg, null);
        }
    }
}
