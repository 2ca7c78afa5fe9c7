/*
 * Runs a scripted session against TPFUnitySdk inside Robolectric: HostApplication, LaunchActivity
 * and HostActivity pass their hooks to the SDK, and run() replays a calls file against it. run()
 * reads the file twice. The first pass only copies manifest lines and the StubServer's URLs into
 * the app's meta-data. The second builds the activities and then executes every other line in
 * order. Each SDK call goes through invoke, which picks a TPFUnitySdk method by name and argument
 * count, turns the JSON arguments into Java values and fills their placeholders through fill.
 * Replies reach the listener, which counts them for settle and stores their fields in seen for
 * later {Name} placeholders.
 */
package com.telvonix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvonix.sdk.unity.ITPFListener;
import com.telvonix.sdk.unity.TPFUnitySdk;
import com.telvonix.stub.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity game's part: a host Application and Activity that forward their hooks to
 * TPFUnitySdk, then the TPFUnitySdk calls of a calls file (-Dcalls=FILE), one JSON array a line:
 * ["method", args...] (an ITPFListener argument, any word, is a listener that prints). Lines ["manifest", key, value] set the game's manifest values before start,
 * ["package", name] installs a package on the device there, ["qrimage", path, text] writes a QR image.
 * In call arguments {server} is the stand-in server's URL, {code} the last SMS code it sent and
 * {Name} the last value of Name seen in a reply. Each call prints "call <method> -> <value>", then
 * the replies until they stop; "&method" does not wait for them, and ["idle", ms] waits that long.
 * Run: mvn -q test -Dtest=UnityHostExample -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UnityHostExample.HostApplication.class)
public class UnityHostExample {

    public static class HostApplication extends Application {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            TPFUnitySdk.getInstance().onAttachBaseContext(this, base);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            TPFUnitySdk.getInstance().onCreate(this);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            TPFUnitySdk.getInstance().onConfigurationChanged(this, newConfig);
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            TPFUnitySdk.getInstance().onLowMemory(this);
        }

        @Override
        public void onTrimMemory(int level) {
            super.onTrimMemory(level);
            TPFUnitySdk.getInstance().onTrimMemory(this, level);
        }
    }

    /**
     * Only created in run(), never started or resumed; its create and new-intent hooks go to
     * onLaunchCreate and onLaunchNewIntent.
     */
    public static class LaunchActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TPFUnitySdk.getInstance().onLaunchCreate(this);
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            TPFUnitySdk.getInstance().onLaunchNewIntent(intent);
        }
    }

    /**
     * The activity the calls run against: each hook calls super first and then the TPFUnitySdk
     * method of the same name, and run() reads the intents it started after each call.
     */
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TPFUnitySdk.getInstance().onCreate(this);
        }

        @Override
        protected void onStart() {
            super.onStart();
            TPFUnitySdk.getInstance().onStart();
        }

        @Override
        protected void onRestart() {
            super.onRestart();
            TPFUnitySdk.getInstance().onRestart();
        }

        @Override
        protected void onResume() {
            super.onResume();
            TPFUnitySdk.getInstance().onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
            TPFUnitySdk.getInstance().onPause();
        }

        @Override
        protected void onStop() {
            super.onStop();
            TPFUnitySdk.getInstance().onStop();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            TPFUnitySdk.getInstance().onDestroy();
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            TPFUnitySdk.getInstance().onNewIntent(intent);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            TPFUnitySdk.getInstance().onConfigurationChanged(newConfig);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            TPFUnitySdk.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            TPFUnitySdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Grows by one for every reply to any listener made by listener(); settle compares it over
     * time to tell when replies have stopped.
     */
    private final AtomicInteger replies = new AtomicInteger();
    /**
     * Field name to the last text value seen in any reply; a later reply with the same key
     * overwrites it, and fill substitutes each entry for {key}.
     */
    private final Map<String, String> seen = new HashMap<>();

    /** Counts every reply and keeps its values for {Name}; prints them when the calls file adds it. */
    private ITPFListener listener(boolean print) {
        return (method, param) -> {
            // Counted before parsing, so replies that are not JSON still keep settle waiting.
            replies.incrementAndGet();
            if (print) {
                System.out.println("listener " + method + " " + param);
            }
            try {
                JSONObject json = new JSONObject(param);
                // SdkInfo is read before SdkExtra, and each object before its own Extra, so on a
                // repeated key the value read last wins. Extra may be a nested object or a string
                // holding JSON; a string that is not JSON throws and ends the loop, so the fields
                // after it are not kept.
                for (String part : new String[]{"SdkInfo", "SdkExtra"}) {
                    JSONObject obj = json.optJSONObject(part);
                    keep(obj);
                    Object extra = obj == null ? null : obj.opt("Extra");
                    keep(extra instanceof JSONObject ? (JSONObject) extra
                            : extra instanceof String ? new JSONObject((String) extra) : null);
                }
            } catch (Exception e) {
                // not JSON: nothing to keep
            }
        };
    }

    private void keep(JSONObject obj) {
        // A null object gives a null iterator, so the loop body never runs; optString stores
        // numbers and nested objects as their text.
        for (Iterator<String> keys = obj == null ? null : obj.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            seen.put(key, obj.optString(key));
        }
    }

    @Test
    public void run() throws Exception {
        // All lines are read up front because the file is walked twice; without -Dcalls the path
        // example/calls.txt is used, relative to the working directory.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")));
        Context app = RuntimeEnvironment.getApplication();
        // The shadow's mutable package info backs what the package manager hands out, so values
        // put into this bundle are what later reads of the app's meta-data find.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // The server gets a lookup into the same bundle, so it sees the meta-data as it stands
        // when it asks, manifest lines included.
        StubServer server = new StubServer(key -> meta.get(key) == null ? null : String.valueOf(meta.get(key)));
        // Meta-data key and path suffix: the three host keys get the server's bare URL, the rest
        // the URL plus a path, e.g. tpf_proxy_url becomes server.url() + "/proxy".
        String[][] hosts = {{"tpf_login_host", ""}, {"tpf_login_auth_host", ""}, {"tpf_pay_host", ""},
                {"tpf_proxy_url", "/proxy"}, {"tpf_data_report_url", "/event/report"},
                {"tpf_data_batch_report_url", "/event/batch"}};
        for (String[] host : hosts) {
            meta.putString(host[0], server.url() + host[1]);
        }
        // First pass applies only manifest lines, before any activity exists, so they are in place
        // before any hook reaches the SDK. A line not starting with [ becomes an empty array,
        // whose optString(0) is empty.
        for (String line : lines) {
            JSONArray call = line.trim().startsWith("[") ? new JSONArray(line) : new JSONArray();
            if ("manifest".equals(call.optString(0))) {
                meta.putString(call.getString(1), call.getString(2));
            }
        }
        ShadowLog.stream = System.out;
        // Added before any activity is built so start-up replies are counted and their values
        // kept; calls with an ITPFListener argument add printing listeners.
        TPFUnitySdk.getInstance().addCallback(listener(false));
        // The launch activity is only created; setup() then takes the host activity through
        // create, start, post-create and resume, and settle lets start-up replies arrive before
        // the first call.
        Robolectric.buildActivity(LaunchActivity.class).create();
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        settle();
        for (String line : lines) {
            JSONArray call = line.trim().startsWith("[") ? new JSONArray(line) : new JSONArray();
            String name = call.optString(0);
            if (name.isEmpty() || name.equals("manifest")) {
                continue;
            }
            // A bare PackageInfo with only the name, enough for package-manager lookups by that
            // name to find it.
            if (name.equals("package")) {
                PackageInfo info = new PackageInfo();
                info.packageName = call.getString(1);
                shadowOf(app.getPackageManager()).installPackage(info);
                continue;
            }
            if (name.equals("idle")) {
                // Waits wall-clock time regardless of replies, running the main looper every 10
                // ms; e.g. ["idle", 500] loops for half a second.
                for (long end = System.currentTimeMillis() + call.getLong(1); System.currentTimeMillis() < end; ) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                continue;
            }
            if (name.equals("qrimage")) {
                // Each set module of the 200 by 200 matrix becomes a black pixel (0) and each
                // clear one white (0xffffff), and the PNG goes to the path in the line.
                BitMatrix matrix = new QRCodeWriter().encode(call.getString(2), BarcodeFormat.QR_CODE, 200, 200);
                BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 200; x++) {
                    for (int y = 0; y < 200; y++) {
                        image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
                    }
                }
                ImageIO.write(image, "png", new File(call.getString(1)));
                continue;
            }
            // A leading & skips settle, so the next line runs at once; replace drops every &, so
            // "&login" and "login" name the same method.
            boolean wait = !name.startsWith("&");
            name = name.replace("&", "");
            // Prints whatever the method returns, null for a void method; an exception from the
            // call propagates and ends run().
            System.out.println("call " + name + " -> " + invoke(name, call, server));
            if (wait) {
                settle();
            }
            // getNextStartedActivity removes each intent it returns, so each intent the host
            // activity started is printed once, after the call that started it.
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("intent " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
            }
        }
        // Runs the remaining lifecycle hooks and waits for the replies they trigger before
        // stopping the server.
        controller.pause().stop().destroy();
        settle();
        server.stop();
    }

    private Object invoke(String name, JSONArray call, StubServer server) throws Exception {
        // Arguments after the method name; e.g. ["setUser", 1, "a"] gives count 2.
        int count = call.length() - 1;
        // Uses the first public method, inherited ones included, whose name matches and whose
        // parameter count equals count; a varargs method matches any count. When several overloads
        // fit, the one getMethods lists first wins, and that order is not specified.
        for (Method method : TPFUnitySdk.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            boolean varargs = method.isVarArgs();
            if (!method.getName().equals(name) || !(types.length == count || varargs)) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (varargs && i == types.length - 1) {
                    // Everything from this position on goes into one String array, empty when the
                    // line has fewer values. For (String, String...) and ["m", "a", "b", "c"],
                    // count is 3: "a" fills the first parameter and rest is {"b", "c"}.
                    String[] rest = new String[Math.max(0, count - i)];
                    for (int j = 0; j < rest.length; j++) {
                        rest[j] = fill(call.getString(i + 1 + j), server);
                    }
                    args[i] = rest;
                } else if (types[i] == int.class) {
                    // getInt also accepts a numeric string such as "7"; other text throws.
                    args[i] = call.getInt(i + 1);
                } else if (types[i] == ITPFListener.class) {
                    // The word in the line is not read; any value there yields a new printing
                    // listener.
                    args[i] = listener(true);
                } else {
                    args[i] = fill(call.getString(i + 1), server);
                }
            }
            return method.invoke(TPFUnitySdk.getInstance(), args);
        }
        throw new IllegalArgumentException("no TPFUnitySdk method " + name + " with " + count + " arguments");
    }

    private String fill(String arg, StubServer server) {
        // {code} and {server} are replaced first, then each {Key} from seen; e.g. with UserId=42
        // in seen, "{server}/u/{UserId}" becomes server.url() + "/u/42". A placeholder with no
        // match stays as written.
        String text = arg.replace("{code}", String.valueOf(server.lastCode)).replace("{server}", server.url());
        for (Map.Entry<String, String> entry : seen.entrySet()) {
            text = text.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return text;
    }

    /** Runs the main looper until no reply has come for 400 ms (10 s at most). */
    private void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        long quietSince = System.currentTimeMillis();
        int count = replies.get();
        // Each pass runs pending main-looper work, where posted replies are delivered, then sleeps
        // 10 ms; a new reply restarts the quiet window, so replies at 100 ms and 300 ms make it
        // return near 700 ms.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            if (replies.get() != count) {
                count = replies.get();
                quietSince = System.currentTimeMillis();
            }
        }
    }
}
