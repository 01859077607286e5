/*
 * Binds rows of clock-in and clock-out addresses into a RecyclerView, one map per row. Each bind
 * first resets the recycled holder to its default layout, then picks one of four cases by which
 * addresses are missing: both missing collapses the row to a single full-width "not available"
 * text, one missing shows "not available" in that slot, and any present address over 50 characters
 * is split once with a line break.
 */
package com.valneza.telecaller.attendance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valneza.telecaller.R

/**
 * Each map may hold the keys "inAddress" and "outAddress"; an absent key is treated as an empty
 * address.
 */
class AttendanceClockINOUTAddressAdapter(private val attachmentList: ArrayList<HashMap<String, String>>) :
    RecyclerView.Adapter<AttendanceClockINOUTAddressAdapter.MyViewHolder>() {

    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val inAddress: TextView
        val outAddress: TextView
        val inAddressValue: TextView
        val outAddressValue: TextView
        /**
         * The width from the inflated layout, kept so a row widened to MATCH_PARENT can be put
         * back.
         */
        private val inAddressValueWidth: Int

        init {
            inAddress = v.findViewById(R.id.inAddress)
            outAddress = v.findViewById(R.id.outAddress)
            inAddressValue = v.findViewById(R.id.inAddressValue)
            outAddressValue = v.findViewById(R.id.outAddressValue)
            inAddressValueWidth = inAddressValue.layoutParams.width
        }

        /**
         * Recycled holders keep whatever a previous bind changed, so this undoes the both-missing
         * case: views it hid become visible and the in-address width returns to the layout value.
         */
        fun restoreDefaultLayout() {
            inAddress.visibility = View.VISIBLE
            outAddress.visibility = View.VISIBLE
            outAddressValue.visibility = View.VISIBLE
            inAddressValue.layoutParams.width = inAddressValueWidth
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.attendance_dashboard_list, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(myViewHolder: MyViewHolder, index: Int) {
        var inAddressData: String
        var outAddressData: String

        val data = attachmentList[index]

        inAddressData = if (data.containsKey("inAddress"))
                            data["inAddress"].toString()
                        else
                            ""

        outAddressData = if (data.containsKey("outAddress"))
                            data["outAddress"].toString()
                        else
                            ""

        // Must run before the branches below, which only hide or widen views and never undo that
        // themselves.
        myViewHolder.restoreDefaultLayout()

        // Addresses longer than 50 characters get a line break after the 50th character
        if(inAddressData.isEmpty() && outAddressData.isEmpty()){
            myViewHolder.inAddress.visibility = View.GONE
            myViewHolder.outAddress.visibility = View.GONE
            myViewHolder.outAddressValue.visibility = View.GONE

            // With the labels and the out-address hidden, the in-address value stretches across
            // the row to carry the single "not available" message.
            myViewHolder.inAddressValue.layoutParams.width =  ViewGroup.LayoutParams.MATCH_PARENT
            myViewHolder.inAddressValue.setText(R.string.Address_not_available)
        }
        else if(inAddressData.isEmpty()){
            myViewHolder.inAddressValue.setText(R.string.Address_not_available)

            // Only one break is inserted: a 73-character address becomes its first 50 characters,
            // a newline, then the remaining 23; a 130-character one leaves 80 on the second line.
            if(outAddressData.length > 50){
                val first  = outAddressData.substring(0, 50)
                val second = outAddressData.substring(50)

                outAddressData =  "$first\n$second"
            }

            myViewHolder.outAddressValue.text = outAddressData
        }
        else if(outAddressData.isEmpty()){
            myViewHolder.outAddressValue.setText(R.string.Address_not_available)

            if(inAddressData.length > 50){
                val first  = inAddressData.substring(0, 50)
                val second = inAddressData.substring(50)

                inAddressData =  "$first\n$second"
            }

            myViewHolder.inAddressValue.text = inAddressData
        }
        else{
            // Both addresses are present, and each is split on its own length.
            if(inAddressData.length > 50){
                val first  = inAddressData.substring(0, 50)
                val second = inAddressData.substring(50)

                inAddressData =  "$first\n$second"
            }

            if(outAddressData.length > 50){
                val first  = outAddressData.substring(0, 50)
                val second = outAddressData.substring(50)

                outAddressData =  "$first\n$second"
            }

            myViewHolder.inAddressValue.text = inAddressData
            myViewHolder.outAddressValue.text = outAddressData
        }
    }

    override fun getItemCount(): Int {
        return attachmentList.size
    }
}
