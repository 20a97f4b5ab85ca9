/*
 * Keeps a URL and four flags in Kotpref shared preferences.
 */
package gameplay.casinomobile.pushlibrary.push.data.local

import com.chibatching.kotpref.KotprefModel

object SchwansteinConfig : KotprefModel() {
    var pushUrl by stringPref()
    /**
     * The only flag here that reads true before being written.
     */
    var libEnabled by booleanPref(true)
    var schwansteinEnabled by booleanPref(false)
    var trackingEnabled by booleanPref(false)
    var activityTrackingByBatch: Boolean by booleanPref(false)
}
