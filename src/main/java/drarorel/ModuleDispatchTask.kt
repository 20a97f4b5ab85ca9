/*
 * Bundles three untyped arguments and a kind code into a Runnable, so that one of four calls can
 * be posted now and run later. The kind chosen at construction decides, inside run, how first,
 * second and third are cast and which call receives them. A wrong argument type only surfaces as a
 * ClassCastException when run executes.
 */
package drarorel

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.games.Player
import com.google.firebase.remoteconfig.internal.ConfigContainer
import gameplay.casinomobile.hephaestuslib.defaultModules.DefaultLCWebViewModule
import gameplay.casinomobile.hephaestuslib.defaultModules.PlayGamesModule
import gameplay.casinomobile.localcachingwebview.createLocalResourceTask
import kotlin.jvm.internal.Ref

class ModuleDispatchTask : Runnable {

    /**
     * Stored as Any? and cast only in run, so the real type of each argument depends on kind.
     */
    val first: Any?
    val second: Any?
    val third: Any?
    /*
    int kind:
        0 - remote config listener call
        1 - DefaultLCWebViewModule call
        2 - PlayGamesModule call
        any other - local caching web view call
     */
    val kind: Int

    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.first = first
        this.second = second
        this.third = third
        this.kind = kind
    }

    /**
     * The parameters come second-first, and kind is fixed at 1, matching the order runCorsRequest
     * takes in run.
     */
    constructor(second: String, first: String, third: DefaultLCWebViewModule) {
        this.first = first
        this.second = second
        this.third = third
        this.kind = 1
    }

    override fun run() {
        when (this.kind) {
            0 -> {
                // The nullable cast lets a null config reach the listener.
                val config = third as ConfigContainer?
                @Suppress("TYPE_MISMATCH")
                (first as BiConsumer<String, ConfigContainer?>).accept(second as String, config)
            }
            1 -> {
                DefaultLCWebViewModule.runCorsRequest(second as String, first as String, third as DefaultLCWebViewModule)
            }
            2 -> {
                PlayGamesModule.sendProfileSuccess(
                    first as PlayGamesModule,
                    second as Player?,
                    third as GoogleSignInAccount?
                )
            }
            else -> {
                // Every kind other than 0, 1 or 2 lands here; for example, kind 7 also builds a
                // local resource task.
                createLocalResourceTask(
                    first as WebResourceRequest,
                    second as WebView,
                    third as Ref.ObjectRef<WebResourceResponse?>
                )
            }
        }
    }

}
