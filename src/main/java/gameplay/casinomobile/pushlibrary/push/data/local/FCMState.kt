/*
 * Persists a string set in shared preferences through Kotpref, starting empty.
 */
package gameplay.casinomobile.pushlibrary.push.data.local

import com.chibatching.kotpref.KotprefModel

    object FCMState : KotprefModel() {
        val subscriptionList: MutableSet<String> by stringSetPref { LinkedHashSet() }
    }
