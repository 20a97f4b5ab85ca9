/*
 * Room database holding only the ConfigData table at schema version 1; Room generates the DAO
 * implementation.
 */
package gameplay.casinomobile.hephaestuslib.data.local.defaultstoragemodule

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        ConfigData::class
    ]
    , exportSchema = false, version = 1
)
abstract class DefaultAppDatabase : RoomDatabase() {

    abstract fun configDataDao(): ConfigDataDao
}
