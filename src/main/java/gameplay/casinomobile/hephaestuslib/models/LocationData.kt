/*
 * Holds one location reading as a Gson-mapped value type whose property names match the accessors
 * of android.location.Location. Every field is nullable and marked @Expose, and each JSON key
 * equals its Kotlin property name, so a key missing from the JSON reads back as null.
 */
package gameplay.casinomobile.hephaestuslib.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LocationData(
      @SerializedName("latitude")
      @Expose
      val latitude : Double?,

      @SerializedName("longitude")
      @Expose
      val longitude : Double?,

      @SerializedName("altitude")
      @Expose
      val altitude : Double?,

      @SerializedName("accuracy")
      @Expose
      val accuracy : Float?,

      @SerializedName("bearing")
      @Expose
      val bearing : Float?,

      @SerializedName("bearingAccuracyDegrees")
      @Expose
      val bearingAccuracyDegrees : Float?,

      @SerializedName("isFromMockProvider")
      @Expose
      val isFromMockProvider : Boolean?,

      @SerializedName("provider")
      @Expose
      val provider : String?,

      @SerializedName("speed")
      @Expose
      val speed : Float?,

      @SerializedName("speedAccuracyMetersPerSecond")
      @Expose
      val speedAccuracyMetersPerSecond : Float?,

      @SerializedName("time")
      @Expose
      val time : Long?,

      @SerializedName("verticalAccuracyMeters")
      @Expose
      val verticalAccuracyMeters : Float?
)
