/*
 * Shows a filterable list of fields with checkboxes and caps the checked count at the stored
 * LISTVIEW_MAXIMUM_FIELDS value. The filter searches finalOrderingFieldsList, which starts as the
 * same list object as orderingFieldsList, and swaps the matches into orderingFieldsList. Binding,
 * clicks and getSelected then work on that shown subset. Row and checkbox clicks both update the
 * field's isSelected flag and the running itemsSelected count, and the view holder tints its card
 * as the touch helper reports it selected or cleared.
 */
package com.valneza.telecaller.activity.dynamicList

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valneza.telecaller.R
import com.valneza.telecaller.singleton.MySharedPreference
import com.valneza.telecaller.util.Utils

import java.util.Locale

class DraggableAdapter(private val context: Context, private var orderingFieldsList: ArrayList<FieldsList>) :
    RecyclerView.Adapter<DraggableAdapter.DragRVViewHolder>(), Filterable {

    private val myPreference: MySharedPreference = MySharedPreference.getInstance(context)
    private var finalOrderingFieldsList: ArrayList<FieldsList> = orderingFieldsList
    private val maxItemsAllowed = myPreference.getDataInt("LISTVIEW_MAXIMUM_FIELDS")
    /**
     * This is counted once, here, from the fields already marked selected, and after that only
     * clicks change it, so swapping in filter results does not recount it.
     */
    private var itemsSelected = getSelectedCounts()

    private val myFilter: Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filteredStates = ArrayList<FieldsList>()
            val filterResults = FilterResults()
            // An empty query restores the full list, and any other query keeps fields whose
            // display_name contains it ignoring case, so "ph" matches "Phone".
            if (constraint.isEmpty()) {
                filterResults.values = finalOrderingFieldsList
                filterResults.count = finalOrderingFieldsList.size
            } else {
                for (field in finalOrderingFieldsList) {
                    if (field.display_name.uppercase(Locale.getDefault()).contains(
                            constraint.toString().uppercase(Locale.getDefault())
                        )
                    ) filteredStates.add(field)
                }
                filterResults.values = filteredStates
                filterResults.count = filteredStates.size
            }
            return filterResults
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // The cast holds because both branches of performFiltering store an
            // ArrayList<FieldsList> in values.
            orderingFieldsList = results.values as ArrayList<FieldsList>
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter = myFilter

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DragRVViewHolder {
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly.
        val view = LayoutInflater.from(context).inflate(viewType, viewGroup, false)
        return DragRVViewHolder(view)
    }

    override fun onBindViewHolder(dragRVViewHolder: DragRVViewHolder, position: Int) {
        val fields = orderingFieldsList[position]

        // The checked-change listener is removed before isChecked is restored, so a recycled row's
        // old callback cannot fire.
        dragRVViewHolder.checkDragItem!!.setOnCheckedChangeListener(null)
        // The row's click handler reads the checkbox back from this tag.
        dragRVViewHolder.lvMain.tag = dragRVViewHolder.checkDragItem
        dragRVViewHolder.dragItemName.text = fields.display_name
        dragRVViewHolder.checkDragItem!!.buttonTintList = ColorStateList.valueOf(
            ContextCompat.getColor(this.context, myPreference.getDataInt("THEME_COLOR_PRIMARY"))
        )
        dragRVViewHolder.checkDragItem!!.isChecked = fields.isSelected
        // A row click toggles the box: unchecking always decrements the count, while checking
        // succeeds only below maxItemsAllowed, so with a limit of 5 and 5 selected the box stays
        // unchecked and MAX_FIELD_ERROR is shown.
        dragRVViewHolder.lvMain.setOnClickListener { view ->
            if ((view.tag as CheckBox).isChecked) {
                dragRVViewHolder.checkDragItem!!.isChecked = false
                fields.isSelected = false
                itemsSelected--
            } else {
                if (itemsSelected < maxItemsAllowed) {
                    dragRVViewHolder.checkDragItem!!.isChecked = true
                    fields.isSelected = true
                    itemsSelected++
                } else {
                    dragRVViewHolder.checkDragItem!!.isChecked = false
                    fields.isSelected = false
                    Utils.GetFieldsErrorString(context, view, "MAX_FIELD_ERROR")
                }
            }
        }
        // A click on the checkbox itself has already toggled it, so isChecked here is the new
        // state, the reverse of the row handler's test, and the same limit check then keeps or
        // reverts the check.
        dragRVViewHolder.checkDragItem!!.setOnClickListener { view ->
            if (!dragRVViewHolder.checkDragItem!!.isChecked) {
                dragRVViewHolder.checkDragItem!!.isChecked = false
                fields.isSelected = false
                itemsSelected--
            } else {
                if (itemsSelected < maxItemsAllowed) {
                    dragRVViewHolder.checkDragItem!!.isChecked = true
                    fields.isSelected = true
                    itemsSelected++
                } else {
                    dragRVViewHolder.checkDragItem!!.isChecked = false
                    fields.isSelected = false
                    Utils.GetFieldsErrorString(context, view, "MAX_FIELD_ERROR")
                }
            }
        }
    }

    /**
     * Returns a one-element list holding a single map from field name to its index in the shown
     * list, in list order, so selected fields at 0 and 2 give {a=0, c=2}, and a repeated name
     * keeps its last index.
     */
    fun getSelected(): ArrayList<LinkedHashMap<String, String>> {
        val fieldList = ArrayList<LinkedHashMap<String, String>>()
        val fields = LinkedHashMap<String, String>()
        for (count in orderingFieldsList.indices) {
            val temp = orderingFieldsList[count]
            if (temp.isSelected)
                fields[temp.name] = count.toString()
        }
        fieldList.add(fields)
        return fieldList
    }

    private fun getSelectedCounts(): Int {
        var count = 0
        for (temp in orderingFieldsList) if (temp.isSelected) count++
        return count
    }

    override fun getItemCount(): Int =
        if (orderingFieldsList.size > 0)
            orderingFieldsList.size
        else 0

    /**
     * Greys the card while the touch helper reports the row selected and turns it white again when
     * the helper clears it.
     */
    class DragRVViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), DragRVTouchHelper.ItemTouchHelperViewHolder {
        val dragItemName: TextView = itemView.findViewById(R.id.drag_item_name)
        var checkDragItem: CheckBox? = itemView.findViewById(R.id.checkDragItem)
        private val layoutContainer: LinearLayout = itemView.findViewById(R.id.drag_foreground_container)
        private val cardMain: CardView = itemView.findViewById(R.id.CardMain)
        val lvMain: LinearLayout = itemView.findViewById(R.id.lvMain)
        private var selectedItemPosition: Int = 0

        init {
            lvMain.tag = checkDragItem
        }

        override fun onItemSelected(adapterPosition: Int) {
            selectedItemPosition = adapterPosition + 1
            cardMain.setCardBackgroundColor(Color.LTGRAY)
        }

        override fun onItemClear(adapterPosition: Int) {
            cardMain.setCardBackgroundColor(Color.WHITE)
        }
    }

    /**
     * Every row shares one layout, and its resource id also serves as the view type that
     * onCreateViewHolder inflates.
     */
    override fun getItemViewType(position: Int): Int = R.layout.draggable_items_view

    /**
     * Ids are plain positions, so the same id points to a different field after filtering.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Only the checkbox listener is cleared here, because the row listener is replaced on the next
     * bind.
     */
    override fun onViewRecycled(holder: DragRVViewHolder) {
        holder.checkDragItem?.setOnClickListener(null)
        super.onViewRecycled(holder)
    }

    /**
     * This clears the shown list in place, so while no non-empty filter is applied,
     * finalOrderingFieldsList and the list passed to the constructor, which are the same object,
     * are emptied too.
     */
    fun clear() {
        orderingFieldsList.clear()
    }
}
