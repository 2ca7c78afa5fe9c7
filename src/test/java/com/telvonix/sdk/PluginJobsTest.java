/*
 * Exercises the SDK's plugin features from the host activity: ad load, show and click, the plugin
 * manager's context, QR scanning of a generated image, a paused then resumed download followed by
 * install, push tags, and joining a QQ group. Replies come through await, started activities come
 * through Robolectric's shadow of the host activity, and server-side state comes from StubServer's
 * fields. That state includes the served file, the Range headers received and the group list. Each
 * test calls start() first, so any meta change must come before it, as in the proxy test.
 */
package com.telvonix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvonix.sdk.unity.module.TPFUnityPluginMgr;
import com.telvonix.stub.StubAnalytics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;

/** Ads, the plugin manager, scan, download, push and the QQ group. */
public class PluginJobsTest extends SdkTestBase {

    private Intent started() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call gives the
        // next started activity, or null once none is left.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /** The next activity started within 5 s. */
    private Intent awaitStarted() throws InterruptedException {
        Intent intent = started();
        // Polls for up to 5 s, running the main looper, for activities that start only after a
        // network reply.
        for (long end = System.currentTimeMillis() + 5000; intent == null && System.currentTimeMillis() < end; ) {
            idle();
            intent = started();
        }
        return intent;
    }

    @Test
    public void adsAreLoadedShownAndClicked() throws Exception {
        start();
        // The sequence uses ad type 1 with AdId b1 and expects 10030 for the load and 10031 for
        // the first show.
        sdk.loadAd(1, json("AdId", "b1"));
        assertEquals(10030, awaitCode("onAdResult"));
        sdk.showAd(1, json("AdId", "b1"));
        JSONObject shown = await("onAdResult");
        assertEquals(10031, shown.getInt("ResultCode"));
        assertEquals("b1", shown.getJSONObject("SdkExtra").getString("AdId"));
        // Showing the ad also sends a customEvent to analytics whose JSON contains the ad id.
        assertTrue(StubAnalytics.given.stream().anyMatch(g -> g.startsWith("customEvent") && g.contains("b1")));
        sdk.clickAd(json("AdType", "1", "AdId", "b1"));
        assertEquals(10032, awaitCode("onAdResult"));
        // The first show used up the loaded ad, so a second show without a new load gets 10033.
        sdk.showAd(1, json("AdId", "b1"));
        assertEquals(10033, awaitCode("onAdResult"));
        // The click and the failed show are also reported as server events, each keyed by its code
        // string in adresult.
        assertEquals("1", eventWith("adresult", "10032").getString("adtype"));
        eventWith("adresult", "10033");
    }

    @Test
    public void pluginManagerHoldsTheGameContext() throws Exception {
        start();
        // The argument is an empty string, and the cast shows that the manager returned here is a
        // TPFUnityPluginMgr.
        TPFUnityPluginMgr mgr = (TPFUnityPluginMgr) sdk.getTPFPluginMgr("");
        assertSame(controller.get(), mgr.getContext());
    }

    @Test
    public void qrCodeIsReadFromTheImage() throws Exception {
        start();
        // The matrix is drawn as black-on-white pixels and written out as a PNG, so the scan reads
        // a real image file from disk.
        BitMatrix matrix = new QRCodeWriter().encode("gift:G7", BarcodeFormat.QR_CODE, 120, 120);
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        File file = File.createTempFile("scan", ".png");
        ImageIO.write(image, "png", file);
        sdk.scanQRCode(json("ImagePath", file.getPath()));
        JSONObject reply = await("onScanQRCodeResult");
        assertEquals(10150, reply.getInt("ResultCode"));
        assertEquals("gift:G7", reply.getJSONObject("SdkInfo").getString("Result"));
        // A path that does not exist gets code 10151.
        sdk.scanQRCode(json("ImagePath", file.getPath() + ".missing"));
        assertEquals(10151, awaitCode("onScanQRCodeResult"));
    }

    @Test
    public void aPausedDownloadResumesAndInstalls() throws Exception {
        start();
        String url = json("Url", server.url() + "/files/game.apk");
        // Nothing has been downloaded yet, so install returns false.
        assertFalse(sdk.installApk(url));
        assertTrue(sdk.download(url));
        // Waiting for the first progress report ensures some bytes are on disk before the pause,
        // so the resumed request starts from a non-zero offset.
        await("onDownloadProgress");
        assertTrue(sdk.pauseDownload(url));
        assertEquals(10162, awaitCode("onDownloadResult"));
        assertTrue(sdk.download(url));
        JSONObject done = await("onDownloadResult");
        assertEquals(10160, done.getInt("ResultCode"));
        // The first Range header the server saw must start at a positive byte and be open-ended,
        // such as "bytes=4096-". This shows that the second download resumed rather than starting
        // over.
        assertTrue(server.ranges.get(0).matches("bytes=[1-9]\\d*-"));
        File file = new File(done.getJSONObject("SdkInfo").getString("Path"));
        assertArrayEquals(server.file, Files.readAllBytes(file.toPath()));
        assertTrue(sdk.installApk(url));
        // The install starts a VIEW intent typed as an Android package archive and pointing at the
        // downloaded file's path.
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getPath(), install.getData().getPath());

        // A path the server does not serve gets code 10161.
        sdk.download(json("Url", server.url() + "/missing/x.apk"));
        assertEquals(10161, awaitCode("onDownloadResult"));
    }

    @Test
    public void pushTagsAddUp() throws Exception {
        start();
        // Tags accumulate across calls without duplicates: vip and guild, then vip and pvp, give
        // vip, guild, pvp in the order they were first seen.
        sdk.addPushTags("vip", "guild");
        await("onPluginNotify");
        sdk.addPushTags("vip", "pvp");
        assertEquals("{\"Tags\":[\"vip\",\"guild\",\"pvp\"]}", await("onPluginNotify").getString("Msg"));
    }

    @Test
    public void qqGroupIsJoinedWithAGivenOrFetchedKey() throws Exception {
        start();
        // When a key is given, the join URI ends with the URL-encoded "k=k1".
        assertTrue(sdk.joinQQGroup(json("QQGroup_Key", "k1")));
        assertTrue(started().getData().toString().endsWith("k%3Dk1"));
        // With no key and no QQ package installed, the call returns false.
        assertFalse(sdk.joinQQGroup());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(controller.get().getPackageManager()).installPackage(qq);
        assertTrue(sdk.joinQQGroup());
        // Once QQ is installed and no key is given, the key comes from the server's first group.
        // The intent therefore follows a network round trip, which is why awaitStarted is used.
        String key = server.qqGroups.getJSONObject(0).getString("QQGroup_Key");
        assertTrue(awaitStarted().getData().toString().endsWith("k%3D" + key));
        // Once the group is marked inactive with "0", the join starts no activity; settle waits
        // 500 ms before that is checked.
        server.qqGroups.getJSONObject(0).put("isActive", "0");
        sdk.joinQQGroup();
        settle(500);
        assertNull(started());
    }

    @Test
    public void qqGroupIsNotJoinedWhenTheProxyRefuses() throws Exception {
        // The SDK reads the secret at start. Restoring it afterwards means the server, which reads
        // meta on each lookup, no longer agrees with the secret the SDK holds.
        meta.putString("tpf_app_secret", "not_the_servers");
        start();
        meta.putString("tpf_app_secret", "tpf_demo_app_secret");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(controller.get().getPackageManager()).installPackage(qq);
        // joinQQGroup still returns true here; the refusal shows only in that no activity is
        // started.
        assertTrue(sdk.joinQQGroup());
        settle(500);
        assertNull(started());
    }
}
