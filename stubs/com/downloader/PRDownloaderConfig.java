// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry serves. Written
// from UpdateModule, its one caller, under the member names it uses: an HTTP download on the
// executor into the given folder and file, with start, progress, completion and error reported on
// the main thread.
package com.downloader;

import java.net.Proxy;

public class PRDownloaderConfig {
    /** ms */
    public int readTimeout;
    /** ms */
    public int connectTimeout;
    public String userAgent;
    /** the connection goes through it */
    public Proxy proxy;

    public static class Builder {
        public PRDownloaderConfig build() {
            PRDownloaderConfig config = new PRDownloaderConfig();
            config.readTimeout = 20_000;
            config.connectTimeout = 20_000;
            config.userAgent = "PRDownloader";
            config.proxy = Proxy.NO_PROXY;
            return config;
        }
    }
}
