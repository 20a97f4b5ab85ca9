/*
 * Persists three root check flags in shared preferences, each reading false until set.
 */
package rootdetection.sharedpref

import com.chibatching.kotpref.KotprefModel

object RootCheckState : KotprefModel() {
    var isRootCheckUpload: Boolean by booleanPref(false)
    var isRooted: Boolean by booleanPref(false)
    var isEmulator: Boolean by booleanPref(false)
}
