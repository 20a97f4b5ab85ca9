/*
 * Routes a view click to one of two static handlers, casting the stored target to the type that
 * handler expects, as chosen by the integer kind.
 */
package app.clicklisteners;

import android.view.View;

import gameplay.casinomobile.hephaestuslib.activities.FFPhotoCaptureActivity;
import gameplay.casinomobile.hephaestuslib.coremodules.webviewmodule.ContainerFragment;

/**
 * Click listener shared by several screens; {@code kind} selects which target handles the click.
 */
public final class MultiTargetClickListener implements View.OnClickListener {
    public final int kind;

    public final Object target;

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            // Every kind other than 0 lands here, so the target must then be a ContainerFragment,
            // or the cast throws ClassCastException on click.
            default: {
                ContainerFragment.onBackButtonClick((ContainerFragment)this.target, view);
                return;
            }
            case 0: {
                FFPhotoCaptureActivity.onShutterClick((FFPhotoCaptureActivity)this.target, view);
                return;
            }
        }
    }

    public MultiTargetClickListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }
}
