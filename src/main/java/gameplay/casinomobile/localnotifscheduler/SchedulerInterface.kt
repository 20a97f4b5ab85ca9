/*
 * Two entry points for starting notification scheduling, one without and one with an explicit url.
 */
package gameplay.casinomobile.localnotifscheduler

import android.app.Activity

interface SchedulerInterface {

    fun createSchedule(activity: Activity)

    fun createSchedule(activity: Activity, url: String)
}
