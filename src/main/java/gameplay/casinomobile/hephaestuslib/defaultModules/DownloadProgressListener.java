package gameplay.casinomobile.hephaestuslib.defaultModules;

import android.app.ProgressDialog;

import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;

/**
 * Only stores the given dialog; this class defines no listener method.
 */
public final class DownloadProgressListener implements OnStartOrResumeListener, OnProgressListener {
    public final ProgressDialog dialog;

    public DownloadProgressListener(ProgressDialog dialog) {
        this.dialog = dialog;
    }
}
