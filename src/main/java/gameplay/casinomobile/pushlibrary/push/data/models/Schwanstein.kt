/*
 * Describes a JSON message that carries a command, an optional cron string, a ticket id and a
 * nested Payload of ping test entries and settings. Gson reads and writes it through the
 * @SerializedName keys, and it can move between Android components as a Parcelable. Each class
 * writes its fields to a Parcel in a fixed order, and its private Parcel constructor reads them
 * back in exactly that order, so the two sides must be changed together. Nullable non-string
 * fields are preceded by an int presence flag (0 for null, 1 for present), arrays add their length
 * after that flag, and nested objects delegate to their own writeToParcel and CREATOR. Results
 * reuses the PingPayload encoding to carry test and counterTest outcomes.
 */
package gameplay.casinomobile.pushlibrary.push.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Top-level message; every field is nullable and defaults to null, so Gson can leave any key
 * absent and the no-argument form builds an empty message.
 */
open class Schwanstein(
    @SerializedName(COMMAND)
    @Expose
    var command: String? = null,

    @SerializedName(PAYLOAD)
    @Expose
    var payload: Payload? = null,

    @SerializedName(CRON)
    @Expose
    var cron: String? = null,

    @SerializedName(SCHWANSTEIN_TICKET_ID)
    @Expose
    var schwansteinTicketId: String? = null,
)
    : Parcelable{
    /**
     * Reads the command string, then the payload presence flag, then the Payload's own fields only
     * when that flag is nonzero, then cron and the ticket id. This is the same order writeToParcel
     * uses, which keeps the stream aligned when payload is null.
     */
    private constructor(source: Parcel): this(
        source.readString(),
        if(source.readInt() != 0) Payload.CREATOR.createFromParcel(source) else null,
        source.readString(),
        source.readString()
    )

    /**
     * No file descriptors are written into the Parcel, so no special content flags are reported.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(command)
            // The flag lets the reader tell a missing payload from one whose fields are all null;
            // without it the reader would consume cron's string as Payload data.
            if(payload != null){
                writeInt(1)
                payload!!.writeToParcel(this, flags)
            }else{
                writeInt(0)
            }
            writeString(cron)
            writeString(schwansteinTicketId)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Schwanstein> = object : Parcelable.Creator<Schwanstein> {
            override fun createFromParcel(source: Parcel): Schwanstein = Schwanstein(source)
            override fun newArray(size: Int): Array<Schwanstein?> = arrayOfNulls(size)
        }

        const val COMMAND = "command"
        const val PAYLOAD = "payload"
        const val CRON = "cron"
        const val SCHWANSTEIN_TICKET_ID = "schwansteinTicketId"
    }

    /**
     * Holds two lists of ping entries plus URLs and three nullable Booleans; a null Boolean keeps
     * an absent key distinct from false, and the Parcel format preserves that difference.
     */
    data class Payload(
        @SerializedName("test")
        @Expose
        var test: Array<PingPayload>? = null,
        @SerializedName("counterTest")
        @Expose
        var counterTest: Array<PingPayload>? = null,
        @SerializedName("pushUrl")
        @Expose
        var pushUrl: String? = null,
        @SerializedName("libEnabled")
        @Expose
        var libEnabled: Boolean? = null,
        @SerializedName("schwanstein")
        @Expose
        var schwanstein: Boolean? = null,
        @SerializedName("tracking")
        @Expose
        var tracking: Boolean? = null,
        @SerializedName("notifScheduleUrl")
        @Expose
        var notifScheduleUrl: String? = null,
    ) : Parcelable{
        /**
         * For test holding two entries and counterTest null, the stream starts 1, 2, entry, entry,
         * 0. The reader sees flag 1, reads length 2 and builds two PingPayloads in turn, then flag
         * 0 yields null and no length is read.
         */
        private constructor(source: Parcel): this(
            with(source.readInt()){
                if(this == 0) null
                else{
                    Array(source.readInt()){
                        PingPayload.CREATOR.createFromParcel(source)
                    }
                }
            },
            with(source.readInt()){
                if(this == 0) null
                else{
                    Array(source.readInt()){
                        PingPayload.CREATOR.createFromParcel(source)
                    }
                }
            },
            source.readString(),
            with(source.readInt()){
                if(this == 0) null
                else source.readInt() != 0
            },
            with(source.readInt()){
                if(this == 0) null
                else source.readInt() != 0
            },
            with(source.readInt()){
                if(this == 0) null
                else source.readInt() != 0
            },
            source.readString()
        )

        override fun describeContents() = 0

        /**
         * The field order here is the contract for the Parcel constructor: test, counterTest,
         * pushUrl, libEnabled, schwanstein, tracking, notifScheduleUrl.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                if(test == null) writeInt(0)
                else{
                    writeInt(1)
                    // The length goes before the elements so the reader can size the Array before
                    // reading them.
                    writeInt(test!!.size)
                    test!!.forEach {pingPayload ->
                        pingPayload.writeToParcel(this, flags)
                    }
                }
                if(counterTest == null) writeInt(0)
                else{
                    writeInt(1)
                    writeInt(counterTest!!.size)
                    counterTest!!.forEach {pingPayload ->
                        pingPayload.writeToParcel(this, flags)
                    }
                }
                // Strings carry no separate flag because Parcel.writeString and readString already
                // round-trip null.
                writeString(pushUrl)
                if(libEnabled == null) writeInt(0)
                else {
                    writeInt(1)
                    writeInt(if(libEnabled!!) 1 else 0)
                }
                if(schwanstein == null) writeInt(0)
                else {
                    writeInt(1)
                    writeInt(if(schwanstein!!) 1 else 0)
                }
                if(tracking == null) writeInt(0)
                else {
                    writeInt(1)
                    writeInt(if(tracking!!) 1 else 0)
                }
                writeString(notifScheduleUrl)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Payload> = object : Parcelable.Creator<Payload> {
                override fun createFromParcel(source: Parcel): Payload = Payload(source)
                override fun newArray(size: Int): Array<Payload?> = arrayOfNulls(size)
            }
        }

        /**
         * One ping entry: a target Domain, dns and ping as nullable ints, and the remaining values
         * as strings.
         */
        data class PingPayload(
            @SerializedName(DOMAIN)
            @Expose
            var domain: Domain? = null,
            @SerializedName(DNS)
            @Expose
            var dns: Int? = null,
            @SerializedName(PING)
            @Expose
            var ping: Int? = null,
            @SerializedName(IP)
            @Expose
            var ip: String? = null,
            @SerializedName(NETWORK)
            @Expose
            var network: String? = null,
            @SerializedName(SPEED)
            @Expose
            var speed: String? = null,
            @SerializedName(FILE_SIZE)
            @Expose
            var fileSize: String? = null,
            @SerializedName(TIME)
            @Expose
            var time: String? = null,
            @SerializedName(ERROR)
            @Expose
            var error: String? = null,
        ) : Parcelable {
            /**
             * Each of domain, dns and ping starts with its own presence flag. The six strings that
             * follow are read as ip, network, speed, fileSize, time, error, matching
             * writeToParcel.
             */
            private constructor(source: Parcel) : this(
                if (source.readInt() == 0) null else Domain.CREATOR.createFromParcel(source),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // A present domain is written inline after flag 1, so its host string and repeat
                // ints sit between this flag and the dns flag.
                if(domain == null) dest.writeInt(0)
                else{
                    dest.writeInt(1)
                    domain!!.writeToParcel(dest, flags)
                }
                if(dns == null) dest.writeInt(0)
                else{
                    dest.writeInt(1)
                    dest.writeInt(dns!!)
                }
                if(ping == null) dest.writeInt(0)
                else{
                    dest.writeInt(1)
                    dest.writeInt(ping!!)
                }
                dest.writeString(ip)
                dest.writeString(network)
                dest.writeString(speed)
                dest.writeString(fileSize)
                dest.writeString(time)
                dest.writeString(error)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<PingPayload> = object : Parcelable.Creator<PingPayload> {
                    override fun createFromParcel(source: Parcel): PingPayload = PingPayload(source)
                    override fun newArray(size: Int): Array<PingPayload?> = arrayOfNulls(size)
                }

                /**
                 * JSON keys; PING maps to tcpPing and FILE_SIZE to file_size, so these property
                 * names differ from their wire names.
                 */
                const val DOMAIN = "domain"
                const val DNS = "dns"
                const val PING = "tcpPing"
                const val IP = "ip"
                const val NETWORK = "network"
                const val SPEED = "speed"
                const val FILE_SIZE = "file_size"
                const val TIME = "time"
                const val ERROR = "error"
            }

            /**
             * Holds a host plus an optional repeat value; host is written first, then repeat with
             * a presence flag.
             */
            data class Domain(
                @SerializedName(HOST)
                @Expose
                var host: String? = null,
                @SerializedName(REPEAT)
                @Expose
                var repeat: Int? = null
            ) : Parcelable {
                /**
                 * Host "a" with repeat 3 is written as the string followed by 1, 3, and the reader
                 * takes flag 1 and then reads 3. With repeat null only 0 follows the string, and
                 * no second int is read.
                 */
                private constructor(parcel: Parcel) : this(
                    parcel.readString(),
                    parcel.readInt().run {
                        if(this == 0) null
                        else parcel.readInt()
                    }
                )

                override fun describeContents(): Int {
                    return 0
                }

                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeString(host)
                    // Writes the presence flag (only when set) followed by the value, or a single 0
                    parcel.writeInt(
                        if(repeat == null){
                            0
                        }else{
                            parcel.writeInt(1)
                            repeat!!
                        }
                    )
                }

                companion object {
                    @JvmField
                    val CREATOR: Parcelable.Creator<Domain> = object : Parcelable.Creator<Domain> {
                        override fun createFromParcel(parcel: Parcel): Domain {
                            return Domain(parcel)
                        }

                        override fun newArray(size: Int): Array<Domain?> {
                            return arrayOfNulls(size)
                        }
                    }
                    const val HOST = "host"
                    const val REPEAT = "repeat"
                }
            }
        }

    }

    /**
     * Carries outcomes for the test and counterTest lists, using the same JSON keys and the same
     * Parcel layout as Payload's two arrays but without the settings fields.
     */
    data class Results(
        @SerializedName(TEST)
        @Expose
        var test: Array<Payload.PingPayload>? = null,
        @SerializedName(COUNTER_TEST)
        @Expose
        var counterTest: Array<Payload.PingPayload>? = null,
    ) : Parcelable {
        /**
         * Reads the flag, length and elements for test, then the same for counterTest; a zero flag
         * yields null and skips the length.
         */
        private constructor(source: Parcel): this(
            with(source.readInt()){
                if(this == 0) null
                else{
                    Array(source.readInt()){
                        Payload.PingPayload.CREATOR.createFromParcel(source)
                    }
                }
            },
            with(source.readInt()){
                if(this == 0) null
                else{
                    Array(source.readInt()){
                        Payload.PingPayload.CREATOR.createFromParcel(source)
                    }
                }
            }
        )

        override fun describeContents() = 0

        /**
         * An empty but non-null array writes 1 then 0 and reads back as an empty array rather than
         * null.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                if(test == null) writeInt(0)
                else{
                    writeInt(1)
                    writeInt(test!!.size)
                    test!!.forEach {pingPayload ->
                        pingPayload.writeToParcel(this, flags)
                    }
                }
                if(counterTest == null) writeInt(0)
                else{
                    writeInt(1)
                    writeInt(counterTest!!.size)
                    counterTest!!.forEach {pingPayload ->
                        pingPayload.writeToParcel(this, flags)
                    }
                }
            }
        }

        companion object{
            /**
             * Exposed as a static field so Android can rebuild Results from a Parcel.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Results> = object: Parcelable.Creator<Results>{
                override fun createFromParcel(source: Parcel): Results = Results(source)
                override fun newArray(size: Int): Array<Results?> = arrayOfNulls(size)
            }

            /**
             * These values match the literal keys Payload uses for its own test and counterTest
             * fields.
             */
            const val TEST = "test"
            const val COUNTER_TEST = "counterTest"
        }
    }
}
