// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry serves. Written
// from UpdateModule, its one caller, under the member names it uses: an HTTP download on the
// executor into the given folder and file, with start, progress, completion and error reported on
// the main thread.
package com.downloader.internal;

import android.os.Handler;
import android.os.Looper;
import com.downloader.Error;
import com.downloader.Progress;
import com.downloader.Status;
import com.downloader.request.DownloadRequest;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRunnable implements Runnable {
    private final DownloadRequest request;
    private final Handler main = new Handler(Looper.getMainLooper());

    public DownloadRunnable(DownloadRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        ComponentHolder holder = ComponentHolder.getInstance();
        request.status = Status.RUNNING;
        if (request.onStartOrResumeListener != null) main.post(request.onStartOrResumeListener::onStartOrResume);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection(holder.proxy);
            connection.setReadTimeout(holder.readTimeout);
            connection.setConnectTimeout(holder.connectTimeout);
            connection.setRequestProperty("User-Agent", holder.userAgent);
            if (connection.getResponseCode() / 100 != 2) throw new IOException("HTTP " + connection.getResponseCode());
            long total = connection.getContentLengthLong();
            File dir = new File(request.dirPath);
            dir.mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(dir, request.fileName))) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                // This loop never checks for pause or cancel, so a started download runs to its
                // end or to an error. Real PRDownloader can pause, resume and cancel downloads.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    Progress progress = new Progress(done, total);
                    if (request.onProgressListener != null) main.post(() -> request.onProgressListener.onProgress(progress));
                }
            }
            request.status = Status.COMPLETED;
            if (request.onDownloadListener != null) main.post(request.onDownloadListener::onDownloadComplete);
        } catch (IOException | RuntimeException e) {
            request.status = Status.FAILED;
            if (request.onDownloadListener != null) main.post(() -> request.onDownloadListener.onError(new Error(e)));
        } finally {
            if (connection != null) connection.disconnect();
            DownloadRequestQueue.getInstance().currentRequestMap.remove(request.downloadId);
        }
    }
}
