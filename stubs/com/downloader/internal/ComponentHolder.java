// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry serves. Written
// from UpdateModule, its one caller, under the member names it uses: an HTTP download on the
// executor into the given folder and file, with start, progress, completion and error reported on
// the main thread.
package com.downloader.internal;

import com.downloader.database.NoOpsDbHelper;
import java.net.Proxy;

public class ComponentHolder {
    public static final ComponentHolder f = new ComponentHolder();

    public int a;
    public int b;
    public String c;
    public Proxy d = Proxy.NO_PROXY;
    public NoOpsDbHelper e;
}
