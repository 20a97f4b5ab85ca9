/*
 * Keeps string values by key in a Room database named "default-db" and exposes getItem and setItem
 * to page script as "Storage". init(application) builds the database, so it must run before any
 * script call. Otherwise the lateinit database throws. No configuration is read or offered.
 */
package gameplay.casinomobile.hephaestuslib.defaultModules

import android.app.Activity
import android.app.Application
import android.webkit.JavascriptInterface
import androidx.room.Room
import gameplay.casinomobile.hephaestuslib.Module
import gameplay.casinomobile.hephaestuslib.data.local.defaultstoragemodule.ConfigData
import gameplay.casinomobile.hephaestuslib.data.local.defaultstoragemodule.DefaultAppDatabase
import gameplay.casinomobile.hephaestuslib.modules.StorageModule
import gameplay.casinomobile.hephaestuslib.utils.ParamName
import org.json.JSONObject

class DefaultSqliteStorageModule : StorageModule{
    private lateinit var application: Application
    private lateinit var activity: Activity
    private lateinit var database: DefaultAppDatabase

    override fun getConfig(): Pair<Module, String>? = null

    override fun loadConfig(config: JSONObject) = Unit

    override fun init(activity: Activity){
        this.activity = activity
    }

    override fun init(application: Application) {
        this.application = application
        val dbBuilder = Room.databaseBuilder(application.applicationContext, DefaultAppDatabase::class.java, "default-db")
        // When the schema version changes without a migration, Room drops and rebuilds the
        // database, so stored items are lost instead of the open failing.
        dbBuilder.fallbackToDestructiveMigration()
        // Room would otherwise reject queries on the main thread. With this, the DAO calls below
        // run synchronously on whichever thread invokes them.
        dbBuilder.allowMainThreadQueries()
        database = dbBuilder.build()
    }

    override fun getJavascriptInterface(): Pair<Any, String> {

        val StorageInterface = object {
            @JavascriptInterface
            fun getItem(@ParamName("key") key: String): String? {
                return database.configDataDao().getItem(key)
            }
            @JavascriptInterface
            fun setItem(@ParamName("key") key: String, @ParamName("data") data: String) {
                // The key and data are wrapped in a ConfigData row, and the DAO decides how an
                // existing key is treated.
                database.configDataDao().setItem(ConfigData(key, data))
            }
        }
        return Pair(StorageInterface, "Storage")
    }
}
