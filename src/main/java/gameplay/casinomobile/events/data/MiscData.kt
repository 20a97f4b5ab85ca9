/*
 * Persists first-launch and app-tracking values in SharedPreferences through Kotpref delegates.
 */
package gameplay.casinomobile.events.data

import com.chibatching.kotpref.KotprefModel

object MiscData : KotprefModel() {
  var firstLaunchId by nullableStringPref()
  var firstAppTracking by longPref()
  var trackAppsIntervalValue by longPref(604_800_000L) // means 7 days
}
