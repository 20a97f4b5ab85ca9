/*
 * Selects which manifest sources ManifestModule.fetch uses, and in what order.
 */
package gameplay.casinomobile.hephaestuslib.coremodules.manifestmodule

enum class ConfigMode(val intValue : Int) {
    DEFAULT_ONLY(0),
    FIREBASE_ONLY(1),
    JSON_ONLY(2),
    FIREBASE_THEN_JSON(3),
    JSON_THEN_FIREBASE(4)

}
