/*
 * Routes a click to the retake handler when kind is 0 and to the proceed handler for any other
 * kind, passing along the stored activity and the clicked view.
 */
package app.clicklisteners;

import android.view.View;

import gameplay.casinomobile.hephaestuslib.activities.PhotoPreviewActivity;

/**
 * Click listener for the photo preview screen; {@code kind} selects which button action runs.
 */
public final class PhotoPreviewClickListener implements View.OnClickListener {
    public final int kind;

    public final PhotoPreviewActivity activity;

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            // The default covers every nonzero kind, so 1 and -1 both proceed.
            default: {
                PhotoPreviewActivity.onProceedClick(this.activity, view);
                return;
            }
            case 0: {
                PhotoPreviewActivity.onRetakeClick(this.activity, view);
                return;
            }
        }
    }

    public PhotoPreviewClickListener(final PhotoPreviewActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
