/*
 * Base for modules that build a view lazily and then cache it.
 */
package gameplay.casinomobile.hephaestuslib.modules

import android.view.View
import gameplay.casinomobile.hephaestuslib.Module

abstract class WidgetModule<T : View> : Module {

    companion object {
        val TAG = WidgetModule::class.java.simpleName
    }

    internal lateinit var widgetInstance: T

    /**
     * Builds through initializeWidget on first use or when forceRebuild is set. A subclass must
     * assign widgetInstance there, because the default does nothing and the return would then
     * throw.
     */
    fun getWidget(view: T? = null, forceRebuild: Boolean = false): T {
        if (!isWidgetInstanceInitialized() || forceRebuild) initializeWidget(view)
        return widgetInstance
    }

    open fun initializeWidget(view: T?) {}

    fun isWidgetInstanceInitialized(): Boolean {
        return ::widgetInstance.isInitialized
    }
}
