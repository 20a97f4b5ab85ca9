/*
 * Hosts the app's main local-caching web view and its side containers. Config values read in
 * loadConfig steer how initWVModule sets up the web view and builds the dashboard URL it loads.
 * init(activity) must run before initializeWidget, since the stored activity is used to create the
 * widget and to reach the UI thread. Page-facing entry points, including the Native JavaScript
 * object, move onto the UI thread before touching views. Containers are hidden ContainerFragments
 * kept in containerMap by id: preloading adds them, loading shows one and hides the previous one,
 * and a back press closes a visible container before it reaches the page.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.LinearLayout

import gameplay.casinomobile.hephaestuslib.Hephaestus
import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.R
import gameplay.casinomobile.hephaestuslib.coremodules.webviewmodule.ContainerFragment
import gameplay.casinomobile.hephaestuslib.coremodules.webviewmodule.WebViewModule
import gameplay.casinomobile.hephaestuslib.modules.WebviewInterfaceModule
import gameplay.casinomobile.hephaestuslib.utils.ParamName
import gameplay.casinomobile.localcachingwebview.LocalCachingWebView
import gameplay.casinomobile.localcachingwebview.handleCORSRequest
import gameplay.casinomobile.localcachingwebview.pushForward
import gameplay.casinomobile.localcachingwebview.returnCORSProxyResponse

import java.util.Locale

import kotlin.properties.Delegates

import org.jetbrains.anko.browse
import org.jetbrains.anko.runOnUiThread
import org.json.JSONArray
import org.json.JSONObject

class DefaultLCWebViewModule : WebViewModule<LocalCachingWebView>() {

    companion object {
        val TAG = DefaultLCWebViewModule::class.java.simpleName

        /**
         * Routes a CORS request through the library helper and sends its answer back into this
         * module's web view; a response without a status code is reported as -1. It reads
         * widgetInstance, so it must run after initializeWidget.
         */
        @JvmStatic
        fun runCorsRequest(requestId: String, url: String?, module: DefaultLCWebViewModule) {
            handleCORSRequest(requestId, url) { requestId, statusCode, body ->
                returnCORSProxyResponse(module.widgetInstance, requestId, statusCode ?: -1, body)
            }
        }

        /**
         * Both helpers act on widgetInstance directly; the instance methods below call them from
         * the UI thread.
         */
        @JvmStatic
        fun runPushForward(module: DefaultLCWebViewModule, uriString: String) = module.widgetInstance.pushForward(uriString)

        @JvmStatic
        fun runLoadInPlace(module: DefaultLCWebViewModule, url: String) = module.widgetInstance.loadUrl(url)
    }

    /**
     * If read before loadConfig has set them, these delegated flags throw IllegalStateException. A
     * config that lacks any of the keys therefore makes initWVModule fail rather than fall back to
     * false.
     */
    var cacheEnabled by Delegates.notNull<Boolean>()
    var bindingsEnabled by Delegates.notNull<Boolean>()
    var debuggingEnabled by Delegates.notNull<Boolean>()
    var addCacheBust by Delegates.notNull<Boolean>()
    /**
     * Set once by init(activity); later calls with another activity are ignored.
     */
    private lateinit var activity: Activity

    /**
     * Replaced by dashboardLoaded and run when the page reports dashboardReady; the default does
     * nothing.
     */
    var process: () -> Unit = {}
    /**
     * Holds the URL template, and initWVModule rewrites it in place, so after the first call it no
     * longer contains {LANG}.
     */
    lateinit var defaultDashboardUrl: String
    /**
     * currentFragment is the last container shown. isContainerVisible says whether that container
     * is still on screen, and onBackPressed checks it before touching the page.
     */
    private var currentFragment: ContainerFragment? = null
    private var isContainerVisible = false
    /**
     * Maps each container id to its fragment. An id is entered only once, so later preloads with
     * the same id are ignored.
     */
    private var containerMap = HashMap<String, ContainerFragment>()

    // loading stages
    override fun init(activity: Activity) {
        // The guard makes the interface modules initialise only on the first call.
        if (!this::activity.isInitialized) {
            this.activity = activity
            Hephaestus.modules.filterIsInstance<WebviewInterfaceModule>().forEach { it.init(activity) }
        }
    }

    override fun init(application: Application) {}

    /**
     * The second value names the config section that this module expects to be passed to
     * loadConfig.
     */
    override fun getConfig(): Pair<Module, String> {
        return Pair(this, "wvDefaultConfig")
    }

    override fun loadConfig(config: JSONObject) {
        try {
            defaultDashboardUrl = config.getString("defaultDashboardUrl")
            cacheEnabled = config.getBoolean("cacheEnabled")
            bindingsEnabled = config.getBoolean("bindingsEnabled")
            debuggingEnabled = config.getBoolean("debuggingEnabled")
            addCacheBust = config.getBoolean("addCacheBust")
        } catch (e: Exception) {
            // a missing or invalid key leaves the remaining settings unset
        }
    }
    override fun initializeWidget(widget: LocalCachingWebView?) {
        super.initializeWidget(widget)
        // throws when init(activity) has not been called yet
        activity
        // A supplied widget is reused as it is; otherwise one is built on the stored activity.
        val newWidget = widget ?: LocalCachingWebView(activity)

        if (widget == null) {

            // A new widget is not in a window yet, so its setup and first page load wait for the
            // first attach.
            newWidget.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

            newWidget.apply {
                addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View?) {
                        // once: a later attach keeps the page as it is
                        removeOnAttachStateChangeListener(this)
                        initWVModule(this@apply)
                    }

                    override fun onViewDetachedFromWindow(v: View?) {
                        // nothing
                    }
                })
            }

        } else initWVModule(newWidget)
        // In the supplied-widget case this is assigned after setup; initWVModule works on its
        // parameter, so it does not depend on this field.
        widgetInstance = newWidget

    }

    // business logic
    private fun initWVModule(view: LocalCachingWebView){
        // This setting applies to every WebView in the process, not only to this one.
        WebView.setWebContentsDebuggingEnabled(debuggingEnabled)
        if (cacheEnabled){
            // The tracker callbacks are wired only when the tracker is ready; the last lambda
            // ignores its three arguments.
            if(Hephaestus.isEventTrackerInitialized) {
                view.initWebViewClient(
                        {},
                        { Hephaestus.eventTracker.logAppOpened("Google PlayStore", "market://details?id=com.skype.raider") },
                        { Hephaestus.eventTracker.logAppOpened("Skype", "market://details?id=com.skype.raider") },
                        { url: String -> Hephaestus.eventTracker.logBrowserOpened(url = url, isInternal = true)},
                        errorPageEnabled = cacheEnabled) { _,_,_ -> }
            } else view.initWebViewClient(errorPageEnabled = cacheEnabled) { _,_,_ -> }
        }
        if (bindingsEnabled) {
            // Each registered pair is (implementation, name), so pages see each object under that
            // name on window.
            Hephaestus.javascriptInterfaces.forEach { (interfaceImplementation, interfaceName) -> view.addJavascriptInterface(interfaceImplementation, interfaceName) }
        }
        if (addCacheBust) {
            val cacheBustPattern = "[?][v][=][0-9]*".toRegex()
            defaultDashboardUrl = defaultDashboardUrl.replace(cacheBustPattern, "?v=${System.currentTimeMillis()}")
        }
        // Takes the first two letters of the default locale's language code, for example en, and
        // puts it in place of every {LANG} in the template.
        val language = Locale.getDefault().language.toLowerCase().substring(0, 2)
        defaultDashboardUrl = defaultDashboardUrl.replace("{LANG}", language)

        view.loadUrl(defaultDashboardUrl)

    }

    override fun callEvaluateJS(script: String, result: (String) -> Unit) {
        // The callback receives the script result as a JSON-encoded string, for example true or a
        // quoted string.
        widgetInstance.evaluateJavascript(script) { result(it) }
    }

    /**
     * WebView methods must run on the UI thread, and callers may be on other threads, so this
     * method and the ones below post their work to the activity's UI thread.
     */
    override fun executeCORSRequest(requestId: String, url: String?) {
        activity.runOnUiThread {
            runCorsRequest(requestId, url, this)
        }
    }

    override fun pushForward(uri: Uri) {
        activity.runOnUiThread {
            widgetInstance.pushForward(uri)
        }
    }

    override fun pushForward(uriString: String) {
        activity.runOnUiThread {
            runPushForward(this, uriString)
        }
    }

    /**
     * Opens the URL outside the app through Anko's browse, which starts a view intent from the
     * widget's context.
     */
    override fun openExternalBrowser(url: String) {
        try {
            widgetInstance.context.browse(url)
        } catch (e: UninitializedPropertyAccessException) {
            // the widget has not been created yet
        }
    }

    override fun getJavascriptInterface(): Pair<Any, String> {
        // This object is returned with the name Native. Its methods run on a WebView background
        // thread, which is why the ones that touch views post to the UI thread.
        return Pair(object {
            @JavascriptInterface
            fun listInterfaces() = "${Hephaestus.javascriptInterfaces.map { it.second }}"

            // Method.parameters needs API 26, hence the target annotation. This overload passes an
            // empty name, which lists every interface.
            @TargetApi(Build.VERSION_CODES.O)
            @JavascriptInterface
            fun listBindings(): String = listBindings("")

            @TargetApi(Build.VERSION_CODES.O)
            @JavascriptInterface
            fun listBindings(@ParamName("interfaceName") interfaceName: String? = null): String {
                val sb = StringBuilder()
                // Appends one line for each JavascriptInterface method declared directly on the
                // class, showing only parameters tagged with ParamName. The bracketed list text
                // becomes a signature, for example Native.loadInPlace(url: String) : void.
                val printMethods: (Class<Any>, Pair<Any, String>, StringBuilder?) -> Unit =
                        fun(c: Class<Any>, pair: Pair<Any, String>, sb: StringBuilder?) {
                            c.declaredMethods
                                    .filter { it.isAnnotationPresent(JavascriptInterface::class.java) }
                                    .forEach {
                                        sb
                                                ?.append("${pair.second}.${it.name}${it.parameters
                                                        .filter { it.isAnnotationPresent(ParamName::class.java) }
                                                        .map { "${it.annotations.filterIsInstance<ParamName>().first().value}: ${it.type.simpleName}" }
                                                }".replace("[", "(").replace("]", ") : ${it.returnType.simpleName}\n"))
                                    }
                        }

                // single() throws when no registered interface has that name, or when more than
                // one does; both cases end in the same message.
                if (interfaceName != null && interfaceName.isNotBlank()) {
                    try {
                        Hephaestus.javascriptInterfaces
                                .filter { it.second == interfaceName }
                                .single()
                                .run {
                                    printMethods(first.javaClass, this, sb)
                                }
                    } catch (e: Exception) {
                        sb.append("No binding with that class name.\n")
                    }
                } else {
                    Hephaestus.javascriptInterfaces.forEach {
                        printMethods(it.first.javaClass, it, sb)
                    }
                }

                return sb.toString()
            }

            @JavascriptInterface
            fun getDeviceID(): String = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)

            @JavascriptInterface
            fun dashboardReady() = this@DefaultLCWebViewModule.dashboardReady()

            @JavascriptInterface
            fun loadInPlace(@ParamName("url") url: String) {
                activity.runOnUiThread {
                    runLoadInPlace(this@DefaultLCWebViewModule, url)
                }
            }

            @JavascriptInterface
            fun openExternalBrowser(@ParamName("url") url: String) =
                    this@DefaultLCWebViewModule.openExternalBrowser(url)

        }, "Native")
    }

    override fun loadContainer(containerId: String){
        // Does nothing when no container view id is set or when the id was never preloaded.
        if(containerResourceId != -1 && containerMap.containsKey(containerId)) {
            // the map holds it before its add has been committed
            val fragment = containerMap.getValue(containerId)
            // Hides whichever container was shown last before showing the requested one; if both
            // are the same fragment, it ends up visible.
            if(currentFragment != null) fragmentManagerInstance.beginTransaction().hide(currentFragment!!).show(fragment).commit()
            else fragmentManagerInstance.beginTransaction().show(fragment).commit()
            currentFragment = fragment
            isContainerVisible = true
        }
    }

    /**
     * Adds the fragment to the container view and hides it in one transaction, so its page can
     * load off-screen. The commit is asynchronous, so the fragment may not be attached yet when
     * this method returns.
     */
    override fun preloadContainer(containerId: String, url: String){
        if(containerResourceId != -1 && !containerMap.containsKey(containerId)){
            val webViewContainer = ContainerFragment()
            val args = Bundle()
            args.putString(ContainerFragment.KEY_URL, url)
            args.putString(ContainerFragment.KEY_CONTAINER_ID, containerId)
            webViewContainer.arguments = args
            fragmentManagerInstance.beginTransaction()
                    .add(containerResourceId, webViewContainer, containerId)
                    .hide(webViewContainer)
                    .commit()
            containerMap[containerId] = webViewContainer
        }
    }

    /**
     * Works like the two-argument form, and also carries the top bar flag in the fragment's
     * arguments.
     */
    override fun preloadContainer(containerId: String, url: String, showTopBar: Boolean){
        if(containerResourceId != -1 && !containerMap.containsKey(containerId)){
            val webViewContainer = ContainerFragment()
            val args = Bundle()
            args.putString(ContainerFragment.KEY_URL, url)
            args.putString(ContainerFragment.KEY_CONTAINER_ID, containerId)
            args.putBoolean(ContainerFragment.KEY_SHOW_TOP_BAR, showTopBar)
            webViewContainer.arguments = args
            fragmentManagerInstance.beginTransaction()
                    .add(containerResourceId, webViewContainer, containerId)
                    .hide(webViewContainer)
                    .commit()
            containerMap[containerId] = webViewContainer
        }
    }

    /**
     * Only stores the callback; dashboardReady runs it, and a second registration replaces the
     * first.
     */
    override fun dashboardLoaded(process: () -> Unit) {
        this.process = process
    }

    override fun dashboardReady() {
        activity.runOnUiThread {
            // Hiding the splash is skipped when no splash module is found.
            Hephaestus.getWebviewSplashModule(activity)?.hide()
            dashboardReady = true
            process()
        }
    }

    override fun onBackPressed(onBackButtonNotConsumed: () -> Unit) {
        // Before initializeWidget, a back press is neither handled nor passed to
        // onBackButtonNotConsumed.
        if(isWidgetInstanceInitialized()) {
            widgetInstance.context.runOnUiThread {
                // A visible container takes the back press first. currentFragment is non-null
                // whenever this flag is true, because loadContainer sets both.
                if (isContainerVisible) {
                    fragmentManagerInstance.beginTransaction().hide(currentFragment!!).commit()
                    currentFragment!!.onContainerHidden()
                    isContainerVisible = false
                } else callEvaluateJS("window.backButtonPressed") {
                    // The page consumes the press when window.backButtonPressed evaluates to true.
                    // Any other result falls back to web history, then to the caller's handler.
                    if(it != "true") {
                        if (widgetInstance.canGoBack()) {
                            widgetInstance.goBack()
                        } else {
                            onBackButtonNotConsumed()
                        }
                    }
                }
            }
        }
    }

    /**
     * JSONArray parses on the calling thread, so malformed text throws here. A missing containerId
     * or url throws later inside the UI-thread loop, after the earlier entries have been
     * preloaded. showTopBar defaults to true.
     */
    override fun preloadContainers(
            stringifiedContainerObjects: String,
            isInitializationEnabled: Boolean?
    ) {
        // a JSON array of {"containerId", "url", "showTopBar"} objects
        val containers = JSONArray(stringifiedContainerObjects)
        activity.runOnUiThread {
            (0 until containers.length()).map { containers.getJSONObject(it) }.forEach {
                preloadContainer(it.getString("containerId"), it.getString("url"), it.optBoolean("showTopBar", true))
            }
        }
    }

    /**
     * Reloads an existing container's web view with the link, creates the container if it is
     * missing, and then shows it. For a new id, the link reaches the fragment only through its
     * arguments.
     */
    override fun openInContainer(
            link: String,
            containerId: String,
            autoClose: Boolean?,
            addCallback: Boolean?,
            noHideContainer: Boolean?,
            callbackFilter: String?,
            measureOverlayView: Boolean?) {
        activity.runOnUiThread {
            if (containerResourceId != -1) {
                containerMap[containerId]?.view?.findViewById<WebView>(R.id.wv_container)?.loadUrl(link)
                preloadContainer(containerId, link)
                // Runs the committed add at once, so the new fragment is attached before
                // loadContainer issues its show transaction.
                fragmentManagerInstance.executePendingTransactions()
                loadContainer(containerId)
            }
        }
    }
}
