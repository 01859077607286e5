package com.valneza.telecaller.convertLead;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import com.valneza.telecaller.R;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ConvertLeadFragment extends Fragment {

    private MySharedPreference myPreference;
    private LinearLayout linear_create;
    private LinearLayout.LayoutParams params;
    private List<View> allViews;
    private String Module_key,time;

    private DBDynamicForm db;
    private ActivityResultLauncher<Intent> resultLauncher;


    /**
     * Adds one checkbox field to linear_create. Its tags hold the field name, access, type and
     * mapping, for reading back when the form is collected.
     */
    public void createCheckBox(String accountName, String AccountName_uppercase, boolean enable,
                                        String type, String mandate_status,String mapping, String fieldAccess) {

        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setId(View.generateViewId());
        checkBox.setText(FromHtml.getHtmlBoldUnderLine(AccountName_uppercase, false, false));
        checkBox.setTag(R.id.name, accountName);
        checkBox.setTag(R.id.fieldAccess, fieldAccess);
        checkBox.setTag(R.id.view_type, type);
        checkBox.setTag(R.id.mapping,mapping);
        checkBox.setPadding(0, 6, 0, 6);
        checkBox.setEnabled(enable);
        Utils.generalizeFont(checkBox, getActivity());
        // A mandate_status of "1" pre-ticks the box; an empty or any other value leaves it
        // unticked. A null value would throw here.
        if (!mandate_status.isEmpty()) {
            if (mandate_status.equals("1")) {
                checkBox.setChecked(true);
            }
        }

        // The "sel_acc_checkbox" control is drawn but kept out of allViews, so it is never
        // collected as a form field.
        if (!accountName.equals("sel_acc_checkbox")) {
            allViews.add(checkBox);
        }
        linear_create.addView(checkBox, params);

    }

    /**
     * Builds a relate field with two alternate inputs: free text to create a new record, or a
     * non-editable picker that opens RecordsListActivity to choose an existing one. The checkbox
     * switches between them.
     */
    private void createTextRelationshipLayout(String view_id, String label, String view_type, boolean enable, String module_name_key_data,
                                                      String table_name, String record_id,String AccountName,String childModule,String mandatory_status,String mapping,String chidModuleLabel,String fieldAccess) {

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setTag(R.id.name, view_id);
        linearLayout.setTag(R.id.fieldAccess, fieldAccess);
        linearLayout.setTag(R.id.view_type, view_type);
        linearLayout.setTag(R.id.relate_module, module_name_key_data);
        linearLayout.setTag(R.id.mapping,mapping);

        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setId(View.generateViewId());
        checkBox.setText("Select Existing " + db.getModuleName(module_name_key_data,"module_name","module_singular"));
        checkBox.setTag(R.id.name, view_id);
        checkBox.setTag(R.id.fieldAccess, fieldAccess);
        checkBox.setTag(R.id.view_type, view_type);
        checkBox.setTag(R.id.mapping,mapping);
        checkBox.setEnabled(enable);
        Utils.generalizeFont(checkBox, getActivity());

        EditText text = new EditText(getActivity());
        text.setId(View.generateViewId());
        text.setTag(R.id.view_type, view_type);
        text.setTag(R.id.name, view_id);
        text.setTag(R.id.fieldAccess, fieldAccess);
        text.setTag(R.id.record_id, record_id);
        text.setTag(R.id.relate_module, module_name_key_data);
        text.setTag(R.id.table_name, table_name);
        text.setTag(R.id.mapping,mapping);
        Utils.generalizeFont(text, getActivity());
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        text.setTextSize(16.0f);
        SetColorOnEdittextPlat(text);

        EditText text2 = new EditText(getActivity());
        text2.setId(View.generateViewId());
        text2.setTag(R.id.name, view_id);
        text2.setTag(R.id.fieldAccess, fieldAccess);
        text2.setTag(R.id.view_type, view_type);
        text2.setTag(R.id.record_id, record_id);
        text2.setTag(R.id.relate_module, module_name_key_data);
        text2.setTag(R.id.table_name, table_name);
        text2.setTag(R.id.mapping,mapping);
        // TYPE_NULL with no focus keeps the keyboard from opening, so a tap only runs the click
        // listener that opens the list.
        text2.setInputType(InputType.TYPE_NULL);
        text2.setFocusable(false);
        Utils.generalizeFont(text2, getActivity());
        text2.setTextSize(16.0f);
        SetColorOnEdittextPlat(text2);
        text2.setCompoundDrawablesWithIntrinsicBounds(null, null, new IconicsDrawable(getActivity())
                .icon(FontAwesome.Icon.faw_angle_right)
                .colorRes(R.color.cardview_separator).sizeDp(10), null);

        TextInputLayout titleWrapper = new TextInputLayout(getActivity());
        titleWrapper.setId(View.generateViewId());
        titleWrapper.setTag(R.id.name, view_id);
        titleWrapper.setTag(R.id.fieldAccess, fieldAccess);
        titleWrapper.setTag(R.id.view_type, view_type);
        titleWrapper.setTag(R.id.table_name, table_name);
        titleWrapper.setTag(R.id.record_id, record_id);
        titleWrapper.setTag(R.id.relate_module, module_name_key_data);
        titleWrapper.setTag(R.id.mapping,mapping);

        // Both hints read the same "required" flag from the Module_key + "convert_lead" table, so
        // the free-text and picker variants always show the same label, with " *" appended only
        // when the flag is "1".
        String CheckRequiredTb = Module_key + "convert_lead";
        String getRequiredAccountTb = db.getQueryResult(CheckRequiredTb, "required", view_id);
        if (getRequiredAccountTb.equals("1")) {
            titleWrapper.setHint(label+" *");
        } else {
            titleWrapper.setHint(label);
        }

        titleWrapper.addView(text);
        titleWrapper.setEnabled(enable);

        TextInputLayout titleWrapper2 = new TextInputLayout(getActivity());
        titleWrapper2.setId(View.generateViewId());
        titleWrapper2.setTag(R.id.name, view_id);
        titleWrapper2.setTag(R.id.fieldAccess, fieldAccess);
        titleWrapper2.setTag(R.id.table_name, table_name);
        titleWrapper2.setTag(R.id.record_id, record_id);
        titleWrapper2.setTag(R.id.relate_module, module_name_key_data);
        titleWrapper2.setTag(R.id.mapping,mapping);

        String CheckRequiredTb2 = Module_key + "convert_lead";
        String getRequiredAccountTb2 = db.getQueryResult(CheckRequiredTb2, "required", view_id);
        if (getRequiredAccountTb2.equals("1")) {
            titleWrapper2.setHint(label+" *");
        } else {
            titleWrapper2.setHint(label);
        }

        titleWrapper2.addView(text2);
        titleWrapper2.setEnabled(enable);

        linearLayout.addView(checkBox);
        linearLayout.addView(titleWrapper);
        linearLayout.addView(titleWrapper2);


        // A prefilled related record is shown only when this field relates to the child module and
        // a non-empty name was passed; it then ticks the checkbox so the picker field shows
        // instead of the free-text one.
        if (module_name_key_data.equals(childModule))
        if(titleWrapper2.getEditText() != null){
           if (AccountName != null && !AccountName.equals("")) {
                titleWrapper2.getEditText().setText(FromHtml.getHtmlBoldUnderLine(AccountName, false, false));
                checkBox.setChecked(true);
           }
        }

        // The initial visibility must match the checkbox state before the listener is attached,
        // because setChecked above fires no listener yet. Exactly one of the two wrappers is
        // visible at any time.
        if (checkBox.isChecked()) {
            text.setVisibility(View.GONE);
            titleWrapper.setVisibility(View.GONE);
            text2.setVisibility(View.VISIBLE);
            titleWrapper2.setVisibility(View.VISIBLE);
        } else {
            text2.setVisibility(View.GONE);
            titleWrapper2.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            titleWrapper.setVisibility(View.VISIBLE);
        }

        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                text.setVisibility(View.GONE);
                titleWrapper.setVisibility(View.GONE);
                text2.setVisibility(View.VISIBLE);
                titleWrapper2.setVisibility(View.VISIBLE);
            } else{
                text2.setVisibility(View.GONE);
                titleWrapper2.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                titleWrapper.setVisibility(View.VISIBLE);
            }
        });

        // Every value is read back from the view's tags rather than the method arguments, so the
        // tags set above must stay non-null; a null tag would throw on toString() here. The chosen
        // record comes back through resultLauncher.
        text2.setOnClickListener(view -> {
            String name = text2.getTag(R.id.name).toString();
            String recordId = text2.getTag(R.id.record_id).toString();
            String module = text2.getTag(R.id.relate_module).toString();
            String field_text = text2.getText().toString();

            Intent intent = new Intent(getActivity(), RecordsListActivity.class);
            intent.putExtra("relate_module", module);
            intent.putExtra("name", name);
            intent.putExtra("record_id", recordId);
            intent.putExtra("field_text", field_text);
            intent.putExtra("LIST_TYPE", "RELATE_LIST");

            resultLauncher.launch(intent);
        });

        // Only the outer container is added to allViews, so anything that walks allViews has to
        // dig into its children to tell which of the two fields is active.
        allViews.add(linearLayout);
        linear_create.addView(linearLayout, params);
    }

    /**
     * Builds a date field and a time field side by side, plus an icon to clear both. Both fields
     * share one view_id, so they hold a single datetime value.
     */
    public void createDateTimePicker(String view_id, String view_type, boolean enable, String select_date_value,
                                       String date_back, String cantselsectdate, String buselectdate,String mapping,String fieldAccess) {

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        // A weight sum of 2 with weight 1 on each wrapper splits the row evenly between date and
        // time; the clear icon takes no weight.
        LinearLayout.LayoutParams paramLayout1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
        layout.setWeightSum(2);
        layout.setLayoutParams(paramLayout1);
        layout.setTag(R.id.name, view_id);
        layout.setTag(R.id.fieldAccess, fieldAccess);
        layout.setTag(R.id.mapping, mapping);
        layout.setTag(R.id.view_type, view_type);

        EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        // Not focusable but clickable, so a tap opens the picker dialog instead of the keyboard.
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setTag(R.id.name, view_id);
        editText.setTag(R.id.fieldAccess, fieldAccess);
        editText.setTag(R.id.mapping, mapping);
        editText.setEnabled(enable);
        editText.setTag(R.id.view_type, view_type);
        editText.setTextSize(16.0f);
        Utils.generalizeFont(editText, getActivity());
        SetColorOnEdittextPlat(editText);

        TextInputLayout titleWrapper = new TextInputLayout(getActivity());
        titleWrapper.setTag(R.id.name, view_id);
        titleWrapper.setTag(R.id.fieldAccess, fieldAccess);
        titleWrapper.setTag(R.id.mapping, mapping);
        titleWrapper.setTag(R.id.view_type, view_type);
        titleWrapper.setId(View.generateViewId());
        titleWrapper.setHint("Date:");
        titleWrapper.setLayoutParams(new AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        EditText editText2 = new EditText(getActivity());
        editText2.setId(View.generateViewId());
        editText2.setFocusable(false);
        editText2.setClickable(true);
        editText2.setEnabled(enable);
        editText2.setTag(R.id.name, view_id);
        editText2.setTag(R.id.fieldAccess, fieldAccess);
        editText2.setTag(R.id.mapping, mapping);
        editText2.setTag(R.id.view_type, view_type);
        editText2.setTextSize(16.0f);
        Utils.generalizeFont(editText2, getActivity());
        SetColorOnEdittextPlat(editText2);

        // select_date_value is expected as "date,time". When the time part is missing, the current
        // device time is used. The time is stored in the shared field time, which createTimePicker
        // also reads.
        if (select_date_value != null && !select_date_value.isEmpty()) {
            List < String > datetimeList = Utils.ConvertStringToList(select_date_value, ",");

            if (datetimeList.size() > 1) {
                time = datetimeList.get(1);
            } else {
                // The fixed English locale keeps the "HH:mm:ss" digits ASCII, so Utility.getTime
                // can parse them with the same pattern.
                time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime().getTime());
            }
            editText.setText(Utility.Default_date_Format(getActivity(),datetimeList.get(0)));
            editText2.setText(Utility.getTime(getActivity(), time,"HH:mm:ss","CRM_TIME_FORMAT"));
        }

        TextInputLayout titleWrapper2 = new TextInputLayout(getActivity());
        titleWrapper2.setTag(R.id.name, view_id);
        titleWrapper2.setTag(R.id.fieldAccess, fieldAccess);
        titleWrapper2.setTag(R.id.view_type, view_type);
        titleWrapper2.setTag(R.id.mapping, mapping);
        titleWrapper2.setId(View.generateViewId());
        titleWrapper2.setHint("Time:");
        titleWrapper2.setLayoutParams(new AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ImageView imageView = new ImageView(getActivity());
        imageView.setId(View.generateViewId());
        imageView.setTag(R.id.name, "button_cancel");
        imageView.setTag(R.id.fieldAccess, fieldAccess);
        IconicsDrawable add = new IconicsDrawable(getActivity())
                .icon(CommunityMaterial.Icon.cmd_close)
                .colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(15);
        imageView.setImageBitmap(add.toBitmap());

        editText.setOnClickListener(view -> {
            Utils.SelectDateFragment frag = new Utils.SelectDateFragment(getActivity(), editText, editText2, layout,
                    view_id, Module_key, view_type, date_back, cantselsectdate, buselectdate);
            frag.show(getActivity().getSupportFragmentManager(), "DatePicker");
        });

        // The time can only be picked once a date is set; otherwise the date picker opens first.
        editText2.setOnClickListener(view -> {
            if (!editText.getText().toString().isEmpty()) {
                Utils.SelectTimeFragment frag = new Utils.SelectTimeFragment(getActivity(), editText2, layout,
                        view_id, date_back, cantselsectdate, buselectdate);
                frag.show(getActivity().getSupportFragmentManager(), "TimePicker");
            } else {
                Utils.SelectDateFragment frag = new Utils.SelectDateFragment(getActivity(), editText, editText2, layout,
                        view_id, Module_key, view_type, date_back, cantselsectdate, buselectdate);
                frag.show(getActivity().getSupportFragmentManager(), "DatePicker");
            }
        });

        titleWrapper.addView(editText);
        titleWrapper2.addView(editText2);
        layout.addView(titleWrapper);
        layout.addView(titleWrapper2);
        layout.addView(imageView);

        // The clear icon is shown only while at least one of date or time holds text. The watchers
        // below keep it in step as the user edits.
        if (editText.getText().toString().trim().isEmpty() && editText2.getText().toString().trim().isEmpty()) {
            imageView.setVisibility(View.GONE);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty date also clears a validation error left on the field, so the user
                // isn't blocked by a stale message.
                if (editText.getText().toString().trim().isEmpty()) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    titleWrapper.setErrorEnabled(false);
                    editText.setError(null);
                }
            }
        });

        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText2.getText().toString().trim().isEmpty()) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    titleWrapper2.setErrorEnabled(false);
                    titleWrapper2.setError(null);
                }
            }
        });

        // Clearing resets both fields and the "selected date" and "selected date TimeStamp"
        // preferences, which the picker dialogs use, so the next pick starts fresh.
        imageView.setOnClickListener(view -> {
            if (editText.getText().toString().equals("") && editText2.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(), "No Date and Time Selected.");
            } else {
                AlertDialogCustom.showQuestionDialog(this.getActivity(), getString(R.string.yes),
                        getString(R.string.no), "Confirmation", "Do you want to clear the selected date and time ?",
                        new AlertDialogCustom.AlertDialogClickListener() {
                            @Override
                            public void positiveClickListener() {
                                editText.setText("");
                                editText2.setText("");
                                myPreference.saveData("selected date TimeStamp", "");
                                myPreference.saveData("selected date", "");
                                imageView.setVisibility(View.GONE);
                                AlertDialogCustom.dismissDialog(getActivity());
                            }

                            @Override
                            public void negativeClickListener() {
                                AlertDialogCustom.dismissDialog(getActivity());
                            }
                        });
            }
        });

        // The edit texts are disabled above, but the wrappers and the clear icon also have to be
        // disabled here, or the field would still look and act editable.
        if (!enable) {
            titleWrapper.setEnabled(false);
            titleWrapper2.setEnabled(false);
            imageView.setEnabled(false);
        }
        allViews.add(layout);
        linear_create.addView(layout, params);
    }

    /**
     * Builds a single time field with a clear icon, laid out the same way as the datetime row.
     */
    public void createTimePicker(String view_id, String view_type, boolean enable, String select_date_value,
                                          String date_back, String cantselsectdate, String buselectdate,String mapping,String fieldAccess) {

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams paramLayout1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(paramLayout1);
        layout.setWeightSum(2);
        layout.setTag(R.id.name, view_id);
        layout.setTag(R.id.fieldAccess, fieldAccess);
        layout.setTag(R.id.view_type, view_type);
        layout.setTag(R.id.mapping,mapping);

        EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setEnabled(enable);
        editText.setTag(R.id.name, view_id);
        editText.setTag(R.id.fieldAccess, fieldAccess);
        editText.setTag(R.id.view_type, view_type);
        editText.setTag(R.id.mapping,mapping);
        editText.setTextSize(16.0f);
        SetColorOnEdittextPlat(editText);

        // The value shown comes from the shared field time, not from select_date_value, which is
        // only checked for being non-empty.
        if (select_date_value != null && !select_date_value.isEmpty()) {
            editText.setText(Utility.getTime(getActivity(), time,"HH:mm:ss","CRM_TIME_FORMAT"));
        }

        ImageView imageView = new ImageView(getActivity());
        imageView.setId(View.generateViewId());
        imageView.setTag(R.id.name, "button_cancel");
        imageView.setTag(R.id.fieldAccess, fieldAccess);
        IconicsDrawable add = new IconicsDrawable(getActivity())
                .icon(CommunityMaterial.Icon.cmd_close)
                .colorRes(Utils.getAttr(getActivity(), "colorPrimary")).sizeDp(15);
        imageView.setImageBitmap(add.toBitmap());

        TextInputLayout titleWrapper = new TextInputLayout(getActivity());
        titleWrapper.setTag(R.id.name, view_id);
        titleWrapper.setTag(R.id.fieldAccess, fieldAccess);
        titleWrapper.setTag(R.id.view_type, view_type);
        titleWrapper.setTag(R.id.mapping,mapping);
        titleWrapper.setId(View.generateViewId());
        titleWrapper.setHint("Time:");

        // This local params hides the field of the same name, so the row is added to linear_create
        // further down with this.params.
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 2f);
        titleWrapper.setLayoutParams(params);

        editText.setOnClickListener(view -> {
            Utils.SelectTimeFragment frag = new Utils.SelectTimeFragment(getActivity(), editText, layout,
                    view_id, date_back, cantselsectdate, buselectdate);
            frag.show(getActivity().getSupportFragmentManager(), "TimePicker");
        });

        titleWrapper.addView(editText);
        layout.addView(titleWrapper);
        layout.addView(imageView);

        if (editText.getText().toString().trim().isEmpty()) {
            imageView.setVisibility(View.GONE);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getText().toString().trim().isEmpty()) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    titleWrapper.setErrorEnabled(false);
                    editText.setError(null);
                }
            }
        });

        imageView.setOnClickListener(view -> {
            if (editText.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(), "No Time Selected.");
            } else {
                AlertDialogCustom.showQuestionDialog(this.getActivity(), getString(R.string.yes),
                        getString(R.string.no), "Confirmation", "Do you want to clear the selected time ?",
                        new AlertDialogCustom.AlertDialogClickListener() {
                            @Override
                            public void positiveClickListener() {
                                editText.setText("");
                                // Resetting the shared time keeps a later picker built from time
                                // from showing the cleared value.
                                time = "";
                                imageView.setVisibility(View.GONE);
                                AlertDialogCustom.dismissDialog(getActivity());
                            }

                            @Override
                            public void negativeClickListener() {
                                AlertDialogCustom.dismissDialog(getActivity());

                            }
                        });
            }
        });

        if (!enable) {
            titleWrapper.setEnabled(false);
            imageView.setEnabled(false);
        }
        allViews.add(layout);
        // this.params is the fragment-wide layout used for every row.
        linear_create.addView(layout, this.params);

    }


}
