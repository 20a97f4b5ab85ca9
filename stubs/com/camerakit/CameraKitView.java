// Stand-in for CameraKit's camera view (com.camerakit:camerakit), which no registry serves, and
// which needs a camera device. Written from this project's callers (the layout, captureImage and the
// lifecycle calls): a plain grey view whose capture hands back a small generated JPEG.
package com.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import java.io.ByteArrayOutputStream;

public class CameraKitView extends View {

    public interface ImageCallback {
        void onImage(CameraKitView view, byte[] jpeg);
    }

    private boolean started;

    public CameraKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void onStart() {
        started = true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
        started = false;
    }

    /** Takes a picture while the camera is started; nothing happens otherwise. */
    public void captureImage(ImageCallback callback) {
        if (!started) return;
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        callback.onImage(this, jpeg.toByteArray());
    }
}
