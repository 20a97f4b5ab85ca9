/*
 * Gson-mapped, read-only snapshot of OS, manufacturer, build, device and app versions, plus an
 * optional location.
 */
package gameplay.casinomobile.pushlibrary.push.data.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import gameplay.casinomobile.hephaestuslib.models.LocationData

/**
 * Every string is non-null and required by the constructor. Only location may be null.
 */
class DeviceInformation(
    @SerializedName("osVersion")
    @Expose
    val osVersion:String,
    @SerializedName("manufacturer")
    @Expose
    val manufacturer: String,
    @SerializedName("build")
    @Expose
    val build:String,
    @SerializedName("deviceId")
    @Expose
    val deviceId:String,
    @SerializedName("buildVersion")
    @Expose
    val buildVersion:String,
    @SerializedName("pwaVersion")
    @Expose
    val pwaVersion:String,
    @SerializedName("location")
    @Expose
    val location:LocationData?
)
