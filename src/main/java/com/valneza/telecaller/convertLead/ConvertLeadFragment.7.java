package com.valneza.telecaller.convertLead;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.DynamicModuleSelectActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ItemsSelectedListPOP;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.valneza.telecaller.util.ValidateDependentFields;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConvertLeadFragment extends Fragment {

    private AccountDataSet account_data_interface;

    private HashMap<String, Double> map;
    private LinearLayout linear_create;
    private MySharedPreference myPreference;
    private LinearLayout.LayoutParams params;
    private String Module_key;
    private DBDynamicForm db;
    private final HashMap<String, String> SpinnerFieldAndValues;
    private final ArrayList<String> invokeDependencyAppliedFieldsList;
    private List<View> allViews;
    private String RecordAssignedUserID;
    private final HashMap<String, HashMap<String, String>> spinnerHashmap = new HashMap<>();
    private ActivityResultLauncher<Intent> resultLauncher;

    public void createDatePicker(String Field_id, String type, boolean mendatory, String date_value, String back_date, String disableFuture, String disableRange, String DOMMapping, String fieldAccess) {
        LinearLayout linear_date = new LinearLayout(getActivity());
        linear_date.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linear_date.setLayoutParams(lparams);
        linear_date.setWeightSum(2);
        linear_date.setTag(R.id.name, Field_id);
        linear_date.setTag(R.id.fieldAccess, fieldAccess);
        linear_date.setTag(R.id.mapping, DOMMapping);
        linear_date.setTag(R.id.view_type, type);

        EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        // The field is not focusable, so the keyboard never opens. Dates come only from the picker
        // launched on click.
        editText.setFocusable(false);
        editText.setClickable(true);
        // Despite its name, the mendatory flag controls whether the date field is editable. The
        // wrapper and the clear button below are toggled by it as well.
        editText.setEnabled(mendatory);

        editText.setTag(R.id.name, Field_id);
        Utils.generalizeFont(editText, getActivity());
        editText.setTag(R.id.fieldAccess, fieldAccess);
        editText.setTag(R.id.view_type, type);
        editText.setTag(R.id.mapping, DOMMapping);
        editText.setTextSize(16);
        SetColorOnEdittextPlat(editText);
        if (date_value != null && !date_value.isEmpty()) {
            editText.setText(Utility.Default_date_Format(getActivity(), date_value));
        }
        ImageView cls_btn = new ImageView(getActivity());
        cls_btn.setId(View.generateViewId());
        cls_btn.setTag(R.id.name, "button_cancel");
        cls_btn.setTag(R.id.fieldAccess, fieldAccess);


        IconicsDrawable icon_close = new IconicsDrawable(getActivity())
                .icon(CommunityMaterial.Icon.cmd_close)
                .colorRes(Utils.getAttr(getActivity(), "colorPrimary"))
                .sizeDp(15);
        Bitmap bitmap = icon_close.toBitmap();
        cls_btn.setImageBitmap(bitmap);

        TextInputLayout titleWrapper = new TextInputLayout(getActivity());
        titleWrapper.setTag(R.id.name, Field_id);
        titleWrapper.setTag(R.id.fieldAccess, fieldAccess);
        titleWrapper.setTag(R.id.view_type, type);
        titleWrapper.setTag(R.id.mapping, DOMMapping);
        titleWrapper.setId(View.generateViewId());
        titleWrapper.setHint("Date:");
        titleWrapper.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        editText.setOnClickListener(v -> {
            DialogFragment newFragment = new Utils.SelectDateFragment(getActivity(), editText, editText, linear_date, Field_id, Module_key, type, back_date, disableFuture, disableRange);
            newFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");
        });
        titleWrapper.addView(editText);
        linear_date.addView(titleWrapper);
        linear_date.addView(cls_btn);
        // The clear button shows only while a date is present. The watcher below keeps it in step,
        // and any new date also clears a previous error.
        if (editText.getText().toString().trim().isEmpty()) {
            cls_btn.setVisibility(View.GONE);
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
                    cls_btn.setVisibility(View.GONE);
                } else {
                    cls_btn.setVisibility(View.VISIBLE);
                    titleWrapper.setErrorEnabled(false);
                    editText.setError(null);
                }
            }
        });
        cls_btn.setOnClickListener(v -> {
            if (editText.getText().toString().equals("")) {
                ToastMsgCustom.ShowWarningMsg(getActivity(), "No Date Selected.");
            } else {

                AlertDialogCustom.showQuestionDialog(getActivity(), getString(R.string.yes), getString(R.string.no),
                        "Confirmation","Do you want to clear the selected date ?",
                        new AlertDialogCustom.AlertDialogClickListener() {
                            @Override
                            public void positiveClickListener() {
                                // Clearing the text fires the watcher, which hides the button
                                // again. The explicit hide keeps this independent of that.
                                editText.setText("");
                                cls_btn.setVisibility(View.GONE);
                                AlertDialogCustom.dismissDialog(getActivity());
                            }

                            @Override
                            public void negativeClickListener() {
                                AlertDialogCustom.dismissDialog(getActivity());
                            }
                        });


            }
        });
        titleWrapper.setEnabled(mendatory);
        cls_btn.setEnabled(mendatory);
        // Every created field is recorded in allViews, which the dependency checks scan. It is
        // also appended to the form container in creation order.
        allViews.add(linear_date);
        linear_create.addView(linear_date, params);
    }

    public void createTextInputLayout(final String Field_id, String Label_value, String type, boolean Write_Access_flg, String data, String max_values, final String DOMMapping, String fieldAccess) {
        EditText editText = new EditText(getActivity());
        Utils.generalizeFont(editText,getActivity());
        editText.setId(View.generateViewId());
        editText.setTag(R.id.name, Field_id);
        editText.setTag(R.id.fieldAccess, fieldAccess);
        editText.setTag(R.id.mapping, DOMMapping);
        editText.setTag(R.id.view_type, type);
        editText.setTag(R.id.display_label, Label_value);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setTextSize(16);
        Utils.generalizeFont(editText, getActivity());
        SetColorOnEdittextPlat(editText);
        // A data value of "0" is treated like an empty one and leaves the field blank. This also
        // blanks a numeric field whose real value is zero.
        if (!data.isEmpty() && !data.equals("0")) {
            editText.setText(FromHtml.getHtmlBoldUnderLine(data, false,false));
        }
        switch (type) {
            case "phone":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "number":
            case "currency":
            case "decimal":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                if (max_values != null && !max_values.isEmpty()) {
                    // max_values caps the character count, not the numeric value. For example, "5"
                    // allows "12.34" but not "123.45". A non-numeric max_values throws
                    // NumberFormatException.
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(max_values))});
                }
                break;
            case "text":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            case "address":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
            case "email":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "time":
            case "date":
                editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                break;
            case "password":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case "url":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
        }
        TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        textInputLayout.setTag(R.id.name, Field_id);
        textInputLayout.setTag(R.id.fieldAccess, fieldAccess);
        textInputLayout.setTag(R.id.view_type, type);
        textInputLayout.setTag(R.id.mapping, DOMMapping);
        textInputLayout.setId(View.generateViewId());
        textInputLayout.setTag(R.id.display_label,Label_value);
        // A field is marked required when the convert-lead form entry for this module has required
        // equal to "1". The marker is an asterisk appended to the hint.
        if (db.getQueryResult(Module_key+"convert_lead", "required", Field_id).equals("1")) { textInputLayout.setHint(Label_value+" *");}
        else { textInputLayout.setHint(Label_value); }
        editText.setEnabled(Write_Access_flg);
        textInputLayout.setEnabled(Write_Access_flg);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Edits to the Account name are passed to the host as they are typed, with an
                // empty second argument.
                if(Field_id.equals("name") && Module_key.equals("Account")){
                   account_data_interface.Account_Data(editText.getText().toString(),"");
                }
            }
        });
        textInputLayout.addView(editText);
        allViews.add(textInputLayout);
        linear_create.addView(textInputLayout, params);
    }

    /**
     * This tints the underline of an EditText with the faint colour so that generated fields look
     * alike.
     */
    private void SetColorOnEdittextPlat(EditText editText) {
        ViewCompat.setBackgroundTintList(editText,
                ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.faint)));
    }

    public void CreateSearchableSpinner(final String Field_id, final String Label_value, final ArrayList<String> dom_key,
                                         boolean Write_Access_flg, String VisibilityFieldAccess, final String data, String dom_name, String module_name, final String DOM_Mapping) {

        final EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        editText.setTag(R.id.name, Field_id);
        editText.setTag(R.id.dom_name, dom_name);
        Utils.generalizeFont(editText,getActivity());
        editText.setTag(R.id.display_label, Label_value);
        editText.setTag(R.id.view_type, "select");
        editText.setTag(R.id.fieldAccess, VisibilityFieldAccess);
        editText.setTag(R.id.parent_dependent, "false");
        editText.setTag(R.id.mapping, DOM_Mapping);
        editText.setTag(R.id.record_id, dom_key);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setTextSize(16);
        // TYPE_NULL overrides the input type set just above. Together with being unfocusable, this
        // means values can only come from the popup list.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setFocusable(false);

        SetColorOnEdittextPlat(editText);
        editText.setOnLongClickListener(v -> false);
        editText.setLongClickable(false);
        Drawable IcArrowDown = new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_sort_desc).colorRes(R.color.BlackLight).sizeDp(14);
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, IcArrowDown, null);
        editText.setCompoundDrawablePadding(4);
        TextInputLayout titleWrapper2 = new TextInputLayout(getActivity());
        titleWrapper2.setTag(R.id.name, Field_id);
        titleWrapper2.setTag(R.id.name, Field_id);
        titleWrapper2.setTag(R.id.dom_name, dom_name);
        titleWrapper2.setTag(R.id.display_label, Label_value);
        titleWrapper2.setTag(R.id.view_type, "select");
        titleWrapper2.setTag(R.id.fieldAccess, VisibilityFieldAccess);
        titleWrapper2.setTag(R.id.mapping, DOM_Mapping);
        titleWrapper2.setTag(R.id.parent_dependent, "false");
        titleWrapper2.setId(View.generateViewId());
        titleWrapper2.setEnabled(Write_Access_flg);
        editText.setEnabled(Write_Access_flg);
        if (db.getQueryResult(Module_key+"convert_lead", "required", Field_id).equals("1")) { titleWrapper2.setHint(Label_value+" *");}
        else { titleWrapper2.setHint(Label_value); }
        titleWrapper2.addView(editText);
        allViews.add(titleWrapper2);
        linear_create.addView(titleWrapper2, params);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change, including the programmatic default set below, runs the
                // dependency check for this field. Because the watcher is attached before
                // selectSpinnerValue, the initial value also triggers dependencies.
                SelectTypeFieldDependency(editText, editText.getTag(R.id.name).toString());
            }
        });

        // set default value of Spinner DOM
        String select_dom_value = "";
        // The default is the label for the given data key. With no data it falls back to the first
        // DOM key, and with neither it stays an empty string. An empty data string must not be
        // null here, since isEmpty is called on it.
        HashMap<String, String> def_dom_map = spinnerHashmap.get(Field_id);
        if (!data.isEmpty()) {
            select_dom_value = Utils.GetValueBasedOnDomKey(data, def_dom_map);
        } else if (dom_key != null && !dom_key.isEmpty() ) {
            select_dom_value = Utils.GetValueBasedOnDomKey(dom_key.get(0), def_dom_map);
        }
        selectSpinnerValue(editText, select_dom_value);

        HashMap<String, Boolean> spinStringBooleanHashMap = db.GetDomEnable(Module_key, Field_id, dom_name);
        editText.setOnClickListener(v -> {
            LinkedHashMap<String, String> dom_map;
            ArrayList<String> dom_key_arr;
            // The key list stored on the view takes precedence over the one passed in. When it is
            // present, dependency logic that replaced the tag changes what the picker offers.
            if(editText.getTag(R.id.record_id) != null){
                dom_key_arr = (ArrayList<String>) editText.getTag(R.id.record_id);
            }else{ dom_key_arr = dom_key; }
            String list_type = "single-choice";
            dom_map = Utils.Retrieved_DomValue(getActivity(), dom_key_arr, dom_name, module_name);
            ArrayList<String> dom_value_arr = Utils.GetListFromMap(dom_map);
            ItemsSelectedListPOP.Items_Selected_List_POP(getActivity(), list_type,editText.getTag(R.id.display_label).toString(), dom_value_arr,
                    dom_key_arr, spinStringBooleanHashMap, selected_keys -> {
                        editText.requestFocus();
                        // Single-choice lists should return at most one entry. If several arrive,
                        // the last entry's value wins. The stored key list is set again so later
                        // opens reuse it.
                        if (selected_keys.size() > 0) {
                            for (Map.Entry<String, String> entry : selected_keys.entrySet()) {
                                selectSpinnerValue(editText,entry.getValue());
                                editText.setTag(R.id.record_id,dom_key_arr);
                            }
                        }
                    });
        });
    }

    private void SelectTypeFieldDependency(EditText editText, String Field_id) {
        // A pending value queued for this field is applied only once the field is marked as parent
        // dependent with the literal "true". After that it is removed, so it applies only once.
        if (!SpinnerFieldAndValues.isEmpty()) {
            if (SpinnerFieldAndValues.containsKey(Field_id)) {
                if(editText.getTag(R.id.parent_dependent)!=null){
                    String parent_dependent = editText.getTag(R.id.parent_dependent).toString();
                    if(!parent_dependent.equals("null") && parent_dependent.equals("true")){
                        // set selected value for dependent spinner or dynamic dom
                        selectSpinnerValue(editText,SpinnerFieldAndValues.get(Field_id));
                        SpinnerFieldAndValues.remove(Field_id);

                    }
                }
            }
        }
        String text = editText.getText().toString();
        if (!spinnerHashmap.isEmpty()) {
            if (spinnerHashmap.containsKey(Field_id)) {
                HashMap<String, String> map = spinnerHashmap.get(Field_id);
                if (map != null && !map.isEmpty()) {
                    // The displayed label is mapped back to its DOM key. Labels with no matching
                    // key, such as an empty string, skip the dependency check.
                    String key = Utils.GetKeyBasedOnDomValue(text, map);
                    if (key != null) {
                        boolean isDependencyExist = ValidateDependentFields.CheckDependencyOnCreate(getActivity(), allViews, Module_key,
                                Field_id, key, RecordAssignedUserID);
                        if (isDependencyExist) {
                            // Each field is recorded once in the list of fields whose dependencies
                            // were applied, so repeated selections do not add duplicates.
                            if (!invokeDependencyAppliedFieldsList.contains(Field_id)) {
                                invokeDependencyAppliedFieldsList.add(Field_id);
                            }
                        }
                    }
                }
            }
        }
    }

    private void selectSpinnerValue(EditText editText, String myString) {
        editText.setText(myString);
    }

    private void createFlexRelateTextInputLayout(final String Field_id, String Label_Value, String text, final String view_type, String module_name,
                                                    String dom_name, boolean Write_Access_flg, String VisibilityFieldAccess, String value,String relate,String DOM_Mapping) {
        LinearLayout flex_layout = new LinearLayout(getActivity());
        flex_layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
        flex_layout.setLayoutParams(lparams);
        flex_layout.setWeightSum(2);
        flex_layout.setTag(R.id.name, Field_id);
        flex_layout.setTag(R.id.view_type, view_type);
        flex_layout.setTag(R.id.fieldAccess, VisibilityFieldAccess);

        TextView textView_module = new TextView(getActivity());
        Utils.generalizeFont(textView_module,getActivity());
        textView_module.setId(View.generateViewId());
        textView_module.setTag(R.id.view_type, view_type);
        textView_module.setTag(R.id.name, Field_id);
        textView_module.setTag(R.id.table_name, "");
        textView_module.setTag(R.id.record_id, "");
        textView_module.setTag(R.id.relate_module, module_name);
        textView_module.setTag(R.id.relate, relate);
        textView_module.setTag(R.id.dom_name,dom_name);
        textView_module.setTag(R.id.display_label,Label_Value);
        textView_module.setTag(R.id.mapping, DOM_Mapping);
        textView_module.setTag(R.id.fieldAccess, VisibilityFieldAccess);

        textView_module.setFocusable(false);
        textView_module.setClickable(true);
        textView_module.setEnabled(Write_Access_flg);
        textView_module.setMaxLines(1);
        textView_module.setSingleLine(true);
        textView_module.setEllipsize(TextUtils.TruncateAt.END);
        textView_module.setPadding(0, 8, 0, 8);
        int colorinstance = ContextCompat.getColor(getActivity(), myPreference.getDataInt("THEME_COLOR_PRIMARY"));
        int red = Color.red(colorinstance);
        int green = Color.green(colorinstance);
        int blue = Color.blue(colorinstance);
        // The theme primary colour is reused at alpha 50 out of 255, about 20% opacity, as the
        // module chip's background tint.
        int lightPrimary = Color.argb(50, red, green, blue);
        textView_module.setBackground(Utils.setDrawableColor(getActivity(), R.drawable.simple_border_primary_light, lightPrimary));

        textView_module.setTextSize(14);
        textView_module.setGravity(Gravity.CENTER_HORIZONTAL);
        textView_module.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        EditText editText = new EditText(getActivity());
        editText.setId(View.generateViewId());
        Utils.generalizeFont(editText,getActivity());
        editText.setTag(R.id.view_type, view_type);
        editText.setTag(R.id.name, Field_id);
        editText.setTag(R.id.table_name, "");
        editText.setTag(R.id.record_id, "");
        editText.setTag(R.id.relate_module, module_name);
        editText.setTag(R.id.relate, relate);
        editText.setHint("Select Record");
        editText.setTag(R.id.dom_name,dom_name);
        editText.setTag(R.id.display_label,Label_Value);
        editText.setTag(R.id.fieldAccess, VisibilityFieldAccess);

        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setSingleLine(true);
        editText.setEnabled(Write_Access_flg);
        editText.setMaxLines(1);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setTextSize(16);
        editText.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1)); //relate module text
        Drawable IcArrowRight = new IconicsDrawable(getActivity()).icon(FontAwesome.Icon.faw_angle_right).colorRes(R.color.cardview_separator).sizeDp(10);
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, IcArrowRight, null);
        editText.setCompoundDrawablePadding(4);


        TextInputLayout titleWrapper = new TextInputLayout(getActivity());
        titleWrapper.setTag(R.id.name, Field_id);
        titleWrapper.setTag(R.id.view_type, view_type);
        titleWrapper.setTag(R.id.relate_module, module_name);
        titleWrapper.setTag(R.id.table_name, "");
        titleWrapper.setTag(R.id.record_id, "");
        titleWrapper.setTag(R.id.relate, relate);
        titleWrapper.setTag(R.id.display_label, Label_Value);
        titleWrapper.setTag(R.id.mapping, DOM_Mapping);
        titleWrapper.setTag(R.id.fieldAccess, VisibilityFieldAccess);
        titleWrapper.setId(View.generateViewId()); // dynamic id generate



        editText.setLongClickable(false);
        editText.setOnTouchListener((v, event) -> {

            final int DRAWABLE_RIGHT = 2;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only a release landing on the right compound drawable counts. Its width is
                // measured back from the view's right edge, and that edge is compared against the
                // raw screen X. The right drawable set above is therefore required here; without
                // it the array slot is null and this line throws.
                if (event.getRawX() >= (editText.getRight() - editText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    String currentText = editText.getText().toString();
                    if (currentText.isEmpty()) {
                        ToastMsgCustom.ShowWarningMsg(getActivity(), getString(R.string.select_record_warning_message));
                    } else {
                        // Clearing the module label and blanking the wrapper's relate_module and
                        // record_id tags detaches the chosen record. The editText's own text and
                        // tags are left as they are.
                        textView_module.setText("");
                        titleWrapper.setTag(R.id.relate_module, "");
                        titleWrapper.setTag(R.id.record_id, "");
                    }
                    // The touch is consumed, so the click listener that opens the record picker
                    // does not also fire for a tap on the arrow.
                    return true;
                }
            }
            return false;
        });
        flex_layout.addView(textView_module);
        flex_layout.addView(editText);

        titleWrapper.addView(flex_layout);
        titleWrapper.setEnabled(Write_Access_flg);
        allViews.add(titleWrapper);
        linear_create.addView(titleWrapper, params);

        // A prefilled relate value disables the whole wrapper, so the user cannot change it. The
        // flex helper then fills the wrapper's tags from that text.
        if(text!=null && !text.equals("")) {
            editText.setText(FromHtml.getHtmlBoldUnderLine(text, false, false));
            titleWrapper.setEnabled(false);
            Utils.SetValue_Flex_Field(getActivity(), titleWrapper, text, module_name, "");
        }

        textView_module.setOnClickListener(v -> {
            String Field_id_tv = editText.getTag(R.id.name).toString();
            String record_id_tv = editText.getTag(R.id.record_id).toString();
            String relate_module_tv = editText.getTag(R.id.relate_module).toString();
            String currentText = editText.getText().toString();
            Bundle bundle = new Bundle();
            bundle.putString("relate_module", relate_module_tv);
            bundle.putString("name", Field_id_tv);
            bundle.putString("record_id", record_id_tv);
            bundle.putString("field_text", currentText);
            bundle.putString("LIST_TYPE","RELATE_LIST");
            Intent intent = new Intent(getActivity(), DynamicModuleSelectActivity.class);
            intent.putExtras(bundle);
            resultLauncher.launch(intent);
        });
        editText.setOnClickListener(v -> {
            // The module is read from the wrapper's relate_module tag, not from the editText's.
            // After the arrow clears the wrapper tag, this lookup runs with an empty module name.
            String module_name1 = titleWrapper.getTag(R.id.relate_module).toString();
            String module_filed_name = db.getModuleName(module_name1, "module_singular", "module_name");
            String Field_id_et = editText.getTag(R.id.name).toString();
            String record_id_et = editText.getTag(R.id.record_id).toString();
            String relate_module_et = editText.getTag(R.id.relate_module).toString();
            String currentText = editText.getText().toString();
            Intent intent;
            // A non-empty singular name for the module picks the records list screen. Otherwise
            // the generic module picker opens. Both receive the same bundle keys.
            if (!module_filed_name.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putString("relate_module", relate_module_et);
                bundle.putString("name", Field_id_et);
                bundle.putString("record_id", record_id_et);
                bundle.putString("field_text", currentText);
                bundle.putString("LIST_TYPE","RELATE_LIST");
                intent = new Intent(getActivity(), RecordsListActivity.class);
                intent.putExtras(bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("relate_module", relate_module_et);
                bundle.putString("name", Field_id_et);
                bundle.putString("record_id", record_id_et);
                bundle.putString("field_text", currentText);
                bundle.putString("LIST_TYPE","RELATE_LIST");
                intent = new Intent(getActivity(), DynamicModuleSelectActivity.class);
                intent.putExtras(bundle);
            }
            resultLauncher.launch(intent);
        });

    }

}
