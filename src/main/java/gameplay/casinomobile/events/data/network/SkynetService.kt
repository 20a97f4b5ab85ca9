package gameplay.casinomobile.events.data.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface SkynetService {

    /**
     * Posts one event's fields (event name, its own fields and the common fields) as a JSON object.
     */
    @POST("events")
    fun sendSkynetAnalytics(@Body fields: Map<String, String>): Call<ResponseBody>
}
