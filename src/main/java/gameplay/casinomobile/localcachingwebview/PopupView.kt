/*
 * Hosts one popup fragment inside R.id.container_popup and adds, hides, shows or removes it
 * through fragment transactions. Every lookup and add uses one fixed tag, which is how the
 * overloads that take only a FragmentManager find what preload or show(fragmentManager, fragment)
 * added. The two flags record which calls were made, not what the fragment manager holds, and each
 * is set before the transaction, even when no fragment is given or found. show(fragmentManager)
 * reveals the fragment only after preload or show with a fragment has run.
 */
package gameplay.casinomobile.localcachingwebview

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class PopupView : FrameLayout {
    /**
     * Shared by every add and findFragmentByTag call in this class.
     */
    private val popupID="PopupWebviewID";

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:Int) : super(context, attrs, defStyleAttr) {
        // attachToRoot is true, so the inflated views become children of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.view_popup_container, this, true)

    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.view_popup_container, this, true)
    }

    /**
     * Set by show, hide and remove, and read back only through isShowing().
     */
    private var isShowing = false
    private var isPreloaded = false

    fun hide(fragmentManager: FragmentManager) {
        isShowing = false;

        // With no fragment under the tag nothing is committed, but isShowing is already false.
        fragmentManager.findFragmentByTag(popupID)?.run {
            fragmentManager.beginTransaction()
                .hide(this)
                .commit()
        }

    }

    fun isPreloaded(): Boolean {
        return isPreloaded
    }

    fun isShowing(): Boolean {
        return isShowing
    }

    fun preload(fragmentManager: FragmentManager, fragment: Fragment?) {
        isPreloaded = true;

        fragment?.run {

            // Add and hide share one transaction, so the fragment is attached without ever being
            // visible until show(fragmentManager) runs. A null fragment still leaves isPreloaded
            // true.
            fragmentManager.beginTransaction()
                .add(R.id.container_popup, fragment, popupID)
                .hide(fragment)
                .commit()
        }
    }

    fun remove(fragmentManager: FragmentManager) {
        isPreloaded = false;
        isShowing = false;
        fragmentManager.findFragmentByTag(popupID)?.run {
            fragmentManager.beginTransaction()
                .remove(this)
                .commit()
        }
    }

    fun show(fragmentManager: FragmentManager, fragment: Fragment?) {
        isShowing = true;
        isPreloaded = true;

        fragment?.run {
            fragmentManager.beginTransaction()
                .add(R.id.container_popup, fragment, popupID)
                .commit()
        }
    }

    /**
     * Removes the given instance directly instead of looking it up by tag.
     */
    fun remove(fragmentManager: FragmentManager, fragment: Fragment) {
        isPreloaded = false;
        isShowing = false;
        fragmentManager.beginTransaction()
            .remove(fragment)
            .commit()

    }

    fun show(fragmentManager: FragmentManager) {
        // Without a prior preload or show with a fragment, this call changes nothing.
        if(isPreloaded) {
            isShowing = true;

            fragmentManager.findFragmentByTag(popupID)?.run {
                fragmentManager.beginTransaction()
                    .show(this)
                    .commit()
            }
        }
    }


}
