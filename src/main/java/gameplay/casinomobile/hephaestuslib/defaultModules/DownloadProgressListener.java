package gameplay.casinomobile.hephaestuslib.defaultModules;

import android.app.ProgressDialog;

import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;

/**
 * Shows the given dialog when the download starts and moves it with the progress.
 */
public final class DownloadProgressListener implements OnStartOrResumeListener, OnProgressListener {
    public final ProgressDialog dialog;

    public DownloadProgressListener(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onStartOrResume() {
        dialog.show();
    }

    @Override
    public void onProgress(Progress progress) {
        dialog.setProgress((int) (((float) progress.currentBytes / progress.totalBytes) * 100));
    }
}
