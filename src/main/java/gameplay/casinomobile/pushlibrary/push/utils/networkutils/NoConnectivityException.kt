/*
 * An IOException subtype that always reports one fixed message and declares a fixed
 * serialVersionUID.
 */
package gameplay.casinomobile.pushlibrary.push.utils.networkutils

import java.io.IOException

internal class NoConnectivityException : IOException() {

    override val message: String
        get() = "No connectivity exception"

    companion object {
        private const val serialVersionUID: Long = -3263950720044477250L
    }
}
