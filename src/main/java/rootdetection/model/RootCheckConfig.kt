/*
 * Root check settings, mapped to JSON through the SerializedName keys and passed between Android
 * components as a hand-written Parcelable. writeToParcel flattens the config and its nested
 * modules into one sequence, and CREATOR.createFromParcel reads that sequence back in the same
 * order. Each module is handed to RootCheckModule, which in turn hands its entries to TransModule,
 * so all three classes must keep their write and read orders in step.
 */
package rootdetection.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RootCheckConfig(
    @Expose
    @SerializedName("useRootCheck")
    val useRootCheck: Boolean = false,

    @Expose
    @SerializedName("domain")
    val domain: String = "https://uat.backend.example/",

    @Expose
    @SerializedName("upload")
    val upload: Boolean = false,

    @Expose
    @SerializedName("rootCheckModules")
    val rootCheckModules: List<RootCheckModule>? = null
) : Parcelable {

    /**
     * The order is fixed: flag, domain, flag, then the module list; createFromParcel must read in
     * exactly this order or every later value shifts.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (useRootCheck) 1 else 0)
        out.writeString(domain)
        out.writeInt(if (upload) 1 else 0)
        // A 0/1 presence marker comes before the list so that null and empty stay distinct: null
        // writes only 0, while an empty list writes 1 and then a size of 0.
        if(rootCheckModules == null){
            out.writeInt(0)
        }else{
            out.writeInt(1)
            out.writeInt(rootCheckModules.size)
            rootCheckModules.forEach {
                it.writeToParcel(out,flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RootCheckConfig> {
        override fun createFromParcel(parcel: Parcel): RootCheckConfig {
            // Any nonzero int reads as true, matching the 1/0 written above.
            val useRootCheck = parcel.readInt() != 0
            // The !! throws if the parcel yields a null string here; writeToParcel always writes a
            // non-null domain.
            val domain = parcel.readString()!!
            val upload = parcel.readInt() != 0
            // a leading 0 marks a null module list
            val rootCheckModules = if (parcel.readInt() == 0) {
                null
            } else {
                // Modules follow the size back to back with no separators, so each module read
                // must consume exactly what it wrote.
                val size = parcel.readInt()
                val list = ArrayList<RootCheckModule>(size)
                for (i in 0 until size) {
                    list.add(RootCheckModule.CREATOR.createFromParcel(parcel))
                }
                list
            }
            return RootCheckConfig(useRootCheck, domain, upload, rootCheckModules)
        }

        override fun newArray(size: Int): Array<RootCheckConfig?> {
            return arrayOfNulls(size)
        }
    }
}
