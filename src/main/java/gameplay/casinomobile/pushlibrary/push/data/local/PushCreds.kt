/*
 * Holds credential and profile strings plus one integer in Kotpref-backed shared preferences.
 */
package gameplay.casinomobile.pushlibrary.push.data.local

import com.chibatching.kotpref.KotprefModel

object PushCreds : KotprefModel() {
    var _id by stringPref()
    var operatorId by stringPref()
    var memberId by stringPref()
    var username by stringPref()
    var rGroup by stringPref()
    var currency by stringPref()
    var language by stringPref()
    /**
     * Unlike the other fields, this is an Int preference.
     */
    var __v by intPref()
    var sessionToken by stringPref()
}
