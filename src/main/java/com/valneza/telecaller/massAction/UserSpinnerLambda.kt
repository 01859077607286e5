/*
 * Refills spinnerList from a user list, mapping each user_id to the first and last names joined by
 * a space; a later duplicate id overwrites the earlier name.
 */
package com.valneza.telecaller.massAction

import com.valneza.telecaller.sqlitedb.userList.UserEntity

internal class UserSpinnerLambda(
    private val spinnerList: LinkedHashMap<String, String>?
) : (List<UserEntity>) -> Unit {
    override fun invoke(users: List<UserEntity>) {
        spinnerList?.clear()
        for (i in users.indices) {
            spinnerList!![users[i].user_id] =
                users[i].user_first_name + " " + users[i].user_last_name
        }
    }
}
