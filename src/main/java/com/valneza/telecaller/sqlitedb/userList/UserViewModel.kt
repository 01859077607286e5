/*
 * Gives screens user lists and lookups from the Room table. getInstance must be called first to
 * attach the DAO, or every other method throws on the null DAO. Name and designation lookups query
 * synchronously on the caller's thread and return an empty string when the id is empty or unknown.
 */
package com.valneza.telecaller.sqlitedb.userList

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

class UserViewModel() : ViewModel() {

    private var userDAO: UserDAO? = null

    fun getInstance(application: Application) {
        userDAO =
            RoomDataBase.getInstance(context = application).userDAO()
    }

    fun getAllUser(): LiveData<List<UserEntity>> {
        // Returns only rows whose status is 'Active'.
        return userDAO!!.getActiveUser()
    }

    fun getAllUserArray(): LiveData<List<UserEntity>> {
        return userDAO!!.getUsers()
    }

    fun getAttendanceAllowedUserArray(): LiveData<List<UserEntity>> {
        return userDAO!!.getUserListFromAttendanceAllow(true)
    }

    fun getUserFullName(userId:String):String{
        var user:String = ""
        if (userId.isNotEmpty()){
            val myUser = userDAO!!.userNameBaseId(userId = userId)
            if (myUser!=null) {
                    // First name "A" and last name "B" give "A B".
                    user = myUser.user_first_name + " " + myUser.user_last_name
            }
        }
       return user
    }

    fun getUserDesignation(userId: String):String{
        var designation:String = ""
        if (userId.isNotEmpty()){
            val myUser = userDAO!!.userNameBaseId(userId = userId)
            if (myUser!=null){
                myUser.user_designation?.let{
                    designation = it
                }
            }
        }
        return designation
    }
    fun getUserFullInfo(userId: String): LiveData<List<UserEntity>>? {
        // An empty id gives null instead of a LiveData.
        if (userId.isNotEmpty()) {
            val user = userDAO!!.getUsers()
            return user
        } else{
            return null
        }
    }
}
