/*
 * Declares a module contract supplying a notification scheduler, possibly null.
 */
package gameplay.casinomobile.hephaestuslib.modules

import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.localnotifscheduler.SchedulerInterface

interface SchedulerModule : Module {
    fun getSchedulerInstance(): SchedulerInterface?
}
