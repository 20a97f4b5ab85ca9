/*
 * Holds one analytics event in a form that Gson can serialize by the names below and that Android
 * can pass through a Parcel. writeToParcel and CREATOR.createFromParcel must handle the fields in
 * exactly the same order. The nullable uid and eventDuration each travel behind an int flag.
 */
package gameplay.casinomobile.pushlibrary.push.data.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AnalyticsEvent(
    @SerializedName(UID)
    var uid:Int?=0,
    @SerializedName(TIMESTAMP) @Expose
    var timestamp:Long=0L,
    @SerializedName(EVENT_NAME) @Expose
    var eventName: String? = null,
    @SerializedName(EVENT_TYPE) @Expose
    var eventType: String? = null,
    @SerializedName(EVENT_LABEL) @Expose
    var eventLabel: String? = null,
    @SerializedName(EVENT_DURATION) @Expose
    var eventDuration: Long? = null,
    @SerializedName(EVENT_OPERATOR_ID) @Expose
    var eventOperatorId: String? = null
):Parcelable{

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any field added, removed or reordered here must change the same way in createFromParcel, or
     * every later read is misaligned.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Nullable values are prefixed with a presence flag
        if (uid == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(uid!!)
        }
        out.writeLong(timestamp)
        out.writeString(eventName)
        out.writeString(eventType)
        out.writeString(eventLabel)
        if (eventDuration == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(eventDuration!!)
        }
        out.writeString(eventOperatorId)
    }

    companion object {
        const val UID = "uid"
        const val TIMESTAMP = "timestamp"
        const val EVENT_NAME = "eventName"
        const val EVENT_TYPE = "eventType"
        const val EVENT_LABEL = "eventLabel"
        const val EVENT_DURATION = "eventDuration"
        const val EVENT_OPERATOR_ID = "eventOperatorId"

        @JvmField
        val CREATOR = object : Parcelable.Creator<AnalyticsEvent> {
            override fun createFromParcel(parcel: Parcel): AnalyticsEvent {
                // Kotlin evaluates arguments left to right, so each read takes the next value in
                // write order. For example, a uid flag of 0 gives null and the next read is the
                // timestamp.
                return AnalyticsEvent(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<AnalyticsEvent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
