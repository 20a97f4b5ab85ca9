/*
 * Takes the same arguments as Activity.onActivityResult so an activity result can be forwarded
 * here; data may be null.
 */
package gameplay.casinomobile.hephaestuslib.interfaces

import android.content.Intent

interface PlayGamesCallbackHandler {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
