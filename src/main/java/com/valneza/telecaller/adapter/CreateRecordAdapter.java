/*
 * Builds the rows of a list from which the user starts creating a record, and routes a tap on each
 * row. Each position pairs a key from the names array with a drawable from the images array.
 * getView inflates a row, sets its label and icon, and attaches a click listener. The listener
 * handles the keys "Import Prospect", "Email", "WhatsApp", "Quotation", "Tag" and "Campaign"
 * itself; any other key opens the dynamic create screen for that module. The images array needs at
 * least as many entries as the names array, since both are indexed by the same position.
 */
package com.valneza.telecaller.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.Actions.WhatsAppComposeActivity;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.ActivityCreateRecord;
import com.valneza.telecaller.activity.create.CampaignCreateActivity;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.ImportContact;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.quotation.QuotationMainActivity;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.singleton.TagModuleConcept;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.sqlitedb.DBEmailList;
import com.valneza.telecaller.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public  class CreateRecordAdapter extends BaseAdapter {

    private final String[] result;
    private final Activity activity;
    /**
     * Static and reassigned by every constructor call, so all instances share whichever database
     * handle was fetched last.
     */
    private static DBDynamicForm dbDynamicForm;
    private final Object[] imageId;
    /**
     * Also static and overwritten on each construction; getView always uses the most recently
     * created inflater.
     */
    private static LayoutInflater inflater = null;
    private final MySharedPreference myPreference;
    private final ImportContact importContact;

    public CreateRecordAdapter(Activity mainActivity, String[] prgmNameList, Object[] prgmImages, ImportContact importContact) {
        result = prgmNameList;
        activity = mainActivity;
        imageId = prgmImages;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbDynamicForm = DBDynamicForm.getInstance(activity);
        myPreference = MySharedPreference.getInstance(activity);
        this.importContact = importContact;
    }

    @Override
    public int getCount() {
        // The row count comes only from the names array, so an images array shorter than it fails
        // in getView with an index error.
        return result.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the name, so callers of getItem get back the
        // index they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class Holder {
        TextView tv;
        ImageView img;
        LinearLayout parent_layout;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        // convertView is ignored and the holder is never stored as a tag, so every call inflates a
        // new row and finds its views again.
        Holder holder = new Holder();
        View rowView;

        rowView = inflater.inflate(R.layout.createrecordlist, parent, false);

        // When the preference is set, this marks the whole host window secure, which blocks
        // screenshots. It runs again for every row built.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED"))
        {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        holder.parent_layout = rowView.findViewById(R.id.parent_layout);
        holder.tv = rowView.findViewById(R.id.textView1);
        Utils.generalizeFont(holder.tv, activity);
        holder.img = rowView.findViewById(R.id.imageView1);

        // The import entry has no module record and is shown literally; other keys get their label
        // from the dynamic form database, which is given the key and the two column names.
        if ("Import Prospect".equals(result[position])) {
            holder.tv.setText("Import Prospect");
        } else {
            holder.tv.setText(dbDynamicForm.getModuleName(result[position], "module_name", "module_plural"));
        }

        // Each image entry must be a Drawable or this cast throws ClassCastException.
        holder.img.setImageDrawable((Drawable) imageId[position]);

        rowView.setOnClickListener(v -> {

            // Switches on the raw key rather than the shown label; a null key here throws
            // NullPointerException, because that is how Java handles a string switch.
            switch (result[position]) {
                case "Import Prospect":
                    // Asks for contact permission only when the host is ActivityCreateRecord; in
                    // any other host this tap does nothing.
                    if(activity instanceof ActivityCreateRecord) {
                        ((ActivityCreateRecord) activity).contactPermission();
                    }
                    break;

                case "Email":
                    // With the "ISEMPTY" flag set, the in-app composer opens in create-record
                    // mode. Otherwise the mail is handed to the Gmail intent helper with all
                    // fields empty.
                    if(myPreference.getBooleanData("ISEMPTY")) {
                        Intent intent = new Intent(activity, EmailComposeActivity.class);
                        intent.putExtra("Type", "CREATE_RECORD");
                        activity.startActivity(intent);
                    }else {
                        IntentActions.Companion.sendMailUsingGmailAPP(activity, "", "", "", "", "");
                    }
                    break;

                case "WhatsApp":
                    // Opens the composer only when the WhatsApp preference check passes. Number,
                    // module and record id are empty because no record exists yet.
                    if(IntentActions.Companion.checkWhatsAppPreference(activity)) {
                        Intent intent = new Intent(activity, WhatsAppComposeActivity.class);
                        intent.putExtra("From", "CreateRecordAdapter");
                        intent.putExtra("mobile_number", "");
                        intent.putExtra("module_name", "");
                        intent.putExtra("record_id", "");
                        activity.startActivity(intent);
                    }
                    break;
                case "Quotation": {
                    Intent intent = new Intent(activity, QuotationMainActivity.class);
                    // The extra carries the key itself, for example "Quotation", not the label
                    // looked up from the database.
                    intent.putExtra("module_name", result[position]);
                    intent.putExtra("CREATE_TYPE", "CREATE_RECORD");
                    activity.startActivity(intent);
                    break;
                }

                case "Tag":
                    createTags();
                    break;

                case "Campaign": {
                    Intent intent = new Intent(activity, CampaignCreateActivity.class);
                    intent.putExtra("module_name", result[position]);
                    intent.putExtra("CREATE_TYPE", "CREATE_RECORD");
                    activity.startActivity(intent);
                    break;
                }

                default: {
                    Intent intent = new Intent(activity, DynamicCreateActivity.class);
                    // Any key not matched above is passed on as the module name, so the dynamic
                    // create screen must know that module.
                    intent.putExtra("module_name", result[position]);
                    intent.putExtra("CREATE_TYPE", "CREATE_RECORD");
                    activity.startActivity(intent);
                    break;
                }
            }
        });
        return rowView;
    }


    /**
     * Shows the tag popup. A non-empty result is saved to the email-list database and confirmed
     * with a toast, an empty result is dropped without feedback, and an error message is shown in
     * a dialog.
     */
    private void createTags() {

        if(activity!=null){
            DBEmailList dbEmailList = DBEmailList.getInstance(activity);
            TagModuleConcept.CreateTagPOP(activity, new TagModuleConcept.CreateTagInterface() {
                @Override
                public void responseArray(ArrayList<HashMap<String, String>> mapArrayList) {
                    // Skips the insert and the toast when the popup returns no tags, so nothing is
                    // written for an empty list.
                    if(!mapArrayList.isEmpty()) {
                        dbEmailList.insertTagListFull(mapArrayList);
                        ToastMsgCustom.ShowSuccessMsg(activity, "Tag Created Successfully");
                    }
                }

                @Override
                public void errorMessage(String message) {
                    AlertDialogCustom.showDialog(activity, "" , message, "MESSAGE_ERROR_TYPE");
                }
            });
        }

    }

}
