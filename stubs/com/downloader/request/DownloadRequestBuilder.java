// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry serves. Written
// from UpdateModule, its one caller, under the member names it uses: an HTTP download on the
// executor into the given folder and file, with start, progress, completion and error reported on
// the main thread.
package com.downloader.request;

public class DownloadRequestBuilder {
    final String url;
    final String dirPath;
    final String fileName;

    public DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }
}
