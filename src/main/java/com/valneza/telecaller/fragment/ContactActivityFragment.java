/*
 * Shows a list panel for one record, identified by the record id, module name and record name that
 * newInstance stores in the fragment arguments. The list uses a text view as its empty view, which
 * reads a please-wait message, and the host window is marked secure when the stored flag asks for
 * it.
 */
package com.valneza.telecaller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valneza.telecaller.APIServices.SubPanel;
import com.valneza.telecaller.R;
import com.valneza.telecaller.singleton.MySharedPreference;

public class ContactActivityFragment extends Fragment {
    MySharedPreference myPreference;
    // the fragment initialization parameters
    private static final String Record_Id = "record_id";
    private static final String Module_Name = "module_name";
    private static final String Record_Name = "record_name";

    private String record_id;
    private String module_name;
    private String record_name;
    private TextView emptyText;
    private ListView listView;
    private SubPanel Subpanel_Record;

    public ContactActivityFragment() {
        // Required empty public constructor
    }

    /**
     * Passing values through the arguments lets them survive when the fragment manager re-creates
     * the fragment with the no-argument constructor.
     */
    public static ContactActivityFragment newInstance(String record_id, String
            module_name, String record_name) {
        ContactActivityFragment all_activity_fragment = new ContactActivityFragment();
        Bundle args = new Bundle();
        args.putString(Record_Id, record_id);
        args.putString(Module_Name, module_name);
        args.putString(Record_Name, record_name);
        all_activity_fragment.setArguments(args);
        return all_activity_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference =MySharedPreference.getInstance(getActivity());
        if (getActivity()!= null)
            getActivity().setTheme(myPreference.getDataInt("Theme"));
        // A retained instance is kept across configuration changes, so onCreate does not run again
        // on rotation and the fields keep their values.
        setRetainInstance(true);
        if (getArguments() != null) {
            record_id = getArguments().getString(Record_Id);
            module_name = getArguments().getString(Module_Name);
            record_name = getArguments().getString(Record_Name);
        }
        Subpanel_Record = new SubPanel().getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_activity, container, false);
        //Flag Secure as Screenshot Prevention
        if (myPreference.getBooleanData("APP_SCREEN_SECURED") && getActivity() != null) {
            // The flag is set on the host activity's window, so it stays in effect for the whole
            // activity after this fragment is gone. Nothing here clears it.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        listView = view.findViewById(R.id.subPanel);
        emptyText = view.findViewById(R.id.empty_text_view);
        // The list shows emptyText whenever it has no adapter or no items.
        listView.setEmptyView(emptyText);
        emptyText.setText(R.string.please_wait);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
