package com.valneza.telecaller.attendance

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.adapters.BaseSwipeAdapter
import com.valneza.telecaller.R
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.IntentActions
import com.valneza.telecaller.models.Users

/**
 * Rows of the attendance dashboard. For present users a tap opens or closes the clock-in and
 * clock-out addresses; for the others the row shows the user's designation. Swiping shows call
 * and mail actions for the row's user.
 */
class AttendanceDashboardListAdapter(
    private val activity: Activity,
    private val items: ArrayList<LinkedHashMap<String, String>>,
    private val animationUp: Animation,
    private val animationDown: Animation,
    private val presentStatus: Boolean,
    private val usersList: ArrayList<Users>
) : BaseSwipeAdapter() {

    override fun getSwipeLayoutResourceId(position: Int): Int = R.id.swipe

    override fun generateView(position: Int, parent: ViewGroup): View =
        LayoutInflater.from(activity).inflate(R.layout.attendance_dashboard_list_row, parent, false)

    override fun fillValues(position: Int, convertView: View) {
        val row = items[position]
        // No user may match assigned_user_id; then an absent row shows a blank designation and the
        // call and mail buttons show their warnings.
        val user = usersList.firstOrNull { it.id == row["assigned_user_id"] }
        val status = convertView.findViewById<TextView>(R.id.att_status)
        val times = convertView.findViewById<TextView>(R.id.att_times)
        val addressList = convertView.findViewById<RecyclerView>(R.id.att_address_list)

        convertView.findViewById<TextView>(R.id.att_name).text = row["name"] ?: ""
        // Each fill starts with the address list closed, so a reused row view never shows another
        // row's addresses.
        addressList.visibility = View.GONE

        if (presentStatus) {
            status.text = row["attendance_status"] ?: ""
            times.visibility = View.VISIBLE
            times.text = activity.getString(
                R.string.attendance_row_times, valueOf(row["in_time"]), valueOf(row["out_time"]), valueOf(row["working_hours"])
            )
            convertView.findViewById<View>(R.id.att_surface).setOnClickListener {
                if (addressList.visibility == View.GONE) {
                    // The adapter is rebuilt on every open, so the list always shows this row's
                    // two addresses.
                    addressList.layoutManager = LinearLayoutManager(activity)
                    addressList.adapter = AttendanceClockINOUTAddressAdapter(
                        arrayListOf(hashMapOf("inAddress" to (row["in_address"] ?: ""), "outAddress" to (row["out_address"] ?: "")))
                    )
                    addressList.visibility = View.VISIBLE
                    addressList.startAnimation(animationDown)
                } else {
                    // The closing animation starts while the list is still visible, then the list
                    // is hidden.
                    addressList.startAnimation(animationUp)
                    addressList.visibility = View.GONE
                }
            }
        } else {
            status.text = user?.title ?: ""
            times.visibility = View.GONE
            // Clears any tap handler left on a reused row view by a present user's row.
            convertView.findViewById<View>(R.id.att_surface).setOnClickListener(null)
        }

        // Users carries the e-mail address as firstName and the phone number as lastName.
        convertView.findViewById<View>(R.id.att_call).setOnClickListener {
            val phone = user?.lastName ?: ""
            // The text "null" counts as no phone number, like an empty value.
            if (phone.isEmpty() || phone == "null") ToastMsgCustom.ShowWarningMsg(activity, R.string.phone_number_not_available)
            else IntentActions.dialContactPhone(activity, phone, "", "")
        }
        convertView.findViewById<View>(R.id.att_email).setOnClickListener {
            val email = user?.firstName ?: ""
            if (email.isEmpty() || email == "null") ToastMsgCustom.ShowWarningMsg(activity, R.string.attendance_email_not_available)
            else IntentActions.sendMailUsingGmailAPP(activity, email, "", "", "", "")
        }
    }

    /**
     * null, empty and "null" all show as "-".
     */
    private fun valueOf(value: String?): String = if (value.isNullOrEmpty() || value == "null") "-" else value

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Empties the list the adapter was built with, so the caller's list is emptied too.
     */
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }
}
