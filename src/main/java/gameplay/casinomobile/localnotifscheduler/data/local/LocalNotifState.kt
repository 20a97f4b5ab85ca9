package gameplay.casinomobile.localnotifscheduler.data.local

import com.chibatching.kotpref.KotprefModel
import java.util.TreeSet

/**
 * Backed by Kotpref; the id set is an empty TreeSet until something is stored.
 */
object LocalNotifState : KotprefModel() {
    /**
     * Ids of the local push notifications
     */
    val setLocalPushIds by stringSetPref { TreeSet<String>() }
}
