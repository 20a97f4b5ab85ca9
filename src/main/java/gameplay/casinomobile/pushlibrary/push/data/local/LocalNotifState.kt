/*
 * Keeps local-notification state in shared preferences via Kotpref: two nullable strings, two
 * flags, two string sets and a timestamp.
 */
package gameplay.casinomobile.pushlibrary.push.data.local

import com.chibatching.kotpref.KotprefModel

object LocalNotifState :  KotprefModel() {
    var version: String? by nullableStringPref()
    var defaultDomain: String? by nullableStringPref()
    var userLoggedInOnce: Boolean by booleanPref(false)
    /**
     * Reads as an empty insertion-ordered set until entries are added.
     */
    val setLocalPushIds: MutableSet<String> by stringSetPref { LinkedHashSet() }
    val localPushToNotCancelOnUserLogin: MutableSet<String> by stringSetPref {
        LinkedHashSet() }
    /**
     * Reads 0L until a time is first written.
     */
    var lastForegroundTime by longPref(default = 0L)
    var isAppInForeground by booleanPref(false)
}
