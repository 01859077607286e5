/*
 * Shows the device call log as a searchable list inside a fragment, and lets other code swap the
 * list's contents or show a notice panel through static methods. newInstance packs the entries
 * into the argument bundle, onCreate unpacks them into a static field, and onCreateView builds the
 * adapter from that field and wires the search box to the adapter's filter. The views and adapter
 * are held in static fields. refreshList and showPermissionBlock therefore act on whichever
 * instance last ran onCreateView, and before any instance has, they have no effect.
 */
package com.valneza.telecaller.dialer;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.models.CallogsList;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

public class CallLogFragment extends Fragment {
    /**
     * Static, so every instance and the static refresh methods share one list, and each onCreate
     * overwrites it.
     */
    private static ArrayList<CallogsList> callLogLists;
    private Context context;
    /**
     * Set by newInstance rather than per instance, so creating another fragment replaces the
     * behavior stored by the previous one.
     */
    public static BottomSheetBehavior sheetBehaviorObj;
    private EditText inputSearch;
    private static RecyclerView recyclerCallLog;
    private static DialPadCallLogsAdapter callLogsAdapter;
    private static LinearLayout permissionLayout;
    private static TextView permissionTextView;
    private static ImageView permissionImgView;

    /**
     * The entries travel in the argument bundle under "arrayList", while the bottom-sheet behavior
     * is not bundled but goes into the static field.
     */
    public static CallLogFragment newInstance(ArrayList<CallogsList> contacts, BottomSheetBehavior parentSheetBehaviorObj){
        sheetBehaviorObj = parentSheetBehaviorObj;
        final Bundle bundle = new Bundle();
        bundle.putSerializable("arrayList", contacts);
        final CallLogFragment fragment = new CallLogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the list that newInstance stored, so the fragment must be created through
        // newInstance; the arguments are read without a check.
        callLogLists = (ArrayList<CallogsList>) getArguments().getSerializable("arrayList");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_log, container, false);
        permissionLayout = (LinearLayout) view.findViewById(R.id.permission_layout);
        inputSearch = (EditText) view.findViewById(R.id.search);
        recyclerCallLog = (RecyclerView) view.findViewById(R.id.recycler_call_log);
        permissionImgView = (ImageView) view.findViewById(R.id.permissionImgView);
        permissionTextView = (TextView) view.findViewById(R.id.permissionTextView);
        recyclerCallLog.setHasFixedSize(true);
        recyclerCallLog.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Built on the list from onCreate, so it shows the entries passed to newInstance until
        // refreshList hands it a new list.
        callLogsAdapter = new DialPadCallLogsAdapter(context, callLogLists);
        recyclerCallLog.setAdapter(callLogsAdapter);
        recyclerCallLog.scrollToPosition(0);
        if(inputSearch != null){
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    /* Needed */
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters on the whole current text of the box at every change, not just the
                    // edited characters; typing "98" filters on "9" and then on "98".
                    callLogsAdapter.getFilter().filter(inputSearch.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    /* Needed */
                }
            });
        }
        return view;
    }

    /**
     * Callable without an instance; it works on the views from the most recent onCreateView. Any
     * exception, such as from a null list or views not yet created, is caught and printed, and the
     * call then changes nothing.
     */
    public static void refreshList(ArrayList<CallogsList> callogsLists){
        try{
            // A non-empty list replaces the adapter's data and shows the list scrolled to the top.
            // An empty one hides the list and turns the notice panel into an empty-history
            // message.
            if(callogsLists.size() > 0){
                permissionLayout.setVisibility(View.GONE);
                recyclerCallLog.setVisibility(View.VISIBLE);
                callLogsAdapter.refreshList(callogsLists);
                recyclerCallLog.scrollToPosition(0);
                callLogsAdapter.notifyDataSetChanged();
            }else{
                permissionLayout.setVisibility(View.VISIBLE);
                recyclerCallLog.setVisibility(View.GONE);
                permissionImgView.setImageResource(R.drawable.ic_emptylist);
                permissionTextView.setText(R.string.no_call_history_found);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only flips visibility: the image and text keep whatever the layout or an earlier empty
     * refresh set, so after an empty refresh this panel still shows the no-call-history message.
     */
    public static void showPermissionBlock(){
        try{
            permissionLayout.setVisibility(View.VISIBLE);
            recyclerCallLog.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
