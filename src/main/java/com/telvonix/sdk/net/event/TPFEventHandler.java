/*
 * Builds JSON analytics events, signs them and POSTs them asynchronously with OkHttp. reportEvent
 * puts together a body from fixed app fields (eventBody) and an event-specific context
 * (generateEventObject, then baseEventParam), and adds an Authorization header from eventHeader.
 * Events whose request fails with an IOException, except heart events, are kept in mFailList, and
 * reportBatchEvent resends that list as one JSON array. userId is shared state: it starts as the
 * device id and is replaced by the UserId of each register or login event, so the new value
 * appears in all later events.
 */
package com.telvonix.sdk.net.event;

import android.app.Activity;
import android.text.TextUtils;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.define.TPFUrl;
import com.telvonix.sdk.entity.GameInfo;
import com.telvonix.sdk.util.OkHttpUtil;
import com.telvonix.sdk.util.TPFDevice;
import com.telvonix.sdk.util.TPFLog;
import com.telvonix.sdk.util.TPFMd5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TPFEventHandler {

    private static final String TAG = "TPF_Event";

    private final String appId;
    private final String appKey;
    private final String channelId;
    private final String adChannelId;

    /**
     * Starts as the unique device id and is overwritten with whatever getString returns for UserId
     * on register and login events.
     */
    private String userId;
    /**
     * Stays empty when the package version lookup fails in the constructor.
     */
    private String version = "";

    private OkHttpClient client;
    private GameInfo mGameInfo;
    /**
     * Events whose single POST failed with an IOException. A Vector's synchronized methods let the
     * OkHttp callback threads add and remove entries while callers read it.
     */
    private Vector<JSONObject> mFailList;


    /**
     * Reads the app id, event app key, channel and sub-channel from the TPFSdk singleton once,
     * into final fields. The client built here is reused by every report.
     */
    public TPFEventHandler(Activity activity) {
        TPFSdk tpfSdk = TPFSdk.getInstance();
        appId = tpfSdk.getAppIDEx();
        appKey = tpfSdk.getTpfSdkConfigParam("tpf_event_report_app_key");
        userId = TPFDevice.getUniqueDeviceId(true);
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        channelId = tpfSdk.getChannelIDEx();
        adChannelId = tpfSdk.getSubChannelID();
        mFailList = new Vector<>();
        client = OkHttpUtil.getOkHttpClientBuilder().build();
    }

    /**
     * Copies role and server fields from info and replaces nulls with "", except ServerId, which
     * defaults to "0". The GameInfo object is created on the first call and updated in place
     * afterwards.
     */
    public void onGameInfo(TPFSdkInfo info) {
        if (mGameInfo == null) {
            mGameInfo = new GameInfo();
        }
        mGameInfo.roleId = info.getString("RoleId");
        if (mGameInfo.roleId == null) mGameInfo.roleId = "";

        mGameInfo.roleName = info.getString("RoleName");
        if (mGameInfo.roleName == null) mGameInfo.roleName = "";

        mGameInfo.roleLevel = info.getString("RoleLevel");
        if (mGameInfo.roleLevel == null) mGameInfo.roleLevel = "";

        mGameInfo.zoneId = info.getString("ServerId");
        if (mGameInfo.zoneId == null) mGameInfo.zoneId = "0";

        mGameInfo.zoneName = info.getString("ServerName");
        if (mGameInfo.zoneName == null) mGameInfo.zoneName = "";

        mGameInfo.vip = info.getString("vip");
        if (mGameInfo.vip == null) mGameInfo.vip = "";
    }

    /**
     * The body is built once, and that same JSONObject is queued on failure, so a later batch
     * resend carries the original ettime and context. Any HTTP response, whatever its status, is
     * only logged and closed; only an IOException queues the event.
     */
    public void reportEvent(final String eventType, TPFSdkInfo info) {
        JSONObject event = eventBody(eventType, info);
        final String bodyStr = event.toString();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, bodyStr);
        Request.Builder builder = new Request.Builder()
                .url(TPFUrl.DATA_REPORT)
                .post(body)
                .headers(Headers.of(eventHeader(bodyStr)));
        Call call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Heart events are never queued for resend.
                if (!"heart".equals(eventType)) {
                    mFailList.add(event);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                TPFLog.d(TAG, eventType + ",respCode:" + response.code());
                response.close();
            }
        });
    }

    /**
     * Resends every queued event as one JSON array. On an IOException the queue is kept for the
     * next call, and on any response the events sent are removed from it.
     */
    public void reportBatchEvent() {
        if (mFailList.isEmpty()) {
            return;
        }
        // Snapshots the queue, so events added while the request is in flight are not removed by
        // the removeAll in onResponse.
        final List<JSONObject> sent = new ArrayList<>(mFailList);
        JSONArray array = new JSONArray();
        for (JSONObject obj : sent) {
            array.put(obj);
        }
        String content = array.toString();
        TPFLog.d(TAG, "reportBatchEvent:" + content);

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, content);
        Request.Builder builder = new Request.Builder()
                .url(TPFUrl.DATA_BATCH_REPORT)
                .post(body)
                .headers(Headers.of(eventHeader(content)));
        Call call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                TPFLog.d(TAG, "batch event_resp:" + response.code());
                response.close();
                mFailList.removeAll(sent);
            }
        });
    }

    /**
     * The server must rebuild the same string, so the field order and names must stay as they are.
     * For example, signOri is "appId=A&json={}&random=-5&timestamp=9&appKey=K", and the header is
     * "appId=A&random=-5&timestamp=9&sign=" followed by the uppercase MD5. appKey and the body are
     * never sent in the header. random can be negative.
     */
    private HashMap<String, String> eventHeader(String body) {
        // A new random and timestamp on each call make the Authorization header differ even for
        // identical bodies.
        int random = new Random().nextInt();
        long timestamp = System.currentTimeMillis();

        String signOri = "appId=" + appId
                + "&json=" + body
                + "&random=" + random
                + "&timestamp=" + timestamp
                + "&appKey=" + appKey;
        String sign = TPFMd5.crypt(signOri).toUpperCase();
        String authHeader = "appId=" + appId
                + "&random=" + random
                + "&timestamp=" + timestamp
                + "&sign=" + sign;

        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", authHeader);
        return header;
    }

    /**
     * The top-level fields are the same for every event, and ettime is the build time in
     * milliseconds. If a put throws JSONException, the partly filled object is still returned and
     * sent.
     */
    private JSONObject eventBody(String eventType, TPFSdkInfo info) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", appId);
            jsonObject.put("channelId", channelId);
            jsonObject.put("version", version);
            jsonObject.put("event", eventType);
            jsonObject.put("source", "tpfsdk");
            jsonObject.put("ettime", System.currentTimeMillis());

            JSONObject contextObject = generateEventObject(eventType, info);
            jsonObject.put("context", contextObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Fills the context for one event type, then adds the common device and user fields. Any
     * exception in the switch, such as a malformed coin_order Extra or a non-numeric
     * TaskCoinAmount, is caught and skips baseEventParam, so the context is returned without
     * userId or device fields.
     */
    private JSONObject generateEventObject(String eventType, TPFSdkInfo info) {
        JSONObject object = new JSONObject();
        try {
            switch (eventType) {
                case "register":
                    // Register and login events change userId for this event and for all later
                    // ones.
                    userId = info.getString("UserId");
                    break;
                case "login":
                    userId = info.getString("UserId");
                    object.put("type", info.getInt("LoginType"));
                    object.put("adId", TPFSdk.getInstance().getSubChannelID());
                    break;
                case "coin_order":
                    // coin_order unwraps its payload and then falls through into coin_pay with no
                    // break. The inner Extra string becomes the new info and the outer OrderId is
                    // copied into it. For example, for Extra {"OrderId":"o1","Extra":"..."} the
                    // orderId sent is o1, and every other field is read from the inner Extra.
                    String data = info.getString("Extra");
                    JSONObject json = new JSONObject(data);
                    data = json.optString("Extra");
                    info = new TPFSdkInfo(data);
                    info.put("OrderId", json.optString("OrderId"));
                case "coin_pay":
                    object.put("orderId", info.getString("OrderId"));
                    object.put("acType", 0);
                    object.put("cyAmount", info.getInt("Amount"));
                    String productId = info.getString("ProductId");
                    // itemId falls back to ProductName when ProductId is null, and itemAmount
                    // defaults to 1 when BuyNum is null.
                    if (productId == null) {
                        productId = info.getString("ProductName");
                    }
                    object.put("itemId", productId);
                    Integer itemAmount = info.getInt("BuyNum");
                    object.put("itemAmount", itemAmount != null ? itemAmount : 1);
                    object.put("payType", "unknown");
                    break;
                case "coin_trade":
                    object.put("type", info.getString("TradeType"));
                    object.put("orderId", info.getString("OrderId"));
                    object.put("tag", info.getString("TradeTag"));
                    object.put("free", info.getInt("Free"));
                    object.put("acType", info.getInt("AccountType"));
                    object.put("coinId", info.getString("CoinId"));
                    object.put("coinAmount", info.getLong("CoinAmount"));
                    object.put("balanceAmount", info.getLong("BalanceAmount"));
                    break;
                case "item_trade":
                    object.put("type", info.getString("TradeType"));
                    object.put("orderId", info.getString("OrderId"));
                    object.put("tag", info.getString("TradeTag"));
                    object.put("free", info.getInt("Free"));
                    object.put("acType", info.getInt("AccountType"));
                    object.put("itemId", info.getString("PropId"));
                    object.put("itemAmount", info.getLong("PropAmount"));
                    break;
                case "ad":
                    object.put("adtype", info.getString("AdType"));
                    object.put("method", "1");
                    object.put("ad", info.getString("AdId"));
                    object.put("adpos", "0");
                    object.put("adevent", "0");
                    object.put("adscene", "0");
                    object.put("adclient", adChannelId);
                    object.put("adresult", info.getString("SdkErrCode"));
                    object.put("extra", info.getString("AdResult"));
                    break;
                case "game_quest":
                    // Each quest field that is null or empty is sent as "0", and a missing
                    // TaskCoinAmount is sent as 0. A non-numeric TaskCoinAmount makes parseInt
                    // throw, which ends the switch early.
                    String taskId = info.getString("TaskId");
                    taskId = TextUtils.isEmpty(taskId) ? "0" : taskId;
                    object.put("questId", taskId);

                    String taskType = info.getString("TaskType");
                    taskType = TextUtils.isEmpty(taskType) ? "0" : taskType;
                    object.put("questType", taskType);

                    String placeId = info.getString("PlaceId");
                    placeId = TextUtils.isEmpty(placeId) ? "0" : placeId;
                    object.put("placeId", placeId);

                    String placeType = info.getString("PlaceType");
                    placeType = TextUtils.isEmpty(placeType) ? "0" : placeType;
                    object.put("placeType", placeType);

                    String taskResult = info.getString("TaskResult");
                    taskResult = TextUtils.isEmpty(taskResult) ? "0" : taskResult;
                    object.put("questStatus", taskResult);

                    String taskCoinId = info.getString("TaskCoinId");
                    taskCoinId = TextUtils.isEmpty(taskCoinId) ? "0" : taskCoinId;
                    object.put("coinId", taskCoinId);

                    String taskCoinAmount = info.getString("TaskCoinAmount");
                    int amount = TextUtils.isEmpty(taskCoinAmount) ? 0 : Integer.parseInt(taskCoinAmount);
                    object.put("coinAmount", amount);

                    object.put("acType", 0);
                    break;
                case "user_event":
                    object.put("eventId", info.getString("eventId"));
                    object.put("eventType", info.getString("eventType"));
                    object.put("extra", info.getString("eventExtra"));
                    object.put("str1", info.getString("eventStr1"));
                    object.put("str2", info.getString("eventStr2"));
                    break;
                case "login_track":
                    String loginStep = info.getString("loginStep");
                    // The serverId set here is overwritten with the same "0" by baseEventParam.
                    // loginStep is sent both as track and as extra2.
                    object.put("type", 0);
                    object.put("track", loginStep);
                    object.put("serverId", "0");
                    object.put("extra", info.getString("logId"));
                    object.put("extra2", loginStep);
                    object.put("extra3", info.getString("statusCode"));
                    object.put("error", info.getString("SdkErrMsg"));
                    object.put("param1", info.getString("SdkErrCode"));
                    break;
                // heart and app_start carry only the common fields. Unknown types log a warning
                // but are still sent with those fields.
                case "heart":
                    break;
                case "app_start":
                    break;
                default:
                    TPFLog.w(TAG, "unknown event");
                    break;
            }
            baseEventParam(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Adds the fields shared by every event. put replaces any key of the same name set by the
     * switch, such as serverId.
     */
    private void baseEventParam(JSONObject object) throws JSONException {
        object.put("userId", userId);
        object.put("serverId", "0");
        object.put("deviceId", TPFDevice.getUniqueDeviceId(true));
        object.put("deviceInfo", TPFDevice.getSystemModel());
        object.put("osInfo", TPFDevice.getDeviceBrand());
        object.put("androidId", TPFDevice.androidId);
        object.put("imei", TPFDevice.getImei());
        object.put("opInfo", "android_" + TPFDevice.getSystemVersion());
        object.put("net", TPFDevice.getNetworkType());
    }
}
