/*
 * Defines the single Room database that holds the user table and cached API responses, and hands
 * out one shared instance built on first request.
 */
package com.valneza.telecaller.sqlitedb.userList

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.valneza.telecaller.autoDialer.data.CachedAPI
import com.valneza.telecaller.autoDialer.data.CachedApiDAO

/**
 * Schema changes need this version raised; the builder registers no migrations, so Room throws
 * when it opens a database file from an older version.
 */
@Database(
    entities = [UserEntity::class,CachedAPI::class],
    version = 33,
    exportSchema = false
)
abstract class RoomDataBase : RoomDatabase() {
    abstract fun userDAO(): UserDAO
    abstract fun cachedApiDAO(): CachedApiDAO

    companion object {
        @Volatile // writes are visible to all threads immediately
        private var INSTANCE: RoomDataBase? = null
        private val ROOM_DATABASE_NAME = "tele_crm_RoomDB"

        fun getInstance(context: Context): RoomDataBase {
            // Locking on the companion makes concurrent first calls build only one instance.
            synchronized(this) {
                if (INSTANCE == null) {
                    INSTANCE = Room
                        .databaseBuilder(
                            context.applicationContext,
                            RoomDataBase::class.java,
                            ROOM_DATABASE_NAME
                        )
                        .allowMainThreadQueries()
                        .build()
                }
            }
            return INSTANCE!!
        }
    }
}
