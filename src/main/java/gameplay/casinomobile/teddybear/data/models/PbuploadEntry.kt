/*
 * Describes an upload record that Gson maps by its serialized names and that Android can pass
 * between components as a Parcelable. The parcel constructor reads values in exactly the order
 * writeToParcel writes them, so the two must change together. The embedded UploadResponse is
 * written inline with no flag. _id carries no @Expose, so a Gson instance that excludes unexposed
 * fields leaves it out of JSON.
 */
package gameplay.casinomobile.teddybear.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import gameplay.casinomobile.teddybear.getDeviceID

/**
 * localId, upType and fileData have no defaults, so every caller supplies them; only upType and
 * fileData are non-null vals.
 */
data class PbuploadEntry(
    var _id: Int? = null,
    @SerializedName("localId")
    @Expose
    var localId: String?,
    @SerializedName("lang")
    @Expose
    var lang: String? = null,
    @SerializedName("productToken")
    @Expose
    var productToken: String? = null,
    @SerializedName("currency")
    @Expose
    var currency: String? = null,
    @SerializedName("ip")
    @Expose
    var ip: String? = null,
    @SerializedName("upType")
    @Expose
    val upType: String,
    @SerializedName("fileData")
    @Expose
    val fileData: UploadResponse,
    @SerializedName("memberId")
    @Expose
    var memberId: Long? = null,
    @SerializedName("rGroup")
    @Expose
    var rGroup: String? = null,
    @SerializedName("buildVersion")
    @Expose
    var buildVersion: String? = null,
    @SerializedName("etc")
    @Expose
    var etc: Etc? = null
) : Parcelable {
  // Nullable values are preceded by an int flag: 0 for null, 1 when the value follows.
  constructor(parcel: Parcel) : this(
      if (parcel.readInt() == 0) null else parcel.readInt(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString()!!,
      UploadResponse.CREATOR.createFromParcel(parcel),
      if (parcel.readInt() == 0) null else parcel.readLong(),
      parcel.readString(),
      parcel.readString(),
      if (parcel.readInt() != 0) Etc.CREATOR.createFromParcel(parcel) else null) {
  }

  /**
   * For example, an entry with _id 5 and no memberId writes 1 and 5, then six strings, then
   * fileData's fields, then 0 with no long after it.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // Copying the mutable property into a local lets Kotlin smart-cast it; memberId and etc use
    // the same pattern.
    val id = _id
    if (id == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(id)
    }
    parcel.writeString(localId)
    parcel.writeString(lang)
    parcel.writeString(productToken)
    parcel.writeString(currency)
    parcel.writeString(ip)
    parcel.writeString(upType)
    // No presence flag here, matching the unconditional UploadResponse read in the parcel
    // constructor.
    fileData.writeToParcel(parcel, flags)
    val memberId = memberId
    if (memberId == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeLong(memberId)
    }
    parcel.writeString(rGroup)
    parcel.writeString(buildVersion)
    val etc = etc
    if (etc == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      etc.writeToParcel(parcel, flags)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Default expressions run at each construction, so an Etc built without deviceId calls
   * getDeviceID() then, while the parcel constructor takes the parceled value.
   */
  data class Etc(
      @SerializedName("localDateCreated")
      @Expose
      var localDateCreated: String? = null,
      @SerializedName("algo")
      @Expose
      var algo: String = "v2",
      @SerializedName("deviceId")
      @Expose
      var deviceId: String = getDeviceID()
  ) : Parcelable {
    /**
     * algo and deviceId are read with !!, which holds for parcels from writeToParcel because both
     * properties are non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(localDateCreated)
      parcel.writeString(algo)
      parcel.writeString(deviceId)
    }

    override fun describeContents(): Int {
      return 0
    }

    companion object CREATOR : Parcelable.Creator<Etc> {
      override fun createFromParcel(parcel: Parcel): Etc {
        return Etc(parcel)
      }

      override fun newArray(size: Int): Array<Etc?> {
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * The companion must be named CREATOR for Android to find it when unparceling.
   */
  companion object CREATOR : Parcelable.Creator<PbuploadEntry> {
    override fun createFromParcel(parcel: Parcel): PbuploadEntry {
      return PbuploadEntry(parcel)
    }

    override fun newArray(size: Int): Array<PbuploadEntry?> {
      return arrayOfNulls(size)
    }
  }
}
