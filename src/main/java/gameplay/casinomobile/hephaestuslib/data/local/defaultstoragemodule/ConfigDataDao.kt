/*
 * Room access to ConfigData, where setItem upserts and getItem reads a single value.
 */
package gameplay.casinomobile.hephaestuslib.data.local.defaultstoragemodule

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ConfigDataDao {

    /**
     * REPLACE overwrites any row with the same key, and the returned Long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setItem(item: ConfigData) : Long

    /**
     * Returns null both for an absent key and for stored null data.
     */
    @Query("SELECT data FROM ConfigData WHERE `key` = :key")
    fun getItem(key: String) : String?
}
