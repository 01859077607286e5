/*
 * Room table row for a stored request; id defaults to zero so Room assigns it on insert.
 */
package com.valneza.telecaller.autoDialer.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "api_cache")
data class CachedApiRequest(
    @PrimaryKey(autoGenerate = true) val id:Long=0L,
    val url:String,
    val requestBody:String,
    val status: String
)
