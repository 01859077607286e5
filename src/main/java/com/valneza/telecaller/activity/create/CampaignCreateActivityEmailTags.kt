/*
 * Fills the activity's emailTagList from the email_tag table, or with a new empty list when that
 * table has no rows.
 */
package com.valneza.telecaller.activity.create

import com.valneza.telecaller.sqlitedb.DBEmailList

internal fun CampaignCreateActivity.loadEmailTags(dbEmailList: DBEmailList) {
    val iCount = dbEmailList.numberOfRows("email_tag")
    emailTagList = if (iCount > 0) {
        dbEmailList.getEmailTag("")!!
    } else {
        ArrayList()
    }
}
