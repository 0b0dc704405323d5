/*
 * Room database for the cache_table records, reached through one shared instance.
 */
package com.syrafen.kangbaitest.ksf.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [RecordItem::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun recordDao(): RecordItemDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * One database per process.
         */
        fun getDatabase(context: Context): AppDatabase = instance ?: synchronized(this) {
            // Checked again inside the lock so two threads that both pass the first null check
            // still build only one database; the application context keeps no activity alive.
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "record_db")
                .build().also { instance = it }
        }
    }
}
