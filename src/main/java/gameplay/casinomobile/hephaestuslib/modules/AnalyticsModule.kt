/*
 * Declares a module contract that supplies an event tracker for analytics.
 */
package gameplay.casinomobile.hephaestuslib.modules

import gameplay.casinomobile.events.EventTrackerInterface
import gameplay.casinomobile.hephaestuslib.Module

interface AnalyticsModule : Module {
    fun getEventTracker(): EventTrackerInterface
}
