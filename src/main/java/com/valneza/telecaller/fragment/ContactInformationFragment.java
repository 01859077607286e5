/*
 * Builds a detail screen for one record: it loads the module's field layout (from an in-memory
 * cache or the local database), creates one labelled row per field inside layout1, and then parses
 * the JSON response handed in through the arguments to fill every row. Each row and its divider
 * are also kept in allViews, which SetRecordDetails walks, reading view tags to decide how each
 * value is shown. Multi-value fields (phones, emails, addresses, tags, multi-selects, files,
 * comments, rich text) get a container that dedicated builders fill. Most list builders show two
 * entries plus a read-more toggle that rebuilds the list. The layout params must exist before
 * createForm runs, and every row must exist before getRecordDetails fills them, so onCreateView
 * keeps that order.
 */
package com.valneza.telecaller.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.CallDetailActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.activity.details.EmailDetailActivity;
import com.valneza.telecaller.callRecordings.CallRecording;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.inLineEdit.InLineEdit;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.singleton.Cache;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.singleton.TagModuleConcept;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.userList.UserViewModel;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.valneza.telecaller.util.ValidateDependentFields;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding one record's field list; build it with newInstance so the record id, module
 * name and raw response reach onCreate through the arguments bundle. The host can receive a
 * callback after parsing through the CallShowcaseAndPermission interface declared at the end.
 */
public class ContactInformationFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; both sides must use the same
     * constants, or the three string fields stay null.
     */
    private static final String Record_Id = "record_id";
    private static final String Module_Name = "module_name";
    private static final String Response = "response";
    /**
     * The three argument values. response is the raw JSON text parsed in getRecordDetails, and
     * module_name also builds the layout cache key; if arguments are missing, module_name is null
     * and the key becomes the text "nulldetail".
     */
    private String record_id;
    private String module_name;
    private String response;
    /**
     * Local database, used for the field layout, singular module names and the convertLead_fields
     * row count. It is assigned in onCreateView before createForm reads from it.
     */
    private DBDynamicForm db;
    /**
     * Turns user ids into full names for relate fields on the User module and for comment authors.
     * Callers check it for null before use.
     */
    private UserViewModel userViewModel;
    private MySharedPreference myPreference;
    private LinearLayout layout1;
    /**
     * Mirrors the children of layout1 in the same order: a one-pixel divider View followed by the
     * row LinearLayout, except multi-tag rows, which are pushed to the front. It is final and
     * survives the retained instance, so onCreateView clears it before each rebuild.
     */
    private final List<View> allViews = new ArrayList<>();
    private TextView emptyText;
    private RelativeLayout rl_converted;
    /**
     * Views in the lead-conversion block of the inflated layout. setConvertLeadData shows or hides
     * them and SetRecordDetails sets their click handlers.
     */
    private TextView tv_converted_account_label, tv_converted_contact_label, tv_converted_opportunity_label, tv_converted_account, tv_converted_contact, tv_converted_opportunity;
    /**
     * Ids of the records a converted lead produced, overwritten for each record in
     * SetRecordDetails. The three click listeners read these fields when tapped, not when created,
     * so they always use the last stored values.
     */
    private String account_id, contact_id, opportunity_id;
    /**
     * Shared layout params built once in onCreateView. Label and value have zero width with
     * weights 1 and 2, so the value column gets about two thirds of a row, e.g. 300 px splits
     * roughly 100/200 before margins. view_params is one pixel tall, which makes each divider a
     * thin line.
     */
    private LinearLayout.LayoutParams params, params_label, params_value, params_value_multifield, view_params;
    /**
     * Parsed records; getRecordDetails adds at most one map. The list stays empty when the
     * response carries an error_message, so the SetRecordDetails loop then does nothing.
     */
    private ArrayList<HashMap<String, String>> arrayListAccounts = new ArrayList<>();
    /**
     * Field name to display text for the current record. It holds "id", "module_name" and one
     * entry per name_value_list key. Comment, email and link handlers read it later, when clicked.
     */
    private HashMap<String, String> mapAccounts;
    /**
     * Text of the multi-field entry being built. It is a field, not a local, so its value carries
     * over from one entry to the next inside CreateViewForMultiField.
     */
    private String set_multifield_text;

    /**
     * Entry lists for the multi-value fields. The address list comes from
     * multi_fields.hiddenAddress. The email and phone lists come from the email_json and
     * phone_json values first, then from hiddenEmail and hiddenPhone when those give nothing.
     */
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_address = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_phone = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> arrayList_multi_fields_email = new ArrayList<>();

    /**
     * Stores the three strings in the arguments bundle rather than in fields, so they are still
     * there when the system recreates the fragment and calls onCreate again.
     */
    public static ContactInformationFragment newInstance(String record_id, String module_name, String response) {
        ContactInformationFragment contactInformationFragment = new ContactInformationFragment();
        Bundle args = new Bundle();
        args.putString(Record_Id, record_id);
        args.putString(Module_Name, module_name);
        args.putString(Response, response);
        contactInformationFragment.setArguments(args);
        return contactInformationFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the saved theme resource id stored under "Theme" and applies it to the host
        // activity before any view of this fragment is inflated.
        myPreference = MySharedPreference.getInstance(getActivity());
        if (getActivity() != null)
            getActivity().setTheme(myPreference.getDataInt("Theme"));
        // The retained instance keeps the parsed fields across configuration changes; onCreateView
        // still rebuilds all views and refills allViews from scratch.
        setRetainInstance(true);
        // Without arguments the fields stay null. A null response then takes the failure branch in
        // getRecordDetails, which shows the "Unable to fetch records Details" dialog.
        if (getArguments() != null) {
            record_id = getArguments().getString(Record_Id);
            module_name = getArguments().getString(Module_Name);
            response = getArguments().getString(Response);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LayoutInflater contextThemeWrapper = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.AppTheme1));
        View rootView = contextThemeWrapper.inflate(R.layout.fragment_contact_info, container, false);
        // When the APP_SCREEN_SECURED preference is true, FLAG_SECURE is set on the whole activity
        // window. That stops screenshots and display on non-secure screens for every fragment in
        // it, not only this one.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED") && getActivity() != null)
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // The ViewModel is scoped to this fragment through ViewModelProvider(this). getInstance is
        // then called with the application before any name lookup happens.
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        userViewModel.getInstance(getActivity().getApplication());
        // These params are shared by every row, so they must be created before createForm. Margins
        // given to setMargins are raw pixels, not dp, so spacing looks different across screen
        // densities.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_label = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        params_value = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
        params_value_multifield = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Wrap-content width with a height of one pixel; createTextViewRow uses it for the grey
        // divider above or below each row.
        view_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        params.setMargins(11, 11, 11, 11);
        params_value.setMargins(30, 15, 15, 15);
        params_label.setMargins(30, 15, 15, 15);
        params_value_multifield.setMargins(14, 15, 15, 15);
        // Parent of all generated rows and dividers; createTextViewRow appends to it, or inserts
        // at index 0 for multi-tag fields.
        layout1 = rootView.findViewById(R.id.layout1);

        rl_converted = rootView.findViewById(R.id.rl_convert);
        tv_converted_account_label = rootView.findViewById(R.id.converted_account_label);
        tv_converted_contact_label = rootView.findViewById(R.id.converted_contact_label);
        tv_converted_opportunity_label = rootView.findViewById(R.id.converted_opportunity_label);

        tv_converted_account = rootView.findViewById(R.id.converted_account);
        tv_converted_contact = rootView.findViewById(R.id.converted_contact);
        tv_converted_opportunity = rootView.findViewById(R.id.converted_opportunity);
        emptyText = rootView.findViewById(R.id.empty_text_view);

        // Must be assigned before createForm, which falls back to db.getLayout on a cache miss.
        db = DBDynamicForm.getInstance(getActivity());
        // The retained instance still holds the views from the last onCreateView. Without this
        // clear, SetRecordDetails would walk detached old rows as well as the new ones.
        allViews.clear();
        // createForm builds the rows, then parses the response and fills them, so most values are
        // set before the view is returned. Multi-phone, multi-email and multi-address lists wait
        // for the first layout pass.
        createForm();
        return rootView;
    }

    /**
     * Gets the detail layout (a list of maps with keys such as type, name, id_name, display_label,
     * module, options, function, readonly and access) and creates one row per entry in list order.
     * A non-empty list is stored in the LRU cache so the next screen for the same module skips the
     * database. An empty list shows the no-layout message, yet the response is still parsed.
     */
    private void createForm() {
        ArrayList<HashMap<String, Object>> arrayList;
        // Cache key is the module name plus "detail", e.g. "Lead" gives "Leaddetail". The cached
        // object is cast back to the list type without a check.
        if (Cache.getInstance().getLru().get(module_name + "detail") != null)
            arrayList = (ArrayList<HashMap<String, Object>>) Cache.getInstance().getLru().get(module_name + "detail");
        else
            arrayList = db.getLayout(module_name, "detail");
        // The list is put back under the same key even when it came from the cache, so cache and
        // database results are handled alike.
        if (arrayList.size() > 0) {
            Cache.getInstance().getLru().put(module_name + "detail", arrayList);
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_layout_kept);
        }

        String display_label, view_type, name, id_name, relate_module, options, function, readonly, access;
        // Rows appear in layout order, except multi-tag rows, which createTextViewRow inserts at
        // the top.
        for (int i = 0; i < arrayList.size(); i++) {
            HashMap<String, Object> map = arrayList.get(i);
            // Each attribute missing from the map becomes "". A key that is present with a null
            // value becomes the text "null", because String.valueOf turns a null object into
            // "null".
            view_type = map.containsKey("type") ? String.valueOf(map.get("type")) : "";
            name = map.containsKey("name") ? String.valueOf(map.get("name")) : "";
            id_name = map.containsKey("id_name") ? String.valueOf(map.get("id_name")) : "";
            display_label = map.containsKey("display_label") ? String.valueOf(map.get("display_label")) : "";
            relate_module = map.containsKey("module") ? String.valueOf(map.get("module")) : "";
            options = map.containsKey("options") ? String.valueOf(map.get("options")) : "";
            function = map.containsKey("function") ? String.valueOf(map.get("function")) : "";
            readonly = map.containsKey("readonly") ? String.valueOf(map.get("readonly")) : "";
            access = map.containsKey("access") ? String.valueOf(map.get("access")) : "";

            // A relate field named team_id is handled under the name team_set_id from here on.
            // SetRecordDetails then shows team names through Utils.GetTeamName for that name.
            if (view_type.equals("relate") && "team_id".equals(name))
                name = "team_set_id";


            // The listed types need several child views or chips, so they get an empty container
            // LinearLayout that SetRecordDetails later hands to a builder. Every other type gets a
            // single value TextView.
            switch (view_type) {
                case "multi-phone":
                case "multi-email":
                case "file":
                case "custom-file":
                case "multi-select":
                case "multi-tag":
                case "multi-address":
                case "rich-text":
                case "comment":
                    // Fresh container for this field; createTextViewRow sets its tags, id and
                    // weight and adds it as the value column.
                    LinearLayout layout = new LinearLayout(requireActivity());
                    createTextViewRow(name + "_label", name, access, view_type, display_label, options, relate_module, id_name, layout, function, map, readonly);
                    break;
                default:
                    // A null container tells createTextViewRow to build the TextView-plus-pencil
                    // value column instead.
                    createTextViewRow(name + "_label", name, access, view_type, display_label, options, relate_module, id_name, null, function, map, readonly);
                    break;
            }
        }
        // Runs only after every row exists, because filling the values walks allViews.
        getRecordDetails();
    }

    /**
     * Creates one horizontal row: a label on the left and, on the right, either a value TextView
     * with a hidden pencil icon inside a RelativeLayout, or the given container. A one-pixel
     * divider is added with it. Field metadata is stored as view tags, and SetRecordDetails,
     * InLineEdit and the builders read those tags back, so every tag read later with toString must
     * be set here.
     */
    @SuppressLint("ResourceType")
    public void createTextViewRow(String id_label, String name, String access, String view_type, String display_label, String options, String relate_module, String id_name, LinearLayout l_layout, String function, HashMap<String, Object> map_DynamicFormLayout, String readonly) {
        @SuppressLint("RtlHardcoded")
        LinearLayout l_layout_parent = new LinearLayout(getActivity());
        l_layout_parent.setOrientation(LinearLayout.HORIZONTAL);
        // The row's fieldAccess tag is what SetRecordDetails passes to Utils.RestrictFieldsAccess.
        // The dom, relate and table tags are blank at this level because only the value views need
        // them.
        l_layout_parent.setTag(R.id.view_type, view_type);
        l_layout_parent.setTag(R.id.name, name);
        l_layout_parent.setTag(R.id.fieldAccess, access);
        l_layout_parent.setTag(R.id.dom_name, "");
        l_layout_parent.setTag(R.id.relate_module, "");
        l_layout_parent.setTag(R.id.table_name, "");
        l_layout_parent.setTag(R.id.display_label, display_label);
        l_layout_parent.setTag(R.id.function, function);
        l_layout_parent.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        relativeLayout.setGravity(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams layoutParams_iconic = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Pencil icon, hidden at first. It is not found by walking the row: the value TextView
        // keeps a reference to it in its tvname tag, and InLineEdit.handleInlineEdit gets it from
        // there.
        IconicsTextView txt_edit = new IconicsTextView(getActivity());
        txt_edit.setText(R.string.faw_pencil);
        txt_edit.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary));
        txt_edit.setVisibility(View.GONE);
        txt_edit.setTextSize(14);
        txt_edit.setPadding(12, 5, 50, 20);
        txt_edit.setTag(R.id.view_type, view_type);
        txt_edit.setTag(R.id.name, name);
        txt_edit.setTag(R.id.fieldAccess, access);
        txt_edit.setTag(R.id.dom_name, options);
        txt_edit.setTag(R.id.relate_module, relate_module);
        txt_edit.setTag(R.id.table_name, id_name);
        txt_edit.setTag(R.id.display_label, display_label);
        txt_edit.setTag(R.id.function, function);
        txt_edit.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Label view. Its view_type tag is "-1" and its name has the "_label" suffix, so the
        // filling code, which skips "-1" views and names ending in "_label", never writes a value
        // into a label.
        TextView blueBoldTextView = new TextView(getActivity());
        blueBoldTextView.setId(View.generateViewId());
        blueBoldTextView.setText(FromHtml.getHtmlBoldUnderLine(display_label, false, false));
        blueBoldTextView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorGreyishRed));
        blueBoldTextView.setTag(R.id.view_type, "-1");
        blueBoldTextView.setTag(R.id.name, id_label);
        blueBoldTextView.setTag(R.id.fieldAccess, access);
        blueBoldTextView.setTag(R.id.dom_name, "");
        blueBoldTextView.setTag(R.id.relate_module, "");
        blueBoldTextView.setTag(R.id.table_name, "");
        Utils.generalizeFont(blueBoldTextView, getActivity());
        blueBoldTextView.setTag(R.id.function, function);

        // The label goes in first so it sits left of the value column under params_label.
        l_layout_parent.addView(blueBoldTextView, params_label);
        if (l_layout == null) {
            // Value view for single-value fields. SetRecordDetails uses its name tag as the key
            // into the record map and its view_type tag to choose the formatting.
            TextView txt_value = new TextView(getActivity());
            txt_value.setId(View.generateViewId());
            txt_value.setText("");
            txt_value.setPadding(20, 0, 0, 0);
            txt_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.HeaderColor));
            txt_value.setTag(R.id.view_type, view_type);
            txt_value.setTag(R.id.name, name);
            txt_value.setTag(R.id.fieldAccess, access);
            txt_value.setTag(R.id.dom_name, options);
            txt_value.setTag(R.id.relate_module, relate_module);
            txt_value.setTag(R.id.table_name, id_name);
            txt_value.setTag(R.id.display_label, display_label);
            txt_value.setTag(R.id.function, function);
            // read_only and data_list are set only on this view, not on containers.
            // SetRecordDetails reads read_only with toString, so a value TextView without it would
            // throw.
            txt_value.setTag(R.id.read_only, readonly);
            txt_value.setTag(R.id.tvname, txt_edit);
            txt_value.setTag(R.id.data_list, map_DynamicFormLayout);
            // Caps the value width at eight ems; the pencil is placed to its right in the same
            // RelativeLayout.
            txt_value.setMaxEms(8);
            Utils.generalizeFont(txt_value, getActivity());
            RelativeLayout.LayoutParams layoutParams_value = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // RelativeLayout rules take -1 (RelativeLayout.TRUE) to switch on a verb such as
            // CENTER_VERTICAL.
            layoutParams_value.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            txt_value.setLayoutParams(layoutParams_value);
            // RIGHT_OF refers to the generated id of txt_value, which is why that id is set before
            // these params are built.
            layoutParams_iconic.addRule(RelativeLayout.RIGHT_OF, txt_value.getId());
            layoutParams_iconic.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            txt_edit.setLayoutParams(layoutParams_iconic);
            relativeLayout.addView(txt_value);
            relativeLayout.addView(txt_edit);

            l_layout_parent.addView(relativeLayout, params_value);
        } else {
            // Weight 2 with zero width makes the container take the same two-thirds column as a
            // single value.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
            // Vertical, so the builders stack their entries, chips or file rows below each other.
            l_layout.setOrientation(LinearLayout.VERTICAL);
            l_layout.setTag(R.id.view_type, view_type);
            l_layout.setTag(R.id.name, name);
            l_layout.setTag(R.id.fieldAccess, access);
            l_layout.setId(View.generateViewId());
            l_layout.setTag(R.id.relate_module, relate_module);
            l_layout.setTag(R.id.table_name, id_name);
            l_layout.setTag(R.id.dom_name, options);
            l_layout.setTag(R.id.display_label, display_label);
            l_layout.setTag(R.id.function, function);
            l_layout.setLayoutParams(layoutParams);
            l_layout.setBaselineAligned(false);
            l_layout_parent.addView(l_layout);
        }
        // Divider carries name, access and type tags but is a plain View, so the LinearLayout
        // class check in SetRecordDetails passes over it.
        @SuppressLint("ResourceType") View v = new View(getActivity());
        v.setTag(R.id.name, name);
        v.setTag(R.id.fieldAccess, access);
        v.setTag(R.id.view_type, view_type);
        v.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorLightGrey));
        // Inserting the divider at 0 and then the row at 0 leaves the row first and its divider
        // below it at the top of the screen. A later multi-tag field lands above an earlier one.
        // allViews is changed the same way so both lists keep the same order.
        if (view_type.equals("multi-tag")) {
            allViews.add(0, v);
            layout1.addView(v, 0, view_params);
            allViews.add(0, l_layout_parent);
            layout1.addView(l_layout_parent, 0, params);
        } else {
            // Ordinary rows are appended as divider then row, so each divider sits above its row.
            allViews.add(v);
            layout1.addView(v, view_params);
            allViews.add(l_layout_parent);
            layout1.addView(l_layout_parent, params);
        }
    }

    /*Method For CreateViews For MultiField*/
    @SuppressLint("SetTextI18n")
    private void CreateViewForMultiField(String name, String view_type, String compareModuleName, LinearLayout l_layout_child1, ArrayList<HashMap<String, Object>> arraylist, boolean MoreOrLess) {
        // All work waits for the container's first global layout, when getMeasuredWidth gives a
        // real width. The listener removes itself on its first call, so each call of this method
        // renders once; a read-more tap calls the method again and registers a new listener.
        ViewTreeObserver viewTreeObserver = l_layout_child1.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint({"ResourceAsColor"})
            public void onGlobalLayout() {
                // Removing the listener first stops later layout passes, including the ones this
                // rendering causes, from building the list again.
                l_layout_child1.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int count;
                TextView separator;
                // Icon color shared by all entries; every email or phone entry overwrites it
                // before use, and its final value is copied into finalColor for the popup.
                int color = R.color.email_valid;
                int arraySize = arraylist.size();
                if (arraySize > 0) {
                    // Entry width is the container's measured width minus 50 px, e.g. 600 px gives
                    // 550 px. These params are shared by the inner list layout and by every phone
                    // or email row.
                    LinearLayout.LayoutParams p_layout_parent_child = new LinearLayout.LayoutParams(l_layout_child1.getMeasuredWidth() - 50, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                    p_layout_parent_child.setMargins(2, 4, 6, 4);
                    LinearLayout.LayoutParams child_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                    LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    @SuppressLint("ResourceType")
                    LinearLayout l_layout = new LinearLayout(getActivity());
                    l_layout.setLayoutParams(p_layout_parent_child);
                    l_layout.setOrientation(LinearLayout.VERTICAL);

                    // Expanded shows every entry; collapsed shows at most two. For example, 5
                    // entries collapsed gives count 2, and the toggle below offers 3 more.
                    if (MoreOrLess) count = arraySize;
                    else count = arraySize > 2 ? 2 : arraySize;

                    // Arrays sized to the visible count and indexed by d; click lambdas capture
                    // the arrays and finalD to reach their own entry later.
                    LinearLayout[] l_parentLayouts = new LinearLayout[count];
                    ImageView[] imgCheckMark = new ImageView[count];
                    TextView[] set_value = new TextView[count];
                    TextView[] set_address_type = new TextView[count];

                    for (int d = 0; d < count; d++) {
                        HashMap<String, Object> map = arraylist.get(d);
                        int finalD = d;
                        String email_status = "";
                        // Phone and email entries get a horizontal row with a status icon; address
                        // entries skip this and only use the type and value texts.
                        if (!"multi-address".equals(view_type)) {
                            l_parentLayouts[d] = new LinearLayout(getActivity());
                            l_parentLayouts[d].setOrientation(LinearLayout.HORIZONTAL);
                            l_parentLayouts[d].setPadding(5, 5, 5, 5);
                            l_parentLayouts[d].setLayoutParams(p_layout_parent_child);

                            imgCheckMark[d] = new ImageView(getActivity());
                            imgCheckMark[d].setId(View.generateViewId());

                            // Emails pick icon and color from the entry's "status". The switch
                            // lowercases it, so "Valid" and "VALID" both match, and a missing
                            // status becomes "" and falls to the default envelope icon.
                            if ("multi-email".equals(view_type)) {
                                /*Email Verification Based Color Code Started*/
                                email_status = map.containsKey("status") ? map.get("status").toString() : "";
                                // dnd and unsubscribed share one color and the warning icon;
                                // "notverified" and any unknown text share the default branch.
                                switch (email_status.toLowerCase()) {
                                    case "valid":
                                        color = R.color.email_valid;
                                        if (getActivity() != null)
                                            imgCheckMark[d].setBackground(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_check_circle).colorRes(color).sizeDp(15));
                                        break;
                                    case "forcevalid":
                                        color = R.color.email_Force_Valid;
                                        if (getActivity() != null)
                                            imgCheckMark[d].setBackground(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_check_circle).colorRes(color).sizeDp(15));
                                        break;
                                    case "invalid":
                                        color = R.color.email_Invalid;
                                        if (getActivity() != null)
                                            imgCheckMark[d].setBackground(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_exclamation_triangle).colorRes(color).sizeDp(15));
                                        break;
                                    case "dnd":
                                    case "unsubscribed":
                                        color = R.color.email_UnSubscribe_DND;
                                        if (getActivity() != null)
                                            imgCheckMark[d].setBackground(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_exclamation_triangle).colorRes(color).sizeDp(15));
                                        break;
                                    case "unknown":
                                        color = R.color.email_Unknown;
                                        if (getActivity() != null)
                                            imgCheckMark[d].setBackground(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_question_circle).colorRes(color).sizeDp(15));
                                        break;
                                    case "notverified":
                                    default:
                                        color = R.color.email_notverified;
                                        if (getActivity() != null)
                                            imgCheckMark[d].setBackground(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_envelope).colorRes(color).sizeDp(15));
                                        break;
                                }
                                /*Email Verification Based Color Code End*/
                            } else {
                                // For phone entries, a true "invalid" flag chooses the invalid color
                                // and false or missing chooses the valid color; the status text
                                // is fixed to "Verified" either way.
                                if (map.containsKey("invalid") && ((boolean) map.get("invalid")))
                                    color = R.color.email_Invalid;
                                else
                                    color = R.color.email_valid;
                                // Phone entries always carry the status "Verified", so their popup
                                // turns on verified_at alone.
                                email_status = "Verified";
                                if (getActivity() != null)
                                    imgCheckMark[d].setBackground(new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_check_circle).colorRes(color).sizeDp(15));
                            }

                            // One params object is shared by all icons and gets the same values on
                            // every pass.
                            imageViewParams.gravity = Gravity.CENTER_VERTICAL;
                            imageViewParams.setMargins(5, 10, 5, 5);
                            imgCheckMark[d].setPadding(5, 5, 5, 5);
                            imgCheckMark[d].setLayoutParams(imageViewParams);

                            // Entries without a verified_at key get no popup. The captured finals
                            // freeze this entry's status, time and color for the lambda.
                            if (map.containsKey("verified_at")) {
                                String email_verified_at = map.get("verified_at").toString();
                                int finalColor = color;
                                String finalEmail_status = email_status;
                                @SuppressLint({"ResourceAsColor", "RtlHardcoded"})
                                String finalEmail_verified_at = email_verified_at;
                                // The popup reuses the global_search menu only for its
                                // action_search item, which is renamed to the verification text
                                // and tinted with the entry's color.
                                imgCheckMark[d].setOnClickListener(v -> {
                                    PopupMenu popupMenu = new PopupMenu(getActivity(), imgCheckMark[finalD]);
                                    popupMenu.inflate(R.menu.global_search);
                                    String set_text = "";
                                    // Compares the status as received, case-sensitively, unlike
                                    // the lowercased switch above. Any of the listed empty or
                                    // placeholder values, in status or time, gives "Not Verified".
                                    if (finalEmail_status.equals("null") || finalEmail_status.equals("notverified") || finalEmail_status.equals("") || finalEmail_verified_at.equals("0000-00-00 00:00:00") || finalEmail_verified_at.isEmpty() || finalEmail_verified_at.equals("null"))
                                        set_text = "Not Verified";
                                    else {
                                        String verified_time = "yyyy-MM-dd HH:mm:ss";
                                        // Converts the stored "yyyy-MM-dd HH:mm:ss" time from UTC
                                        // using the CRM_DATETIME_FORMAT and LOGIN_TIMEZONE
                                        // preference keys.
                                        set_text = Utility.getDateTime(getActivity(), finalEmail_verified_at, verified_time, "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", "");
                                    }
                                    // "Not Verified" is never empty, so the popup is held back
                                    // only when the date conversion returns "".
                                    if (!set_text.equals("")) {
                                        MenuItem menuItem = popupMenu.getMenu().findItem(R.id.action_search).setTitle(set_text);
                                        SpannableString spannableString = new SpannableString(menuItem.getTitle());
                                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), finalColor)), 0, spannableString.length(), 0);
                                        menuItem.setTitle(spannableString);
                                        popupMenu.show();
                                    }
                                });
                            }
                        }
                        /*For set_value.setText For multi field*/
                        set_address_type[d] = new TextView(getActivity());
                        Utils.generalizeFont(set_address_type[d], getActivity());
                        set_address_type[d].setId(View.generateViewId());
                        set_address_type[d].setTag(R.id.view_type, view_type);
                        set_address_type[d].setTag(R.id.name, name);
                        set_address_type[d].setTag(R.id.relate_module, compareModuleName);
                        set_address_type[d].setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_text_faded));

                        set_value[d] = new TextView(getActivity());
                        Utils.generalizeFont(set_value[d], getActivity());
                        set_value[d].setId(View.generateViewId());
                        set_value[d].setTag(R.id.view_type, view_type);
                        set_value[d].setTag(R.id.name, name);
                        set_value[d].setTag(R.id.relate_module, compareModuleName);
                        // The raw number is kept in the originalString tag before masking, so
                        // dialing and composing use the real value while the view shows the masked
                        // one. If masking throws, the unmasked text is shown.
                        if ("multi-phone".equals(view_type)) {
                            set_multifield_text = map.containsKey("phone_number") ? String.valueOf(map.get("phone_number")) : "";
                            set_value[d].setTag(R.id.originalString, set_multifield_text);
                            try {
                                set_multifield_text = Utils.ApplyMaskingIfConfigured(getActivity(), set_multifield_text.trim().length(), set_multifield_text, "MASK_PHONE_NUMBER");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("multi-email".equals(view_type)) {
                            set_multifield_text = map.containsKey("email_address") ? String.valueOf(map.get("email_address")) : "";
                            set_value[d].setTag(R.id.originalString, set_multifield_text);
                            try {
                                set_multifield_text = Utils.ApplyMaskingIfConfigured(getActivity(), set_multifield_text.trim().length(), set_multifield_text, "MASK_EMAIL_ADDRESS");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("multi-address".equals(view_type)) {
                            // The address line and type come from Utils using entry d. A type such
                            // as "Home" is shown as "Home :", and an empty or "null" type shows
                            // nothing.
                            set_multifield_text = Utils.GetAddress_Combo(getActivity(), arraylist, d, "");
                            String add_type = Utils.GetAddress_type(getActivity(), arraylist, d, "type");

                            if (!add_type.isEmpty() && !add_type.equals("null")) {
                                add_type = add_type + " :";
                                set_address_type[d].setText(add_type);
                            }
                        }

                        // Clears whatever the container held from an earlier build, so a toggle or
                        // repeated layout does not stack old lists under the new one. This happens
                        // only when the first entry has text.
                        if (set_multifield_text != null && !set_multifield_text.isEmpty() && d == 0) {
                            l_layout_child1.removeAllViews();
                            Utils.SetTextToView(getActivity(), set_value[d], getResources().getString(R.string.hyperlink));
                        }

                        // Addresses pad the type label; other entries pad the value instead.
                        if ("multi-address".equals(view_type))
                            set_address_type[d].setPadding(2, 6, 2, 2);
                        else
                            set_value[d].setPadding(0, 8, 0, 8);

                        // The flag map from HashMapFlagValue and the view type give a style name:
                        // e.g. "primary" uses the theme color with no strike-through,
                        // "unsubscribed" is black and struck through, "AllTrue" is faint and
                        // struck through. A name not listed sets no text, and the entry then stays
                        // blank.
                        if (!set_multifield_text.isEmpty()) {
                            Utils.setTextIsSelectable(set_value[d], false, getContext());
                            switch (Utils.GetFlagForEditTextMultiField(view_type, HashMapFlagValue(d, arraylist))) {
                                case "primary":
                                    set_value[d].setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                                    set_value[d].setText(FromHtml.getHtmlBoldUnderLine(set_multifield_text, false, true));
                                    // Paint flags are bit masks: OR with STRIKE_THRU_TEXT_FLAG
                                    // adds the strike, AND with its complement removes it, and
                                    // other flags are kept.
                                    set_value[d].setPaintFlags(set_value[d].getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                                    break;
                                case "unsubscribed":
                                    set_value[d].setPaintFlags(set_value[d].getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    set_value[d].setText(FromHtml.getHtmlBoldUnderLine(set_multifield_text, false, true));
                                    set_value[d].setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                    break;
                                case "invalid":
                                    set_value[d].setTextColor(ContextCompat.getColor(getActivity(), R.color.faint));
                                    set_value[d].setPaintFlags(set_value[d].getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                                    set_value[d].setText(FromHtml.getHtmlBoldUnderLine(set_multifield_text, false, true));
                                    break;
                                case "AllFalse":
                                case "else":
                                    separator = set_value[d];
                                    separator.setPaintFlags(set_value[d].getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                                    set_value[d].setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                                    set_value[d].setText(FromHtml.getHtmlBoldUnderLine(set_multifield_text, false, true));
                                    break;
                                case "AllTrue":
                                    set_value[d].setTextColor(ContextCompat.getColor(getActivity(), R.color.faint));
                                    set_value[d].setText(FromHtml.getHtmlBoldUnderLine(set_multifield_text, true, true));
                                    set_value[d].setPaintFlags(set_value[d].getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    break;
                                case "Unsubscribe_invalid":
                                    set_value[d].setTextColor(ContextCompat.getColor(getActivity(), R.color.faint));
                                    set_value[d].setPaintFlags(set_value[d].getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    set_value[d].setText(FromHtml.getHtmlBoldUnderLine(set_multifield_text, false, true));
                                    break;
                                case "primary_Unsubscribe":
                                    set_value[d].setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                                    set_value[d].setText(FromHtml.getHtmlBoldUnderLine(set_multifield_text, false, true));
                                    set_value[d].setPaintFlags(set_value[d].getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    break;
                                case "primary_invalid":
                                    set_value[d].setTextColor(ContextCompat.getColor(getActivity(), R.color.faint));
                                    set_value[d].setText(FromHtml.getHtmlBoldUnderLine(set_multifield_text, true, true));
                                    set_value[d].setPaintFlags(set_value[d].getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                                    break;
                            }
                        } else set_value[d].setText("");

                        // The shown (possibly masked) text is checked only for emptiness. Email
                        // composes to the unmasked originalString, phone passes both shown and
                        // original numbers to the dialer helper, and address sends the shown text
                        // to the map app.
                        set_value[d].setOnClickListener(v -> {
                            String value = set_value[finalD].getText().toString();
                            if (!value.isEmpty()) {
                                switch (view_type) {
                                    case "multi-email": {
                                        Intent intent = new Intent(getActivity(), EmailComposeActivity.class);
                                        // Compose opens with this record as parent; field_text is
                                        // the record's name read from mapAccounts at tap time.
                                        intent.putExtra("to_email", set_value[finalD].getTag(R.id.originalString).toString());
                                        intent.putExtra("module_name", module_name);
                                        intent.putExtra("parent_id", record_id);
                                        intent.putExtra("field_text", GetDataFromMapAccounts(mapAccounts, "name"));
                                        intent.putExtra("Type", "CREATE_RECORD");
                                        getActivity().startActivity(intent);
                                        break;
                                    }
                                    case "multi-phone": {
                                        Utils.ClickToDialPhone(getActivity(), value, set_value[finalD].getTag(R.id.originalString).toString(), module_name, record_id);
                                        break;
                                    }
                                    case "multi-address": {
                                        try {
                                            // If opening the map app throws, the stack trace is
                                            // printed and a warning toast is shown.
                                            IntentActions.Companion.openGoogleMapApplication(getActivity(), value);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastMsgCustom.ShowWarningMsg(getActivity(), "Unable to open Google Map.");
                                        }
                                        break;
                                    }
                                }
                            } else {
                                ToastMsgCustom.ShowWarningMsg(getActivity(), "Value does not exist");
                            }
                        });

                        // Address: type label above value. Email and phone: value (weight 1, up to
                        // two lines, ellipsized) then the status icon in one row. Any other type:
                        // value alone.
                        if ("multi-address".equals(view_type)) {
                            l_layout.addView(set_address_type[d]);
                            l_layout.addView(set_value[d]);
                        } else if ("multi-email".equals(view_type) || "multi-phone".equals(view_type)) {
                            // These params are shared by every email and phone value, so each pass
                            // sets the same gravity and margin again.
                            child_layout_params.gravity = Gravity.CENTER_VERTICAL;
                            child_layout_params.setMarginEnd(20);
                            set_value[d].setMaxLines(2);
                            set_value[d].setEllipsize(TextUtils.TruncateAt.END);

                            set_value[d].setLayoutParams(child_layout_params);
                            l_parentLayouts[d].addView(set_value[d]);
                            l_parentLayouts[d].addView(imgCheckMark[d]);
                            l_layout.addView(l_parentLayouts[d]);
                        } else {
                            l_layout.addView(set_value[d]);
                        }
                    }

                    // Toggle under the list. Collapsed with more than two entries it names the
                    // hidden count; expanded with more than two it reads "read less"; with two or
                    // fewer it is hidden.
                    @SuppressLint("ResourceType")
                    TextView txt_view = new TextView(getActivity());
                    Utils.generalizeFont(txt_view, getActivity());
                    txt_view.setGravity(Gravity.START);
                    txt_view.setPadding(0, 6, 6, 0);
                    Utils.setTextIsSelectable(txt_view, true, null);
                    txt_view.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                    if (!MoreOrLess) {
                        if (arraySize > 2) {
                            txt_view.setText(getString(R.string.tag_readMore_text, arraySize - 2));
                            txt_view.setVisibility(View.VISIBLE);
                        } else {
                            txt_view.setVisibility(View.GONE);
                        }
                    } else {
                        if (arraySize > 2) {
                            txt_view.setVisibility(View.VISIBLE);
                            txt_view.setText(R.string.read_less);
                        } else
                            txt_view.setVisibility(View.GONE);
                    }

                    // The next state depends only on whether the toggle text ends with the
                    // readMore string. So the tag_readMore_text resource must end with it, or a
                    // tap collapses instead of expanding. The inner layout is emptied and the
                    // whole method runs again on the same container.
                    txt_view.setOnClickListener(v -> {
                        String string = txt_view.getText().toString();
                        l_layout.removeAllViews();
                        CreateViewForMultiField(name, view_type, compareModuleName, l_layout_child1, arraylist, string.endsWith(getString(R.string.readMore)));
                    });

                    l_layout.addView(txt_view);
                    l_layout.setPadding(0, 4, 6, 6);
                    // The inner list is added to the container only after all entries and the
                    // toggle are in it.
                    l_layout_child1.addView(l_layout, params_value_multifield);
                }
            }
        });
    }

    /**
     * Fills a comment field container with three views in order: the latest comment, an author and
     * relative-time line, and an "Add/View" link. The link opens the comment helper; each new
     * comment goes to the top of arrayComment, and the first two views are redrawn in place. The
     * record id and name tags on the comment view come from the mapAccounts passed in.
     */
    @SuppressLint({"ResourceType"})
    private void createViewForComment(String name, String display_label, String view_type, String set_text, String rec_name, String updated_by, String updated_at, ArrayList<HashMap<String, String>> arrayComment, LinearLayout l_layout_child1, HashMap<String, String> mapAccounts) {
        TextView mComment = new TextView(getActivity());
        mComment.setId(View.generateViewId());
        mComment.setTag(R.id.view_type, view_type);
        mComment.setTag(R.id.name, name);
        Utils.generalizeFont(mComment, getActivity());
        mComment.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        mComment.setLinksClickable(true);
        mComment.setMovementMethod(LinkMovementMethod.getInstance());
        Utils.setTextIsSelectable(mComment, true, null);
        mComment.setTag(R.id.relate_module, module_name);
        mComment.setTag(R.id.record_id, GetDataFromMapAccounts(mapAccounts, "id"));
        mComment.setTag(R.id.record_name, GetDataFromMapAccounts(mapAccounts, "name"));
        mComment.setTag(R.id.view_type, view_type);
        // Comments at or above the KEY_READ_MORE_READ_LESS length go to Utils.addReadMore. Shorter
        // ones go through LinkifyOnComment with module, record id and record name, then get link
        // movement so their spans can be tapped.
        if (!set_text.isEmpty()) {
            mComment.setVisibility(View.VISIBLE);
            if (set_text.length() >= Constant.KEY_READ_MORE_READ_LESS) {
                Utils.addReadMore(getActivity(), set_text, mComment);
            } else {
                SpannableString spannable = new SpannableString(set_text);
                spannable = Utils.LinkifyOnComment(getActivity(), spannable, set_text, module_name, mapAccounts.get("id"), rec_name);
                mComment.setText(spannable);
                mComment.setLinksClickable(true);
                mComment.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else mComment.setVisibility(View.GONE);

        TextView mCommentedBY_AT = new TextView(getActivity());
        Utils.generalizeFont(mCommentedBY_AT, getActivity());
        mCommentedBY_AT.setId(View.generateViewId());
        mCommentedBY_AT.setTag(R.id.view_type, view_type);
        mCommentedBY_AT.setTag(R.id.name, name);
        mCommentedBY_AT.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        // The author line is shown only when both author and time are non-empty; the time is shown
        // relative to now.
        if (!updated_by.isEmpty() && !updated_at.isEmpty()) {
            mCommentedBY_AT.setVisibility(View.VISIBLE);
            mCommentedBY_AT.setText(FromHtml.getHtmlBoldUnderLine(Utils.ReturnCommentByAndAtValue(updated_by, Utils.GetRelativeTimeSpanToString(updated_at, getActivity())), false, false));
        } else
            mCommentedBY_AT.setVisibility(View.GONE);

        TextView addComment = new TextView(getActivity());
        Utils.generalizeFont(addComment, getActivity());
        addComment.setId(View.generateViewId());
        // Link text is " Add/View " plus the field label, e.g. label "Notes" gives " Add/View
        // Notes".
        addComment.setText(FromHtml.getHtmlBoldUnderLine(" Add/View " + display_label, true, true));

        Utils.SetTextToView(getActivity(), addComment, getResources().getString(R.string.hyperlink));
        addComment.setTextSize(16);
        addComment.setTextColor(ContextCompat.getColor(requireActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

        mComment.setTag(R.id.relate_module, module_name);
        mComment.setTag(R.id.record_id, GetDataFromMapAccounts(mapAccounts, "id"));
        mComment.setTag(R.id.record_name, GetDataFromMapAccounts(mapAccounts, "name"));
        mComment.setTag(R.id.view_type, view_type);
        Utils.generalizeFont(mComment, getActivity());

        // A converted record of the Lead module gets no listener, so the link is shown but does
        // nothing; a missing status counts as not converted.
        String status = mapAccounts.getOrDefault("status", "");
        if (status != null && status.equals("Converted") && module_name.equals("Lead")) {
            addComment.setClickable(false);
        } else
        // The click listener is set only when the record can still take comments.
        addComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper gets the current list and this record. Its callback adds the new
                // comment at index 0, keeping the list newest-first so a later open sees it.
                Utils.CommentTypeFieldMethod(getActivity(), display_label, "Detail", "", name, rec_name, arrayComment, module_name, record_id, new HashMap<>(),
                        (comment, updatedAt, updatedBy, id) -> {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("updated_at", updatedAt);
                    map.put("updated_by", updatedBy);
                    map.put("comment", comment);
                    map.put("id", id);
                    arrayComment.add(0, map);

                    if (!comment.isEmpty()) {
                        mComment.setVisibility(View.VISIBLE);
                        if (comment.length() >= Constant.KEY_READ_MORE_READ_LESS) {
                            Utils.addReadMore(getActivity(), comment, mComment);
                        } else {
                            SpannableString spannable = new SpannableString(comment);
                            spannable = Utils.LinkifyOnComment(getActivity(), spannable, comment, module_name, mapAccounts.get("id"), rec_name);
                            mComment.setText(spannable);
                            mComment.setLinksClickable(true);
                            mComment.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    } else mComment.setVisibility(View.GONE);

                    // On the initial render SetRecordDetails resolves the author before calling
                    // this method; here the callback resolves the user id through userViewModel
                    // itself, or shows the raw value when the ViewModel is null.
                    if (!updatedBy.isEmpty() && !updatedAt.isEmpty()) {
                        mCommentedBY_AT.setVisibility(View.VISIBLE);
                        String timeSpan = Utils.GetRelativeTimeSpanToString(updatedAt, getActivity());
                        String updated_by_fullName = userViewModel != null ? userViewModel.getUserFullName(updatedBy) : updatedBy;
                        mCommentedBY_AT.setText(FromHtml.getHtmlBoldUnderLine(Utils.ReturnCommentByAndAtValue(updated_by_fullName, timeSpan), false, false));
                    } else
                        mCommentedBY_AT.setVisibility(View.GONE);
                });
            }
        });

        // All three go into the container with the shared multifield params.
        l_layout_child1.addView(mComment, params_value_multifield);
        l_layout_child1.addView(mCommentedBY_AT, params_value_multifield);
        l_layout_child1.addView(addComment, params_value_multifield);
    }

    /**
     * Shows a rich-text value as HTML in a WebView appended to the field's container. The setup
     * runs inside try, so if it throws, the stack trace is printed and the WebView is still added.
     */
    private void createViewForRichText(String name, String view_type, String richtext_value, LinearLayout l_layout_parent) {
        WebView mRichTextView = new WebView(requireActivity());

        mRichTextView.setId(View.generateViewId());
        mRichTextView.setTag(R.id.view_type, view_type);
        mRichTextView.setTag(R.id.name, name);
        try {
            WebSettings webSettings = mRichTextView.getSettings();
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            // The HTML is sent as Base64 of its UTF-8 bytes, with '=' padding left out, and
            // declared as UTF-8 HTML, so characters such as '#', '%' and non-ASCII text are not
            // misread as URL syntax.
            mRichTextView.loadData(Base64.encodeToString(richtext_value.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
            // Link URLs are loaded inside this same WebView. When a page finishes as about:blank,
            // a warning is shown and the stored HTML is loaded again after clearing history and
            // cache.
            mRichTextView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean
                shouldOverrideUrlLoading(WebView view, String url) {
                    if (url != null)
                        view.loadUrl(url);
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if ("about:blank".equals(url)) {
                        if (getActivity() != null) {
                            ToastMsgCustom.ShowWarningMsg(getActivity(), "Inappropriate URL please check your URL...");

                        }
                        view.clearHistory();
                        view.clearCache(true);
                        view.loadData(Base64.encodeToString(richtext_value.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Wrap-content size with zero margins; the height follows the loaded content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        l_layout_parent.addView(mRichTextView, layoutParams);
    }

    /**
     * Removes one tag from the record. A spinner replaces the chip's close icon while a one-entry
     * request ({"id": id, "isremove": "true"}) goes out. On success the tag is dropped from
     * includedTagList and the chips are rebuilt in the same expanded state. On error the close
     * icon comes back, an error dialog is shown and the list is not changed.
     */
    void onRemoveTagClick(Chip tagChip, String id, ArrayList<HashMap<String, String>> includedTagList, HashMap<String, String> map, ChipGroup group, LinearLayout l_layout_child1, String display_label, boolean moreORLess, View v) {
                    // A 10-unit radius and 5-unit stroke spinner, tinted with the theme primary
                    // color, stands in as the close icon until the call returns.
                    CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(getActivity());
                    circularProgressDrawable.setCenterRadius(10f);
                    circularProgressDrawable.setStrokeWidth(5f);
                    circularProgressDrawable.setColorFilter(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")), PorterDuff.Mode.SRC_ATOP);
                    circularProgressDrawable.start();
                    tagChip.setCloseIcon(circularProgressDrawable);
                    ArrayList<HashMap<String, String>> updated_List = new ArrayList<>();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("id", id);
                    hashMap.put("isremove", "true");
                    updated_List.add(hashMap);

                    TagModuleConcept.Set_tagData_API(getActivity(), module_name, record_id, updated_List, new TagModuleConcept.SetTagDataResponseError() {
                        @Override
                        public void SetTagDataResponse(ArrayList<HashMap<String, String>> arrayList) {
                            circularProgressDrawable.stop();
                            tagChip.setCloseIconResource(R.drawable.ic_close);
                            tagChip.setCloseIconVisible(true);
                            // HashMap equality compares contents, so this removes the first entry
                            // with the same keys and values as the tapped tag.
                            includedTagList.remove(map);
                            // Both the chip group and the container are emptied before
                            // CreateAddTag appends a new group, so the old chips do not remain.
                            group.removeAllViews();
                            AlertDialogCustom.dismissDialog(getActivity());
                            l_layout_child1.removeAllViews();
                            CreateAddTag(l_layout_child1, display_label, includedTagList, moreORLess);
                        }

                        @Override
                        public void SetTagDataError(String error) {
                            circularProgressDrawable.stop();
                            tagChip.setCloseIconResource(R.drawable.ic_close);
                            tagChip.setCloseIconVisible(true);
                            AlertDialogCustom.dismissDialog(getActivity());
                            AlertDialogCustom.showDialog(getActivity(), "", error, "MESSAGE_ERROR_TYPE");
                        }
                    });
                }

    /**
     * Renders a tag field as a ChipGroup: up to two tag chips with close icons (all when
     * expanded), then an add chip, then a read-more/less chip. Nothing is built while the fragment
     * has no activity.
     */
    private void CreateAddTag(LinearLayout l_layout_child1, String display_label, ArrayList<HashMap<String, String>> includedTagList, boolean moreORLess) {
        if (getActivity() != null) {
            // Converts 4 dp to pixels for the toggle chip padding, e.g. a density of 2.0 gives 8
            // px.
            int chipDimensionPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            int arrayListSize = includedTagList.size();
            // With 5 tags collapsed, size is 2 and the toggle reads 3 more; expanded, or with two
            // or fewer tags, every tag is shown.
            int size = !moreORLess && arrayListSize > 2 ? 2 : arrayListSize;
            ChipGroup group = new ChipGroup(getActivity());

            // The toggle chip is created here but added after the add chip, so the order is tags,
            // add, toggle.
            Chip chip1 = new Chip(getActivity());
            for (int i = 0; i < size; i++) {
                HashMap<String, String> map = includedTagList.get(i);
                String name = map.get("name");
                String id = map.get("id");
                Chip tagChip = new Chip(requireActivity());
                tagChip.setText(name);
                Utils.generalizeFont(tagChip, getActivity());

                tagChip.setCloseIconResource(R.drawable.ic_close);
                tagChip.setChipEndPadding(18.0f);
                tagChip.setChipStartPadding(2.0f);
                tagChip.setEllipsize(TextUtils.TruncateAt.END);
                tagChip.setTextSize(14.0f);
                tagChip.setCloseIconVisible(true);
                tagChip.setCloseIconTint(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                tagChip.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                tagChip.setChipStrokeWidth(2f);
                tagChip.setChipBackgroundColorResource(android.R.color.transparent);
                // Each close icon gets a listener built from this fragment and the same values
                // onRemoveTagClick takes.
                tagChip.setOnCloseIconClickListener(new AddTagClickListener(this, tagChip, id, includedTagList, map, group, l_layout_child1, display_label, moreORLess));
                group.addView(tagChip);
            }
            Chip chip = new Chip(requireActivity());
            chip.setText(getString(R.string.add_tag, display_label));
            Utils.generalizeFont(chip, getActivity());
            chip.setChipEndPadding(8.0f);
            chip.setTextSize(14.0f);
            chip.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            chip.setCloseIconTint(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            chip.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
            chip.setChipStrokeWidth(2f);
            chip.setChipBackgroundColorResource(android.R.color.transparent);
            group.addView(chip);

            // The add chip opens a multi-choice picker seeded with the current tags. A non-empty
            // result replaces includedTagList in place (clear, then add each map) and rebuilds
            // with the current expanded state. An empty result changes nothing.
            chip.setOnClickListener(v -> TagModuleConcept.TagSelectedListPOP(getActivity(), "multi-choice", display_label, module_name, record_id, includedTagList, arrayList -> {
                int tagSize = arrayList.size();
                if (tagSize > 0) {
                    group.removeAllViews();
                    l_layout_child1.removeAllViews();
                    // The list is changed in place rather than replaced, so remove and toggle
                    // listeners holding the same list object see the new tags.
                    includedTagList.clear();
                    for (int i1 = 0; i1 < tagSize; i1++) {
                        includedTagList.add(i1, arrayList.get(i1));
                    }
                    l_layout_child1.requestFocus();
                    CreateAddTag(l_layout_child1, display_label, includedTagList, moreORLess);
                }
            }, true, false, false));
            // Toggle visibility follows the same rule as the other lists: shown only with more
            // than two tags, as a hidden count when collapsed and as read-less when expanded.
            chip1.setPadding(chipDimensionPx, chipDimensionPx, chipDimensionPx, chipDimensionPx);
            if (!moreORLess) {
                if (arrayListSize > 2) {
                    chip1.setText(requireActivity().getString(R.string.tag_readMore_text, arrayListSize - 2));
                    chip1.setVisibility(View.VISIBLE);
                } else {
                    chip1.setVisibility(View.GONE);
                }
            } else {
                if (arrayListSize > 2) {
                    chip1.setVisibility(View.VISIBLE);
                    chip1.setText(requireActivity().getString(R.string.read_less));
                } else
                    chip1.setVisibility(View.GONE);
            }
            chip1.setChipEndPadding(8.0f);
            chip1.setTextColor(ContextCompat.getColor(requireActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            chip1.setChipStartPadding(2.0f);
            chip1.setTextSize(14.0f);
            Utils.generalizeFont(chip1, getActivity());
            chip1.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.red_app));
            chip1.setChipBackgroundColorResource(android.R.color.transparent);
            group.addView(chip1);
            // A toggle tap empties this group and calls CreateAddTag again, which appends a new
            // group to the same container in the other state.
            chip1.setOnClickListener(v -> {
                String string = chip1.getText().toString();
                group.removeAllViews();
                CreateAddTag(l_layout_child1, display_label, includedTagList, string.endsWith(requireActivity().getString(R.string.readMore)));
            });

            LinearLayout.LayoutParams p_layout_parent_child = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p_layout_parent_child.setMargins(0, 0, 0, 0);
            // The group is added last with zero margins, after all its chips.
            l_layout_child1.addView(group, p_layout_parent_child);
        }
    }

    /**
     * Parses the response into mapAccounts and the multi-field lists. It then calls
     * CallPermissionCode and SetRecordDetails. A non-200 status hands the JSON to
     * APIErrorHandling; a JSON error or an empty response dismisses the dialog and calls
     * CallPermissionCode without filling rows. An empty response also shows an error dialog.
     */
    @SuppressLint("SetTextI18n")
    private void getRecordDetails() {

        // Null or empty text takes the failure branch below.
        if (response != null && !response.isEmpty()) {
            try {
                // The lists are recreated on each parse, so data from an earlier response is not
                // mixed into this one.
                arrayListAccounts = new ArrayList<>();
                arrayList_multi_fields_address = new ArrayList<>();
                arrayList_multi_fields_phone = new ArrayList<>();
                arrayList_multi_fields_email = new ArrayList<>();
                JSONObject res = new JSONObject(response);
                // equals(200) compares against an Integer, so only a whole JSON number 200 passes.
                // A status sent as the string "200" or as 200.0 takes the error branch, and a
                // missing status throws JSONException into the catch.
                if (res.get("status").equals(200)) {
                    // With an error_message, nothing is parsed, arrayListAccounts stays empty and
                    // SetRecordDetails only dismisses the dialog, but CallPermissionCode still
                    // runs.
                    if (!res.has("error_message")) {
                        JSONObject entry_list = res.getJSONObject("entry_list");

                        mapAccounts = new HashMap<>();
                        mapAccounts.put("id", entry_list.getString("id"));
                        mapAccounts.put("module_name", entry_list.getString("module_name"));
                        // name_value_list is read as text and parsed again into a JSONObject. Each
                        // key is a field name whose value should itself be an object.
                        JSONObject nameValueList = new JSONObject(entry_list.getString("name_value_list"));
                        Iterator<String> iterator = nameValueList.keys();

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            try {
                                // An entry whose text is not a JSON object throws here. The key is
                                // then left out of mapAccounts, and later lookups give "" through
                                // getOrDefault.
                                JSONObject innerJSONObject = new JSONObject(nameValueList.getString(key));
                                Iterator<String> innerIterator = innerJSONObject.keys();
                                while (innerIterator.hasNext()) {
                                    String innerKey = innerIterator.next();
                                    // Nested objects are skipped; plain entries fill the field value
                                    try {
                                        // Parsing is used only as a test: if the inner value
                                        // parses as an object, nothing is stored. Otherwise a
                                        // "value" key stores its text under the field name, e.g.
                                        // {"value":"42"} maps the field to "42", and any other
                                        // plain key stores "".
                                        new JSONObject(innerJSONObject.getString(innerKey));
                                    } catch (Exception e) {
                                        if (innerKey.equals("value")) {
                                            mapAccounts.put(key, innerJSONObject.getString(innerKey));
                                        } else
                                            mapAccounts.put(key,"");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Only this one map is ever added, so SetRecordDetails fills rows for a
                        // single record.
                        arrayListAccounts.add(mapAccounts);
                        arrayList_multi_fields_email = new ArrayList<>();
                        arrayList_multi_fields_phone = new ArrayList<>();

                        // Addresses come only from the hidden multi_fields array, if present.
                        if (entry_list.has("multi_fields")) {
                            JSONObject multi_fields = entry_list.getJSONObject("multi_fields");
                            if (multi_fields.has("hiddenAddress"))
                                arrayList_multi_fields_address = Utils.Get_MultiField_JSONData_To_ArrayMap(multi_fields.getJSONArray("hiddenAddress"));
                        }
                        // Local name shadowing the field, but it is the same map that was just
                        // added.
                        HashMap<String, String> mapAccounts = arrayListAccounts.get(0);
                        arrayList_multi_fields_email = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(mapAccounts.getOrDefault("email_json", ""), "", getActivity(), "");
                        arrayList_multi_fields_phone = Utils.Get_MappingData_For_MultiField_String_To_ArrayMap(mapAccounts.getOrDefault("phone_json", ""), "", getActivity(), "");

                        // Emails and phones take the hidden multi_fields arrays only when the
                        // email_json or phone_json text produced no entries.
                        if (arrayList_multi_fields_email.isEmpty()) {
                            if (entry_list.has("multi_fields")) {
                                JSONObject multi_fields = entry_list.getJSONObject("multi_fields");
                                if (multi_fields.has("hiddenEmail"))
                                    arrayList_multi_fields_email = Utils.Get_MultiField_JSONData_To_ArrayMap(multi_fields.getJSONArray("hiddenEmail"));
                            }
                        }

                        if (arrayList_multi_fields_phone.isEmpty()) {
                            if (entry_list.has("multi_fields")) {
                                JSONObject multi_fields = entry_list.getJSONObject("multi_fields");
                                if (multi_fields.has("hiddenPhone"))
                                    arrayList_multi_fields_phone = Utils.Get_MultiField_JSONData_To_ArrayMap(multi_fields.getJSONArray("hiddenPhone"));
                            }
                        }
                    }
                    // The host callback runs before the rows are filled, and it also runs when the
                    // response had an error_message.
                    CallPermissionCode();
                    SetRecordDetails();

                } else {
                    if (getActivity() != null) {
                        AlertDialogCustom.dismissDialog(getActivity());
                        APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(getActivity(), res);
                    }
                }
            } catch (JSONException e) {
                // A malformed response leaves the rows with their initial empty text, because
                // SetRecordDetails is not reached.
                e.printStackTrace();
                if (getActivity() != null) {
                    AlertDialogCustom.dismissDialog(getActivity());
                    CallPermissionCode();
                }
            }
        } else {
            // The dialog is dismissed first, then the host callback runs, then the error dialog is
            // shown.
            if (getActivity() != null) {
                AlertDialogCustom.dismissDialog(getActivity());
            }
            CallPermissionCode();
            AlertDialogCustom.showDialog(getActivity(), "Server Response", "Unable to fetch records Details", "MESSAGE_ERROR_TYPE");
        }
    }

    /**
     * Fills every row from the parsed record. For each LinearLayout in allViews it applies access
     * rules, then formats the TextViews inside RelativeLayout children by view type and hands
     * LinearLayout children (containers) to the matching builder. Afterwards it sets up the
     * lead-conversion block and dismisses the dialog.
     */
    @SuppressLint({"NonConstantResourceId"})
    public void SetRecordDetails() {
        if (getActivity() != null) {
            // With one parsed record this loop runs once; with none, no row is filled and only the
            // dialog is dismissed.
            for (int i = 0; i < arrayListAccounts.size(); i++) {
                mapAccounts = arrayListAccounts.get(i);
                String account_name = mapAccounts.getOrDefault("account_id_name", "");
                String contact_name = mapAccounts.getOrDefault("contact_id_name", "");
                String opportunity_name = mapAccounts.getOrDefault("opportunity_id_name", "");
                // Stored in fields because the conversion-block click listeners read them when
                // tapped.
                account_id = mapAccounts.getOrDefault("account_id", "");
                contact_id = mapAccounts.getOrDefault("contact_id", "");
                opportunity_id = mapAccounts.getOrDefault("opportunity_id", "");
                String status = mapAccounts.getOrDefault("status", "");
                String assigned_user_id = mapAccounts.getOrDefault("assigned_user_id", "");
                String approval_job_status = mapAccounts.getOrDefault("approval_job_status", "");
                String operatorId, masterValue, criteria, isFormula_Value, sub_panelValue, readOnly;
                // allViews alternates dividers and rows; the class-name check keeps only the row
                // layouts.
                for (View childView : allViews) {
                    if (Utils.getClassName(childView.getClass()).equalsIgnoreCase("LinearLayout")) {
                        LinearLayout linearLayout = (LinearLayout) childView;
                        //restrict_access_field
                        String fieldTag = linearLayout.getTag(R.id.fieldAccess).toString();
                        // Access restriction is applied to the whole row using the record owner
                        // and the row's access tag.
                        Utils.RestrictFieldsAccess(getActivity(), linearLayout, assigned_user_id, fieldTag);

                        // A row's children are the label TextView and either a RelativeLayout
                        // (single value) or a container LinearLayout; only the last two kinds are
                        // handled.
                        if (linearLayout.getChildCount() > 0) {
                            for (int counter = 0; counter < linearLayout.getChildCount(); counter++) {
                                View childAt = linearLayout.getChildAt(counter);
                                String ClassNameType = Utils.getClassName(childAt.getClass());
                                // Inside a single-value RelativeLayout, only children reported as
                                // "TextView" are filled; the value view qualifies.
                                if (ClassNameType.equalsIgnoreCase("RelativeLayout")) {
                                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.getChildAt(counter);
                                    if (relativeLayout.getChildCount() > 0) {
                                        for (int k = 0; k < relativeLayout.getChildCount(); k++) {
                                            childAt = relativeLayout.getChildAt(k);
                                            ClassNameType = Utils.getClassName(childAt.getClass());
                                            if (ClassNameType.equalsIgnoreCase("TextView")) {
                                                TextView set_value = (TextView) childAt;
                                                String get_name = set_value.getTag(R.id.name).toString();
                                                String dom_name = set_value.getTag(R.id.dom_name).toString();
                                                String view_type = set_value.getTag(R.id.view_type).toString();
                                                String relate_module = set_value.getTag(R.id.relate_module).toString();

                                                // Formatting applies to non-label views only; the
                                                // not-available fallback further down applies to
                                                // every TextView reached here.
                                                if (!view_type.equals("-1")) {
                                                    // relate, flex-relate and audio values stay
                                                    // non-selectable; they get click handlers below.
                                                    if (!view_type.equals("relate") && !view_type.equals("flex-relate") && !view_type.equals("audio"))
                                                        Utils.setTextIsSelectable(set_value, true, null);

                                                    String function = set_value.getTag(R.id.function).toString();
                                                    // When the options name is empty, it is worked out
                                                    // from the field's function.
                                                    if (dom_name.isEmpty() && !function.isEmpty())
                                                        dom_name = Utils.GetFunctionToOptionName(function);

                                                    // Admin flag and login id are read for each field
                                                    // and used only in the grey-out rule at the end.
                                                    String is_user_admin = myPreference.getData("IS_USER_ADMIN");
                                                    String loginUserId = myPreference.getData("LOGIN_USER_ID");
                                                    String fieldAccess = set_value.getTag(R.id.fieldAccess).toString();
                                                    readOnly = set_value.getTag(R.id.read_only).toString();
                                                    // Wires inline editing with the pencil from the
                                                    // tvname tag, the value view, and the layout map
                                                    // from data_list.
                                                    InLineEdit.Companion.handleInlineEdit(requireActivity(), (IconicsTextView) set_value.getTag(R.id.tvname), set_value,
                                                            (HashMap<String, Object>) set_value.getTag(R.id.data_list), module_name, record_id, assigned_user_id, approval_job_status);

                                                    // Picks formatting by field type; any type not
                                                    // listed uses the default branch.
                                                    switch (view_type) {
                                                        // A flex-relate link needs parent_type,
                                                        // parent_module and parent_id all non-empty and a
                                                        // known singular name for parent_module in the
                                                        // database. A tap opens the parent through
                                                        // GetDetailBasedModule(parent_id, parent_module).
                                                        case "flex-relate":
                                                            if (getActivity() != null) {
                                                                String id_flex = mapAccounts.getOrDefault("parent_type", "");
                                                                String name_flex = mapAccounts.getOrDefault("parent_module", "");
                                                                String value_flex = mapAccounts.getOrDefault("parent_id", "");
                                                                String check_for_link_data = db.getModuleName(name_flex, "module_name", "module_singular");
                                                                if (id_flex != null && value_flex != null && name_flex != null && check_for_link_data != null && !check_for_link_data.isEmpty() &&
                                                                        !id_flex.isEmpty() && !name_flex.isEmpty() && !value_flex.isEmpty()) {
                                                                    set_value.setText(FromHtml.getHtmlBoldUnderLine(GetDataFromMapAccounts(mapAccounts, get_name), false, true));
                                                                    Utils.SetTextToView(getActivity(), set_value, getResources().getString(R.string.hyperlink));
                                                                    set_value.setTextColor(ContextCompat.getColor(requireActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

                                                                    set_value.setOnClickListener(v -> GetDetailBasedModule(value_flex, name_flex));
                                                                }
                                                            }

                                                            break;
                                                        // The raw value is both passed to the recording
                                                        // display helper and used as the URL to play on tap.
                                                        case "audio":
                                                            set_value.setText(FromHtml.getHtmlBoldUnderLine(CallRecording.Companion.displayCallRecordingFile(GetDataFromMapAccounts(mapAccounts, get_name)), true, true));
                                                            set_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary));
                                                            Linkify.addLinks(set_value, Linkify.WEB_URLS);
                                                            set_value.setOnClickListener(v -> {
                                                                CallRecording.Companion.playAudioURL(getActivity(), GetDataFromMapAccounts(mapAccounts, get_name));
                                                            });
                                                            break;
                                                        // Time values are read as "HH:mm:ss" and shown using
                                                        // the CRM_TIME_FORMAT preference key.
                                                        case "time":
                                                            if (getActivity() != null) {
                                                                set_value.setText(Utility.getTime(getActivity(), GetDataFromMapAccounts(mapAccounts, get_name), "HH:mm:ss", "CRM_TIME_FORMAT"));
                                                                set_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.HeaderColor));
                                                            }
                                                            break;
                                                        case "date":
                                                            if (getActivity() != null) {
                                                                set_value.setText(Utility.getDate(getActivity(), GetDataFromMapAccounts(mapAccounts, get_name), "yyyy-MM-dd", "CRM_DATE_FORMAT"));
                                                                set_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.HeaderColor));
                                                            }
                                                            break;
                                                        // Datetime values are read as UTC "yyyy-MM-dd
                                                        // HH:mm:ss" and shown using the CRM_DATETIME_FORMAT
                                                        // and LOGIN_TIMEZONE preference keys.
                                                        case "datetime":
                                                            if (getActivity() != null) {
                                                                set_value.setText(Utility.getDateTime(getActivity(), GetDataFromMapAccounts(mapAccounts, get_name), "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT", "UTC", "LOGIN_TIMEZONE", ""));
                                                                set_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.HeaderColor));
                                                            }
                                                            break;
                                                        // An empty or missing amount is replaced by "0"
                                                        // before conversion, so the field shows a formatted
                                                        // zero rather than a blank.
                                                        case "currency":
                                                            if (getActivity() != null) {
                                                                String temp_currency = GetDataFromMapAccounts(mapAccounts, get_name);
                                                                set_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.HeaderColor));
                                                                if (temp_currency == null || temp_currency.isEmpty()) {
                                                                    temp_currency = "0";
                                                                }
                                                                set_value.setText(FromHtml.getHtmlBoldUnderLine(Utils.GetConvertCurrency(getActivity(), temp_currency), false, false));
                                                            }
                                                            break;
                                                        // Text areas carry module, record id and name tags
                                                        // like comments do.
                                                        case "textarea":
                                                            if (getActivity() != null) {
                                                                set_value.setText(FromHtml.getHtmlBoldUnderLine(GetDataFromMapAccounts(mapAccounts, get_name), false, false));
                                                                set_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.HeaderColor));
                                                                set_value.setTag(R.id.relate_module, module_name);
                                                                set_value.setTag(R.id.record_id, GetDataFromMapAccounts(mapAccounts, "id"));
                                                                set_value.setTag(R.id.record_name, GetDataFromMapAccounts(mapAccounts, "name"));
                                                                TextView finalSet_value1 = set_value;
                                                                // The length check is posted to run after the
                                                                // current UI work, so it sees the text just set;
                                                                // text at or above the threshold goes to
                                                                // Utils.addReadMore.
                                                                set_value.post(() -> {
                                                                    String textValue = finalSet_value1.getText().toString();
                                                                    if (finalSet_value1.getText().length() >= Constant.KEY_READ_MORE_READ_LESS) {
                                                                        Utils.addReadMore(getActivity(), textValue, finalSet_value1);
                                                                    }
                                                                });
                                                            }
                                                            break;
                                                        // The shown text comes from the field name plus
                                                        // "_name", e.g. "account_id" reads
                                                        // "account_id_name". The link target id comes from
                                                        // the field itself, and the link is added only when
                                                        // both the related module and that id are non-empty.
                                                        case "text-relationship":
                                                            if (getActivity() != null) {
                                                                criteria = "";
                                                                String id_get_name1 = get_name + "_name";
                                                                if (mapAccounts.containsKey(get_name)) {
                                                                    criteria = GetDataFromMapAccounts(mapAccounts, get_name);
                                                                }
                                                                set_value.setText(FromHtml.getHtmlBoldUnderLine(mapAccounts.getOrDefault(id_get_name1, ""), false, false));

                                                                if (getActivity() != null) {
                                                                    set_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.HeaderColor));
                                                                }

                                                                if (!relate_module.isEmpty() && criteria != null && !criteria.isEmpty()) {
                                                                    set_value.setPaintFlags(set_value.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                                                    Utils.SetTextToView(getActivity(), set_value, getResources().getString(R.string.hyperlink));
                                                                    set_value.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

                                                                    final String id = criteria;
                                                                    set_value.setOnClickListener(v -> GetDetailBasedModule(id, relate_module));
                                                                }
                                                            }
                                                            break;
                                                        // Relate fields also show the "_name" companion
                                                        // value. User relations show a full name, looked up
                                                        // from the id when the companion is empty.
                                                        // team_set_id shows team names. Other relations link
                                                        // to the related record unless the field is
                                                        // assign_user_id or the id is empty.
                                                        case "relate":
                                                            if (getActivity() != null) {
                                                                criteria = "";
                                                                isFormula_Value = get_name + "_name";
                                                                if (mapAccounts.containsKey(get_name)) {
                                                                    criteria = GetDataFromMapAccounts(mapAccounts, get_name);
                                                                }
                                                                String getNameValue = mapAccounts.getOrDefault(isFormula_Value, "");
                                                                if (relate_module.equals("User")) {
                                                                    if ((getNameValue == null || getNameValue.isEmpty()) && userViewModel != null && criteria != null) {
                                                                        getNameValue = userViewModel.getUserFullName(criteria);
                                                                    }
                                                                    set_value.setText(FromHtml.getHtmlBoldUnderLine(getNameValue, false, false));
                                                                    set_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.HeaderColor));
                                                                } else if ("team_set_id".equals(get_name)) {
                                                                    // Team names come from Utils with the stored id
                                                                    // text; this branch sets no link and no color.
                                                                    set_value.setText(Utils.GetTeamName(getActivity(), criteria));
                                                                } else {
                                                                    set_value.setText(FromHtml.getHtmlBoldUnderLine(getNameValue, false, false));
                                                                    // Linked relate values become non-selectable so a
                                                                    // tap reaches the click listener.
                                                                    if (!relate_module.equals("") && !"assign_user_id".equals(get_name) && criteria != null && !criteria.isEmpty()) {
                                                                        Utils.SetTextToView(getActivity(), set_value, getResources().getString(R.string.hyperlink));
                                                                        set_value.setPaintFlags(set_value.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                                                        set_value.setTextColor(ContextCompat.getColor(requireActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

                                                                        final String coun = criteria;
                                                                        set_value.setOnClickListener(v -> GetDetailBasedModule(coun, relate_module));
                                                                        Utils.setTextIsSelectable(set_value, false, getContext());
                                                                    }
                                                                }
                                                            }
                                                            break;
                                                        case "multi-select":
                                                            if (getActivity() != null) {
                                                                set_value.setText(FromHtml.getHtmlBoldUnderLine(GetDataFromMapAccounts(mapAccounts, get_name), false, false));
                                                                set_value.setTextColor(ContextCompat.getColor(getActivity(), R.color.HeaderColor));
                                                            }
                                                            break;
                                                        // Dependent-field visibility is checked against all
                                                        // rows before the stored key is turned into its
                                                        // option label.
                                                        case "select":
                                                            if (getActivity() != null) {
                                                                criteria = GetDataFromMapAccounts(mapAccounts, get_name);
                                                                ValidateDependentFields.CheckDependencyOnDetailView(getActivity(), module_name, get_name, criteria, allViews);
                                                                set_value.setText(Utils.GetValueBasedOnDomKeyWithOption(getActivity(), dom_name, criteria));
                                                                set_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.HeaderColor));
                                                            }
                                                            break;
                                                        // Numeric values are parsed as double and
                                                        // reformatted, e.g. "1500" is parsed as 1500.0
                                                        // before Utils.StringConversion. The "name" field of
                                                        // the Call module goes through the subject masking
                                                        // helper. Empty or missing values still go through
                                                        // the HTML helper.
                                                        default:
                                                            criteria = GetDataFromMapAccounts(mapAccounts, get_name);
                                                            set_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.HeaderColor));
                                                            if (criteria != null && !criteria.equals("")) {
                                                                if (Utils.isNumeric(criteria)) {
                                                                    set_value.setText(FromHtml.getHtmlBoldUnderLine(Utils.StringConversion(Double.parseDouble(criteria.trim())), false, false));
                                                                } else {
                                                                    if (get_name.equals("name") && module_name.equals("Call")) {
                                                                        SpannableString saveValue = new SpannableString(criteria);
                                                                        set_value.setText(Utils.SetSubjectFieldValueAfterMasking(getActivity(), saveValue, criteria));
                                                                    } else
                                                                        set_value.setText(FromHtml.getHtmlBoldUnderLine(criteria, false, false));
                                                                }
                                                            } else set_value.setText(FromHtml.getHtmlBoldUnderLine(criteria, false, false));
                                                            break;
                                                    }

                                                    // Bottom padding is set for every formatted value,
                                                    // whatever its type.
                                                    set_value.setPadding(0, 0, 0, 20);
                                                    String getMobile = set_value.getText().toString();
                                                    // Source and destination number fields are masked
                                                    // and tinted. A tap dials, passing the shown text
                                                    // and the number as it was before masking.
                                                    if ((get_name.equals(Constant.Source_number) || get_name.equals(Constant.Destination_number)) && getActivity() != null) {
                                                        try {
                                                            set_value.setText(FromHtml.getHtmlBoldUnderLine(Utils.ApplyMaskingIfConfigured(getActivity(), getMobile.trim().length(), getMobile, "MASK_PHONE_NUMBER"), false, true));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            set_value.setText(FromHtml.getHtmlBoldUnderLine(getMobile, false, true));
                                                        }
                                                        set_value.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

                                                        String finalGetMobile = getMobile;
                                                        set_value.setOnClickListener(v -> Utils.ClickToDialPhone(getActivity(), set_value.getText().toString(), finalGetMobile, module_name, record_id));
                                                    }

                                                    // Type is read back from the tag after formatting;
                                                    // it holds the same value used by the switch above.
                                                    view_type = set_value.getTag(R.id.view_type).toString();
                                                    // String.matches needs the whole text to fit the
                                                    // email pattern, so a value with spaces or extra
                                                    // words is left as it is.
                                                    if (view_type.equals("email") || (view_type.equals("multi-email"))) {
                                                        if (getMobile.matches(Patterns.EMAIL_ADDRESS.toString())) {
                                                            // The boolean ISEMPTY preference picks the style:
                                                            // false shows masked plain text with email linkify;
                                                            // true shows it styled in the theme color and
                                                            // composes an email on tap.
                                                            if (!myPreference.getBooleanData("ISEMPTY")) {
                                                                try {
                                                                    String finalGetMobile1 = getMobile;
                                                                    getMobile = Utils.ApplyMaskingIfConfigured(getActivity(), finalGetMobile1.trim().length(), finalGetMobile1, "MASK_EMAIL_ADDRESS");
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                set_value.setText(getMobile);

                                                                Linkify.addLinks(set_value, Linkify.EMAIL_ADDRESSES);
                                                            } else {
                                                                // The compose intent uses the address as it was
                                                                // before masking, captured before the masked text
                                                                // was set.
                                                                if (getActivity() != null) {
                                                                    try {
                                                                        String finalGetMobile2 = getMobile;
                                                                        set_value.setText(FromHtml.getHtmlBoldUnderLine(Utils.ApplyMaskingIfConfigured(getActivity(), finalGetMobile2.trim().length(), finalGetMobile2, "MASK_EMAIL_ADDRESS"), false, true));
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                        set_value.setText(FromHtml.getHtmlBoldUnderLine(getMobile, false, true));
                                                                    }

                                                                    set_value.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

                                                                    String finalGetMobile3 = getMobile;
                                                                    set_value.setOnClickListener(v -> {
                                                                        Intent intent = new Intent(getActivity(), EmailComposeActivity.class);
                                                                        intent.putExtra("to_email", finalGetMobile3);
                                                                        intent.putExtra("module_name", module_name);
                                                                        intent.putExtra("parent_id", GetDataFromMapAccounts(mapAccounts, "id"));
                                                                        intent.putExtra("field_text", GetDataFromMapAccounts(mapAccounts, "name"));
                                                                        intent.putExtra("Type", "CREATE_RECORD");
                                                                        getActivity().startActivity(intent);
                                                                    });
                                                                }
                                                            }
                                                        }
                                                    } else if (view_type.equals("url") && getMobile.matches(Patterns.WEB_URL.toString()) || view_type.equals("audio") && !getMobile.isEmpty()) {
                                                        // && binds tighter than ||, so this is (url and
                                                        // matches the web pattern) or (audio and non-empty);
                                                        // either way URLs in the text become links.
                                                        Linkify.addLinks(set_value, Linkify.WEB_URLS);

                                                        // For profile links containing "linkedin.com/in/", a
                                                        // tap first looks up the native app by package name.
                                                        // If it is found, the profile scheme URI opens; if
                                                        // the lookup throws, the plain URL opens instead.
                                                        if (getMobile.contains("linkedin.com/in/")) {
                                                            final String finalGetMobile4 = getMobile;
                                                            set_value.setOnClickListener(v -> {
                                                                try {
                                                                    getActivity().getPackageManager().getPackageInfo("com.linkedin.android", 0);
                                                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("linkedin://profile/" + finalGetMobile4));
                                                                    getActivity().startActivity(intent);
                                                                } catch (Exception e) {
                                                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(finalGetMobile4));
                                                                    getActivity().startActivity(intent);
                                                                }
                                                            });
                                                        }
                                                    } else if (getMobile.length() >= 10 && getMobile.matches(Patterns.PHONE.toString()) && view_type.equals("multi-phone") || view_type.equals("phone") || view_type.equals("whatsapp-number")) {
                                                        // Read as (at least 10 characters, matches the phone
                                                        // pattern, and multi-phone) or phone or
                                                        // whatsapp-number. So phone and whatsapp-number
                                                        // fields are masked and dialable whatever their
                                                        // length, e.g. a three-digit phone value still gets
                                                        // a dial handler.
                                                        if (getActivity() != null) {
                                                            try {
                                                                set_value.setText(FromHtml.getHtmlBoldUnderLine(Utils.ApplyMaskingIfConfigured(getActivity(), getMobile.trim().length(), getMobile, "MASK_PHONE_NUMBER"), false, true));
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                set_value.setText(FromHtml.getHtmlBoldUnderLine(getMobile, false, true));
                                                            }
                                                            set_value.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

                                                            String finalGetMobile5 = getMobile;
                                                            set_value.setOnClickListener(v -> Utils.ClickToDialPhone(getActivity(), set_value.getText().toString(), finalGetMobile5, module_name, record_id));
                                                        }
                                                    } else if (view_type.equals("address") || view_type.equals("multi-address") && !getMobile.isEmpty() && !getMobile.equals("null")) {
                                                        // Address fields get a map handler for any text.
                                                        // Multi-address needs text that is non-empty and not
                                                        // "null", by the same precedence. The tap sends the
                                                        // shown text.
                                                        set_value.setOnClickListener(v -> {
                                                            if (getActivity() != null) {
                                                                IntentActions.Companion.openGoogleMapApplication(getActivity(), set_value.getText().toString());
                                                            }
                                                        });

                                                    } else if (view_type.equals("checkbox")) {
                                                        // Only the text "1" shows Yes; every other value,
                                                        // including empty, shows No.
                                                        if (getMobile.equals("1")) {
                                                            set_value.setText(R.string.yes);
                                                        } else
                                                            set_value.setText(R.string.no);
                                                    }

                                                    // Values other than created and updated times turn
                                                    // grey when approval is pending, when the field is
                                                    // read-only ("1"), or when a non-admin looks at a
                                                    // read_owner_write field of a record assigned to
                                                    // someone else.
                                                    if (!get_name.equals("updated_at") && !get_name.equals("created_at")) {
                                                        if (CheckConfig.Companion.ifApprovalStatusIsPending(getActivity(), module_name, approval_job_status, "")) {
                                                            set_value.setTextColor(getActivity().getColor(R.color.grey_500));
                                                        } else if (readOnly.equals("1")) {
                                                            set_value.setTextColor(getActivity().getColor(R.color.grey_500));
                                                        } else {
                                                            if (!is_user_admin.equals("1") && !fieldAccess.isEmpty() && fieldAccess.equals("read_owner_write")) {
                                                                if (!loginUserId.equals(assigned_user_id)) {
                                                                    set_value.setTextColor(getActivity().getColor(R.color.grey_500));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // A blank, "false" or "-1" text is replaced by the
                                                // not-available string in grey. This runs after all
                                                // formatting, so a value that formats to one of
                                                // these is replaced too.
                                                String set_value1 = set_value.getText().toString();
                                                set_value1 = set_value1.trim();
                                                if (set_value1.isEmpty() || set_value1.equals("false") || set_value1.equals("-1")) {
                                                    set_value.setText(R.string.not_available);
                                                    set_value.setTextColor(getActivity().getColor(R.color.grey_500));
                                                }
                                            }
                                        }
                                    }
                                } else if (ClassNameType.equalsIgnoreCase("LinearLayout")) {
                                    // For containers, the name tag is the field key, view_type
                                    // picks the builder, relate_module goes to multi-field
                                    // entries, and display_label is passed as the field label.
                                    LinearLayout linearLayout_child = (LinearLayout) linearLayout.getChildAt(counter);
                                    operatorId = linearLayout_child.getTag(R.id.name).toString();
                                    masterValue = linearLayout_child.getTag(R.id.view_type).toString();
                                    sub_panelValue = linearLayout_child.getTag(R.id.relate_module).toString();
                                    criteria = linearLayout_child.getTag(R.id.display_label).toString();
                                    // A container whose name ends in "_label" is not filled.
                                    if (!operatorId.endsWith("_label")) {
                                        String val1, val2, second_Value;
                                        switch (masterValue) {
                                            // The stored tag value is parsed into a list of maps
                                            // and shown collapsed; a null value gives an empty
                                            // list, which still shows the add chip.
                                            case "multi-tag":
                                                val1 = mapAccounts.getOrDefault(operatorId, "");
                                                ArrayList<HashMap<String, String>> arrayList_tag = new ArrayList<>();
                                                if (val1 != null) {
                                                    arrayList_tag = Utils.getTagDetail(val1);
                                                }
                                                CreateAddTag(linearLayout_child, criteria, arrayList_tag, false);
                                                break;
                                            // Each multi-field type gets its own list parsed in
                                            // getRecordDetails; rendering starts collapsed.
                                            case "multi-address":
                                                CreateViewForMultiField(operatorId, masterValue, sub_panelValue, linearLayout_child, arrayList_multi_fields_address, false);
                                                break;
                                            case "multi-phone":
                                                CreateViewForMultiField(operatorId, masterValue, sub_panelValue, linearLayout_child, arrayList_multi_fields_phone, false);
                                                break;
                                            case "multi-email":
                                                CreateViewForMultiField(operatorId, masterValue, sub_panelValue, linearLayout_child, arrayList_multi_fields_email, false);
                                                break;
                                            // File fields parse the stored value into filename and
                                            // fileId maps. An empty or missing value passes an
                                            // empty list, which leaves the container as it is.
                                            case "custom-file":
                                            case "file":
                                                if (mapAccounts.containsKey(operatorId))
                                                    isFormula_Value = mapAccounts.get(operatorId);
                                                else
                                                    isFormula_Value = "";
                                                if (isFormula_Value != null && !isFormula_Value.isEmpty()) {
                                                    CreateViewForFieldFile(operatorId, masterValue, linearLayout_child, Utils.getAttachmentFilenameDetail(isFormula_Value, ""), false);
                                                } else
                                                    CreateViewForFieldFile(operatorId, masterValue, linearLayout_child, new ArrayList<>(), false);
                                                break;
                                            // A null rich-text value is passed as "" so the
                                            // WebView still loads.
                                            case "rich-text":
                                                if (getActivity() != null) {
                                                    isFormula_Value = mapAccounts.getOrDefault(operatorId, "");
                                                    if (isFormula_Value != null) {
                                                        createViewForRichText(operatorId, masterValue, isFormula_Value, linearLayout_child);
                                                    } else
                                                        createViewForRichText(operatorId, masterValue, "", linearLayout_child);
                                                }
                                                break;
                                            // Stored keys are turned into option labels through
                                            // the options name (from its function when the name is
                                            // empty), then split on commas into chips.
                                            case "multi-select":
                                                second_Value = linearLayout_child.getTag(R.id.function).toString();
                                                String dom_name = linearLayout_child.getTag(R.id.dom_name).toString();
                                                if (dom_name.isEmpty() && !second_Value.isEmpty())
                                                    dom_name = Utils.GetFunctionToOptionName(second_Value);

                                                String temp = mapAccounts.get(operatorId);
                                                Object domOptions = Utils.GetMultiSelectValueBasedOnKey(getActivity(), dom_name, temp, "");
                                                List<String> listOption = Utils.ConvertStringToList(domOptions.toString(), ",");
                                                createViewForMultiSelect(operatorId, linearLayout_child, listOption, false);
                                                break;
                                            // Comment values are parsed into a list whose first
                                            // entry is shown as the latest comment.
                                            case "comment":
                                                val2 = mapAccounts.getOrDefault(operatorId, "");
                                                ArrayList<HashMap<String, String>> arrayComment = Utils.GetCommentArray(val2);
                                                int listSize = arrayComment.size();
                                                String record_name;
                                                // Lead and Contact records join first and last name
                                                // with a space, e.g. "A" and "B" give "A B". A
                                                // missing last name leaves a trailing space. Other
                                                // modules use "name".
                                                if (module_name.equals("Lead") || module_name.equals("Contact"))
                                                    record_name = mapAccounts.getOrDefault("first_name", "") + " " + (mapAccounts.containsKey("last_name") ? mapAccounts.get("last_name") : "");
                                                else
                                                    record_name = mapAccounts.getOrDefault("name", "");
                                                String comment = "";
                                                String updated_at = "";
                                                String updated_by = "";
                                                // Only the first comment's text, time and author are
                                                // shown; an empty list leaves all three as "".
                                                if (listSize > 0) {
                                                    HashMap<String, String> map = arrayComment.get(0);
                                                    if (map.containsKey("comment"))
                                                        comment = map.get("comment");
                                                    if (map.containsKey("updated_at"))
                                                        updated_at = map.get("updated_at");
                                                    if (map.containsKey("updated_by"))
                                                        updated_by = map.get("updated_by");
                                                    // The stored author id is turned into a full name
                                                    // before being shown.
                                                    if (updated_by != null && userViewModel != null)
                                                        updated_by = userViewModel.getUserFullName(updated_by);
                                                }

                                                if (comment != null)
                                                    createViewForComment(operatorId, criteria, masterValue, comment, record_name, updated_by, updated_at, arrayComment, linearLayout_child, mapAccounts);
                                                else
                                                    createViewForComment(operatorId, criteria, masterValue, "", record_name, updated_by, updated_at, arrayComment, linearLayout_child, mapAccounts);

                                                break;

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The conversion block is refreshed for each record, and the three listeners open
                // the account, contact and opportunity using the ids stored above.
                setConvertLeadData(status, account_name, contact_name, opportunity_name);
                tv_converted_account.setOnClickListener(view -> {
                    Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                    intent.putExtra("record_id", account_id);
                    intent.putExtra("module_name", "Account");
                    startActivity(intent);
                });

                tv_converted_contact.setOnClickListener(view -> {
                    Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                    intent.putExtra("record_id", contact_id);
                    intent.putExtra("module_name", "Contact");
                    startActivity(intent);
                });

                tv_converted_opportunity.setOnClickListener(view -> {
                    Intent intent = new Intent(getActivity(), DynamicDetailsActivity.class);
                    intent.putExtra("record_id", opportunity_id);
                    intent.putExtra("module_name", "Opportunity");
                    startActivity(intent);
                });
            }
            // Dismisses the AlertDialogCustom dialog once filling is done, including when there
            // was no record.
            if (getActivity() != null) {
                AlertDialogCustom.dismissDialog(getActivity());
            }
        }
    }

    /**
     * Hides the conversion block, then shows it only for a Lead whose status is exactly
     * "Converted" while the convertLead_fields table has rows. Each label is "Converted " plus the
     * module's singular name plus " : ", e.g. "Converted Account : " when that singular name is
     * Account.
     */
    private void setConvertLeadData(String status, String account_name, String contact_name, String opportunity_name) {
        rl_converted.setVisibility(View.GONE);
        if ("Converted".equals(status) && module_name.equals("Lead") && db.numberOfRows("convertLead_fields") > 0) {
            rl_converted.setVisibility(View.VISIBLE);
            tv_converted_account_label.setVisibility(View.VISIBLE);
            tv_converted_account.setVisibility(View.VISIBLE);
            String converted_label = "Converted " + db.getModuleName("Account", "module_name", "module_singular") + " : ";
            tv_converted_account_label.setText(FromHtml.getHtmlBoldUnderLine(converted_label, false, false));

            Utils.SetTextToView(getActivity(), tv_converted_account, getResources().getString(R.string.converted_account));
            tv_converted_account.setText(FromHtml.getHtmlBoldUnderLine(account_name, false, true));

            if (getActivity() != null)
                tv_converted_account.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

            tv_converted_contact_label.setVisibility(View.VISIBLE);
            tv_converted_contact.setVisibility(View.VISIBLE);
            converted_label = "Converted " + db.getModuleName("Contact", "module_name", "module_singular") + " : ";
            tv_converted_contact_label.setText(FromHtml.getHtmlBoldUnderLine(converted_label, false, false));
            Utils.SetTextToView(getActivity(), tv_converted_contact, getResources().getString(R.string.converted_person));
            tv_converted_contact.setText(FromHtml.getHtmlBoldUnderLine(contact_name, false, true));
            if (getActivity() != null)
                tv_converted_contact.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));

            tv_converted_opportunity_label.setVisibility(View.VISIBLE);
            tv_converted_opportunity.setVisibility(View.VISIBLE);
            converted_label = "Converted " + db.getModuleName("Opportunity", "module_name", "module_singular") + " : ";
            tv_converted_opportunity_label.setText(FromHtml.getHtmlBoldUnderLine(converted_label, false, false));
            Utils.SetTextToView(getActivity(), tv_converted_opportunity, getResources().getString(R.string.converted_opportunities));
            tv_converted_opportunity.setText(FromHtml.getHtmlBoldUnderLine(opportunity_name, false, true));
            if (getActivity() != null)
                tv_converted_opportunity.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
        }
    }

    /**
     * Missing keys give "". A key present with a null value still gives null, because getOrDefault
     * uses the default only for absent keys, which is why callers check for null.
     */
    private String GetDataFromMapAccounts(HashMap<String, String> mapAccounts, String key) {
        return mapAccounts.getOrDefault(key, "");
    }

    /**
     * Shows multi-select option labels as chips, with two visible when collapsed and a toggle chip
     * after them. A null or empty list clears the container.
     */
    @SuppressLint("ResourceAsColor")
    private void createViewForMultiSelect(String name, LinearLayout l_layout_child1, List<String> tempValueList, boolean moreOrLess) {
        // Nothing is built without an activity; that case also takes the clearing branch.
        if (getActivity() != null && tempValueList != null && !tempValueList.isEmpty()) {
            ChipGroup chipGroup = new ChipGroup(getActivity());
            chipGroup.setClipToOutline(true);
            int size = tempValueList.size();
            // Collapsed with more than two options shows two, e.g. 4 options show 2 and the toggle
            // names 2 more; expanded shows all.
            int size1 = !moreOrLess && size > 2 ? 2 : size;
            for (int i = 0; i < size1; i++) {
                if (i == 0) {
                    chipGroup.removeAllViews();
                    l_layout_child1.removeAllViews();
                }
                String value = tempValueList.get(i);
                // An empty option stops the build at once. The container was already cleared at
                // the first pass and the group is never added, so the field shows nothing.
                if (value == null || value.isEmpty()) {
                    return;
                }
                Chip chip = new Chip(getActivity());
                // Chip padding is 4 dp converted to pixels for the current density.
                int chipDimensionPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics());
                chip.setPadding(chipDimensionPx, chipDimensionPx, chipDimensionPx, chipDimensionPx);

                Utils.generalizeFont(chip, getActivity());
                chip.setText(FromHtml.getHtmlBoldUnderLine(value, false, false));
                chip.setChipStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY"))));
                chip.setChipStrokeWidth(2f);
                chip.setChipBackgroundColorResource(android.R.color.transparent);
                chip.setChipStartPadding(2.0f);
                chip.setChipEndPadding(4.0f);
                chip.setEllipsize(TextUtils.TruncateAt.END);
                chip.setTextSize(14.0f);
                chipGroup.addView(chip);
            }

            Chip chip = new Chip(getActivity());
            Utils.generalizeFont(chip, getActivity());
            // Toggle text and visibility follow the same two-entry rule as the other lists.
            if (!moreOrLess) {
                if (size > 2) {
                    chip.setText(FromHtml.getHtmlBoldUnderLine(getActivity().getString(R.string.tag_readMore_text, size - 2), false, false));
                    chip.setVisibility(View.VISIBLE);
                } else {
                    chip.setVisibility(View.GONE);
                }
            } else {
                if (size > 2) {
                    chip.setVisibility(View.VISIBLE);
                    chip.setText(R.string.read_less);
                } else {
                    chip.setVisibility(View.GONE);
                }
            }
            chip.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            chip.setChipStartPadding(2.0f);
            chip.setTextSize(14.0f);
            chip.setChipBackgroundColorResource(android.R.color.transparent);
            chipGroup.addView(chip);

            // The next state depends on whether the chip text ends with the readMore string; the
            // new call clears the container before adding a fresh group.
            chip.setOnClickListener(view -> {
                String string = chip.getText().toString();
                chipGroup.removeAllViews();
                createViewForMultiSelect(name, l_layout_child1, tempValueList, string.endsWith(getActivity().getString(R.string.readMore)));
            });
            LinearLayout.LayoutParams p_layout_parent_child = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p_layout_parent_child.setMargins(0, 0, 0, 0);
            // The group is added only after all chips are built, so an early return leaves no
            // half-built group.
            l_layout_child1.addView(chipGroup, p_layout_parent_child);
        } else {
            // No options (or no activity) empties the container so no stale chips stay.
            l_layout_child1.removeAllViews();
        }
    }

    /**
     * Lists attachments as bordered rows with a file-type icon on the left and a download icon on
     * the right; tapping a row downloads by its fileId for this record. At most two show when
     * collapsed, with a read-more/less toggle below.
     */
    private void CreateViewForFieldFile(String field_Name, String field_Type, LinearLayout linearLayout_child1, ArrayList<HashMap<String, String>> arrayNoteAttach, boolean moreORLess) {
        // A null list renders nothing; an empty list also skips everything below and leaves the
        // container unchanged.
        if (arrayNoteAttach == null) return;

        int arraySizeAttachment = arrayNoteAttach.size();
        int length;
        String file_name, file_id;
        if (arraySizeAttachment > 0) {
            LinearLayout parentLayout = new LinearLayout(getActivity());
            parentLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            parentLayout.setLayoutParams(layoutParams);
            // Collapsed with 5 attachments shows 2 and the toggle names 3 more; expanded, or with
            // two or fewer, shows all.
            if (!moreORLess && arraySizeAttachment > 2) {
                length = 2;
            } else
                length = arraySizeAttachment;

            TextView[] textView = new TextView[length];

            for (int j = 0; j < length; j++) {
                HashMap<String, String> map = arrayNoteAttach.get(j);
                // Create textView programmatically
                LinearLayout l_layout = new LinearLayout(getActivity());
                l_layout.setOrientation(LinearLayout.HORIZONTAL);
                l_layout.setPadding(6, 6, 6, 6);
                l_layout.setGravity(Gravity.CENTER_VERTICAL);

                // Each attachment map is read for "filename" and "fileId"; missing keys become "".
                file_name = map.getOrDefault("filename", "");
                file_id = map.getOrDefault("fileId", "");

                textView[j] = new TextView(getActivity());
                textView[j].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textView[j].setId(View.generateViewId());
                textView[j].setPadding(2, 8, 2, 8);
                Utils.generalizeFont(textView[j], getActivity());
                textView[j].setTag(R.id.view_type, field_Type);
                textView[j].setTag(R.id.name, field_Name);
                textView[j].setTag(R.id.attachment, file_id);
                textView[j].setSingleLine(true);
                textView[j].setEllipsize(TextUtils.TruncateAt.END);
                Utils.setTextIsSelectable(textView[j], true, getActivity());
                // Starts with only the download icon; a non-empty file name replaces it with a
                // type icon plus the download icon.
                textView[j].setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")), null);
                textView[j].setCompoundDrawablePadding(10);
                if (file_name != null && !file_name.isEmpty()) {
                    l_layout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.simple_border));

                    textView[j].setText(FromHtml.getHtmlBoldUnderLine(file_name, false, false));

                    // Icon choice uses case-sensitive endsWith, so "REPORT.PDF" gets the generic
                    // icon. The "pdf" and "zip" checks have no dot, so any name ending in those
                    // letters matches.
                    if (file_name.endsWith(".ppt") || file_name.endsWith(".pptx")) {
                        textView[j].setCompoundDrawablesWithIntrinsicBounds(
                                new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_file_powerpoint_o).sizeDp(20).colorRes(R.color.quantum_orange500),
                                null,
                                new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")),
                                null
                        );
                    } else if (file_name.endsWith(".mp4") || file_name.endsWith(".mp3") || file_name.endsWith(".gif") || file_name.endsWith(".ogg") || file_name.endsWith(".mpg") || file_name.endsWith(".mpeg")) {
                        textView[j].setCompoundDrawablesWithIntrinsicBounds(
                                new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_file_audio_o).sizeDp(20).colorRes(R.color.fileVideo),
                                null,
                                new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")),
                                null
                        );
                    } else if (file_name.endsWith(".xls") || file_name.endsWith(".xlsx")) {
                        textView[j].setCompoundDrawablesWithIntrinsicBounds(
                                new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_file_excel).sizeDp(20).colorRes(R.color.colorGreen),
                                null,
                                new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")),
                                null
                        );
                    } else if (file_name.endsWith(".jpg") || file_name.endsWith(".png") || file_name.endsWith(".jpeg")) {
                        textView[j].setCompoundDrawablesWithIntrinsicBounds(
                                new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_file_image).sizeDp(20).colorRes(R.color.fileVideo),
                                null,
                                new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")),
                                null
                        );

                    } else if (file_name.endsWith(".txt")) {
                        textView[j].setCompoundDrawablesWithIntrinsicBounds(
                                new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_file_text).sizeDp(20).colorRes(R.color.color_blue),
                                null,
                                new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")),
                                null
                        );
                    } else if (file_name.endsWith(".doc") || file_name.endsWith(".docx")) {
                        textView[j].setCompoundDrawablesWithIntrinsicBounds(
                                new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_file_word_o).sizeDp(20).colorRes(R.color.colorAccentLightBlue),
                                null,
                                new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")),
                                null
                        );
                    } else if (file_name.endsWith("pdf")) {
                        // PDF icon for names ending in "pdf".
                        textView[j].setCompoundDrawablesWithIntrinsicBounds(
                                new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_file_pdf_o).sizeDp(20).colorRes(R.color.checkoutRed),
                                null,
                                new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")),
                                null
                        );
                    } else if (file_name.endsWith("zip")) {
                        textView[j].setCompoundDrawablesWithIntrinsicBounds(
                                new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_file_archive_o).sizeDp(20).colorRes(R.color.archivecolor),
                                null,
                                new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")),
                                null
                        );
                    } else
                        textView[j].setCompoundDrawablesWithIntrinsicBounds(
                                new IconicsDrawable(getActivity()).icon(CommunityMaterial.Icon.cmd_file).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")),
                                null,
                                new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_download).sizeDp(20).colorRes(myPreference.getDataInt("THEME_COLOR_PRIMARY")),
                                null
                        );
                } else textView[j].setText("");
                LinearLayout.LayoutParams child_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The container is cleared just before the first row, so a rebuild does not pile
                // up on the old list.
                if (j == 0)
                    linearLayout_child1.removeAllViews();
                child_layout_params.setMargins(0, 6, 0, 6);

                l_layout.setLayoutParams(child_layout_params);
                l_layout.addView(textView[j]);
                parentLayout.addView(l_layout);

                // Rows with no file name hide their text but keep the row click, which downloads
                // with whatever fileId the tag holds.
                if (!textView[j].getText().toString().isEmpty()) {
                    int finalJ = j;
                    textView[j].setOnClickListener(v -> {
                        String attachment = String.valueOf((textView[finalJ].getTag(R.id.attachment)));
                        Utils.downloadAttachmentAPI(getActivity(), attachment, record_id);
                    });
                } else {
                    textView[j].setVisibility(View.GONE);
                }
                int finalJ1 = j;
                // The whole row downloads too, so a tap on padding or border works like a tap on
                // the name.
                l_layout.setOnClickListener(v -> {
                    String attachment = String.valueOf((textView[finalJ1].getTag(R.id.attachment)));
                    Utils.downloadAttachmentAPI(getActivity(), attachment, record_id);
                });
            }

            // Toggle under the file list, set the same way as the other read-more toggles.
            TextView txt_view = new TextView(getActivity());
            txt_view.setGravity(Gravity.START);
            txt_view.setPadding(0, 10, 6, 0);
            txt_view.setTextColor(ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            Utils.generalizeFont(txt_view, getActivity());
            if (!moreORLess) {
                if (arraySizeAttachment > 2) {
                    txt_view.setText(getString(R.string.tag_readMore_text, arraySizeAttachment - 2));
                    txt_view.setVisibility(View.VISIBLE);
                } else {
                    txt_view.setVisibility(View.GONE);
                }
            } else {
                if (arraySizeAttachment > 2) {
                    txt_view.setVisibility(View.VISIBLE);
                    txt_view.setText(R.string.read_less);
                } else {
                    txt_view.setVisibility(View.GONE);
                }
            }
            // Clears this inner layout and calls the builder again with the other state; the new
            // call clears the container at its first row.
            txt_view.setOnClickListener(v -> {
                String string = txt_view.getText().toString();
                parentLayout.removeAllViews();
                CreateViewForFieldFile(field_Name, field_Type, linearLayout_child1, arrayNoteAttach, string.endsWith(getString(R.string.readMore)));
            });

            parentLayout.addView(txt_view);
            parentLayout.setPadding(0, 4, 6, 6);
            // The finished list is added with the shared multifield params.
            linearLayout_child1.addView(parentLayout, params_value_multifield);
        }
    }

    /**
     * Notifies the host after parsing, but only when it is a ContactDetailActivity or
     * CallDetailActivity. If that host does not implement CallShowcaseAndPermission, the cast
     * throws and the exception is only printed.
     */
    private void CallPermissionCode() {
        if (getActivity() instanceof ContactDetailActivity || getActivity() instanceof CallDetailActivity) {
            try {
                CallShowcaseAndPermission mCallShowcaseAndPermission = (CallShowcaseAndPermission) getActivity();
                mCallShowcaseAndPermission.CallMethod();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the "primary", "unsubscribed" and "invalid" flags present on entry i into a new map;
     * absent keys stay absent. A present value that is not a Boolean throws ClassCastException,
     * and a null one throws on unboxing.
     */
    private HashMap<String, Boolean> HashMapFlagValue(int i, ArrayList<HashMap<String, Object>> arraylist) {
        HashMap<String, Boolean> m_flag_map = new HashMap<>();
        if (arraylist.get(i).containsKey("primary")) {
            m_flag_map.put("primary", (boolean) arraylist.get(i).get("primary"));
        }
        if (arraylist.get(i).containsKey("unsubscribed")) {
            m_flag_map.put("unsubscribed", (boolean) arraylist.get(i).get("unsubscribed"));
        }
        if (arraylist.get(i).containsKey("invalid")) {
            m_flag_map.put("invalid", (boolean) arraylist.get(i).get("invalid"));
        }
        return m_flag_map;
    }

    /**
     * Implemented by host activities that want a callback once the record response has been
     * handled.
     */
    public interface CallShowcaseAndPermission {
        void CallMethod();
    }

    /**
     * Opens the detail screen for a linked record. Modules listed under
     * Contact_detail_enabled_modules open ContactDetailActivity. Otherwise, User shows a toast,
     * Email opens EmailDetailActivity, Call and Message open CallDetailActivity, and any other
     * module opens DynamicDetailsActivity.
     */
    private void GetDetailBasedModule(String id, String name) {
        if (getActivity() != null) {
            boolean checkModuleOfContact = CheckConfig.Companion.ifModuleConfigApplied(getActivity(), name, "Contact_detail_enabled_modules");
            if (checkModuleOfContact) {
                // A link to the record already on screen (same id) shows the already-open warning
                // instead of starting another copy.
                if (record_id != null && id != null && !record_id.equals(id)) {
                    Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                    intent.putExtra("record_id", id);
                    intent.putExtra("module_name", name);
                    startActivity(intent);
                } else
                    AlertDialogCustom.showDialog(getActivity(), "", getString(R.string.already_open), "MESSAGE_WARNING_TYPE");
            } else {
                // Email, Call and Message skip the same-record check; only the default branch
                // repeats it.
                switch (name) {
                    case "User":
                        ToastMsgCustom.ShowSuccessMsg(getActivity(), "This module is not available.");
                        break;
                    case "Email":
                        Intent emailIntent = new Intent(getActivity(), EmailDetailActivity.class);
                        emailIntent.putExtra("record_id", id);
                        emailIntent.putExtra("module_name", name);
                        startActivity(emailIntent);
                        break;
                    case "Call":
                    case "Message":
                        Intent intent2 = new Intent(getActivity(), CallDetailActivity.class);
                        intent2.putExtra("record_id", id);
                        intent2.putExtra("module_name", name);
                        startActivity(intent2);
                        break;
                    default:
                        // Same guard as above: a null id or the current record's own id shows the
                        // warning.
                        if (record_id != null && id != null && !record_id.equals(id)) {
                            Intent intent = new Intent(getActivity(), DynamicDetailsActivity.class);
                            intent.putExtra("record_id", id);
                            intent.putExtra("module_name", name);
                            startActivity(intent);
                        } else
                            AlertDialogCustom.showDialog(getActivity(), "", getString(R.string.already_open), "MESSAGE_WARNING_TYPE");
                }
            }
        }
    }
}
