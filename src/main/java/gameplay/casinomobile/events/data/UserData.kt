/*
 * Persists user, device and config attributes in SharedPreferences through Kotpref delegates;
 * every property is a nullable String, so each reads null until it is first assigned.
 */
package gameplay.casinomobile.events.data

import com.chibatching.kotpref.KotprefModel

object UserData : KotprefModel() {

  // base user attributes
  var language by nullableStringPref()
  var currency by nullableStringPref()
  var rGroup by nullableStringPref()
  var productToken by nullableStringPref()
  /**
   * Stored as a String, not a Boolean, so callers compare text rather than test a flag.
   */
  var isTestAccount by nullableStringPref()

  // device info
  var sessionUuid by nullableStringPref()
  var connectionType by nullableStringPref()

  var ipAddress by nullableStringPref()
  var osVersion by nullableStringPref()
  var deviceManufacturer by nullableStringPref()
  var deviceModel by nullableStringPref()
  var buildVersion by nullableStringPref()
  var pwaVersion by nullableStringPref()
  var userAgent by nullableStringPref()

  var deviceId by nullableStringPref()
  var affiliateId by nullableStringPref()

  // config
  var stage by nullableStringPref()
  var localNotifVersion by nullableStringPref()
  var precacheManifestVersion by nullableStringPref()
}
