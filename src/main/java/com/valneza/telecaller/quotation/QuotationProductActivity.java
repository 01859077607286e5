/*
 * Lets the user pick a catalogue product, price it and collect one or more quotation line items,
 * then hands them back through the static SendDataBack callback. Picking a product fills the form.
 * Each change to price, quantity, margin, subscription, discount, tax group or the optional box
 * reruns calculateSubTotal, which writes running totals into labels; SaveProduct later reads those
 * labels back into a LineItems object. Static fields are shared by every instance, so a callback
 * set through GetDataFromFragment also reaches instances relaunched for in-line edits. GetDomsList
 * must run before createForm, which builds spinner lists from the maps it loads.
 */
package com.valneza.telecaller.quotation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.models.Products;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.DBHandler;
import com.valneza.telecaller.util.Utils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Intent extras pick one of three modes. With no product_details extra the screen adds items. With
 * product_details it edits one existing item. If InLineEdit and ItemsArrayList are also sent,
 * saving replaces that item inside the passed list instead of returning a one-item list.
 */
public class QuotationProductActivity extends AppCompatActivity  {

    private RelativeLayout relParentMain;
    private ImageView ProductInfo;
    private LinearLayout lv_SaveProducts, lv_Margin,lv_descrypt,lv_TermsOfProducts,lv_Subscription,lv_discount,lv_Tax;
    private EditText edit_productName,editUnitPrice,editQuantity, editDescription,editTOP;
    private String edPartNo, editBarcode, spCategory,editHsnSac,editProductExt1,editProductExt2;
    private String spPreviousCategory;
    private SearchableSpinner spGST,spSubscription,spUOM;
    private TextView txt_productstotal, txtTotaltp, txtTotaltpMargin, txtPriceBookSubtotal, txtTotalAfterSubscription, txtTotalAfterDiscount, txtTaxTotal, txtTaxDescryption, txtGrandtotal, txtTaxError;
    private EditText editMarginPer, editMarginPrice,txtDiscountAmount;
    private CheckBox CheckBoxOptional;
    private EditText editSubscription, editDiscountRate;
    private RecyclerView recyclerViewProducts;
    private LinearLayout lv_UpdateProduct, lv_AddProduct, lv_ProductsTotal;
    /**
     * Index of the edited item in the caller's list, or -1 for a new item. It is copied into each
     * LineItems built here, and UpdateProductsInAdapter uses it as the index to replace in
     * ItemsAdded.
     */
    public int PRODUCT_POSITION = -1;
    AddProductAdapter productAdapter = null;
    /**
     * Items gathered on this screen. SaveProduct appends to it, createLineItemModel fills it from
     * a multi-select result, and UpdateProductsInAdapter swaps it for ItemsAdded.
     */
    private ArrayList<LineItems> ItemsArrayList = new ArrayList<>();
    /**
     * Key of the tax group now applied. GetKeyBasedOnDomValue in calculateSubTotal and
     * GetTaxFromIDOmEdit set it, and ValidateBasedOnProduct clears it to "" before loading a new
     * product's taxes. SaveProduct turns null into "" before storing it as the tax group.
     */
    private String eqm_tax_grp_id = "";
    /**
     * Product currently loaded into the form, or null when none is chosen. SaveProduct will not
     * build an item while it is null, and clearForm nulls it after each add.
     */
    private Products selectedProduct;
    /**
     * Static, so a callback registered through GetDataFromFragment on one instance is still seen
     * by a new instance started through an Intent. When it is null, results are dropped but the
     * screen still finishes.
     */
    private static SendDataBack sendDataBack;
    private RadioButton radioPer, radioAmnt;

    ArrayAdapter<String> spinnerGSTAdapter, spinnerSubscriptionAdapter, spinnerUOMAdapter;
    /**
     * Maps a view's R.id.name tag to that view's option map, so a spinner can look up its options
     * by its own tag. GetDomsList fills the discount, tax, unit and subscription entries, and
     * AddViewsOfDialogs adds "category".
     */
    private static final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    /**
     * Either "Amount" or "Percentage". The radio group listener sets it, calculateSubTotal uses it
     * to pick the discount formula, and SaveProduct stores it, falling back to "Amount" when it is
     * null.
     */
    private String selectedDiscountType="Amount";
    /**
     * Static option maps that GetDomsList reloads on create and resume. createForm copies their
     * keys into the unit and subscription spinner adapters, so a later reload does not change
     * items already shown.
     */
    private static HashMap<String, String> UOMList, SubscriptionPeriod;
    private Button btnSave;
    /**
     * Input views tagged with R.id.name. SetFieldIntentData searches this list by name to put a
     * picked related record into the matching field. createForm resets it, and AddViewsOfDialogs
     * appends six more views on each product pick.
     */
    private List<View> allViews = new ArrayList<>();
    /**
     * Group id of the line-item block that opened this screen, taken from the intent or parsed
     * from an edited item's ProductGroupID. It is stored on each item and passed to
     * sendDataToFragment so the caller knows which group to update.
     */
    private int VIEW_ID=-1;
    DBHandler dbHandler;
    /**
     * True when the adapter's edit action relaunched this screen. SaveProduct then routes an
     * update through UpdateProductsInAdapter, which clears this flag once the item is placed.
     */
    public boolean IN_LINE_EDIT;
    /**
     * Full list passed along with an in-line edit. The edited item is written back into it at
     * PRODUCT_POSITION, and it is empty when the extra is absent.
     */
    private ArrayList<LineItems> ItemsAdded;
    private ArrayList<String>CategoryTypeArray;
    DBDynamicForm db;
    /**
     * Display names behind the tax spinner, static and shared. The spGST listener recalculates
     * only while this list is non-empty, and GetProductTaxes replaces it for each taxable product.
     */
    private static ArrayList<String> TaxTypeArray;
    /**
     * Receives the record picked in RecordsListActivity. It is registered in onCreate, because the
     * Activity Result API only accepts registrations made before the activity is started.
     */
    private ActivityResultLauncher<Intent> FieldActivityResultLauncher;

    /**
     * Sets up theme, screen flags and option maps, builds the form, attaches recalculation
     * listeners, and enters edit mode when a product_details extra is present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MySharedPreference mySharedPreference = MySharedPreference.getInstance(this);
        // The theme is applied before setContentView so the layout inflates with the saved theme.
        setTheme(mySharedPreference.getDataInt("Theme"));
        UniversalSingletons.Companion.languageSelection(this);
        setContentView(R.layout.add_line_items);
        db = DBDynamicForm.getInstance(this);
        dbHandler = DBHandler.getInstance(this);

        // hidekeybord until user click
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (mySharedPreference.getBooleanData("APP_SCREEN_SECURED")) {                                                    //to prevent screen-shots if enabled in settings
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        CheckConfig.Companion.applyStatusBarColor(this);

        // This has to come before createForm, which calls keySet on SubscriptionPeriod and
        // UOMList; those fields stay null until this first load.
        GetDomsList(this);
        // To get Intent data
        Intent get_data_intent = getIntent();
        VIEW_ID = get_data_intent.getIntExtra("VIEW_ID",-1);
        PRODUCT_POSITION = get_data_intent.getIntExtra("position",-1);
        // InLineEdit only counts when the extra is present and true; a missing extra leaves normal
        // add or update behaviour.
        IN_LINE_EDIT = get_data_intent.hasExtra("InLineEdit") && get_data_intent.getBooleanExtra("InLineEdit",false);
        // When the ItemsArrayList extra is missing, an empty list stands in, so
        // UpdateProductsInAdapter never receives null.
        ItemsAdded = get_data_intent.hasExtra("ItemsArrayList")? (ArrayList<LineItems>) get_data_intent.getSerializableExtra("ItemsArrayList") : new ArrayList<>();

        // createForm binds every view field, so it must run before the listeners below are
        // attached to those fields.
        createForm();

        relParentMain = findViewById(R.id.rel_main);

        // for Add Products
        lv_AddProduct.setOnClickListener(view -> SaveProduct("ADD MORE PRODUCTS"));

        // for Update Products
        lv_UpdateProduct.setOnClickListener(view -> SaveProduct("UPDATE PRODUCTS"));

        //To navigate back
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(callback);

        Toolbar toolbar = findViewById(R.id.toolbar_detail);
        toolbar.setTitle("Product Details");

        // change toolbar title color
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));

        setSupportActionBar(toolbar);

        IconicsDrawable back_drawable = new IconicsDrawable(this)
                .icon(FontAwesome.Icon.faw_angle_left).colorRes(R.color.white).sizeDp(15);
        toolbar.setNavigationIcon(back_drawable);

        // The toolbar arrow reuses the back callback, so it also finishes without saving.
        toolbar.setNavigationOnClickListener(view -> callback.handleOnBackPressed());

        btnSave = toolbar.findViewById(R.id.buttonSave);

        // for save button behaviour
        btnSave.setOnClickListener(view -> {
            // EditingProduct sets this label to "UPDATE" and UpdateProductsInAdapter resets it to
            // "SAVE"; the text alone decides which SaveProduct path runs.
            if(btnSave.getText().equals("UPDATE")){
                SaveProduct("UPDATE PRODUCTS");
            }else{
                SaveProduct("SAVE PRODUCTS");
            }
        });

        FieldActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Cancelled picks, or results with no data, leave the form as it is.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if(result.getData() != null){
                            SetFieldIntentData(result.getData());
                        }
                    }
                });

        // For open new page List of Product
        edit_productName.setOnClickListener(v -> {
            try {
                // Failure to hide the keyboard is printed and ignored, and the list still opens.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }catch(Exception e){
                e.printStackTrace();
            }
            Intent intent = new Intent(QuotationProductActivity.this, RecordsListActivity.class);
            intent.putExtra("From","Quotation");
            // The field's name tag, "name", travels out and comes back in the result;
            // SetFieldIntentData treats that name as a product pick rather than a plain related
            // field.
            intent.putExtra("name", edit_productName.getTag(R.id.name).toString());
            intent.putExtra("relate_module", "ProductMaster");
            intent.putExtra("select_fields", QuotationClassRoom.GetSelectedFields("ProductMaster"));
            intent.putExtra("select_relate_fields", new ArrayList<String>());
            intent.putExtra("multi_Initial_filter_data", new ArrayList<String>());
            intent.putExtra("LIST_TYPE", "RELATE_LIST");
            FieldActivityResultLauncher.launch(intent);
        });

        // For changing TotalTp,TotalTpMargin price, Grand Total, Sub Total based on Quantity nd Price
        editUnitPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculateSubTotal(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
               // An empty quantity shows the toast but still recalculates. The quantity parse then
               // fails, price drops to 0 and the price book subtotal becomes 0.
               if(editQuantity.getText().toString().equals("")){
                   ToastMsgCustom.ShowErrorMsg(QuotationProductActivity.this,"Quantity of Product cannot be 0");
               }
                calculateSubTotal(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // For Subscription behaviours
        editSubscription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculateSubTotal(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // For Discount behaviours
        editDiscountRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculateSubTotal(false);

            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // For Tax behaviours
        spGST.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Recalculates only for a taxable product ("1") with tax names loaded, so
                // selection events on an empty or disabled spinner do not rewrite the totals.
                if(selectedProduct !=null && selectedProduct.getTaxable().equals("1") && !TaxTypeArray.isEmpty() ){
                    calculateSubTotal(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // For margin behaviours
        editMarginPer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                try{
                    // calculateSubTotal writes this field itself when the margin price changes.
                    // The focus check keeps that write from starting another calculation, so only
                    // typing in this field triggers one.
                    if(getCurrentFocus() == editMarginPer) {
                        calculateSubTotal(false);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        editMarginPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                try {
                    if(getCurrentFocus() == editMarginPrice){
                        // Passing true makes the margin price the input and the margin percentage
                        // the derived value.
                        calculateSubTotal(true);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // For Editing
        LineItems lineItems = (LineItems) get_data_intent.getSerializableExtra("product_details");
        // With an item to edit, EditingProduct loads its saved values after all watchers are
        // attached, so the totals recompute from the restored fields.
        if(lineItems != null){
            EditingProduct(lineItems);
        }

        // For Product Info/Attributes
        ProductInfo.setOnClickListener(v -> {
            // The info dialog needs a product to fill its fields; with none chosen only a warning
            // is shown.
            if(selectedProduct !=null && !selectedProduct.equals("")){
                ShowProductInfo(selectedProduct);
            }else{
                ToastMsgCustom.ShowWarningMsg(QuotationProductActivity.this,"Please select Product first .");
            }
        });
    }

    /**
     * Routes a RecordsListActivity result. With a record id and a name other than "name", the
     * matching text field in allViews gets the picked text. With name "name", the field_list map
     * is treated as one product and fills the form. Without a record id, array_field_list is a
     * multi-select: each row becomes a line item directly, then the list is refreshed on screen if
     * an adapter already has items, or otherwise sent back and the screen finishes.
     */
    private void SetFieldIntentData(Intent data) {
        if(data !=null){
            String name = "";
            String record_id = "";
            String field_text = "";
            HashMap<String, String> field_list = new HashMap<>();
            ArrayList<HashMap<String, String>> array_field_list = new ArrayList<>();

            if (data.hasExtra("name"))
                name = data.getStringExtra("name");

            if (data.hasExtra("record_id"))
                record_id = data.getStringExtra("record_id");

            if (data.hasExtra("field_text"))
                field_text = data.getStringExtra("field_text");

            if (data.hasExtra("field_list"))
                field_list = (HashMap<String, String>) data.getSerializableExtra("field_list");

            if (data.hasExtra("array_field_list"))
                array_field_list = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("array_field_list");

            // These values are compared with equals below, so null is turned into "" first.
            if(field_text == null)
                field_text = "";
            if(record_id == null)
                record_id = "";

            if(!record_id.equals("")) {

                if(!name.equals("name")){
                    for(View view : allViews) {
                        String Input_Views_ClassName = Utils.getClassName(view.getClass());
                        // Only views whose class name, as Utils.getClassName gives it, equals
                        // AppCompatEditText are compared, so spinners and plain labels in allViews
                        // are skipped.
                        if(Input_Views_ClassName.equalsIgnoreCase("AppCompatEditText")) {
                            EditText editText = (EditText)view;
                            if (editText.getTag(R.id.name).toString().equals(name)) {
                                // An empty text leaves the field unchanged and the search goes on
                                // to later views.
                                if(!field_text.equals("")){
                                    editText.setText(field_text);
                                    editText.setTag(R.id.record_id, record_id);
                                    break;
                                }
                            }
                        }
                    }
                }else if(field_list != null && field_list.size() >0) {
                    checkLineItemsConfig(field_list,"");
                }

            }else{

                if(array_field_list !=null && array_field_list.size() >0) {
                    for (HashMap<String, String> field_Item_hashMap : array_field_list) {
                        // "SELECT_LIST" builds each LineItems straight from the row, without
                        // touching the form fields.
                        checkLineItemsConfig(field_Item_hashMap,"SELECT_LIST");
                    }
                    if(recyclerViewProducts.getAdapter() !=null && recyclerViewProducts.getAdapter().getItemCount() >0){
                        if(recyclerViewProducts.getAdapter() !=null && recyclerViewProducts.getAdapter().getItemCount() >0){
                            SetProductsOnAdapter();
                        }
                    }

                    else{
                        if(sendDataBack != null){
                            sendDataBack.sendDataToFragment(ItemsArrayList,VIEW_ID);
                        }
                        finish();
                    }
                }
            }

        }
    }

    /**
     * Blocks duplicates only when AllowDuplicateProduct equals "0"; any other value adds the
     * product directly. A missing id key becomes "". Example: if id "P7" already sits in this
     * screen's list or in any group returned by LineItemsFragment's collection, a warning dialog
     * names the product and nothing is added.
     */
    private void checkLineItemsConfig(HashMap<String, String> field_list,String Type) {

        QuotationConfig quotationConfig = QuotationClassRoom.LineItemsConfiguration(this, "lineItem");
        if(quotationConfig.getLineItemConfig().getAllowDuplicateProduct().equals("0")){

            String productID = field_list.getOrDefault("id","");
            String productName = field_list.getOrDefault("name","");

            // An empty list here skips the local scan and checks only the groups held by
            // LineItemsFragment.
            if(ItemsArrayList != null && ItemsArrayList.size() > 0){

                if(ValidateDuplicateProductsConfig(productID) || validateProductsDuplicationFromAllProducts(productID)){
                    AlertDialogCustom.showDialog(QuotationProductActivity.this, "Duplicate Products Alert !",  productName + " \n is already added.", "MESSAGE_WARNING_TYPE");
                }else{
                  getProductModelAndADD(field_list,Type);
                }

            }else{
                //if list is null or empty
                if(validateProductsDuplicationFromAllProducts(productID)){
                    AlertDialogCustom.showDialog(QuotationProductActivity.this, "Duplicate Products Alert !",  productName + " \n is already added.", "MESSAGE_WARNING_TYPE");
                }else{
                    getProductModelAndADD(field_list,Type);
                }
            }

        }else{
            getProductModelAndADD(field_list,Type);
        }

    }

    /**
     * Builds the Products model from the picked row, where missing keys come through as null. A
     * "SELECT_LIST" pick is turned straight into a line item; any other type loads the product
     * into the form through ValidateBasedOnProduct.
     */
    private void getProductModelAndADD(HashMap<String, String> field_list,String Type) {
        selectedProduct = new Products(field_list.get("id"),
                field_list.get("name"),
                field_list.get("type"),
                field_list.get("category"),
                field_list.get("manufacturer"),
                field_list.get("part_number"),
                field_list.get("terms_and_conditions"),
                field_list.get("description"),
                field_list.get("sub_category"),
                field_list.get("taxable"),
                field_list.get("taxes"),
                field_list.get("subscription_based"),
                field_list.get("product_code"),
                field_list.get("unit_of_measurement"),
                field_list.get("unit_price"),
                field_list.get("isfavorite"),
                field_list.get("hsn_sac"),
                field_list.get("barcode"),
                field_list.get("product_extra_1"),
                field_list.get("product_extra_2")
        );

        String productName = field_list.get("name");
        String productID = field_list.get("id");

        if(Type.equals("SELECT_LIST")){
            createLineItemModel(selectedProduct);

        }else{
            ValidateBasedOnProduct(edit_productName, productName, productID);
        }

    }

    /**
     * Builds an item from catalogue values alone. Quantity is "1", subtotal and grand total both
     * equal the catalogue unit price, and unit, subscription period and tax group stay empty.
     * Margin, discount and tax text are read from whatever the form labels show at that moment.
     * Example: unit price "250" gives subtotal "250" and grand total "250", whatever the product's
     * taxes.
     */
    private void createLineItemModel(Products selectedProduct) {
        try{
            LineItems lineItems = new LineItems();

            lineItems.setProductGroupID(""+VIEW_ID);
            lineItems.setProductPosition(PRODUCT_POSITION);
            lineItems.setDealProduct(false);
            lineItems.setProductMasterID(selectedProduct.getProductId());
            lineItems.setName(selectedProduct.getProductName());
            lineItems.setPart_number(selectedProduct.getPart_number());
            lineItems.setBarcode(selectedProduct.getBarcode());
            lineItems.setCategory(selectedProduct.getCategory());
            lineItems.setSubscriptionBased(selectedProduct.getSubscriptionBased());
            lineItems.setHsnSac(selectedProduct.getHSNSAC());
            lineItems.setProduct_extra_1(selectedProduct.getProductExtra1());
            lineItems.setProduct_extra_2(selectedProduct.getProductExtra2());
            lineItems.setTaxes(selectedProduct.getTaxes());
            lineItems.setUnitOfMeasurement("");
            lineItems.setDescription(editDescription.getText().toString());
            lineItems.setTermsAndConditions(editTOP.getText().toString());
            lineItems.setUnitPrice(selectedProduct.getUnitPrice());
            lineItems.setQuantity("1");
            lineItems.setMarginPrice(editMarginPrice.getText().toString());
            lineItems.setMarginPercentage(editMarginPer.getText().toString());
            lineItems.setTotalTP(txtTotaltp.getText().toString());
            lineItems.setTotalMargin(txtTotaltpMargin.getText().toString());
            lineItems.setSubTotal(selectedProduct.getUnitPrice());
            lineItems.setSubscriptionQuantity(editSubscription.getText().toString());
            lineItems.setSubscriptionPeriod("");
            lineItems.setTotalSubscriptionAmount(txtTotalAfterSubscription.getText().toString());

            try {
                // "User Depends" leaves the choice to the user, who is not asked in a
                // multi-select, so "Amount" is stored; a failed config read also falls back to
                // "Amount".
                String Discount_type = QuotationClassRoom.GetDiscountTaxConfiguration(this, "discount_type");
                if(!Discount_type.equals("User Depends")){
                    lineItems.setDiscountType(Discount_type);
                }else{
                    lineItems.setDiscountType("Amount");
                }

            }catch (Exception e){
                e.printStackTrace();
                lineItems.setDiscountType("Amount");
            }

            lineItems.setDiscountAmount(txtDiscountAmount.getText().toString());
            lineItems.setDiscountRate(editDiscountRate.getText().toString());
            lineItems.setTotalAfterDiscount(txtTotalAfterDiscount.getText().toString());

            lineItems.setTaxGroup("");
            lineItems.setTaxTotal(txtTaxTotal.getText().toString());
            lineItems.setTaxDetails(txtTaxDescryption.getText().toString());
            lineItems.setTaxable(selectedProduct.getTaxable());
            lineItems.setOptional(CheckBoxOptional.isChecked());
            lineItems.setGrandTotal(selectedProduct.getUnitPrice());

            ItemsArrayList.add(lineItems);

        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Runs the pricing chain and writes each stage to a label: price times quantity, plus margin,
     * then subscription, then discount, then tax, giving the grand total. Each stage reads its
     * inputs from the fields, and bad numbers count as 0. isMarginPrice picks the margin input:
     * true derives the percentage from the margin price, false derives the margin price from the
     * percentage.
     */
    private void calculateSubTotal(boolean isMarginPrice) {
        double price = 0;
        double quantity = 0;
        double marginPrice = 0;

        double marginPer = 0;
        double subTotal = 0;
        double grandTotal = 0;
        double taxTotal = 0;

        double discount = 0;
        double discountTotal = 0;
        double totalAfterDiscount = 0;
        double subTotalPriceBook = 0;

        String discountApplyOn;
        String taxApplyOn;
        // Config is read on every call, so a changed line-item setting takes effect on the next
        // keystroke.
        QuotationConfig quotationConfig = QuotationClassRoom.LineItemsConfiguration(this, "lineItem");

        try {
            // If either parse fails, price is set back to 0 and subTotalPriceBook stays 0.
            // Example: price "100" with quantity "" gives price 0 and subtotal 0.
            price = Double.parseDouble(editUnitPrice.getText().toString());
            quantity = Double.parseDouble(editQuantity.getText().toString());
            subTotalPriceBook = price * quantity;
        } catch (Exception e) {
            price = 0;
        }

        if(quotationConfig.getLineItemConfig().getShowMargin().equals("1")){

            txtTotaltp.setText(Utils.StringConversion(subTotalPriceBook));

            try {
                marginPrice = Double.parseDouble(editMarginPrice.getText().toString());  // get price
            } catch (Exception ignored) {
            }

            if(isMarginPrice){ //Price is Changed, so update Margin %
               // Example: price 100 and margin price 120 give ((120-100)*100)/100 = 20 percent.
               // With price 0 the double division gives Infinity or NaN rather than throwing.
               marginPer = ((marginPrice-price)*100)/price;
               editMarginPer.setText(Utils.StringConversion(marginPer));

            }else{
                //Margin is changed, to find the price
                try {
                    marginPer = Double.parseDouble(editMarginPer.getText().toString()); // get Margin %
                } catch (Exception ignored) {
                }

               // Example: price 100 and margin 20 percent give 100*20/100 + 100 = 120.
               marginPrice = (price*marginPer)/100 + price;
               editMarginPrice.setText(Utils.StringConversion(marginPrice));

            }

            try {
                // Reads back the text just written, so the margin below uses the value as
                // Utils.StringConversion rendered it.
                marginPrice = Double.parseDouble(editMarginPrice.getText().toString());
            } catch (Exception ignored) {
            }

            // The margin is one unit's margin and is added once, not per unit. Example: price 100,
            // quantity 3 and margin price 120 give 300 + 20 = 320.
            double totalTpMargin = marginPrice - price;
            txtTotaltpMargin.setText(Utils.StringConversion(totalTpMargin));

            subTotal = subTotalPriceBook + totalTpMargin;
        }else{
            subTotal = subTotalPriceBook;
        }

        txtPriceBookSubtotal.setText(Utils.StringConversion(subTotal));

        // Subscription Updates
        if(selectedProduct !=null && selectedProduct.getSubscriptionBased().equals("1")){
            double subScriptionPrice = 0;
            try {
                subScriptionPrice = Double.parseDouble(editSubscription.getText().toString());
            } catch (Exception ignored) {}

            subTotal = 0;
            try {
                // The subtotal is re-read from the label text written just above, not taken from
                // the local value.
                subTotal = Double.parseDouble(txtPriceBookSubtotal.getText().toString());
            } catch (Exception ignored) {
            }

            // The subtotal is multiplied by the subscription quantity. Example: 320 × 12 = 3840.
            // An empty, zero or negative quantity gives a product of 0 or less, and then the plain
            // subtotal 320 is used.
            double subscription_amount = subScriptionPrice * subTotal;
            if(subscription_amount <= 0){
                subscription_amount = subTotal;
            }
            txtTotalAfterSubscription.setText(Utils.StringConversion(subscription_amount));
            subTotal = subscription_amount;
        }else{
            txtTotalAfterSubscription.setText("00.0");
        }

        // Discount Calculations
        try {
            discount = Double.parseDouble(editDiscountRate.getText().toString());
        } catch (Exception ignored) {
        }

        // Without a live LineItemsFragment the apply-on value is "", so the discount stage is
        // skipped and its labels keep their old text.
        if(LineItemsFragment.getInstance() !=null){
            discountApplyOn = LineItemsFragment.getInstance().GetDiscountApplyOn();
        }else{
            discountApplyOn = "";
        }

        if(discountApplyOn !=null && discountApplyOn.equals("Line Items")){

            // "Amount" takes the rate as a flat sum, while "Percentage" or "%" takes it as a share
            // of the running subtotal. Example: 3840 at 10 percent gives 384 off, leaving 3456.
            // Any other type leaves the discount at 0.
            if (selectedDiscountType != null && selectedDiscountType.equals("Amount")) {
                discountTotal = discount;
            } else if (selectedDiscountType != null && (selectedDiscountType.equals("Percentage") || selectedDiscountType.equals("%"))) {
                discountTotal = (subTotal * discount) / 100;
            }

            totalAfterDiscount = subTotal - discountTotal;

            txtDiscountAmount.setText(Utils.StringConversion(discountTotal));
            txtTotalAfterDiscount.setText(Utils.StringConversion(totalAfterDiscount));

            subTotal = totalAfterDiscount;
        }

        //tax calculations

        if(LineItemsFragment.getInstance() !=null){
            taxApplyOn = LineItemsFragment.getInstance().GetTaxApplyOn();
        }else{
            taxApplyOn = "";
        }

        // Tax applies only when the fragment reports "Line Items". The selected display name is
        // turned into a group key through the "tax_groups_list" option map, and CalculateTaxAmount
        // then writes the tax labels and the grand total.
        if(taxApplyOn !=null && taxApplyOn.equals("Line Items")){

            if(spGST.getSelectedItem() != null){
                HashMap<String, String> field_values_list = new HashMap<>();
                String spinnerType = spGST.getSelectedItem().toString();
                HashMap<String, HashMap<String, String>> spHashMap = spinnerHashmap;
                // If the map is empty, has no entry for the spinner's tag, or that entry is empty,
                // none of these branches writes the grand total, so the label keeps its previous
                // value.
                if (spHashMap != null && !spHashMap.isEmpty() ) {
                    String name = spGST.getTag(R.id.name).toString();
                    if (spHashMap.containsKey(name)) {
                        field_values_list = spHashMap.get(name);
                        if (field_values_list != null && !field_values_list.isEmpty()) {
                            if(spinnerType !=null && !spinnerType.equals("")){
                                eqm_tax_grp_id = Utils.GetKeyBasedOnDomValue(spinnerType, field_values_list);
                                if(eqm_tax_grp_id !=null){
                                    CalculateTaxAmount(eqm_tax_grp_id, subTotal);
                                }else{
                                    txtGrandtotal.setText(Utils.StringConversion(subTotal));
                                }

                            }else{
                                // A blank selection, such as the blank first entry GetProductTaxes
                                // adds for multi-tax products, clears the tax group and makes the
                                // grand total equal the subtotal.
                                eqm_tax_grp_id = "";
                                txtTaxDescryption.setText("");
                                txtTaxTotal.setText("00.0");
                                txtGrandtotal.setText(Utils.StringConversion(subTotal));
                            }
                        }
                    }
                }

            }else{
                // taxTotal is still 0 at this point, so the grand total here equals the discounted
                // subtotal.
                grandTotal = subTotal + taxTotal;
                txtGrandtotal.setText(Utils.StringConversion(grandTotal));
            }

        }else{
            grandTotal = subTotal + taxTotal;
            txtGrandtotal.setText(Utils.StringConversion(grandTotal));
        }

        // This runs last, so an optional item shows a zero grand total whatever the branches above
        // wrote.
        if (CheckBoxOptional.isChecked()) {
            txtGrandtotal.setText("00.0");
        }

    }

    // Save products
    public void SaveProduct(@NonNull String ClickType) {

        // Builds a LineItems from the form once a product is picked and its record id tag is set.
        // "SAVE PRODUCTS" appends the item and returns the whole list. In-line edit goes to
        // UpdateProductsInAdapter. "UPDATE PRODUCTS" returns a one-item list. Any other label
        // appends the item and shows the list for more entries. With no product, a save still
        // returns items already collected.
        if(selectedProduct !=null && edit_productName.getTag(R.id.record_id) !=null && !edit_productName.getTag(R.id.record_id).equals("")) {

            try {

                String grandtotal = txtGrandtotal.getText().toString();

                // A grand total of "00.0" fails this check unless the item is optional. Example:
                // price 0 and quantity 1 give grand total 0, so the "Invalid Total Amount" toast
                // appears.
                boolean isGrandTotalValid = (!grandtotal.equals("") && Double.parseDouble(grandtotal) > 0) || CheckBoxOptional.isChecked();

                if (isGrandTotalValid) {

                    // These attribute fields are filled from the product or the info dialog and
                    // may still be null; they become "" so the stored item holds no nulls.
                    if(edPartNo == null){
                        edPartNo = "";
                    }

                    if(editBarcode == null){
                        editBarcode = "";
                    }

                    if(spCategory == null){
                        spCategory = "";
                    }

                    if(editHsnSac == null){
                        editHsnSac = "";
                    }

                    if(editProductExt1 == null){
                        editProductExt1 = "";
                    }

                    if(editProductExt2 == null){
                        editProductExt2 = "";
                    }

                    LineItems lineItems = new LineItems();

                    lineItems.setProductGroupID("" + VIEW_ID);
                    lineItems.setProductPosition(PRODUCT_POSITION);
                    lineItems.setDealProduct(false);
                    // The master id comes from the product field's record_id tag, set by
                    // ValidateBasedOnProduct, rather than from selectedProduct.
                    lineItems.setProductMasterID(edit_productName.getTag(R.id.record_id).toString());
                    lineItems.setName(edit_productName.getText().toString());
                    lineItems.setPart_number(edPartNo);
                    lineItems.setBarcode(editBarcode);
                    lineItems.setCategory(spCategory);
                    lineItems.setSubscriptionBased(selectedProduct.getSubscriptionBased());
                    lineItems.setHsnSac(editHsnSac);
                    lineItems.setProduct_extra_1(editProductExt1);
                    lineItems.setProduct_extra_2(editProductExt2);
                    lineItems.setTaxes(selectedProduct.getTaxes());
                    if(spUOM.getSelectedItem() != null){
                        lineItems.setUnitOfMeasurement(spUOM.getSelectedItem().toString());
                    }else{
                        lineItems.setUnitOfMeasurement("");
                    }
                    lineItems.setDescription(editDescription.getText().toString());
                    lineItems.setTermsAndConditions(editTOP.getText().toString());
                    lineItems.setUnitPrice(editUnitPrice.getText().toString());
                    lineItems.setQuantity(editQuantity.getText().toString());
                    lineItems.setMarginPrice(editMarginPrice.getText().toString());
                    lineItems.setMarginPercentage(editMarginPer.getText().toString());
                    lineItems.setTotalTP(txtTotaltp.getText().toString());
                    lineItems.setTotalMargin(txtTotaltpMargin.getText().toString());

                    // A subscription product stores the subscription total as its subtotal only
                    // while a period is selected; with no period it keeps the price book subtotal.
                    if(selectedProduct.getSubscriptionBased().equals("1")){

                        if(spSubscription.getSelectedItem() == null || spSubscription.getSelectedItem().equals("")){
                            lineItems.setSubTotal(txtPriceBookSubtotal.getText().toString());
                        }else{
                            lineItems.setSubTotal(txtTotalAfterSubscription.getText().toString());
                        }

                    }else{
                        lineItems.setSubTotal(txtPriceBookSubtotal.getText().toString());
                    }

                    lineItems.setSubscriptionQuantity(editSubscription.getText().toString());

                    if(spSubscription.getSelectedItem() !=null) {
                        lineItems.setSubscriptionPeriod(spSubscription.getSelectedItem().toString());
                    }else{
                        lineItems.setSubscriptionPeriod("");
                    }
                    lineItems.setTotalSubscriptionAmount(txtTotalAfterSubscription.getText().toString());

                    lineItems.setDiscountType(selectedDiscountType == null ? "Amount" : selectedDiscountType);
                    lineItems.setDiscountAmount(txtDiscountAmount.getText().toString());
                    lineItems.setDiscountRate(editDiscountRate.getText().toString());
                    lineItems.setTotalAfterDiscount(txtTotalAfterDiscount.getText().toString());

                    if (eqm_tax_grp_id == null) {
                        eqm_tax_grp_id = "";
                    }

                    lineItems.setTaxGroup(eqm_tax_grp_id);
                    lineItems.setTaxTotal(txtTaxTotal.getText().toString());
                    lineItems.setTaxDetails(txtTaxDescryption.getText().toString());
                    lineItems.setTaxable(selectedProduct.getTaxable());
                    lineItems.setOptional(CheckBoxOptional.isChecked());
                    lineItems.setGrandTotal(txtGrandtotal.getText().toString());

                    if (ClickType.equals("SAVE PRODUCTS")) {
                        // The whole collected list goes back, including items added earlier with
                        // the add button, and the screen finishes even when no callback is
                        // registered.
                        ItemsArrayList.add(lineItems);
                        if(sendDataBack != null){
                            sendDataBack.sendDataToFragment(ItemsArrayList, VIEW_ID);
                        }
                        finish();
                    } else {
                        // UPDATE PRODUCT
                        if (IN_LINE_EDIT) {
                            UpdateProductsInAdapter(lineItems);
                        } else if (ClickType.equals("UPDATE PRODUCTS")) {
                            ArrayList<LineItems> updatedProducts = new ArrayList<>();
                            updatedProducts.add(lineItems);
                            if (sendDataBack != null) {
                                sendDataBack.sendDataToFragment(updatedProducts, VIEW_ID);
                            }
                            finish();
                        } else {

                            ItemsArrayList.add(lineItems);
                            SetProductsOnAdapter();
                        }

                    }
                } else {
                    ToastMsgCustom.ShowErrorMsg(QuotationProductActivity.this, "Invalid Total Amount...");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
        else if(ClickType.equals("SAVE PRODUCTS") && ItemsArrayList.size() >0){
            if(sendDataBack != null){
                sendDataBack.sendDataToFragment(ItemsArrayList, VIEW_ID);
                finish();
            }
        }
        else{
            AlertDialogCustom.showDialog(QuotationProductActivity.this, "", "Product cannot be empty. ", "MESSAGE_ERROR_TYPE");
        }
    }

    /**
     * Puts the edited item back into the list that came with the intent. A position other than -1
     * replaces the entry at that index, and -1 appends. Example: position 2 in a four-item list
     * replaces the third item. An index outside the list throws inside the try, leaving the list
     * as it was. Afterwards the form returns to add mode and the edit state is dropped, so the
     * next save appends.
     */
    public void UpdateProductsInAdapter(LineItems lineItems) {
        // From here this screen works on the caller's list itself, so the replacement below
        // changes that list.
        ItemsArrayList = ItemsAdded;
        try {
            if(ItemsArrayList.size() >0){
                if (lineItems.getProductPosition() != -1) {
                    //update the existing items
                    if (ItemsArrayList != null) {
                        ItemsArrayList.set(lineItems.getProductPosition(), lineItems);
                    }
                } else {
                    //add the new item
                    if (ItemsArrayList != null) {
                        ItemsArrayList.add(lineItems);
                    }
                }
            }else{
                //Adding new Item to the list
                ItemsArrayList.add(lineItems);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(QuotationProductActivity.this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerViewProducts.setLayoutManager(linearLayoutManager);
        lv_SaveProducts.setVisibility(View.VISIBLE);

        // Activity.runOnUiThread runs the block at once when called from the main thread, as it is
        // from a click handler here.
        QuotationProductActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (productAdapter == null) {
                    // The adapter is created once and then only notified of changes. The onRemove
                    // parameter is not used; the total is recomputed from this activity's own
                    // list. onItemEdit opens a fresh instance in in-line edit mode with the item,
                    // its index and the adapter's list, then finishes this one.
                    productAdapter = new AddProductAdapter(QuotationProductActivity.this, ItemsArrayList, new AddProductAdapter.ItemRemoveListener() {
                        @Override
                        public void onRemove(ArrayList<LineItems> ItemsArrayList) {
                            calculateTotal(QuotationProductActivity.this.ItemsArrayList);

                        }

                        @Override
                        public void onItemEdit(LineItems lineItems, boolean IsEdit, int Position) {
                            Intent intent = new Intent(QuotationProductActivity.this, QuotationProductActivity.class);
                            intent.putExtra("product_details", lineItems);
                            intent.putExtra("position", Position);
                            intent.putExtra("InLineEdit", true);
                            intent.putExtra("ItemsArrayList", ItemsArrayList);
                            startActivity(intent);
                            finish();
                        }

                    });

                    recyclerViewProducts.setAdapter(productAdapter);
                    productAdapter.notifyDataSetChanged();
                } else {
                    productAdapter.notifyDataSetChanged();
                }

                // After an in-line update the screen switches back to adding: the add button
                // shows, the update button hides and the toolbar label returns to "SAVE".
                lv_UpdateProduct.setVisibility(View.GONE);
                lv_AddProduct.setVisibility(View.VISIBLE);
                btnSave.setText("SAVE");
                clearForm(relParentMain);

            }
        });

        IN_LINE_EDIT = false;
        ItemsAdded = new ArrayList<>();

    }

    /**
     * Shows ItemsArrayList in the RecyclerView with the same adapter and listeners as
     * UpdateProductsInAdapter, reveals the saved-products panel once the list has items, then
     * clears the form for the next product. A new layout manager is set on each call.
     */
    public void SetProductsOnAdapter(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(QuotationProductActivity.this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerViewProducts.setLayoutManager(linearLayoutManager);

        if (ItemsArrayList.size() > 0) {
            lv_SaveProducts.setVisibility(View.VISIBLE);
        }


        QuotationProductActivity.this.runOnUiThread(() -> {

            if (productAdapter == null) {
                productAdapter = new AddProductAdapter(QuotationProductActivity.this, ItemsArrayList, new AddProductAdapter.ItemRemoveListener() {
                    @Override
                    public void onRemove(ArrayList<LineItems> ItemsArrayList) {
                        calculateTotal(QuotationProductActivity.this.ItemsArrayList);

                    }

                    @Override
                    public void onItemEdit(LineItems lineItems, boolean IsEdit, int Position) {
                        Intent intent = new Intent(QuotationProductActivity.this, QuotationProductActivity.class);
                        intent.putExtra("product_details", lineItems);
                        intent.putExtra("position", Position);
                        intent.putExtra("InLineEdit", true);
                        intent.putExtra("ItemsArrayList", ItemsArrayList);
                        startActivity(intent);
                        finish();
                    }

                });

                recyclerViewProducts.setAdapter(productAdapter);
                productAdapter.notifyDataSetChanged();
            } else {
                productAdapter.notifyDataSetChanged();
            }

            clearForm(relParentMain);

        });
    }

    /**
     * Walks the view tree and sets each EditText to "00.0", which fires the field watchers and
     * recalculates. It then resets quantity to "1.0", the product name, description, terms and
     * spinners, and drops the selected product and its tax options. Because those resets sit
     * inside the recursive method, they run again for each nested group with children.
     */
    private void clearForm(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = group.getChildAt(i);
            if (view instanceof EditText) {
                ((EditText) view).setText("00.0");
            }
            if (view instanceof ViewGroup && (((ViewGroup) view).getChildCount() > 0)) {
                clearForm(((ViewGroup) view));
            }
        }
        editQuantity.setText("1.0");
        edit_productName.setText("");
        edit_productName.setEnabled(true);

        editDescription.setText("");
        editTOP.setText("");
        spGST.setSelection(0);
        spSubscription.setSelection(0);
        spUOM.setSelection(0);

        selectedProduct = null ;

        if(spinnerGSTAdapter != null){
            spinnerGSTAdapter.clear();
            txtTaxDescryption.setText("");
            txtTaxTotal.setText("00.0");

        }

        calculateTotal(ItemsArrayList);
    }

    /**
     * Sums the list shown under the items. An optional item counts 0. A subscription item counts
     * its subscription total when that is above 0, otherwise its subtotal, and other items count
     * their subtotal. Example: 320 plain, a subscription item with subtotal 320 and subscription
     * total 3840, and an optional 500 give 320 + 3840 + 0 = 4160.
     */
    private void calculateTotal(ArrayList<LineItems> items) {
        lv_ProductsTotal.setVisibility(View.VISIBLE);
        double totalProductsAmount = 0;

        for (LineItems list : items) {

            double subtotal;

            if (list.getSubscriptionBased() != null && list.getSubscriptionBased().equals("1")) {

                // Empty amounts on subscription items are rewritten as "00.0" in the item itself,
                // so the parse below and later reads get a number.
                if (list.getSubTotal().equals("")) {
                    list.setSubTotal("00.0");
                }

                if (list.getTotalSubscriptionAmount().equals("")) {
                    list.setTotalSubscriptionAmount("00.0");
                }

                double subscription_amount = 0;
                try {
                    subscription_amount = Double.parseDouble(list.getTotalSubscriptionAmount());
                } catch (Exception ignored) {
                }

                if (subscription_amount > 0) {
                    subtotal = isProductSelectedToOptional(list.getOptional(), list.getTotalSubscriptionAmount());
                } else {
                    subtotal = isProductSelectedToOptional(list.getOptional(), list.getSubTotal());
                }

            } else {
                subtotal = isProductSelectedToOptional(list.getOptional(), list.getSubTotal());
            }

            totalProductsAmount += subtotal;

        }

        txt_productstotal.setText(Utils.StringConversion(totalProductsAmount));

    }

    /**
     * An optional item counts as 0; otherwise the subtotal string is parsed, and a non-numeric
     * string throws NumberFormatException to the caller.
     */
    private double isProductSelectedToOptional(Boolean aBoolean, String subTotal) {

        double subtotal;
        if (aBoolean) {
            subtotal = 0;
        } else {
            subtotal = Double.parseDouble(subTotal);
        }
        return subtotal;

    }

    public void GetDataFromFragment(@NonNull SendDataBack sendDataBackOnj){
            // Stored in the static field, so the instance the caller starts later, and any
            // instance relaunched for in-line edit, can return items to it.
            sendDataBack = sendDataBackOnj;
    }

    /**
     * Scans only this screen's list for an item with the same master id, treating a null id as "".
     * Example: with items for "P1" and "P2", "P2" returns true.
     */
    private boolean ValidateDuplicateProductsConfig(String id) {
        boolean isDuplicate = false;

       if(ItemsArrayList.size() > 0){
           for(LineItems lineItems : ItemsArrayList){
               String productMasterID = lineItems.getProductMasterID();

               if(productMasterID == null){
                   productMasterID = "";
               }

               if(productMasterID.equals(id)){
                   isDuplicate = true;
                   break;
               }
           }
       }

        return isDuplicate;
    }

    /**
     * Implemented by the caller to receive finished items along with the VIEW_ID of the group they
     * belong to.
     */
    public interface SendDataBack
    {
        void sendDataToFragment(ArrayList<LineItems> ItemsArrayList, int VIEW_ID);
    }

    /**
     * Loads selectedProduct into the form. Unit price and margin price both get the catalogue
     * price, so the margin starts at 0. Attributes go into the String fields that the info dialog
     * and SaveProduct use. The name and id are written only when both are non-empty. A taxable
     * product ("1") gets its own tax options and an enabled tax spinner; others get the spinner
     * reset and disabled with the tax error shown. The subscription row is shown only for
     * subscription products.
     */
    private void ValidateBasedOnProduct(EditText finalEditProductName,String productName,String productID) {
        try {

            if (selectedProduct !=null) {
                // Tags a fresh set of attribute views and loads the category options the info
                // dialog lists.
                AddViewsOfDialogs();

                if (selectedProduct.getUnitPrice() == null) {
                    editUnitPrice.setText("00.0");
                    editMarginPrice.setText("00.0");
                } else {
                    editUnitPrice.setText(selectedProduct.getUnitPrice());
                    editMarginPrice.setText(selectedProduct.getUnitPrice());
                }

                edPartNo = selectedProduct.getPart_number();
                editHsnSac = selectedProduct.getHSNSAC();
                spCategory = selectedProduct.getCategory();
                editBarcode = selectedProduct.getBarcode();
                editProductExt1 = selectedProduct.getProductExtra1();
                editProductExt2 = selectedProduct.getProductExtra2();
                editDescription.setText(selectedProduct.getDescription());
                editTOP.setText(selectedProduct.getTerms_and_conditions());

                if(!productName.equals("") && !productID.equals("")){
                    finalEditProductName.setText(productName);
                    finalEditProductName.setTag(R.id.record_id, productID);
                }

                // Cleared before the new product's taxes load, so a tax group from the previous
                // product is not saved with this one.
                eqm_tax_grp_id = "";
                if(this.selectedProduct !=null && this.selectedProduct.getTaxable() !=null && this.selectedProduct.getTaxable().equals("1")) {
                    GetProductTaxes(selectedProduct.getTaxes());
                    txtTaxError.setVisibility(View.GONE);
                    spGST.setEnabled(true);

                }else{
                    spGST.setSelection(0);
                    txtTaxError.setVisibility(View.VISIBLE);
                    spGST.setEnabled(false);
                }

                if(selectedProduct.getSubscriptionBased() !=null && selectedProduct.getSubscriptionBased().equals("1")){
                    SetFieldsVisibility(lv_Subscription.getTag(R.id.name).toString(),View.VISIBLE);
                }else{
                    SetFieldsVisibility(lv_Subscription.getTag(R.id.name).toString(),View.GONE);
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

   /**
    * Turns the product's tax text into spinner options. Text without both brackets is wrapped, so
    * "5" becomes "[5]". Several ids give a blank first option followed by each group name, keyed
    * by id. One id gives just its name and also selects it through GetTaxFromIDOmEdit. Text that
    * is not a JSON array is looked up as a single id. If no names are found, the full tax group
    * list is used instead.
    */
   private void GetProductTaxes(String taxes) {

        if(taxes == null){
            taxes = "";
        }

        if(!taxes.isEmpty()){
            if((taxes.trim().charAt(0) != '[') || (taxes.trim().charAt(taxes.trim().length()-1) != ']')){
                taxes = "[" + taxes + "]";
            }else{
                taxes = taxes.trim();
            }
        }

        LinkedHashMap<String,String> type = new LinkedHashMap<>();

        try {
            JSONArray Taxes_list = new JSONArray(taxes);
            if(Taxes_list.length() > 0){
                if(Taxes_list.length() > 1){
                    // The blank first entry makes the spinner start empty when there are several
                    // groups, and calculateSubTotal treats that blank choice as no tax.
                    type.put("","");
                    for(int i=0;i<Taxes_list.length();i++){
                        String tax_id = Taxes_list.get(i).toString();
                        ArrayList<LinkedHashMap<String, String>> names = dbHandler.getTaxGroupFromID(tax_id);
                        for (LinkedHashMap<String,String> tax_master : names) {
                            // Keyed by tax id, so a repeated id keeps its first position and the
                            // last name found for it.
                            type.put(tax_id,tax_master.get("name"));
                        }
                    }
                }else{
                    String tax_id = Taxes_list.get(0).toString();
                    ArrayList<LinkedHashMap<String, String>> names = dbHandler.getTaxGroupFromID(tax_id);
                    for (LinkedHashMap<String,String> tax_master : names) {
                        type.put(tax_id,tax_master.get("name"));
                    }
                    GetTaxFromIDOmEdit(tax_id ,spGST);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ArrayList<LinkedHashMap<String, String>> names = dbHandler.getTaxGroupFromID(taxes);
            for (LinkedHashMap<String,String> tax_master : names) {
                type.put(taxes,tax_master.get("name"));
            }
        }

        if(type.size() > 0){
            TaxTypeArray = new ArrayList<>(type.values());
        }else{
            TaxTypeArray = new ArrayList<>(dbHandler.getTaxGroupList());
        }

        if(spinnerGSTAdapter != null)
            spinnerGSTAdapter.clear();

        spinnerGSTAdapter = new ArrayAdapter<>(QuotationProductActivity.this, android.R.layout.simple_spinner_dropdown_item, TaxTypeArray);
        spGST.setAdapter(spinnerGSTAdapter);
   }

    /**
     * Records the group id as the applied tax group and selects its name in the spinner; if the
     * lookup returns several rows, each name is passed to setSpinnerValue in turn.
     */
    private void GetTaxFromIDOmEdit(String eqm_tax_grp_id, SearchableSpinner spinner) {
        this.eqm_tax_grp_id = eqm_tax_grp_id;
        ArrayList<LinkedHashMap<String, String>> names = dbHandler.getTaxGroupFromID(eqm_tax_grp_id);
        for (LinkedHashMap<String,String> tax_master : names) {
            QuotationClassRoom.setSpinnerValue(spinner, tax_master.getOrDefault("name",""));

        }
    }

    /**
     * Opens an existing item for editing. It switches to update mode, takes VIEW_ID from the
     * item's group id, rebuilds a product model from the item when none is selected, and locks the
     * product field. Catalogue values set by ValidateBasedOnProduct are then overwritten with the
     * saved quantity, price, margin, subscription, unit and optional flag, so the totals recompute
     * from the saved item.
     */
    public void EditingProduct(@NonNull LineItems lineItems) {
        btnSave.setText("UPDATE");
        lv_UpdateProduct.setVisibility(View.VISIBLE);
        lv_AddProduct.setVisibility(View.GONE);

        // The group id is stored as text on the item; a non-numeric value throws
        // NumberFormatException here.
        VIEW_ID = Integer.parseInt(lineItems.getProductGroupID());

        if(selectedProduct ==null || selectedProduct.equals("")) {

            // Fields the line item does not keep, such as type and manufacturer, are rebuilt as
            // null.
            selectedProduct = new Products(lineItems.getProductMasterID(),
                    lineItems.getName(),
                    null,
                    lineItems.getCategory(),
                    null,
                    lineItems.getPart_number(),
                    lineItems.getTermsAndConditions(),
                    lineItems.getDescription(),
                    null,
                    lineItems.getTaxable(),
                    lineItems.getTaxes(),
                    lineItems.getSubscriptionBased(),
                    null,
                    lineItems.getUnitOfMeasurement(),
                    lineItems.getUnitPrice(),
                    null,
                    lineItems.getHsnSac(),
                    lineItems.getBarcode(),
                    lineItems.getProduct_extra_1(),
                    lineItems.getProduct_extra_2()

            );

            ValidateBasedOnProduct(edit_productName, lineItems.getName(),lineItems.getProductMasterID());
            edit_productName.setEnabled(false);
        }

        editDescription.setText(lineItems.getDescription());
        editTOP.setText(lineItems.getTermsAndConditions());
        editUnitPrice.setText(lineItems.getUnitPrice());
        editQuantity.setText(lineItems.getQuantity());
        editMarginPer.setText(lineItems.getMarginPercentage());
        editMarginPrice.setText(lineItems.getMarginPrice());
        QuotationClassRoom.setSpinnerValue(spSubscription, lineItems.getSubscriptionPeriod());
        editSubscription.setText(lineItems.getSubscriptionQuantity());
        QuotationClassRoom.setSpinnerValue(spUOM, lineItems.getUnitOfMeasurement());
        // Setting the check box fires its listener, which recomputes or zeroes the grand total.
        isChecked(lineItems.getOptional());

        // Unlike calculateSubTotal, this reads LineItemsFragment.getInstance() without a null
        // check, so editing relies on that fragment being alive.
        String discountApplyOn = LineItemsFragment.getInstance().GetDiscountApplyOn();

        if(discountApplyOn !=null && discountApplyOn.equals("Line Items")){

            // "Percentage" and "%" both check the percent radio; any other value, including null,
            // falls back to the amount radio.
            switch (lineItems.getDiscountType() != null ? lineItems.getDiscountType() : "") {
                case "Percentage":
                case "%":
                    radioPer.setChecked(true);
                    break;
                case "Amount":
                default:
                    radioAmnt.setChecked(true);
                    break;
            }

            editDiscountRate.setText(lineItems.getDiscountRate());

        }else{
            // When discounts are not applied per line item, the saved rate is replaced by "00.0".
            editDiscountRate.setText("00.0");
        }

        String taxApplyOn = LineItemsFragment.getInstance().GetTaxApplyOn();
        if(taxApplyOn !=null && taxApplyOn.equals("Line Items")){

            if(lineItems.getTaxGroup() != null && !lineItems.getTaxGroup().isEmpty()){
                // Restores the saved group only when tax applies per item and a group was stored;
                // this also sets eqm_tax_grp_id so an unchanged item saves with the same group.
                GetTaxFromIDOmEdit(lineItems.getTaxGroup(), spGST);

            }
        }else{
            txtTaxTotal.setText("00.0");
        }

    }

    /**
     * Opens a dialog to view and change the product's part number, category, HSN/SAC, barcode and
     * two extra fields. Each row appears when its show flag in the line-item config is "1" and is
     * editable unless its read-only flag is "1". Save copies the dialog values into the activity's
     * String fields, which SaveProduct stores on the item; selectedProduct is left unchanged.
     */
    private void ShowProductInfo(Products products) {

        LayoutInflater layoutInflater = LayoutInflater.from(QuotationProductActivity.this);
        View Product_Info_view = layoutInflater.inflate(R.layout.product_info, null);

        QuotationConfig quotationConfig = QuotationClassRoom.LineItemsConfiguration(this, "lineItem");

        RelativeLayout rel_PartNo = Product_Info_view.findViewById(R.id.rel_PartNo);
        RelativeLayout rel_Category = Product_Info_view.findViewById(R.id.rel_Category);
        RelativeLayout rel_HsnSac = Product_Info_view.findViewById(R.id.rel_HsnSac);
        RelativeLayout rel_Barcode = Product_Info_view.findViewById(R.id.rel_Barcode);
        RelativeLayout rel_ProductExt1 = Product_Info_view.findViewById(R.id.rel_ProductExt1);
        RelativeLayout rel_ProductExt2 = Product_Info_view.findViewById(R.id.rel_ProductExt2);


        Button btnCancel = Product_Info_view.findViewById(R.id.btnCancel);
        Button btnSave = Product_Info_view.findViewById(R.id.btnSave);

        EditText edit_ProductName = Product_Info_view.findViewById(R.id.edit_ProductName);
        EditText edit_PartNo = Product_Info_view.findViewById(R.id.edit_PartNo);
        SearchableSpinner sp_Category = Product_Info_view.findViewById(R.id.sp_Category);
        EditText edit_HsnSac = Product_Info_view.findViewById(R.id.edit_HsnSac);
        EditText edit_Barcode = Product_Info_view.findViewById(R.id.edit_Barcode);
        EditText ProductExt1 = Product_Info_view.findViewById(R.id.ProductExt1);
        EditText ProductExt2 = Product_Info_view.findViewById(R.id.ProductExt2);

        ArrayAdapter<String> categoryType = new ArrayAdapter<>(QuotationProductActivity.this, android.R.layout.simple_spinner_dropdown_item, CategoryTypeArray);
        sp_Category.setAdapter(categoryType);

        sp_Category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Each selection moves the current category into spPreviousCategory before
                // replacing it, so Cancel brings back the value from before the latest choice.
                // Example: "A" then picking "B" leaves previous "A" and current "B", and Cancel
                // restores "A".
                spPreviousCategory = spCategory;
                spCategory = sp_Category.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        if(products.getProductName()!=null) {
            edit_ProductName.setEnabled(false);
            edit_ProductName.setText(products.getProductName());
            edit_ProductName.setSelection(products.getProductName().length());
        }

        try {

            // Values come from the activity fields, so edits saved earlier in the dialog show
            // again when it reopens.
            edit_PartNo.setText(edPartNo);
            edit_PartNo.setSelection(edit_PartNo.getText().length());
            edit_HsnSac.setText(editHsnSac);
            edit_HsnSac.setSelection(edit_HsnSac.getText().length());
            edit_Barcode.setText(editBarcode);
            edit_Barcode.setSelection(edit_Barcode.getText().length());
            ProductExt1.setText(editProductExt1);
            ProductExt1.setSelection(ProductExt1.getText().length());
            ProductExt2.setText(editProductExt2);
            ProductExt2.setSelection(ProductExt2.getText().length());

            if(spCategory !=null){
                selectSpinnerValue(sp_Category,spCategory);
            }

        }catch (Exception e){

            e.printStackTrace();
        }

        try {
            if(quotationConfig.getLineItemConfig().getShowProductPartnumber().equals("1")){
                rel_PartNo.setVisibility(View.VISIBLE);
                edit_PartNo.setEnabled(!quotationConfig.getLineItemConfig().getReadOnlyProductPartnumber().equals("1"));
            }

            if(quotationConfig.getLineItemConfig().getShowProductCategory().equals("1")){
                rel_Category.setVisibility(View.VISIBLE);
                sp_Category.setEnabled(!quotationConfig.getLineItemConfig().getReadOnlyProductCategory().equals("1"));
            }

            if(quotationConfig.getLineItemConfig().getShowHSNCode().equals("1")){
                rel_HsnSac.setVisibility(View.VISIBLE);
                edit_HsnSac.setEnabled(!quotationConfig.getLineItemConfig().getReadOnlyHSNcode().equals("1"));
            }

            if(quotationConfig.getLineItemConfig().getShowProductBarcode().equals("1")){
                rel_Barcode.setVisibility(View.VISIBLE);
                edit_Barcode.setEnabled(!quotationConfig.getLineItemConfig().getReadOnlyProductBarcode().equals("1"));
            }

            if(quotationConfig.getLineItemConfig().getShowProductExtra_1().equals("1")){
                rel_ProductExt1.setVisibility(View.VISIBLE);
                ProductExt1.setEnabled(!quotationConfig.getLineItemConfig().getReadOnlyProductExtra_1().equals("1"));
            }

            if(quotationConfig.getLineItemConfig().getShowProductExtra_2().equals("1")){
                rel_ProductExt2.setVisibility(View.VISIBLE);
                ProductExt2.setEnabled(!quotationConfig.getLineItemConfig().getReadOnlyProductExtra_2().equals("1"));
            }

            boolean ProductNameSaveBtn = true;

            // The name field stays enabled only when the product has no name, and then the Save
            // button is shown so a name can be entered.
            if(edit_ProductName.isEnabled()){
                ProductNameSaveBtn = false;
            }

            // show the save button only when some field is editable
            if(!ProductNameSaveBtn || (rel_PartNo.getVisibility() ==View.VISIBLE && edit_PartNo.isEnabled()) || (rel_Category.getVisibility() ==View.VISIBLE && sp_Category.isEnabled()) ||
                    (rel_Barcode.getVisibility() ==View.VISIBLE && edit_Barcode.isEnabled()) || (rel_HsnSac.getVisibility() ==View.VISIBLE && edit_HsnSac.isEnabled()) ||
                    (rel_ProductExt1.getVisibility() ==View.VISIBLE && ProductExt1.isEnabled()) || (rel_ProductExt2.getVisibility() ==View.VISIBLE && ProductExt2.isEnabled())){

                btnSave.setVisibility(View.VISIBLE);
            }

        }catch (Exception e){
            e.printStackTrace();

        }

        // Create the Dialog here
        AlertDialog.Builder infoAlertDialog = new AlertDialog.Builder(QuotationProductActivity.this);
        infoAlertDialog.setIcon(R.mipmap.ic_launcher);
        infoAlertDialog.setTitle("Product Details");
        // The custom header view replaces the title and icon set on the lines above.
        infoAlertDialog.setCustomTitle(Utils.getAlertHeaderView("Product Details", QuotationProductActivity.this));
        infoAlertDialog.setView(Product_Info_view);

        // create the Dialog and show it
        AlertDialog dialog = infoAlertDialog.create();
        // Touching outside does not close the dialog, so Cancel, Save or the back key ends it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        btnCancel.setOnClickListener(v -> {
            spCategory = spPreviousCategory;
            dialog.dismiss();

        });

        btnSave.setOnClickListener(v -> {

            if(dialog != null) {
                dialog.dismiss();
            }

            try {

                if(sp_Category.getSelectedItem() != null){
                    spCategory = sp_Category.getSelectedItem().toString();
                }

                if(edit_PartNo != null){
                    edPartNo = edit_PartNo.getText().toString();
                }

                if(edit_HsnSac != null){
                    editHsnSac = edit_HsnSac.getText().toString();
                }

                if(edit_Barcode != null){
                    editBarcode = edit_Barcode.getText().toString();
                }

                if(ProductExt1 != null){
                    editProductExt1 = ProductExt1.getText().toString();
                }

                if(ProductExt2 != null){
                    editProductExt2 = ProductExt2.getText().toString();
                }



            }catch (Exception e){
                e.printStackTrace();
            }


        });

    }

    /**
     * Loads category names from the product_category_list option map into CategoryTypeArray and
     * registers the map under "category". It then inflates its own product_info layout, separate
     * from the one ShowProductInfo shows, and adds that layout's six attribute fields to allViews
     * with name and view-type tags.
     */
    private void AddViewsOfDialogs() {
        LinkedHashMap<String, String> category;
        category = db.getDomListValueKey("product_category_list");
        CategoryTypeArray = new ArrayList<>(category.keySet());
        spinnerHashmap.put("category",category);

        LayoutInflater layoutInflater = LayoutInflater.from(QuotationProductActivity.this);
        View Product_Info_view = layoutInflater.inflate(R.layout.product_info, null);

        EditText edit_PartNo = Product_Info_view.findViewById(R.id.edit_PartNo);
        edit_PartNo.setTag(R.id.name, "part_number");
        edit_PartNo.setTag(R.id.view_type, "text");
        allViews.add(edit_PartNo);

        // ********************************************* Product Category Dropdown *********************************************
        SearchableSpinner sp_Category = Product_Info_view.findViewById(R.id.sp_Category);
        sp_Category.setTag(R.id.name, "category");
        sp_Category.setTag(R.id.view_type, "select");
        allViews.add(sp_Category);

        EditText edit_HsnSac = Product_Info_view.findViewById(R.id.edit_HsnSac);
        edit_HsnSac.setTag(R.id.name, "hsn_sac");
        edit_HsnSac.setTag(R.id.view_type, "text");
        allViews.add(edit_HsnSac);

        EditText edit_Barcode = Product_Info_view.findViewById(R.id.edit_Barcode);
        edit_Barcode.setTag(R.id.name, "barcode");
        edit_Barcode.setTag(R.id.view_type, "text");
        allViews.add(edit_Barcode);

        EditText ProductExt1 = Product_Info_view.findViewById(R.id.ProductExt1);
        ProductExt1.setTag(R.id.name, "product_extra_1");
        ProductExt1.setTag(R.id.view_type, "text");
        allViews.add(ProductExt1);

        EditText ProductExt2 = Product_Info_view.findViewById(R.id.ProductExt2);
        ProductExt2.setTag(R.id.name, "product_extra_2");
        ProductExt2.setTag(R.id.view_type, "text");
        allViews.add(ProductExt2);
    }

    /**
     * Checks the master id against every group in LineItemsFragment's collection, treating null
     * ids as "". The break ends only the current group's loop, but the result stays true once set.
     * The fragment instance is read without a null check.
     */
    private boolean validateProductsDuplicationFromAllProducts(String id) {
        boolean isDuplicate = false;

        HashMap<Integer, ArrayList<LineItems>> ALLLineItemsMap = LineItemsFragment.getInstance().LineItemsCollection();

        if(ALLLineItemsMap.size() > 0){
            for (Iterator<HashMap.Entry<Integer, ArrayList<LineItems>>> itr = ALLLineItemsMap.entrySet().iterator(); itr.hasNext(); ) {
                HashMap.Entry<Integer, ArrayList<LineItems>> items = itr.next();
                ArrayList<LineItems> lineItemsArrayList = items.getValue();
                for(LineItems lineItems : lineItemsArrayList){
                    String productMasterID = lineItems.getProductMasterID();

                    if(productMasterID == null){
                        productMasterID = "";
                    }

                    if(productMasterID.equals(id)){
                        isDuplicate = true;
                        break;
                    }
                }
            }
        }

        return isDuplicate;
    }

    /**
     * Binds each form view, gives input and total views R.id.name and R.id.view_type tags, and
     * adds them to allViews. It then wires the discount radios and the optional box, applies
     * config visibility, and fills the unit and subscription spinners. The tax spinner starts with
     * an empty adapter, which GetProductTaxes later replaces.
     */
    private void createForm() {

        allViews = new ArrayList<>();
        TaxTypeArray  = new ArrayList<>(dbHandler.getTaxGroupList());
        ArrayList<String> SubscriptionTypeArray = new ArrayList<>(SubscriptionPeriod.keySet());
        ArrayList<String> UOMTypeArray = new ArrayList<>(UOMList.keySet());

        // ********************************************* Product Name *********************************************
        edit_productName = findViewById(R.id.txt_product_name);
        edit_productName.setTag(R.id.name, "name");
        edit_productName.setTag(R.id.view_type, "relate");
        // An empty record id marks the product as not chosen, which is what SaveProduct checks.
        edit_productName.setTag(R.id.record_id, "");
        // The field is not focusable but stays clickable, so a tap opens the product list instead
        // of a keyboard.
        edit_productName.setFocusable(false);
        edit_productName.setClickable(true);
        edit_productName.setEnabled(true);
        allViews.add(edit_productName);

        ProductInfo = findViewById(R.id.ProductInfo);
        lv_Margin = findViewById(R.id.lv_Margin);
        recyclerViewProducts = findViewById(R.id.recyclerViewProducts);
        lv_SaveProducts = findViewById(R.id.lv_Products);
        lv_UpdateProduct = findViewById(R.id.lv_SaveEditProduct);
        lv_AddProduct = findViewById(R.id.lv_AddProduct);
        lv_ProductsTotal = findViewById(R.id.lv_ProductsTotal);
        txt_productstotal = findViewById(R.id.txt_productstotal);

        // ********************************************* Margin % *********************************************
        editMarginPer =  findViewById(R.id.edit_margin_percentage);
        editMarginPer.setTag(R.id.name, "margin_percentage");
        editMarginPer.setTag(R.id.view_type, "text");
        allViews.add(findViewById(R.id.edit_margin_percentage));

        // ********************************************* Margin Price *********************************************
        editMarginPrice = findViewById(R.id.edit_margin_price);
        editMarginPrice.setTag(R.id.name, "margin_price");
        editMarginPrice.setTag(R.id.view_type, "text");
        allViews.add(findViewById(R.id.edit_margin_price));

        txtTotaltp =findViewById(R.id.txt_totaltp);
        txtTotaltpMargin = findViewById(R.id.txt_totaltpMargin);
        lv_descrypt = findViewById(R.id.lv_descrypt);

        // ********************************************* Description *********************************************
        editDescription = findViewById(R.id.edit_description);
        editDescription.setTag(R.id.name, "description");
        editDescription.setTag(R.id.view_type, "text");
        allViews.add(findViewById(R.id.edit_description));

        lv_TermsOfProducts = findViewById(R.id.lv_TOP);

        // ********************************************* Terms and Conditions of Product *********************************************
        editTOP = findViewById(R.id.edit_TOP);
        editTOP.setTag(R.id.name, "terms_and_conditions");
        editTOP.setTag(R.id.view_type, "text");
        allViews.add(findViewById(R.id.edit_TOP));

        // ********************************************* Unit of measurement dropdown *********************************************
        spUOM = findViewById(R.id.sp_UOM);
        spUOM.setTag(R.id.name, "unit_of_measurement");
        spUOM.setTag(R.id.view_type, "select");
        allViews.add(findViewById(R.id.sp_UOM));

        lv_Subscription = findViewById(R.id.lv_Subscription);
        lv_Subscription.setTag(R.id.name, "lv_Subscription");
        allViews.add(findViewById(R.id.lv_Subscription));
        // Hidden until a subscription product is loaded, when ValidateBasedOnProduct shows it
        // through SetFieldsVisibility.
        lv_Subscription.setVisibility(View.GONE);

        // ********************************************* Subscription Period dropdown *********************************************
        editSubscription = findViewById(R.id.editTxt_Subscription);
        editSubscription.setTag(R.id.name, "subscription_quantity");
        editSubscription.setTag(R.id.view_type, "text");
        allViews.add(findViewById(R.id.editTxt_Subscription));
        spSubscription = findViewById(R.id.sp_Subscription);
        spSubscription.setTag(R.id.name, "subscription_period");
        spSubscription.setTag(R.id.view_type, "select");
        allViews.add(findViewById(R.id.sp_Subscription));

        //********************************************* Subscription  Total *********************************************
        txtTotalAfterSubscription = findViewById(R.id.txt_TotalAfterSubscription);
        txtTotalAfterSubscription.setTag(R.id.name, "sub_total");
        txtTotalAfterSubscription.setTag(R.id.view_type, "label");
        allViews.add(findViewById(R.id.txt_TotalAfterSubscription));

        // ********************************************* Price *********************************************
        editUnitPrice = findViewById(R.id.edit_unitPrice);
        editUnitPrice.setTag(R.id.name, "price");
        editUnitPrice.setTag(R.id.view_type, "text");
        allViews.add(findViewById(R.id.edit_unitPrice));

        // ********************************************* Quantity *********************************************
        editQuantity = findViewById(R.id.edit_quantity);
        editQuantity.setTag(R.id.name, "quantity");
        editQuantity.setTag(R.id.view_type, "text");
        allViews.add(findViewById(R.id.edit_quantity));

        // ********************************************* Sub total of price book*********************************************
        txtPriceBookSubtotal = findViewById(R.id.txt_PriceBook_subtotal);
        txtPriceBookSubtotal.setTag(R.id.name, "sub_total");
        txtPriceBookSubtotal.setTag(R.id.view_type, "label");
        allViews.add(findViewById(R.id.txt_PriceBook_subtotal));

        lv_discount = findViewById(R.id.lv_discount);
        lv_discount.setTag(R.id.name, "lv_discount");
        allViews.add(findViewById(R.id.lv_discount));

        // ********************************************* Discount Type *********************************************
        RadioGroup radioGrp = findViewById(R.id.radioGrp);
        radioAmnt = findViewById(R.id.radioAmnt);
        radioPer = findViewById(R.id.radioPer);

        // setting listener on radio group
        radioGrp.setOnCheckedChangeListener((radioGroup, i) -> {

            // Only the percent radio gives "Percentage"; any other checked id counts as "Amount".
            // The totals recompute at once.
            if (i == R.id.radioPer) {
                selectedDiscountType = "Percentage";
            } else {
                selectedDiscountType = "Amount";
            }
            calculateSubTotal(false);
        });

        // ********************************************* Discount Percentage *********************************************
        editDiscountRate = findViewById(R.id.edit_discount);
        editDiscountRate.setTag(R.id.name, "discount_rate");
        editDiscountRate.setTag(R.id.view_type, "text");
        allViews.add(findViewById(R.id.edit_discount));

        // ********************************************* Discount amount *********************************************
        txtDiscountAmount = findViewById(R.id.txt_DiscountAmount);
        txtDiscountAmount.setTag(R.id.name, "discount_total");
        txtDiscountAmount.setTag(R.id.view_type, "label");
        allViews.add(findViewById(R.id.txt_DiscountAmount));

        // ********************************************* Discounted sub total *********************************************
        txtTotalAfterDiscount = findViewById(R.id.txt_TotalAfterDiscount);
        txtTotalAfterDiscount.setTag(R.id.name, "total_after_discount");
        txtTotalAfterDiscount.setTag(R.id.view_type, "label");
        allViews.add(findViewById(R.id.txt_TotalAfterDiscount));

        lv_Tax = findViewById(R.id.lv_Tax);
        lv_Tax.setTag(R.id.name, "lv_Tax");
        allViews.add(findViewById(R.id.lv_Tax));

        // ********************************************* GST type *********************************************
        spGST = findViewById(R.id.sp_Tax);
        spGST.setTag(R.id.name, "tax_groups_list");
        spGST.setTag(R.id.view_type, "select");
        spinnerGSTAdapter = new ArrayAdapter<>(QuotationProductActivity.this, android.R.layout.simple_spinner_dropdown_item,new ArrayList<>());
        spGST.setAdapter(spinnerGSTAdapter);

        // ********************************************* Tax Description *********************************************
        txtTaxDescryption = findViewById(R.id.txt_Tax_descryption);
        txtTaxDescryption.setTag(R.id.name, "tax_details");
        txtTaxDescryption.setTag(R.id.view_type, "label");
        allViews.add(findViewById(R.id.txt_Tax_descryption));
        txtTaxError = findViewById(R.id.txt_Tax_Error);

        // ********************************************* Tax Total *********************************************
        txtTaxTotal = findViewById(R.id.txt_tax_total);
        txtTaxTotal.setTag(R.id.name, "tax");
        txtTaxTotal.setTag(R.id.view_type, "label");
        allViews.add(findViewById(R.id.txt_tax_total));

        // ********************************************* Optional *********************************************
        CheckBoxOptional = findViewById(R.id.CheckBox_Optional);
        CheckBoxOptional.setTag(R.id.name, "optional");
        CheckBoxOptional.setTag(R.id.view_type, "checkbox");
        allViews.add(findViewById(R.id.CheckBox_Optional));

        // ********************************************* Grand Total *********************************************
        txtGrandtotal = findViewById(R.id.txt_grandtotal);
        txtGrandtotal.setTag(R.id.name, "total");
        txtGrandtotal.setTag(R.id.view_type, "label");
        allViews.add(findViewById(R.id.txt_grandtotal));

        // ********************************************* Optional check change *********************************************
        CheckBoxOptional.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Forwards the new state to isChecked, which recomputes or zeroes the grand total.
                isChecked(b);
            }
        });

        // This runs after the radio buttons, layouts and total labels are bound, since checking a
        // radio here can fire the group listener and run calculateSubTotal over those views.
        ValidateConfig();

        spinnerUOMAdapter = new ArrayAdapter<>(QuotationProductActivity.this, android.R.layout.simple_spinner_dropdown_item, UOMTypeArray);
        spUOM.setAdapter(spinnerUOMAdapter);
        spUOM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

                HashMap<String, String> field_values_list;
                String spinnerType;
                HashMap<String, HashMap<String, String>> spHashMap = spinnerHashmap;
                if (!spHashMap.isEmpty() && spUOM.getTag(R.id.name) != null && !spUOM.getTag(R.id.name).equals("")) {
                    String name = spUOM.getTag(R.id.name).toString();
                    if (spHashMap.containsKey(name)) {
                        field_values_list = spHashMap.get(name);
                        if (field_values_list != null && !field_values_list.isEmpty()) {
                            spinnerType = spUOM.getSelectedItem().toString();
                        }
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinnerSubscriptionAdapter = new ArrayAdapter<>(QuotationProductActivity.this, android.R.layout.simple_spinner_dropdown_item, SubscriptionTypeArray);
        spSubscription.setAdapter(spinnerSubscriptionAdapter);
        spSubscription.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

                HashMap<String, String> field_values_list;
                String spinnerType;
                HashMap<String, HashMap<String, String>> spHashMap = spinnerHashmap;
                if (!spHashMap.isEmpty() && spSubscription.getTag(R.id.name) != null && !spSubscription.getTag(R.id.name).equals("")) {
                    String name = spSubscription.getTag(R.id.name).toString();
                    if (spHashMap.containsKey(name)) {
                        field_values_list = spHashMap.get(name);
                        if (field_values_list != null && !field_values_list.isEmpty()) {
                            spinnerType = spSubscription.getSelectedItem().toString();
                        }
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    // if optional checked or not
    private void isChecked(boolean b) {
        // Setting the check box to its current state does not fire its listener again. Rewriting
        // quantity with its own text fires the quantity watcher, which rebuilds the grand total
        // once the item is no longer optional.
        if (!b) {
            CheckBoxOptional.setChecked(false);
            editQuantity.setText(editQuantity.getText().toString());

        } else {

            CheckBoxOptional.setChecked(true);
            txtGrandtotal.setText("00.0");
        }

    }

    /**
     * Applies quotation settings to the form. A fixed discount type shows only its radio, and any
     * other value shows both with amount selected. The discount and tax sections appear when
     * LineItemsFragment reports "Line Items"; both branches of the "User Depends" check give the
     * same result. Line-item config then sets read-only description and terms, and whether
     * description, terms and margin rows are shown.
     */
    private void ValidateConfig() {
        String discount_apply_on = "", tax_apply_on = "";

        String Discount_type = QuotationClassRoom.GetDiscountTaxConfiguration(this, "discount_type");
        switch (Discount_type) {
            case "Amount":
                radioAmnt.setChecked(true);
                radioPer.setVisibility(View.GONE);
                break;
            case "Percentage":
            case "%":
                radioPer.setChecked(true);
                radioAmnt.setVisibility(View.GONE);
                break;
            default:
                radioAmnt.setVisibility(View.VISIBLE);
                radioAmnt.setChecked(true);

                radioPer.setVisibility(View.VISIBLE);
                break;
        }

        try {
            // If the fragment instance is missing, the exception is ignored and the value stays
            // "", which hides the discount section.
            discount_apply_on = LineItemsFragment.getInstance().GetDiscountApplyOn();
        }catch (Exception ignored){}
        final String Discount_apply = QuotationClassRoom.GetDiscountTaxConfiguration(this, "apply_discount_on");
        if ("User Depends".equals(Discount_apply)) {
            if(discount_apply_on !=null && discount_apply_on.equals("Line Items")){
                lv_discount.setVisibility(View.VISIBLE);
            }else{
                lv_discount.setVisibility(View.GONE);
            }
        } else {
            if(discount_apply_on !=null && discount_apply_on.equals("Line Items")){
                lv_discount.setVisibility(View.VISIBLE);
            }else{
                lv_discount.setVisibility(View.GONE);
            }
        }

        try {
            tax_apply_on = LineItemsFragment.getInstance().GetTaxApplyOn();
        }catch (Exception ignored){}
        final String Tax_applied = QuotationClassRoom.GetDiscountTaxConfiguration(this, "apply_tax_on");
        if ("User Depends".equals(Tax_applied)) {
            if(tax_apply_on !=null && tax_apply_on.equals("Line Items")){
                lv_Tax.setVisibility(View.VISIBLE);
            }else{
                lv_Tax.setVisibility(View.GONE);
            }
        } else {
            if(tax_apply_on !=null && tax_apply_on.equals("Line Items")){
                lv_Tax.setVisibility(View.VISIBLE);
            }else{
                lv_Tax.setVisibility(View.GONE);
            }
        }

        QuotationConfig quotationConfig = QuotationClassRoom.LineItemsConfiguration(this, "lineItem");

        if(quotationConfig !=null){
            try {
                // An exception on any flag skips the flags after it, which then keep their layout
                // defaults.
                editDescription.setEnabled(!quotationConfig.getLineItemConfig().getReadOnlyDescription().equals("1"));
                editTOP.setEnabled(!quotationConfig.getLineItemConfig().getReadOnlyProductTerm().equals("1"));

                if(quotationConfig.getLineItemConfig().getShowProductDescription().equals("1")){
                    lv_descrypt.setVisibility(View.VISIBLE);
                }else{
                    lv_descrypt.setVisibility(View.GONE);
                }

                if(quotationConfig.getLineItemConfig().getShowProductTerm().equals("1")){
                    lv_TermsOfProducts.setVisibility(View.VISIBLE);
                }else{
                    lv_TermsOfProducts.setVisibility(View.GONE);
                }

                if(quotationConfig.getLineItemConfig().getShowMargin().equals("1")){
                    lv_Margin.setVisibility(View.VISIBLE);
                }else{
                    lv_Margin.setVisibility(View.GONE);
                }


            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    // To set spinner value at position
    private void selectSpinnerValue(SearchableSpinner spinner, String myString) {
        // Selects the first item whose text equals the value exactly; with no match the selection
        // is left as it was.
        for(int i = 0; i < spinner.getCount(); i++) {
            String Value = spinner.getItemAtPosition(i).toString();
            if (Value.equals(myString)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Works out tax for one group on the given subtotal. A "Single" row whose description contains
     * "base-amount" adds rate percent of the subtotal. Any other row's description is read as a
     * JSON array of component ids, and each qualifying component adds its own share. Example:
     * components at 9 and 9 on 1000 add 90 + 90 = 180, giving grand total 1180. Each row writes
     * the labels, so with several rows the last one shows.
     */
    private void CalculateTaxAmount(String eqm_tax_grp_id, double sub_total) {

       HashMap<String,String> tax_values = new HashMap<>();

        DBHandler dbHandler = DBHandler.getInstance(this);
        ArrayList<LinkedHashMap<String, String>> names = dbHandler.getTaxGroupFromID(eqm_tax_grp_id);
        for (LinkedHashMap<String,String> tax_master : names) {

            double TaxTotal = 0.0;

            StringBuilder taxDescription = new StringBuilder();

            if(eqm_tax_grp_id !=null && !eqm_tax_grp_id.equals("")){

                try {
                    String name = tax_master.get("name");
                    String rate=tax_master.get("rate") ;
                    String type = tax_master.get("type");
                    String description= tax_master.get("description");

                    if(rate == null){
                        rate="";
                    }

                    if(type !=null && description !=null) {

                        if(type.equals("Single") && description.contains("base-amount")){
                            // The rate is parsed as a float, so an empty rate throws
                            // NumberFormatException, which the catch below handles.
                            double tax_val = ((Float.parseFloat(rate) *sub_total) / 100);
                            TaxTotal = TaxTotal + tax_val;
                            taxDescription.append(name).append(":").append(Utils.StringConversion(tax_val));

                        }else{

                            // A "Single" row without "base-amount" also reaches this branch; if
                            // its description is not a JSON array, the JSONException is caught
                            // below and the tax stays at what was added so far.
                            JSONArray TaxIds_list = new JSONArray(description);
                              for (int i=0;i<TaxIds_list.length();i++) {

                                  String tax_id = TaxIds_list.get(i).toString();
                                  ArrayList<LinkedHashMap<String, String>> tax_names = dbHandler.getTaxGroupFromID(tax_id);

                                  for (LinkedHashMap<String,String> taxmaster : tax_names){

                                      String name_tax = taxmaster.get("name");
                                      String rate_tax = taxmaster.get("rate") ;
                                      String type_tax = taxmaster.get("type");
                                      String description_tax = taxmaster.get("description");

                                      if(rate_tax == null){
                                          rate_tax="";
                                      }

                                      if(type_tax.equals("Single") && description_tax.contains("base-amount")){

                                          double tax_val = ((Float.parseFloat(rate_tax) * sub_total) / 100);
                                          TaxTotal = TaxTotal + tax_val;
                                          taxDescription.append(name_tax).append(":").append(Utils.StringConversion(tax_val));
                                          // A line break follows each entry except one from the
                                          // last component id, so the text has one line per tax.
                                          if(i<TaxIds_list.length()-1)
                                              taxDescription.append("\n");
                                      }

                                  }

                              }

                        }
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            tax_values.put("amount",Utils.StringConversion(TaxTotal));
            tax_values.put("description",taxDescription.toString());

            txtTaxDescryption.setText(FromHtml.getHtmlBoldUnderLine((taxDescription.toString()),false,false));
            txtTaxTotal.setText(Utils.StringConversion(TaxTotal));
            // The grand total is subtotal plus tax, then zeroed below for optional items.
            txtGrandtotal.setText(Utils.StringConversion(sub_total+TaxTotal));

            if (CheckBoxOptional.isChecked()) {
                txtGrandtotal.setText("00.0");
            }
        }

    }

    /**
     * Re-finds one section's views by id and stores them back into the fields. Only
     * "lv_Subscription" changes visibility. For the discount and tax names, GONE only resets their
     * values to zero or empty, which fires the discount watcher, and unknown names do nothing.
     * Hiding the subscription row sets its quantity to "00.0", which fires its watcher and
     * recalculates.
     */
    public void SetFieldsVisibility(String name, int visibility) {
        switch (name){

            case "lv_Subscription":
                lv_Subscription = findViewById(R.id.lv_Subscription);
                editSubscription = findViewById(R.id.editTxt_Subscription);
                spSubscription = findViewById(R.id.sp_Subscription);
                txtTotalAfterSubscription = findViewById(R.id.txt_TotalAfterSubscription);
                lv_Subscription.setVisibility(visibility);

               if(visibility == View.GONE){
                    editSubscription.setText("00.0");
                   txtTotalAfterSubscription.setText("00.0");
                }

                break;

            case "lv_discount":
                lv_discount = findViewById(R.id.lv_discount);
                editDiscountRate  = findViewById(R.id.edit_discount);
                txtDiscountAmount = findViewById(R.id.txt_DiscountAmount);
                txtTotalAfterDiscount = findViewById(R.id.txt_TotalAfterDiscount);

                if(visibility == View.GONE){
                    editDiscountRate.setText("00.0");
                    txtDiscountAmount.setText("00.0");
                    txtTotalAfterDiscount.setText("00.0");

                }
                break;

            case "lv_Tax":
                lv_Tax = findViewById(R.id.lv_Tax);
                spGST = findViewById(R.id.sp_Tax);
                txtTaxDescryption = findViewById(R.id.txt_Tax_descryption);
                txtTaxTotal = findViewById(R.id.txt_tax_total);

                if(visibility == View.GONE){
                    txtTaxDescryption.setText("");
                    txtTaxTotal.setText("00.0");

                }
                break;

        }
    }

    @Override
    protected void onResume() {
        // Reloads the option maps when the screen returns, such as after the product list closes;
        // spinners built earlier keep their own copies of the lists.
        super.onResume();
        GetDomsList(this);
    }

    /**
     * Loads the option maps and registers them in spinnerHashmap under the same keys that
     * createForm sets as R.id.name tags on the tax, unit and subscription spinners, so a lookup by
     * a spinner's tag finds its own options. dbHandler must already be set, as onCreate does
     * before its first call.
     */
    public void GetDomsList(Context context) {
        db = DBDynamicForm.getInstance(context);

        SubscriptionPeriod = db.getDomListValueKey("quotation_subscription_period");
        UOMList = db.getDomListValueKey("product_unit_of_measurement_list");
        LinkedHashMap<String, String> Discount_list = db.getDomListValueKey("discount_list");
        LinkedHashMap<String, String> Tax_list = dbHandler.getTaxList();

        HashMap<String, HashMap<String, String>> spHashMap = spinnerHashmap;
        spHashMap.put("discount_type",Discount_list);
        spHashMap.put("tax_groups_list",Tax_list);
        spHashMap.put("unit_of_measurement",UOMList);
        spHashMap.put("subscription_period",SubscriptionPeriod);


    }
}
