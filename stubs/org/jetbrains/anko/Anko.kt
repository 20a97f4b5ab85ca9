// Stand-in for the parts of JetBrains' Anko library (org.jetbrains.anko) that this app calls; Anko is
// not served by any registry. Written from this project's callers: the browser intent, work on the
// main thread, background work with a hop back to the main thread, and intents with extras.
package org.jetbrains.anko

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private val asyncExecutor: ExecutorService by lazy { Executors.newCachedThreadPool() }

/**
 * Opens the URL in whatever app handles it; false when none does.
 */
fun Context.browse(url: String, newTask: Boolean = false): Boolean = try {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
        if (newTask) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    })
    true
} catch (e: ActivityNotFoundException) {
    false
}

/**
 * Runs f at once on the main thread, or posts it there from any other thread.
 */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else mainHandler.post { f() }
}

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/**
 * Runs task on a background thread; an exception thrown there ends the task and nothing else.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return asyncExecutor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}

/**
 * Posts f to the main thread with the receiver of doAsync, unless that receiver is gone.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) f(ref) else mainHandler.post { f(ref) }
    return true
}

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    Intent(this, T::class.java).apply { putExtras(bundleOf(*params)) }

fun bundleOf(vararg params: Pair<String, Any?>): Bundle = Bundle().apply {
    params.forEach { (key, value) ->
        when (value) {
            null -> putSerializable(key, null)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Boolean -> putBoolean(key, value)
            is String -> putString(key, value)
            is Serializable -> putSerializable(key, value)
            else -> throw IllegalArgumentException("Extra $key has an unsupported type ${value.javaClass.name}")
        }
    }
}
