/*
 * Names the Room table and column keys for cached user records, which the entity and the DAO
 * queries share so their names match.
 */
package com.valneza.telecaller.sqlitedb.userList

object Constants {
    // For User Sync Data:
    const val TABLE_USER_LIST = "active_user_list_data"
    /**
     * user_id is the primary key column, so an insert with an existing id replaces that row.
     */
    const val KEY_USER_ID = "user_id"
    const val KEY_USER_FIRST_NAME = "user_first_name"
    const val KEY_USER_LAST_NAME = "user_last_name"
    const val KEY_USER_DESIGNATION = "user_designation"
    const val KEY_USER_ATTENDANCE_ALLOWED = "attendance_allowed"
    const val KEY_USER_USER_TYPE = "user_type"
    const val KEY_USER_PHONE = "user_phone"
    const val KEY_USER_ADDRESS = "address"
    const val KEY_USER_STATUS = "status"
    const val KEY_USER_EMAIL_ADDRESS = "email_address"
    const val KEY_USER_DEPARTMENT = "department"
    const val KEY_USER_UPDATED_AT= "updated_at"
}
