package gameplay.casinomobile.hephaestuslib.utils

import android.util.Log

/**
 * The library's debug log.
 */
fun String.logMe() {
    Log.d("Hephaestus", this)
}
