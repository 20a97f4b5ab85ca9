/*
 * A single code entry with an optional title and message, parcelled as three strings in a fixed
 * order.
 */
package rootdetection.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TransModule(
    @Expose
    @SerializedName("code")
    var code: String,

    @Expose
    @SerializedName("title")
    var title: String?,

    @Expose
    @SerializedName("msg")
    var msg: String?
) : Parcelable {

    /**
     * title and msg may be null; the parcel records nulls, so they read back as null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(code)
        out.writeString(title)
        out.writeString(msg)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TransModule> {
        override fun createFromParcel(parcel: Parcel): TransModule {
            // Arguments are evaluated left to right, so the reads follow code, title, msg exactly
            // as written; only code is forced non-null with !!.
            return TransModule(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TransModule?> {
            return arrayOfNulls(size)
        }
    }
}
