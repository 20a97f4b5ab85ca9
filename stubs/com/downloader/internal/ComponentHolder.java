// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry serves. Written
// from UpdateModule, its one caller, under the member names it uses: an HTTP download on the
// executor into the given folder and file, with start, progress, completion and error reported on
// the main thread.
package com.downloader.internal;

import com.downloader.database.NoOpsDbHelper;
import java.net.Proxy;

public class ComponentHolder {
    private static final ComponentHolder instance = new ComponentHolder();

    public int readTimeout;
    public int connectTimeout;
    public String userAgent;
    public Proxy proxy = Proxy.NO_PROXY;
    public NoOpsDbHelper dbHelper;

    public static ComponentHolder getInstance() {
        return instance;
    }
}
