/*
 * Room entity that stores one nullable string value for each unique string key.
 */
package gameplay.casinomobile.hephaestuslib.data.local.defaultstoragemodule

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ConfigData")
data class ConfigData(
    @PrimaryKey
    var key: String,
    var data: String?
)
