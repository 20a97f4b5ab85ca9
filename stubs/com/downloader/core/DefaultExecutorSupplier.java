// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry serves. Written
// from UpdateModule, its one caller, under the member names it uses: an HTTP download on the
// executor into the given folder and file, with start, progress, completion and error reported on
// the main thread.
package com.downloader.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultExecutorSupplier {
    private final ExecutorService downloadTasks = Executors.newFixedThreadPool(2);

    /** runs the downloads */
    public ExecutorService forDownloadTasks() {
        return downloadTasks;
    }
}
