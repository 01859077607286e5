/*
 * Lists attendance report rows. Each row is a map with a "name" and an "attendance_status" value
 * holding JSON array text. getView shows the name and parses that array into maps for a
 * CountCellViewForReport adapter on the row's RecyclerView. The filter matches rows by name
 * without regard to case, always searching the full original list, and publishResults swaps the
 * visible items and notifies the list.
 */
package com.valneza.telecaller.attendance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valneza.telecaller.R
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException

class AttendanceReportListAdapter(context: Context, items: ArrayList<HashMap<String, String>>) : BaseAdapter(), Filterable {

    private var items: ArrayList<HashMap<String, String>>
        private set
    private val context: Context
    private var inflater: LayoutInflater?
    private val filter: Filter
    /**
     * The same list object the adapter was created with. Filtering reads only from it, and
     * publishResults replaces items but never this list.
     */
    private val allItems: ArrayList<HashMap<String, String>> = items

    init {
        this.context = context
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.items = items
        filter = object : Filter() {
            // For example, "ra" keeps "Ravi" and "Kiran", because both sides are uppercased before
            // the contains check.
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val results = FilterResults()
                val dataArray = ArrayList<HashMap<String, String>>()
                // An empty constraint returns the full list the adapter was created with, with
                // nothing removed.
                if (constraint.isEmpty()) {
                    results.values = allItems
                    results.count = allItems.size
                } else {
                    for (item in allItems) {
                        // Case-insensitive match on the name
                        val nameValue = if (item.containsKey("name")) item["name"] else ""
                        if (nameValue != null && nameValue.uppercase(Locale.getDefault())
                                .contains(constraint.toString().uppercase(Locale.getDefault()))
                        ) {
                            dataArray.add(item)
                        }
                    }
                    results.values = dataArray
                    results.count = dataArray.size
                }
                return results
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // The cast relies on values always being set to an ArrayList by performFiltering
                // above.
                this@AttendanceReportListAdapter.items = results.values as ArrayList<HashMap<String, String>>
                notifyDataSetChanged()
            }
        }
    }

    override fun getCount(): Int {
        // Counts the filtered items, not allItems.
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is the position, so ids change after filtering.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder = ViewHolder()
        var view = convertView

        // A recycled row view is reused, and inflation happens only when none is given.
        if (view == null) {
            view = inflater!!.inflate(R.layout.attendance_report_list_adapter, parent, false)
        }

        holder.nameView = view.findViewById(R.id.name)

        holder.recyclerView = view.findViewById(R.id.recyclerview)

        val name = if (items[position].containsKey("name")) items[position]["name"] else ""
        holder.nameView?.text = name

        val attributesList: ArrayList<HashMap<String, String>> =
            ArrayList<HashMap<String, String>>()

        try {
            // A missing status becomes "". JSONArray then throws JSONException, which is caught,
            // so setAdapter is skipped and a recycled row keeps the adapter it had before.
            val dataArray = JSONArray(items[position]["attendance_status"] ?: "")
            val length = dataArray.length()

            for (x in 0 until length) {
                val datalist: HashMap<String, String> =
                    HashMap<String, String>()

                val obj = dataArray.getJSONObject(x)
                val keys = obj.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val `val` = obj.getString(key)
                    // Each value is stored as a string, and nested JSON becomes text.
                    datalist[key] = `val`
                }
                attributesList.add(datalist)
            }

            // Set up the RecyclerView adapter

            val label:String = name ?: ""
            // The row's name is passed as the cell adapter's label.
            val cellViewAdapter = CountCellViewForReport(context, attributesList,label)
            holder.recyclerView?.setAdapter(cellViewAdapter)

        } catch (e: JSONException) {
            e.printStackTrace()
        }



        return view
    }

    override fun getFilter(): Filter {
        return filter
    }

    class ViewHolder {
        var nameView: TextView? = null
        var recyclerView:RecyclerView?=null
    }
}
