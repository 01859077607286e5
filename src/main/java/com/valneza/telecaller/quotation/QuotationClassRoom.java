/*
 * Caches the server's quotation configuration in shared preferences and reads it back, and runs
 * the quotation PDF flow. SaveQuoteConfig stores the full JSON and splits its sections into their
 * own keys. GetDiscountTaxConfiguration reads one of those split keys, so it only returns values
 * after SaveQuoteConfig has run. LineItemsConfiguration reads the full JSON instead and maps one
 * section with Gson. getQuotationPDF lets the user pick a PDF type, requests it through
 * QuotationPDF, writes it in DownloadQuotationFileAsync and ends in ShowFileSharingMenu; the
 * remaining static helpers cover spinners, field lists and JSON conversion.
 */
package com.valneza.telecaller.quotation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.valneza.telecaller.R;
import com.valneza.telecaller.APIServices.QuotationPDF;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.AskPermission;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.AsyncTaskCoroutine;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.scopeStorage.AndroidDataStorage;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.mikepenz.iconics.view.IconicsTextView;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class QuotationClassRoom {
    /**
     * Static and reassigned from the passed context at the start of every method that uses it, so
     * no method depends on a value left by an earlier call.
     */
    private static MySharedPreference myPreference;
    private static QuotationClassRoom sInstance;
    private QuotationClassRoom() { }

    /**
     * Created lazily on first call; every member is static and there are no instance fields, so
     * the returned object carries no state of its own.
     */
    public static QuotationClassRoom getInstance() {
        if(sInstance==null)
            sInstance = new QuotationClassRoom();
        return sInstance;
    }

    /**
     * A null config returns before anything is written, so previously cached sections stay intact.
     * Each section key is first reset to "" and then overwritten only if the new JSON has that
     * section. A section missing from a newer config therefore never keeps an old value. Each
     * section has its own try block, so a parse failure in one leaves that key "" and the
     * following sections are still processed. If QuoteConfig is not valid JSON, every section key
     * ends up "".
     */
    public static void SaveQuoteConfig(Context context,String QuoteConfig){
        myPreference = MySharedPreference.getInstance(context);

        if(QuoteConfig == null){
            return;
        }

        myPreference.saveData("quotation_configuration",QuoteConfig);
        try {
            // Cleared before parsing so that a JSONException, for example when the value is not an
            // object, leaves an empty entry rather than stale data.
            myPreference.saveData("taxes_and_discounts","");
            JSONObject jsonObject = new JSONObject(QuoteConfig);
            if (jsonObject.has("taxes_and_discounts") &&  !jsonObject.getJSONObject("taxes_and_discounts").toString().isEmpty()) {
                String taxes_and_discounts = jsonObject.getJSONObject("taxes_and_discounts").toString();
                myPreference.saveData("taxes_and_discounts",taxes_and_discounts);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            myPreference.saveData("terms_and_conditions","");
            JSONObject jsonObject = new JSONObject(QuoteConfig);
            if (jsonObject.has("terms_and_conditions") &&  !jsonObject.getJSONObject("terms_and_conditions").toString().isEmpty()) {
                String terms_and_conditions = jsonObject.getJSONObject("terms_and_conditions").toString();
                myPreference.saveData("terms_and_conditions",terms_and_conditions);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            myPreference.saveData("lineItem","");
            JSONObject jsonObject = new JSONObject(QuoteConfig);
            if (jsonObject.has("lineItem") &&  !jsonObject.getJSONObject("lineItem").toString().isEmpty()) {
                String lineItem = jsonObject.getJSONObject("lineItem").toString();
                myPreference.saveData("lineItem",lineItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            myPreference.saveData("charges","");
            JSONObject jsonObject = new JSONObject(QuoteConfig);
            if (jsonObject.has("charges") &&  !jsonObject.getJSONObject("charges").toString().isEmpty()) {
                String charges = jsonObject.getJSONObject("charges").toString();
                myPreference.saveData("charges",charges);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Unlike the sections above, kind_attention is stored as a plain string value, not as
            // a nested object.
            myPreference.saveData("kind_attention","");
            JSONObject jsonObject = new JSONObject(QuoteConfig);
            if (jsonObject.has("kind_attention") &&  !jsonObject.getString("kind_attention").isEmpty()) {
                String kind_attention = jsonObject.getString("kind_attention");
                myPreference.saveData("kind_attention",kind_attention);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    } /*End SaveQuoteConfig()*/

    /**
     * Type picks one of three keys inside the cached taxes_and_discounts object; any other Type
     * falls through to "". A missing or empty cache makes new JSONObject("") throw, and the catch
     * returns "". A literal string "null" is treated as absent. Example: a cache of
     * {"apply_tax_on":"subtotal"} with Type "apply_tax_on" returns "subtotal".
     */
    public static String GetDiscountTaxConfiguration(Context context, String Type){
        myPreference = MySharedPreference.getInstance(context);
        String Config = myPreference.getData("taxes_and_discounts");
        if(Config == null){ Config = ""; }
        String ReturnValue = "";

        switch (Type){
            case "apply_tax_on":
                try {
                    JSONObject jsonObject = new JSONObject(Config);
                    if(jsonObject.has("apply_tax_on") && jsonObject.getString("apply_tax_on").length() > 0) {
                        String apply_tax_on = jsonObject.getString("apply_tax_on");
                        if(!apply_tax_on.equals("null")){
                            ReturnValue = apply_tax_on;
                        }
                        // Returns as soon as the key is found; the later cases are never evaluated
                        // because each one ends in break.
                        return ReturnValue;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "apply_discount_on":
                try {
                    JSONObject jsonObject = new JSONObject(Config);
                    if(jsonObject.has("apply_discount_on") && jsonObject.getString("apply_discount_on").length() > 0) {
                        String apply_discount_on = jsonObject.getString("apply_discount_on");
                        if(!apply_discount_on.equals("null")){
                            ReturnValue = apply_discount_on;
                        }
                        return ReturnValue;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "discount_type":
                try {
                    JSONObject jsonObject = new JSONObject(Config);
                    if(jsonObject.has("discount_type") && jsonObject.getString("discount_type").length() > 0) {
                        String discount_type = jsonObject.getString("discount_type");
                        if(!discount_type.equals("null")){
                            ReturnValue = discount_type;
                        }
                        return ReturnValue;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        return ReturnValue;
    }

    /**
     * Reads the full quotation_configuration, not the split keys written by SaveQuoteConfig. For
     * the requested section it re-saves the JSON under its own key and maps it with Gson into the
     * matching nested class. Only that one setter is called; every other section of the returned
     * QuotationConfig keeps whatever its constructor sets. An unknown type, a missing section or a
     * parse error returns a QuotationConfig on which no setter has run.
     */
    public static QuotationConfig LineItemsConfiguration(Context context,String ConfigType){
        myPreference = MySharedPreference.getInstance(context);
        String Config = myPreference.getData("quotation_configuration");
        if(Config == null){ Config = ""; }

        QuotationConfig quotationConfig = new QuotationConfig();
        Gson gson = new Gson();

        try {
            JSONObject jsonObject = new JSONObject(Config);

            switch (ConfigType){

                case "lineItem":
                    if((jsonObject.has("lineItem") && !jsonObject.getJSONObject("lineItem").toString().isEmpty())) {
                        String lineitems = jsonObject.getJSONObject("lineItem").toString();
                        myPreference.saveData("lineItem",lineitems);

                        quotationConfig.setLineItemConfig(gson.fromJson(lineitems,QuotationConfig.LineItemConfig.class));
                    }
                    break;

                case "taxes_and_discounts":
                    if(jsonObject.has("taxes_and_discounts") && !jsonObject.getJSONObject("taxes_and_discounts").toString().isEmpty()) {
                        String taxes_and_discounts = jsonObject.getJSONObject("taxes_and_discounts").toString();
                        myPreference.saveData("taxes_and_discounts",taxes_and_discounts);

                        quotationConfig.setTaxesAndDiscounts(gson.fromJson(taxes_and_discounts,QuotationConfig.TaxesAndDiscounts.class));
                    }
                    break;

                case "terms_and_conditions":
                    if(jsonObject.has("terms_and_conditions") && !jsonObject.getJSONObject("terms_and_conditions").toString().isEmpty()) {
                        String terms_and_conditions = jsonObject.getJSONObject("terms_and_conditions").toString();
                        myPreference.saveData("terms_and_conditions",terms_and_conditions);

                        quotationConfig.setTermsAndConditions(gson.fromJson(terms_and_conditions,QuotationConfig.TermsAndConditions.class));
                    }
                    break;

                // format and reset are cached only here; SaveQuoteConfig does not write these two
                // keys.
                case "format":
                    if(jsonObject.has("format") && !jsonObject.getJSONObject("format").toString().isEmpty()) {
                        String format = jsonObject.getJSONObject("format").toString();
                        myPreference.saveData("format",format);

                        quotationConfig.setFormat(gson.fromJson(format,QuotationConfig.Format.class));
                    }
                    break;

                case "reset":
                    if(jsonObject.has("reset") && !jsonObject.getJSONObject("reset").toString().isEmpty()) {
                        String reset = jsonObject.getJSONObject("reset").toString();
                        myPreference.saveData("reset",reset);

                        quotationConfig.setReset(gson.fromJson(reset,QuotationConfig.Reset.class));
                    }
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return quotationConfig;
    }

    /**
     * Builds a single-choice dialog of PDF types, then on Download requests the file for record_id
     * and hands the result to DownloadQuotationFileAsync. The progress dialog opened on Download
     * is dismissed on the error, empty-response, parse-failure and missing-type paths.
     */
    public static void getQuotationPDF(Activity activity,String record_id){

        QuotationPDF quotationPDF = new QuotationPDF().getInstance(activity);
        DBDynamicForm dbDynamicForm = DBDynamicForm.getInstance(activity);
        myPreference = MySharedPreference.getInstance(activity);

        try {
            // Choices come from the local dom list "quotation_pdf_type": its values are shown as
            // labels, and the matching key is what gets sent to the server.
            LinkedHashMap mylinkedHashMap = dbDynamicForm.getDomListValueKey("quotation_pdf_type");
            String[] domListValues = (String[]) mylinkedHashMap.values().toArray(new String[0]);

            if(domListValues.length > 0) {
                // A one-element array lets the lambdas below update the choice. It starts with the
                // key of the first label, matching the preselected index 0, so pressing Download
                // without touching the list still sends a type.
                final String[] selected_item = {Utils.GetKeyBasedOnDomValue(domListValues[0],mylinkedHashMap)};

                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(activity, R.style.MaterialAlertDialog_rounded);
                materialAlertDialogBuilder.setTitle("Choose Option for Downloading PDF");
                materialAlertDialogBuilder.setIcon(R.mipmap.ic_launcher);
                materialAlertDialogBuilder.setCustomTitle(Utils.getAlertHeaderView("Choose Option for Downloading PDF", activity));
                // which is the index into domListValues; the label at that index is mapped back to
                // its key.
                materialAlertDialogBuilder.setSingleChoiceItems(domListValues, 0, (dialog, which) -> {
                    selected_item[0] = Utils.GetKeyBasedOnDomValue(domListValues[which],mylinkedHashMap);
                });

                materialAlertDialogBuilder.setPositiveButton("Download", (dialog, which) -> {
                    // Shown before the type check, which is why the empty-key branch further down
                    // has to dismiss it again.
                    AlertDialogCustom.showProgressDialog(activity,"Downloading ...",false);
                    if(selected_item[0] != null && !selected_item[0].equals("")) {
                        quotationPDF.getQuotationPDF(activity, record_id, selected_item[0], new QuotationPDF.VolleyResponseListener() {
                            @Override
                            public void onError(String message) {
                                // UI work in both callbacks is posted through runOnUiThread before
                                // any dialogs are touched.
                                activity.runOnUiThread(() -> {
                                    AlertDialogCustom.dismissDialog(activity);
                                    AlertDialogCustom.showDialog(activity, "", message, "MESSAGE_ERROR_TYPE");
                                });
                            }

                            @Override
                            public void onResponse(String response) {
                                activity.runOnUiThread(() -> {
                                    // Expected shape is {"data": ...}. data is read with getString
                                    // and parsed a second time, yielding extension, quotation_name
                                    // and quotation_pdf.
                                    if(!response.isEmpty() && !response.equals("null")) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            String data = jsonObject.getString("data");

                                            JSONObject dataJson = new JSONObject(data);

                                            // Defaults to ".pdf" when the server omits extension.
                                            // The name is quotation_name followed by the
                                            // extension, for example "Q-101" plus ".pdf" gives
                                            // "Q-101.pdf". Without quotation_name the name stays
                                            // "" and the attachment is rejected below.
                                            String extension = ".pdf";
                                            if(dataJson.has("extension")) {
                                                extension = dataJson.getString("extension");
                                            }

                                            String file_name = "";
                                            if(dataJson.has("quotation_name")) {
                                                file_name = dataJson.getString("quotation_name")+""+extension;
                                            }

                                            String file_binary = "";
                                            if(dataJson.has("quotation_pdf")) {
                                                file_binary = dataJson.getString("quotation_pdf");
                                            }

                                            // Both the name and the content must be present and
                                            // not the string "null"; otherwise no file is written.
                                            if (file_name.equals("") || file_name.equals("null") || file_binary.equals("") || file_binary.equals("null")) {
                                                AlertDialogCustom.dismissDialog(activity);
                                                ToastMsgCustom.ShowErrorMsg(activity, "No Attachment Found");
                                            } else {
                                                // params[0] is the file name and params[1] is the
                                                // content string; the background task writes and
                                                // shares the file.
                                                new DownloadQuotationFileAsync(activity).execute(file_name, file_binary);
                                            }

                                            // Runs on every non-exception path, right after the
                                            // task is started; the task's onPostExecute also
                                            // dismisses the dialog.
                                            AlertDialogCustom.dismissDialog(activity);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            AlertDialogCustom.dismissDialog(activity);
                                            AlertDialogCustom.showDialog(activity, activity.getString(R.string.error), activity.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                                        }
                                    }else{
                                        AlertDialogCustom.showDialog(activity, activity.getString(R.string.error), activity.getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                        AlertDialogCustom.dismissDialog(activity);
                                    }
                                });
                            }
                        });
                    }else{
                        AlertDialogCustom.dismissDialog(activity);
                        ToastMsgCustom.ShowErrorMsg(activity,"Quote Pdf Downloading Type not Found...");
                    }
                    // The chooser closes right after the request starts, whatever its outcome.
                    dialog.dismiss();
                });

                materialAlertDialogBuilder.setNegativeButton(activity.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

                // 7: display overlay permission
                if (!AskPermission.getInstance().CheckPermission(activity, Constant.PERMISSION_DISPLAYOVER)) {
                    // Without overlay permission the type chooser is never shown. The warning only
                    // opens the system overlay settings for this package, and the user must start
                    // the download again after granting it.
                    AlertDialogCustom.showWarningDialog(activity, "Settings", "Cancel", "Warning",
                            "Display Overlay Permission is required to receive Call Directing Menu.", false,
                            new AlertDialogCustom.AlertDialogClickListener() {
                                @Override
                                public void positiveClickListener() {
                                    AlertDialogCustom.dismissDialog(activity);
                                    Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                                    activity.startActivity(myIntent);
                                }

                                @Override
                                public void negativeClickListener() {
                                    AlertDialogCustom.dismissDialog(activity);
                                }
                            });
                } else if (!activity.isDestroyed()) {
                    materialAlertDialogBuilder.show();
                }

            }else{
                // No PDF types are configured locally, so there is nothing to offer.
                AlertDialogCustom.dismissDialog(activity);
                ToastMsgCustom.ShowErrorMsg(activity,"Quote Pdf Downloading Type not Found...");
            }

        } catch (Exception e) {
            // Catches failures while building the dialog. Exceptions thrown later inside the
            // button or network callbacks are not caught here.
            AlertDialogCustom.showDialog(activity, activity.getString(R.string.error), activity.getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
        }

    } /*End getQuotationPDF()*/

    /**
     * Writes the downloaded content to storage off the main thread and then opens the share menu.
     * uri and file are set in doInBackground and read in onPostExecute, so they carry the result
     * between the two phases.
     */
    public static class DownloadQuotationFileAsync extends AsyncTaskCoroutine<String, String, String> {
        final Activity activity;
        Uri uri;
        File file;
        String file_binary;

        public DownloadQuotationFileAsync(Activity context) {
            this.activity = context;
        }

        @Override
        public void onPreExecute() { }

        @Override
        public String doInBackground(String... params) {
            String file_name = params[0];
            file_binary = params[1];
            // The name is escaped before use. The file is created in the "Quotation" folder
            // through AndroidDataStorage, which is given the content string.
            String filename = UniversalSingletons.Companion.escapeSpecialCharsFromString(file_name);
            file = new AndroidDataStorage().getInstance(activity).createFolderAndFile(activity, "Quotation", filename, file_binary);
            // The authority must match a registered FileProvider. getUriForFile throws
            // IllegalArgumentException for a file that lies outside that provider's configured
            // paths.
            uri = FileProvider.getUriForFile(activity, "com.valneza.telecaller.provider", file);
            // Always returns this same non-empty message, so the failure branch in onPostExecute
            // runs only if AsyncTaskCoroutine delivers a null or empty result.
            return "Attachment Downloaded Successfully..";
        }

        @Override
        public void onPostExecute(String SuccessMessage) {
            // Closes the progress dialog opened in getQuotationPDF before any toast or menu is
            // shown.
            AlertDialogCustom.dismissDialog(activity);

            if (SuccessMessage != null && !SuccessMessage.isEmpty()) {
                ToastMsgCustom.ShowSuccessMsg(activity, SuccessMessage);
                ShowFileSharingMenu(activity,uri,file);

            } else {
                ToastMsgCustom.ShowErrorMsg(activity, "Quotation Downloading Failed...");
            }
        }
    }

    /**
     * Returns the field names requested for a module. A null name is treated as "", which, like
     * any unknown name, yields an empty list. A new mutable list is built on every call, so
     * callers may modify it.
     */
    public static ArrayList<String> GetSelectedFields(String ModuleName){
        if(ModuleName == null){ ModuleName = ""; }

        ArrayList<String> FieldsList = new ArrayList<>();

        switch (ModuleName){

            case "PriceBook":{
                String[] FieldNames = {"updated_at","created_at","description","id","assigned_user_id","name","status","discount_on","pricing_model","price_range"};
                FieldsList.addAll(Arrays.asList(FieldNames));
                break;
            }

            case "ProductGroupMaster":{
                String[] FieldNames = {"id","name"};
                FieldsList.addAll(Arrays.asList(FieldNames));
                break;
            }

            case "ProductMaster":{
                String[] FieldNames = {"id","name","product_code","category","manufacturer","part_number","sub_category","terms_and_conditions","subscription_based",
                "unit_price","taxes","taxable","unit_of_measurement","description","hsn_sac","barcode","type","product_extra_1","product_extra_2"};
                FieldsList.addAll(Arrays.asList(FieldNames));
                break;
            }

            default:
                FieldsList = new ArrayList<>();
                break;

        } /*end switch-- case*/

        return FieldsList;

    } /*End GetSelectedFields()*/

    /**
     * Selects the first item whose toString equals myString and stops there. With no match the
     * current selection is unchanged. myString must not be null, because equals is called on it.
     */
    public static void setSpinnerValue(SearchableSpinner spinner, String myString) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (myString.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                break;
            }
        }
    } /*End setSpinnerValue()*/

    /**
     * Same matching as the overload above, applied to a plain Spinner.
     */
    public static void setSpinnerValue(Spinner spinner, String myString) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (myString.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                break;
            }
        }
    } /*End setSpinnerValue()*/

    /**
     * Produces one single-entry map per key, keeping the raw values. For example {"a":1,"b":"x"}
     * becomes [{a=1},{b=x}], in the order keys() yields. Nested objects stay JSONObject values and
     * are not converted.
     */
    public static ArrayList<HashMap<String,Object>> GetArrayListOfMap(JSONObject jsonObject){

        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();

        Iterator<String> i = jsonObject.keys();
        while(i.hasNext()){
            HashMap<String, Object> hashMap = new HashMap<>();
            String key = i.next();

            try {
                hashMap.put(key,jsonObject.get(key));
                arrayList.add(hashMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arrayList;

    } /*End GetArrayListOfMap()*/

    /**
     * A random version-4 UUID in its 36-character string form.
     */
    public static String generateRandom(){
        return UUID.randomUUID().toString();
    }

    /**
     * True only for an exact, case-sensitive match with one of the five names below; null returns
     * false.
     */
    public static boolean IfFieldsContains(String field){
        ArrayList<String> HiddenFields = new ArrayList<>();
        HiddenFields.add("opportunity_id");
        HiddenFields.add("billing_contact");
        HiddenFields.add("shipping_contact");
        HiddenFields.add("account_id");
        HiddenFields.add("shipping_account");

        return HiddenFields.contains(field);

    } /*End  IfFieldsContains()*/

    /**
     * Offers preview, a general share and, when available, sharing into this app. The dialog is
     * not cancelable, so it closes only through the close button or one of the actions.
     */
    public static void ShowFileSharingMenu(Activity activity,Uri uri,File file){

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.quotation_share_menu, null, false);

        TextView txtPreview = view.findViewById(R.id.txtPreview);
        TextView txtShare = view.findViewById(R.id.txtShare);
        TextView txtshareFromApp = view.findViewById(R.id.txtshareFromApp);
        IconicsTextView btn_close = view.findViewById(R.id.txt_close);

        String ModuleName = DBDynamicForm.getInstance(activity).getModuleName("Email","module_name","module_name");
        // The in-app share option is made visible only when a local Email module name exists;
        // otherwise its visibility stays as the layout declares it.
        if(ModuleName != null && !ModuleName.equals("")){
            txtshareFromApp.setVisibility(View.VISIBLE);
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.MaterialAlertDialog_rounded);
        builder.setView(view).setCancelable(false);
        AlertDialog dialog = builder.create();

        // 7: display overlay permission
        if (!AskPermission.getInstance().CheckPermission(activity, Constant.PERMISSION_DISPLAYOVER)) {
            AlertDialogCustom.showWarningDialog(activity, "Settings", "Cancel", "Warning",
                    "Display Overlay Permission is required to receive Call Directing Menu.", false,
                    new AlertDialogCustom.AlertDialogClickListener() {
                        @Override
                        public void positiveClickListener() {
                            AlertDialogCustom.dismissDialog(activity);
                            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(myIntent);
                        }

                        @Override
                        public void negativeClickListener() {
                            AlertDialogCustom.dismissDialog(activity);
                        }
                    });
        } else if (!activity.isDestroyed()) {
            dialog.show();
        }

        // Listeners are attached after show(); this still works because clicks are handled later
        // on the same main thread.
        btn_close.setOnClickListener(v -> {
            dialog.dismiss();
        });

        txtPreview.setOnClickListener(v -> {
            dialog.dismiss();
            // FLAG_GRANT_READ_URI_PERMISSION lets the chosen viewer read the FileProvider URI. A
            // missing viewer is reported through a toast instead of crashing.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooserIntent = Intent.createChooser(intent, "Open With");

            try {
                activity.startActivity(chooserIntent);
            } catch (ActivityNotFoundException e) {
                ToastMsgCustom.ShowErrorMsg(activity, R.string.pdf_viewer_not_found);
            }
        });

        txtshareFromApp.setOnClickListener(v -> {
            dialog.dismiss();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type is guessed from the file name, for example "Q-101.pdf" gives
            // "application/pdf". URLConnection returns null for an unknown extension, which leaves
            // the type unset.
            sharingIntent.setType(URLConnection.guessContentTypeFromName(file.getName()));
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setPackage limits the send to this app's own ACTION_SEND handlers, so no chooser is
            // shown.
            sharingIntent.setPackage(activity.getPackageName());
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivity(sharingIntent);
        });

        txtShare.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            intentShareFile.setType(URLConnection.guessContentTypeFromName(file.getName()));
            intentShareFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
            // General share: the chooser lists every app that accepts ACTION_SEND with this type,
            // and each is granted read access to the URI.
            activity.startActivity(Intent.createChooser(intentShareFile, "Share File"));
        });

    } /*end ShowFileSharingMenu()*/

    /**
     * Queries the content resolver for DISPLAY_NAME. It returns null when the cursor is null or
     * has no row, and the finally block closes the cursor on every path, including when
     * getColumnIndexOrThrow throws.
     */
    private static String getFileNameFromUri(Activity activity,Uri uri) {
        Cursor cursor = null;
        String fileName = null;

        try {
            String[] projection = { OpenableColumns.DISPLAY_NAME };
            cursor = activity.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                fileName = cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fileName;
    }

}
