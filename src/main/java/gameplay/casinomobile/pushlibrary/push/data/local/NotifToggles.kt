/*
 * Stores three notification toggles in Kotpref shared preferences; each reads true until set
 * false.
 */
package gameplay.casinomobile.pushlibrary.push.data.local

import com.chibatching.kotpref.KotprefModel

object NotifToggles : KotprefModel() {
    var personalNotifs by booleanPref(true)
    var generalNotifs by booleanPref(true)
    var publicNotifs by booleanPref(true)
}
