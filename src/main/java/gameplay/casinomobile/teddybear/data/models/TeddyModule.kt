package gameplay.casinomobile.teddybear.data.models

/**
 * One report Teddy can send: by name, whether it waits for a login, and whether it is sent only once
 * per install.
 */
data class TeddyModule(val name: String, val requiresLogin: Boolean, val once: Boolean)
