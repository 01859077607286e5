/*
 * Shows one module's search results as rows with coloured initials, and reacts to a tapped row by
 * opening a detail screen or a number-picker dialog. getView binds each childItems map to a row
 * and attaches a click listener. When From is "BWFromCRMNew", the listener turns the record's
 * number field into entries for SimpleAdapterMultiSelect inside an AlertDialog. The dialog's Add
 * button hands the checked numbers to addNumbers, which returns them as the host activity's
 * result. Otherwise the listener routes on parent_module_name to a detail activity, and the
 * SectionIndexer methods read letter positions that alphabetical_map must hold for that module.
 */
package com.valneza.telecaller.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SectionIndexer
import android.widget.TextView

import com.valneza.telecaller.R
import com.valneza.telecaller.activity.details.CallDetailActivity
import com.valneza.telecaller.activity.details.CampaignDetailActivity
import com.valneza.telecaller.activity.details.ContactDetailActivity
import com.valneza.telecaller.activity.details.DynamicDetailsActivity
import com.valneza.telecaller.activity.details.EmailDetailActivity
import com.valneza.telecaller.custom.ToastMsgCustom
import com.valneza.telecaller.kotlinRoom.UniversalSingletons
import com.valneza.telecaller.singleton.FromHtml
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils

import java.io.Serializable
import java.util.Random
import java.util.StringTokenizer

/**
 * childItems alone drives the row count and binding; parentItems is only emptied by clear().
 * Construction throws a NullPointerException if alphabetical_map has no entry for
 * parent_module_name, including when that name is null.
 */
class GlobalSearchAdapter(
    private var activity: Activity,
    private val parentItems: ArrayList<HashMap<String, String>>,
    private val childItems: ArrayList<HashMap<String, String>>,
    private val From: String?,
    private val parent_module_name: String?,
    alphabetical_map: HashMap<String, LinkedHashMap<String, Int>>
) :
    BaseAdapter(), SectionIndexer {
    var myPreference: MySharedPreference

    private val inflater: LayoutInflater =
        activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Reassigned on every number-picker click, so it always refers to the most recently shown
     * dialog.
     */
    private lateinit var dialog: AlertDialog

    /**
     * Keys of hashMap in the map's own iteration order; the declared LinkedHashMap type keeps
     * insertion order.
     */
    private val sections: Array<String>
    /**
     * Maps each section letter to the list position where that letter starts, as read by
     * getPositionForSection.
     */
    private val hashMap: HashMap<String, Int>


    init {
        myPreference = MySharedPreference.getInstance(activity)

        hashMap = alphabetical_map[parent_module_name]!!
        sections = hashMap.keys.toTypedArray()

    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return this.childItems.size
    }

    override fun getItem(position: Int): Any {
        return this.childItems[position]
    }

    override fun getView(
        position: Int,
        convertView: View?,
        viewGroup: ViewGroup?
    ): View {

        // Recycled rows are reused, so every view property below is set on each call rather than
        // only after inflation.
        val v: View = convertView ?: inflater.inflate(R.layout.global_list_row, viewGroup, false)

        val values = childItems[position]

        val headerView: TextView = v.findViewById(R.id.headerView)

        val relative: RelativeLayout = v.findViewById(R.id.relative)

        val txtInitials = v.findViewById<TextView>(R.id.txt_Initials)
        val subTitleView = v.findViewById<TextView>(R.id.sub_title)

        val colors = activity.resources.getIntArray(R.array.mdcolor_300)

        // A new random colour is picked on each bind, so a row's circle can change colour when it
        // is scrolled back into view.
        val color = colors[Random().nextInt(colors.size)]

        // sub_title is optional; hiding the view when it is absent stops a recycled row from
        // showing an old subtitle.
        if (values.containsKey("sub_title")) {
            subTitleView.visibility = View.VISIBLE
            subTitleView.text = values["sub_title"]
        } else {
            subTitleView.visibility = View.GONE
        }

        // A missing name becomes an empty string, which is passed to both the initials and the
        // header text.
        val name = values["name"] ?: ""

        txtInitials.background = null
        txtInitials.text = FromHtml.getHtmlBoldUnderLine(Utils.separateFullName(name), false, false)
        txtInitials.setTypeface(txtInitials.typeface, Typeface.BOLD)

        val drawables = GradientDrawable()
        drawables.shape = GradientDrawable.OVAL
        drawables.setColor(color)
        txtInitials.background = drawables

        headerView.text = FromHtml.getHtmlBoldUnderLine(name, false, false)

        // The listener captures this row's values map; setting it on every bind replaces any
        // listener a recycled view still carries.
        relative.setOnClickListener {
            val record_name = values["name"]
            if ("BWFromCRMNew" == From) {
                val arrayListTemp = ArrayList<HashMap<String, String>>()
                // Strips JSON-like brackets and quotes, e.g. ["98765 43210","1234567890"] becomes
                // 98765 43210,1234567890, which the tokenizer then splits on commas.
                val number =
                    (values["number"] ?: "").replace("\\[".toRegex(), "").replace("]".toRegex(), "")
                        .replace("\"".toRegex(), "")

                if (number.isNotEmpty()) {
                    // StringTokenizer returns no empty tokens, so ",," adds nothing; spaces inside
                    // a token are kept.
                    val st = StringTokenizer(number, ",")

                    while (st.hasMoreTokens()) {
                        val hashMap = HashMap<String, String>()
                        val title = st.nextToken()
                        hashMap["title"] = title
                        hashMap["sub_title"] = "Mobile"
                        // Every parsed number starts out checked and labelled "Mobile".
                        hashMap["selected"] = "true"
                        arrayListTemp.add(hashMap)
                    }
                }

                // Inflated without a parent because the view is handed to the dialog, which
                // attaches it itself.
                @SuppressLint("InflateParams") val view =
                    inflater.inflate(R.layout.opportunity_call, null)
                val numberLv = view.findViewById<ListView>(R.id.number_list)

                if (arrayListTemp.size > 0) {

                    val alertDialogBuilder = AlertDialog.Builder(activity)
                    alertDialogBuilder.setMessage("Select Numbers to add")
                    alertDialogBuilder.setCustomTitle(Utils.getAlertHeaderView(record_name, activity))
                    alertDialogBuilder.setIcon(R.mipmap.ic_launcher)
                    alertDialogBuilder.setView(view)

                    // Setting Positive "Add" Button
                    alertDialogBuilder.setPositiveButton("Add") { _, _ -> addNumbers(arrayListTemp) }

                    alertDialogBuilder.setNegativeButton(R.string.cancel) { _, _ -> }


                    numberLv.onItemClickListener =
                        AdapterView.OnItemClickListener { _, _, _, _ -> }

                    // show() runs before the adapter is attached, so the positive button already
                    // exists when SimpleAdapterMultiSelect calls getButton on it.
                    dialog = alertDialogBuilder.show()
                    val simpleAdapterMultiSelect = SimpleAdapterMultiSelect(activity, arrayListTemp, dialog)
                    numberLv.adapter = simpleAdapterMultiSelect
                    simpleAdapterMultiSelect.notifyDataSetChanged()

                } else {
                    ToastMsgCustom.ShowWarningMsg(activity, "No Number found with record.")
                }
            } else {

                // If the map has no "id", a null record_id is still put into the intent.
                val record_id =  values["id"]

                // "Call", "Campaign" and "Email" each get their own screen, six CRM-style names
                // share ContactDetailActivity, and any other non-null name goes to
                // DynamicDetailsActivity.
                if (null != parent_module_name) {
                    if (parent_module_name == "Call") {
                        val intent =
                            Intent(activity, CallDetailActivity::class.java)
                        intent.putExtra("record_id", record_id)
                        intent.putExtra("module_name", parent_module_name)
                        intent.putExtra("record_name", record_name)
                        activity.startActivity(intent)

                    } else if (parent_module_name == "Contact" || parent_module_name == "B2c" || parent_module_name == "Bulk" || parent_module_name == "Lead" || parent_module_name == "RefreshMart" || parent_module_name == "Account") {

                        val intent =
                            Intent(activity, ContactDetailActivity::class.java)
                        intent.putExtra("record_id", record_id)
                        intent.putExtra("module_name", parent_module_name)
                        intent.putExtra("record_name", record_name)
                        activity.startActivity(intent)
                    } else if (parent_module_name == "Campaign") {
                        val intent =
                            Intent(activity, CampaignDetailActivity::class.java)
                        intent.putExtra("record_id", record_id)
                        intent.putExtra("module_name", parent_module_name)
                        intent.putExtra("record_name", record_name)
                        activity.startActivity(intent)

                    } else if (parent_module_name == "Email") {
                        val intent =
                            Intent(activity, EmailDetailActivity::class.java)
                        intent.putExtra("record_id", record_id)
                        intent.putExtra("module_name", parent_module_name)
                        intent.putExtra("record_name", record_name)
                        activity.startActivity(intent)
                    } else {
                        val intent =
                            Intent(activity, DynamicDetailsActivity::class.java)
                        intent.putExtra("record_id", record_id)
                        intent.putExtra("module_name", parent_module_name)
                        intent.putExtra("record_name", record_name)
                        activity.startActivity(intent)
                    }
                } else {
                    ToastMsgCustom.ShowErrorMsg(activity, "Module name not exist...!")
                }
            }
        }
        return v
    }

    /**
     * Stores check state as the "selected" string inside the same maps that addNumbers later
     * reads, so ticks made in the dialog flow directly into the result.
     */
    private class SimpleAdapterMultiSelect(val context: Context?, val arrayList: ArrayList<HashMap<String, String>>, val dialog: AlertDialog?) :
        BaseAdapter() {

        override fun getCount(): Int {
            return arrayList.size
        }

        override fun getItem(position: Int): HashMap<String, String> {
            return arrayList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // parent must be non-null when a view is inflated, because its context is used for
            // inflation.
            val view: View = convertView ?: LayoutInflater.from(parent!!.context).inflate(R.layout.spinner_rows_multi_select, parent, false)
            val titleView: TextView? = view.findViewById(R.id.titleView)
            val subTitleView: TextView? = view.findViewById(R.id.subtitleView)
            val checkboxSelect: CheckBox? = view.findViewById(R.id.checkbox_select)
            val relativeLayout: RelativeLayout? = view.findViewById(R.id.RelativeLayout)

            val title = getItem(position)["title"] ?: ""
            val subTitle = getItem(position)["sub_title"] ?: ""
            val selected = getItem(position)["selected"] ?: ""

            try {
                // Masking is tried only for text of at least 10 characters that matches
                // Patterns.PHONE; if masking throws, the raw text is shown instead.
                if (title.length >= 10 && Patterns.PHONE.matcher(title).matches()) {
                    titleView?.text = Utils.ApplyMaskingIfConfigured(
                        context,
                        title.trim { it <= ' ' }.length,
                        title,
                        "MASK_PHONE_NUMBER"
                    )
                } else {
                    titleView?.text = title
                }
            } catch (e: Exception) {
                e.printStackTrace()
                titleView?.text = title
            }

            try {
                // The same masking rule applied to the subtitle, with the same fallback to raw
                // text.
                if (subTitle.length >= 10 && Patterns.PHONE.matcher(subTitle).matches()) {
                    subTitleView?.text = Utils.ApplyMaskingIfConfigured(
                        context,
                        subTitle.trim { it <= ' ' }.length,
                        subTitle,
                        "MASK_PHONE_NUMBER"
                    )
                } else {
                    subTitleView?.text = subTitle
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subTitleView?.text = subTitle
            }

            // The checkbox is reset from the map on each bind, so a recycled row does not keep
            // another number's tick.
            checkboxSelect?.isChecked = selected == "true"

            // A tap on the row toggles both the checkbox and the map entry, then re-evaluates the
            // Add button.
            relativeLayout?.setOnClickListener {
                if (checkboxSelect != null) {
                    if (checkboxSelect.isChecked) {
                        checkboxSelect.isChecked = false
                        getItem(position).put("selected", "false")
                    } else {
                        checkboxSelect.isChecked = true
                        getItem(position).put("selected", "true")
                    }
                }

                disableAdd(arrayList)
            }

            // By the time onClick fires the CheckBox has already toggled itself, so the map is set
            // to match its new state.
            checkboxSelect?.setOnClickListener {
                if (checkboxSelect.isChecked) {
                    getItem(position).put("selected", "true")
                } else {
                    getItem(position).put("selected", "false")
                }
            }

            return view
        }

        // Disables the "Add" button when no number is selected
        private fun disableAdd(arrayList: ArrayList<HashMap<String, String>>) {
            // Counts unselected entries; Add is disabled only when that count equals the list
            // size. For example, with 3 numbers and none checked, count is 3, which equals size 3,
            // so Add is disabled; with one checked, count is 2 and Add is enabled.
            var count = 0
            for (i in arrayList.indices) {
                if (!arrayList[i]["selected"].equals("true")) count++
            }

            dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = (count != arrayList.size)
        }
    }



    /**
     * Empties both lists so getCount returns 0, then redraws the list.
     */
    fun clear() {
        this.parentItems.clear()
        this.childItems.clear()
        notifyDataSetChanged()
    }


    /**
     * Collects the titles whose "selected" is "true", escapes each one through
     * UniversalSingletons, returns the list under "numbers" with RESULT_OK and finishes the host
     * activity. If nothing is selected, an empty list is still returned.
     */
    private fun addNumbers(arrayList: ArrayList<HashMap<String, String>>) {
        val arrayList1 = ArrayList<String?>()


        if (arrayList.isNotEmpty()) {
            for (i in arrayList.indices) {
                if (arrayList[i]["selected"] == "true") {
                    arrayList1.add(UniversalSingletons.escapeSpecialCharsFromNumber(arrayList[i]["title"]))
                }
            }
        }

        val intent = Intent()
        intent.putExtra("numbers", arrayList1 as Serializable)

        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    override fun getSections(): Array<String> {
        return sections
    }

    /**
     * Looks up the letter at the given section index and returns its starting position. With
     * sections ["A","C"] mapped A to 0 and C to 5, section 1 returns 5, while section 2 fails the
     * size check and returns 0.
     */
    override fun getPositionForSection(section: Int): Int {
        try {
            if (hashMap.size > section) {
                val letter: String = sections[section]
                return hashMap[letter]!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Every position reports section 0, whatever letter the row starts with.
     */
    override fun getSectionForPosition(position: Int): Int {
        return 0
    }

}
