package com.valneza.telecaller.util;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.valneza.telecaller.R;
import com.valneza.telecaller.APIServices.AddComment;
import com.valneza.telecaller.APIServices.SetEntry;
import com.valneza.telecaller.adapter.CommentTypeFieldAdapter;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.iconics.view.IconicsTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static MySharedPreference myPreference;
    private static String url;
    private static String id="", description = "";

    private static IsAllAttachmentDownloadedInterface isAllAttachmentDownloadedInterface = null;
    public interface IsAllAttachmentDownloadedInterface {
        void allAttachmentDownloaded(String status);
    }

    public interface ReturnEdittext {
        void ReturnEditTextValue(String textValue, String UpdatedAt, String UpdatedBy, String recordId);
    }

    public interface ReturnSelectedEmail {
        void selectedEmail(String emailID);
    }


    /**
     * Opens the comment dialog for one field. DataFrom selects the mode: "Create" returns the text
     * locally, "APPROVAL_MANAGEMENT_CONFIG" saves it through setentry-update, and any other value
     * posts it through AddComment. A null nameValueList, RecordName, textValue or comment list is
     * replaced with an empty one; DataFrom must not be null.
     */
    public static void CommentTypeFieldMethod(Activity activity, String DOM_value, String DataFrom, String textValue, final String keyvalue, String RecordName, ArrayList<HashMap<String, String>> getCommentBeanList, String module_name, String record_id, Map<String, Object> nameValueList, final ReturnEdittext returnEdittext ) {

        View promptView = LayoutInflater.from(activity).inflate(R.layout.comment_view_type_layout, null);
        IconicsTextView action_cancel = promptView.findViewById(R.id.action_cancel);
        IconicsTextView action_send = promptView.findViewById(R.id.action_send);
        EditText inputSearch = promptView.findViewById(R.id.inputSearch);
        EditText edtmessage = promptView.findViewById(R.id.edtmessage);
        TextView txt_comment_Label = promptView.findViewById(R.id.txt_comment_Label);
        ListView comment_list = promptView.findViewById(R.id.comment_list);
        TextView txtEmpty = promptView.findViewById(R.id.txtEmpty);

        myPreference = MySharedPreference.getInstance(activity);

        if (nameValueList == null) {
            nameValueList = new HashMap<>();
        }
        if (RecordName == null) {
            RecordName = "";
        }
        if (textValue == null) {
            textValue = "";
        }

        edtmessage.requestFocus();
        edtmessage.setFocusable(true);
        edtmessage.setFocusableInTouchMode(true);

        inputSearch.setHint(activity.getResources().getString(R.string.search_With_arg, DOM_value));

        if (!textValue.isEmpty()) {
            edtmessage.setText(textValue);
        } else {
            edtmessage.setHint( " Add "  + DOM_value +" ...");
        }

        if (getCommentBeanList == null) {
            getCommentBeanList = new ArrayList<>();
        }

        int size = getCommentBeanList.size();
        String sizeStr = String.valueOf(size);
        // The label shows the count only when there are comments, for example "Lead (3)" for
        // three, and just the record name for none.
        if (size == 0) {
            txt_comment_Label.setText(RecordName);
        } else {
            txt_comment_Label.setText(RecordName + " (" + sizeStr + ")");
        }

        MaterialAlertDialogBuilder dialog1 = new MaterialAlertDialogBuilder(activity, R.style.MaterialAlertDialog_rounded);
        dialog1.setIcon(R.mipmap.ic_launcher);
        dialog1.setView(promptView);
        dialog1.setNegativeButton(" Cancel ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final androidx.appcompat.app.AlertDialog alertDialog = dialog1.create();
        alertDialog.setCanceledOnTouchOutside(false);
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }

        if (size == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            txtEmpty.setText(activity.getResources().getString(R.string.no_comments,DOM_value));
            // setEmptyView makes the ListView show txtEmpty by itself while the adapter is empty,
            // including after a search filter removes every row.
            comment_list.setEmptyView(txtEmpty);
        } else {
            txtEmpty.setVisibility(View.GONE);
        }


        // Create and approval-config modes hide the search box and the comment history; the empty
        // view is cleared so ListView does not show it again.
        if (DataFrom.equals("Create") || DataFrom.equals("APPROVAL_MANAGEMENT_CONFIG")) {
            inputSearch.setVisibility(View.GONE);
            comment_list.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.GONE);
            comment_list.setEmptyView(null);
        }


        final CommentTypeFieldAdapter adapter = new CommentTypeFieldAdapter(activity, getCommentBeanList, RecordName, module_name, record_id);
        comment_list.setAdapter(adapter);

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                adapter.getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        action_cancel.setOnClickListener(v -> alertDialog.dismiss());

        // A copy into an effectively final local is needed because nameValueList is reassigned
        // above and the lambda cannot capture it otherwise.
        Map<String,Object> finalnameValueList =nameValueList;
        action_send.setOnClickListener(v -> {

            String description = edtmessage.getText().toString();

            // In Create mode nothing is sent; the text, even when empty, is handed straight back
            // with blank updated-at, updated-by and record id.
            if(DataFrom.equals("Create")) {
                returnEdittext.ReturnEditTextValue(description, "", "", "");
                alertDialog.dismiss();
            } else if (!description.isEmpty()) {// Comment/Note is not empty
                AlertDialogCustom.showProgressDialog(activity, activity.getString(R.string.update_please_wait));

                ArrayList<HashMap<String, Object>> content = new ArrayList<>();
                HashMap<String, Object> contentIn = new HashMap<>();
                contentIn.put("description", description);
                content.add(contentIn);

                // The comment goes into the caller's map under keyvalue as a one-element list of
                // {"description": text}, so the caller's own map is changed when one was passed
                // in.
                finalnameValueList.put(keyvalue, content);

                url = myPreference.getData("LOGIN_URL");
                if (DataFrom.equals("APPROVAL_MANAGEMENT_CONFIG")) {
                    new SetEntry().getInstance(activity).setEntry(activity, "setentry-update", record_id, "", module_name, finalnameValueList, null, null,  new SetEntry.VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            // Volley-style callbacks may arrive off the UI thread, so all dialog
                            // and toast work is posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                    AlertDialogCustom.dismissDialog(activity);
                                    APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                            });
                        }

                        @Override
                        public void onResponse(String response) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                    // An empty body or the literal text "null" is treated as no
                                    // response and shows the empty-response error instead of being
                                    // parsed.
                                    if (!response.isEmpty() && !response.equals("null")) {
                                        JSONObject jresult;
                                        try {
                                            jresult = new JSONObject(response);
                                            // The status is compared with Integer 200 through
                                            // equals, so only a numeric 200 counts; a string "200"
                                            // in the JSON takes the generic error branch.
                                            if (jresult.get("status").equals(200)) {

                                                if (jresult.has("error_message")) {
                                                    AlertDialogCustom.dismissDialog(activity);
                                                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), jresult.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                                } else {// Record Updated Successfully
                                                    AlertDialogCustom.dismissDialog(activity);
                                                    returnEdittext.ReturnEditTextValue(Utils.description, "", "", Utils.id);
                                                    ToastMsgCustom.ShowSuccessMsg(activity, "Comment added Successfully");
                                                    alertDialog.dismiss();
                                                }

                                            } else {

                                                AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            AlertDialogCustom.dismissDialog(activity);
                                        }

                                    } else {
                                        AlertDialogCustom.dismissDialog(activity);

                                        AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                    }
                            });
                        }

                    });
                }
                else {
                    AddComment.Companion.getInstance(activity).addComment(module_name, record_id, finalnameValueList, new AddComment.VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                    AlertDialogCustom.dismissDialog(activity);
                                    APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                            });
                        }

                        @Override
                        public void onResponse(String response) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                    if (!response.isEmpty() && !response.equals("null")) {
                                        JSONObject jresult;
                                        String UpdateByValue = "";
                                        String UpdateAtValue = "";
                                        String noteId ="";
                                        try {
                                            jresult = new JSONObject(response);
                                            if (jresult.get("status").equals(200)) {

                                                // The progress dialog is closed before the
                                                // error_message check, so both the warning branch
                                                // and the success branch start with it gone.
                                                AlertDialogCustom.dismissDialog(activity);
                                                if (jresult.has("error_message")) {
                                                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), jresult.getString("error_message"), "MESSAGE_WARNING_TYPE");
                                                } else {// Record UPDATE Successfully

                                                    JSONObject jsonObject = jresult.getJSONObject("entry_list");// get EntryList;
                                                    // record_id is read from the top level of the result
                                                    // while the other fields come from entry_list; a
                                                    // missing record_id or entry_list throws
                                                    // JSONException, which only closes the progress
                                                    // dialog.
                                                    noteId = jresult.getString("record_id");

                                                    if (jsonObject.has("updated_by")) {
                                                        UpdateByValue = jsonObject.getString("updated_by");
                                                    } else {
                                                        // When the server gives no updated_by, the logged-in
                                                        // user's full name stands in, so the caller always
                                                        // gets an author.
                                                        UpdateByValue = myPreference.getData("LOGIN_FULL_NAME");
                                                    }

                                                    if (jsonObject.has("updated_at")) {
                                                        UpdateAtValue = jsonObject.getString("updated_at");
                                                    }

                                                    String commentValue = "";
                                                    if (jsonObject.has("comment")) {
                                                        commentValue = jsonObject.getString("comment");
                                                    }

                                                    ToastMsgCustom.ShowSuccessMsg(activity, "Comment added Successfully");
                                                    returnEdittext.ReturnEditTextValue(commentValue, UpdateAtValue, UpdateByValue, noteId);
                                                    alertDialog.dismiss();

                                                }

                                            } else {

                                                AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            AlertDialogCustom.dismissDialog(activity);
                                        }

                                    } else {
                                        AlertDialogCustom.dismissDialog(activity);

                                        AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                                    }
                            });
                        }
                    });
                }
                // The prompt is dismissed as soon as the request is sent, so the result is
                // reported only through the progress dialog, the toasts and returnEdittext, not
                // inside the prompt.
                alertDialog.dismiss();

            } else {
                ToastMsgCustom.ShowWarningMsg(activity, R.string.comment_validation);
            }
        });


        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });


    }

    /**
     * The result holds HTML bold tags, so it has to be shown through an HTML-aware text setter.
     */
    public static String ReturnCommentByAndAtValue(String updated_by, String updated_at) { //which returns updated_by and updated_at value
        return  " Commented by: <b>" +updated_by+ "</b> at <b>"+updated_at+"</b>";
    }

    /**
     * Converts a UTC "yyyy-MM-dd HH:mm:ss" timestamp into the CRM date-time format in the login
     * timezone; null or empty input gives an empty string.
     */
    public static String GetRelativeTimeSpanToString(String date_modified, Context context) { // converts the UTC date time to the CRM date time format in the login timezone
      if(date_modified != null && !date_modified.isEmpty() ) {
          return Utility.getDateTime(context,date_modified, "yyyy-MM-dd HH:mm:ss", "CRM_DATETIME_FORMAT" , "UTC" , "LOGIN_TIMEZONE","") ;
      } else  {
          return "";
      }
    }


    /**
     * Flattens a JSON array of objects whose values are themselves JSON objects into one map per
     * element. For each field only a non-object "value" entry is kept; other non-object entries
     * write an empty string, so the result for a key depends on which inner key is iterated last.
     * Bad outer JSON yields the rows parsed so far, and an unparsable field is skipped.
     */
    public static ArrayList<HashMap<String, String>> GetCommentArray(String commentString) {

        ArrayList<HashMap<String,String>> jsonArrayCommentList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(commentString);

            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Iterator<String> iter = jsonObject.keys();
                HashMap<String, String> jsonHashMap =  new HashMap<>();

                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        JSONObject jsonValue = new JSONObject(jsonObject.getString(key));
                        Iterator<String> iterValue = jsonValue.keys();

                        while (iterValue.hasNext()) {
                            String keyValue = iterValue.next();
                            try {
                                // The parse is used only as a test: inner values that parse as
                                // JSON objects are skipped, and only those that throw are stored.
                                new JSONObject(jsonValue.getString(keyValue));
                            } catch (Exception e) {

                                if (keyValue.equals("value")) {
                                    String value = jsonValue.getString(keyValue);
                                    jsonHashMap.put(key, value);
                                } else {
                                    jsonHashMap.put(key, "");
                                }

                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                jsonArrayCommentList.add(jsonHashMap);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonArrayCommentList;
    }

    public static void setStatusToDownloadNoteInterface(String status) {
        if (isAllAttachmentDownloadedInterface != null) {
            isAllAttachmentDownloadedInterface.allAttachmentDownloaded(status);
        }
    }

    /**
     * An empty array "[]" or an empty string gives an empty list; a null argument throws. Missing
     * id or name becomes an empty string, and malformed JSON keeps the tags read before the error.
     */
    public static ArrayList<HashMap<String,String>> getTagDetail(String jsonArrayString) {
        ArrayList<HashMap<String, String>> tagList = new ArrayList<>();

        if (jsonArrayString.equals("[]")) {
            jsonArrayString = "";
        }

        if (!jsonArrayString.isEmpty()) {

            try {
                JSONArray jArray = new JSONArray(jsonArrayString);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    HashMap<String, String> tag = new HashMap<>();

                    tag.put("id", jObject.has("id") ? jObject.getString("id") : "");
                    tag.put("name", jObject.has("name") ? jObject.getString("name") : "");

                    tagList.add(tag);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tagList;
    }


    /**
     * Returns false for a null context, a missing ConnectivityManager or no active connected
     * network.
     */
    public static boolean isNetworkAvailable(final Context mActivity) {
        boolean isAvailable = false;

        if (mActivity != null) {
            final ConnectivityManager connectivityManager = ((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo netInfo =  null;

            if (connectivityManager != null) {
                netInfo = connectivityManager.getActiveNetworkInfo();
            }

            if (netInfo != null && netInfo.isConnected()) {
                isAvailable = true;
            }
        }

        return isAvailable;
    }


    /**
     * Shows the prompt only when the app is not yet exempt from battery optimization. Any
     * exception, including a missing service or settings screen, ends in a snackbar instead of a
     * crash.
     */
    public static void OptimizationSettings(Activity mActivity) {


        try {
            PowerManager powerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isIgnoringBatteryOptimizations(mActivity.getPackageName())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.battery_optimization_title);
                builder.setMessage(R.string.battery_optimization_Message);

                builder.setPositiveButton("CHANGE BATTERY OPTIMIZATION", (dialog, which) -> {

                    // Checked again on click because the user may have changed the setting while
                    // the dialog was open.
                    if (!powerManager.isIgnoringBatteryOptimizations(mActivity.getPackageName())) {
                        Intent intent = new Intent();

                        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        mActivity.startActivity(intent);
                    } else {
                        CallSnakbar(mActivity,"Battery setting is already changed to Not Optimize");
                    }
                });

                builder.setNegativeButton("IGNORE AT OWN RISK\n(NOT RECOMMENDED)", (dialog, which) -> dialog.dismiss());
                builder.show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            CallSnakbar(mActivity, " Battery Optimization not found.");
        }
    }

    /**
     * Shows a short snackbar with white text.
     */
    public static void CallSnakbar(Activity activity, String SnacbarMessage) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), SnacbarMessage, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
        snackbar.show();
    }


    /**
     * Multi-select email picker. The positive button gets its listener in onShowListener so a
     * click with nothing selected shows an error and keeps the dialog open instead of closing it.
     */
    public static void SelectEmailPOP(Activity mActivity, ArrayList<String> ListItems, LinkedHashMap<String, String> disposition_Map, ReturnSelectedEmail returnSelectedEmail) {
        myPreference = MySharedPreference.getInstance(mActivity);
        CharSequence[] mapItems = ListItems.toArray(new CharSequence[0]);
        boolean[] checkedItems = new boolean[mapItems.length];
        boolean[] selected = new boolean[mapItems.length];
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Select Email");
        builder.setCustomTitle(getAlertHeaderView("Select Email", mActivity));
        builder.setCancelable(false);

        // selected holds the live state of each checkbox; checkedItems is only synced to it on
        // submit.
        builder.setMultiChoiceItems(mapItems, checkedItems, (dialog, which, isChecked) -> selected[which]= isChecked);

        builder.setPositiveButton("Submit", null);
        builder.setNegativeButton("Cancel", null);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(dialogInterface -> {

            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button buttonN = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            buttonN.setOnClickListener(view -> dialog.dismiss());
            button.setOnClickListener(view -> {

                StringBuilder outputValues = new StringBuilder();
                // Selected entries are mapped back to their keys and joined with commas, for
                // example "a@x,b@y", in list order.
                for (int i = 0; i < selected.length; i++) {
                    boolean checked = selected[i];
                    if (checked) {
                        checkedItems[i]= true;
                        if (outputValues.length() == 0) {
                            outputValues.append(GetKeyBasedOnDomValue(ListItems.get(i), disposition_Map));
                        } else {
                            String outputValue = GetKeyBasedOnDomValue(ListItems.get(i), disposition_Map);
                            outputValues.append(",").append(outputValue);
                        }
                    } else {
                        checkedItems[i]= false;
                    }
                }

                if (outputValues.length()> 0) {
                    dialog.dismiss();

                    // The ISEMPTY preference decides whether the joined addresses go back to the
                    // caller or straight into a mail app.
                    if (myPreference.getBooleanData("ISEMPTY")) {
                         returnSelectedEmail.selectedEmail(outputValues.toString());
                    } else {
                        IntentActions.Companion.sendMailUsingGmailAPP(mActivity, outputValues.toString(), "", "", "", "");
                    }

                } else {
                    ToastMsgCustom.ShowErrorMsg(mActivity, mActivity.getString(R.string.select_one_emailID));
                }
            });
        });
        dialog.show();
    }


    /**
     * Returns 0 when the setting cannot be read, which is the same value as location being off.
     */
    public static int getLocationMode(Context context) {
        int locationMode;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Exception ex) {
            ex.printStackTrace();
            locationMode = 0;
        }
        return locationMode;
    }


    /**
     * Returns the first character in upper case, for example "john doe" gives "J"; null or empty
     * gives "".
     */
    public static String separateFullName(String fullname) {
        String firstname = "";
        if (fullname != null && !fullname.isEmpty()) {
            try {
                StringBuilder builder = new StringBuilder();
                if (fullname.length() > 0) {
                    firstname = builder.append(fullname.charAt(0)).toString();

                } else firstname = "";

                firstname = firstname.toUpperCase();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return firstname;
    }

    /**
     * Takes the first character of each space-separated word, for example "john doe" gives "JD".
     * Repeated spaces give empty words, charAt then throws, and the exception is caught so the
     * initials built before it are lost.
     */
    public static String separateFullName2Latter(String fullname) {
        String NameInitial = "";
        if (fullname != null && !fullname.isEmpty()) {
            try {
                String[] str = fullname.split(" ");
                StringBuilder builder = new StringBuilder();
                if (str.length > 0) {
                    for (String s : str) {
                        builder.append(s.charAt(0));
                        NameInitial = builder.toString();
                    }
                } else NameInitial = "";
                NameInitial = NameInitial.toUpperCase();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return NameInitial;
    }



    /**
     * A blank initial becomes a single space so the oval still has text to size around. The color
     * is picked at random on each call, so the same name can get a different color every time it
     * is bound.
     */
    public static void SetBackgroundColorOnInitials(Context mContext, TextView targetTextView, String initalString, boolean Is2LatterShownForInitial) {
        // Text and background are cleared first so a recycled view never keeps the previous row's
        // initials or shape.
        targetTextView.setText("");
        targetTextView.setBackground(null);

        String lonum = Is2LatterShownForInitial ? separateFullName2Latter(initalString) : separateFullName(initalString);
        lonum = (lonum.equals("")) ? " " : lonum;


        Resources res = mContext.getResources();
        int[] mdcolor_300 = res.getIntArray(R.array.mdcolor_300);
        int randomColor = mdcolor_300[new Random().nextInt(mdcolor_300.length)];

        targetTextView.setText(lonum);
        targetTextView.setTypeface(targetTextView.getTypeface(), Typeface.BOLD);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(randomColor);
        targetTextView.setBackground(shape);
    }
}
