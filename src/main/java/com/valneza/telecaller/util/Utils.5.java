package com.valneza.telecaller.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import com.valneza.telecaller.R;
import com.valneza.telecaller.APIServices.GetNumberDetail;
import com.valneza.telecaller.Actions.EmailComposeActivity;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.singleton.Background;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class Utils {

     private static MySharedPreference myPreference;

     private static DBDynamicForm db;

     private static String url;

     private static String id ="";

     private static String record_name="";

    public static void getNumberInfo(Context activity, String phone_number,String title){
        myPreference = MySharedPreference.getInstance(activity);
        url = myPreference.getData("LOGIN_URL");


        // Only "Create new" titles fetch number details first; "Add to" titles go straight to
        // addToCreate with an empty response.
        if (title.startsWith("Create new")) {
            AlertDialogCustom.showProgressDialog(activity,"Getting Details...");
            new GetNumberDetail().getInstance(activity).getTrueNumberDetails(activity, phone_number, new GetNumberDetail.VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    // The lookup callback may arrive off the main thread; dialogs and toasts must
                    // run on the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        AlertDialogCustom.dismissDialog(activity);
                        APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                    });
                }

                @Override
                public void onResponse(String message) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        if (!message.isEmpty() && !message.equals("null")) {
                            Background.deleteCache(activity);
                            JSONObject MainObject;
                            try {
                                MainObject = new JSONObject(message);
                                // The status value is compared with the boxed Integer 200, so a
                                // status sent as the string "200" does not match and nothing
                                // further happens.
                                if (MainObject.get("status").equals(200)) {
                                    if (MainObject.has("error_message")) {
                                        AlertDialogCustom.dismissDialog(activity);
                                        ToastMsgCustom.ShowErrorMsg(activity, MainObject.getString("error_message"));

                                    // The error message is shown, then the create or add flow
                                    // still opens without lookup details.
                                    addToCreate(activity, phone_number, title, "");
                                    } else {
                                        AlertDialogCustom.dismissDialog(activity);
                                        final JSONArray resultArray = MainObject.getJSONArray("result");
                                        if (resultArray.length() > 0) {
                                            // Each result entry starts its own create or add
                                            // screen, so several results open several activities.
                                            for (int i = 0; i < resultArray.length(); i++) {
                                                addToCreate(activity, phone_number, title, resultArray.getJSONObject(i).toString());
                                            }
                                        } else {
                                            ToastMsgCustom.ShowErrorMsg(activity, R.string.generic_error);

                                    addToCreate(activity, phone_number, title, "");
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                AlertDialogCustom.dismissDialog(activity);
                                ToastMsgCustom.ShowErrorMsg(activity, R.string.generic_error);

                                addToCreate(activity, phone_number, title, "");
                            }
                        } else {
                            AlertDialogCustom.dismissDialog(activity);
                            AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                        }

                    });
                }
            });
        }else {
            addToCreate(activity, phone_number, title,"");
        }

    }
    public static void OpenPopUpOptionMenu(Context activity, View optionView,String record_name,String Phone_number,String parent_type, String parent_id,View subView) {

        db = DBDynamicForm.getInstance(activity);

        ArrayList<String> tempModules = new ArrayList<>();

        tempModules.add("Ticket");
        tempModules.add("Lead");
        // Account and Contact entries are offered only when there is no current record name, since
        // with a record the choice relates a new Lead or Ticket to it.
        if (record_name.isEmpty()) {
            tempModules.add("Account");
            tempModules.add("Contact");
        }
        tempModules.add("RefreshMart");
        tempModules.add("Bulk");
        tempModules.add("B2c");


        ContextThemeWrapper Wrapper;
        Wrapper = new ContextThemeWrapper(activity, R.style.PopupMenuOverlapAnchor);

        PopupMenu popup = new PopupMenu(Wrapper, optionView, 8388611); //Gravity.START

        for (int i = 0; i < tempModules.size(); i++) {

            String temp = db.getModuleName(tempModules.get(i),"module_name","module_singular");
             // getModuleName returns an empty string for modules this instance does not have, and
             // those are skipped.
             if (!temp.equals("")) { // module not configured on this instance
                  popup.getMenu().add("Create new " + temp);
                  popup.getMenu().add("Add to " + temp);
              }

        }

        popup.setOnMenuItemClickListener(item -> {

            String StringTitle = item.getTitle().toString();

            // With a known record, a "Create new" choice creates a record related to the parent;
            // "Add to" choices, and all choices without a record, go through getNumberInfo.
            if (!record_name.isEmpty() && !StringTitle.startsWith("Add to ")) {
                if (Phone_number != null && !Phone_number.equals("")) {

                        // Strips the menu prefix to recover the singular module label, then maps
                        // it back to the internal module name.
                        String module = StringTitle.replaceAll("Create new ", "").replaceAll("Add to ", "");

                        String module_name = db.getModuleName(module,"module_singular","module_name");
                        Intent intent = new Intent(activity, DynamicCreateActivity.class);
                        intent.putExtra("module_name", module_name);
                        intent.putExtra("CREATE_TYPE", "RELATE_RECORD");
                        intent.putExtra("fromCallSMS", true);
                        intent.putExtra("parent_module", parent_type);
                        intent.putExtra("parent_id", parent_id);
                        intent.putExtra("parent_name", record_name);
                        // The table_name and parent_related_field extras are set only for Account
                        // and Contact parents; other parent types send neither.
                        if (parent_type.equals("Account")) {

                            if (module_name.equals("Lead")) {
                                intent.putExtra("table_name", "account_lead");
                            } else if (module_name.equals("Ticket")) {
                                intent.putExtra("table_name", "account_ticket");
                            }

                            intent.putExtra("parent_related_field", "account_id");
                        }
                        else if(parent_type.equals("Contact")) {
                            if (module_name.equals("Lead")) {
                                intent.putExtra("table_name", "contact_lead");
                            } else if (module_name.equals("Ticket")) {
                                intent.putExtra("table_name", "contact_ticket");
                            }

                            intent.putExtra("parent_related_field", "contact_id");
                        }

                        intent.putExtra("mobile", Phone_number);
                        // The context may not be an Activity, so a new task flag is needed to
                        // start the screen from it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);

                } else {
                    AlertDialogCustom.showDialogWithInterfaceMethods(activity, record_name, "Number not available in this record ...",
                            "MESSAGE_ERROR_TYPE", new AlertDialogCustom.AlertDialogSingleBtnClickListener() {
                                @Override
                                public void positiveClickListener() {
                                    AlertDialogCustom.dismissDialog(activity);
                                }
                            });
                }
            } else {

                Utils.getNumberInfo(activity, UniversalSingletons.Companion.escapeSpecialCharsFromNumber(Phone_number), StringTitle);

            }
            // subView is an overlay added through WindowManager; it is removed after any choice so
            // it does not stay on screen.
            if (subView != null) {
                WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(subView);
            }

            try {
                Map<String, Object> properties = new HashMap<>();
                properties.put("from", activity.getClass().getName());
                properties.put("phone_number", Phone_number);
                properties.put("parent_type", parent_type);
                properties.put("parent_id", parent_id);
                properties.put("record_name", record_name);
                properties.put("selected choice", StringTitle);
                UniversalSingletons.Companion.intercomEventCall(activity, "Lat-Call-create-pop-menu", properties);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returning false reports the click as not consumed.
            return false;
        });
        popup.show();

    }

    /**
     * response is either empty or one lookup result as JSON text; a missing expected key throws
     * JSONException, which is caught and logged, and no screen opens.
     */
    public static void addToCreate(Context activity, String phone_number, String title, String response) {

        try {
            String Account_email_address;
            String Account_Address = "";
            String Account_website = "";
            String Account_facebook = "";
            String Account_name = "";
            String module_name;

            // A null or empty title does nothing.
            if (title != null && !title.isEmpty()) {
                String module = title.replaceAll("Create new ", "").replaceAll("Add to ", "");

                module_name = DBDynamicForm.getInstance(activity).getModuleName(module, "module_singular", "module_name");


                ArrayList<HashMap<String, Object>> PhoneNumberMaps = new ArrayList<>();

                HashMap<String, Object> phone_mobile = new HashMap<>();
                phone_mobile.put("phone_number", phone_number);
                phone_mobile.put("primary", true);
                phone_mobile.put("invalid", false);
                phone_mobile.put("unsubscribed", false);
                PhoneNumberMaps.add(phone_mobile);

                if (!response.isEmpty()) {
                    final JSONObject resultObject = new JSONObject(response);

                    ArrayList<HashMap<String, Object>> EmailAddress = new ArrayList<>();

                    HashMap<String, Object> email = new HashMap<>();
                    Account_email_address = resultObject.getString("email");
                    // The lookup service's "NA" is stored as an empty email address.
                    email.put("email_address", (Account_email_address.equals("NA") ? "" : Account_email_address));
                    email.put("primary", true);
                    email.put("invalid", false);
                    email.put("unsubscribed", false);
                    EmailAddress.add(email);

                    if (title.contains("Create new")) {
                        Intent intent = new Intent(activity, DynamicCreateActivity.class);

                        intent.putExtra("module_name", module_name);

                        intent.putExtra("CREATE_TYPE", "IMPORT_RECORD");

                        intent.putExtra("phone_mobile", PhoneNumberMaps);
                        intent.putExtra("email", EmailAddress);

                        Account_name = resultObject.getString("name");
                        Account_website = resultObject.getString("website");
                        Account_Address = resultObject.getString("address");
                        Account_facebook = resultObject.getString("facebook");

                        intent.putExtra("true_name", Account_name);
                        intent.putExtra("true_website", Account_website);
                        intent.putExtra("true_address", Account_Address);
                        intent.putExtra("true_facebook", Account_facebook);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);


                    } else if (title.contains("Add to ")) {
                        Intent intent = new Intent(activity, RecordsListActivity.class);
                        intent.putExtra("LIST_TYPE", "SELECT_LIST");
                        intent.putExtra("relate_module", module_name);

                        // The list screen cannot take the number directly, so it is put on the
                        // clipboard for the user to paste.
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("phone_mobile", phone_number);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        ToastMsgCustom.ShowInfoMsg(activity, "Number copied to clipboard");
                    }
                } else {
                    if (title.contains("Create new")) {
                        Intent intent = new Intent(activity, DynamicCreateActivity.class);

                        intent.putExtra("module_name", module_name);

                        intent.putExtra("CREATE_TYPE", "IMPORT_RECORD");

                        intent.putExtra("phone_mobile", PhoneNumberMaps);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);


                    } else if (title.contains("Add to ")) {
                        Intent intent = new Intent(activity, RecordsListActivity.class);
                        intent.putExtra("LIST_TYPE", "SELECT_LIST");
                        intent.putExtra("relate_module", module_name);

                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("phone_mobile", phone_number);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        ToastMsgCustom.ShowInfoMsg(activity, "Number copied to clipboard");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showSettingsAlert(final Activity mContext) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        alertDialog.setTitle(mContext.getResources().getString(R.string.warning));

        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");


        // Opens the system location settings; nothing checks whether GPS was turned on afterwards.
        alertDialog.setPositiveButton("Settings", (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mContext.startActivity(intent);
        });

        alertDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        alertDialog.show();
    }
    public static void addReadMore(final Activity activity, final String text, final TextView textView) {

        myPreference = MySharedPreference.getInstance(activity);

        // Assumes text has at least 100 characters; a shorter text makes substring throw
        // StringIndexOutOfBoundsException, so callers must check the length first.
        String html = FromHtml.getHtmlBoldUnderLine(text.substring(0, 100), false, false) + " ...Read More";
        SpannableString ss = new SpannableString(html);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                addReadLess(activity, text, textView);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(activity,myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            }
        }, ss.length() - 10, ss.length(), 33);
        if (textView.getTag(R.id.view_type) != null && textView.getTag(R.id.view_type).toString().equals("comment")) {
            String module_name = (textView.getTag(R.id.relate_module) != null) ? String.valueOf(textView.getTag(R.id.relate_module)) : "";
            String record_id = (textView.getTag(R.id.record_id) != null) ? String.valueOf(textView.getTag(R.id.record_id)) : "";
            String record_name = (textView.getTag(R.id.record_name) != null) ? String.valueOf(textView.getTag(R.id.record_name)) : "";
            ss = LinkifyOnComment(activity, ss, text, module_name, record_id, record_name);
        }

        textView.setLinksClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ss);

    }
    /**
     * Returns ss unchanged when activity is null or splitting fails; otherwise adds click spans
     * for emails, URLs and long phone numbers found in comment.
     */
    public static SpannableString LinkifyOnComment(Activity activity, SpannableString ss, String comment, String module_name, String record_id, String record_name) {
        if (activity == null) {
            return ss;
        }
        try {
            String[] Comment_splited_words;
            String[] Commnet_splited_lines = comment.split("\\r?\\n");
            if (Commnet_splited_lines != null) {
                for (String line : Commnet_splited_lines) {
                    Comment_splited_words = line.split(" ");
                    if (Comment_splited_words != null) {
                        for (String Commnet_splited_word : Comment_splited_words) {
                            // Phone matches are linked only when at least 10 characters long,
                            // which keeps short numbers such as counts or years from becoming dial
                            // links.
                            if (Commnet_splited_word.matches(Patterns.EMAIL_ADDRESS.toString()) || ((Commnet_splited_word.matches(Patterns.PHONE.toString())) && (Commnet_splited_word.length() >= 10)) || Commnet_splited_word.matches(Patterns.WEB_URL.toString())) {

                                    String finalCommnet_splited_word_final;
                                    // indexOf finds the first occurrence in the whole comment, so
                                    // a word that appears twice always links its first position,
                                    // and the span offsets assume ss starts with the same
                                    // characters as comment.
                                    int startPos = comment.indexOf(Commnet_splited_word);
                                    int endPos = startPos + (Commnet_splited_word.length());
                                    if ((Commnet_splited_word.matches(Patterns.PHONE.toString())) && (Commnet_splited_word.length() >= 10)) {
                                        try {
                                            finalCommnet_splited_word_final = Utils.ApplyMaskingIfConfigured(activity, Commnet_splited_word.trim().length(), Commnet_splited_word,"MASK_PHONE_NUMBER");
                                        }catch(Exception e){
                                            e.printStackTrace();
                                            finalCommnet_splited_word_final = Commnet_splited_word;
                                        }
                                    } else if (Commnet_splited_word.matches(Patterns.EMAIL_ADDRESS.toString())) {
                                        try {
                                            finalCommnet_splited_word_final = Utils.ApplyMaskingIfConfigured(activity, Commnet_splited_word.trim().length(), Commnet_splited_word,"MASK_EMAIL_ADDRESS");
                                        }catch(Exception e){
                                            e.printStackTrace();
                                            finalCommnet_splited_word_final = Commnet_splited_word;
                                        }
                                    } else
                                        finalCommnet_splited_word_final = Commnet_splited_word;

                                    String finalCommnet_splited_word_final1 = finalCommnet_splited_word_final;
                                    ss.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            // The click re-tests the possibly masked text, so a
                                            // masked number or address that no longer matches its
                                            // pattern falls through and the click does nothing.
                                            if ((finalCommnet_splited_word_final1.matches(Patterns.PHONE.toString())) && (finalCommnet_splited_word_final1.length() >= 10)) {
                                                ClickToDialPhone(activity, finalCommnet_splited_word_final1, Commnet_splited_word,"","");
                                            } else if (finalCommnet_splited_word_final1.matches(Patterns.WEB_URL.toString())) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                if (!finalCommnet_splited_word_final1.startsWith("http")) {
                                                    intent.setData(Uri.parse("https://" + finalCommnet_splited_word_final1));
                                                } else {
                                                    intent.setData(Uri.parse(Commnet_splited_word));
                                                }
                                                activity.startActivity(intent);
                                            } else if (finalCommnet_splited_word_final1.matches(Patterns.EMAIL_ADDRESS.toString())) {
                                                // myPreference is the static field set by
                                                // addReadMore or addReadLess; calling this directly
                                                // before either has run leaves it null and the click
                                                // throws.
                                                if (myPreference.getBooleanData("ISEMPTY")) {
                                                    Intent i = new Intent(activity, EmailComposeActivity.class);
                                                    i.putExtra("to_email", Commnet_splited_word);
                                                    i.putExtra("module_name", module_name);
                                                    i.putExtra("parent_id", record_id);
                                                    i.putExtra("field_text", record_name);
                                                    i.putExtra("Type", "CREATE_RECORD");
                                                    activity.startActivity(i);
                                                } else {
                                                    IntentActions.Companion.sendMailUsingGmailAPP(activity, Commnet_splited_word, "", "", "", "");

                                                }
                                            }
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            super.updateDrawState(ds);
                                            ds.setUnderlineText(true);
                                            ds.setColor(ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
                                        }
                                    }, startPos, endPos, 33);

                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ss;
    }

    public static void addReadLess(final Activity activity, final String text, final TextView textView) {
        if (activity == null) {
            return;
        }
        myPreference = MySharedPreference.getInstance(activity);

        // The label starts with two spaces; the 10 character span still covers only its end.
        String html = FromHtml.getHtmlBoldUnderLine(text, false, false) + "  ...Read Less";
        SpannableString ss = new SpannableString(html);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                addReadMore(activity, text, textView);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(activity, myPreference.getDataInt("THEME_COLOR_PRIMARY")));
            }
        }, ss.length() - 10, ss.length(), 33);
        if (textView.getTag(R.id.view_type) != null && textView.getTag(R.id.view_type).toString().equals("comment")) {
            String module_name = (textView.getTag(R.id.relate_module) != null) ? String.valueOf(textView.getTag(R.id.relate_module)) : "";
            String record_id = (textView.getTag(R.id.record_id) != null) ? String.valueOf(textView.getTag(R.id.record_id)) : "";
            String record_name = (textView.getTag(R.id.record_name) != null) ? String.valueOf(textView.getTag(R.id.record_name)) : "";
            ss = LinkifyOnComment(activity, ss, text, module_name, record_id, record_name);
        }
        textView.setText(ss);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /* Cuts the text after maxLine lines and appends a clickable expand/collapse label */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        // The tag keeps the full untruncated text from the first call; later calls reuse it, so
        // the expand and collapse clicks restore the original, not the cut text.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                // The listener removes itself on its first layout pass, so the truncation runs
                // once per call and setting the text below does not start it again.
                obs.removeGlobalOnLayoutListener(this);
                String text;
                int lineEndIndex;
                if (maxLine == 0) {
                    lineEndIndex = tv.getLayout().getLineEnd(0);
                    // Drops expandText.length() - 1 characters from the end of the first line so
                    // that ".... " plus the label still fits on that line.
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + ".... " + expandText;
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + ".... " + expandText;
                } else {
                    lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                }
                tv.setText(text);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(
                        addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, expandText,
                                viewMore), TextView.BufferType.SPANNABLE);
            }
        });

    }
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        // If the label was not kept in the text, no span is added and the text is returned without
        // a click target.
        if (str.contains(spanableText)) {
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        // maxLine -1 takes the last branch in the layout listener, showing every
                        // line followed by the "View Less" label.
                        makeTextViewResizable(tv, -1, "View Less", false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        // Collapses back to 5 lines with a "View More" label, toggling the
                        // viewMore flag.
                        makeTextViewResizable(tv, 5, "View More", true);
                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

}
