package gameplay.casinomobile.pushlibrary.push.data.models.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import gameplay.casinomobile.pushlibrary.push.data.models.ApplicationInformation

class Apps(@SerializedName("apps") @Expose val apps: Array<ApplicationInformation>)
