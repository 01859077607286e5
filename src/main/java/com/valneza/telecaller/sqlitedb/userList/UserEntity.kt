/*
 * Maps one user to a row of the user table, with each property bound to a column name from
 * Constants so queries and entity agree.
 */
package com.valneza.telecaller.sqlitedb.userList

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every field is a non-null String, including attendance_allowed, so no column is nullable. Ids
 * are not generated: callers supply a unique user_id, which REPLACE inserts match on.
 */
@Entity(tableName = Constants.TABLE_USER_LIST)
data class UserEntity(
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = Constants.KEY_USER_ID)
    var user_id: String,
    @ColumnInfo(name = Constants.KEY_USER_FIRST_NAME)
    var user_first_name: String,
    @ColumnInfo(name = Constants.KEY_USER_LAST_NAME)
    var user_last_name: String,
    @ColumnInfo(name = Constants.KEY_USER_DESIGNATION)
    var user_designation: String,
    @ColumnInfo(name = Constants.KEY_USER_ATTENDANCE_ALLOWED)
    var attendance_allowed: String,
    @ColumnInfo(name = Constants.KEY_USER_USER_TYPE)
    var user_type: String,
    @ColumnInfo(name = Constants.KEY_USER_PHONE)
    var user_phone: String,
    @ColumnInfo(name = Constants.KEY_USER_ADDRESS)
    var address: String,
    @ColumnInfo(name = Constants.KEY_USER_STATUS)
    var status: String,
    @ColumnInfo(name = Constants.KEY_USER_EMAIL_ADDRESS)
    var email_address: String,
    @ColumnInfo(name = Constants.KEY_USER_DEPARTMENT)
    var department: String,
    @ColumnInfo(name = Constants.KEY_USER_UPDATED_AT)
    val updated_at:String

    )
