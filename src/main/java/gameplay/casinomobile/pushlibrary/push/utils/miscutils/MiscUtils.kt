package gameplay.casinomobile.pushlibrary.push.utils.miscutils

import gameplay.casinomobile.pushlibrary.push.data.local.SchwansteinConfig

/**
 * The same push id always gives the same notification id.
 */
fun generateNotificationID(pushId: String): Int = pushId.hashCode()

/**
 * Runs block only while the push library is switched on.
 */
fun whenLibEnabled(block: () -> Unit) {
    if (SchwansteinConfig.libEnabled) block()
}

/**
 * Runs block only when the flag is set and true.
 */
fun Boolean?.whenNotNullOrIsTrue(block: () -> Unit) {
    if (this == true) block()
}
