/*
 * Runs each download as an asynchronous OkHttp call tracked in calls by its url, so a url has at
 * most one live download. The callback, on an OkHttp thread, streams the body into the .part file,
 * renames it when complete and calls finish, which frees the url and posts the result to the main
 * looper. pauseDownload cancels the tracked call. That call then ends in finish like a failure,
 * but it is reported as paused and its part file stays for a later resume. installApk works
 * separately, on the file that fileOf names.
 */
package com.telvonix.sdk.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;
import com.telvonix.sdk.facade.IPluginDownload;
import com.telvonix.sdk.module.TPFPluginDownload;
import com.telvonix.sdk.util.OkHttpUtil;
import com.telvonix.sdk.util.TPFArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Download plugin: "Url" is fetched into the app's files dir under "FileName" (default: the url's
 * last segment), through a ".part" file that a later download of the same url resumes with Range.
 * Results: onDownloadResult 10160 done, 10161 failed, 10162 paused; onDownloadProgress at each
 * tenth of the file.
 */
public class DownloadImpl implements IPluginDownload {

    private final String[] supportedMethods = {TPFPluginDownload.METHOD_NAME_DOWNLOAD,
            TPFPluginDownload.METHOD_NAME_PAUSE_DOWNLOAD, TPFPluginDownload.METHOD_NAME_INSTALL_APK};

    private final Activity activity;
    private final OkHttpClient client = OkHttpUtil.getOkHttpClientBuilder().build();
    /**
     * Concurrent because callbacks remove entries from OkHttp threads while download and
     * pauseDownload may run on another.
     */
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    /**
     * Progress and results are posted here so the SDK listener gets them on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public DownloadImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return TPFArray.contain(supportedMethods, methodName);
    }

    /**
     * False when the url is missing or bad, or already downloading.
     */
    @Override
    public boolean download(TPFSdkInfo info) {
        final String url = info.getString("Url");
        if (TextUtils.isEmpty(url) || calls.containsKey(url)) {
            return false;
        }
        final File file = fileOf(info);
        final File part = new File(file.getPath() + ".part");
        // 0 when no part file exists, and then no Range header is sent.
        final long offset = part.length();
        Request.Builder builder;
        try {
            // OkHttp rejects a malformed url by throwing here; nothing is tracked yet, so
            // returning false leaves no trace.
            builder = new Request.Builder().url(url);
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        final Call call = client.newCall(builder.build());
        // Tracked before enqueue so pauseDownload can find the call and a second download of the
        // url is refused at once.
        calls.put(url, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(call, url, e.getMessage(), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        finish(call, url, "http " + r.code(), null);
                        return;
                    }
                    // 206 continues the part file; a full answer starts it again.
                    boolean append = r.code() == 206;
                    // A server ignoring Range answers 200, so the part file is truncated and
                    // counting restarts at 0.
                    long done = append ? offset : 0;
                    // Body length plus bytes already held: offset 3000 and a 7000-byte 206 body
                    // give 10000. An unknown length (-1) with no offset makes total -1, so no
                    // progress is sent.
                    long total = done + r.body().contentLength();
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(part, append)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            long before = done;
                            done += n;
                            // Fires when integer division puts done in a new tenth: with total
                            // 10000, going from 2990 to 3500 moves 2 to 3 and fires once; crossing
                            // several tenths in one read still fires once.
                            if (total > 0 && before * 10 / total != done * 10 / total) {
                                progress(url, done, total);
                            }
                        }
                    }
                    // The final name appears only after the whole body is written; a failed rename
                    // is reported as a failure.
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot write " + file);
                    }
                    finish(call, url, "success", file.getPath());
                } catch (IOException e) {
                    finish(call, url, e.getMessage(), null);
                }
            }
        });
        return true;
    }

    @Override
    public boolean pauseDownload(TPFSdkInfo info) {
        Call call = calls.get(String.valueOf(info.getString("Url")));
        if (call == null) {
            return false;
        }
        // The cancelled call ends through onFailure or an IOException in onResponse, so finish
        // sees isCanceled and reports 10162.
        call.cancel();
        return true;
    }

    /**
     * Starts the system installer for the downloaded file; false when it is missing.
     */
    @Override
    public boolean installApk(TPFSdkInfo info) {
        File file = fileOf(info);
        if (!file.isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
        return true;
    }

    private File fileOf(TPFSdkInfo info) {
        String name = info.getString("FileName");
        if (TextUtils.isEmpty(name)) {
            // Without FileName, a url ending in /game.apk saves as game.apk; a url with no path
            // segment saves as download.
            name = Uri.parse(String.valueOf(info.getString("Url"))).getLastPathSegment();
        }
        return new File(activity.getFilesDir(), TextUtils.isEmpty(name) ? "download" : name);
    }

    private void progress(String url, long done, long total) {
        final TPFSdkInfo info = new TPFSdkInfo();
        info.put("Url", url);
        info.put("Current", String.valueOf(done));
        info.put("Total", String.valueOf(total));
        main.post(new Runnable() {
            @Override
            public void run() {
                TPFSdk.getInstance().onDownloadProgress(info);
            }
        });
    }

    /**
     * path is the file when done; otherwise the download failed, or was paused when cancelled.
     */
    private void finish(Call call, String url, String msg, String path) {
        // Removed before the result is posted, so the url can be downloaded again at once.
        calls.remove(url);
        // Path decides success; without it, a cancelled call counts as paused and anything else as
        // failed.
        final int code = path != null ? 10160 : call.isCanceled() ? 10162 : 10161;
        final TPFSdkInfo info = new TPFSdkInfo();
        info.put("Url", url);
        // On failure path is null, so put drops the key and the info has no Path.
        info.put("Path", path);
        info.put("Msg", msg);
        main.post(new Runnable() {
            @Override
            public void run() {
                TPFSdk.getInstance().onDownloadResult(code, info);
            }
        });
    }
}
