/*
 * Persists one string preference, the splash image URL, through Kotpref.
 */
package gameplay.casinomobile.hephaestuslib.utils

import com.chibatching.kotpref.KotprefModel

object SplashStorage : KotprefModel() {
	var splashImageUrl by stringPref()
}
