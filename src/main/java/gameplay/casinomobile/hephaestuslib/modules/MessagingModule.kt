/*
 * Declares a module contract supplying a push interface, possibly null.
 */
package gameplay.casinomobile.hephaestuslib.modules

import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.pushlibrary.push.interfaces.PushModuleInterface

interface MessagingModule : Module {
    fun getPushModuleInterface(): PushModuleInterface?
}
