/*
 * Holds a named timing record with an optional timestamp and duration, and makes it Parcelable.
 * Each optional Long travels as an int flag, 1 for present and 0 for absent, followed by the value
 * only when present.
 */
package gameplay.casinomobile.pushlibrary.push.data.models

import android.os.Parcel
import android.os.Parcelable

data class TimingEvent (
    var eventName : String,
    var timestamp: Long? = null,
    var duration: Long? = null
) : Parcelable {
    /**
     * Each readInt consumes the flag before readLong, so a 0 flag skips the value. For example,
     * timestamp=5 with duration=null is written as 1, 5, 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() as String,
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventName)

        timestamp?.let {
            parcel.writeInt(1)
            parcel.writeLong(timestamp!!)
        } ?: parcel.writeInt(0)

        duration?.let {
            parcel.writeInt(1)
            parcel.writeLong(duration!!)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TimingEvent> {
        override fun createFromParcel(parcel: Parcel): TimingEvent {
            return TimingEvent(parcel)
        }

        override fun newArray(size: Int): Array<TimingEvent?> {
            return arrayOfNulls(size)
        }
    }

}
