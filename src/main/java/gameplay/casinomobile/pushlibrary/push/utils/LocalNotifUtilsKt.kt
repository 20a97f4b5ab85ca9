package gameplay.casinomobile.pushlibrary.push.utils

fun buildLocalNotifUrl(subDomain: String?): String? {
    // Null or empty subDomain yields null. Otherwise the "v=1" placeholder is swapped for the
    // current millis.
    return if (subDomain.isNullOrEmpty()) null else "${subDomain.plus("/_secure/ajax/api/apivx/localpush/android/config.json?v=1").appendMicroTimeToManifestUrl()}"


}

fun String.appendMicroTimeToManifestUrl(): String {
    // Every "v=1" is replaced, so each call produces a different URL.
    return replace("v=1", "v=${System.currentTimeMillis()}")
}
