package com.valneza.telecaller.activity.dynamicList

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag-to-reorder callback: moves are reported to the listener by adapter position, and rows
 * implementing ItemTouchHelperViewHolder are told when a drag starts and ends.
 */
class DragRVTouchHelper(
    private val listener: DragRVTouchHelperListener,
    private val dragDirs: Int,
    private val swipeDirs: Int
) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(dragDirs, swipeDirs)

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // bindingAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
        // updating, and the listener then receives -1.
        listener.onMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        // Returning true tells ItemTouchHelper the move is done, so the listener has to move the
        // item in its data and notify the adapter.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // When the row returns to idle, viewHolder is null and the end of the drag is reported
        // through clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is ItemTouchHelperViewHolder) {
            viewHolder.onItemSelected(viewHolder.bindingAdapterPosition)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is ItemTouchHelperViewHolder) {
            viewHolder.onItemClear(viewHolder.bindingAdapterPosition)
        }
    }

    interface DragRVTouchHelperListener {
        fun onMove(fromPosition: Int, toPosition: Int)
    }

    interface ItemTouchHelperViewHolder {
        fun onItemSelected(adapterPosition: Int)
        fun onItemClear(adapterPosition: Int)
    }
}
