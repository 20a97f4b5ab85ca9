/*
 * Retrofit endpoints that return raw, unparsed response bodies: one fetches whatever URL it is
 * given, the other a fixed IP-echo address.
 */
package gameplay.casinomobile.hephaestuslib.data.remote

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface UtilService{

    @GET
    fun fetch(@Url url: String): Call<ResponseBody>

    @GET("http://whatismyip.akamai.com/")
    fun getIPAddress(): Call<ResponseBody>
}
