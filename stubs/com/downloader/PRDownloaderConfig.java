// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry serves. Written
// from UpdateModule, its one caller, under the member names it uses: an HTTP download on the
// executor into the given folder and file, with start, progress, completion and error reported on
// the main thread.
package com.downloader;

import java.net.Proxy;

public class PRDownloaderConfig {
    /** read timeout, ms */
    public int a;
    /** connect timeout, ms */
    public int b;
    /** user agent */
    public String c;
    /** proxy the connection goes through */
    public Proxy d;

    public static class Builder {
        public PRDownloaderConfig build() {
            PRDownloaderConfig config = new PRDownloaderConfig();
            config.a = 20_000;
            config.b = 20_000;
            config.c = "PRDownloader";
            config.d = Proxy.NO_PROXY;
            return config;
        }
    }
}
