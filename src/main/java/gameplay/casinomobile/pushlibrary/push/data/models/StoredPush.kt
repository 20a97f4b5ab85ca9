/*
 * Models a stored push notification that Gson fills from JSON through the SerializedName keys, and
 * that Android can pass between components as a Parcelable. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package gameplay.casinomobile.pushlibrary.push.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StoredPush (
    @SerializedName("_id")
    var id : String,

    @SerializedName("operatorId")
    var operatorId : String? = null,

    @SerializedName("currency")
    var currency : String? = null,

    @SerializedName("language")
    var language : String? = null,

    @SerializedName("title")
    var title : String? = null,

    @SerializedName("subject")
    var subject : String? = null,

    @SerializedName("message")
    var message : String? = null,

    @SerializedName("endAt")
    var endAt : Long = 0,

    @SerializedName("deepLink")
    var deepLink : String? = null,

    @SerializedName("rGroup")
    var rGroup: String? = null,

    @SerializedName("notifType")
    var notifType : String? = null,

    @SerializedName("startAt")
    var startAt : Long = 0,

    @SerializedName("imageUrl")
    var imageUrl : String? = null,

) : Parcelable {

    /**
     * Reads the thirteen values in write order. The cast to String fails if the first value is
     * null, since id cannot be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() as String,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString()
        ) {
    }

    /**
     * The two Long fields sit at the eighth and twelfth positions. Adding, removing or reordering
     * a field here without the same change in the Parcel constructor shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(operatorId)
        parcel.writeString(currency)
        parcel.writeString(language)
        parcel.writeString(title)
        parcel.writeString(subject)
        parcel.writeString(message)
        parcel.writeLong(endAt)
        parcel.writeString(deepLink)
        parcel.writeString(rGroup)
        parcel.writeString(notifType)
        parcel.writeLong(startAt)
        parcel.writeString(imageUrl)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's Parcelable lookup finds the creator by the name CREATOR. newArray returns an array
     * of nulls for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<StoredPush> {
        override fun createFromParcel(parcel: Parcel): StoredPush {
            return StoredPush(parcel)
        }

        override fun newArray(size: Int): Array<StoredPush?> {
            return arrayOfNulls(size)
        }
    }

}
