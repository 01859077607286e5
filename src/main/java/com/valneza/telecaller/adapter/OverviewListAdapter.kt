/*
 * Shows a list of contacts, either phone numbers or email addresses, with status icons, and
 * narrows that list by a search text. Each row is a string map. onBindViewHolder reads rows from
 * array. filteredListArray keeps the list given at construction, so filter always searches the
 * full set, then replaces array and redraws. getItemCount follows array, so the row count changes
 * with each filter call.
 */
package com.valneza.telecaller.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valneza.telecaller.R
import com.valneza.telecaller.util.Utils
import com.mikepenz.iconics.view.IconicsTextView

class OverviewListAdapter(
    val context: Context,
    var array: ArrayList<HashMap<String, String>>
):
    RecyclerView.Adapter<OverviewListAdapter.ItemViewHolder>()
{
    /**
     * Full source list for filter. init points it at the constructor list, and nothing here
     * reassigns it afterwards.
     */
    var filteredListArray = ArrayList<HashMap<String, String>>()

    init {
        this.filteredListArray = array
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title : TextView = itemView.findViewById(R.id.title)
        var invalid : IconicsTextView = itemView.findViewById(R.id.invalid)
        var unsubscribe : IconicsTextView = itemView.findViewById(R.id.unsubscribe)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.overview_list, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The position indexes the current, possibly filtered, array, not filteredListArray.
        val data = this.array[position]
        holder.title.text = data["phone"]

        val Unsubscribe = data["Unsubscribe"]
        val verified_at = data["verified_at"]

        // Any value other than "0", including a missing key, shows the close icon in red.
        if(Unsubscribe == "0" ){
            holder.unsubscribe.setText(R.string.cmd_check)
            holder.unsubscribe.setTextColor(ContextCompat.getColor(context, R.color.green_dark))
        }else{
            holder.unsubscribe.setText(R.string.cmd_close)
            holder.unsubscribe.setTextColor(ContextCompat.getColor(context, R.color.red_app))
        }

        // A row with an "email" key is an email row. Its title takes half the width by weight 0.5
        // and shows the email. The invalid slot is emptied, and the unsubscribe slot is reset from
        // status, overriding the Unsubscribe result set above.
        if(data.containsKey("email")){
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f)
            holder.title.setLayoutParams(lp)
            holder.title.text = data["email"]
            val status = data["status"]
            holder.invalid.setText("")
            if (status.equals("valid") || status.equals("forcevalid")) {
                holder.unsubscribe.setText(R.string.cmd_check)
                holder.unsubscribe.setTextColor(ContextCompat.getColor(context, R.color.green_dark))
            } else if (status.equals("invalid") || status.equals("unknown")) {
                holder.unsubscribe.setText(R.string.cmd_close)
                holder.unsubscribe.setTextColor(ContextCompat.getColor(context, R.color.red_app))
            }else{
                // Any other status, including a missing one, shows the alert icon in yellow.
                holder.unsubscribe.setText(R.string.cmd_alert)
                holder.unsubscribe.setTextColor(ContextCompat.getColor(context, R.color.quantum_yellowA700))
            }
            holder.invalid.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }else {
            // Phone rows judge the Invalid flag only when Utils.isValidDate accepts verified_at.
            // Otherwise the row shows the alert icon whatever Invalid holds.
            if (Utils.isValidDate(verified_at)){
                val Invalid = data["Invalid"]
                if (Invalid == "0") {
                    holder.invalid.setText(R.string.cmd_check)
                    holder.invalid.setTextColor(ContextCompat.getColor(context, R.color.green_dark))
                } else if(Invalid == "1"){
                    holder.invalid.setText(R.string.cmd_close)
                    holder.invalid.setTextColor(ContextCompat.getColor(context, R.color.red_app))
                }else{
                    // An Invalid value other than "0" or "1", or no value at all, shows the alert
                    // icon.
                    holder.invalid.setText(R.string.cmd_alert)
                    holder.invalid.setTextColor(ContextCompat.getColor(context, R.color.quantum_yellowA700))
                }
            }else {
                holder.invalid.setText(R.string.cmd_alert)
                holder.invalid.setTextColor(ContextCompat.getColor(context, R.color.quantum_yellowA700))
            }
        }
    }

    override fun getItemCount(): Int {
        return array.size
    }

    fun filter(query: String) {
        val filteredList = ArrayList<HashMap<String, String>>()
        // An empty query restores the full list. Otherwise a row matches when its phone or email
        // contains the query, ignoring case, with missing fields read as empty. Example: "55"
        // matches phone "0155123", but an email-only row matches only if its email contains "55".
        if (query.length == 0){
            filteredList.addAll(this.filteredListArray)
        }else {

            filteredList.addAll(this.filteredListArray.filter {
                val messageText = it["phone"] ?: ""
                val emailText = it["email"] ?: ""
                messageText.contains(query, true) || emailText.contains(query, true)
            })
        }
        // array now refers to a new list, so later filters still start from filteredListArray.
        // notifyDataSetChanged redraws every row, since no item diff is computed.
        this.array = filteredList
        notifyDataSetChanged()
    }
}
