/*
 * Builder.build turns the base url into a Retrofit client. It uses the OkHttp client from
 * getDefaultTrustOkHttpClient and a Gson instance that reads only @Expose fields, then wraps the
 * resulting ApiService in a LocalNotifScheduler. Stacy forwards both createSchedule calls to that
 * scheduler through Kotlin delegation. The companion's with stores the given instance in a static
 * field and returns it.
 */
package gameplay.casinomobile.localnotifscheduler

import android.app.Activity
import android.app.Application
import com.google.gson.GsonBuilder
import gameplay.casinomobile.localnotifscheduler.data.network.ApiService
import gameplay.casinomobile.localnotifscheduler.utils.getDefaultTrustOkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The private constructor leaves Builder.build as the only way to create an instance.
 */
class Stacy private constructor(
    localNotifScheduler: LocalNotifScheduler
) : SchedulerInterface by localNotifScheduler {

    class Builder(val context: Application) {

        /**
         * Because this is lateinit, calling build before withUrl throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var url: String
        private var packageName: String = ""
        private var apiService: ApiService? = null

        private lateinit var localNotifScheduler: LocalNotifScheduler

        fun withUrl(url: String) = apply { this.url = url }
        fun withPackageName(packageName: String) = apply { this.packageName = packageName }

        fun build(): Stacy {
            // Retrofit rejects a base url whose path does not end in a slash, so the value passed
            // to withUrl must end with one.
            val retrofit = Retrofit.Builder()
                .baseUrl(url)
                .client(getDefaultTrustOkHttpClient().build())
                .addConverterFactory(
                    GsonConverterFactory.create(
                    GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create()))
                .build()

            apiService = retrofit.create(ApiService::class.java)

            localNotifScheduler = LocalNotifScheduler(
                apiService,
                packageName
            )
            // Each build creates a new Retrofit client and scheduler, and nothing is reused across
            // calls.
            return Stacy(localNotifScheduler)
        }

        companion object {
            val TAG: String = Builder::class.java.simpleName
        }
    }

    companion object {

        private const val TAG = "Stacy"

        private lateinit var stacyInstance: Stacy

        @JvmStatic
        fun with(stacy: Stacy): Stacy {
            // Each call replaces the instance stored before.
            stacyInstance = stacy
            return stacyInstance
        }
    }
}
