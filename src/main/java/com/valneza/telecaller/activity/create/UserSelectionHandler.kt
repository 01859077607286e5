package com.valneza.telecaller.activity.create

import android.text.TextUtils
import android.view.View
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.ItemsSelectedListPOP
import com.valneza.telecaller.sqlitedb.userList.UserEntity
import com.valneza.telecaller.util.Utils
import com.google.android.material.chip.Chip
import java.util.HashMap
import kotlin.jvm.internal.Ref

/** Shows the user multi-select list and stores the chosen ids on the add-user chip. */
internal class UserSelectionHandler(
    private val spinnerList: LinkedHashMap<String, String>,
    private val activity: RecurringActivity,
    private val listRef: Ref.ObjectRef<ArrayList<String>>,
    private val selectedUser: Chip,
    private val addChipUser: Chip
) : (List<UserEntity>) -> Unit {
    override fun invoke(userEntities: List<UserEntity>) {
        // Cleared first so users from an earlier call don't stay in the list.
        spinnerList?.clear()
        val userEntities1 = userEntities
        val userEntitiesSize = userEntities1.size

        // mapping each user's full name to its id
        for (k in 0 until userEntitiesSize) {
            val userEntity = userEntities1[k]
            // Users with the same first and last name share a key, so the later user's id replaces
            // the earlier one and only one entry is shown.
            val user = userEntity.user_first_name + " " + userEntity.user_last_name
            val id = userEntity.user_id
            // adding the data in the map which is then shown in the list
            spinnerList?.put(user, id)
        }

        ItemsSelectedListPOP.Items_Selected_List_POP(
            activity,
            "multi-choice",
            " User",
            Utils.GetListFromMap(spinnerList),
            listRef.element,
            HashMap()
        ) { map -> // Showing the count of the selected users
            if (map.size > 0) {
                selectedUser.visibility = View.VISIBLE
                selectedUser.text = "${map.size} Users Selected"
            } else {
                selectedUser.visibility = View.GONE
            }
            // The selected ids are joined with commas, e.g. values "7" and "9" give "7,9"; an
            // empty selection stores an empty string.
            val listString = TextUtils.join(",", map.values)

            //set ids of users to addChipUser
            addChipUser.setTag(R.id.record_id, listString)
        }
    }
}
