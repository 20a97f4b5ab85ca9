package gameplay.casinomobile.pushlibrary.push.data.network

import gameplay.casinomobile.pushlibrary.push.data.models.CrashDetails
import gameplay.casinomobile.pushlibrary.push.data.models.ShortRegister
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The push backend, at SchwansteinConfig.pushUrl.
 */
interface PushApiService {

    /**
     * Registers the device for the logged-in user; the answer carries the user's record and session.
     */
    @POST("login")
    fun login(@Header("Authorization") pushToken: String, @Body register: ShortRegister): Call<ShortRegister>

    @POST("crash")
    fun logCrash(@Body crashDetails: CrashDetails): Call<ResponseBody>
}
