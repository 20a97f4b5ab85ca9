/*
 * Helpers for the root check: mapping the default locale's language to a country-style code,
 * asking RootBeer whether the device is rooted, and parsing a JWS string.
 */
package rootdetection.utils

import android.content.Context
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.json.webtoken.JsonWebSignature
import com.scottyab.rootbeer.RootBeer
import java.io.IOException
import java.util.Locale

object RootCheckUtils {
    fun getLocaleCountryCode(): String {
        val language = Locale.getDefault().language.lowercase()
        // Only the first two letters count; for example, "in" maps to "id", and any unlisted
        // language gives "en".
        return when (language.substring(0, 2)) {
            "zh" -> "cn"
            "ko" -> "kr"
            "in" -> "id"
            "vi" -> "vn"
            "th" -> "th"
            else -> "en"
        }
    }

    fun isDeviceRooted(context: Context): Boolean {
        val rootBeer = RootBeer(context)
        return rootBeer.isRooted()
    }

    fun parseJws(jwsResult: String): JsonWebSignature? {
        try {
            return JsonWebSignature.parser(JacksonFactory.getDefaultInstance()).parse(jwsResult)
        } catch (e: IOException) {
        } catch (e: Exception) {
        }
        // Any parse failure, including empty input, yields null.
        return null
    }
}
