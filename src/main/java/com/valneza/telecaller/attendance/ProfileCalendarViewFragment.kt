package com.valneza.telecaller.attendance

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valneza.telecaller.R

class ProfileCalendarViewFragment(private var linkedHashMapsData: ArrayList<LinkedHashMap<*,*>> = arrayListOf()) : Fragment(), CalendarView.GetSelectedDay {

    private lateinit var calendarRecycler: RecyclerView
    private lateinit var adapter: ProfileDataAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_calendar_view, container, false)
        calendarRecycler =  view.findViewById(R.id.calendar_recycler)
        val calendar_view = view.findViewById<CalendarView>(R.id.calendar_view)
        // The constructor value is always replaced here from the arguments bundle, so the fragment
        // needs "OBJECTS_LINKED_HASHMAP" set in its arguments; newInstance alone sets none, and
        // requireArguments() throws without a bundle. A bundle restored after the process was
        // killed gives each row back as a plain map, so each is copied into a LinkedHashMap.
        linkedHashMapsData = ArrayList((requireArguments().getSerializable("OBJECTS_LINKED_HASHMAP") as ArrayList<Map<*, *>>).map { LinkedHashMap(it) })
        // getInt returns 0 when the key is absent, so a missing month or year silently becomes 0.
        var currentMonth = requireArguments().getInt("currentMonth")
        var currentYear = requireArguments().getInt("currentYear")
        // Passing this registers the fragment as the GetSelectedDay callback, so day taps arrive
        // in getSelectedDayData.
        calendar_view.updateCalendar(linkedHashMapsData, currentMonth, currentYear, this)
        calendarRecycler.setHasFixedSize(true)
        calendarRecycler.layoutManager = LinearLayoutManager(activity)
        return view
    }


    companion object{
        fun newInstance(linkedHashMapsData: ArrayList<LinkedHashMap<*, *>>): ProfileCalendarViewFragment{
            return ProfileCalendarViewFragment(linkedHashMapsData)
        }

        /**
         * Wraps a single map into a one-element list.
         */
        fun addLinkHashToArrayList(linkedHashMap: LinkedHashMap<*,*>) : ArrayList<LinkedHashMap<*, *>> {
            val arrayList = arrayListOf<LinkedHashMap<*, *>>()
            arrayList.add(linkedHashMap)
            return arrayList
        }
    }



    override fun getSelectedDayData(linkedHashMap: ArrayList<LinkedHashMap<*, *>>) {
        if(linkedHashMap.size > 0){
            calendarRecycler.visibility = View.VISIBLE
            // A fresh adapter is built per selection; notifyDataSetChanged below then refreshes
            // whichever adapter was last assigned.
            adapter = ProfileDataAdapter(requireActivity(), linkedHashMap,"profile")
            calendarRecycler.adapter = adapter
        }else{
            // An empty day hides the list but keeps the previous adapter attached.
            calendarRecycler.visibility = View.GONE
        }
        val mainLooper: Looper = Looper.getMainLooper()
        Handler(mainLooper).post {
            // No adapter exists yet if only empty days have been selected
            if (::adapter.isInitialized) {
                adapter.notifyDataSetChanged()
            }
        }
    }

}
