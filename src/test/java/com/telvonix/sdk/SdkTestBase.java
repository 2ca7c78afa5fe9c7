/*
 * Shared JUnit base run under Robolectric. Each test gets a StubServer, manifest meta-data that
 * points the SDK's hosts at it, and a callback that records every SDK reply. Replies and server
 * events are read by polling helpers that pump the main looper and sleep 10 ms per pass, with a 10
 * s limit, so asynchronous network work can finish. Standard output is copied into a buffer so
 * tests can read what was sent to Unity. A test changes meta as needed, calls start(), then awaits
 * replies or events, and stopServer undoes the hooks afterwards.
 */
package com.telvonix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.telvonix.example.UnityHostExample;
import com.telvonix.sdk.unity.TPFUnitySdk;
import com.telvonix.stub.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the stand-in server, gives its address as the hosts, and starts the example's host
 * activity, which inits the SDK through TPFUnitySdk. Replies are kept as {"method", ...reply}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected StubServer server;
    protected Bundle meta;
    protected ActivityController<UnityHostExample.HostActivity> controller;
    protected final List<JSONObject> replies = new CopyOnWriteArrayList<>();
    /**
     * The SDK is a process-wide singleton shared by every test, so its callback is set in
     * startServer and reset to null in stopServer.
     */
    protected final TPFUnitySdk sdk = TPFUnitySdk.getInstance();
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void startServer() throws Exception {
        // Each byte goes both to the real stdout and into printed; autoflush makes each println
        // reach both right away.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                printed.write(b);
            }
        }, true));
        Context app = RuntimeEnvironment.getApplication();
        // This is the package's mutable application meta-data, which the SDK reads as its manifest
        // values when it inits.
        meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // The server reads meta through this lookup each time it needs a value, so later changes
        // to meta are visible to it. An absent key gives null, and any other value gives its
        // string form.
        server = new StubServer(key -> meta.get(key) == null ? null : String.valueOf(meta.get(key)));
        for (String key : new String[]{"tpf_login_host", "tpf_login_auth_host", "tpf_pay_host"}) {
            meta.putString(key, server.url());
        }
        meta.putString("tpf_proxy_url", server.url() + "/proxy");
        meta.putString("tpf_data_report_url", server.url() + "/event/report");
        meta.putString("tpf_data_batch_report_url", server.url() + "/event/batch");
        // An empty param becomes "{}", and each reply is stored with its callback name under
        // "method", for example an onPayResult reply plus "method":"onPayResult". A param that is
        // not JSON throws IllegalStateException on the thread that delivered the reply.
        sdk.addCallback((method, param) -> {
            try {
                replies.add(new JSONObject(param.isEmpty() ? "{}" : param).put("method", method));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Starts the host activity: the SDK inits; manifest values must be set before. */
    protected void start() throws Exception {
        controller = Robolectric.buildActivity(UnityHostExample.HostActivity.class).setup();
        // Returns only after onInitResult has arrived, and takes that reply out of replies; if it
        // does not arrive within 10 s, an AssertionError is thrown.
        await("onInitResult");
    }

    @After
    public void stopServer() {
        System.setOut(stdout);
        sdk.addCallback(null);
        server.stop();
    }

    protected void idle() throws InterruptedException {
        // Runs the tasks queued on the main looper, then sleeps so that background threads get
        // time to run.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /** The first reply of that method not yet taken; it is taken. */
    protected JSONObject await(String method) throws Exception {
        // The CopyOnWriteArrayList lets the callback add replies while this loop reads a snapshot.
        // Removing the match means two awaits for the same method get two separate replies, in the
        // order they arrived.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; idle()) {
            for (JSONObject reply : replies) {
                if (reply.getString("method").equals(method)) {
                    replies.remove(reply);
                    return reply;
                }
            }
        }
        throw new AssertionError("no " + method + " in " + replies);
    }

    /** The JSON of the last message the Unity stand-in printed for that method on TpfSdk_callback. */
    protected JSONObject unity(String method) throws Exception {
        String prefix = "UnitySendMessage TpfSdk_callback " + method + " ";
        String found = null;
        // Every line is scanned and the last match is kept, so the latest message for the method
        // wins; \R matches any line break.
        for (String line : printed.toString().split("\\R")) {
            if (line.startsWith(prefix)) {
                found = line.substring(prefix.length());
            }
        }
        if (found == null) {
            throw new AssertionError("Unity got no " + method);
        }
        return new JSONObject(found);
    }

    protected int awaitCode(String method) throws Exception {
        return await(method).getInt("ResultCode");
    }

    /** The first event the server accepted that matches. */
    protected JSONObject event(Predicate<JSONObject> match) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; idle()) {
            // Matched events are not removed, so two calls with the same match return the same
            // event.
            for (JSONObject event : server.events) {
                if (match.test(event)) {
                    return event;
                }
            }
        }
        throw new AssertionError("no such event in " + server.events);
    }

    protected JSONObject event(String type) throws Exception {
        // Matches on the event's "event" name and returns its "context" object, while eventWith
        // matches on a key inside the context.
        return event(e -> type.equals(e.optString("event"))).getJSONObject("context");
    }

    /** The context of the first accepted event whose context has key = value. */
    protected JSONObject eventWith(String key, String value) throws Exception {
        return event(e -> value.equals(e.optJSONObject("context").optString(key))).getJSONObject("context");
    }

    /** Waits for the replies and events in flight for a while. */
    protected void settle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            idle();
        }
    }

    protected static String json(Object... keyValues) throws Exception {
        JSONObject json = new JSONObject();
        // Keys and values alternate, so json("OrderId", "o1", "PayMethod", 1) gives
        // {"OrderId":"o1","PayMethod":1}. A nested json(...) value is stored as a string rather
        // than an object. An odd count throws ArrayIndexOutOfBoundsException, and a key that is
        // not a String throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put((String) keyValues[i], keyValues[i + 1]);
        }
        return json.toString();
    }
}
