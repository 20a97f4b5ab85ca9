/*
 * Nullable error text and two Boolean flags; with no annotations, Gson uses the property names as
 * JSON keys.
 */
package rootdetection.model

data class Payload(
    var error: String? = null,
    var ctsProfileMatch : Boolean? = null,
    var basicIntegrity : Boolean? = null,
)
