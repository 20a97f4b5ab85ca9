package gameplay.casinomobile.events

import android.app.Application
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.UUID

/**
 * The tracker that analytics modules build: [EventTracker] behind the [EventTrackerInterface],
 * with Firebase and Skynet as optional sinks.
 */
class Stasi private constructor(
    eventTracker: EventTracker
) : EventTrackerInterface by eventTracker {

    class Builder(val context: Application) {

        private var firebaseAnalytics: FirebaseAnalytics? = null
        private var skynetDomain: String? = null
        private var packageName: String = ""

        fun withFirebase(firebaseAnalytics: FirebaseAnalytics) = apply { this.firebaseAnalytics = firebaseAnalytics }

        fun withSkynet(domain: String, packageName: String) = apply {
            this.skynetDomain = domain
            this.packageName = packageName
        }

        fun build(): Stasi {
            val eventTracker = EventTracker(firebaseAnalytics, context, null, packageName)
            skynetDomain?.let { eventTracker.setDomain(it) }
            return Stasi(eventTracker)
        }
    }

    companion object {
        /**
         * The current app session; replaced at each app open.
         */
        var session: String = UUID.randomUUID().toString()
            private set

        /**
         * The game being played; replaced at each game open.
         */
        var gameUid: String = UUID.randomUUID().toString()
            private set

        fun generateSessionUid(): String = UUID.randomUUID().toString().also { session = it }

        fun generateGameUid(): String = UUID.randomUUID().toString().also { gameUid = it }
    }
}
