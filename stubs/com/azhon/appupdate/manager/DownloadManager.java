// Stand-in for azhon AppUpdate 2.x DownloadManager: downloads the apk through okhttp into the
// app's files dir, reporting start, progress, the file or the error to the configuration's
// listeners on the main thread, then (jumpInstallPage) opens the installer on it.
package com.azhon.appupdate.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {
    private static DownloadManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String apkUrl;
    private String apkName;
    /**
     * Kept but never read; the library uses it as the icon of its download notification, and this
     * stub posts no notification.
     */
    private int smallIcon;
    private UpdateConfiguration configuration = new UpdateConfiguration();
    private volatile boolean downloading;

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public DownloadManager setApkUrl(String apkUrl) { this.apkUrl = apkUrl; return this; }

    public DownloadManager setApkName(String apkName) { this.apkName = apkName; return this; }

    public DownloadManager setSmallIcon(int smallIcon) { this.smallIcon = smallIcon; return this; }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) { this.configuration = configuration; return this; }

    public boolean isDownloading() { return downloading; }

    public synchronized void download() {
        if (downloading) return;
        if (TextUtils.isEmpty(apkUrl) || TextUtils.isEmpty(apkName) || !apkName.endsWith(".apk")) {
            fail(new IllegalArgumentException("apkUrl and apkName (*.apk) are required"));
            return;
        }
        downloading = true;
        each(OnDownloadListener::start);
        File apk = new File(context.getFilesDir(), apkName);
        // A plain thread does the download here, whereas the library runs it in a service of its
        // own.
        new Thread(() -> {
            try {
                fetch(apk);
                downloading = false;
                each(l -> l.done(apk));
                if (configuration.isJumpInstallPage()) handler.post(() -> install(apk));
            } catch (IOException e) {
                downloading = false;
                apk.delete();
                fail(e);
            }
        }).start();
    }

    private void fetch(File apk) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(apkUrl).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
            int max = (int) body.contentLength();
            byte[] buffer = new byte[8192];
            int progress = 0;
            int len;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    progress += len;
                    int done = progress;
                    each(l -> l.downloading(max, done));
                }
            }
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private void fail(Exception e) {
        each(l -> l.error(e));
    }

    private void each(Each action) {
        handler.post(() -> {
            for (OnDownloadListener listener : configuration.getOnDownloadListener()) action.run(listener);
        });
    }

    private interface Each {
        void run(OnDownloadListener listener);
    }
}
