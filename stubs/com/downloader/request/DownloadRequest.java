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
    /** url */
    public String a;
    /** folder */
    public String b;
    /** file name */
    public String c;
    /** sequence number */
    public int d;
    public OnProgressListener j;
    public OnDownloadListener k;
    public OnStartOrResumeListener l;
    /** download id */
    public int m;
    public Status n;

    public DownloadRequest(DownloadRequestBuilder builder) {
        a = builder.url;
        b = builder.dirPath;
        c = builder.fileName;
    }
}
