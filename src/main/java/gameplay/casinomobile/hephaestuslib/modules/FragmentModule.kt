/*
 * Declares a module contract that exposes a typed AndroidX fragment.
 */
package gameplay.casinomobile.hephaestuslib.modules

import androidx.fragment.app.Fragment
import gameplay.casinomobile.hephaestuslib.Module

interface FragmentModule<out T : Fragment> : Module {
    val fragment: T
}
