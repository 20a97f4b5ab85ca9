/*
 * Shows a splash view over web content and fades it out. loadConfig stores a locale-specific image
 * URL in SplashStorage. show makes the view visible and loads that URL into the optional image
 * view with Picasso, or hides the view at once if no URL is stored. hide plays a 600 ms fade. A
 * JavaScript bridge named "Splash" forwards dashboardReady to wvModule.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.webkit.JavascriptInterface

import androidx.appcompat.widget.AppCompatImageView

import com.squareup.picasso.Picasso

import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.modules.WebviewInterfaceModule
import gameplay.casinomobile.hephaestuslib.utils.SplashStorage

import java.util.Locale

import org.json.JSONObject

class WebviewSplashModule(val defaultImageRes: Int): WebviewInterfaceModule() {
    private var splashView: View? = null
    private var imageView: AppCompatImageView? = null

    /**
     * When the fade ends, the listener sets the view GONE so it no longer takes space or receives
     * touches.
     */
    val fadeOut = AlphaAnimation(1.0F, 0.0F).apply {
        duration = 600
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                splashView?.visibility = View.GONE
            }

        })
    }

    /**
     * Must be called before show or hide; until then both do nothing, because splashView is null.
     */
    fun setSplashView(view: View, imageView: AppCompatImageView? = null) {
        this.splashView = view
        this.imageView = imageView
    }
    
    override fun getConfig(): Pair<Module, String> {
        return Pair(this, "splashConfig")
    }
    
    override fun getJavascriptInterface(): Pair<Any, String> {
        return Pair(object {
            @JavascriptInterface
            fun dashboardReady() {
                wvModule.dashboardReady()
            }
        }, "Splash")
    }

    fun show() {
        splashView?.apply {
            visibility = View.VISIBLE
            if (SplashStorage.splashImageUrl.isNotEmpty()) {
                val splashImageView = imageView
                // Without an image view the splash is still shown, but no image is loaded.
                if (splashImageView != null) {
                    // Use the default image as placeholder while the splash image loads
                    Picasso.get().load(SplashStorage.splashImageUrl)
                        .placeholder(defaultImageRes)
                        .noFade()
                        .into(splashImageView, null)
                }
            } else {
                visibility = View.GONE
            }
        }
    }

    fun hide() {
        splashView?.apply {
            startAnimation(fadeOut)
        }
    }

    override fun loadConfig(config: JSONObject) {
        // A "zh" locale reads splashImageUrlCn. A missing key is swallowed, which leaves the
        // stored URL unchanged.
        try {
            val language =  Locale.getDefault().language.toLowerCase().substring(0, 2)
            if ( language == "zh") {
                SplashStorage.splashImageUrl = config.getString("splashImageUrlCn")
            } else {
                SplashStorage.splashImageUrl = config.getString("splashImageUrl")
            }
        } catch (e: Exception) {

        }

    }

    companion object {
        val TAG = "WebviewSplashModule"
    }
}
