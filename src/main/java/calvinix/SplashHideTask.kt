/*
 * Runnable that hides the activity's web view splash module, and does nothing when the lookup
 * returns null.
 */
package calvinix

import gamecard.mobile.w88rewards.activities.MainActivity
import gameplay.casinomobile.hephaestuslib.Hephaestus

class SplashHideTask(val activity: MainActivity) : Runnable {
    override fun run() {
        val webviewSplashModule = Hephaestus.getWebviewSplashModule(activity)
        webviewSplashModule?.hide()
    }
}
