/*
 * Turns a list of row maps into a call list. Each row with a phone_primary entry becomes a map
 * holding that number, its name (or an empty string) and its index in the input, so the index
 * still points to the source row after rows without a number are dropped.
 */
package com.valneza.telecaller.autoDialer.autoDialerUtils

import android.app.Activity

 object AutoDialerManager {

    fun autoDialer(activity: Activity, dataList:ArrayList<LinkedHashMap<String, Any>>): List<HashMap<String, Any>> {
        return getContactList(dataList)
    }

    private fun getContactList(dataList:ArrayList<LinkedHashMap<String, Any>>): List<HashMap<String, Any>> {

        val contactsList = dataList.mapIndexed { index, mapOfData ->
            val phoneNumber = mapOfData["phone_primary"] ?: return@mapIndexed null
            val name = mapOfData["name"] ?: ""
            hashMapOf("index" to index, "phone_primary" to phoneNumber, "name" to name)
        }.filterNotNull()

        return contactsList
    }



}
