/*
 * Builds one signed POST to the pay host per order action and turns its reply into a listener
 * callback. The type picks the path, the event key and the success and failure codes from three
 * parallel tables, so type must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
 * The body wraps the game's info as JSON text together with appId, a millisecond timestamp and an
 * MD5 sign, and appId and channelId also travel as headers. A reply counts as success only when
 * errCode is "0" and a data object is present.
 */
package com.telvonix.sdk.net.pay;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.define.TPFUrl;
import com.telvonix.sdk.net.TPFHttpCallback;
import com.telvonix.sdk.official.OfficialParseHelper;
import com.telvonix.sdk.okhttp.BaseRequest;
import com.telvonix.sdk.util.TPFMd5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order calls to the pay host. A made order is reported through onCommonResultEx(47) with
 * {"Extra":"{\"OrderId\":..,\"Extra\":\"<the game's pay fields>\"}"}, the shape coin_order reads;
 * every other result through onCommonResult with its key.
 */
public class OrderRequest extends BaseRequest {

    public static final int PRE_PAY = 0;
    public static final int QUERY_ORDER = 1;
    public static final int QUERY_ORDER_LIST = 2;
    public static final int CONFIRM_ORDER = 3;

    /**
     * Indexed by the type constants, as are KEYS and CODES; e.g. QUERY_ORDER_LIST (2) posts to
     * /order/list and reports 51 or 52 with key CommonEventKey_QueryOrderList.
     */
    private static final String[] PATHS = {"/order/prePay", "/order/query", "/order/list", "/order/confirm"};
    private static final String[] KEYS = {"CommonEventKey_PrePay", "CommonEventKey_QueryOrder",
            "CommonEventKey_QueryOrderList", "CommonEventKey_ConfirmOrder"};
    // Success and failure codes of each type, in the order of the constants.
    private static final int[][] CODES = {{47, 48}, {49, 50}, {51, 52}, {53, 54}};

    private final int type;
    private final TPFSdkInfo info;

    public OrderRequest(int type, TPFSdkInfo info) {
        this.type = type;
        this.info = info;
    }

    @Override
    public Map<String, String> header() {
        Map<String, String> map = new HashMap<>();
        map.put("appId", TPFSdk.getInstance().getAppIDEx());
        map.put("channelId", TPFSdk.getInstance().getChannelIDEx());
        return map;
    }

    /**
     * sign is the MD5 of appId, the data, the timestamp and the app key, joined as
     * "appId=A&data=D&timestamp=T" followed by the key.
     */
    @Override
    public String postBody() {
        TPFSdk sdk = TPFSdk.getInstance();
        String data = info.toJson();
        // Read once, so the timestamp in the body and the one in the sign are the same value.
        String timestamp = String.valueOf(System.currentTimeMillis());
        TPFSdkInfo body = new TPFSdkInfo();
        body.put("appId", sdk.getAppIDEx());
        body.put("data", data);
        body.put("timestamp", timestamp);
        body.put("sign", TPFMd5.crypt("appId=" + sdk.getAppIDEx() + "&data=" + data + "&timestamp=" + timestamp
                + sdk.getAppKey()));
        return body.toJson();
    }

    @Override
    public String url() {
        return TPFUrl.Host.TPF_PAY + PATHS[type];
    }

    @Override
    public TPFHttpCallback callback() {
        return new TPFHttpCallback() {
            @Override
            public void onSuccess(String resp) {
                Map<String, Object> map = OfficialParseHelper.parseLoginResult(resp);
                JSONObject data = (JSONObject) map.get("data");
                if (!"0".equals(map.get("errCode")) || data == null) {
                    // errCode and errMsg are the server's own and are passed on as SdkErrCode and
                    // SdkErrMsg with the type's failure code.
                    sendFail((String) map.get("errCode"), (String) map.get("errMsg"));
                } else if (type == PRE_PAY) {
                    JSONObject order = new JSONObject();
                    JSONObject extra = new JSONObject();
                    try {
                        // optString yields "" when the reply lacks orderId, so a made order can
                        // still be reported with an empty OrderId.
                        order.put("OrderId", data.optString("orderId"));
                        // The JSON is nested as text twice: the inner Extra is the request's info
                        // as a string, and the whole order object becomes the string value of the
                        // outer Extra.
                        order.put("Extra", info.toJson());
                        extra.put("Extra", order.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TPFSdk.getInstance().onCommonResultEx(CODES[type][0], "success", KEYS[type], extra);
                } else {
                    TPFSdkInfo result = new TPFSdkInfo();
                    // Every type but PRE_PAY passes the reply's data object through under Extra;
                    // e.g. a query reports 49 with it.
                    result.putJson("Extra", data);
                    TPFSdk.getInstance().onCommonResult(CODES[type][0], "success", KEYS[type], result);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // The HTTP status, or -1 when no answer came, becomes SdkErrCode as text; e.g. a
                // 500 on CONFIRM_ORDER reports 54 with SdkErrCode "500".
                sendFail(String.valueOf(code), error);
            }

            private void sendFail(String errCode, String errMsg) {
                TPFSdkInfo result = new TPFSdkInfo();
                result.put("SdkErrCode", errCode);
                result.put("SdkErrMsg", errMsg);
                // errMsg serves both as the listener's msg and as SdkErrMsg.
                TPFSdk.getInstance().onCommonResult(CODES[type][1], errMsg, KEYS[type], result);
            }
        };
    }
}
