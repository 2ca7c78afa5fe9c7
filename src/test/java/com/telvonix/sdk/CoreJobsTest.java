/*
 * Covers start-up and the host lifecycle, the manifest and device getters, switching the
 * environment at run time, debug logging, the added callback and event resending. Most tests call
 * start and then check replies sent to Unity, events the server recorded or log lines captured by
 * Robolectric. The time-based parts advance the main looper with ShadowLooper and then wait with
 * settle or event, so that requests made off the main thread can arrive before counts are
 * compared.
 */
package com.telvonix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import com.telvonix.example.UnityHostExample;
import com.telvonix.sdk.util.TPFLog;
import com.telvonix.sdk.util.TPFMd5;
import com.telvonix.stub.StubServer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Lifecycle and init, the getters, the environment, debug logging and the added listener. */
public class CoreJobsTest extends SdkTestBase {

    /**
     * Counts the heart events the server has recorded so far; the tests compare it before and
     * after moving time forward.
     */
    private long hearts() {
        return server.events.stream().filter(e -> "heart".equals(e.optString("event"))).count();
    }

    @Test
    public void initReportsStartAndHeartBeatsOnlyWhileResumed() throws Exception {
        // Init answers ResultCode 1 and sends app_start and one heart. Another 60 seconds on the
        // main looper bring a second heart, but after pause a further 120 seconds add none.
        start();
        assertEquals(1, unity("onInitResult").getInt("ResultCode"));
        event("app_start");
        event("heart");
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        event(e -> hearts() == 2);
        controller.pause();
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        settle(300);
        assertEquals(2, hearts());

        // The request code 7 comes back as ResultCode, and grant result 0, PERMISSION_GRANTED, is
        // reported as "true" under the permission's name.
        sdk.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{0});
        JSONObject reply = await("onPermissionsResult");
        assertEquals(7, reply.getInt("ResultCode"));
        assertEquals("true", reply.getJSONObject("SdkInfo").getString("android.permission.CAMERA"));
    }

    @Test
    public void initWithoutConfigFails() throws Exception {
        // Clearing the package's meta data before the host activity is built leaves init without
        // config, so it answers 2.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.telvonix.sdk").applicationInfo.metaData = null;
        controller = Robolectric.buildActivity(UnityHostExample.HostActivity.class).setup();
        assertEquals(2, awaitCode("onInitResult"));
    }

    @Test
    public void gettersReadTheManifestAndDevice() throws Exception {
        // The one sub channel value ads7 feeds both getSubChannelID and getAdChannelId. The other
        // getters must return the demo values from the manifest.
        meta.putString("tpf_sub_channel_id", "ads7");
        start();
        assertEquals(1, sdk.getTpfVersion());
        assertEquals("1", sdk.getChannelId());
        assertEquals("tpf_demo_app", sdk.getAppID());
        assertEquals("tpf_demo_app_key", sdk.getAppKey());
        assertEquals("tpf_demo_app_secret", sdk.getAppSecret());
        assertEquals("tpf_demo_login_key", sdk.getLoginAppKey());
        assertEquals("ads7", sdk.getSubChannelID());
        assertEquals("ads7", sdk.getAdChannelId());
        // readDeviceIdentify's deviceId must equal getDeviceId and the MD5 of its tpfUID, and imei
        // must be empty.
        JSONObject ids = new JSONObject(sdk.readDeviceIdentify());
        assertEquals(sdk.getDeviceId(), ids.getString("deviceId"));
        assertEquals(TPFMd5.crypt(ids.getString("tpfUID")), sdk.getDeviceId());
        assertEquals("", ids.getString("imei"));
    }

    @Test
    public void switchEnvReplacesOnlyTheNamedHostsAtOnce() throws Exception {
        start();
        // Only tpf_pay_host changes; tpf_login_host keeps the server's url. With nothing listening
        // on loopback port 1, prePay answers 48 with SdkErrCode "-1".
        sdk.switchEnv(json("tpf_pay_host", "http://127.0.0.1:1"));
        JSONObject env = new JSONObject(sdk.getEnvironConfig());
        assertEquals("http://127.0.0.1:1", env.getString("tpf_pay_host"));
        assertEquals(server.url(), env.getString("tpf_login_host"));
        sdk.prePay(json("Amount", 6, "ProductId", "gem"));
        JSONObject reply = await("onCommonResult");
        assertEquals(48, reply.getInt("ResultCode"));
        assertEquals("-1", reply.getJSONObject("SdkInfo").getString("SdkErrCode"));
        // Text that is not JSON leaves the config exactly as it was, and an empty pay host also
        // makes prePay fail with SdkErrCode "-1".
        sdk.switchEnv("not json");
        assertEquals(env.toString(), sdk.getEnvironConfig());
        sdk.switchEnv(json("tpf_pay_host", ""));
        sdk.prePay(json("Amount", 6, "ProductId", "gem"));
        await("onCommonResult");
        assertEquals("-1", unity("onCommonResult").getJSONObject("SdkInfo").getString("SdkErrCode"));
    }

    @Test
    public void debugLinesOnlyAfterEnableDebug() throws Exception {
        // debug is a static flag that keeps its value from test to test, so it is cleared by
        // reflection before start. getTPFPluginMgr then logs nothing under TPFUnitySdk, while
        // onStart after enableDebug does.
        Field debug = TPFLog.class.getDeclaredField("debug");
        debug.setAccessible(true);
        debug.set(null, false);
        start();
        sdk.getTPFPluginMgr("");
        assertTrue(ShadowLog.getLogsForTag("TPFUnitySdk").isEmpty());
        sdk.enableDebug();
        sdk.onStart();
        assertFalse(ShadowLog.getLogsForTag("TPFUnitySdk").isEmpty());
    }

    @Test
    public void addedListenerReplacesTheLastOne() throws Exception {
        // Registered before the activity is built, the added listener gets onInitResult with its
        // method name, and replies stays empty, so it takes the place of the listener that fills
        // replies.
        JSONObject[] other = new JSONObject[1];
        sdk.addCallback((method, param) -> {
            try {
                other[0] = new JSONObject(param).put("method", method);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        controller = Robolectric.buildActivity(UnityHostExample.HostActivity.class).setup();
        assertEquals("onInitResult", other[0].getString("method"));
        assertTrue(replies.isEmpty());
    }

    @Test
    public void eventsCarryAValidSignAndOnlyUnansweredOnesAreResent() throws Exception {
        start();
        // otherKey reads every key from meta except the event report key, which it gives as
        // "other", so events sent there are refused and never recorded. Loopback port 1 cannot be
        // reached at all.
        StubServer otherKey = new StubServer(k -> k.equals("tpf_event_report_app_key") ? "other"
                : String.valueOf(meta.get(k)));
        sdk.switchEnv(json("tpf_data_report_url", otherKey.url() + "/event/report"));
        sdk.eventReport("e_refused", "refused", "x");
        sdk.switchEnv(json("tpf_data_report_url", "http://127.0.0.1:1/event/report"));
        sdk.eventReport("e_down", "down", "x");
        sdk.onResume();
        settle(500);
        // After the failed sends, this count is the baseline; once the report url points back at
        // the main server, the second resume must add exactly one heart, resend e_down, and leave
        // e_refused unsent because it did get an answer.
        long hearts = hearts();
        sdk.switchEnv(json("tpf_data_report_url", server.url() + "/event/report"));
        sdk.onResume();
        eventWith("eventId", "e_down");
        settle(300);
        assertEquals(hearts + 1, hearts());
        assertTrue(otherKey.events.isEmpty());
        assertFalse(server.events.toString().contains("e_refused"));
        otherKey.stop();
    }
}
