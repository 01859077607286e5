/*
 * Plain user record whose toString joins first and last name with a space.
 */
package com.valneza.telecaller.models

class Users(val firstName: String, val lastName: String, var id: String, var title: String) {
    override fun toString(): String {
        return "$firstName $lastName"
    }
}
