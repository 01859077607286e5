/*
 * Room data access for api_cache rows: insert one, read all, delete by id.
 */
package com.valneza.telecaller.autoDialer.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.valneza.telecaller.autoDialer.data.model.CachedApiRequest

@Dao
interface CachedApiDAO {
    @Insert
    fun insertRequest(cachedApiRequest: CachedApiRequest)

    @Query("SELECT * FROM api_cache")
    fun getRequest(): List<CachedApiRequest>

    /**
     * Deleting an id with no matching row changes nothing.
     */
    @Query("DELETE FROM api_cache where id=:id")
    fun deleteRequest(id:Long)
}
