/*
 * Captures one installed app for JSON: its package name, the label PackageManager resolves, and
 * the system bit masked out of flags. The values are read once at construction and are exposed for
 * Gson.
 */
package gameplay.casinomobile.pushlibrary.push.data.models

import android.content.Context
import android.content.pm.ApplicationInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One installed app: package, label, and whether it came with the system.
 */
class ApplicationInformation(context: Context, applicationInfo: ApplicationInfo) {
    @SerializedName("packageName") @Expose val packageName: String = applicationInfo.packageName
    @SerializedName("name") @Expose val name: String = context.packageManager.getApplicationLabel(applicationInfo).toString()
    @SerializedName("system") @Expose val system: Boolean = applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
}
