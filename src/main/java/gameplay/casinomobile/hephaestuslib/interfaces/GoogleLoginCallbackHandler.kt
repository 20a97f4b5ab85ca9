/*
 * Accepts arguments shaped like Activity.onActivityResult so an activity result can be forwarded;
 * data may be null.
 */
package gameplay.casinomobile.hephaestuslib.interfaces

import android.content.Intent

interface GoogleLoginCallbackHandler {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
