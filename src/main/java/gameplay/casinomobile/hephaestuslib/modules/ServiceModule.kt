/*
 * Declares a module contract that exposes a typed Android service.
 */
package gameplay.casinomobile.hephaestuslib.modules

import android.app.Service
import gameplay.casinomobile.hephaestuslib.Module

interface ServiceModule<out T : Service> : Module {
    val service: T
}
