/*
 * Asks ApiService for a LocalNotifConfig on an asynchronous Retrofit call. Once a successful
 * response with a body arrives, it passes that config and the given activity to
 * LocalNotifUtils.scheduleConfigPush. The two createSchedule overloads share this flow and differ
 * only in whether a url is handed to fetchScheduleJson. A null apiService makes both do nothing,
 * and failed calls are dropped.
 */
package gameplay.casinomobile.localnotifscheduler

import android.app.Activity
import gameplay.casinomobile.localnotifscheduler.data.local.models.LocalNotifConfig
import gameplay.casinomobile.localnotifscheduler.data.network.ApiService
import gameplay.casinomobile.localnotifscheduler.utils.LocalNotifUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LocalNotifScheduler(
    val apiService: ApiService?,
    val packageName: String
):SchedulerInterface {

    override fun createSchedule(activity: Activity) {

        // enqueue returns at once, so createSchedule finishes before any scheduling happens, and
        // the callback keeps the activity referenced until the call completes.
        apiService
            ?.fetchScheduleJson()
            ?.enqueue(object : Callback<LocalNotifConfig> {
                override fun onResponse(
                    call: Call<LocalNotifConfig>,
                    response: Response<LocalNotifConfig>
                ) {
                    // A non-2xx status, or a 2xx whose body is null, schedules nothing.
                    if(response.isSuccessful) {
                        response.body()?.let {
                            LocalNotifUtils.scheduleConfigPush(activity, it)
                        }
                    }
                }

                // Network and conversion errors end here, with no retry and no scheduling.
                override fun onFailure(call: Call<LocalNotifConfig>, t: Throwable) {
                }
            })

    }

    /**
     * Same flow as the overload above, except that the request goes to the given url.
     */
    override fun createSchedule(activity: Activity, url: String) {
        apiService
            ?.fetchScheduleJson(url)
            ?.enqueue(object : Callback<LocalNotifConfig> {
                override fun onResponse(
                    call: Call<LocalNotifConfig>,
                    response: Response<LocalNotifConfig>
                ) {
                    if(response.isSuccessful) {
                        response.body()?.let {
                            LocalNotifUtils.scheduleConfigPush(activity, it)
                        }
                    }
                }

                override fun onFailure(call: Call<LocalNotifConfig>, t: Throwable) {
                }
            })
    }
}
