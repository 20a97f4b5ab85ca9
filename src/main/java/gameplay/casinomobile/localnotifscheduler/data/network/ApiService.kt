/*
 * Declares the Retrofit calls that download the local notification config, from either a fixed
 * path under the base URL or any given URL.
 */
package gameplay.casinomobile.localnotifscheduler.data.network

import gameplay.casinomobile.localnotifscheduler.data.local.models.LocalNotifConfig
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface ApiService {

    @GET("_secure/ajax/api/apivx/localpush/android/config.json?v=1")
    fun fetchScheduleJson(): Call<LocalNotifConfig>

    @GET
    fun fetchScheduleJson(@Url url: String): Call<LocalNotifConfig>

}
