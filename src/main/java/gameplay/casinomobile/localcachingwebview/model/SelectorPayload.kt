/*
 * Gson model for a JSON object whose "items" array maps to a list of strings.
 */
package gameplay.casinomobile.localcachingwebview.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SelectorPayload(

    @SerializedName("items")
    @Expose
    val items: List<String>
)
