/*
 * Registers the device with Pushy and subscribes it to push topics on both Pushy and Firebase
 * Messaging, as a WorkManager worker. doWork reads an "action" string from input Data built by one
 * of the two companion factories. The no-login action registers and then subscribes to "all" only;
 * the subscribe action first copies the user fields into instance fields, then registers and
 * subscribes to public channels built from them. Each step runs on an Anko background task and
 * hops through the main thread between registration and subscription, so doWork returns before any
 * of it finishes. Firebase topics are recorded in FCMState.subscriptionList when their calls
 * complete, and that list drives the next unsubscribe pass.
 */
package gameplay.casinomobile.pushlibrary.push.services

import android.content.Context
import android.util.Log
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import gameplay.casinomobile.pushlibrary.BuildConfig
import gameplay.casinomobile.pushlibrary.push.PushModule
import gameplay.casinomobile.pushlibrary.push.data.local.FCMState
import me.pushy.sdk.Pushy
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Locale

/**
 * appContext is kept as a property because the doAsync blocks use it after doWork has already
 * returned.
 */
class RegistrationWorker(val appContext: Context, workerParameters: WorkerParameters) :
    Worker(appContext, workerParameters) {

    companion object {

        /**
         * doWork compares the "action" input value with these two strings; any other value, or no
         * action at all, starts no work.
         */
        private val ACTION_SUBSCRIBE = "gameplay.casinomobile.pushlibrary.pushy_subscribe"
        private val ACTION_SUBSCRIBE_NO_LOGIN =
            "gameplay.casinomobile.pushlibrary.pushy_subscribe_no_login"
        val TAG = RegistrationWorker::class.java.simpleName

        /**
         * WorkManager input Data that carries only the action, so the worker subscribes to "all"
         * alone.
         */
        @JvmStatic
        fun getSubscribeNoLoginData() = Data.Builder().putString("action", ACTION_SUBSCRIBE_NO_LOGIN).build()

        /**
         * The keys written here must match the ones doWork reads. Values are stored as given;
         * lowercasing happens in doWork.
         */
        @JvmStatic
        fun getSubscribeToPushyData(
            operatorId: String,
            userId: String,
            username: String,
            rGroup: String,
            currency: String,
            language: String,
            token: String
        ) =
            Data.Builder()
                .putString("operatorId", operatorId)
                .putString("userId", userId)
                .putString("username", username)
                .putString("rGroup", rGroup)
                .putString("currency", currency)
                .putString("language", language)
                .putString("token", token)
                .putString("action", ACTION_SUBSCRIBE)
                .build()
    }

    /**
     * These fields are filled only on the ACTION_SUBSCRIBE path, before registerChannelsOnly runs.
     * subscribeAllChannelsAsync reads them later on another thread. On the no-login path they stay
     * null.
     */
    private var operatorId: String? = null
    private var userId: String? = null
    private var username: String? = null
    private var rGroup: String? = null
    private var currency: String? = null
    private var language: String? = null
    private var token: String? = null

    override fun doWork(): Result {
        // A missing action skips the when block, and the worker still reports success.
        inputData.getString("action")?.let { action ->

            when (action) {
                ACTION_SUBSCRIBE_NO_LOGIN -> {
                    // With force false, Pushy registration happens only if the device is not
                    // registered yet.
                    registerNoLoginAsync(false)
                }
                ACTION_SUBSCRIBE -> {
                    operatorId = inputData.getString("operatorId")
                    userId = inputData.getString("userId")
                    username = inputData.getString("username")
                    // orEmpty turns a missing value into "", which the blank checks in
                    // subscribeAllChannelsAsync then skip. For example, "VIP" becomes "vip" before
                    // it forms part of a channel name.
                    rGroup = inputData.getString("rGroup").orEmpty().toLowerCase(Locale.getDefault())
                    currency = inputData.getString("currency").orEmpty().toLowerCase(Locale.getDefault())
                    language = inputData.getString("language").orEmpty().toLowerCase(Locale.getDefault())
                    token = inputData.getString("token")
                    registerChannelsOnly(false)
                }
            }
        }
        // Success is returned at once; errors inside the background tasks are only logged and
        // never reach WorkManager.
        return Result.success()
    }


    /**
     * Register the device with Pushy, then subscribe to the "all" channel.
     */
    private fun registerNoLoginAsync(force : Boolean) {

        // Registration is a blocking network call, so it runs off the main thread.
        appContext.doAsync {
            Log.d(TAG, "Pushy enabling FCM...")
            // Turns on Pushy's FCM option before register is called.
            Pushy.toggleFCM(true,appContext.applicationContext)

            Log.d(TAG, "Pushy registering...")

            // Assign a unique token to this device
            var pushyToken: String?
            try {
                // force set to true re-registers even an already registered device. This is how
                // the retry after a failed subscription gets fresh credentials.
                if (!Pushy.isRegistered(appContext) || force) {
                    pushyToken = Pushy.register(appContext)
                    Log.d(TAG, "pushy token: $pushyToken")
                }else{
                    Log.d(TAG, "pushy already registered. token: ${Pushy.getDeviceCredentials(appContext).token}")
                }
            } catch (exc: Exception) {
                // A registration failure is only logged; the subscription below is still
                // attempted.
                Log.d(TAG, "pushy not registered. error: $exc")
            }

            // The work hops back to the main thread, and subscribeJustAllAsync then starts a new
            // background task. Passing force on lets that task know whether this was already the
            // forced retry.
            uiThread {
                subscribeJustAllAsync(force)
            }
        }
    }

    /**
     * Subscribe to the "all" channel. afterForcedRegistration marks the one retry.
     */
    private fun subscribeJustAllAsync(afterForcedRegistration: Boolean) {

        doAsync {
            try {

                // firebaseMessaging may be null. The ?. calls then skip Firebase, while the Pushy
                // subscription still happens.
                val mFirebaseMessaging =
                    PushModule.getInstance(appContext).firebaseMessaging


                val subscribeTopicArray =
                    listOf("all").toTypedArray()
                // Pushy.subscribe is synchronous; if it throws, control goes to the catch and its
                // single retry.
                Pushy.subscribe(subscribeTopicArray, appContext)
                Log.d(TAG, "subscribed to all")
                // The Firebase call is asynchronous and is not awaited. The complete listener
                // fires on failure as well as success, so "all" is recorded either way, and
                // Firebase errors never reach the catch.
                mFirebaseMessaging?.subscribeToTopic("all")
                    ?.addOnCompleteListener {
                        Log.d(TAG, "Subscribe to all firebase completed")
                        FCMState.subscriptionList.add("all")
                    }
            } catch (exception: Exception) {
                Log.d(TAG, "pushy not subscribed.")
                // On a first failure, registration is forced and the "all" subscription is
                // attempted once more.
                if (!afterForcedRegistration) registerNoLoginAsync(true)
            }
        }
    }

    /**
     * Register the device with Pushy, then subscribe to the user's channels.
     */
    internal fun registerChannelsOnly(force: Boolean) {

        // Same registration sequence as registerNoLoginAsync, but it continues into
        // subscribeAllChannelsAsync.
        appContext.doAsync {
            Log.d(TAG, "Pushy enabling FCM...")
            Pushy.toggleFCM(true,appContext.applicationContext)

            Log.d(TAG, "Pushy registering...")
            // Assign a unique token to this device
            var pushyToken: String?
            try {
                if (!Pushy.isRegistered(appContext) || force) {
                    pushyToken = Pushy.register(appContext)
                    Log.d(TAG, "pushy token: $pushyToken")
                }else{
                    Log.d(TAG, "pushy already registered. token: ${Pushy.getDeviceCredentials(appContext).token}")
                }
            } catch (exc: Exception) {
                Log.d(TAG, "pushy not registered. error: $exc")
            }

            uiThread {
                // If force is true, subscribeAllChannelsAsync gets afterForcedRegistration true,
                // so a second failure ends the chain.
                subscribeAllChannelsAsync(force)
            }
        }
    }

    /**
     * Unsubscribe from every possible public channel, then subscribe to "all" and the
     * public channels built from the user's risk group, language and currency.
     * afterForcedRegistration marks the one retry.
     */
    internal fun subscribeAllChannelsAsync(afterForcedRegistration: Boolean = false) {
        doAsync {
            try {
                // Both sets start with "all", so Pushy unsubscribes "all" and then subscribes it
                // again in the same pass.
                val subscriptions = hashSetOf<String>("all")
                val unsubscribeAllChannels = hashSetOf<String>("all")
                val mFirebaseMessaging = PushModule.getInstance(appContext).firebaseMessaging

                // Example: rGroup "vip", language "en" and currency "usd" give public_vip_en_usd,
                // public_vip_en, public_vip_usd, public_en_usd, public_vip, public_en and
                // public_usd, plus "all". A blank field drops every name that uses it; if all
                // three are blank, only "all" remains.
                if (!rGroup.isNullOrBlank() && !language.isNullOrBlank() && !currency.isNullOrBlank())
                    subscriptions.add("public_${rGroup}_${language}_${currency}")
                if (!rGroup.isNullOrBlank() && !language.isNullOrBlank()   )
                    subscriptions.add("public_${rGroup}_${language}")
                if (!rGroup.isNullOrBlank() && !currency.isNullOrBlank())
                    subscriptions.add("public_${rGroup}_${currency}")
                if (!language.isNullOrBlank() && !currency.isNullOrBlank())
                    subscriptions.add("public_${language}_${currency}")
                if (!rGroup.isNullOrBlank())
                    subscriptions.add("public_${rGroup}")
                if (!language.isNullOrBlank())
                    subscriptions.add("public_${language}")
                if (!currency.isNullOrBlank())
                    subscriptions.add("public_${currency}")

                //All possible public channels
                BuildConfig.RISK_GROUPS.toMutableList()
                    .apply { add("") }
                    .forEach { rGroup ->
                        BuildConfig.LANGS.toMutableList().apply { add("") }
                            .forEach { lang ->
                                BuildConfig.CURRENCIES.toMutableList().apply { add("") }
                                    .forEach { currency ->
                                        val chan =
                                            "public${if (rGroup.isBlank()) "" else "_$rGroup"}${if (lang.isBlank()) "" else "_$lang"}${if (currency.isBlank()) "" else "_$currency"}"
                                        // The "" added to each list lets that part be left out, so
                                        // ""/""/"" yields "public". With one risk group, one
                                        // language and one currency, this builds 2×2×2 = 8 names,
                                        // plus "all".
                                        unsubscribeAllChannels.add(chan)
                                    }
                            }
                    }

                //first unsubscribe all other channels:

                Log.d(TAG, "unsubscribing from ${unsubscribeAllChannels.size} channels...")
                unsubscribeAllChannels.forEach {
                    Log.d(TAG, "unsubscribed to $it")
                }
                // The Pushy unsubscribe runs, synchronously, before the subscribe below, so the
                // user's channels are subscribed last.
                Pushy.unsubscribe(unsubscribeAllChannels.toTypedArray(), appContext)
                // Firebase unsubscribes only topics recorded in subscriptionList. The loop walks a
                // copy because the listeners remove entries from the same list.
                FCMState.subscriptionList.toList().forEach {
                    mFirebaseMessaging?.unsubscribeFromTopic(it)
                        ?.addOnCompleteListener { task ->
                            Log.d(TAG, "Unsubscribe to $it result: ${task.isSuccessful} ${task.exception}")
                            FCMState.subscriptionList.remove(it)
                        }
                }

                Log.d(TAG, "subscribing to firebase queues ${subscriptions.size} channels...")
                Pushy.subscribe(subscriptions.toTypedArray(), appContext)
                subscriptions.forEach {
                    // As with "all", each topic is recorded in subscriptionList when its call
                    // completes, whatever the result.
                    mFirebaseMessaging?.subscribeToTopic(it)
                        ?.addOnCompleteListener { _ ->
                            Log.d(TAG, "Subscribe to firebase topic completed")
                            FCMState.subscriptionList.add(it)
                        }

                }
                subscriptions.forEach {
                    Log.d(TAG, "subscribed to $it")
                }

                Log.d(TAG, "all topic registrations async actions requested")

            } catch (exception: Exception) {
                // The catch covers Pushy failures. registerChannelsOnly(true) forces registration
                // and calls back here with true, so there is at most one retry.
                Log.d(TAG, "pushy not subscribed to channels.")
                // On a first failure, registration is forced and the whole unsubscribe/subscribe
                // pass runs once more.
                if (!afterForcedRegistration) registerChannelsOnly(true)
            }
        }
    }

    /**
     * Obtain device language and convert to a FCM source code, then subscribe to "all"
     * and that language's public channel
     */
    internal fun subscribeLanguageOnly() {

        // Uses the device locale rather than the instance fields, so it works without user data.
        doAsync {
            try {
                val mFirebaseMessaging = PushModule.getInstance(appContext).firebaseMessaging

                //convert device languge to 'FCM source'
                val deviceLang = Locale.getDefault().language.toLowerCase(Locale.getDefault())
                // Takes the first two letters of the language: "ja" → "jp", "in" → "id", and
                // anything unlisted, such as "fr", → "en". A code shorter than two characters
                // makes substring throw, which lands in the catch below.
                val srcLanguage = when (deviceLang.substring(0, 2)) {
                    "ja" -> "jp"
                    "vi" -> "vn"
                    "ko" -> "kr"
                    "zh" -> "cn"
                    "th" -> "th"
                    "en" -> "en"
                    "in" -> "id"
                    "km" -> "kh"
                    else -> "en"

                }

                //un-register from all other language AND RISK GROUP channels
                val unSubs = hashSetOf<String>("all")
                // This is the same full set of public names that subscribeAllChannelsAsync builds,
                // so every risk group, language and currency channel is dropped before the
                // language channel is added.
                BuildConfig.RISK_GROUPS.toMutableList()
                    .apply { add("") }
                    .forEach { rGroup ->
                        BuildConfig.LANGS.toMutableList().apply { add("") }
                            .forEach { lang ->
                                BuildConfig.CURRENCIES.toMutableList()
                                    .apply { add("") }
                                    .forEach { currency ->
                                        val chan =
                                            "public${if (rGroup.isBlank()) "" else "_$rGroup"}${if (lang.isBlank()) "" else "_$lang"}${if (currency.isBlank()) "" else "_$currency"}"
                                        unSubs.add(chan)
                                    }

                            }
                    }
                Pushy.unsubscribe(unSubs.toTypedArray(), appContext)
                // The loop walks a copy because the completion listeners remove entries from
                // subscriptionList.
                FCMState.subscriptionList.toList().forEach {
                    mFirebaseMessaging?.unsubscribeFromTopic(it)
                        ?.addOnCompleteListener { task ->
                            Log.d(TAG, "Unsubscribe to $it result: ${task.isSuccessful} ${task.exception}")
                            FCMState.subscriptionList.remove(it)
                        }
                }
                //also subscribe to "all" and the language's public channel
                val subscribeTopicArray = listOf("all", "public_${srcLanguage}").toTypedArray()
                // For "ja" this subscribes Pushy to "all" and "public_jp"; the same two topics
                // then go to Firebase.
                Pushy.subscribe(subscribeTopicArray, appContext)
                Log.d(TAG, "mobile pushy subscription requested")
                Log.d(TAG, "subscribing to firebase all")

                subscribeTopicArray.forEach { topic ->
                    mFirebaseMessaging?.subscribeToTopic(topic)
                        ?.addOnCompleteListener {
                            Log.d(TAG, "Subscribe to $topic firebase completed")
                            FCMState.subscriptionList.add(topic)
                        }
                }
            } catch (ex: Exception) {
                Log.d(TAG, "pushy not subscribed.")
                // No retry flag here: a failure forces registration and then subscribes only "all"
                // through subscribeJustAllAsync(true), which does not retry again.
                registerNoLoginAsync(true)
            }
        }

    }

}
