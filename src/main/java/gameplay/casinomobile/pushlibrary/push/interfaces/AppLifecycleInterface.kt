package gameplay.casinomobile.pushlibrary.push.interfaces

/**
 * Implemented by the app, so the push library can tell whether it is in the background and queue
 * the clear-data command for the next time it is.
 */
interface AppLifecycleInterface {
    fun isAppInBackground(): Boolean

    fun setClearCommandQueued(value: Boolean)
}
