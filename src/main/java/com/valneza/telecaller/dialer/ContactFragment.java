/*
 * Shows contacts as a searchable list in a fragment, with the same flow as the call-log tab.
 * newInstance puts the list in the argument bundle, onCreate reads it into a static field, and
 * onCreateView builds DialPadContactAdapter from it and ties the search box to the adapter's
 * filter. refreshList and showPermissionBlock are static and drive the views saved by the latest
 * onCreateView. They switch between the list and a single notice panel whose icon and text they
 * rewrite.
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

public class ContactFragment extends Fragment{
    /**
     * Static, so all instances and the static methods share it; the latest onCreate replaces it.
     */
    private static ArrayList<CallogsList> contactArrayList;
    private static DialPadContactAdapter contactAdapter;
    /**
     * Public as well as static, so code outside this class can reach the list view of the most
     * recently created instance directly.
     */
    public static RecyclerView recyclerView;
    private Context context;
    /**
     * Written by newInstance, so each new fragment replaces the behavior the previous one stored.
     */
    public static BottomSheetBehavior sheetBehaviorObj;
    private EditText inputSearch;
    /**
     * One panel serves both the empty-list and the missing-permission states, and its image and
     * text come from whichever static method ran last.
     */
    private static LinearLayout noContactLayout;
    private static ImageView permissionImgView;
    private static TextView permissionTextView;

    /**
     * The contacts go into the arguments under "arrayList" for onCreate to read back, and the
     * bottom-sheet behavior goes into the static field.
     */
    public static ContactFragment newInstance(ArrayList<CallogsList> contacts, BottomSheetBehavior parentSheetBehaviorObj){
        sheetBehaviorObj = parentSheetBehaviorObj;
        final Bundle bundle = new Bundle();
        bundle.putSerializable("arrayList", contacts);
        final ContactFragment fragment = new ContactFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Acts on the views of the latest onCreateView. A null list or views not yet created throw
     * inside the try, and the exception is printed, leaving the screen unchanged.
     */
    public static void refreshList(ArrayList<CallogsList> callogsLists){
        try{
            // An empty list shows the panel with the empty-list icon and no-contacts text.
            // Otherwise the adapter takes the new list, the view returns to the top, and the
            // adapter is told its whole data set changed.
            if(callogsLists.size() == 0){
                noContactLayout.setVisibility(View.VISIBLE);
                permissionImgView.setImageResource(R.drawable.ic_emptylist);
                permissionTextView.setText(R.string.no_contacts_found);
                recyclerView.setVisibility(View.GONE);
            }else{
                noContactLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                contactAdapter.refreshList(callogsLists);
                recyclerView.scrollToPosition(0);
                contactAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets its own warning icon and contacts-permission text rather than relying on the panel's
     * current content, so it shows the permission message even right after an empty refresh.
     */
    public static void showPermissionBlock(){
        try{
            noContactLayout.setVisibility(View.VISIBLE);
            permissionImgView.setImageResource(R.drawable.ic_warning);
            permissionTextView.setText(R.string.contacts_permission);
            recyclerView.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the list newInstance stored; arguments are used unchecked, so creation must go
        // through newInstance.
        contactArrayList = (ArrayList<CallogsList>) getArguments().getSerializable("arrayList");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dial_pad_tab, container, false);
        noContactLayout = (LinearLayout) view.findViewById(R.id.no_contact_layout);
        inputSearch = (EditText) view.findViewById(R.id.search);
        permissionImgView = (ImageView) view.findViewById(R.id.permission_imgview);
        permissionTextView = (TextView) view.findViewById(R.id.permission_txtview);
        // Built from the list read in onCreate, and it keeps showing those entries until
        // refreshList supplies new ones.
        contactAdapter = new DialPadContactAdapter(context, contactArrayList);
        recyclerView = (RecyclerView) view.findViewById(R.id.dialpad_tab_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(contactAdapter);
        recyclerView.scrollToPosition(0);
        if(inputSearch != null){
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    /* Needed */
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each edit re-filters on the full text in the box, so deleting a character
                    // widens the results again.
                    contactAdapter.getFilter().filter(inputSearch.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    /* Needed */
                }
            });
        }
        return view;
    }
}
