/*
 * Reads and writes rows of the user table; list queries return LiveData that Room re-emits
 * whenever the table changes, while the id lookup and the count run synchronously on the calling
 * thread.
 */
package com.valneza.telecaller.sqlitedb.userList

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UserDAO {

    /**
     * An insert with an existing user_id overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUserData(user: UserEntity)

    @Query("DELETE from " + Constants.TABLE_USER_LIST)
    fun deleteData()

    @Query("SELECT * FROM " + Constants.TABLE_USER_LIST)
    fun getUsers(): LiveData<List<UserEntity>>

    @Query("SELECT * FROM " + Constants.TABLE_USER_LIST)
    fun getUserList(): LiveData<List<UserEntity>>

    /**
     * Matches status exactly, so 'active' or other casings are excluded.
     */
    @Query("SELECT * FROM " + Constants.TABLE_USER_LIST + " WHERE + "+ Constants.KEY_USER_STATUS +" = 'Active'")
    fun getActiveUser(): LiveData<List<UserEntity>>

    @Query("SELECT * FROM " + Constants.TABLE_USER_LIST + " WHERE "+ Constants.KEY_USER_ATTENDANCE_ALLOWED + " =:userAttendance")
    fun getUserListFromAttendanceAllow(userAttendance: Boolean): LiveData<List<UserEntity>>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM " + Constants.TABLE_USER_LIST + " WHERE +"+ Constants.KEY_USER_ID +" =:userId")
    fun userNameBaseId(userId:String):UserEntity?

    @Query("SELECT COUNT(*) FROM " + Constants.TABLE_USER_LIST)
    fun getCount(): Int

}
