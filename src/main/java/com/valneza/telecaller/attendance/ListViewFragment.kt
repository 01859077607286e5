package com.valneza.telecaller.attendance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valneza.telecaller.R

/**
 * The no-argument constructor is kept because the framework recreates fragments through it; the
 * list and the route are then read back from the arguments.
 */
class ListViewFragment() : Fragment() {

    private lateinit var recyclerListView: RecyclerView
    private var route: String = ""
    private var linkedHashMapsData: ArrayList<LinkedHashMap<*, *>> = ArrayList()

    /**
     * Values passed here are also saved to arguments, so they survive recreation.
     */
    constructor(
        linkedHashMapsData: ArrayList<LinkedHashMap<*, *>>,
        route: String
    ) : this() {
        this.linkedHashMapsData = linkedHashMapsData
        this.route = route
        arguments = Bundle().apply {
            putSerializable("OBJECTS_LINKED_HASHMAP", linkedHashMapsData)
            putString("route", route)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A bundle restored after the process was killed gives each row back as a plain map.
        val rows = requireArguments().getSerializable("OBJECTS_LINKED_HASHMAP") as ArrayList<Map<*, *>>
        linkedHashMapsData = ArrayList(rows.map { LinkedHashMap(it) })
        route = requireArguments().getString("route", "")
    }

    /**
     * This is an instance method, so a fragment must already exist to call it; it returns a new
     * fragment and leaves this one unchanged.
     */
    fun newInstance(
        linkedHashMapsData: ArrayList<LinkedHashMap<*, *>>,
        route: String
    ): ListViewFragment {
        return ListViewFragment(linkedHashMapsData, route)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.fragment_list_view, container, false)
        recyclerListView = view.findViewById(R.id.dataHolderRecyclerView)
        recyclerListView.setHasFixedSize(true)
        val viewAdapter: RecyclerView.Adapter<*>
        // Without an attached activity no adapter is set and the list stays blank.
        if (activity != null) {
            viewAdapter = ProfileDataAdapter(requireActivity(), linkedHashMapsData, route)
            recyclerListView.adapter = viewAdapter
            viewAdapter.notifyDataSetChanged()

        }

        return view
    }
}
