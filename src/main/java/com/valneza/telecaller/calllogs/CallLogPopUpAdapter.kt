/*
 * This ListView adapter shows one row per CallLogPopUpModel: the stored value, an optional contact
 * name and a checkbox. A checkbox tap writes straight into that model's isSelected flag, and
 * getSelectActorList later reads those flags back as row positions. Row views are reused through a
 * ViewHolder kept in each view's tag.
 */
package com.valneza.telecaller.calllogs

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valneza.telecaller.R
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utility

class CallLogPopUpAdapter(ctx: Context, numberList: ArrayList<CallLogPopUpModel>) :
    BaseAdapter() {
    val ctx: Context
    val numberList: ArrayList<CallLogPopUpModel>
    val inflater: LayoutInflater
    val context: Context
    /**
     * The preferences are read only for the checkbox tint colour.
     */
    private val myPreference: MySharedPreference

    init {
        this.ctx = ctx
        inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.numberList = numberList
        context = ctx
        myPreference = MySharedPreference.getInstance(ctx)
    }

    override fun getCount(): Int {
        return numberList.size
    }

    override fun getItem(position: Int): Any {
        return numberList[position]
    }

    /**
     * The id is just the position, so ids follow list order and are not stable across changes to
     * the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView: View? = convertView
        val context = context
        lateinit var holder: ViewHolder
        // A row is inflated only when no recycled view is offered. Setting the tint here is enough
        // because it stays with the view when it is recycled.
        if (convertView == null) {
            holder = ViewHolder()
            convertView = inflater.inflate(R.layout.call_log_pop_list_items, parent, false)
            holder.txtNumber = convertView.findViewById(R.id.txtnumber)
            holder.txtName = convertView.findViewById(R.id.txtName)
            holder.checkBox = convertView.findViewById(R.id.checkNumber)
            // The preference holds a colour resource id, which ContextCompat resolves to the
            // actual colour.
            holder.checkBox!!.buttonTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context, myPreference.getDataInt("THEME_COLOR_PRIMARY")
                )
            )
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        val callLogPopUpModel = numberList[position]
        var name = callLogPopUpModel.name
        // The literal text "null" is treated like a missing name and shown as an empty row.
        if (name == null || name.equals("null")) {
            name = ""
        }
        // Every row resets its text, contact line and checkbox state, so a recycled view does not
        // keep those of an earlier row.
        holder.txtNumber!!.text = name
        holder.txtName!!.visibility = View.GONE
        holder.checkBox!!.isChecked = callLogPopUpModel.isSelected
        // The lookup runs only for non-blank values, after special characters are removed by
        // escapeSpecialCharsFromNumber. For example, if the stored value is a number and the
        // lookup returns the contact's name, the two differ and the name line appears.
        if (name!!.trim().isNotEmpty()) {
            val contactName = Utility.getContactName(
                UniversalSingletons.escapeSpecialCharsFromNumber(name), context
            )!!
            // The contact line is only shown when the lookup differs from the stored value.
            if (contactName.trim() != name.trim()) {
                holder.txtName!!.visibility = View.VISIBLE
                holder.txtName!!.text = contactName
            }
        }
        // The listener is set again on every bind, so a recycled checkbox updates the current
        // row's model and not an earlier one.
        holder.checkBox!!.setOnClickListener { v ->
            callLogPopUpModel.isSelected = (v as CheckBox).isChecked
        }
        return convertView!!
    }

    /**
     * Returns the positions of the checked rows, not the models. For example, if rows 0 and 2 are
     * checked the result is [0, 2]; if none are checked it is empty.
     */
    fun getSelectActorList(): ArrayList<Int> {
        val selectActorList = ArrayList<Int>()
        for (contact in 0 until numberList.size) {
            val binder: CallLogPopUpModel? = numberList[contact]
            if (binder!!.isSelected) {
                selectActorList.add(contact)
            }
        }
        return selectActorList
    }

    /**
     * Holds the row's views so getView does not repeat findViewById when it reuses a row.
     */
    class ViewHolder {
        var txtNumber: TextView? = null
        var txtName: TextView? = null
        var checkBox: CheckBox? = null
    }
}
