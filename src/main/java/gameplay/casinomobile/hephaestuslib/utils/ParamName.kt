/*
 * Runtime-visible annotation that attaches a name string to value parameters.
 */
package gameplay.casinomobile.hephaestuslib.utils

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class ParamName(val value: String)
