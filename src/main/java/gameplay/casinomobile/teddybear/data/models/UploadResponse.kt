/*
 * Holds an uploaded file's metadata (name, hash, extension, mime type, size as text, url, provider
 * and timestamps), mapped from JSON keys that include created_at and updated_at. It is Parcelable
 * so PbuploadEntry can embed it in its own parcel. The id and nine strings are read in the same
 * order they are written, with no null flags.
 */
package gameplay.casinomobile.teddybear.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UploadResponse(
    @SerializedName("id")
    @Expose
    val id: Int,
    @SerializedName("name")
    @Expose
    val name: String,
    @SerializedName("hash")
    @Expose
    val hash: String,
    @SerializedName("ext")
    @Expose
    val ext: String,
    @SerializedName("mime")
    @Expose
    val mime: String,
    @SerializedName("size")
    @Expose
    val size: String,
    @SerializedName("url")
    @Expose
    val url: String,
    @SerializedName("provider")
    @Expose
    val provider: String,
    @SerializedName("created_at")
    @Expose
    val createdAt: String,
    @SerializedName("updated_at")
    @Expose
    val updated_at: String
) : Parcelable {
  /**
   * Each string property is non-null, so the !! reads succeed for parcels this class wrote and
   * throw where a parcel holds null.
   */
  constructor(parcel: Parcel) : this(
      parcel.readInt(),
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!
  ) {
  }

  /**
   * PbuploadEntry.writeToParcel calls this directly, so adding a field here also changes that
   * parent's parcel layout.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(id)
    parcel.writeString(name)
    parcel.writeString(hash)
    parcel.writeString(ext)
    parcel.writeString(mime)
    parcel.writeString(size)
    parcel.writeString(url)
    parcel.writeString(provider)
    parcel.writeString(createdAt)
    parcel.writeString(updated_at)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<UploadResponse> {
    override fun createFromParcel(parcel: Parcel): UploadResponse {
      return UploadResponse(parcel)
    }

    override fun newArray(size: Int): Array<UploadResponse?> {
      return arrayOfNulls(size)
    }
  }
}
