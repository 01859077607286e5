/*
 * Builds and maintains the line-item section of a quotation form inside an Android Fragment:
 * product groups shown as inflated cards, each with a RecyclerView of LineItems, plus summary
 * totals, an overall discount, overall tax, tax on charges, charges, an adjustment and a price
 * book. Items enter from several paths: the product screen callback, the product-group and
 * price-book pickers launched for a result, deal products pushed by the basic-details screen or
 * fetched for a related record, and saved JSON replayed on edit. Each path stores the group's list
 * in lineItemHashList under the group's numeric view id and rebuilds that group's adapter. Totals
 * flow one way: calculateTotal fills a group's rows and calls calculateAllGrpTotal, which sets
 * grandTotal and calls calculateCharges for the pre-tax total, taxes and grand total.
 * GetLineItemsData writes groups and every view in allViews, keyed by each view's name tag, into
 * the same items/summary shape that the edit path reads back.
 */
package com.valneza.telecaller.quotation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.telecaller.APIServices.GetEntry;
import com.valneza.telecaller.APIServices.GetEntryList;
import com.valneza.telecaller.R;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.singleton.Background;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.DBHandler;
import com.valneza.telecaller.util.Utils;
import com.google.gson.Gson;
import com.mikepenz.iconics.view.IconicsTextView;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups are located again by walking fixed child indices of the inflated group layout
 * (getViewById, calculateTotal, ClearHashMapIfNoItems and others), so changing the nesting of
 * add_products_group means changing every one of those walks together.
 */
public class LineItemsFragment extends Fragment {
    /**
     * Sentinel product position meaning "append as a new item". Any other value is an index into
     * the group's list, and the item at that index is replaced instead; both the product-screen
     * callback and setProductsInGrps follow this rule.
     */
    public static final int PRODUCT_POSITION = -1;
    /**
     * Last fragment that ran onCreate or onCreateView; getInstance returns it, and
     * ValidateProductsDuplication reads the line items through it.
     */
    private static LineItemsFragment instance;
    /**
     * Static listener installed through GetDealDataOnRelate; getRecordDetails calls it without a
     * null check after a successful response, so it must be registered before a RELATE_RECORD
     * fetch completes.
     */
    private static GetDealDataOnRelate dealDataOnRelate;
    /**
     * Title given to the group that holds deal products, built in onCreateView from the
     * Opportunity module's singular name plus " Line Items"; ClearHashMapIfNoItems matches this
     * exact text to rename that group to "Group".
     */
    private static String DEAL_LINE_ITEMS = "";
    /**
     * Static and shared by all instances: maps a dom name ("discount_apply_on", "tax_apply_on",
     * "currency", "discount_list", "tax") to a key-to-display-text map, used to turn a shown
     * option into its stored key when saving and back when loading.
     */
    private static final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    /**
     * Summary TextViews refreshed by calculateAllGrpTotal; each view's name tag decides which
     * LineItems field is summed into it, and tags matching no case are left untouched.
     */
    private final ArrayList<View> totalCalculationViews = new ArrayList<>();
    /**
     * Views whose numeric text is added up as charges by calculateCharges; holds the charges
     * amount view and is also handed to TaxesAdapter.
     */
    private final ArrayList<View> chargesList = new ArrayList<>();
    /**
     * Instance created here only to register the GetDataFromFragment callback in onCreateView.
     */
    private final QuotationProductActivity quotationProductActivity = new QuotationProductActivity();
    /**
     * Last apply-on choices read from the spinners; the spinner adapters' isEnabled overrides
     * refresh them as a side effect, and GetLineItemsData uses them to copy line totals into the
     * summary.
     */
    private String DiscountApplyOn, TaxApplyOn;
    private ActivityResultLauncher<Intent> priceBookProductsResultLauncher;
    private ActivityResultLauncher<Intent> pickGroupProductsResultLauncher;
    private String Type;
    private Intent intent;
    private DBHandler dbHandler;
    private DBDynamicForm dbDynamicForm;
    private MySharedPreference myPreference;
    private GetEntry getEntry;
    private GetEntryList getEntryList;

    private IconicsTextView pricebookDelTxtView;
    private TaxesAdapter taxesAdapter;
    private Spinner spOnDiscount, spOnTax, spCurrency;
    private LinearLayout lv_OverallDiscount, lv_LineitemDiscount, lv_OverallTax, lv_LineItemTax, lv_charges, lv_preTaxTotal, lv_taxOnCharges;
    private TextView tvDiscountAmnt, txtLineTotal, txtChargesLbl, txtChargesAmnt, txtOverallDiscount, txtOverallTax, txtGrandTotal, txtPreTaxTotal, txtTaxOnCharges, txtAmountTaxOnCharges, txtTaxAmount;
    private EditText editDiscountRate, editAdjustment, editPriceBook, editTaxDetails, editDetailsTaxOnCharges;
    private View SelectDiscountView, SelectTaxOnChargesView, SelectTaxView;
    private RecyclerView recyclerView;
    private AddProductAdapter productAdapter;
    private ArrayAdapter<String> spinnerDiscountAdapter, spinnerTOCArrayAdapter, spinnerTaxArrayAdapter;
    private SearchableSpinner spdiscount, spGST, spGSTOnCharges;
    private ArrayList<String> DiscountTypeArray, TaxTypeArray;
    private LinearLayout LinearMAIN;
    private LinearLayout lv_AllGrpProducts;
    private TextView line_product;
    private boolean fromDuplicate = false, fromRevise = false;
    private double grandTotal = 0.0;
    /**
     * Key is a group's numeric id (the GroupCounts value given to that group's views), value is
     * its items; insertion order is kept, so saved data lists groups in the order they were
     * created. calculateAllGrpTotal briefly stores a placeholder under key 0.
     */
    private LinkedHashMap<Integer, ArrayList<LineItems>> lineItemHashList = new LinkedHashMap<>();
    /**
     * The two eqm ids are tax ids resolved through the "tax" map by setTaxDataOnField and read by
     * calculateCharges to compute the overall tax and the tax on charges.
     */
    private String selectedCurrencyType = "", selectedTaxOnChargesType = "", selectedTaxType = "", selectedDiscountType = "", eqm_tax_grp_id = "", eqm_tax_on_charges_id = "";
    /**
     * Every field view whose value is loaded by SetRecordDetails and saved by GetLineItemsData;
     * both dispatch on the view's class simple name and read its name tag as the field key.
     * Rebuilt on each onCreateView.
     */
    private List<View> allViews = new ArrayList<>();
    /**
     * Incremented once per created group and never decremented, so each group in this view gets a
     * distinct id even after others are deleted.
     */
    private int GroupCounts = 0;


    /**
     * No-argument constructor that the fragment manager uses when re-creating the fragment; Type
     * and intent are then restored from the arguments in onCreate.
     */
    public LineItemsFragment() {
    }

    /**
     * Keeps the values in fields for immediate use and also in the arguments Bundle, so they
     * survive re-creation through the no-argument constructor.
     */
    public LineItemsFragment(String type, Intent intent) {
        this.Type = type;
        this.intent = intent;
        Bundle args = new Bundle();
        args.putString("Type", type);
        args.putParcelable("intent", intent);
        setArguments(args);
    }

    public static LineItemsFragment newInstance(String type, Intent intent) {
        LineItemsFragment fragment = new LineItemsFragment(type, intent);
        return fragment;
    }

    /**
     * Returns the fragment registered by onCreate or onCreateView; if none has run, it creates an
     * unattached instance whose views are null but whose lineItemHashList is an empty map, so
     * LineItemsCollection still returns a usable empty map.
     */
    public static LineItemsFragment getInstance() {
        if (instance == null) {
            instance = new LineItemsFragment();
        }
        return instance;
    }

    /**
     * Installs the static listener that receives the parent record and its related records after
     * getRecordDetails succeeds.
     */
    public static void GetDealDataOnRelate(GetDealDataOnRelate getDealDataOnRelate) {
        dealDataOnRelate = getDealDataOnRelate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here as well as in onCreateView so getInstance points at the live fragment
        // before its view exists.
        instance = this;
        // Re-created by the fragment manager (rotation, process restore): the values come back
        // from the arguments.
        if (intent == null && getArguments() != null) {
            Type = getArguments().getString("Type");
            intent = getArguments().getParcelable("intent");
        }
    }

    /**
     * Handles the price-book relate-list result: empty chosen text or record id ends the method
     * without changes. It then finds the edit text in allViews whose name tag equals the returned
     * "name" extra, writes the shown text and the record id tag, and for the price book field also
     * fetches that price book's products.
     */
    public void getPriceBookProductsFromIntent(Intent data) {
        String select_module_name = data.getStringExtra("name");
        String selected_relation_record_id = data.getStringExtra("record_id");
        String updated_relationship_data = data.getStringExtra("field_text");
        ArrayList<LinkedHashMap<String, String>> field_list_relationship = (ArrayList<LinkedHashMap<String, String>>) data.getSerializableExtra("field_list_relationship");
        HashMap<String, String> field_list = (HashMap<String, String>) data.getSerializableExtra("field_list");
        if (updated_relationship_data == null) updated_relationship_data = "";
        if (selected_relation_record_id == null) selected_relation_record_id = "";
        if (field_list_relationship == null) field_list_relationship = new ArrayList<>();
        if (field_list == null) field_list = new HashMap<>();
        if (updated_relationship_data.equals("") || selected_relation_record_id.equals("")) {
            return;
        }
        // Only AppCompatEditText views take part, and the first one whose name tag matches the
        // returned field name wins because each branch returns.
        for (View view : allViews) {
            String view_type = Utils.getClassName(view.getClass());
            if (view_type.equalsIgnoreCase("AppCompatEditText")) {
                EditText editText = (EditText) view;
                String field_name = editText.getTag(R.id.name).toString();
                if (select_module_name.equals("price_book_name")) {
                    String view_data = editText.getText().toString();
                    String record_id = editText.getTag(R.id.record_id).toString();
                    if (record_id == null) record_id = "";
                    if (field_name.equals(select_module_name)) {
                        // Tell the user whether the price book was newly added or replaced
                        if (record_id.equals("") && !selected_relation_record_id.equals("")) {
                            ToastMsgCustom.ShowSuccessMsg(getActivity(), "Price Book Added Successfully.");
                        } else if (!record_id.equals(selected_relation_record_id)) {
                            ToastMsgCustom.ShowInfoMsg(getActivity(), "Price Book is Over Ridden.");
                        }
                        editText.setText(updated_relationship_data);
                        editText.setTag(R.id.record_id, selected_relation_record_id);
                        GetPriceBookProducts(selected_relation_record_id);
                        return;
                    }
                } else if (field_name.equals(select_module_name)) {
                    editText.setText(updated_relationship_data);
                    editText.setTag(R.id.record_id, selected_relation_record_id);
                    return;
                }
            }
        }
    }

    /**
     * Handles the product-group picker result; the caller passes the picker's result code, which
     * this method treats as the id of the group the products go into. A missing or literal "null"
     * record id ends the method without a fetch.
     */
    public void getProductSelectedFromIntent(Intent data, int ViewResultCode) {
        String select_module_name = data.getStringExtra("name");
        String selected_relation_record_id = data.getStringExtra("record_id");
        String updated_relationship_data = data.getStringExtra("field_text");
        ArrayList<LinkedHashMap<String, String>> field_list_relationship = (ArrayList<LinkedHashMap<String, String>>) data.getSerializableExtra("field_list_relationship");
        HashMap<String, String> field_list = (HashMap<String, String>) data.getSerializableExtra("field_list");
        if (selected_relation_record_id == null) selected_relation_record_id = "";
        if (field_list_relationship == null) field_list_relationship = new ArrayList<>();
        if (field_list == null) field_list = new HashMap<>();
        if (!selected_relation_record_id.isEmpty() && !selected_relation_record_id.equals("null")) {
            getProductsOfProductGrpMaster(selected_relation_record_id, ViewResultCode);
        }
    }

    /**
     * Fetches one ProductGroupMaster record with its product_masters relationship, turns each
     * related product into a flat field-to-text map, and passes the list to
     * ProductGrpItemsValidatedForDuplicates with the target group id. All UI work runs on the main
     * thread through runOnUiThread.
     */
    public void getProductsOfProductGrpMaster(String ProductGrpId, int ViewResultCode) {
        ArrayList<HashMap<String, String>> RelationShipLists = new ArrayList<>();
        ArrayList<HashMap<String, Object>> relationship_list = new ArrayList<>();
        ArrayList<String> field_list = new ArrayList<>();
        field_list.add("id");
        field_list.add("assigned_user_id");
        field_list.add("name");
        List<String> table_fields = new ArrayList<>();
        table_fields.add("id");
        table_fields.add("name");
        table_fields.add("product_code");
        table_fields.add("category");
        table_fields.add("manufacturer");
        table_fields.add("part_number");
        table_fields.add("sub_category");
        table_fields.add("terms_and_conditions");
        table_fields.add("subscription_based");
        table_fields.add("unit_price");
        table_fields.add("taxable");
        table_fields.add("unit_of_measurement");
        table_fields.add("description");
        table_fields.add("hsn_sac");
        table_fields.add("barcode");
        table_fields.add("type");
        // The relationship request names the related list "product_masters"; the response is
        // scanned for an entry with the same name.
        HashMap<String, Object> full = new HashMap<>();
        full.put("name", "product_masters");
        full.put("value", table_fields);
        relationship_list.add(full);
        if (getActivity() != null) {
            getEntry.getEntry(getActivity(), "ProductGroupMaster", ProductGrpId, field_list, relationship_list,
                    new GetEntry.VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                        }

                        @Override
                        public void onResponse(String response) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    // Checked again inside the posted runnable because the
                                    // fragment can detach between posting and running.
                                    if (getActivity() == null) return;
                                    if (!response.isEmpty() && !response.equals("null")) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // The status must be the JSON number 200: get returns
                                            // an Integer for it, so a status sent as the text
                                            // "200" is treated as a failure.
                                            if (!jsonObject.get("status").equals(200)) {
                                                APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(getActivity(), jsonObject);
                                                return;
                                            }
                                            if (jsonObject.has("error_message")) {
                                                AlertDialogCustom.showDialog(getActivity(), getResources().getString(R.string.alert), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                                return;
                                            }
                                            // A response without entry_list is ignored silently.
                                            if (!jsonObject.has("entry_list")) return;
                                            JSONObject JsonRoot = jsonObject.getJSONObject("entry_list");
                                            JSONArray RelationshipLists = JsonRoot.getJSONArray("relationship_list");
                                            for (int j = 0; j < RelationshipLists.length(); j++) {
                                                JSONObject LinkLists = RelationshipLists.getJSONObject(j);
                                                if (LinkLists.get("name").equals("product_masters")) {
                                                    JSONArray Records = LinkLists.getJSONArray("records");
                                                    for (int k = 0; k < Records.length(); k++) {
                                                        HashMap<String, String> RelationShipList = new HashMap<>();
                                                        JSONObject relationShipObject = Records.getJSONObject(k);
                                                        // Each product field arrives as an object. Inner
                                                        // entries that parse as JSON objects are skipped;
                                                        // the others are written to the same map key, the
                                                        // "value" entry as its text and any other entry as
                                                        // an empty string, so the last such entry visited
                                                        // decides what is stored.
                                                        Iterator<String> relationshipKeys = relationShipObject.keys();
                                                        while (relationshipKeys.hasNext()) {
                                                            String relationshipKey = relationshipKeys.next();
                                                            try {
                                                                JSONObject relationshipValue = new JSONObject(relationShipObject.getString(relationshipKey));
                                                                Iterator<String> valueKeys = relationshipValue.keys();
                                                                while (valueKeys.hasNext()) {
                                                                    String valueKey = valueKeys.next();
                                                                    try {
                                                                        JSONObject value = new JSONObject(relationshipValue.getString(valueKey));
                                                                    } catch (Exception e) {
                                                                        if (valueKey.equals("value")) {
                                                                            RelationShipList.put(relationshipKey, relationshipValue.getString(valueKey));
                                                                        } else {
                                                                            RelationShipList.put(relationshipKey, "");
                                                                        }
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        RelationShipLists.add(RelationShipList);
                                                    }
                                                }
                                            }
                                            // Wrapped separately so a failure while building the
                                            // items is only logged, instead of reaching the outer
                                            // catch that shows the generic error dialog.
                                            try {
                                                ProductGrpItemsValidatedForDuplicates(RelationShipLists, ViewResultCode);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            AlertDialogCustom.showDialog(getActivity(), getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                        }
                                    } else {
                                        AlertDialogCustom.showDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Turns product-group records into LineItems for the given group. A first pass collects
     * distinct product ids and flags repeats inside the group. When the lineItem config sets
     * AllowDuplicateProduct to "0", products already present in any group are skipped, and each
     * remaining id is used once by removing it from newMasterList after its first use. Otherwise
     * every record is added, repeats included. Each item starts at quantity 1.00 with sub total
     * and grand total equal to the unit price.
     */
    private void ProductGrpItemsValidatedForDuplicates(ArrayList<HashMap<String, String>> arrayListRecords, int ViewResultCode) {
        ArrayList<LineItems> LineItemList = new ArrayList<>();
        if (arrayListRecords != null) {
            ArrayList<String> newMasterList = new ArrayList<>();
            boolean ValidateDuplication = false;
            if (arrayListRecords.size() > 0) {
                for (HashMap<String, String> Records : arrayListRecords) {
                    String productID = Records.get("id");
                    // Example: ids A, B, A give newMasterList [A, B] and set ValidateDuplication
                    // for the second A.
                    if (!newMasterList.contains(productID)) {
                        newMasterList.add(productID);
                    } else {
                        ValidateDuplication = true;
                    }
                }
            }
            // With no config or no line-item config, neither branch runs, LineItemList stays empty
            // and setProductsInGrps adds nothing.
            QuotationConfig quotationConfig = QuotationClassRoom.LineItemsConfiguration(getActivity(), "lineItem");
            if (quotationConfig != null && quotationConfig.getLineItemConfig() != null) {
                if (quotationConfig.getLineItemConfig().getAllowDuplicateProduct().equals("0")) {
                    for (HashMap<String, String> Records : arrayListRecords) {
                        if (!ValidateProductsDuplication(Records.get("id"))) {
                            // Example with duplicates not allowed: records A, B, A where A already
                            // sits in another group; A fails ValidateProductsDuplication both
                            // times, B is added once, and the toast below still appears because A
                            // repeated inside this group.
                            if (newMasterList.contains(Records.get("id"))) {
                                newMasterList.remove(Records.get("id"));
                                LineItems lineItemObject = new LineItems();
                                lineItemObject.setProductGroupID("" + ViewResultCode);
                                lineItemObject.setDealProduct(false);
                                lineItemObject.setProductPosition(PRODUCT_POSITION);
                                lineItemObject.setProductMasterID(Records.get("id"));
                                lineItemObject.setName(Records.get("name"));
                                lineItemObject.setDescription(Records.get("description"));
                                lineItemObject.setTermsAndConditions(Records.get("terms_and_conditions"));
                                lineItemObject.setUnitOfMeasurement(Records.get("unit_of_measurement"));
                                lineItemObject.setQuantity("1.00");
                                lineItemObject.setUnitPrice(Records.get("unit_price"));
                                lineItemObject.setSubTotal(Records.get("unit_price"));
                                lineItemObject.setGrandTotal(Records.get("unit_price"));
                                lineItemObject.setHsnSac(Records.get("hsn_sac"));
                                lineItemObject.setSubscriptionBased(Records.get("subscription_based"));
                                lineItemObject.setOptional(false);
                                LineItemList.add(lineItemObject);
                            }
                        }
                    }
                } else {
                    for (HashMap<String, String> Records : arrayListRecords) {
                        LineItems lineItemObject = new LineItems();
                        lineItemObject.setProductGroupID("" + ViewResultCode);
                        lineItemObject.setDealProduct(false);
                        lineItemObject.setProductPosition(PRODUCT_POSITION);
                        lineItemObject.setProductMasterID(Records.get("id"));
                        lineItemObject.setName(Records.get("name"));
                        lineItemObject.setDescription(Records.get("description"));
                        lineItemObject.setTermsAndConditions(Records.get("terms_and_conditions"));
                        lineItemObject.setUnitOfMeasurement(Records.get("unit_of_measurement"));
                        lineItemObject.setQuantity("1.00");
                        lineItemObject.setUnitPrice(Records.get("unit_price"));
                        lineItemObject.setSubTotal(Records.get("unit_price"));
                        lineItemObject.setGrandTotal(Records.get("unit_price"));
                        lineItemObject.setHsnSac(Records.get("hsn_sac"));
                        lineItemObject.setSubscriptionBased(Records.get("subscription_based"));
                        lineItemObject.setOptional(false);
                        LineItemList.add(lineItemObject);
                    }
                }
            }
            // Shown whenever the group itself repeats a product, whichever duplicate setting is
            // active.
            if (ValidateDuplication)
                ToastMsgCustom.ShowWarningMsg(getActivity(), "Duplicated Products in Group are removed..");
            setProductsInGrps(LineItemList, ViewResultCode);
        }
    }

    /**
     * Order matters: the helpers and flags come first, createForm and AddViewsOfDialogs then find
     * the views and fill allViews, and only afterwards are listeners and callbacks attached that
     * read those views. The result launchers are registered here, before the fragment is started,
     * as the Activity Result API requires.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_line_items, container, false);
        instance = this;
        myPreference = MySharedPreference.getInstance(getActivity());
        getEntry = new GetEntry().getInstance(getActivity());
        dbHandler = DBHandler.getInstance(getActivity());
        getEntryList = new GetEntryList().getInstance(getActivity());
        dbDynamicForm = DBDynamicForm.getInstance(getActivity());
        allViews = new ArrayList<>();
        // intent must be non-null here; it comes from the constructor or from the arguments
        // restored in onCreate.
        if (intent.hasExtra("create_duplicate"))
            fromDuplicate = intent.getBooleanExtra("create_duplicate", false);
        if (intent.hasExtra("create_revise"))
            fromRevise = intent.getBooleanExtra("create_revise", false);
        // Must be set before any deal group is built or cleared, because those paths compare group
        // titles with this text.
        DEAL_LINE_ITEMS = dbDynamicForm.getModuleName("Opportunity", "module_name", "module_singular") + " Line Items";
        createForm(view);
        AddViewsOfDialogs();
        priceBookProductsResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Intent data = result.getData();
                    if (data != null) {
                        getPriceBookProductsFromIntent(data);
                    }
                });
        pickGroupProductsResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Intent data = result.getData();
                    if (data != null) {
                        getProductSelectedFromIntent(data, result.getResultCode());
                    }
                });

        // Related-record mode loads the parent's line items up front; parent module and id default
        // to empty text when absent.
        if ("RELATE_RECORD".equals(Type)) {
            String parent_module = intent.hasExtra("parent_module") ? intent.getStringExtra("parent_module") : "";
            String parent_id = intent.hasExtra("parent_id") ? intent.getStringExtra("parent_id") : "";
            getRecordDetails(parent_module, parent_id);
        }

        // When the deal's products change on the basic-details screen, earlier deal products are
        // removed from every group first, then the new ones go into a fresh group titled
        // DEAL_LINE_ITEMS; an empty list only clears.
        BasicDetailsFragment.GetDealSelectedProducts((dealArrayList, deal_humanized_data) -> {
            ClearBeforeAddingDealItems();
            if (dealArrayList.size() > 0) {
                if (LinearMAIN.getVisibility() == View.GONE) {
                    LinearMAIN.setVisibility(View.VISIBLE);
                }
                AddGrpProduct("", DEAL_LINE_ITEMS, false, dealArrayList, true);
            }
        });

        // The same option map serves both apply-on spinners, so positions are fixed: 0 is "Line
        // Items", 1 is "Over All", 2 is "None". The isEnabled overrides below rely on these
        // positions.
        LinkedHashMap<String, String> discountModifyMap = new LinkedHashMap<>();
        discountModifyMap.put("Line Items", "Line Items");
        discountModifyMap.put("Over All", "Over All");
        discountModifyMap.put("None", "None");
        spinnerHashmap.put("discount_apply_on", discountModifyMap);
        spinnerHashmap.put("tax_apply_on", discountModifyMap);

        LinkedHashMap<String, String> currencyArrayMap = dbDynamicForm.getDomListValueKey("currencyDropdownSetting");
        spinnerHashmap.put("currency", currencyArrayMap);
        // Each edit recalculates the grand total; clearing the field writes "0.00", which fires
        // this watcher again and recalculates with zero.
        editAdjustment.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String intVal = s.toString();
                calculateCharges(chargesList);
                if (s.toString().length() == 0)
                    editAdjustment.setText("0.00");
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Opens the record list in relate mode for PriceBook; the "name" extra carries this
        // field's name tag, which getPriceBookProductsFromIntent later matches when the result
        // comes back through priceBookProductsResultLauncher.
        editPriceBook.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), RecordsListActivity.class);
            intent.putExtra("name", editPriceBook.getTag(R.id.name).toString());
            intent.putExtra("relate_module", "PriceBook");
            ArrayList<String> arrayList = QuotationClassRoom.GetSelectedFields("PriceBook");
            intent.putExtra("select_fields", arrayList);
            intent.putExtra("select_relate_fields", new ArrayList<>());
            intent.putExtra("multi_Initial_filter_data", new ArrayList<>());
            intent.putExtra("LIST_TYPE", "RELATE_LIST");
            priceBookProductsResultLauncher.launch(intent);
        });
        // Confirming clears only the price book text and record id; products already added from it
        // stay in their groups.
        pricebookDelTxtView.setOnClickListener(v -> {
            AlertDialogCustom.showQuestionDialog(getActivity(), getString(R.string.yes), getString(R.string.no),
                    getActivity().getResources().getString(R.string.pricebook_dlt_title),
                    getActivity().getResources().getString(R.string.pricebook_dlt_msg),
                    new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {
                            editPriceBook.setText("");
                            editPriceBook.setTag(R.id.record_id, "");
                            AlertDialogCustom.dismissDialog(getActivity());
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(getActivity());
                        }
                    });
        });
        // Adds an empty group, but only when every existing group holds at least one product; in
        // create mode the first tap also reveals the totals block.
        line_product.setOnClickListener(v -> {
            if (LinearMAIN.getVisibility() == View.GONE) {
                if (Type.equals("CREATE_RECORD"))
                    LinearMAIN.setVisibility(View.VISIBLE);
            }
            if (ValidateProductGrps()) {
                AddGrpProduct("", "", false, new ArrayList<>(), false);
            } else
                AlertDialogCustom.showDialog(getActivity(), "", "Add at least one Product in each Product Group first", "MESSAGE_ERROR_TYPE");

        });
        // Receives items from the product screen together with their group id. An item whose
        // position is not PRODUCT_POSITION replaces the entry at that index (an edit); others are
        // appended; while the map is empty everything is appended. An exception, such as a
        // position past the end of the list, is only logged and the list built so far is still
        // stored.
        quotationProductActivity.GetDataFromFragment((LineItemList, ProductGroupID) -> {
            ArrayList<LineItems> lineItems = new ArrayList<>();
            try {
                lineItems = lineItemHashList.get(ProductGroupID) != null ? lineItemHashList.get(ProductGroupID) : new ArrayList<>();
                for (LineItems lineItemObject : LineItemList) {
                    if (lineItemHashList.size() > 0) {
                        if (lineItemObject.getProductPosition() != PRODUCT_POSITION) {
                            if (lineItems != null)
                                lineItems.set(lineItemObject.getProductPosition(), lineItemObject);
                        } else {
                            if (lineItems != null) lineItems.add(lineItemObject);
                        }
                    } else {
                        if (lineItems != null) lineItems.add(lineItemObject);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lineItemHashList.put(ProductGroupID, lineItems);
            // The group's container holds its RecyclerView as child 0; a new adapter is built on
            // the updated list each time.
            LinearLayout currentLL = (LinearLayout) getViewById(ProductGroupID);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            RecyclerView currentRecyclerView = (RecyclerView) currentLL.getChildAt(0);
            currentRecyclerView.setLayoutManager(layoutManager);
            ArrayList<LineItems> finalLineItems = lineItems;
            productAdapter = new AddProductAdapter(getActivity(), lineItems,
                    new AddProductAdapter.ItemRemoveListener() {
                        // After a removal the group and overall totals are recomputed; when no
                        // group's first item has a product id, the map is reset to empty.
                        @Override
                        public void onRemove(ArrayList<LineItems> quantiyModels) {
                            calculateTotal(String.valueOf(ProductGroupID), finalLineItems);
                            if (productNotExistInGrp()) lineItemHashList = new LinkedHashMap<>();
                            calculateAllGrpTotal();
                        }

                        @Override
                        public void onItemEdit(LineItems object, boolean isQuantityChanged, int productPosition) {
                            Intent intent = new Intent(getActivity(), QuotationProductActivity.class);
                            intent.putExtra("product_details", (Serializable) object);
                            intent.putExtra("position", productPosition);
                            if (getActivity() != null) getActivity().startActivity(intent);
                        }
                    });
            calculateTotal(String.valueOf(ProductGroupID), lineItems);
            currentRecyclerView.setAdapter(productAdapter);
            productAdapter.notifyDataSetChanged();
        });
        lv_charges.setOnClickListener(v -> ChargesLabel());
        lv_taxOnCharges.setOnClickListener(v -> SelectTaxOnCharges());
        // Discount apply-on options: "Over All" (position 1) is not selectable while tax applies
        // on line items, and it is drawn gray in the drop-down.
        ArrayList<String> discountDomValuesArray = new ArrayList<>(discountModifyMap.values());
        ArrayAdapter<String> adapterDiscount = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, discountDomValuesArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // Reading the tax spinner here also refreshes the TaxApplyOn field, which
                // getDropDownView then uses for the gray color.
                TaxApplyOn = spOnTax.getSelectedItem().toString();
                if (TaxApplyOn.equals("Line Items") && position == 1) {
                    // Disable Over All while tax applies on line items.
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 1 && TaxApplyOn.equals("Line Items")) {
                    // Show the disabled option in gray
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }
        };
        spOnDiscount.setAdapter(adapterDiscount);
        // Create and related-record modes re-apply the discount/tax configuration on every change;
        // edit mode is locked earlier by ValidateEditConfig instead.
        spOnDiscount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DiscountApplyOn = spOnDiscount.getSelectedItem().toString();
                if (Type.equals("CREATE_RECORD") || Type.equals("RELATE_RECORD"))
                    ValidateConfig();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Tax and discount options block conflicting combinations of each other.
        ArrayList<String> taxDomValuesArray = new ArrayList<>(discountModifyMap.values());
        // Tax apply-on options: "Line Items" (position 0) is not selectable while discount applies
        // over all, the mirror of the rule on the discount spinner.
        ArrayAdapter<String> taxDiscountArray = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, taxDomValuesArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                DiscountApplyOn = spOnDiscount.getSelectedItem().toString();
                if (DiscountApplyOn.equals("Over All") && position == 0) {
                    // Disable Line Items while discount applies over all.
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0 && DiscountApplyOn.equals("Over All")) {
                    // Set the disable item text color
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }
        };
        spOnTax.setAdapter(taxDiscountArray);
        spOnTax.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TaxApplyOn = spOnTax.getSelectedItem().toString();
                if (Type.equals("CREATE_RECORD") || Type.equals("RELATE_RECORD"))
                    ValidateConfig();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ArrayList<String> CurrencyDomValuesArray = new ArrayList<>(currencyArrayMap.values());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, CurrencyDomValuesArray);
        spCurrency.setAdapter(adapter);
        // Looks up the currency options through the spinner's name tag before touching
        // selectedCurrencyType.
        spCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!spinnerHashmap.isEmpty()) {
                    String keyName = spCurrency.getTag(R.id.name).toString();
                    if (spinnerHashmap.containsKey(keyName)) {
                        HashMap<String, String> hashMap = spinnerHashmap.get(keyName);
                        if (hashMap != null && !hashMap.isEmpty()) {
                            if (selectedCurrencyType != null && !selectedCurrencyType.equals("")) {
                                selectedCurrencyType = spCurrency.getSelectedItem().toString();
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The overall tax and overall discount rows each open a dialog that re-inflates its views
        // and writes into the matching fields.
        lv_OverallTax.setOnClickListener(v -> SelectTaxes());
        lv_OverallDiscount.setOnClickListener(v -> SelectDiscountType());
        // Edit mode: each map's "line_item" entry is the JSON that GetLineItemsData produced. The
        // summary is applied to the fields first, which also sets the apply-on choices, then each
        // saved group is rebuilt with its stored GroupId and GroupName, and finally both apply-on
        // spinners are locked.
        QuotationMainActivity.Companion.getLineItemsOfRecordOnEdit(lineItems -> {
            if (lineItems != null && lineItems.size() > 0) {
                for (int i = 0; i < lineItems.size(); i++) {
                    try {
                        HashMap<String, Object> itemsHashMap = lineItems.get(i);
                        if (itemsHashMap.containsKey("line_item")) {
                            String line_items = String.valueOf(itemsHashMap.get("line_item"));
                            // A missing entry turns into the text "null" through String.valueOf;
                            // that fails to parse below and the JSONException catch skips the
                            // record.
                            if (line_items == null || line_items.equals(""))
                                continue;
                            JSONObject lineItemJSONObject = new JSONObject(line_items);
                            JSONObject summaryJSONObject = lineItemJSONObject.has("summary") ? lineItemJSONObject.getJSONObject("summary") : new JSONObject();
                            SetRecordDetails(summaryJSONObject);

                            JSONArray LinearArray = lineItemJSONObject.has("items") ? lineItemJSONObject.getJSONArray("items") : new JSONArray();
                            if (LinearArray.length() > 0) {
                                for (int j = 0; j < LinearArray.length(); j++) {
                                    JSONObject grpItems = new JSONObject(LinearArray.get(j).toString());
                                    String GroupId = grpItems.getString("GroupId");
                                    String GroupName = grpItems.getString("GroupName");
                                    JSONArray grpArray = grpItems.getJSONArray("GroupItem");
                                    ArrayList<LineItems> LineItemsArrayList = new ArrayList<>();
                                    for (int k = 0; k < grpArray.length(); k++) {
                                        JSONObject lineItem = grpArray.getJSONObject(k);
                                        Gson json = new Gson();
                                        // Gson maps each saved item onto LineItems; the position
                                        // is forced to PRODUCT_POSITION so setProductsInGrps
                                        // appends rather than replaces, and the deal flag is
                                        // cleared so a later deal refresh does not remove saved
                                        // items.
                                        LineItems lineItems1 = json.fromJson(String.valueOf(lineItem), LineItems.class);
                                        lineItems1.setProductPosition(PRODUCT_POSITION);
                                        lineItems1.setDealProduct(false);
                                        LineItemsArrayList.add(lineItems1);
                                    }
                                    AddGrpProduct(GroupId, GroupName, true, LineItemsArrayList, false);
                                }
                                // Runs only when at least one group was restored, locking the
                                // apply-on spinners with the values the summary just set.
                                ValidateEditConfig(DiscountApplyOn, "apply_discount_on");
                                ValidateEditConfig(TaxApplyOn, "apply_tax_on");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Writes saved summary values back into allViews, matching each view's name tag to a summary
     * key. Text views receive the text; searchable spinners translate the stored key through the
     * map named by their dom_name tag, and the tax ones recompute their tax; apply-on spinners set
     * the mode fields and lock; checkboxes are checked only for "1".
     */
    private void SetRecordDetails(JSONObject summaryJSONObject) {
        for (View view : allViews) {
            if (view != null) {
                String view_type = Utils.getClassName(view.getClass());
                if (view_type.equalsIgnoreCase("AppCompatEditText")) {
                    EditText editText = (EditText) view;
                    String field_name = editText.getTag(R.id.name).toString();
                    String field_data = this.GetValueFromJSON(summaryJSONObject, field_name);
                    editText.setText(FromHtml.getHtmlBoldUnderLine(field_data, false, false));
                } else if (view_type.equalsIgnoreCase("AppCompatTextView")) {
                    TextView editText = (TextView) view;
                    String field_name = editText.getTag(R.id.name).toString();
                    String field_data = this.GetValueFromJSON(summaryJSONObject, field_name);
                    editText.setText(FromHtml.getHtmlBoldUnderLine(field_data, false, false));
                } else if (view_type.equalsIgnoreCase("SearchableSpinner")) {
                    SearchableSpinner searchableSpinner = (SearchableSpinner) view;
                    String field_name = searchableSpinner.getTag(R.id.name).toString();
                    String dom_name = searchableSpinner.getTag(R.id.dom_name).toString();
                    String field_data = this.GetValueFromJSON(summaryJSONObject, field_name);
                    // Spinners whose dom map is missing are left untouched.
                    HashMap<String, String> hashMap = spinnerHashmap.get(dom_name);
                    if (hashMap != null) {
                        field_data = Utils.GetValueBasedOnDomKey(field_data, hashMap);
                        switch (field_name) {
                            case "tax_group": {
                                QuotationClassRoom.setSpinnerValue(spGST, field_data);
                                selectedTaxType = field_data;
                                // Recomputes the overall tax id and totals from the spinner's new
                                // selection, so the restored tax group affects the grand total
                                // straight away.
                                setTaxDataOnField(TaxTypeArray, spGST, true, txtTaxAmount, editTaxDetails);
                                break;
                            }
                            case "discount_type": {
                                QuotationClassRoom.setSpinnerValue(spdiscount, field_data);
                                selectedDiscountType = field_data;
                                break;
                            }
                            case "tax_on_charges_group": {
                                QuotationClassRoom.setSpinnerValue(spGSTOnCharges, field_data);
                                selectedTaxOnChargesType = field_data;
                                setTaxDataOnField(TaxTypeArray, spGSTOnCharges, false, txtTaxOnCharges, editDetailsTaxOnCharges);
                                break;
                            }
                            default: {
                                QuotationClassRoom.setSpinnerValue(searchableSpinner, field_data);
                                break;
                            }
                        }
                    }
                } else if (view_type.equalsIgnoreCase("AppCompatSpinner")) {
                    Spinner spinner = (Spinner) view;
                    String field_name = spinner.getTag(R.id.name).toString();
                    String field_data = this.GetValueFromJSON(summaryJSONObject, field_name);
                    // Plain spinners use their name tag directly as the spinnerHashmap key, not a
                    // dom_name tag.
                    HashMap<String, String> hashMap = spinnerHashmap.get(field_name);
                    if (hashMap != null) {
                        field_data = Utils.GetValueBasedOnDomKey(field_data, hashMap);
                        switch (field_name) {
                            case "discount_apply_on":
                                DiscountApplyOn = field_data;
                                QuotationClassRoom.setSpinnerValue(spOnDiscount, field_data);
                                ValidateEditConfig(DiscountApplyOn, "apply_discount_on");
                                break;
                            case "tax_apply_on":
                                TaxApplyOn = field_data;
                                QuotationClassRoom.setSpinnerValue(spOnTax, field_data);
                                ValidateEditConfig(TaxApplyOn, "apply_tax_on");
                                break;
                            default:
                                selectSpinnerValue(spinner, field_data);
                                break;
                        }
                    }
                } else if (view_type.equalsIgnoreCase("AppCompatCheckBox")) {
                    CheckBox CHBox = (CheckBox) view;
                    String field_name = CHBox.getTag(R.id.name).toString();
                    String field_data = this.GetValueFromJSON(summaryJSONObject, field_name);
                    CHBox.setChecked(field_data.equals("1"));
                }
            }
        }
    }

    /**
     * Locks one apply-on spinner for an edited record and shows the panels for its saved mode. The
     * second argument picks the spinner: "apply_discount_on" means discount, anything else means
     * tax. Group discount or tax rows are hidden for "None" and "Over All"; "Line Items" leaves
     * them as they are. An unknown mode only shows the overall panel.
     */
    private void ValidateEditConfig(String keyDiscountApplyOn, String ToastMsg) {
        if (ToastMsg.equals("apply_discount_on")) {
            spOnDiscount.setEnabled(false);
            spOnDiscount.setClickable(false);
            switch (keyDiscountApplyOn) {
                case "None":
                    lv_OverallDiscount.setVisibility(View.GONE);
                    lv_LineitemDiscount.setVisibility(View.GONE);
                    ValidateTaxDiscountInGroups("apply_discount_on", View.GONE);
                    break;
                case "Line Items":
                    lv_OverallDiscount.setVisibility(View.GONE);
                    lv_LineitemDiscount.setVisibility(View.VISIBLE);
                    break;
                case "Over All":
                    lv_OverallDiscount.setVisibility(View.VISIBLE);
                    lv_LineitemDiscount.setVisibility(View.GONE);
                    ValidateTaxDiscountInGroups("apply_discount_on", View.GONE);
                    break;
                default:
                    lv_OverallDiscount.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            spOnTax.setEnabled(false);
            spOnTax.setClickable(false);
            switch (keyDiscountApplyOn) {
                // Unlike ValidateConfig, a saved "None" tax mode keeps the tax-on-charges row
                // visible here.
                case "None":
                    lv_OverallTax.setVisibility(View.GONE);
                    lv_LineItemTax.setVisibility(View.GONE);
                    lv_preTaxTotal.setVisibility(View.GONE);
                    lv_taxOnCharges.setVisibility(View.VISIBLE);
                    ValidateTaxDiscountInGroups("apply_tax_on", View.GONE);
                    break;
                case "Line Items":
                    lv_OverallTax.setVisibility(View.GONE);
                    lv_LineItemTax.setVisibility(View.VISIBLE);
                    lv_taxOnCharges.setVisibility(View.VISIBLE);
                    lv_preTaxTotal.setVisibility(View.GONE);
                    break;
                case "Over All":
                    lv_OverallTax.setVisibility(View.VISIBLE);
                    lv_LineItemTax.setVisibility(View.GONE);
                    lv_preTaxTotal.setVisibility(View.VISIBLE);
                    lv_taxOnCharges.setVisibility(View.GONE);
                    ValidateTaxDiscountInGroups("apply_tax_on", View.GONE);
                    break;
                default:
                    lv_OverallTax.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Applies the configured discount and tax policy. "User Depends" follows the current spinner
     * choice and leaves the spinner enabled; a fixed value selects that option and disables the
     * spinner. Changing a spinner's selection fires its listener, which calls this method again;
     * the second pass selects the same value, so the calls settle.
     */
    private void ValidateConfig() {
        switch (QuotationClassRoom.GetDiscountTaxConfiguration(getActivity(), "apply_discount_on")) {
            case "User Depends":
                // Before the spinner has reported a selection the mode is null and no panel
                // changes, only the spinner is enabled.
                if (DiscountApplyOn != null) {
                    switch (DiscountApplyOn) {
                        case "Line Items":
                            lv_OverallDiscount.setVisibility(View.GONE);
                            lv_LineitemDiscount.setVisibility(View.VISIBLE);
                            ValidateTaxDiscountInGroups("apply_discount_on", View.VISIBLE);
                            break;
                        case "Over All":
                            lv_OverallDiscount.setVisibility(View.VISIBLE);
                            lv_LineitemDiscount.setVisibility(View.GONE);
                            ValidateTaxDiscountInGroups("apply_discount_on", View.GONE);
                            break;
                        default:
                            lv_OverallDiscount.setVisibility(View.GONE);
                            lv_LineitemDiscount.setVisibility(View.GONE);
                            ValidateTaxDiscountInGroups("apply_discount_on", View.GONE);
                            break;
                    }
                }
                spOnDiscount.setEnabled(true);
                break;
            case "None":
                lv_OverallDiscount.setVisibility(View.GONE);
                lv_LineitemDiscount.setVisibility(View.GONE);
                selectSpinnerValue(spOnDiscount, "None");
                spOnDiscount.setEnabled(false);
                ValidateTaxDiscountInGroups("apply_discount_on", View.GONE);
                break;
            case "Line Items":
                lv_OverallDiscount.setVisibility(View.GONE);
                lv_LineitemDiscount.setVisibility(View.VISIBLE);
                selectSpinnerValue(spOnDiscount, "Line Items");
                spOnDiscount.setEnabled(false);
                ValidateTaxDiscountInGroups("apply_discount_on", View.VISIBLE);
                break;
            case "Over All":
                lv_OverallDiscount.setVisibility(View.VISIBLE);
                lv_LineitemDiscount.setVisibility(View.GONE);
                selectSpinnerValue(spOnDiscount, "Over All");
                ValidateTaxDiscountInGroups("apply_discount_on", View.GONE);
                spOnDiscount.setEnabled(false);
                break;
            default:
                lv_OverallDiscount.setVisibility(View.VISIBLE);
                break;
        }
        // Tax panels: "Line Items" shows per-item tax and tax on charges; "Over All" shows the
        // overall tax and the pre-tax total and hides tax on charges; anything else hides all
        // four.
        switch (QuotationClassRoom.GetDiscountTaxConfiguration(getActivity(), "apply_tax_on")) {
            case "User Depends":
                if (TaxApplyOn != null) {
                    switch (TaxApplyOn) {
                        case "Line Items":
                            lv_OverallTax.setVisibility(View.GONE);
                            lv_LineItemTax.setVisibility(View.VISIBLE);
                            lv_taxOnCharges.setVisibility(View.VISIBLE);
                            lv_preTaxTotal.setVisibility(View.GONE);
                            ValidateTaxDiscountInGroups("apply_tax_on", View.VISIBLE);
                            break;
                        case "Over All":
                            lv_OverallTax.setVisibility(View.VISIBLE);
                            lv_LineItemTax.setVisibility(View.GONE);
                            lv_preTaxTotal.setVisibility(View.VISIBLE);
                            lv_taxOnCharges.setVisibility(View.GONE);
                            ValidateTaxDiscountInGroups("apply_tax_on", View.GONE);
                            break;
                        default:
                            lv_OverallTax.setVisibility(View.GONE);
                            lv_LineItemTax.setVisibility(View.GONE);
                            lv_preTaxTotal.setVisibility(View.GONE);
                            lv_taxOnCharges.setVisibility(View.GONE);
                            ValidateTaxDiscountInGroups("apply_tax_on", View.GONE);
                            break;
                    }
                }
                spOnTax.setEnabled(true);
                break;
            case "None":
                lv_OverallTax.setVisibility(View.GONE);
                lv_LineItemTax.setVisibility(View.GONE);
                lv_preTaxTotal.setVisibility(View.GONE);
                lv_taxOnCharges.setVisibility(View.GONE);
                selectSpinnerValue(spOnTax, "None");
                ValidateTaxDiscountInGroups("apply_tax_on", View.GONE);
                spOnTax.setEnabled(false);
                break;
            case "Line Items":
                lv_OverallTax.setVisibility(View.GONE);
                lv_LineItemTax.setVisibility(View.VISIBLE);
                lv_taxOnCharges.setVisibility(View.VISIBLE);
                lv_preTaxTotal.setVisibility(View.GONE);
                selectSpinnerValue(spOnTax, "Line Items");
                ValidateTaxDiscountInGroups("apply_tax_on", View.VISIBLE);
                spOnTax.setEnabled(false);
                break;
            case "Over All":
                lv_OverallTax.setVisibility(View.VISIBLE);
                lv_LineItemTax.setVisibility(View.GONE);
                lv_preTaxTotal.setVisibility(View.VISIBLE);
                lv_taxOnCharges.setVisibility(View.GONE);
                selectSpinnerValue(spOnTax, "Over All");
                ValidateTaxDiscountInGroups("apply_tax_on", View.GONE);
                spOnTax.setEnabled(false);
                break;
            default:
                lv_OverallTax.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns the summary value as text, or empty text when the key is missing or reading it
     * fails; numbers come back as text, for example 12.5 becomes "12.5".
     */
    private String GetValueFromJSON(JSONObject summaryJSONObject, String field_name) {
        String value = "";
        try {
            if (summaryJSONObject.has(field_name))
                value = summaryJSONObject.getString(field_name);
            return value;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Removes every deal product before a new deal list is added. Each group's deal items are
     * gathered first and removed afterwards, so removal never disturbs the list being scanned. The
     * group's adapter and totals are rebuilt, and groups that end up or started empty are listed
     * for ClearHashMapIfNoItems. With no map entries, all group views are removed.
     */
    private void ClearBeforeAddingDealItems() {
        if (lineItemHashList.size() > 0) {
            ArrayList<Integer> listOfGroupsRemoved = new ArrayList<>();
            for (Map.Entry<Integer, ArrayList<LineItems>> entry : lineItemHashList.entrySet()) {
                ArrayList<LineItems> lineItemsList = new ArrayList<>();
                Integer GroupID = entry.getKey(); // Id of Group
                ArrayList<LineItems> lineItemsArrayList = entry.getValue();
                if (!lineItemsArrayList.isEmpty()) {
                    for (int S = 0; S < lineItemsArrayList.size(); S++) {
                        LineItems lineItemObject = lineItemsArrayList.get(S);
                        if (lineItemObject.isDealProduct()) {
                            lineItemsList.add(lineItemObject);
                        }
                    }
                    if (lineItemsList.size() > 0) {
                        for (int L = 0; L < lineItemsList.size(); L++) {
                            lineItemsArrayList.remove(lineItemsList.get(L));
                        }
                    }
                    LinearLayout currentLL = (LinearLayout) getViewById(GroupID);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    RecyclerView currentRecycler = (RecyclerView) currentLL.getChildAt(0);
                    productAdapter = new AddProductAdapter(getActivity(), lineItemsArrayList, new AddProductAdapter.ItemRemoveListener() {
                        @Override
                        public void onRemove(ArrayList<LineItems> quantiyModels) {
                            calculateTotal(String.valueOf(GroupID), lineItemsArrayList);
                            if (productNotExistInGrp()) lineItemHashList = new LinkedHashMap<>();
                            calculateAllGrpTotal();
                        }

                        @Override
                        public void onItemEdit(LineItems object, boolean isQuantityChanged, int productPosition) {
                            Intent intent = new Intent(getActivity(), QuotationProductActivity.class);
                            intent.putExtra("product_details", (Serializable) object);
                            intent.putExtra("position", productPosition);
                            if (getActivity() != null) getActivity().startActivity(intent);
                        }
                    });
                    calculateTotal(String.valueOf(GroupID), lineItemsArrayList);
                    currentRecycler.setAdapter(productAdapter);
                    productAdapter.notifyDataSetChanged();
                    if (lineItemsArrayList.isEmpty() || lineItemsArrayList.size() == 0) {
                        listOfGroupsRemoved.add(GroupID);
                    }
                } else {
                    listOfGroupsRemoved.add(GroupID);
                }
            }
            // Second pass over the map adds any group whose list is empty; an id may be listed
            // twice, which contains() tolerates.
            if (lineItemHashList.size() > 0) {
                for (Map.Entry<Integer, ArrayList<LineItems>> entry : lineItemHashList.entrySet()) {
                    Integer GroupID = entry.getKey();
                    ArrayList<LineItems> lineItemsArrayList = entry.getValue();
                    if (lineItemsArrayList.isEmpty() || lineItemsArrayList.size() == 0) {
                        listOfGroupsRemoved.add(GroupID);
                    }
                }
            }
            ClearHashMapIfNoItems(listOfGroupsRemoved);
        } else if (lv_AllGrpProducts.getChildCount() > 0) {
            // Iterate backwards so removing a group does not skip the next one
            for (int j = lv_AllGrpProducts.getChildCount() - 1; j >= 0; j--) {
                LinearLayout innerLinear = (LinearLayout) lv_AllGrpProducts.getChildAt(j);
                lv_AllGrpProducts.removeView(innerLinear);
            }
        }
    }

    /**
     * Walks group views from last to first. A group titled DEAL_LINE_ITEMS is renamed "Group"
     * before any check, so a deal group that keeps non-deal items survives under the plain title.
     * Listed groups are removed with their map entry; a group whose RecyclerView never got an
     * adapter is removed as well.
     */
    public void ClearHashMapIfNoItems(ArrayList<Integer> ViewIDList) {
        // Iterate backwards so removing a group does not skip the next one
        for (int g = lv_AllGrpProducts.getChildCount() - 1; g >= 0; g--) {
            LinearLayout innerLinear = (LinearLayout) lv_AllGrpProducts.getChildAt(g);
            LinearLayout linear_main = (LinearLayout) innerLinear.getChildAt(0);
            // The group's outer LinearLayout carries the group id, the same key used in
            // lineItemHashList.
            int linear_main_id = linear_main.getId();
            CardView cardView = (CardView) linear_main.getChildAt(0);
            LinearLayout lv_Inner1 = (LinearLayout) cardView.getChildAt(0);
            TextView TxtViewTitle = (TextView) lv_Inner1.getChildAt(1);
            if (TxtViewTitle.getText().toString().equals(DEAL_LINE_ITEMS)) TxtViewTitle.setText("Group");
            if (ViewIDList.contains(linear_main_id)) {
                lv_AllGrpProducts.removeView(innerLinear);
                lineItemHashList.remove(linear_main_id);
            } else {
                LinearLayout currentLL = (LinearLayout) getViewById(linear_main_id);
                RecyclerView currentRecyclerView = (RecyclerView) currentLL.getChildAt(0);
                if (currentRecyclerView.getAdapter() == null) {
                    lv_AllGrpProducts.removeView(innerLinear);
                }
            }
        }
    }

    /**
     * Inflates the discount, tax-on-charges and tax dialog layouts once, so their fields exist and
     * sit in allViews for loading and saving before any dialog is opened. It also registers the
     * "discount_list" and "tax" option maps in spinnerHashmap.
     */
    private void AddViewsOfDialogs() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        //Discount Filed Hashmap
        LinkedHashMap<String, String> discountTypeMap = dbDynamicForm.getDomListValueKey("discount_list"); // Discount dropdown options
        DiscountTypeArray = new ArrayList<>(discountTypeMap.values());
        spinnerHashmap.put("discount_list", discountTypeMap);

        //Tax Filed Hashmap
        LinkedHashMap<String, String> taxTypeMap = dbHandler.getTaxList();
        // The shown tax options come from getTaxGroupList while key lookups use the getTaxList map
        // under "tax", so each shown name must appear as a value in that map to resolve to an id.
        TaxTypeArray = new ArrayList<>(dbHandler.getTaxGroupList());
        spinnerHashmap.put("tax", taxTypeMap);

        String field_title = "Select Discount Type";
        SelectDiscountView = layoutInflater.inflate(R.layout.select_discount, null);
        spdiscount = SelectDiscountView.findViewById(R.id.sp_DiscountType);
        spdiscount.setTag(R.id.name, "discount_type");
        spdiscount.setTag(R.id.view_type, "select");
        spdiscount.setTag(R.id.dom_name, "discount_list");
        spdiscount.setTitle(field_title);
        allViews.add(spdiscount);
        spinnerDiscountAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, DiscountTypeArray);
        spdiscount.setAdapter(spinnerDiscountAdapter);
        tvDiscountAmnt = SelectDiscountView.findViewById(R.id.txt_discountAmount);
        editDiscountRate = SelectDiscountView.findViewById(R.id.edit_dicountRate);
        editDiscountRate.setTag(R.id.name, "discount_rate");
        editDiscountRate.setTag(R.id.view_type, "text");
        allViews.add(editDiscountRate);

        field_title = "Select Tax";
        SelectTaxOnChargesView = layoutInflater.inflate(R.layout.select_tax, null);
        spGSTOnCharges = SelectTaxOnChargesView.findViewById(R.id.sp_Type);
        spGSTOnCharges.setTag(R.id.name, "tax_on_charges_group");
        spGSTOnCharges.setTag(R.id.view_type, "select");
        spGSTOnCharges.setTag(R.id.dom_name, "tax");
        spGSTOnCharges.setTitle(field_title);
        allViews.add(spGSTOnCharges);
        spinnerTOCArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, TaxTypeArray);
        spGSTOnCharges.setAdapter(spinnerTOCArrayAdapter);
        txtAmountTaxOnCharges = SelectTaxOnChargesView.findViewById(R.id.txt_Amount);
        editDetailsTaxOnCharges = SelectTaxOnChargesView.findViewById(R.id.edit_Details);
        editDetailsTaxOnCharges.setTag(R.id.name, "tax_on_charges_details");
        editDetailsTaxOnCharges.setTag(R.id.view_type, "text");
        allViews.add(editDetailsTaxOnCharges);

        field_title = "Select Tax";
        SelectTaxView = layoutInflater.inflate(R.layout.select_tax, null);
        spGST = SelectTaxView.findViewById(R.id.sp_Type);
        spGST.setTag(R.id.name, "tax_group");
        spGST.setTag(R.id.dom_name, "tax");
        spGST.setTitle(field_title);
        spGST.setTag(R.id.view_type, "select");
        allViews.add(spGST);
        spinnerTaxArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, TaxTypeArray);
        spGST.setAdapter(spinnerTaxArrayAdapter);
        txtTaxAmount = SelectTaxView.findViewById(R.id.txt_Amount);
        editTaxDetails = SelectTaxView.findViewById(R.id.edit_Details);
        editTaxDetails.setTag(R.id.name, "tax_details");
        editTaxDetails.setTag(R.id.view_type, "text");
        allViews.add(editTaxDetails);
    }

    /**
     * Recomputes every summary view by summing, over all groups, the item field picked by the
     * view's name tag. Optional items count as zero. Views named "tax_on_charges" and
     * "pre_tax_total" match no case here; calculateCharges fills them.
     */
    private void calculateAllGrpTotal() {
        for (View view : totalCalculationViews) {
            TextView txt_amount = (TextView) view;
            double totalValue = 0.0;
            if (lineItemHashList.size() == 0) {
                // No groups: total a single empty placeholder item so the totals are reset.
                ArrayList<LineItems> lineItemsArrayList = new ArrayList<>();
                // The placeholder is summed with whatever defaults LineItems has, then the map is
                // reset to empty so the placeholder never reaches saved data.
                lineItemsArrayList.add(new LineItems());
                lineItemHashList.put(0, lineItemsArrayList);
                for (ArrayList<LineItems> lineItems : lineItemHashList.values()) {
                    for (LineItems content : lineItems) {
                        String viewName = txt_amount.getTag(R.id.name).toString();
                        switch (viewName) {
                            case "quantity":
                                totalValue += Double.parseDouble(content.getQuantity());
                                txt_amount.setText(Utils.StringConversion(totalValue));
                                break;
                            case "group_sub_total":
                                totalValue += Double.parseDouble(content.getSubTotal());
                                txt_amount.setText(Utils.StringConversion(totalValue));
                                break;
                            case "line_total":
                                totalValue += Double.parseDouble(content.getGrandTotal());
                                txt_amount.setText(Utils.StringConversion(totalValue));
                                // Charges are recomputed after each item, so the last call uses
                                // the full line total.
                                grandTotal = totalValue;
                                calculateCharges(chargesList);
                                break;
                            case "discount_total":
                                totalValue += Double.parseDouble(content.getDiscountAmount());
                                txt_amount.setText(Utils.StringConversion(totalValue));
                                break;
                            case "tax_total":
                                totalValue += Double.parseDouble(content.getTaxTotal());
                                txt_amount.setText(Utils.StringConversion(totalValue));
                                break;
                        }
                    }
                }
                lineItemHashList = new LinkedHashMap<>();
            } else {
                for (ArrayList<LineItems> lineItems : lineItemHashList.values()) {
                    for (LineItems content : lineItems) {
                        String viewName = txt_amount.getTag(R.id.name).toString();
                        switch (viewName) {
                            case "quantity":
                                totalValue += isProductSelectedToOptional(content.getOptional(), content.getQuantity());
                                txt_amount.setText(Utils.StringConversion(totalValue));
                                break;
                            case "group_sub_total":
                                // Subscription items count their total subscription amount when it
                                // parses to a positive number, otherwise their sub total. Example:
                                // sub total 100 and subscription total 1200 add 1200; a
                                // subscription total of "" or 0 adds 100.
                                if (content.getSubscriptionBased() != null && content.getSubscriptionBased().equals("1")) {
                                    double subscription_total_amount = 0;
                                    try {
                                        subscription_total_amount = Double.parseDouble(content.getTotalSubscriptionAmount());
                                    } catch (Exception ignore) {
                                    }
                                    if (subscription_total_amount <= 0.0d) {
                                        totalValue += isProductSelectedToOptional(content.getOptional(), content.getSubTotal());
                                    } else {
                                        totalValue += isProductSelectedToOptional(content.getOptional(), content.getTotalSubscriptionAmount());
                                    }
                                } else {
                                    totalValue += isProductSelectedToOptional(content.getOptional(), content.getSubTotal());
                                }
                                txt_amount.setText(Utils.StringConversion(totalValue));
                                break;
                            case "line_total":
                                // Line total is built before overall discount and tax. Each item's
                                // grand total is added; when discount is not per line its discount
                                // is added back, and when tax is not per line its tax is taken
                                // off. Example: grand total 118, discount 10, tax 18, both over
                                // all: 118 + 10 - 18 = 110.
                                totalValue += isProductSelectedToOptional(content.getOptional(), content.getGrandTotal());
                                if (!spOnDiscount.getSelectedItem().toString().equals("Line Items") && !content.getOptional()) {
                                    totalValue += Double.parseDouble(content.getDiscountAmount());
                                }
                                if (!spOnTax.getSelectedItem().toString().contains("Line Items") && !content.getOptional()) {
                                    totalValue -= Double.parseDouble(content.getTaxTotal());
                                }
                                txt_amount.setText(Utils.StringConversion(totalValue));
                                grandTotal = totalValue;
                                calculateCharges(chargesList);
                                break;
                            case "discount_total":
                                totalValue += isProductSelectedToOptional(content.getOptional(), content.getDiscountAmount());
                                txt_amount.setText(Utils.StringConversion(totalValue));
                                break;
                            case "tax_total":
                                // Only summed when tax applies on line items; otherwise the view
                                // keeps its previous text.
                                if (spOnTax.getSelectedItem().toString().equals("Line Items")) {
                                    totalValue += isProductSelectedToOptional(content.getOptional(), content.getTaxTotal());
                                    txt_amount.setText(Utils.StringConversion(totalValue));
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0 for an optional item, otherwise the parsed value; a non-numeric value throws
     * NumberFormatException to the caller.
     */
    private double isProductSelectedToOptional(Boolean optional, String val) {
        double value;
        if (optional) {
            value = 0.0;
        } else {
            value = Double.parseDouble(val);
        }
        return value;
    }

    /**
     * Fills one group's total rows, then always refreshes the overall totals. The group id arrives
     * as text; its container's child 1 holds the totals, whose child 1 holds one RelativeLayout
     * per row with the amount TextView at index 1. The amount's name tag picks the field, checked
     * with contains in the order quantity, amount, discount, tax, total, so the first match wins.
     */
    private void calculateTotal(String ViewResultCode, ArrayList<LineItems> lineItemsModelsAddpro) {
        if (ViewResultCode != null && !ViewResultCode.equals("")) {
            LinearLayout currentLL = (LinearLayout) getViewById(Integer.parseInt(ViewResultCode));
            if (currentLL != null && currentLL.getChildCount() > 0) {
                LinearLayout lv_Inner2 = (LinearLayout) currentLL.getChildAt(1);
                if (lv_Inner2 != null && lv_Inner2.getChildCount() > 0) {
                    LinearLayout lv_Inner3 = (LinearLayout) lv_Inner2.getChildAt(1);
                    TextView txt_amount = new TextView(getActivity());
                    if (lv_Inner3 != null && lv_Inner3.getChildCount() > 0) {
                        for (int i = 0; i < lv_Inner3.getChildCount(); i++) {
                            RelativeLayout relativeLayout = (RelativeLayout) lv_Inner3.getChildAt(i);
                            txt_amount = (TextView) relativeLayout.getChildAt(1);
                            double sumValue = 0.0;
                            for (LineItems lineItemsAddPro : lineItemsModelsAddpro) {
                                if (txt_amount.getTag(R.id.name).toString().contains("quantity")) {
                                    // Empty fields are rewritten on the item itself to "00.0", so
                                    // later parsing and the saved data see a number.
                                    if (lineItemsAddPro.getQuantity().equals(""))
                                        lineItemsAddPro.setQuantity("00.0");
                                    sumValue += isProductSelectedToOptional(lineItemsAddPro.getOptional(), lineItemsAddPro.getQuantity());
                                } else if (txt_amount.getTag(R.id.name).toString().contains("amount")) {
                                    if (lineItemsAddPro.getSubTotal().equals(""))
                                        lineItemsAddPro.setSubTotal("00.0");
                                    if (lineItemsAddPro.getTotalSubscriptionAmount().equals(""))
                                        lineItemsAddPro.setTotalSubscriptionAmount("00.0");
                                    if (lineItemsAddPro.getSubscriptionBased() != null && lineItemsAddPro.getSubscriptionBased().equals("1")) {
                                        double subscription_total_amount = 0;
                                        try {
                                            subscription_total_amount = Double.parseDouble(lineItemsAddPro.getTotalSubscriptionAmount());
                                        } catch (Exception ignore) {
                                        }
                                        if (subscription_total_amount <= 0.0d) {
                                            sumValue += isProductSelectedToOptional(lineItemsAddPro.getOptional(), lineItemsAddPro.getSubTotal());
                                        } else {
                                            sumValue += isProductSelectedToOptional(lineItemsAddPro.getOptional(), lineItemsAddPro.getTotalSubscriptionAmount());
                                        }
                                    } else {
                                        sumValue += isProductSelectedToOptional(lineItemsAddPro.getOptional(), lineItemsAddPro.getSubTotal());
                                    }
                                } else if (txt_amount.getTag(R.id.name).toString().contains("discount")) {
                                    if (lineItemsAddPro.getDiscountAmount().equals(""))
                                        lineItemsAddPro.setDiscountAmount("00.0");
                                    sumValue += isProductSelectedToOptional(lineItemsAddPro.getOptional(), lineItemsAddPro.getDiscountAmount());
                                } else if (txt_amount.getTag(R.id.name).toString().contains("tax")) {
                                    if (lineItemsAddPro.getTaxTotal().equals(""))
                                        lineItemsAddPro.setTaxTotal("00.0");
                                    sumValue += isProductSelectedToOptional(lineItemsAddPro.getOptional(), lineItemsAddPro.getTaxTotal());
                                } else if (txt_amount.getTag(R.id.name).toString().contains("total")) {
                                    if (lineItemsAddPro.getGrandTotal().equals("")) {
                                        lineItemsAddPro.setGrandTotal("00.0");
                                    }
                                    sumValue += isProductSelectedToOptional(lineItemsAddPro.getOptional(), lineItemsAddPro.getGrandTotal());
                                    if (!spOnDiscount.getSelectedItem().toString().equals("Line Items") && !lineItemsAddPro.getOptional()) {
                                        sumValue += Double.parseDouble(lineItemsAddPro.getDiscountAmount());
                                    }
                                    if (!spOnTax.getSelectedItem().toString().contains("Line Items") && !lineItemsAddPro.getOptional()) {
                                        sumValue -= Double.parseDouble(lineItemsAddPro.getTaxTotal());
                                    }
                                }
                            }
                            txt_amount.setText(Utils.StringConversion(sumValue));
                        }
                    }
                }
            }
        }
        calculateAllGrpTotal();
    }

    /**
     * Inflates one group card and wires its buttons. Every view that identifies the group gets the
     * new GroupCounts value as its id, and its name tags get the matching suffix through
     * GetFieldID. fromEdit keeps the saved title and unique id; fromDeal uses the given title with
     * a fresh random unique id; otherwise the title is "Group N". Deal and edit groups are filled
     * with their items at the end.
     */
    public void AddGrpProduct(String UniqueId, String GroupName, boolean fromEdit, ArrayList<LineItems> lineItemsArrayList, boolean fromDeal) {
        // Default title number for a new group, based on the groups already shown
        int RadioAddNo = lv_AllGrpProducts.getChildCount() + 1;
        GroupCounts = GroupCounts + 1;

        View mUserLayout = getLayoutInflater().inflate(R.layout.add_products_group, lv_AllGrpProducts, false);

        LinearLayout add_products_group = mUserLayout.findViewById(R.id.linearMain);
        add_products_group.setId(GroupCounts);

        LinearLayout linear_grp = mUserLayout.findViewById(R.id.linear_grp); //Linear Layout Group of All Fields
        linear_grp.setTag(R.id.name, GetFieldID("linearGrp"));
        linear_grp.setId(GroupCounts);

        LinearLayout lvInner = mUserLayout.findViewById(R.id.lvInner);
        lvInner.setTag(R.id.name, GetFieldID("linearInner"));
        lvInner.setId(GroupCounts);

        TextView txtTitle = mUserLayout.findViewById(R.id.txtTitle); //Group 1, Group 2, etc
        txtTitle.setTag(R.id.view_type, "text");
        txtTitle.setTag(R.id.name, GetFieldID("cardTitle"));
        txtTitle.setId(GroupCounts);

        if (fromEdit) {
            txtTitle.setText(GroupName);
            txtTitle.setTag(R.id.unique_id, UniqueId);
        } else if (fromDeal) {
            txtTitle.setText(GroupName);
            txtTitle.setTag(R.id.unique_id, QuotationClassRoom.generateRandom());
        } else {
            // N is the current group count plus one, bumped once more if that title is taken.
            // Example: titles "Group 1" and "Group 3" remain after a deletion; N starts at 3,
            // "Group 3" exists, so the new group is "Group 4".
            txtTitle.setText(getLineItemGrpView("Group " + RadioAddNo) ? "Group " + (RadioAddNo += 1) : "Group " + RadioAddNo);
            txtTitle.setTag(R.id.unique_id, QuotationClassRoom.generateRandom());
        }

        // The recyclerView field now points at the newest group's list.
        recyclerView = mUserLayout.findViewById(R.id.recycler);
        recyclerView.setTag(R.id.name, GetFieldID("recyclerItems"));
        recyclerView.setId(GroupCounts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        TextView txtAddProduct = mUserLayout.findViewById(R.id.txtAddProduct); //Add Product Btn
        txtAddProduct.setTag(R.id.name, GetFieldID("addProduct"));
        txtAddProduct.setTag(R.id.view_type, "text");
        txtAddProduct.setId(GroupCounts);
        TextView txtAddGrpProduct = mUserLayout.findViewById(R.id.txtAddGrpProduct); //Add Group Product Btn
        txtAddGrpProduct.setTag(R.id.name, GetFieldID("addGrpProduct"));
        txtAddGrpProduct.setTag(R.id.view_type, "text");
        txtAddGrpProduct.setId(GroupCounts);
        IconicsTextView deleteImageView = mUserLayout.findViewById(R.id.deleteImageView); //Delete Group Product Btn
        deleteImageView.setTag(R.id.name, GetFieldID("deleteImg"));
        deleteImageView.setId(GroupCounts);
        TextView editImageView = mUserLayout.findViewById(R.id.editImageView); //Edit Group Product Btn
        editImageView.setTag(R.id.name, GetFieldID("editImg"));
        editImageView.setId(GroupCounts);

        IconicsTextView Downbtn = mUserLayout.findViewById(R.id.downImg); //Down Arrow Btn
        Downbtn.setTag(R.id.name, GetFieldID("downArrow"));

        RelativeLayout rel_discount_total = mUserLayout.findViewById(R.id.rel_discount_total);
        rel_discount_total.setTag(R.id.name, GetFieldID("rel_discount_total"));
        rel_discount_total.setTag(R.id.view_type, "text");
        rel_discount_total.setId(GroupCounts);
        RelativeLayout rel_tax_total = mUserLayout.findViewById(R.id.rel_tax_total);
        rel_tax_total.setTag(R.id.name, GetFieldID("rel_tax_total"));
        rel_tax_total.setTag(R.id.view_type, "text");
        rel_tax_total.setId(GroupCounts);

        // These name tags are the row names calculateTotal matches and GetGroupsTotal saves as
        // GroupTotal keys.
        TextView lv_quantity_total = mUserLayout.findViewById(R.id.txt_quantity);
        lv_quantity_total.setTag(R.id.name, "quantity");
        lv_quantity_total.setTag(R.id.view_type, "text");
        TextView lv_amount_total = mUserLayout.findViewById(R.id.txt_subtotal);
        lv_amount_total.setTag(R.id.name, "amount");
        lv_amount_total.setTag(R.id.view_type, "text");
        TextView lv_discount_total = mUserLayout.findViewById(R.id.txt_discount_total);
        lv_discount_total.setTag(R.id.name, "discount");
        lv_discount_total.setTag(R.id.view_type, "text");
        TextView lv_tax_total = mUserLayout.findViewById(R.id.txt_tax_total);
        lv_tax_total.setTag(R.id.name, "tax");
        lv_tax_total.setTag(R.id.view_type, "text");
        TextView lv_total = mUserLayout.findViewById(R.id.txt_groupTotal);
        lv_total.setTag(R.id.name, "total");
        lv_total.setTag(R.id.view_type, "text");

        lv_AllGrpProducts.addView(mUserLayout);

        // The group id travels to the product screen as VIEW_ID; this screen is started without a
        // result launcher.
        txtAddProduct.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), QuotationProductActivity.class);
            intent.putExtra("VIEW_ID", v.getId());
            startActivity(intent);
        });

        // The product-group picker gets the group id as VIEW_ID; its result is handled by
        // getProductSelectedFromIntent with the result code.
        txtAddGrpProduct.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), RecordsListActivity.class);
            intent.putExtra("relate_module", "ProductGroupMaster");
            intent.putExtra("VIEW_ID", v.getId());
            intent.putExtra("select_fields", QuotationClassRoom.GetSelectedFields("ProductGroupMaster"));
            intent.putExtra("LIST_TYPE", "RELATE_LIST");
            pickGroupProductsResultLauncher.launch(intent);
        });

        // Tapping the header collapses or expands this group's body, matched by id, and swaps the
        // arrow icon text.
        linear_grp.setOnClickListener(v -> {
            if (lv_AllGrpProducts != null) {
                for (int i = 0; i < lv_AllGrpProducts.getChildCount(); i++) {
                    LinearLayout linear_main = (LinearLayout) lv_AllGrpProducts.getChildAt(i);
                    LinearLayout lv_Inner1 = (LinearLayout) linear_main.getChildAt(0);
                    CardView cardView = (CardView) lv_Inner1.getChildAt(0);
                    LinearLayout lv_Inner2 = (LinearLayout) lv_Inner1.getChildAt(1);
                    LinearLayout lv_Inner = (LinearLayout) cardView.getChildAt(0);
                    IconicsTextView img_down = (IconicsTextView) lv_Inner.getChildAt(0);
                    if (linear_grp.getId() == lv_Inner2.getId()) {
                        if (lv_Inner2.getVisibility() == View.VISIBLE) {
                            lv_Inner2.setVisibility(View.GONE);
                            img_down.setText("{faw-angle-up}");
                        } else {
                            lv_Inner2.setVisibility(View.VISIBLE);
                            img_down.setText("{faw-angle-down}");
                        }
                    }
                }
            }
        });
        // Confirming removes the card and the map entry keyed by the delete button's id, which is
        // the group id, then refreshes the overall totals.
        deleteImageView.setOnClickListener(v -> AlertDialogCustom.showQuestionDialog(getActivity(), getString(R.string.yes), getString(R.string.no), getActivity().getResources().getString(R.string.grp_dlt_title), getActivity().getResources().getString(R.string.grp_dlt_msg), new AlertDialogCustom.AlertDialogClickListener() {
            @Override
            public void positiveClickListener() {
                lv_AllGrpProducts.removeView(mUserLayout);
                lineItemHashList.remove(v.getId());
                calculateAllGrpTotal();
                AlertDialogCustom.dismissDialog(getActivity());
            }

            @Override
            public void negativeClickListener() {
                AlertDialogCustom.dismissDialog(getActivity());
            }
        }));
        // Rename dialog: the new name is applied only after every group title has been scanned. An
        // empty new name, an empty title on any group, or another group already using the name
        // leaves the title unchanged; only the duplicate case shows a warning. Example: renaming
        // to "Group 2" while another group has that title shows "Duplicate Group Names."
        editImageView.setOnClickListener(view_editImageView -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.change_grp_name_dialog, null, false);
            builder.setView(view);
            builder.setIcon(R.mipmap.ic_launcher);
            EditText edit_grp_name = view.findViewById(R.id.edit_change_grp_name);
            edit_grp_name.setText(txtTitle.getText().toString());
            edit_grp_name.setSelection(txtTitle.getText().toString().length());
            builder.setPositiveButton("Save", (dialog, which) -> {
                TextView mTextViewEdit = new TextView(getActivity());
                String EditGrpName = edit_grp_name.getText().toString().trim();
                boolean nameEqual = false;
                if (lv_AllGrpProducts != null) {
                    for (int ee = 0; ee < lv_AllGrpProducts.getChildCount(); ee++) {
                        LinearLayout linear_main = (LinearLayout) lv_AllGrpProducts.getChildAt(ee);
                        LinearLayout lv_Inner1 = (LinearLayout) linear_main.getChildAt(0);
                        CardView cardView = (CardView) lv_Inner1.getChildAt(0);
                        LinearLayout lv_Inner2 = (LinearLayout) cardView.getChildAt(0);
                        TextView mTextViewGrp = (TextView) lv_Inner2.getChildAt(1);
                        if (!EditGrpName.isEmpty() && !mTextViewGrp.getText().toString().trim().isEmpty()) {
                            if ((EditGrpName.equals(mTextViewGrp.getText().toString().trim())) && (view_editImageView.getId() != mTextViewGrp.getId())) {
                                nameEqual = true;
                                ToastMsgCustom.ShowWarningMsg(getActivity(), "Duplicate Group Names.");
                                break;
                            }
                        } else {
                            nameEqual = true;
                            break;
                        }
                        // The edit button and this group's title share the group id, which is how
                        // the title to rename is found during the scan.
                        if (view_editImageView.getId() == mTextViewGrp.getId()) mTextViewEdit = mTextViewGrp;
                    }
                    if (!nameEqual) {
                        mTextViewEdit.setText(EditGrpName);
                    }
                }
            });
            builder.setNegativeButton("Cancel", null);
            Dialog dialog = builder.create();
            dialog.setTitle("Group Name");
            dialog.show();
        });
        // New groups follow the configured discount and tax policy, which shows or hides their
        // per-group discount and tax rows.
        if (Type.equals("CREATE_RECORD") || Type.equals("RELATE_RECORD"))
            ValidateConfig();
        if (fromDeal || fromEdit) setProductsInGrps(lineItemsArrayList, txtAddGrpProduct.getId());
    }

    /**
     * Adds items to a group's list in lineItemHashList under the given id, replacing by position
     * or appending as the product-screen callback does, then rebuilds the group's adapter and
     * totals. This runs once per item, so the last adapter built is the one kept. Null entries are
     * skipped and an empty list changes nothing.
     */
    public void setProductsInGrps(ArrayList<LineItems> lineItemsArrayList, int ViewResultCode) {
        if (lineItemsArrayList.size() > 0) {
            for (LineItems lineItems : lineItemsArrayList) {
                if (lineItems == null) continue;
                lineItems.setProductGroupID("" + ViewResultCode);
                ArrayList<LineItems> lineItemsModelsAddpro = new ArrayList<>();
                if (lineItemHashList.size() > 0) {
                    if (lineItemHashList.get(Integer.parseInt(lineItems.getProductGroupID())) != null) {
                        lineItemsModelsAddpro = lineItemHashList.get(Integer.parseInt(lineItems.getProductGroupID()));
                    } else {
                        lineItemsModelsAddpro = new ArrayList<>();
                    }
                    if (lineItems.getProductPosition() != PRODUCT_POSITION) {
                        if (lineItemsModelsAddpro != null)
                            lineItemsModelsAddpro.set(lineItems.getProductPosition(), lineItems);
                    } else {
                        if (lineItemsModelsAddpro != null) lineItemsModelsAddpro.add(lineItems);
                    }
                } else {
                    lineItemsModelsAddpro.add(lineItems);
                }
                lineItemHashList.put(Integer.parseInt(lineItems.getProductGroupID()), lineItemsModelsAddpro);
                LinearLayout currentLL = (LinearLayout) getViewById(Integer.parseInt(lineItems.getProductGroupID()));
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                RecyclerView currentRecycler = (RecyclerView) currentLL.getChildAt(0);
                ArrayList<LineItems> finalLineItemsModelsAddpro = lineItemsModelsAddpro;
                productAdapter = new AddProductAdapter(getActivity(), lineItemsModelsAddpro, new AddProductAdapter.ItemRemoveListener() {
                    @Override
                    public void onRemove(ArrayList<LineItems> quantiyModels) {
                        calculateTotal(lineItems.getProductGroupID(), finalLineItemsModelsAddpro);
                        if (productNotExistInGrp()) lineItemHashList = new LinkedHashMap<>();
                        calculateAllGrpTotal();
                    }

                    @Override
                    public void onItemEdit(LineItems object, boolean isQuantityChanged, int productPosition) {
                        Intent intent = new Intent(getActivity(), QuotationProductActivity.class);
                        intent.putExtra("product_details", (Serializable) object);
                        intent.putExtra("position", productPosition);
                        if (getActivity() != null) getActivity().startActivity(intent);
                    }
                });
                calculateTotal(lineItems.getProductGroupID(), lineItemsModelsAddpro);
                currentRecycler.setAdapter(productAdapter);
                productAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * True when any group's trimmed title equals the given text; used to avoid repeating a default
     * "Group N" title.
     */
    private boolean getLineItemGrpView(String mTextViewGRPID) {
        boolean nameEqual = false;
        if (lv_AllGrpProducts != null && lv_AllGrpProducts.getChildCount() > 0) {
            for (int gg = 0; gg < lv_AllGrpProducts.getChildCount(); gg++) {
                LinearLayout linear_main = (LinearLayout) lv_AllGrpProducts.getChildAt(gg);
                LinearLayout lv_Inner1 = (LinearLayout) linear_main.getChildAt(0);
                CardView cardView = (CardView) lv_Inner1.getChildAt(0);
                LinearLayout lv_Inner2 = (LinearLayout) cardView.getChildAt(0);
                TextView mTextView = (TextView) lv_Inner2.getChildAt(1);
                if (mTextViewGRPID.equals(mTextView.getText().toString().trim())) {
                    nameEqual = true;
                }
            }
        }
        return nameEqual;
    }

    /**
     * Finds a group's container by comparing the id of a TextView at a fixed child path inside
     * each card with the given id; the last match wins. Returns null when nothing matches:
     * calculateTotal checks for that, the other callers expect the group to exist.
     */
    private View getViewById(int viewId) {
        View view = null;
        if (lv_AllGrpProducts != null) {
            for (int i = 0; i < lv_AllGrpProducts.getChildCount(); i++) {
                LinearLayout linear_main = (LinearLayout) lv_AllGrpProducts.getChildAt(i);
                LinearLayout lv_Inner1 = (LinearLayout) linear_main.getChildAt(0);
                LinearLayout lv_Inner2 = (LinearLayout) lv_Inner1.getChildAt(1);
                LinearLayout lv_Inner3 = (LinearLayout) lv_Inner2.getChildAt(1);
                LinearLayout lv_Inner4 = (LinearLayout) lv_Inner3.getChildAt(0);
                CardView cardView = (CardView) lv_Inner4.getChildAt(0);
                TextView mTextView = (TextView) cardView.getChildAt(0);
                int i3 = mTextView.getId();
                if (viewId == i3) {
                    view = lv_Inner2;
                }
            }
        }
        return view;
    }

    /**
     * Builds the charges grid from the "charges" JSON in shared preferences, then finds the
     * summary views and gives each a name tag that becomes its key in the saved summary and in
     * SetRecordDetails. A missing or unparsable preference only skips the charges grid.
     */
    private void createForm(View view) {
        if (myPreference.getData("charges") != null) {
            String json_data = myPreference.getData("charges");
            try {
                JSONObject jsonObject = new JSONObject(json_data);
                ArrayList<HashMap<String, Object>> dynamicFormArrayList = QuotationClassRoom.GetArrayListOfMap(jsonObject);
                taxesAdapter = new TaxesAdapter(getActivity(), dynamicFormArrayList, chargesList);
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (taxesAdapter != null) {
                            // View type 2 takes the full row, the rest share it
                            if (taxesAdapter.getItemViewType(position) != 2) {
                                return 1;
                            }
                            return 2;
                        } else {
                            return -1;
                        }
                    }
                });
                // The adapter reports charge edits, which recalculate totals, and hands over its
                // charge views, which join allViews so their values are saved.
                taxesAdapter.setChargesData(new TaxesAdapter.ChargesData() {
                    @Override
                    public void sendCharges(ArrayList<View> txtChargeAmountView) {
                        calculateCharges(txtChargeAmountView);
                    }

                    @Override
                    public void getAllChargesView(ArrayList<View> txtChargeAmountView) {
                        allViews.addAll(txtChargeAmountView);
                    }
                });
                RecyclerView taxesRecycler = view.findViewById(R.id.taxes_recycler);
                taxesRecycler.setLayoutManager(layoutManager);
                taxesRecycler.setHasFixedSize(true);
                taxesRecycler.setAdapter(taxesAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LinearMAIN = view.findViewById(R.id.linear_totals);
        // In create mode the totals stay hidden until the first group is added.
        if (Type.equals("CREATE_RECORD"))
            LinearMAIN.setVisibility(View.GONE);
        txtLineTotal = view.findViewById(R.id.txt_line_total); // Line total
        pricebookDelTxtView = view.findViewById(R.id.pricebook_del_itextview);
        lv_AllGrpProducts = view.findViewById(R.id.lv_AllGrpProducts);
        line_product = view.findViewById(R.id.line_product);
        CheckBox show_grp_total = view.findViewById(R.id.checkbox_show_grp_total);
        show_grp_total.setTag(R.id.view_type, "checkbox");
        show_grp_total.setTag(R.id.name, "show_group_total");
        allViews.add(show_grp_total);
        CheckBox show_grand_total = view.findViewById(R.id.checkbox_show_grand_total);
        show_grand_total.setTag(R.id.view_type, "checkbox");
        show_grand_total.setTag(R.id.name, "show_grand_total");
        allViews.add(show_grand_total);
        editPriceBook = view.findViewById(R.id.edit_pricebook);
        editPriceBook.setTag(R.id.name, "price_book_name");
        editPriceBook.setTag(R.id.record_id, "");
        editPriceBook.setCursorVisible(false);
        editPriceBook.setFocusable(false);
        editPriceBook.setClickable(true);
        editPriceBook.setTextSize(16);
        editPriceBook.setTag(R.id.view_type, "relate");
        allViews.add(view.findViewById(R.id.edit_pricebook));
        spOnDiscount = view.findViewById(R.id.sp_OnDiscount);
        spOnDiscount.setTag(R.id.name, "discount_apply_on");
        spOnDiscount.setTag(R.id.view_type, "select");
        allViews.add(view.findViewById(R.id.sp_OnDiscount));
        spOnTax = view.findViewById(R.id.sp_OnTax);
        spOnTax.setTag(R.id.name, "tax_apply_on");
        spOnTax.setTag(R.id.view_type, "select");
        allViews.add(view.findViewById(R.id.sp_OnTax));
        spCurrency = view.findViewById(R.id.sp_Currency);
        spCurrency.setTag(R.id.name, "currency");
        spCurrency.setTag(R.id.view_type, "select");
        allViews.add(view.findViewById(R.id.sp_Currency));
        lv_LineitemDiscount = view.findViewById(R.id.lv_lineitem_discount); // Lineitem Discount
        lv_LineItemTax = view.findViewById(R.id.lv_lineitem_taxtotal);
        lv_OverallDiscount = view.findViewById(R.id.lv_Overall_Discount);
        lv_OverallDiscount.setTag(R.id.name, "lv_OverallDiscount");
        txtOverallDiscount = view.findViewById(R.id.txt_Overall_discount);
        // "discount" and "tax" are the overall amounts; GetLineItemsData overwrites both keys with
        // the line totals when they apply on line items.
        txtOverallDiscount.setTag(R.id.name, "discount");
        txtOverallDiscount.setTag(R.id.view_type, "text");
        allViews.add(view.findViewById(R.id.txt_Overall_discount));
        lv_OverallTax = view.findViewById(R.id.lv_Overall_Tax);
        lv_OverallTax.setTag(R.id.name, "lv_OverallTax");
        txtOverallTax = view.findViewById(R.id.txt_Overall_tax);
        txtOverallTax.setTag(R.id.name, "tax");
        txtOverallTax.setTag(R.id.view_type, "text");
        allViews.add(view.findViewById(R.id.txt_Overall_tax));
        lv_charges = view.findViewById(R.id.lv_charges);
        lv_charges.setTag(R.id.name, GetFieldID("lv_charges"));
        lv_charges.setTag(R.id.view_type, "text");
        txtChargesLbl = view.findViewById(R.id.txtCharges);
        txtChargesLbl.setTag(R.id.name, "charges_name");
        txtChargesLbl.setTag(R.id.view_type, "text");
        allViews.add(view.findViewById(R.id.txtCharges));
        lv_preTaxTotal = view.findViewById(R.id.lv_pre_tax_total);
        lv_taxOnCharges = view.findViewById(R.id.lv_tax_on_charges);
        txtGrandTotal = view.findViewById(R.id.txt_grand_total);
        txtGrandTotal.setTag(R.id.name, "grand_total");
        txtGrandTotal.setTag(R.id.view_type, "text");
        allViews.add(view.findViewById(R.id.txt_grand_total));
        TextView discount_total = view.findViewById(R.id.txt_discount_total);
        discount_total.setTag(R.id.name, "discount_total");
        discount_total.setTag(R.id.view_type, "text");
        allViews.add(view.findViewById(R.id.txt_discount_total));
        TextView sub_total = view.findViewById(R.id.txt_sub_total);
        sub_total.setTag(R.id.name, "group_sub_total");
        sub_total.setTag(R.id.view_type, "text");
        allViews.add(view.findViewById(R.id.txt_sub_total));
        txtLineTotal = view.findViewById(R.id.txt_line_total);
        txtLineTotal.setTag(R.id.name, "line_total");
        txtLineTotal.setTag(R.id.view_type, "text");
        allViews.add(view.findViewById(R.id.txt_line_total));
        TextView quantity_total = view.findViewById(R.id.txt_quantity_total);
        quantity_total.setTag(R.id.name, "quantity");
        quantity_total.setTag(R.id.view_type, "text");
        allViews.add(view.findViewById(R.id.txt_quantity_total));
        TextView tax_total = view.findViewById(R.id.txt_tax_total);
        tax_total.setTag(R.id.name, "tax_total");
        tax_total.setTag(R.id.view_type, "text");
        allViews.add(view.findViewById(R.id.txt_tax_total));
        txtTaxOnCharges = view.findViewById(R.id.txt_tax_on_charges);
        txtTaxOnCharges.setTag(R.id.name, "tax_on_charges");
        txtTaxOnCharges.setTag(R.id.view_type, "text");
        allViews.add(view.findViewById(R.id.txt_tax_on_charges));
        txtPreTaxTotal = view.findViewById(R.id.txt_pre_tax_total);
        txtPreTaxTotal.setTag(R.id.name, "pre_tax_total");
        txtPreTaxTotal.setTag(R.id.view_type, "text");
        allViews.add(view.findViewById(R.id.txt_pre_tax_total));
        editAdjustment = view.findViewById(R.id.edit_adjustment);
        editAdjustment.setTag(R.id.name, "adjustment");
        editAdjustment.setTag(R.id.view_type, "text");
        allViews.add(view.findViewById(R.id.edit_adjustment));
        // Only these views are refreshed by calculateAllGrpTotal.
        totalCalculationViews.add(discount_total);
        totalCalculationViews.add(sub_total);
        totalCalculationViews.add(txtLineTotal);
        totalCalculationViews.add(quantity_total);
        totalCalculationViews.add(tax_total);
        totalCalculationViews.add(txtTaxOnCharges);
        totalCalculationViews.add(txtPreTaxTotal);
        txtChargesLbl = view.findViewById(R.id.txtCharges);
        txtChargesLbl.setTag(R.id.name, "charges_name");
        txtChargesLbl.setTag(R.id.view_type, "text");
        allViews.add(txtChargesLbl);
        txtChargesAmnt = view.findViewById(R.id.charges);
        txtChargesAmnt.setTag(R.id.name, "charges");
        txtChargesAmnt.setTag(R.id.view_type, "text");
        allViews.add(txtChargesAmnt);
        chargesList.add(txtChargesAmnt);
    }

    /**
     * Computes the pre-tax total and grand total from grandTotal. Charges are the numeric texts in
     * the given views, with unparsable ones ignored. An overall discount is subtracted only in
     * "Over All" discount mode. Overall tax on the pre-tax total applies only in "Over All" tax
     * mode, tax on charges only in "Line Items" tax mode, and a numeric adjustment is added last.
     */
    private void calculateCharges(ArrayList<View> chargesList) {
        isProductAvailableInGrp(); // Lock or unlock the apply-on spinners depending on whether groups hold products
        double charges_amount = 0.0;
        String OverAllApplyOn = spOnTax.getSelectedItem().toString();
        double Charges_SubTotal = 0.0;
        for (int charges = 0; charges < chargesList.size(); charges++) {
            String view_type = Utils.getClassName(chargesList.get(charges).getClass());
            try {
                if (view_type.equals("AppCompatTextView")) {
                    TextView editTextView = (TextView) chargesList.get(charges);
                    if (!editTextView.getText().toString().trim().isEmpty()) {
                        charges_amount += Double.parseDouble(editTextView.getText().toString().trim());
                    }
                } else if (view_type.equals("AppCompatEditText")) {
                    EditText editTextView = (EditText) chargesList.get(charges);
                    if (!editTextView.getText().toString().trim().isEmpty()) {
                        charges_amount += Double.parseDouble(editTextView.getText().toString().trim());
                    }
                }
            } catch (Exception ignore) {
            }
        }
        Charges_SubTotal += charges_amount;
        //Entering the value of discount_amount
        double total_discount_amount = 0;
        String keyDiscountApplyOn = spOnDiscount.getSelectedItem().toString(); //Line Items, Over All, None
        // The discount rate and the line total must both be non-empty for calculateDiscount to
        // run; otherwise both discount views show zero.
        if (keyDiscountApplyOn != null && keyDiscountApplyOn.contains("Over All")) {
            try {
                if (!txtLineTotal.getText().toString().equals("")
                        && !editDiscountRate.getText().toString().equals("")
                        && editDiscountRate.getText().toString().length() > 0
                        && txtLineTotal.getText().toString().length() > 0) {
                    calculateDiscount(tvDiscountAmnt);
                } else {
                    tvDiscountAmnt.setText("0.00");
                    txtOverallDiscount.setText("0.0");
                }
                total_discount_amount = Double.parseDouble(txtOverallDiscount.getText().toString().trim());
            } catch (NumberFormatException ignore) {
                total_discount_amount = 0;
            }
        }
        //Adding the values of line total, charges and discount_amount
        double preTaxTotal = grandTotal + Charges_SubTotal - total_discount_amount;
        txtPreTaxTotal.setText(Utils.StringConversion(preTaxTotal));
        double overallTaxTotal = 0.0d;
        // Continuing the example: an 18% single overall tax on 950 gives 171, and an adjustment of
        // -1 gives a grand total of 1120.
        if ((eqm_tax_grp_id != null && txtTaxAmount != null && editTaxDetails != null) && (OverAllApplyOn.contains("Over All"))) {
            // Calculate Over All Taxes..
            overallTaxTotal = CalculateTaxAmount(eqm_tax_grp_id, preTaxTotal, txtTaxAmount, editTaxDetails, txtOverallTax);
        }
        // Calculate Over All TaxOnCharges
        double taxOnChargesTotal = 0.0d;
        if (eqm_tax_on_charges_id != null && txtAmountTaxOnCharges != null && editDetailsTaxOnCharges != null
                && (OverAllApplyOn.contains("Line Items"))) {
            // Calculate TaxOnCharges.
            taxOnChargesTotal = CalculateTaxAmount(eqm_tax_on_charges_id, Charges_SubTotal, txtAmountTaxOnCharges, editDetailsTaxOnCharges, txtTaxOnCharges);
        }
        double TotalGrandTotal = preTaxTotal + overallTaxTotal + taxOnChargesTotal;
        try {
            double adjustmentValue = Double.parseDouble(editAdjustment.getText().toString().trim());
            TotalGrandTotal = TotalGrandTotal + adjustmentValue;
        } catch (NumberFormatException ignore) {
        }
        txtGrandTotal.setText(Utils.StringConversion(TotalGrandTotal));
    }

    /**
     * True with no groups; false when a group view has no map entry (view count differs from entry
     * count) or any group's list is empty. Example: two group cards but one map entry gives false.
     */
    private boolean ValidateProductGrps() {
        boolean Validate = false;
        if (lv_AllGrpProducts.getChildCount() == 0) return true;
        if (lv_AllGrpProducts.getChildCount() != lineItemHashList.size()) return false;
        for (Map.Entry<Integer, ArrayList<LineItems>> entry : lineItemHashList.entrySet()) {
            if (entry.getValue().isEmpty()) return false;
            else Validate = true;
        }
        return Validate;
    }

    /**
     * Selects the first option whose text equals the given one exactly; without a match the
     * selection stays as it was.
     */
    private void selectSpinnerValue(Spinner spinner, String myString) {
        for (int i = 0; i < spinner.getCount(); i++) {
            String value = spinner.getItemAtPosition(i).toString();
            if (value.equals(myString)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Computes tax on the given amount for a tax id and writes details, amount and total texts. A
     * "Single" tax whose description contains "base-amount" applies its rate as a percentage;
     * otherwise the description is a JSON array of tax ids, each resolved and summed when it is
     * such a single tax. Example: two 9% members on 1000 give 90 + 90 = 180, with one
     * "name:amount" line per member.
     */
    private double CalculateTaxAmount(String eqm_tax_grp_id, double eqm_taxable_amount, TextView txt_Amount, EditText editDetails, TextView txtTaxTotal) {
        HashMap<String, String> postValues = new HashMap<>();
        double tax_amount = 0.0d;
        DBHandler dbHandler = DBHandler.getInstance(getActivity());
        LinkedHashMap<String, String> eachTax;
        // When the id yields no rows the loop is skipped, the total view shows 0 and the detail
        // views keep their text.
        for (final LinkedHashMap<String, String> relationships : dbHandler.getTaxGroupFromID(eqm_tax_grp_id)) {
            StringBuilder TaxDescription = new StringBuilder();
            if (eqm_tax_grp_id != null && !eqm_tax_grp_id.equals("")) {
                try {
                    eachTax = relationships;
                    String Name = eachTax.getOrDefault("name", "");
                    String Rate = eachTax.getOrDefault("rate", "");
                    String Type = eachTax.getOrDefault("type", "");
                    String Description = eachTax.getOrDefault("description", "");
                    if (Rate == null) Rate = "";
                    if (Type == null || Description == null) {
                        tax_amount = 0.0d;
                    } else if (Type.equals("Single") && Description.contains("base-amount")) {
                        // Rates go through Float.parseFloat; an empty or non-numeric rate throws
                        // NumberFormatException, and only JSONException is caught here.
                        tax_amount = (Float.parseFloat(Rate) * eqm_taxable_amount) / 100;
                        TaxDescription.append(Name).append(":").append(Utils.StringConversion(tax_amount));
                    } else {
                        // A tax group lists the ids of the single taxes it is made of
                        tax_amount = 0.0d;
                        JSONArray Descriptionarray = new JSONArray(Description);
                        for (int xxx = 0; xxx < Descriptionarray.length(); xxx++) {
                            String TaxID = Descriptionarray.get(xxx).toString();
                            for (final LinkedHashMap<String, String> myValue : dbHandler.getTaxGroupFromID(TaxID)) {
                                eachTax = myValue;
                                String Name2 = eachTax.getOrDefault("name", "");
                                String Rate2 = eachTax.getOrDefault("rate", "");
                                String Type2 = eachTax.getOrDefault("type", "");
                                String Description2 = eachTax.getOrDefault("description", "");
                                if (Rate2 == null) Rate2 = "";
                                if (Type2 != null && Description2 != null) {
                                    if (Type2.equals("Single") && Description2.contains("base-amount")) {
                                        double taxAmount = (Float.parseFloat(Rate2) * eqm_taxable_amount) / 100;
                                        tax_amount += taxAmount;
                                        TaxDescription.append(Name2).append(":").append(Utils.StringConversion(taxAmount));
                                        if (xxx < (Descriptionarray.length() - 1))
                                            TaxDescription.append("\n");
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else tax_amount = 0.00d;
            postValues.put("amount", Utils.StringConversion(tax_amount));
            postValues.put("description", TaxDescription.toString());
            editDetails.setText(FromHtml.getHtmlBoldUnderLine(TaxDescription.toString(), false, false));
            txt_Amount.setText("Total Tax Amount : " + Utils.StringConversion(tax_amount));
        }
        // With several rows for one id, the last row's amount is shown and returned.
        txtTaxTotal.setText(Utils.StringConversion(tax_amount));
        return tax_amount;
    }

    /**
     * Shows or hides the discount or the tax total row in every group, found by the name-tag
     * prefix "rel_discount_total" or "rel_tax_total", then recomputes that group's totals and the
     * overall totals. The row's id is the group id used for the map lookup. Exceptions from
     * children of another type or groups with no map entry are logged and the walk continues.
     */
    private void ValidateTaxDiscountInGroups(String keyDiscountApplyOn, int viewVisibility) {
        if (keyDiscountApplyOn.equals("apply_discount_on")) {
            for (int i = 0; i < lv_AllGrpProducts.getChildCount(); i++) {
                LinearLayout linear_main = (LinearLayout) lv_AllGrpProducts.getChildAt(i);
                LinearLayout lv_Inner1 = (LinearLayout) linear_main.getChildAt(0);
                LinearLayout lv_Inner2 = (LinearLayout) lv_Inner1.getChildAt(1);
                LinearLayout lv_Inner4 = (LinearLayout) lv_Inner2.getChildAt(1);
                LinearLayout LinearMAIN = lv_Inner4;
                if (LinearMAIN.getChildCount() > 0) {
                    for (int g = 0; g < LinearMAIN.getChildCount(); g++) {
                        View innerView = LinearMAIN.getChildAt(g);
                        String className = Utils.getClassName(innerView.getClass());
                        if (className.equalsIgnoreCase("LinearLayout")) {
                            LinearLayout innerLinear = (LinearLayout) innerView;
                            if (innerLinear.getChildCount() > 0) {
                                for (int l = 0; l < innerLinear.getChildCount(); l++) {
                                    try {
                                        RelativeLayout rel_discount_total = (RelativeLayout) innerLinear.getChildAt(l);
                                        if (rel_discount_total.getTag(R.id.name) != null && rel_discount_total.getTag(R.id.name).toString().contains("rel_discount_total")) {
                                            rel_discount_total.setVisibility(viewVisibility);
                                            int ViewIDList = rel_discount_total.getId();
                                            calculateTotal(String.valueOf(ViewIDList), lineItemHashList.get(ViewIDList));
                                            calculateAllGrpTotal();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } else if (keyDiscountApplyOn.equals("apply_tax_on")) {
            for (int i = 0; i < lv_AllGrpProducts.getChildCount(); i++) {
                LinearLayout linear_main = (LinearLayout) lv_AllGrpProducts.getChildAt(i);
                LinearLayout lv_Inner1 = (LinearLayout) linear_main.getChildAt(0);
                LinearLayout lv_Inner2 = (LinearLayout) lv_Inner1.getChildAt(1);
                LinearLayout lv_Inner4 = (LinearLayout) lv_Inner2.getChildAt(1);
                LinearLayout LinearMAIN = lv_Inner4;
                if (LinearMAIN.getChildCount() > 0) {
                    for (int g = 0; g < LinearMAIN.getChildCount(); g++) {
                        View innerView = LinearMAIN.getChildAt(g);
                        String className = Utils.getClassName(innerView.getClass());
                        if (className.equalsIgnoreCase("LinearLayout")) {
                            LinearLayout innerLinear = (LinearLayout) innerView;
                            if (innerLinear.getChildCount() > 0) {
                                for (int l = 0; l < innerLinear.getChildCount(); l++) {
                                    try {
                                        RelativeLayout rel_discount_total = (RelativeLayout) innerLinear.getChildAt(l);
                                        if (rel_discount_total.getTag(R.id.name) != null && rel_discount_total.getTag(R.id.name).toString().contains("rel_tax_total")) {
                                            rel_discount_total.setVisibility(viewVisibility);
                                            int ViewIDList = rel_discount_total.getId();
                                            calculateTotal(String.valueOf(ViewIDList), lineItemHashList.get(ViewIDList));
                                            calculateAllGrpTotal();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Serializes the section as {"items": [...], "summary": {...}}, the shape the edit callback in
     * onCreateView reads back. Each group contributes GroupName, GroupId (its unique id tag),
     * GroupItem and GroupTotal. The summary maps each allViews name tag to its value, with spinner
     * choices turned back into stored keys.
     */
    public LinkedHashMap<String, Object> GetLineItemsData() {
        LinkedHashMap<String, String> summaryMap = new LinkedHashMap<>();
        LinkedHashMap<String, Object> fullItemsObjectMap = new LinkedHashMap<>();
        ArrayList<LinkedHashMap<String, Object>> fullItemsArrayList = new ArrayList<>();
        if (lineItemHashList != null && lineItemHashList.size() > 0) {
            for (Map.Entry<Integer, ArrayList<LineItems>> entry : lineItemHashList.entrySet()) {
                ArrayList<LineItems> EachItemsArrayList = entry.getValue();
                int ViewId = entry.getKey();
                LinkedHashMap<String, Object> ItemObjectMap = new LinkedHashMap<>();
                // getGrpNameAndID returns at most one entry; a group with no matching title gets
                // no GroupName or GroupId.
                for (Map.Entry<String, String> entry_map : getGrpNameAndID(ViewId).entrySet()) {
                    ItemObjectMap.put("GroupName", entry_map.getValue());
                    ItemObjectMap.put("GroupId", entry_map.getKey());
                    break;
                }
                ArrayList<LinkedHashMap<String, Object>> arrayList = new ArrayList<>();
                arrayList = GetGroupsLineItems(EachItemsArrayList);
                ItemObjectMap.put("GroupItem", arrayList);
                ItemObjectMap.put("GroupTotal", GetGroupsTotal(ViewId));
                fullItemsArrayList.add(ItemObjectMap);
            }
        }
        for (View view : allViews) {
            if (view != null) {
                String view_type = Utils.getClassName(view.getClass());
                if (view_type.equalsIgnoreCase("AppCompatEditText")) {
                    EditText editText = (EditText) view;
                    String field_name = editText.getTag(R.id.name).toString();
                    String field_data = editText.getText().toString();
                    if (editText.getTag(R.id.view_type) == null) {
                        // The named cases read the current dialog fields rather than the view kept
                        // in allViews, because each dialog re-inflates its views and the ones in
                        // allViews are the first inflation's.
                        switch (field_name) {
                            case "tax_details": {
                                if (editTaxDetails != null)
                                    summaryMap.put(field_name, editTaxDetails.getText().toString());
                                break;
                            }
                            case "tax_on_charges_details": {
                                if (editDetailsTaxOnCharges != null)
                                    summaryMap.put(field_name, editDetailsTaxOnCharges.getText().toString());
                                break;
                            }
                            case "discount_rate": {
                                if (editDiscountRate != null)
                                    summaryMap.put(field_name, editDiscountRate.getText().toString());
                                break;
                            }
                            default: {
                                summaryMap.put(field_name, field_data);
                                break;
                            }
                        }
                    } else {
                        // Relate fields save the chosen record id from the record_id tag, not the
                        // shown name.
                        if (editText.getTag(R.id.view_type).toString().equals("relate")) {
                            String record_id = editText.getTag(R.id.record_id).toString();
                            if (field_name.equals("name")) {
                                summaryMap.put(field_name, record_id);
                            } else {
                                summaryMap.put(field_name, record_id);
                            }
                        } else {
                            switch (field_name) {
                                case "tax_details":
                                    if (editTaxDetails != null)
                                        summaryMap.put(field_name, editTaxDetails.getText().toString());
                                    break;
                                case "tax_on_charges_details":
                                    if (editDetailsTaxOnCharges != null)
                                        summaryMap.put(field_name, editDetailsTaxOnCharges.getText().toString());
                                    break;
                                case "discount_rate":
                                    if (editDiscountRate != null)
                                        summaryMap.put(field_name, editDiscountRate.getText().toString());
                                    break;
                                default:
                                    summaryMap.put(field_name, field_data);
                                    break;
                            }
                        }
                    }
                } else if (view_type.equalsIgnoreCase("AppCompatTextView")) {
                    TextView textView = (TextView) view;
                    String field_name = textView.getTag(R.id.name).toString();
                    String field_data = textView.getText().toString();
                    summaryMap.put(field_name, field_data);
                } else if (view_type.equalsIgnoreCase("SearchableSpinner")) {
                    SearchableSpinner searchableSpinner = (SearchableSpinner) view;
                    String field_name = searchableSpinner.getTag(R.id.name).toString();
                    String DomKeyName = searchableSpinner.getTag(R.id.dom_name).toString();
                    HashMap<String, String> hashMap;
                    if (spinnerHashmap != null) {
                        hashMap = spinnerHashmap.get(DomKeyName);
                        if (hashMap != null) {
                            String field_data = "";
                            // As with the edit texts, the three dialog spinners are read through
                            // their current fields, not through the instance kept in allViews.
                            switch (field_name) {
                                case "discount_type": {
                                    if (spdiscount.getSelectedItem() != null) {
                                        field_data = Utils.GetKeyBasedOnDomValue(spdiscount.getSelectedItem().toString(), hashMap);
                                    }
                                    if (field_data == null) field_data = "";
                                    summaryMap.put(field_name, field_data);
                                    break;
                                }
                                case "tax_group": {
                                    if (spGST.getSelectedItem() != null) {
                                        field_data = Utils.GetKeyBasedOnDomValue(spGST.getSelectedItem().toString(), hashMap);
                                    }
                                    if (field_data == null) field_data = "";
                                    summaryMap.put(field_name, field_data);
                                    break;
                                }
                                case "tax_on_charges_group": {
                                    if (spGSTOnCharges.getSelectedItem() != null) {
                                        field_data = Utils.GetKeyBasedOnDomValue(spGSTOnCharges.getSelectedItem().toString(), hashMap);
                                    }
                                    if (field_data == null) field_data = "";
                                    summaryMap.put(field_name, field_data);
                                    break;
                                }
                                default: {
                                    if (searchableSpinner.getSelectedItem() != null) {
                                        field_data = Utils.GetKeyBasedOnDomValue(searchableSpinner.getSelectedItem().toString(), hashMap);
                                    }
                                    if (field_data == null) field_data = "";
                                    summaryMap.put(field_name, field_data);
                                    break;
                                }
                            }
                        }
                    }
                } else if (view_type.equalsIgnoreCase("AppCompatSpinner")) {
                    Spinner spinner = (Spinner) view;
                    String field_name = spinner.getTag(R.id.name).toString();
                    // With nothing selected, String.valueOf gives the text "null", which then goes
                    // through the key lookup.
                    String field_data = String.valueOf(spinner.getSelectedItem());
                    HashMap<String, String> hashMap;
                    if (spinnerHashmap != null) {
                        if (spinnerHashmap.containsKey(field_name)) {
                            // A spinner without a map entry is looked up in an empty map; a null
                            // result is saved as empty text.
                            hashMap = spinnerHashmap.get(field_name);
                        } else {
                            // Spinner without an entry in spinnerHashmap.
                            hashMap = new HashMap<>();
                        }
                        if (hashMap != null) {
                            field_data = Utils.GetKeyBasedOnDomValue(field_data, hashMap);
                            if (field_data == null) field_data = "";
                            summaryMap.put(field_name, field_data);
                        }
                    }
                } else if (view_type.equalsIgnoreCase("AppCompatCheckBox")) {
                    CheckBox CHBox = (CheckBox) view;
                    String field_name = CHBox.getTag(R.id.name).toString();
                    String checkbox_value = CHBox.isChecked() ? "1" : "0";
                    summaryMap.put(field_name, checkbox_value);
                }
            }
        }
        try {
            // With tax or discount per line item, the overall "tax" and "discount" keys take the
            // summed tax_total and discount_total instead of the overall amounts.
            if (TaxApplyOn != null && !TaxApplyOn.isEmpty() && TaxApplyOn.equals("Line Items")) {
                String taxTotal = summaryMap.containsKey("tax_total") ? String.valueOf(summaryMap.get("tax_total")) : "";
                summaryMap.put("tax", taxTotal);
            }
            if (DiscountApplyOn != null && !DiscountApplyOn.isEmpty() && DiscountApplyOn.equals("Line Items")) {
                String discountTotal = summaryMap.containsKey("discount_total") ? String.valueOf(summaryMap.get("discount_total")) : "";
                summaryMap.put("discount", discountTotal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fullItemsObjectMap.put("items", fullItemsArrayList);
        fullItemsObjectMap.put("summary", summaryMap);
        return fullItemsObjectMap;
    }

    /**
     * Reads a group's total rows into a map from row name (quantity, amount, discount, tax, total)
     * to shown text; the group must exist, since the container found by getViewById is used
     * without a null check.
     */
    private HashMap<String, Object> GetGroupsTotal(int ViewId) {
        HashMap<String, Object> rel_tax_totalItemsMap = new HashMap<>();

        LinearLayout overallLinearLayout = (LinearLayout) getViewById(ViewId);
        LinearLayout lv_Inner2 = (LinearLayout) overallLinearLayout.getChildAt(1);
        LinearLayout lv_Inner3 = (LinearLayout) lv_Inner2.getChildAt(1);
        TextView txt_amount = new TextView(getActivity());
        if (lv_Inner3 != null && lv_Inner3.getChildCount() > 0) {
            for (int i = 0; i < lv_Inner3.getChildCount(); i++) {
                RelativeLayout relativeLayout = (RelativeLayout) lv_Inner3.getChildAt(i);
                txt_amount = (TextView) relativeLayout.getChildAt(1);
                rel_tax_totalItemsMap.put(txt_amount.getTag(R.id.name).toString(), txt_amount.getText().toString());
            }
        }
        return rel_tax_totalItemsMap;
    }

    /**
     * Maps each item to the saved field names; note that price is the unit price, discount the
     * discount amount, tax the tax total and total the grand total. The id and price-book fields
     * are always written empty.
     */
    private ArrayList<LinkedHashMap<String, Object>> GetGroupsLineItems(ArrayList<LineItems> EachItemsArrayList) {
        ArrayList<LinkedHashMap<String, Object>> fullItemsArrayList = new ArrayList<>();
        if (EachItemsArrayList != null && !EachItemsArrayList.isEmpty()) {
            for (LineItems lineItems : EachItemsArrayList) {
                LinkedHashMap<String, Object> map1 = new LinkedHashMap<>();
                map1.put("product_master", lineItems.getProductMasterID());
                map1.put("id", "");
                map1.put("name", lineItems.getName());
                map1.put("barcode", lineItems.getBarcode());
                map1.put("part_number", lineItems.getPart_number());
                map1.put("product_extra_1", lineItems.getProduct_extra_1());
                map1.put("product_extra_2", lineItems.getProduct_extra_2());
                map1.put("category", lineItems.getCategory());
                map1.put("hsn_sac", lineItems.getHsnSac());
                map1.put("price", lineItems.getUnitPrice());
                map1.put("quantity", lineItems.getQuantity());
                map1.put("unit_of_measurement", lineItems.getUnitOfMeasurement());
                map1.put("sub_total", lineItems.getSubTotal());
                map1.put("discount", lineItems.getDiscountAmount());
                map1.put("discount_type", lineItems.getDiscountType());
                map1.put("discount_rate", lineItems.getDiscountRate());
                map1.put("total_after_discount", lineItems.getTotalAfterDiscount());
                map1.put("taxes", lineItems.getTaxes());
                map1.put("tax", lineItems.getTaxTotal());
                map1.put("tax_group", lineItems.getTaxGroup());
                map1.put("tax_details", lineItems.getTaxDetails());
                map1.put("taxable", lineItems.getTaxable());
                map1.put("total", lineItems.getGrandTotal());
                map1.put("description", lineItems.getDescription());
                map1.put("terms_and_conditions", lineItems.getTermsAndConditions());
                map1.put("price_book", "");
                map1.put("pricebook_details", "");
                map1.put("is_pricebook_discount", "");
                map1.put("subscription_based", lineItems.getSubscriptionBased());
                map1.put("subscription_quantity", lineItems.getSubscriptionQuantity());
                map1.put("subscription_period", lineItems.getSubscriptionPeriod());
                map1.put("optional", lineItems.getOptional());
                fullItemsArrayList.add(map1);
            }
        }
        return fullItemsArrayList;
    }

    /**
     * Resolves the selected tax name to its id through the "tax" map and stores name and id in the
     * overall-tax slot (fromTax) or the tax-on-charges slot, then recalculates. An empty or "null"
     * selection clears the amount and details and sets the matching total to 0.0. Nothing happens
     * when there are no tax options.
     */
    private void setTaxDataOnField(ArrayList<String> taxTypeArray, Spinner spGST, boolean fromTax, TextView Tax_amount, EditText editText_Details) {
        if (!taxTypeArray.isEmpty()) {
            String field_data = spGST.getSelectedItem().toString();
            String taxId = "";
            HashMap<String, String> hashMap;
            if (spinnerHashmap != null && !spinnerHashmap.isEmpty()) {
                if (spinnerHashmap.containsKey("tax")) {
                    hashMap = spinnerHashmap.get("tax");
                    if (hashMap != null && !hashMap.isEmpty()) {
                        if (!field_data.equals("") && !field_data.equals("null")) {
                            taxId = Utils.GetKeyBasedOnDomValue(field_data, hashMap);
                        } else {
                            Tax_amount.setText("");
                            editText_Details.setText("");
                            if (fromTax) txtOverallTax.setText("0.0");
                            else txtTaxOnCharges.setText("0.0");
                        }
                    }
                }
            }
            if (fromTax) {
                this.selectedTaxType = field_data;
                eqm_tax_grp_id = taxId;
            } else {
                selectedTaxOnChargesType = field_data;
                eqm_tax_on_charges_id = taxId;
            }
            calculateCharges(chargesList);
        }
    }

    /**
     * Re-inflates the discount dialog and replaces the discount fields with the new views. The
     * configuration may lock the type. The rate box is prefilled from the current overall
     * discount: an "Amount" type shows the amount itself, a percentage shows it relative to the
     * line total. Type and rate changes recalculate totals live.
     */
    private void SelectDiscountType() {
        SelectDiscountView = LayoutInflater.from(getActivity()).inflate(R.layout.select_discount, null);
        tvDiscountAmnt = SelectDiscountView.findViewById(R.id.txt_discountAmount);
        spdiscount = SelectDiscountView.findViewById(R.id.sp_DiscountType);
        spdiscount.setTag(R.id.name, "discount_type");
        spdiscount.setTag(R.id.view_type, "select");
        spdiscount.setTag(R.id.dom_name, "discount_list");
        editDiscountRate = SelectDiscountView.findViewById(R.id.edit_dicountRate);
        editDiscountRate.setTag(R.id.name, "discount_rate");
        editDiscountRate.setTag(R.id.view_type, "text");
        spinnerDiscountAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, DiscountTypeArray);
        spdiscount.setAdapter(spinnerDiscountAdapter);
        ValidateDiscountTypeConfig(spdiscount);
        if (selectedDiscountType != null) {
            QuotationClassRoom.setSpinnerValue(spdiscount, selectedDiscountType);
            String total_overall_discount = txtOverallDiscount.getText().toString();
            if (selectedDiscountType.equals("Amount")) {
                editDiscountRate.setText(total_overall_discount);
                editDiscountRate.setSelection(total_overall_discount.length());
            } else if (selectedDiscountType.equals("Percentage") || selectedDiscountType.equals("%")) {
                double discountPercentage = 0.0d;
                try {
                    // Example: discount 150 on a line total of 1000 prefills 15; a parse failure
                    // leaves 0.
                    discountPercentage = Double.parseDouble(total_overall_discount) * 100.0 / Double.parseDouble(txtLineTotal.getText().toString());
                } catch (Exception ignore) {
                }
                editDiscountRate.setText(Utils.StringConversion(discountPercentage));
                editDiscountRate.setSelection(Utils.StringConversion(discountPercentage).length());
            } else {
                editDiscountRate.setText("0.0");
            }
        }
        spdiscount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                if (!DiscountTypeArray.isEmpty()) {
                    selectedDiscountType = spdiscount.getSelectedItem().toString();
                    calculateCharges(chargesList);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        editDiscountRate.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateCharges(chargesList);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
        MyAlertDialog.setTitle("Select Discount Type");
        MyAlertDialog.setCustomTitle(Utils.getAlertHeaderView("Select Discount Type", getContext()));
        MyAlertDialog.setIcon(R.mipmap.ic_launcher);
        MyAlertDialog.setView(SelectDiscountView);
        AlertDialog alertDialog = MyAlertDialog.create();
        alertDialog.show();
        if (alertDialog.getWindow() != null)
            alertDialog.getWindow().setSoftInputMode(1024);
    }

    /**
     * "Amount" uses the entered rate as the discount; any other non-empty type takes that
     * percentage of the line total. Example: 10 on a line total of 1000 gives 100. A parse failure
     * is logged and leaves 0; no selected type writes 0.0 to both views.
     */
    private void calculateDiscount(TextView tvDiscountAmnt) {
        if (selectedDiscountType != null && !selectedDiscountType.equals("")) {
            double discountAmount = 0.0;
            try {
                if (selectedDiscountType.equals("Amount")) {
                    discountAmount = Double.parseDouble(editDiscountRate.getText().toString());
                } else {
                    discountAmount = (Double.parseDouble(editDiscountRate.getText().toString()) * Double.parseDouble(txtLineTotal.getText().toString())) / 100;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String discountAmntText = "Total Discount : " + Utils.StringConversion(discountAmount);
            tvDiscountAmnt.setText(discountAmntText);
            txtOverallDiscount.setText(Utils.StringConversion(discountAmount));
        } else {
            String discountAmntText = "Total Discount : 0.0";
            tvDiscountAmnt.setText(discountAmntText);
            txtOverallDiscount.setText("0.0");
        }
    }

    /**
     * Re-inflates the tax-on-charges dialog, replaces its fields, restores the last chosen tax and
     * recomputes through setTaxDataOnField whenever the selection changes.
     */
    private void SelectTaxOnCharges() {
        SelectTaxOnChargesView = LayoutInflater.from(getActivity()).inflate(R.layout.select_tax, null);
        spGSTOnCharges = SelectTaxOnChargesView.findViewById(R.id.sp_Type);
        spGSTOnCharges.setTag(R.id.name, "tax_on_charges_group");
        spGSTOnCharges.setTag(R.id.view_type, "select");
        spGSTOnCharges.setTag(R.id.dom_name, "tax");
        txtAmountTaxOnCharges = SelectTaxOnChargesView.findViewById(R.id.txt_Amount);
        editDetailsTaxOnCharges = SelectTaxOnChargesView.findViewById(R.id.edit_Details);
        editDetailsTaxOnCharges.setTag(R.id.name, "tax_on_charges_details");
        editDetailsTaxOnCharges.setTag(R.id.view_type, "text");
        editDetailsTaxOnCharges.setEnabled(false);
        spinnerTOCArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, TaxTypeArray);
        spGSTOnCharges.setAdapter(spinnerTOCArrayAdapter);
        if (selectedTaxOnChargesType != null)
            QuotationClassRoom.setSpinnerValue(spGSTOnCharges, selectedTaxOnChargesType);
        spGSTOnCharges.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                setTaxDataOnField(TaxTypeArray, spGSTOnCharges, false, txtAmountTaxOnCharges, editDetailsTaxOnCharges);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
        MyAlertDialog.setTitle("Select Tax on Charges");
        MyAlertDialog.setIcon(R.mipmap.ic_launcher);
        MyAlertDialog.setCustomTitle(Utils.getAlertHeaderView("Select Tax on Charges", getContext()));
        MyAlertDialog.setView(SelectTaxOnChargesView);
        AlertDialog alertDialog = MyAlertDialog.create();
        alertDialog.show();
        if (alertDialog.getWindow() != null)
            alertDialog.getWindow().setSoftInputMode(1024);
    }

    /**
     * Same pattern for the overall tax: fresh views replace the fields, the previous choice is
     * restored and each selection recomputes the overall tax.
     */
    private void SelectTaxes() {
        SelectTaxView = LayoutInflater.from(getActivity()).inflate(R.layout.select_tax, null);
        spGST = SelectTaxView.findViewById(R.id.sp_Type);
        spGST.setTag(R.id.name, "tax_group");
        spGST.setTag(R.id.dom_name, "tax");
        editTaxDetails = SelectTaxView.findViewById(R.id.edit_Details);
        editTaxDetails.setTag(R.id.name, "tax_details");
        editTaxDetails.setTag(R.id.view_type, "text");
        editTaxDetails.setEnabled(false);
        txtTaxAmount = SelectTaxView.findViewById(R.id.txt_Amount);
        spinnerTaxArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, TaxTypeArray);
        spGST.setAdapter(spinnerTaxArrayAdapter);
        if (selectedTaxType != null)
            QuotationClassRoom.setSpinnerValue(spGST, selectedTaxType);
        spGST.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setTaxDataOnField(TaxTypeArray, spGST, true, txtTaxAmount, editTaxDetails);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
        MyAlertDialog.setTitle("Select Tax");
        MyAlertDialog.setIcon(R.mipmap.ic_launcher);
        MyAlertDialog.setCustomTitle(Utils.getAlertHeaderView("Select Tax", getContext()));
        MyAlertDialog.setView(SelectTaxView);
        AlertDialog alertDialog = MyAlertDialog.create();
        alertDialog.show();
        if (alertDialog.getWindow() != null)
            alertDialog.getWindow().setSoftInputMode(1024);
    }

    /**
     * Charges dialog: amount edits are mirrored into the charges view in chargesList and
     * recalculate totals; a cleared amount shows 0.0. Label edits are mirrored too, and a blank
     * label restores the text captured when the dialog opened.
     */
    private void ChargesLabel() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.change_charges_name_dialog, null);
        EditText edit_charges_label = view.findViewById(R.id.edit_charges_label);
        EditText edit_charges_amt = view.findViewById(R.id.edit_charges_amt);
        edit_charges_amt.setTag(R.id.name, "charges");
        edit_charges_amt.setTag(R.id.view_type, "text");
        edit_charges_amt.setText(txtChargesAmnt.getText().toString());
        edit_charges_amt.setSelection(edit_charges_amt.getText().toString().length());
        edit_charges_label.setText(txtChargesLbl.getText().toString());
        edit_charges_label.setSelection(edit_charges_label.getText().toString().length());
        edit_charges_amt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString() != null) {
                    txtChargesAmnt.setText(s.toString());
                    calculateCharges(chargesList);
                }
                // The recalculation above already ran with empty text, which counts as zero, so
                // writing 0.0 leaves the totals the same.
                if (s.toString().length() == 0)
                    txtChargesAmnt.setText("0.0");
            }

            public void afterTextChanged(Editable s) {
            }
        });
        String CHargesLbl = edit_charges_label.getText().toString();
        edit_charges_label.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString() != null)
                    txtChargesLbl.setText(s.toString());
                if (s.toString().trim().length() == 0)
                    txtChargesLbl.setText(CHargesLbl);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
        MyAlertDialog.setTitle("Apply Charges ");
        MyAlertDialog.setIcon(R.mipmap.ic_launcher);
        MyAlertDialog.setCustomTitle(Utils.getAlertHeaderView("Apply Charges ", getContext()));
        MyAlertDialog.setView(view);
        AlertDialog alertDialog = MyAlertDialog.create();
        if (alertDialog != null) {
            alertDialog.show();
            if (alertDialog.getWindow() != null)
                alertDialog.getWindow().setSoftInputMode(1024);
        }
    }

    /**
     * A fixed discount type locks the spinner on that type; a "Percentage" configuration selects
     * the option shown as "%". Any other setting leaves the spinner free.
     */
    private void ValidateDiscountTypeConfig(SearchableSpinner spdiscount) {
        switch (QuotationClassRoom.GetDiscountTaxConfiguration(getActivity(), "discount_type")) {
            case "Amount":
                spdiscount.setEnabled(false);
                selectSpinnerValue(spdiscount, "Amount");
                break;
            case "%":
            case "Percentage":
                spdiscount.setEnabled(false);
                selectSpinnerValue(spdiscount, "%");
                break;
            default:
                spdiscount.setEnabled(true);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns the fragment's own map, so changes made by the caller affect this fragment's data.
     */
    public HashMap<Integer, ArrayList<LineItems>> LineItemsCollection() {
        if (lineItemHashList != null)
            return lineItemHashList;
        else return new HashMap<>();
    }

    /**
     * Empty text when the spinner is missing, has no selection or shows "null".
     */
    public String GetDiscountApplyOn() {
        String Before = "";
        if (spOnDiscount != null && spOnDiscount.getSelectedItem() != null) {
            String discountApplyOn = spOnDiscount.getSelectedItem().toString();
            if (!discountApplyOn.equals("null")) Before = discountApplyOn;
        }
        return Before;
    }

    public String GetTaxApplyOn() {
        String After = "";
        if (spOnTax != null && spOnTax.getSelectedItem() != null) {
            String taxApplyOn = spOnTax.getSelectedItem().toString();
            if (!taxApplyOn.equals("null")) After = taxApplyOn;
        }
        return After;
    }

    /**
     * Fetches the chosen price book with its related ProductMaster records (up to 200) through the
     * productgroupmaster_productmaster table, and collects each data record and each related
     * record into relationship_fields_list_value. HTTP errors are shown on the main thread; a
     * non-200 status is shown as the dialog title.
     */
    private void GetPriceBookProducts(String selected_relation_record_id) {
        ArrayList<HashMap<String, Object>> relationship_list = new ArrayList<>();
        List<String> PriceBookFields = new ArrayList<>();
        PriceBookFields.add("id");
        PriceBookFields.add("name");
        PriceBookFields.add("assigned_user_id");
        PriceBookFields.add("status");
        PriceBookFields.add("price_range");
        List<String> table_fields = new ArrayList<>();
        table_fields.add("id");
        table_fields.add("name");
        table_fields.add("product_code");
        table_fields.add("category");
        table_fields.add("manufacturer");
        table_fields.add("part_number");
        table_fields.add("sub_category");
        table_fields.add("terms_and_conditions");
        table_fields.add("status");
        table_fields.add("subscription_based");
        table_fields.add("unit_price");
        table_fields.add("taxes");
        table_fields.add("taxable");
        table_fields.add("unit_of_measurement");
        table_fields.add("description");
        table_fields.add("hsn_sac");
        table_fields.add("barcode");
        HashMap<String, Object> sub_create_quotation_list = new HashMap<>();
        sub_create_quotation_list.put("module_name", "ProductMaster");
        sub_create_quotation_list.put("table_name", "productgroupmaster_productmaster");
        sub_create_quotation_list.put("value", table_fields);
        relationship_list.add(sub_create_quotation_list);
        ArrayList<HashMap<String, Object>> relationship_fields_list_value = new ArrayList<>();
        if (getActivity() != null) {
            getEntryList.getEntryList(getActivity(), selected_relation_record_id,
                    "PriceBook",
                    "",
                    "ASC",
                    "name",
                    "",
                    "",
                    0,
                    new ArrayList<>(),
                    PriceBookFields,
                    200,
                    false, false,
                    relationship_list,
                    new HashMap<>(),
                    "",
                    new ArrayList<>(),
                    new GetEntryList.VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        APIErrorHandling.Companion.displayHttpErrorHandling(getActivity(), message);
                                    }
                                });
                            }

                        }

                        @Override
                        public void onResponse(String response) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!response.isEmpty() && !response.equals("null")) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                if (jsonObject.get("status").equals(200)) {
                                                    if (!jsonObject.has("error_message")) {
                                                        // This will return general data.
                                                        JSONArray data = jsonObject.optJSONArray("data");
                                                        JSONArray relationship_list = new JSONArray();
                                                        if (jsonObject.has("relationship_list")) {
                                                            relationship_list = jsonObject.optJSONArray("relationship_list");
                                                        }
                                                        // A missing "data" array counts as zero records.
                                                        int totalRecords = (data != null) ? data.length() : 0;
                                                        if (totalRecords > 0) {
                                                            for (int i = 0; i < totalRecords; i++) {
                                                                JSONObject jsonObject1 = data.getJSONObject(i);
                                                                Iterator<String> recordsKeys = jsonObject1.keys();
                                                                LinkedHashMap<String, String> fullRecordJSONObject = new LinkedHashMap<>();
                                                                while (recordsKeys.hasNext()) {
                                                                    String key = recordsKeys.next();
                                                                    String value = jsonObject1.getString(key);
                                                                    fullRecordJSONObject.put(key, value);
                                                                }
                                                                if (fullRecordJSONObject.size() > 0) {
                                                                    LinkedHashMap<String, Object> linkHasMap = new LinkedHashMap<>();
                                                                    linkHasMap.put("module_name", "PriceBook");
                                                                    linkHasMap.put("records", fullRecordJSONObject);
                                                                    relationship_fields_list_value.add(linkHasMap);
                                                                }
                                                            }
                                                        }
                                                        int total_relation_records = (relationship_list != null) ? relationship_list.length() : 0;
                                                        if (total_relation_records > 0) {
                                                            ArrayList<LinkedHashMap<String, Object>> relationshipHashMap = new ArrayList<>();
                                                            for (int i = 0; i < total_relation_records; i++) {
                                                                JSONObject jsonObject1 = relationship_list.getJSONObject(i);
                                                                JSONArray total_link_list = jsonObject1.getJSONArray("link_list");
                                                                for (int j = 0; j < total_link_list.length(); j++) {
                                                                    JSONObject jsonObject2 = total_link_list.getJSONObject(j);
                                                                    LinkedHashMap<String, Object> linkHasMap = new LinkedHashMap<>();
                                                                    linkHasMap.put("module_name", jsonObject2.getString("name"));
                                                                    linkHasMap.put("table_name", (jsonObject2.has("table_name")) ? jsonObject2.getString("table_name") : "");
                                                                    JSONArray RecordArray = jsonObject2.getJSONArray("records");
                                                                    if (RecordArray.length() > 0) {
                                                                        int totalRecords1 = RecordArray.length();
                                                                        for (int k = 0; k < totalRecords1; k++) {
                                                                            // An array where a record object is expected, or a
                                                                            // link_value that is not an object, gives that entry
                                                                            // an empty record map.
                                                                            if (!(RecordArray.get(k) instanceof JSONArray)) {
                                                                                JSONObject jsonObject3 = RecordArray.getJSONObject(k);
                                                                                if (jsonObject3.get("link_value") instanceof JSONObject) {
                                                                                    JSONObject LinkValue = jsonObject3.getJSONObject("link_value");
                                                                                    Iterator<String> linkValueKeys = LinkValue.keys();
                                                                                    LinkedHashMap<String, String> recordValueSet = new LinkedHashMap<>();
                                                                                    while (linkValueKeys.hasNext()) {
                                                                                        String key = linkValueKeys.next();
                                                                                        JSONObject LinkValues = new JSONObject(LinkValue.getString(key));
                                                                                        Iterator<String> linkValuesKeys = LinkValues.keys();
                                                                                        while (linkValuesKeys.hasNext()) {
                                                                                            String valueKey = linkValuesKeys.next();
                                                                                            try {
                                                                                                JSONObject value = new JSONObject(LinkValues.getString(valueKey));
                                                                                            } catch (Exception e) {
                                                                                                if (valueKey.equals("value")) {
                                                                                                    recordValueSet.put(key, LinkValues.getString(valueKey));
                                                                                                } else {
                                                                                                    recordValueSet.put(key, "");
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    linkHasMap.put("records", recordValueSet);
                                                                                } else {
                                                                                    linkHasMap.put("records", new LinkedHashMap<>());
                                                                                }
                                                                            } else {
                                                                                LinkedHashMap<String, String> fullRecordJSONObject = new LinkedHashMap<>();
                                                                                linkHasMap.put("records", fullRecordJSONObject);
                                                                            }
                                                                        }
                                                                    } else {
                                                                        linkHasMap.put("records", new LinkedHashMap<>());
                                                                    }
                                                                    relationshipHashMap.add(linkHasMap);
                                                                }
                                                            }
                                                            if (relationshipHashMap.size() > 0) {
                                                                relationship_fields_list_value.addAll(relationshipHashMap);
                                                            }
                                                        }
                                                    } else {
                                                        AlertDialogCustom.showDialog(getActivity(), getResources().getString(R.string.error), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");

                                                    }
                                                } else {
                                                    AlertDialogCustom.showDialog(getActivity(), String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                AlertDialogCustom.showDialog(getActivity(), getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                            }
                                        } else {
                                            AlertDialogCustom.showDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                        }
                                    }
                                });
                            }

                        }
                    });
        }
    }

    /**
     * Returns a one-entry map from the group's unique id tag to its title for the group whose
     * title id matches, or an empty map.
     */
    private HashMap<String, String> getGrpNameAndID(int viewId) {
        HashMap<String, String> ItemObjectMap = new HashMap<>();
        if (lv_AllGrpProducts != null) {
            for (int i = 0; i < lv_AllGrpProducts.getChildCount(); i++) {
                LinearLayout linear_main = (LinearLayout) lv_AllGrpProducts.getChildAt(i);
                LinearLayout lv_Inner1 = (LinearLayout) linear_main.getChildAt(0);
                CardView cardView = (CardView) lv_Inner1.getChildAt(0);
                LinearLayout lv_Inner2 = (LinearLayout) cardView.getChildAt(0);
                TextView mTextViewGrp = (TextView) lv_Inner2.getChildAt(1);
                if (mTextViewGrp.getId() == viewId) {
                    ItemObjectMap.put(mTextViewGrp.getTag(R.id.unique_id).toString(), mTextViewGrp.getText().toString());
                    break;
                }
            }
        }
        return ItemObjectMap;
    }

    /**
     * Related-record mode: fetches the parent record with its QuotationLineItem relationship; an
     * Opportunity also brings its Account, an Account also brings its address. The filter compares
     * the layout table's id column, or plain id when no table is known, with the record id. Deal
     * items found in the response become a deal group, and all records go to the registered
     * listener.
     */
    private void getRecordDetails(String module_name, String record_id) {
        // Fields of the parent record to fetch
        ArrayList<String> field_list = new ArrayList<>();
        field_list.add("id");
        field_list.add("name");
        field_list.add("assigned_user_id");
        ArrayList<HashMap<String, Object>> relationship_list = new ArrayList<>();
        ArrayList<String> table_fields = new ArrayList<>();
        table_fields.add("id");
        table_fields.add("product_master");
        table_fields.add("name");
        table_fields.add("product_code");
        table_fields.add("category");
        table_fields.add("manufacturer");
        table_fields.add("part_number");
        table_fields.add("sub_category");
        table_fields.add("terms_and_conditions");
        table_fields.add("status");
        table_fields.add("subscription_based");
        table_fields.add("price");
        table_fields.add("quantity");
        table_fields.add("taxes");
        table_fields.add("taxable");
        table_fields.add("unit_of_measurement");
        table_fields.add("description");
        table_fields.add("hsn_sac");
        table_fields.add("barcode");
        table_fields.add("product_extra_1");
        table_fields.add("product_extra_2");
        HashMap<String, Object> sub_create_quotation_list = new HashMap<>();
        sub_create_quotation_list.put("value", table_fields);
        sub_create_quotation_list.put("module_name", "QuotationLineItem");
        sub_create_quotation_list.put("table_name", "oppotunity_quotationlineitem");
        relationship_list.add(sub_create_quotation_list);
        if (module_name.equals("Opportunity")) {
            ArrayList<String> accountFields = new ArrayList<>();
            accountFields.add("id");
            accountFields.add("assigned_user_id");
            accountFields.add("name");
            accountFields.add("address");
            HashMap<String, Object> sub_create_goods_list = new HashMap<>();
            sub_create_goods_list.put("value", accountFields);
            sub_create_goods_list.put("module_name", "Account");
            sub_create_goods_list.put("table_name", "account_opportunity");
            relationship_list.add(sub_create_goods_list);
        } else if (module_name.equals("Account")) {
            field_list.add("address");
        }
        String table_name = dbDynamicForm.getLayoutTableName(module_name);
        // Escape quotes so the id cannot break out of the filter literal
        String escaped_record_id = record_id != null ? record_id.replace("'", "''") : null;
        String search_text = "";
        if (table_name != null && !table_name.isEmpty()) {
            search_text = table_name + ".id" + " = '" + escaped_record_id + "'";
        } else {
            search_text = "id" + " = '" + escaped_record_id + "'";
        }
        if (getActivity() != null) {
            getEntryList.getEntryList(getActivity(), "",
                    module_name,
                    "",
                    "DESC",
                    "updated_at",
                    search_text,
                    "",
                    0,
                    new ArrayList<>(),
                    field_list,
                    Constant.MAX_RESULT,
                    false, false,
                    relationship_list,
                    new HashMap<>(),
                    "",
                    new ArrayList<>(),
                    new GetEntryList.VolleyResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            // Cache cleanup runs before the attachment check, so it happens even
                            // if the fragment has detached.
                            Background.deleteCache(getActivity());
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!response.isEmpty() && !response.equals("null")) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                if (jsonObject.get("status").equals(200)) {
                                                    if (!jsonObject.has("error_message")) {
                                                        // This will return general data.
                                                        JSONArray records = jsonObject.optJSONArray("data");
                                                        ArrayList<LinkedHashMap> General_records = new ArrayList<>();
                                                        int totalRecords = (records != null && records.length() > 0) ? records.length() : 0;
                                                        if (totalRecords > 0) {
                                                            LinkedHashMap<String, String> fullRecordJSONObject = new LinkedHashMap<>();
                                                            for (int i = 0; i < records.length(); i++) {
                                                                JSONObject jsonObject1 = records.getJSONObject(i);
                                                                Iterator<String> keys = jsonObject1.keys();
                                                                // Each record replaces the previous map, so when
                                                                // several records come back only the last one's
                                                                // fields are kept.
                                                                fullRecordJSONObject = new LinkedHashMap<>();
                                                                while (keys.hasNext()) {
                                                                    String key = keys.next();
                                                                    String value = jsonObject1.getString(key);
                                                                    fullRecordJSONObject.put(key, value);
                                                                }
                                                            }
                                                            if (fullRecordJSONObject.size() > 0) {
                                                                ArrayList<LinkedHashMap<String, String>> recordArrayList = new ArrayList<>();
                                                                recordArrayList.add(fullRecordJSONObject);
                                                                LinkedHashMap<String, Object> hashMap = new LinkedHashMap<>();
                                                                hashMap.put("module_name", module_name);
                                                                hashMap.put("records", recordArrayList);
                                                                General_records.add(hashMap);
                                                            }
                                                        }
                                                        // This will return relationship_list data.
                                                        JSONArray relationship_list = new JSONArray();
                                                        if (jsonObject.has("relationship_list")) {
                                                            relationship_list = jsonObject.optJSONArray("relationship_list");
                                                            int total_relation_records = ((relationship_list != null) && relationship_list.length() > 0) ? relationship_list.length() : 0;
                                                            if (total_relation_records > 0) {
                                                                for (int i = 0; i < total_relation_records; i++) {
                                                                    JSONObject jsonObject1 = relationship_list.getJSONObject(i);
                                                                    JSONArray total_link_list = jsonObject1.getJSONArray("link_list");
                                                                    for (int j = 0; j < total_link_list.length(); j++) {
                                                                        JSONObject jsonObject2 = total_link_list.getJSONObject(j);
                                                                        LinkedHashMap<String, Object> linkHasMap = new LinkedHashMap<>();
                                                                        linkHasMap.put("module_name", jsonObject2.getString("name"));
                                                                        linkHasMap.put("table_name", (jsonObject2.has("table_name")) ? jsonObject2.getString("table_name") : "");
                                                                        linkHasMap.put("records", Utils.GetListRecordsDataOnMap(jsonObject2.getJSONArray("records")));
                                                                        General_records.add(linkHasMap);
                                                                    }
                                                                }
                                                                if (General_records.size() > 0) {
                                                                    for (int i = 0; i < General_records.size(); i++) {
                                                                        HashMap<String, Object> hashMap = General_records.get(i);
                                                                        // Only the QuotationLineItem relationship is turned
                                                                        // into line items, and only when the response
                                                                        // carries a relationship_list.
                                                                        if (hashMap != null && String.valueOf(hashMap.get("module_name")).equals("QuotationLineItem") && hashMap.containsKey("records")) {
                                                                            ArrayList<HashMap<String, String>> LineItems_record_list = (ArrayList<HashMap<String, String>>) hashMap.get("records");
                                                                            try {
                                                                                DealItemsValidatedForDuplicates(LineItems_record_list);
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // Called for every successful response, with
                                                        // whatever records were collected, possibly none.
                                                        dealDataOnRelate.sendDealDataOnRelate(General_records, module_name);
                                                    } else {
                                                        AlertDialogCustom.showDialog(getActivity(), getResources().getString(R.string.error), jsonObject.getString("error_message"), "MESSAGE_WARNING_TYPE");

                                                    }
                                                } else {
                                                    AlertDialogCustom.showDialog(getActivity(), String.valueOf(jsonObject.get("status")), getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                AlertDialogCustom.showDialog(getActivity(), getString(R.string.error), getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");

                                            }
                                        } else {
                                            AlertDialogCustom.showDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                        }
                                    }
                                });
                            }

                        }

                        @Override
                        public void onError(String message) {
                        }
                    });
        }
    }

    /**
     * Turns the parent's line-item records into deal LineItems keyed by product_master, using the
     * same duplicate rules as the product-group version. Quantity comes from the record, and sub
     * total and grand total are price times quantity, with a missing or empty value counting as 0.
     * Example: price 250 and quantity 4 give 1000. Items are flagged as deal products so
     * ClearBeforeAddingDealItems can remove them later.
     */
    private void DealItemsValidatedForDuplicates(ArrayList<HashMap<String, String>> arrayListRecords) {
        ArrayList<LineItems> LineItemList = new ArrayList<>();
        if (arrayListRecords != null) {
            ArrayList<String> newMasterList = new ArrayList<>();
            boolean ValidateDuplication = false;
            if (arrayListRecords.size() > 0) {
                for (HashMap<String, String> Records : arrayListRecords) {
                    String productID = Records.get("product_master");
                    if (!newMasterList.contains(productID)) {
                        newMasterList.add(productID);
                    } else {
                        ValidateDuplication = true;
                    }
                }
            }
            QuotationConfig quotationConfig = QuotationClassRoom.LineItemsConfiguration(getActivity(), "lineItem");
            if (quotationConfig != null && quotationConfig.getLineItemConfig() != null) {
                if (quotationConfig.getLineItemConfig().getAllowDuplicateProduct().equals("0")) {
                    for (HashMap<String, String> Records : arrayListRecords) {
                        if (!ValidateProductsDuplication(Records.get("product_master"))) {
                            if (newMasterList.contains(Records.get("product_master"))) {
                                newMasterList.remove(Records.get("product_master"));
                                LineItems lineItemObject = new LineItems();
                                lineItemObject.setDealProduct(true);
                                lineItemObject.setProductPosition(PRODUCT_POSITION);
                                lineItemObject.setProductMasterID(Records.get("product_master"));
                                lineItemObject.setName(Records.get("name"));
                                lineItemObject.setDescription(Records.get("description"));
                                lineItemObject.setTermsAndConditions(Records.get("terms_and_conditions"));
                                lineItemObject.setUnitOfMeasurement(Records.get("unit_of_measurement"));
                                lineItemObject.setUnitPrice(Records.get("price"));

                                lineItemObject.setQuantity(Records.get("quantity"));
                                double unit_price = 0.00d, quantity = 0.00d;
                                try {
                                    String unitPrice = Records.get("price");
                                    if (unitPrice == null || unitPrice.equals(""))
                                        unitPrice = "00.0";
                                    String GetQuantity = Records.get("quantity");
                                    if (GetQuantity == null || GetQuantity.equals(""))
                                        GetQuantity = "00.0";
                                    unit_price = Double.parseDouble(unitPrice);
                                    quantity = Double.parseDouble(GetQuantity);
                                } catch (Exception ignore) {
                                }
                                double GrandTotal = unit_price * quantity;
                                lineItemObject.setSubTotal(Utils.StringConversion(GrandTotal));
                                lineItemObject.setGrandTotal(Utils.StringConversion(GrandTotal));
                                lineItemObject.setOptional(false);
                                LineItemList.add(lineItemObject);
                            }
                        }
                    }
                } else {
                    for (HashMap<String, String> Records : arrayListRecords) {
                        LineItems lineItemObject = new LineItems();
                        lineItemObject.setDealProduct(true);
                        lineItemObject.setProductPosition(PRODUCT_POSITION);
                        lineItemObject.setProductMasterID(Records.get("product_master"));
                        lineItemObject.setName(Records.get("name"));
                        lineItemObject.setDescription(Records.get("description"));
                        lineItemObject.setTermsAndConditions(Records.get("terms_and_conditions"));
                        lineItemObject.setUnitOfMeasurement(Records.get("unit_of_measurement"));
                        lineItemObject.setUnitPrice(Records.get("price"));

                        lineItemObject.setQuantity(Records.get("quantity"));
                        double unit_price = 0.00d, quantity = 0.00d;
                        try {
                            String unitPrice = Records.get("price");
                            if (unitPrice == null || unitPrice.equals(""))
                                unitPrice = "00.0";
                            String GetQuantity = Records.get("quantity");
                            if (GetQuantity == null || GetQuantity.equals(""))
                                GetQuantity = "00.0";
                            unit_price = Double.parseDouble(unitPrice);
                            quantity = Double.parseDouble(GetQuantity);
                        } catch (Exception ignore) {
                        }
                        double GrandTotal = unit_price * quantity;
                        lineItemObject.setSubTotal(Utils.StringConversion(GrandTotal));
                        lineItemObject.setGrandTotal(Utils.StringConversion(GrandTotal));
                        lineItemObject.setOptional(false);
                        LineItemList.add(lineItemObject);
                    }
                }
            }
            // Unlike the product-group version, the warning appears only when duplicates are not
            // allowed.
            if (quotationConfig != null && quotationConfig.getLineItemConfig() != null && ValidateDuplication)
                if (quotationConfig.getLineItemConfig().getAllowDuplicateProduct().equals("0")) {
                    ToastMsgCustom.ShowWarningMsg(getActivity(), "Duplicated Deal Products are removed..");
                }
        }
        // A deal group is created only when at least one item survived; its group id is set by
        // setProductsInGrps.
        if (LineItemList.size() > 0) {
            AddGrpProduct("", DEAL_LINE_ITEMS, false, LineItemList, true);
        }
    }

    /**
     * Receives the parent record and its related records, each as a map with module_name and
     * records, plus the parent's module name.
     */
    public interface GetDealDataOnRelate {
        void sendDealDataOnRelate(ArrayList<LinkedHashMap> lineItems, String moduleName);
    }

    /**
     * Example: with GroupCounts at 3, "addProduct" becomes "addProduct_3".
     */
    private String GetFieldID(String view) {
        return view + "_" + GroupCounts;
    }

    /**
     * True when any group of the registered instance already holds an item with this product
     * master id; a null item id is compared as empty text.
     */
    private boolean ValidateProductsDuplication(String product_master) {
        LineItemsFragment mLineItemsFragment = getInstance();
        HashMap<Integer, ArrayList<LineItems>> lineItemsArrayList = mLineItemsFragment.LineItemsCollection();
        String master_id = "";
        if (lineItemsArrayList.size() > 0) {
            for (Map.Entry<Integer, ArrayList<LineItems>> entry : lineItemsArrayList.entrySet()) {
                ArrayList<LineItems> EachItemsArrayList = entry.getValue();
                for (LineItems lineItems : EachItemsArrayList) {
                    master_id = lineItems.getProductMasterID();
                    if (master_id == null) master_id = "";
                    if (master_id.equals(product_master))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * True unless some group's first item has a non-empty product master id; only each group's
     * first item is checked.
     */
    private boolean productNotExistInGrp() {
        boolean status = true;
        if (lineItemHashList.size() > 0) {
            for (Map.Entry<Integer, ArrayList<LineItems>> entry : lineItemHashList.entrySet()) {
                ArrayList<LineItems> EachItemsArrayList = entry.getValue();
                if (!EachItemsArrayList.isEmpty()) {
                    if (!EachItemsArrayList.get(0).getProductMasterID().isEmpty()) {
                        status = false;
                    }
                }
            }
        }
        return status;
    }

    /**
     * Locks the apply-on spinners once any group holds a product, since changing the mode would
     * not match the item amounts already entered. While no product is present, each spinner is
     * enabled only when its configuration is "User Depends". In EDIT_RECORD mode only duplicate or
     * revise flows change the spinners; a plain edit leaves them as ValidateEditConfig set them.
     */
    private void isProductAvailableInGrp() {
        String DiscountApply = QuotationClassRoom.GetDiscountTaxConfiguration(getActivity(), "apply_discount_on");
        String TaxApply = QuotationClassRoom.GetDiscountTaxConfiguration(getActivity(), "apply_tax_on");
        if (DiscountApply.equals("User Depends") && TaxApply.equals("User Depends")) {
            if (Type.equals("EDIT_RECORD")) {
                if (fromDuplicate || fromRevise) {
                    if (!productNotExistInGrp()) {
                        spOnDiscount.setEnabled(false);
                        spOnTax.setEnabled(false);
                    } else {
                        spOnDiscount.setEnabled(true);
                        spOnTax.setEnabled(true);
                    }
                }
            } else {
                if (!productNotExistInGrp()) {
                    spOnDiscount.setEnabled(false);
                    spOnTax.setEnabled(false);
                } else {
                    spOnDiscount.setEnabled(true);
                    spOnTax.setEnabled(true);
                }
            }
        } else if (TaxApply.equals("User Depends")) {
            if (Type.equals("EDIT_RECORD")) {
                if (fromDuplicate || fromRevise) {
                    if (!productNotExistInGrp()) {
                        spOnDiscount.setEnabled(false);
                        spOnTax.setEnabled(false);
                    } else {
                        spOnDiscount.setEnabled(false);
                        spOnTax.setEnabled(true);
                    }
                }
            } else {
                if (!productNotExistInGrp()) {
                    spOnDiscount.setEnabled(false);
                    spOnTax.setEnabled(false);
                } else {
                    spOnDiscount.setEnabled(false);
                    spOnTax.setEnabled(true);
                }
            }
        } else if (DiscountApply.equals("User Depends")) {
            if (Type.equals("EDIT_RECORD")) {
                if (fromDuplicate || fromRevise) {
                    if (!productNotExistInGrp()) {
                        spOnDiscount.setEnabled(false);
                        spOnTax.setEnabled(false);
                    } else {
                        spOnTax.setEnabled(false);
                        spOnDiscount.setEnabled(true);
                    }
                }
            } else {
                if (!productNotExistInGrp()) {
                    spOnDiscount.setEnabled(false);
                    spOnTax.setEnabled(false);
                } else {
                    spOnDiscount.setEnabled(true);
                    spOnTax.setEnabled(false);
                }
            }
        } else {
            if (Type.equals("EDIT_RECORD")) {
                if (fromDuplicate || fromRevise) {
                    if (!productNotExistInGrp()) {
                        spOnDiscount.setEnabled(false);
                        spOnTax.setEnabled(false);
                    } else {
                        spOnDiscount.setEnabled(false);
                        spOnTax.setEnabled(false);
                    }
                }
            } else {
                if (!productNotExistInGrp()) {
                    spOnDiscount.setEnabled(false);
                    spOnTax.setEnabled(false);
                } else {
                    spOnDiscount.setEnabled(false);
                    spOnTax.setEnabled(false);
                }
            }
        }
    }
}
