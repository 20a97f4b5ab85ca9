package gameplay.casinomobile.pushlibrary

/**
 * The public channel parts the push backend knows, lower case; channel names are built from every
 * combination of them.
 */
object BuildConfig {
    val RISK_GROUPS = listOf("normal", "vip")
    val LANGS = listOf("en", "cn", "id", "jp", "kh", "kr", "th", "vn")
    val CURRENCIES = listOf("usd", "cny")
}
