/*
 * Persists one boolean flag, appsReported, in Kotpref-backed preferences, defaulting to false.
 */
package gameplay.casinomobile.teddybear.data.local

import com.chibatching.kotpref.KotprefModel

object TeddyStatus : KotprefModel() {
  var appsReported by booleanPref(default = false)
}
