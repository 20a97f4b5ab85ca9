// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry serves. Written
// from UpdateModule, its one caller, under the member names it uses: an HTTP download on the
// executor into the given folder and file, with start, progress, completion and error reported on
// the main thread.
package com.downloader.request;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Status;

public class DownloadRequest {
    public String url;
    public String dirPath;
    public String fileName;
    public int sequenceNumber;
    public OnProgressListener onProgressListener;
    public OnDownloadListener onDownloadListener;
    public OnStartOrResumeListener onStartOrResumeListener;
    public int downloadId;
    public Status status;

    public DownloadRequest(DownloadRequestBuilder builder) {
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
    }
}
