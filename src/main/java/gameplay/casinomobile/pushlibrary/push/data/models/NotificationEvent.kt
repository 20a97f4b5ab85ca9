/*
 * Defines a notification event with a nullable id, a uuid and a type, sent through Gson and
 * Android Parcels. writeToParcel and CREATOR must read and write fields in the same order.
 */
package gameplay.casinomobile.pushlibrary.push.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NotificationEvent(
    @SerializedName("id") var id: Int? = 0,
    @SerializedName("uuid") var uuid: String,
    @SerializedName("type") var type: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0 marks a null id; otherwise 1 is followed by the value
        val id = this.id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        // The two strings follow the id block, and createFromParcel reads them in this same order.
        parcel.writeString(uuid)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        // A zero result tells Android the parcel holds no file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationEvent> {
        override fun createFromParcel(parcel: Parcel): NotificationEvent {
            return NotificationEvent(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<NotificationEvent?> {
            return arrayOfNulls(size)
        }
    }
}
