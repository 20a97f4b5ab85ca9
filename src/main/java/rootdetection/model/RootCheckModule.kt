/*
 * One named module with an enabled flag and an optional list of TransModule entries, mapped to
 * JSON by the SerializedName keys and parcelled by hand. It uses the same layout as
 * RootCheckConfig: scalar fields first, then a presence marker, a count, and the nested items
 * written back to back.
 */
package rootdetection.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RootCheckModule(
    @Expose
    @SerializedName("module")
    var module: String,

    @Expose
    @SerializedName("enabled")
    var enabled: Boolean,

    @Expose
    @SerializedName("transModules")
    var transModules: List<TransModule>?
) : Parcelable {

    /**
     * Writes module, enabled as 1/0, then the list; for example, two entries give 1, 2, then each
     * TransModule's three strings.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(module)
        out.writeInt(if (enabled) 1 else 0)

        transModules?.let {
            out.writeInt(1)
            out.writeInt(it.size)
            it.forEach { transModule ->
                transModule.writeToParcel(out,flags)
            }
        } ?: run {
            // This runs only when transModules is null, because the let block ends in forEach,
            // which returns Unit and never null.
            out.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RootCheckModule> {
        override fun createFromParcel(parcel: Parcel): RootCheckModule {
            // Reads mirror the write order; the !! throws if the module name comes back null.
            val module = parcel.readString()!!
            val enabled = parcel.readInt() != 0
            // a leading 0 marks a null list
            val transModules = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val list = ArrayList<TransModule>(size)
                for (i in 0 until size) {
                    list.add(TransModule.CREATOR.createFromParcel(parcel))
                }
                list
            }
            return RootCheckModule(module, enabled, transModules)
        }

        override fun newArray(size: Int): Array<RootCheckModule?> {
            return arrayOfNulls(size)
        }
    }
}
