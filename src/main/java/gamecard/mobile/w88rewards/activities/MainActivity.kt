/*
 * Hosts the app's web view. onCreate starts a remote-config fetch and leaves module set-up to
 * ConfigFetchListener. Deep links from both the launch intent and later intents go through
 * handleIntentData. A link is pushed to the web-view module at once if the dashboard is ready;
 * otherwise it is parked in pendingUrl until the listener's dashboard-loaded callback pushes it.
 * The back key, the image context menu and activity results are routed to the web-view module or
 * the web view itself.
 */
package gamecard.mobile.w88rewards.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ContextMenu
import android.view.View
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.localcachingwebview.LocalCachingWebView
import gameplay.casinomobile.pushlibrary.push.interfaces.PushModuleInterface
import gameplay.casinomobile.w88rewards.R


import org.koin.android.ext.android.inject

import calvinix.ImageDownloadMenuListener

class MainActivity : AppCompatActivity(R.layout.activity_main) {

    /**
     * Set by ConfigFetchListener once the manifest has loaded; it is null before that.
     */
    var pushModuleInterface: PushModuleInterface? = null
    val remoteConfig by inject<FirebaseRemoteConfig>()
    /**
     * Written by handleIntentData while the dashboard is not ready, and read by
     * ConfigFetchListener when the dashboard loads.
     */
    var pendingUrl: String = ""

    private val appUpdateManager by lazy { AppUpdateManagerFactory.create(this) }
    private val appUpdateInfoTask by lazy { appUpdateManager.appUpdateInfo }
    companion object {
        const val REQUEST_CODE = 34563
        // the deep-link schemes of the manifest's VIEW filter; links of any other scheme are not pushed
        val DEEP_LINK_SCHEMES = listOf("w88rewards", "prizehub")
    }

    private fun handleIntentData(intent: Intent) {
        // Only intents with a "uuid" extra are handled; for example, a link with scheme "prizehub"
        // passes the check below, while one with scheme "https" is dropped.
        if (this.intent != null && intent.hasExtra("uuid")) {
            val uri: Uri? = intent.data?.takeIf { it.scheme in DEEP_LINK_SCHEMES }
            uri?.let {
                if (Hephaestus.getWVModule(this).dashboardReady) {
                    Hephaestus.getWVModule(this).pushForward(uri.toString())
                } else {
                    // Kept until the dashboard has loaded
                    pendingUrl = uri.toString()
                }
            }
        }
    }

    /**
     * Built on first use; OK runs the activity's default back handling and bypasses the web-view
     * module.
     */
    private val exitDialog by lazy {
        MaterialDialog(this).apply {
            message(R.string.exit_message)
            positiveButton(R.string.ok) {
                super.onBackPressed()
            }
            negativeButton(R.string.cancel) {
                it.dismiss()
            }
        }
    }

    override fun onBackPressed() {
        if (exitDialog.isShowing) {
            exitDialog.dismiss()
        } else {
            // The web-view module handles the back press first and is given the lambda that shows
            // the exit dialog.
            Hephaestus.getWVModule(this).onBackPressed {
                exitDialog.show()
            }
        }
    }

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener gets control only after fetchAndActivate completes, while handleIntentData
        // below runs at once, so a launch link is stored unless the dashboard already reports
        // ready.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(ConfigFetchListener(this))

        handleIntentData(intent)
    }

    override fun onCreateContextMenu(contextMenu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(contextMenu, v, menuInfo)
        // This holds what was last touched in the web view, so the menu item's listener receives
        // that image's hit result.
        val hr = findViewById<LocalCachingWebView>(R.id.lcwv).hitTestResult
        when (hr.type) {
            WebView.HitTestResult.IMAGE_TYPE, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> {
                contextMenu.add(0, 1, 0, "Save - Download Image")
                        .setOnMenuItemClickListener(ImageDownloadMenuListener(hr, this))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        findViewById<LocalCachingWebView>(R.id.lcwv).onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent is not called, so the activity's intent property still holds the launch
        // intent.
        handleIntentData(intent)
    }

    override fun onResume() {
        super.onResume()
        appUpdateInfoTask.addOnSuccessListener(ConfigFetchListener(activity = this))
    }

}
