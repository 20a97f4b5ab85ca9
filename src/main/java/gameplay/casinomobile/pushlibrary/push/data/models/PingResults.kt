package gameplay.casinomobile.pushlibrary.push.data.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson model holding an optional Schwanstein.Results under the key that RESULTS names.
 */
class PingResults(
    @SerializedName("results") @Expose var results: Schwanstein.Results? = null
) : Schwanstein() {
    companion object {
        const val RESULTS = "results"
    }
}
