/*
 * Defines a received-push record with id, source and a received flag, sent through Gson and
 * Android Parcels. The writer and CREATOR share one field order.
 */
package gameplay.casinomobile.pushlibrary.push.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ReceivedPush(
    @SerializedName("_id") var id: String,
    @SerializedName("source") var source: String,
    @SerializedName("received") val received: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(source)
        // Parcel writes the Boolean as an int: true becomes 1 and false becomes 0.
        parcel.writeInt(if (received) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReceivedPush> {
        override fun createFromParcel(parcel: Parcel): ReceivedPush {
            return ReceivedPush(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ReceivedPush?> {
            return arrayOfNulls(size)
        }
    }
}
