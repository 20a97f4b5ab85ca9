/*
 * Declares a module contract that exposes a typed Android activity.
 */
package gameplay.casinomobile.hephaestuslib.modules

import android.app.Activity
import gameplay.casinomobile.hephaestuslib.Module

interface ActivityModule<out T : Activity> : Module {
    val activity: T
}
