/*
 * Shows, hides, enables and marks as required the fields of a dynamically built form, following
 * dependency rules read from the local form database. Views are matched by the string under their
 * R.id.name tag. A field's caption is found as the TextView whose name tag is the field name plus
 * "_label". When a controlling dropdown changes, CheckDependencyOnCreate or setSelectDropDowns
 * apply the rules for the chosen value and the rules for any child dropdowns, gated by the user's
 * access rights, and then call SetFieldsRequired. ValidateIfNoDependencyFound and
 * RemoveDependencyAndRequired hide and reset the fields that are no longer covered. The static db
 * and myPreference are shared by every method and must be set by an earlier entry point before the
 * methods that only read them are called.
 */
package com.valneza.telecaller.util;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valneza.telecaller.R;
import com.valneza.telecaller.kotlinRoom.AsyncTaskCoroutine;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateDependentFields {
    /**
     * Preference store that supplies LOGIN_USER_ID and IS_USER_ADMIN. Several static methods
     * reassign it from their own Context, so it holds whatever context was passed most recently.
     */
    public static MySharedPreference myPreference;
    /**
     * Form database shared by every method. RemoveDependencyAndRequired,
     * CheckChildFieldDependency, ValidateIfNoDependencyFound and DBTaskInBackground read it
     * without assigning it, so getInstance or another entry point must have set it first.
     */
    public static DBDynamicForm db;
    /**
     * Lazily created instance. All the working methods are static, so creating it mainly serves to
     * initialise db and myPreference on first use.
     */
    public static ValidateDependentFields sInstance;

    /**
     * The instance is created on the first call only. Later calls return it without refreshing db
     * or myPreference from the new context, although most static methods refresh those themselves.
     */
    public static ValidateDependentFields getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new ValidateDependentFields();
            db = DBDynamicForm.getInstance(ctx);
            myPreference = MySharedPreference.getInstance(ctx);
        }
        return sInstance;
    }

    /**
     * Scans allViews for views whose trimmed name tag equals DependentFieldName. It applies
     * Visibility and the enabled state to each match, passes the enabled state to the direct
     * children of matching containers, and gives the "_label" caption the visibility only. A plain
     * EditText, CheckBox or ImageButton match ends the scan; other matches let it continue.
     */
    public static void ValidateVisibilityAndEditable(String DependentFieldName, int Visibility, boolean Editable, final List<View> allViews)
    {
        for (View anyView : allViews) {
            // Views are dispatched by comparing the class name string from Utils.getClassName, not
            // by instanceof. A view is handled only when that name equals one of the simple names
            // tested below.
            String ClassName = Utils.getClassName(anyView.getClass());

            // A plain EditText has no separate caption here, so the scan stops as soon as one
            // matches.
            if (ClassName.equalsIgnoreCase("EditText")) {
                EditText ev = (EditText) anyView;
                // The name tag is dereferenced without a null check, so every EditText passed in
                // allViews must carry one or a NullPointerException is thrown.
                String name = ev.getTag(R.id.name).toString();

                if (DependentFieldName.trim().equals(name.trim())) {
                    ev.setVisibility(Visibility);
                    ev.setEnabled(Editable);
                    break;
                }
            }
            // For a TextInputLayout, the name tag sits on its inner EditText, not on the layout.
            // The outer layout is shown or hidden and enabled, then a second pass over allViews
            // finds the caption.
            if (ClassName.equalsIgnoreCase("TextInputLayout")) {
                TextInputLayout ev = (TextInputLayout) anyView;
                if(ev.getEditText() != null){
                    String name = ev.getEditText().getTag(R.id.name).toString();
                    if (DependentFieldName.trim().equals(name.trim())) {
                        ev.setVisibility(Visibility);
                        ev.setEnabled(Editable);
                        // Caption pass example: for field "city" it looks for a TextView tagged
                        // "city_label" and stops at the first one. Only this inner loop is left;
                        // the outer scan carries on.
                        for (View anyView2 : allViews) {
                            String ClassName2 = Utils.getClassName(anyView2.getClass());

                            if (ClassName2.equalsIgnoreCase("TextView")) {
                                TextView tv = (TextView) anyView2;
                                String name2 = tv.getTag(R.id.name).toString();
                                // Unlike the field match above, the caption name is compared
                                // untrimmed, so a tag such as "city_label " would not match.
                                if ((name + "_label").equals(name2)) {
                                    tv.setVisibility(Visibility);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // A matching TextView only changes visibility; Editable is not applied to text views.
            // Its own "_label" caption is updated too.
            if (ClassName.equalsIgnoreCase("TextView")) {
                TextView tv = (TextView) anyView;
                String name = tv.getTag(R.id.name).toString();
                if (DependentFieldName.trim().equals(name.trim())) {
                    tv.setVisibility(Visibility);

                    for (View anyView2 : allViews) {
                        String ClassName2 = Utils.getClassName(anyView2.getClass());

                        if (ClassName2.equalsIgnoreCase("TextView")) {
                            TextView tv2 = (TextView) anyView2;
                            String name2 = tv2.getTag(R.id.name).toString();
                            if ((name + "_label").equals(name2)) {
                                tv2.setVisibility(Visibility);
                                break;
                            }
                        }
                    }
                }
            }
            // For a LinearLayout, visibility and enabled state go to the layout, and the enabled
            // state also goes to each direct child. Deeper descendants keep their own enabled
            // state. The caption is then updated.
            if (ClassName.equalsIgnoreCase("LinearLayout")) {
                LinearLayout ll = (LinearLayout) anyView;
                String name = ll.getTag(R.id.name).toString();
                if (DependentFieldName.trim().equals(name.trim())) {
                    ll.setVisibility(Visibility);
                    ll.setEnabled(Editable);

                    // With no children the loop is skipped and only the layout itself is enabled
                    // or disabled.
                    if (ll.getChildCount() > 0) {
                        for (int j = 0; j < ll.getChildCount(); j++) {
                            View rl = ll.getChildAt(j);
                            rl.setEnabled(Editable);
                        }
                    }

                    for (View anyView2 : allViews) {
                        String ClassName2 = Utils.getClassName(anyView2.getClass());

                        if (ClassName2.equalsIgnoreCase("TextView")) {
                            TextView tv = (TextView) anyView2;
                            String name2 = tv.getTag(R.id.name).toString();
                            if ((name + "_label").equals(name2)) {
                                tv.setVisibility(Visibility);
                                break;
                            }
                        }
                    }
                }
            }
            // A RelativeLayout is treated exactly like a LinearLayout: the container, its direct
            // children's enabled state, then the caption.
            if (ClassName.equalsIgnoreCase("RelativeLayout")) {
                RelativeLayout ll = (RelativeLayout) anyView;
                String name = ll.getTag(R.id.name).toString();
                if (DependentFieldName.trim().equals(name.trim())) {
                    ll.setVisibility(Visibility);
                    ll.setEnabled(Editable);

                    if (ll.getChildCount() > 0) {
                        for (int j = 0; j < ll.getChildCount(); j++) {
                            View rl = ll.getChildAt(j);
                            rl.setEnabled(Editable);
                        }
                    }

                    for (View anyView2 : allViews) {
                        String ClassName2 = Utils.getClassName(anyView2.getClass());

                        if (ClassName2.equalsIgnoreCase("TextView")) {
                            TextView tv = (TextView) anyView2;
                            String name2 = tv.getTag(R.id.name).toString();
                            if ((name + "_label").equals(name2)) {
                                tv.setVisibility(Visibility);
                                break;
                            }
                        }
                    }
                }
            }

            // A CheckBox or ImageButton has no caption lookup, and a match ends the whole scan.
            if (ClassName.equalsIgnoreCase("CheckBox")) {
                CheckBox cb = (CheckBox) anyView;
                String name = cb.getTag(R.id.name).toString();
                if (DependentFieldName.trim().equals(name.trim())) {
                    cb.setVisibility(Visibility);
                    cb.setEnabled(Editable);
                    break;
                }
            }

            if (ClassName.equalsIgnoreCase("ImageButton")) {
                ImageButton ib = (ImageButton) anyView;
                String name = ib.getTag(R.id.name).toString();
                if (DependentFieldName.trim().equals(name.trim())) {
                    ib.setVisibility(Visibility);
                    ib.setEnabled(Editable);
                    break;
                }
            }
        }
    }

    /**
     * Uses the same matching as ValidateVisibilityAndEditable but changes only visibility, leaving
     * every view's enabled state as it was. CheckDependencyOnCreate uses it for fields whose
     * access rule does not tie editing to ownership.
     */
    public static void ValidateVisibility(String DependentFieldName, int Visibility, final List<View> allViews) {
        for (View anyView : allViews) {
            String ClassName = Utils.getClassName(anyView.getClass());

            // Matching is on trimmed names, so "remarks " in the rule still finds a view tagged
            // "remarks".
            if (ClassName.equalsIgnoreCase("EditText")) {
                EditText ev = (EditText) anyView;
                String name = ev.getTag(R.id.name).toString();
                if (DependentFieldName.trim().equals(name.trim())) {
                    ev.setVisibility(Visibility);
                    break;
                }
            }
            // The TextInputLayout is matched through its inner EditText's name tag. The outer
            // layout and its "_label" caption are hidden or shown together.
            if (ClassName.equalsIgnoreCase("TextInputLayout")) {
                TextInputLayout ev = (TextInputLayout) anyView;
                if (ev.getEditText() != null) {
                    String name = ev.getEditText().getTag(R.id.name).toString();
                    if (DependentFieldName.trim().equals(name.trim())) {
                        ev.setVisibility(Visibility);
                        for (View anyView2 : allViews) {
                            String ClassName2 = Utils.getClassName(anyView2.getClass());

                            if (ClassName2.equalsIgnoreCase("TextView")) {
                                TextView tv = (TextView) anyView2;
                                String name2 = tv.getTag(R.id.name).toString();
                                if ((name + "_label").equals(name2)) {
                                    tv.setVisibility(Visibility);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // A TextView field and its separate caption are toggled together.
            if (ClassName.equalsIgnoreCase("TextView")) {
                TextView tv = (TextView) anyView;
                String name = tv.getTag(R.id.name).toString();
                if (DependentFieldName.trim().equals(name.trim())) {
                    tv.setVisibility(Visibility);

                    for (View anyView2 : allViews) {
                        String ClassName2 = Utils.getClassName(anyView2.getClass());

                        if (ClassName2.equalsIgnoreCase("TextView")) {
                            TextView tv2 = (TextView) anyView2;
                            String name2 = tv2.getTag(R.id.name).toString();
                            if ((name + "_label").equals(name2)) {
                                tv2.setVisibility(Visibility);
                                break;
                            }
                        }
                    }
                }
            }
            // Only the container and its caption change. Children need no change because Android
            // does not draw a GONE container's children.
            if (ClassName.equalsIgnoreCase("LinearLayout")) {
                LinearLayout ll = (LinearLayout) anyView;
                String name = ll.getTag(R.id.name).toString();
                if (DependentFieldName.trim().equals(name.trim())) {
                    ll.setVisibility(Visibility);

                    for (View anyView2 : allViews) {
                        String ClassName2 = Utils.getClassName(anyView2.getClass());

                        if (ClassName2.equalsIgnoreCase("TextView")) {
                            TextView tv = (TextView) anyView2;
                            String name2 = tv.getTag(R.id.name).toString();
                            if ((name + "_label").equals(name2)) {
                                tv.setVisibility(Visibility);
                                break;
                            }
                        }
                    }
                }
            }
            if (ClassName.equalsIgnoreCase("RelativeLayout")) {
                RelativeLayout ll = (RelativeLayout) anyView;
                String name = ll.getTag(R.id.name).toString();
                if (DependentFieldName.trim().equals(name.trim())) {
                    ll.setVisibility(Visibility);

                    for (View anyView2 : allViews) {
                        String ClassName2 = Utils.getClassName(anyView2.getClass());

                        if (ClassName2.equalsIgnoreCase("TextView")) {
                            TextView tv = (TextView) anyView2;
                            String name2 = tv.getTag(R.id.name).toString();
                            if ((name + "_label").equals(name2)) {
                                tv.setVisibility(Visibility);
                                break;
                            }
                        }
                    }
                }
            }

            // A CheckBox or ImageButton match ends the scan with no caption to update.
            if (ClassName.equalsIgnoreCase("CheckBox")) {
                CheckBox cb = (CheckBox) anyView;
                String name = cb.getTag(R.id.name).toString();
                if (DependentFieldName.trim().equals(name.trim())) {
                    cb.setVisibility(Visibility);
                    break;
                }
            }

            if (ClassName.equalsIgnoreCase("ImageButton")) {
                ImageButton ib = (ImageButton) anyView;
                String name = ib.getTag(R.id.name).toString();
                if (DependentFieldName.trim().equals(name.trim())) {
                    ib.setVisibility(Visibility);
                    break;
                }
            }
        }
    }

    /**
     * Works like ValidateVisibility, with two differences. EditText, TextInputLayout, TextView,
     * CheckBox and ImageButton names are compared exactly, without trimming, while layouts still
     * compare trimmed names. A matching plain EditText also has its text cleared. Callers pass
     * View.GONE to hide fields whose controlling value no longer applies.
     */
    public static void ShowAndHideFieldsOnCreateEdit(
            String DependentFieldName,
            int Visibility,
            List<View> allViews
    ) {
        for (View anyView : allViews) {
            String ClassName = Utils.getClassName(anyView.getClass());
            // Because the comparison is exact, a rule entry "remarks " (with a trailing space)
            // would miss an EditText tagged "remarks" here, even though ValidateVisibility would
            // find it.
            if (ClassName.equalsIgnoreCase("EditText")) {
                EditText ev = (EditText) anyView;
                String name = ev.getTag(R.id.name).toString();
                if (DependentFieldName.equals(name)) {
                    // The text is cleared before the field is hidden, so a hidden plain EditText
                    // keeps no old value. The inner EditText of a TextInputLayout is not cleared.
                    ev.setText("");
                    ev.setVisibility(Visibility);
                    break;
                }
            }
            if (ClassName.equalsIgnoreCase("TextInputLayout")) {
                TextInputLayout ev = (TextInputLayout) anyView;
                if (ev.getEditText() != null) {
                    String name = ev.getEditText().getTag(R.id.name).toString();
                    // The outer TextInputLayout is hidden or shown, and then its caption is found
                    // in a second pass.
                    if (DependentFieldName.equals(name)) {
                        ev.setVisibility(Visibility);
                        for (View anyView2 : allViews) {
                            String ClassName2 = Utils.getClassName(anyView2.getClass());

                            if (ClassName2.equalsIgnoreCase("TextView")) {
                                TextView tv = (TextView) anyView2;
                                String name2 = tv.getTag(R.id.name).toString();
                                if ((name + "_label").equals(name2)) {
                                    tv.setVisibility(Visibility);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (ClassName.equalsIgnoreCase("TextView")) {
                TextView tv = (TextView) anyView;
                String name = tv.getTag(R.id.name).toString();
                if (DependentFieldName.equals(name)) {
                    tv.setVisibility(Visibility);
                    for (View anyView2 : allViews) {
                        String ClassName2 = Utils.getClassName(anyView2.getClass());

                        if (ClassName2.equalsIgnoreCase("TextView")) {
                            TextView tv2 = (TextView) anyView2;
                            String name2 = tv2.getTag(R.id.name).toString();
                            // Here only the candidate caption tag is trimmed: a tag "city_label "
                            // still matches field "city", but a field name with spaces would not.
                            if ((name + "_label").equals(name2.trim())) {
                                tv2.setVisibility(Visibility);
                                break;
                            }
                        }
                    }
                }
            }
            // Layout matches compare trimmed names, as in the other visibility methods.
            if (ClassName.equalsIgnoreCase("LinearLayout")) {
                LinearLayout ll = (LinearLayout) anyView;
                String name = ll.getTag(R.id.name).toString();
                if (DependentFieldName.trim().equals(name.trim())) {
                    ll.setVisibility(Visibility);
                    for (View anyView2 : allViews) {
                        String ClassName2 = Utils.getClassName(anyView2.getClass());

                        if (ClassName2.equalsIgnoreCase("TextView")) {
                            TextView tv = (TextView) anyView2;
                            String name2 = tv.getTag(R.id.name).toString();
                            if ((name + "_label").equals(name2)) {
                                tv.setVisibility(Visibility);
                                break;
                            }
                        }
                    }
                }
            }
            if (ClassName.equalsIgnoreCase("RelativeLayout")) {
                RelativeLayout ll = (RelativeLayout) anyView;
                String name = ll.getTag(R.id.name).toString();
                if (DependentFieldName.trim().equals(name.trim())) {
                    ll.setVisibility(Visibility);
                    for (View anyView2 : allViews) {
                        String ClassName2 = Utils.getClassName(anyView2.getClass());

                        if (ClassName2.equalsIgnoreCase("TextView")) {
                            TextView tv = (TextView) anyView2;
                            String name2 = tv.getTag(R.id.name).toString();
                            if ((name + "_label").equals(name2)) {
                                tv.setVisibility(Visibility);
                                break;
                            }
                        }
                    }
                }
            }

            // A CheckBox or ImageButton match ends the scan.
            if (ClassName.equalsIgnoreCase("CheckBox")) {
                CheckBox cb = (CheckBox) anyView;
                String name = cb.getTag(R.id.name).toString();
                if (DependentFieldName.equals(name)) {
                    cb.setVisibility(Visibility);
                    break;
                }
            }

            if (ClassName.equalsIgnoreCase("ImageButton")) {
                ImageButton ib = (ImageButton) anyView;
                String name = ib.getTag(R.id.name).toString();
                if (DependentFieldName.equals(name)) {
                    ib.setVisibility(Visibility);
                    break;
                }
            }
        }
    }

    /**
     * Reports whether FieldName controls anything in Module: true if it has dependent fields or is
     * the parent of at least one dependent dropdown. It also refreshes the shared db and
     * myPreference from ctx.
     */
    public static boolean checkDependency(Context ctx, String Module, @Nullable String FieldName) {
        myPreference = MySharedPreference.getInstance(ctx);
        db = DBDynamicForm.getInstance(ctx);

        // A null FieldName becomes "", so both lookups still run, using an empty name.
        if(FieldName == null)
            FieldName = "";

        boolean isDependent = false;
        boolean isDropDownProvided = false;

        // Both lookups always run; neither result short-circuits the other.
        ArrayList<String> res = db.GetAllDependentFields(Module, FieldName.trim());
        if (!res.isEmpty())
            isDependent = true;

        // Each row returned describes one child dropdown whose options depend on FieldName.
        ArrayList<HashMap<String, String>> parentFields = db.GetParentDropDowns(Module, FieldName.trim());
        if (parentFields.size() > 0)
            isDropDownProvided = true;

        // Example: no dependent fields but one child dropdown gives false || true = true.
        return isDropDownProvided || isDependent;
    }

    /**
     * For each child dropdown driven by FieldName, finds the option keys allowed for FieldValue
     * and shows the child with those keys, or hides it when there are none. It then applies the
     * row's "fields_required" rules. Unlike CheckDependencyOnCreate, it records nothing for later
     * cleanup and uses setDomValues, which leaves the enabled state alone.
     */
    public static void setSelectDropDowns(
            Context ctx,
            final List<View> allViews,
            String ModuleName,
            @Nullable String FieldName,
            @Nullable String FieldValue,
            String AssignedUserId
    ) {
        myPreference = MySharedPreference.getInstance(ctx);
        db = DBDynamicForm.getInstance(ctx);

        // Both values come from preferences with no null check, so they must have been stored
        // before this runs.
        String LOGIN_USER_ID = myPreference.getData("LOGIN_USER_ID");
        String IS_ADMIN_USER = myPreference.getData("IS_USER_ADMIN");

        // Null field name and value become "" so that trim() and the JSON key lookups below do not
        // fail on null.
        if(FieldName == null)
            FieldName = "";

        if(FieldValue == null)
            FieldValue = "";

        // Each row holds "dependent_field_name", a "dependent_values" JSON object that maps parent
        // values to arrays of allowed child keys, and optionally a "fields_required" JSON object.
        ArrayList<HashMap<String, String>> parentFields = db.GetParentDropDowns(ModuleName, FieldName.trim());

        if (parentFields.size() > 0) {
            for (HashMap<String, String> set : parentFields) {

                String sp_field_name = set.get("dependent_field_name");
                // The access rule is read from the child field's layout definition. It decides
                // below whether a non-admin user sees the child.
                String access = db.getLayoutFieldAccess(ModuleName, sp_field_name,"access");
                if(sp_field_name == null)
                    sp_field_name = "";

                String values = set.get("dependent_values");

                if(values != null)
                {
                    try {
                        // Example: with {"A":["k1","k2"],"B":[""]}, FieldValue "A" gives keys
                        // [k1,k2]. "B" leaves keys empty because its only entry is blank. "C" has
                        // no entry and also leaves keys empty. Both empty cases hide the child.
                        JSONObject perentKeyValues = new JSONObject(values);

                        // An empty mapping object skips visibility handling, so the child keeps
                        // its current visibility.
                        if(perentKeyValues.length() > 0)
                        {

                            ArrayList<String> keys = new ArrayList<>();

                            JSONArray paentDependentFields;
                            // The trimmed FieldValue is used as the lookup key, so " A" finds the
                            // entry for "A".
                            if (perentKeyValues.has(FieldValue.trim())) {
                                paentDependentFields = perentKeyValues.getJSONArray(FieldValue.trim());
                            } else {
                                paentDependentFields = new JSONArray();
                            }

                            if (paentDependentFields.length() > 0) {
                                // A one-element array is kept only if its entry is not blank.
                                // Longer arrays are copied entry by entry, including any blank
                                // entries.
                                if (paentDependentFields.length() == 1) {
                                    String key = paentDependentFields.getString(0);
                                    if (!key.trim().isEmpty())
                                        keys.add(key);
                                } else {
                                    for (int j = 0; j < paentDependentFields.length(); j++)
                                        keys.add(paentDependentFields.getString(j));
                                }
                            }

                            // Any allowed key means the child is a candidate for display; what
                            // happens next depends on access.
                            if(keys.size() > 0)
                            {
                                // Admin users, or fields with no access rule, see the child. Under
                                // "owner_read_owner_write" it is shown only when the logged-in
                                // user is AssignedUserId. Other access values leave the child
                                // untouched here.
                                if (IS_ADMIN_USER.equals("1") || access.equals(""))
                                    setDomValues(ctx, sp_field_name, View.VISIBLE, keys, allViews, ModuleName);
                                else if(access.equals("owner_read_owner_write"))
                                    if(!LOGIN_USER_ID.equals(AssignedUserId)){
                                        setDomValues(ctx, sp_field_name, View.GONE, keys, allViews, ModuleName);
                                    }else{
                                        setDomValues(ctx, sp_field_name, View.VISIBLE, keys, allViews, ModuleName);
                                    }
                            }else{
                                // Hiding goes through setDomValues, which also clears the child's
                                // own dependents and required markers.
                                setDomValues(ctx, sp_field_name, View.GONE, keys, allViews, ModuleName); // if dependent fields not found then hide selected dependent field
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed dependent_values entry skips this row's "fields_required"
                        // rules as well, because continue jumps past them.
                        continue;
                    }

                }

                // "fields_required" maps a field name to the parent values that make it required.
                // Example: {"remarks":["Lost"]} marks remarks required when FieldValue is "Lost";
                // any other value resets remarks to its layout default.
                String reqfields = set.get("fields_required");
                if (reqfields != null && !reqfields.isEmpty()) {
                    try {
                        JSONObject requiredField = new JSONObject(reqfields);
                        for (int j = 0; j < requiredField.length(); j++) {
                            Iterator<String> itr = requiredField.keys();
                            while (itr.hasNext()) {
                                String field_name = itr.next();

                                JSONArray conditionValues = requiredField.getJSONArray(field_name);

                                // Values are compared as trimmed strings. Each non-match before
                                // the first match resets the field with Required 0, and the match
                                // sets it required and stops. With ["Won","Lost"] and FieldValue
                                // "Lost", the field is first reset, then made required.
                                for (int k = 0; k < conditionValues.length(); k++) {
                                    Object spcv = conditionValues.get(k);
                                    if (spcv.toString().trim().equals(FieldValue.trim())) {
                                        SetFieldsRequired(ctx, ModuleName, field_name, 1, allViews);
                                        break;
                                    } else {
                                        SetFieldsRequired(ctx, ModuleName, field_name, 0, allViews);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Finds the select-type TextInputLayout named FieldName and sets its visibility, stopping at
     * the first match. When shown, it tags the layout and its EditText with parent_dependent
     * "true" and stores the allowed keys under the EditText's record_id tag. When hidden, it
     * passes the field to RemoveDependencyAndRequired to hide its dependents.
     */
    public static void setDomValues(Context context, String FieldName, int Visibility, ArrayList<String> DropdownKeys, List<View> allViews, String Module) {

        db = DBDynamicForm.getInstance(context);
        for (View anyView : allViews) {

            // Only TextInputLayouts are considered, so a child dropdown built from another view
            // type is never found here.
            if(Utils.getClassName(anyView.getClass()).equalsIgnoreCase("TextInputLayout")){
                TextInputLayout activeSelectDom = (TextInputLayout) anyView;

                if(activeSelectDom.getEditText() != null){
                    String name = activeSelectDom.getEditText().getTag(R.id.name).toString();

                    // A view qualifies only if its inner EditText has view_type "select" and a
                    // matching trimmed name. Both tags are read before the test, so every
                    // TextInputLayout's EditText needs them.
                    if(activeSelectDom.getEditText().getTag(R.id.view_type).toString().equals("select") && FieldName.trim().equals(name.trim())){
                        String DomName = activeSelectDom.getTag(R.id.dom_name).toString();

                        // Visibility is applied before the branch, so the view is shown or hidden
                        // even when no option list is configured.
                        activeSelectDom.setVisibility(Visibility);
                        if(Visibility == View.VISIBLE){
                            // The "true" marker is set on both the layout and its EditText. Hiding
                            // does not clear it.
                            activeSelectDom.setTag(R.id.parent_dependent,"true");
                            activeSelectDom.getEditText().setTag(R.id.parent_dependent,"true");

                            // The option list's name comes from the layout's dom_name tag. An
                            // empty name or "undefined" means no list, and record_id is left as it
                            // was.
                            if(!DomName.equals("") && !DomName.equals("undefined")){
                                LinkedHashMap<String, String> domData = db.getDomListValueKey(DomName);
                                // If either the option list or the allowed keys are empty,
                                // record_id is set to a new empty list instead of the keys.
                                if(domData.size() > 0 && DropdownKeys.size() > 0) {
                                    Utils.GetValueBasedOnDomKey(DropdownKeys.get(0), domData);
                                    activeSelectDom.getEditText().setTag(R.id.record_id, DropdownKeys);
                                } else {
                                    ArrayList<String> be_users_keys = new ArrayList<>();
                                    activeSelectDom.getEditText().setTag(R.id.record_id, be_users_keys);
                                }
                            }
                        }else{
                            // A hidden child dropdown has its direct dependents and child
                            // dropdowns hidden, and the required markers that hinged on it reset
                            // to their defaults.
                            RemoveDependencyAndRequired(context, allViews, Module, FieldName);
                        }
                        // Only the first matching select field is updated.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Main handler for a value change on a create/edit form. It first applies value-specific rules
     * from GetFieldDependencies, with visibility gated by access and with required fields, then
     * the parent-dropdown rules through SetSpinnerDomValues. Shown fields are collected in
     * displayingfields and required ones in requiredFields2. Finally ValidateIfNoDependencyFound
     * hides and resets every other dependent. Returns true if the field has dependents, value
     * rules or child dropdowns.
     */
    public static boolean CheckDependencyOnCreate(
            Context ctx,
            List<View> allViews,
            String ModuleName,
            @Nullable String FieldName,
            @Nullable String FieldValue,
            String AssignedUserId
    ) {
        // The shared db and myPreference are refreshed from ctx, so the helpers called below that
        // read them directly see this context.
        myPreference = MySharedPreference.getInstance(ctx);
        db = DBDynamicForm.getInstance(ctx);

        String LOGIN_USER_ID = myPreference.getData("LOGIN_USER_ID");
        String IS_ADMIN_USER = myPreference.getData("IS_USER_ADMIN");

        // Null inputs become "" so the trims and string comparisons below cannot fail on null.
        if(FieldName == null)
            FieldName = "";

        if(FieldValue == null)
            FieldValue = "";

        if(AssignedUserId == null)
            AssignedUserId = "";

        // These lists record what this call showed or made required, so the final cleanup in
        // ValidateIfNoDependencyFound leaves those fields alone.
        ArrayList<String> displayingfields = new ArrayList<>();
        ArrayList<String> requiredFields2 = new ArrayList<>();

        boolean isDependent = false;

        // The full list of fields that depend on FieldName, whatever its value. It feeds the
        // cleanup at the end.
        ArrayList<String> depFields = db.GetAllDependentFields(ModuleName, FieldName.trim());
        if (!depFields.isEmpty())
            isDependent = true;

        // Dependencies defined for the selected field value
        ArrayList<HashMap<String, String>> depFieldsValue = db.GetFieldDependencies(ModuleName,FieldName.trim(),FieldValue.trim());
        // The rule sets for this exact value are tried in order. The first one whose JSON parses
        // completely is applied, and the loop then breaks.
        if(!depFieldsValue.isEmpty()) {
            for (int i = 0; i < depFieldsValue.size(); i++) {
                HashMap<String, String> set = depFieldsValue.get(i);

                // A missing key gives "", and parsing "" as a JSONArray throws JSONException, so
                // that set is skipped and the next one is tried.
                String validate_fields = set.getOrDefault("validate_fields","");
                String fields_required = set.getOrDefault("fields_required","");
                try {
                    // validate_fields is an array of objects such as
                    // {"field_name":"remarks","visibility":true}.
                    JSONArray valiDependenciesArry = new JSONArray(validate_fields);

                    for (int j = 0; j < valiDependenciesArry.length(); j++) {

                        JSONObject dep_field_set = valiDependenciesArry.getJSONObject(j);
                        // An entry without field_name uses "", which matches no view tag.
                        String dep_field = dep_field_set.has("field_name") ? dep_field_set.getString("field_name") : "";

                        // A missing visibility key, or a false value, counts as hidden.
                        int visibility = 0;
                        if (dep_field_set.has("visibility")) {
                            if (dep_field_set.getBoolean("visibility")) {
                                visibility = 1;
                            }
                        }
                        // The access rule is looked up per dependent field, so each field can have
                        // a different owner restriction.
                        String access = db.getLayoutFieldAccess(ModuleName, dep_field,"access");

                        if (visibility == 0) {
                            ValidateVisibility(dep_field, View.GONE, allViews);
                        } else {
                            // Admin users, or fields with no access rule, show the field.
                            // "owner_read_owner_write" hides it unless the logged-in user is the
                            // assigned user. "read_owner_write" shows it but enables it only for
                            // that user. Any other value shows it normally. Example: LOGIN_USER_ID
                            // "7", AssignedUserId "9", read_owner_write gives a visible but
                            // disabled field.
                            if (IS_ADMIN_USER.equals("1") || access.equals(""))
                            {
                                displayingfields.add(dep_field);
                                ValidateVisibility(dep_field, View.VISIBLE, allViews);
                            }
                            else if(access.equals("owner_read_owner_write"))
                            {
                                if(!LOGIN_USER_ID.equals(AssignedUserId)){
                                    ValidateVisibility(dep_field, View.GONE, allViews);
                                }else{
                                    displayingfields.add(dep_field);
                                    ValidateVisibility(dep_field, View.VISIBLE, allViews);
                                }
                            }
                            else if(access.equals("read_owner_write"))
                            {
                                displayingfields.add(dep_field);
                                // Only this branch changes the enabled state; the other branches
                                // call ValidateVisibility, which leaves it alone.
                                ValidateVisibilityAndEditable(dep_field, View.VISIBLE, LOGIN_USER_ID.equals(AssignedUserId), allViews);
                            }
                            else
                            {
                                displayingfields.add(dep_field);
                                ValidateVisibility(dep_field, View.VISIBLE, allViews);
                            }

                        }
                    }

                    // In this rule set, fields_required is a plain array of field names, and each
                    // one is marked required. An empty or missing value fails to parse, which
                    // skips the break so the next set is tried even though its visibility changes
                    // were already applied.
                    JSONArray paentDependentFields = new JSONArray(fields_required);
                    for (int j = 0; j < paentDependentFields.length(); j++) {
                        String key = paentDependentFields.get(j).toString();
                        requiredFields2.add(key);
                        SetFieldsRequired(ctx, ModuleName, key, 1, allViews);
                    }

                    // Only the first dependency set that is applied without error is used
                    break;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Set whenever value rules exist, even if every set failed to parse.
            isDependent = true;
        }
        // The child dropdowns of FieldName are handled next, after the value rules, so a dropdown
        // can also be named in validate_fields and is then updated twice.
        ArrayList<HashMap<String, String>> parentFields = db.GetParentDropDowns(ModuleName, FieldName.trim());
        if (!parentFields.isEmpty()) {
            isDependent = true;
            for (HashMap<String, String> set : parentFields) {

                // The child field name and its access rule drive visibility, editability and
                // option keys for that dropdown.
                String sp_field_name = set.get("dependent_field_name");
                String access = db.getLayoutFieldAccess(ModuleName, sp_field_name,"access");
                if(sp_field_name == null)
                    sp_field_name = "";

                // Editability normally comes from the child's readonly flag in its layout
                // definition. Under read_owner_write, ownership decides instead.
                boolean isSpinnerEditable = GetFieldIsReadonlyOrNot(ctx, sp_field_name, ModuleName );

                String values = set.get("dependent_values");

                if(values != null)
                {
                    try {
                        // The key extraction is the same as in setSelectDropDowns: a single blank
                        // key counts as none, and missing entries give no keys.
                        JSONObject perentKeyValues = new JSONObject(values);

                        if(perentKeyValues.length() > 0)
                        {

                            ArrayList<String> keys = new ArrayList<>();

                            JSONArray paentDependentFields;
                            if (perentKeyValues.has(FieldValue.trim())) {
                                paentDependentFields = perentKeyValues.getJSONArray(FieldValue.trim());
                            } else {
                                paentDependentFields = new JSONArray();
                            }

                            // Example: {"North":["n1"]} with FieldValue "North" gives keys [n1].
                            // With "South" there are no keys and the child is hidden.
                            if (paentDependentFields.length() > 0) {
                                if (paentDependentFields.length() == 1) {
                                    String key = paentDependentFields.getString(0);
                                    if (!key.trim().isEmpty())
                                        keys.add(key);
                                } else {
                                    for (int j = 0; j < paentDependentFields.length(); j++)
                                        keys.add(paentDependentFields.getString(j));
                                }
                            }
                            if(!keys.isEmpty())
                            {
                                // Access handling matches the value rules above, but goes through
                                // SetSpinnerDomValues, which also sets the enabled state and fills
                                // in the first allowed option's label.
                                if (IS_ADMIN_USER.equals("1") || access.equals(""))
                                {
                                    displayingfields.add(sp_field_name);
                                    SetSpinnerDomValues(ctx, sp_field_name, View.VISIBLE, isSpinnerEditable, keys, allViews, ModuleName);
                                }
                                else if(access.equals("owner_read_owner_write"))
                                {
                                    if(!LOGIN_USER_ID.equals(AssignedUserId)){
                                        SetSpinnerDomValues(ctx, sp_field_name, View.GONE, isSpinnerEditable, keys, allViews, ModuleName);
                                    }else{
                                        displayingfields.add(sp_field_name);
                                        SetSpinnerDomValues(ctx, sp_field_name, View.VISIBLE, isSpinnerEditable, keys, allViews, ModuleName);
                                    }

                                }
                                else if(access.equals("read_owner_write"))
                                {
                                    displayingfields.add(sp_field_name);
                                    // Under read_owner_write the child is always shown, but it can
                                    // be changed only by the assigned user.
                                    SetSpinnerDomValues(ctx, sp_field_name, View.VISIBLE, LOGIN_USER_ID.equals(AssignedUserId), keys, allViews, ModuleName);
                                }
                                else
                                {
                                    displayingfields.add(sp_field_name);
                                    SetSpinnerDomValues(ctx, sp_field_name, View.VISIBLE, isSpinnerEditable, keys, allViews, ModuleName);
                                }

                            }else{
                                // With no allowed keys the child is hidden, and its own dependents
                                // are hidden and reset through RemoveDependencyAndRequired.
                                SetSpinnerDomValues(ctx, sp_field_name, View.GONE, isSpinnerEditable, keys, allViews, ModuleName); // if dependent fields not found then hide selected dependent field
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed mapping skips this row's required-field rules too.
                        continue;
                    }

                }

                // Same "fields_required" handling as in setSelectDropDowns, except that matches
                // are also recorded in requiredFields2 so the cleanup does not reset them.
                String reqfields = set.get("fields_required");
                if (reqfields != null && !reqfields.isEmpty()) {
                    try {
                        JSONObject requiredField = new JSONObject(reqfields);
                        for (int j = 0; j < requiredField.length(); j++) {
                            Iterator<String> itr = requiredField.keys();
                            while (itr.hasNext()) {
                                String field_name = itr.next();

                                JSONArray conditionValues = requiredField.getJSONArray(field_name);

                                for (int k = 0; k < conditionValues.length(); k++) {
                                    Object spcv = conditionValues.get(k);
                                    if (spcv.toString().trim().equals(FieldValue.trim())) {
                                        // Only the matching field name is recorded; fields reset
                                        // in the else branch are not.
                                        requiredFields2.add(field_name);
                                        SetFieldsRequired(ctx, ModuleName, field_name, 1, allViews);
                                        break;
                                    } else {
                                        SetFieldsRequired(ctx, ModuleName, field_name, 0, allViews);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Runs after both rule sets and hides the dependents not shown in this pass. It also
        // resets every required marker this pass did not set.
        ValidateIfNoDependencyFound(ctx, ModuleName, displayingfields, depFields, FieldName.trim(), FieldValue.trim(), requiredFields2, allViews);

        return isDependent;

    }

    /**
     * Resets to its layout default each field in allrequiredfields that is not in Requiredfields.
     * Example: all [a,b,c] with required [b] resets a and c through SetFieldsRequired(…, 0, …) and
     * leaves b as it is. A field listed twice is reset twice.
     */
    public static void HandleRequireFields(Context ctx, ArrayList<String> Requiredfields, ArrayList<String> allrequiredfields, String Module, List<View> allViews) {
        db = DBDynamicForm.getInstance(ctx);
        if (!allrequiredfields.isEmpty()) {
            int sz = allrequiredfields.size();
            for (String f : allrequiredfields) {
                // A null entry becomes "", which is then passed to SetFieldsRequired as a field
                // name.
                if (f == null)
                    f = "";

                // contains uses exact string equality, so "a " and "a" count as different fields.
                if (!Requiredfields.contains(f)) {
                    SetFieldsRequired(ctx, Module, f, 0, allViews);
                }
            }
        }
    }

    /**
     * Works like setDomValues, but also applies Editable to the layout and its EditText. When the
     * field is shown, it puts the label of the first allowed key into the EditText. A hidden child
     * has its dependents hidden through RemoveDependencyAndRequired.
     */
    public static void SetSpinnerDomValues(Context context, String FieldName, int Visibility, boolean Editable, ArrayList<String> DropdownKeys, List<View> allViews, String Module) {

        db = DBDynamicForm.getInstance(context);
        for (View anyView : allViews) {

            if(Utils.getClassName(anyView.getClass()).equalsIgnoreCase("TextInputLayout")){
                TextInputLayout activeSelectDom = (TextInputLayout) anyView;

                if(activeSelectDom.getEditText() != null){
                    String name = activeSelectDom.getEditText().getTag(R.id.name).toString();

                    // A view qualifies only if it is a select-type field whose trimmed name equals
                    // FieldName; the first match ends the scan.
                    if(activeSelectDom.getEditText().getTag(R.id.view_type).toString().equals("select") && FieldName.trim().equals(name.trim())){
                        String DomName = activeSelectDom.getTag(R.id.dom_name).toString();

                        activeSelectDom.setVisibility(Visibility);
                        // Enabled state is set on both the wrapper and its inner EditText, so the
                        // dropdown cannot be opened or typed into when Editable is false.
                        activeSelectDom.setEnabled(Editable);
                        activeSelectDom.getEditText().setEnabled(Editable);
                        // The parent_dependent marks, the option keys and the prefilled text are
                        // applied only when the field is shown.
                        if(Visibility == View.VISIBLE){
                            activeSelectDom.setTag(R.id.parent_dependent,"true");
                            activeSelectDom.getEditText().setTag(R.id.parent_dependent,"true");

                            if(!DomName.equals("") && !DomName.equals("undefined")){
                                LinkedHashMap<String, String> domData = db.getDomListValueKey(DomName);
                                if(domData.size() > 0 && DropdownKeys.size() > 0) {
                                    // Example: keys [k2,k5] put the label for k2 into the field,
                                    // and both keys are stored under record_id. setTag keeps the
                                    // same list object, not a copy.
                                    String val = Utils.GetValueBasedOnDomKey(DropdownKeys.get(0), domData);
                                    activeSelectDom.getEditText().setText(val);
                                    activeSelectDom.getEditText().setTag(R.id.record_id, DropdownKeys);
                                } else {
                                    ArrayList<String> be_users_keys = new ArrayList<>();
                                    activeSelectDom.getEditText().setTag(R.id.record_id, be_users_keys);
                                }
                            }
                        }else{
                            // When hidden, the child's own dependents are hidden and their
                            // required markers reset.
                            RemoveDependencyAndRequired(context, allViews, Module, FieldName);
                        }
                        break;
                    }
                }
            }
        }
    }


    /**
     * Marks one field as required (Required 1) by appending " *" to its caption or hint. With
     * Required 0 it restores the layout definition's own required flag. Either way it clears any
     * error shown on that field. The layout definition is also written back through
     * DBTaskInBackground before the views are touched.
     */
    public static void SetFieldsRequired(
            Context ctx,
            String Module,
            String fields,
            int Required,
            List<View> allViews
    ) {
        // The shared db is refreshed here, and DBTaskInBackground later reads it when it runs.
        db = DBDynamicForm.getInstance(ctx);

        HashMap<String, Object> layout_def = db.getLayoutFieldDefForSpecificField(Module, fields, "name");
        // The requirement is stored on a background task: the definition's own flag for Required
        // 0, "1" for Required 1. The view updates below do not wait for it.
        new DBTaskInBackground(layout_def, Required).execute();

        // Required 0 means "back to the default", not "optional". A definition with required "1"
        // keeps its star, while "null", "" or a missing key count as 0. A non-numeric value makes
        // parseInt throw NumberFormatException.
        if (Required == 0) {
            if (layout_def.size() > 0) {
                String req = layout_def.containsKey("required") ? layout_def.get("required").toString() : "0";
                req = (req.equals("null") || req.equals("")) ? "0" : req;
                Required = Integer.parseInt(req);
            }
        }

        // The first matching plain EditText, TextView, CheckBox or multi-select RelativeLayout
        // ends the scan. TextInputLayout and LinearLayout matches let the scan continue.
        for (View anyView : allViews) {
            String ClassName = Utils.getClassName(anyView.getClass());
            if (ClassName.equalsIgnoreCase("EditText")) {
                EditText ev = (EditText) anyView;
                String name = ev.getTag(R.id.name).toString();

                // Views without a display_label tag are skipped, because there is no base text to
                // rebuild the hint from.
                if(ev.getTag(R.id.display_label) != null){
                    String label = ev.getTag(R.id.display_label).toString();
                    if (fields.equals(name)) {
                        if (Required == 1) {
                            ev.setHint(label+" *");
                        } else {
                            ev.setHint(label);
                        }
                        // Reset error on dependent fields
                        ev.setError(null);
                        break;
                    }
                }
            } else if (ClassName.equalsIgnoreCase("TextView")) {
                // For a TextView field, the star goes into its text, rebuilt from display_label,
                // so repeated calls never stack stars.
                TextView tv = (TextView) anyView;
                String name = tv.getTag(R.id.name).toString();

                if(tv.getTag(R.id.display_label) != null){
                    String label = tv.getTag(R.id.display_label).toString();
                    if (fields.equals(name)) {
                        if (Required == 1) {
                            tv.setText(label+" *");
                        } else {
                            tv.setText(label);
                        }
                        // Reset error on dependent fields
                        tv.setError(null);
                        break;
                    } else {
                        if ((name + "_label").equals(name.trim())) {
                            if (Required == 1) {
                                tv.setText(label+" *");
                            } else {
                                tv.setText(label);
                            }
                            // Reset error on dependent fields
                            tv.setError(null);
                            break;
                        }
                    }
                }
            }
            else if (ClassName.equalsIgnoreCase("CheckBox")) {
                // A CheckBox shows its star in its own text, and only when it carries both a name
                // and a display_label tag.
                CheckBox cv = (CheckBox) anyView;
                if(cv.getTag(R.id.display_label) != null){
                    String name = cv.getTag(R.id.name).toString();
                    String label = cv.getTag(R.id.display_label).toString();
                    if (fields.equals(name)) {
                        if (Required == 1) {
                            cv.setText(label+" *");
                        } else {
                            cv.setText(label);
                        }
                        // Reset error on dependent fields
                        cv.setError(null);
                        break;
                    }
                }
            }
            else if (ClassName.equalsIgnoreCase("TextInputLayout")) {
                // For a TextInputLayout, the hint goes on the layout and any error is cleared on
                // its inner EditText. A separate "_label" TextView, if present, gets the star too.
                TextInputLayout ev = (TextInputLayout) anyView;
                if(ev.getEditText() != null){
                    String name = ev.getEditText().getTag(R.id.name).toString();
                    if (fields.equals(name)) {
                        if(ev.getTag(R.id.display_label) != null){
                            String label = ev.getTag(R.id.display_label).toString();
                            if (Required == 1) {
                                ev.setHint(label+" *");
                            } else {
                                ev.setHint(label);
                            }
                            // Reset error on dependent fields
                            ev.getEditText().setError(null);
                        }

                        // This caption pass updates only TextViews that have a display_label, and
                        // stops at the first "_label" match.
                        for (View anyView2 : allViews) {
                            String ClassName2 = Utils.getClassName(anyView2.getClass());

                            if (ClassName2.equalsIgnoreCase("TextView")) {
                                TextView tv = (TextView) anyView2;
                                String name2 = tv.getTag(R.id.name).toString();
                                if(tv.getTag(R.id.display_label) != null) {
                                    String label = tv.getTag(R.id.display_label).toString();
                                    if ((name + "_label").equals(name2)) {
                                        if (Required == 1) {
                                            tv.setText(label+" *");
                                        } else {
                                            tv.setText(label);
                                        }
                                        // Reset error on dependent fields
                                        tv.setError(null);
                                        break;
                                    }
                                }
                            }

                        }
                    }
                }

            } else if (ClassName.equalsIgnoreCase("LinearLayout")) {
                // A LinearLayout named after the field triggers a second pass over allViews. It
                // updates the field's caption, any EditText or TextInputLayout with the same name,
                // and the TextInputLayout nested at a fixed position inside the layout.
                LinearLayout layout = (LinearLayout) anyView;
                String name = layout.getTag(R.id.name).toString();
                if (fields.equals(name)) {
                    // Inside this pass, the matched layout is the one inspected for nested inputs,
                    // whichever LinearLayout the pass is currently visiting.
                    for (View anyView2 : allViews) {
                        String ClassName2 = Utils.getClassName(anyView2.getClass());

                        if (ClassName2.equalsIgnoreCase("TextView")) {
                            TextView tv = (TextView) anyView2;
                            String name2 = tv.getTag(R.id.name).toString();

                            if(tv.getTag(R.id.display_label) != null){
                                String label = tv.getTag(R.id.display_label).toString();
                                if ((name + "_label").equals(name2)) {
                                    if (Required == 1) {
                                        tv.setText(label+" *");
                                    } else {
                                        tv.setText(label);
                                    }
                                    // Reset error on dependent fields
                                    tv.setError(null);
                                    break;
                                }
                            }
                        }else if (ClassName2.equalsIgnoreCase("EditText")) {
                            EditText ev = (EditText) anyView2;
                            String name2 = ev.getTag(R.id.name).toString();
                            if(ev.getTag(R.id.display_label) != null){
                                String label = ev.getTag(R.id.display_label).toString();
                                if (fields.equals(name2)) {
                                    if (Required == 1) {
                                        ev.setHint(label+" *");
                                    } else {
                                        ev.setHint(label);
                                    }
                                    // Reset error on dependent fields
                                    ev.setError(null);
                                    break;
                                }
                            }
                        } else if (ClassName2.equalsIgnoreCase("TextInputLayout")) {
                            TextInputLayout ev = (TextInputLayout) anyView2;
                            if (ev.getEditText() != null) {
                                String name2 = ev.getEditText().getTag(R.id.name).toString();
                                if (fields.equals(name2)) {
                                    String label = "";
                                    if(ev.getTag(R.id.display_label) != null){
                                        label = ev.getTag(R.id.display_label).toString();
                                        if (Required == 1) {
                                            ev.setHint(label+" *");
                                        } else {
                                            ev.setHint(label);
                                        }
                                        // Reset error on dependent fields
                                        ev.getEditText().setError(null);
                                    }

                                    for (View anyView3 : allViews) {
                                        String ClassName3 = Utils.getClassName(anyView3.getClass());

                                        if (ClassName3.equalsIgnoreCase("TextView")) {
                                            TextView tv = (TextView) anyView3;
                                            String name3 = tv.getTag(R.id.name).toString();

                                            if(tv.getTag(R.id.display_label) != null){
                                                label = tv.getTag(R.id.display_label).toString();
                                                if ((name2 + "_label").equals(name3)) {
                                                    if (Required == 1) {
                                                        tv.setText(label+" *");
                                                    } else {
                                                        tv.setText(label);
                                                    }
                                                    // Reset error on dependent fields
                                                    tv.setError(null);
                                                }
                                            }
                                        }else if (ClassName3.equalsIgnoreCase("EditText")) {
                                            EditText ev2 = (EditText) anyView3;
                                            String name2_ = ev2.getTag(R.id.name).toString();
                                            if(ev2.getTag(R.id.display_label) != null){
                                                label = ev2.getTag(R.id.display_label).toString();
                                                if (fields.equals(name2_)) {
                                                    if (Required == 1) {
                                                        ev2.setHint(label+" *");
                                                    } else {
                                                        ev2.setHint(label);
                                                    }
                                                    // Reset error on dependent fields
                                                    ev2.setError(null);
                                                }
                                            }
                                        }
                                    }

                                }
                            }

                        }else if (ClassName2.equalsIgnoreCase("LinearLayout")) {
                            // Expects layout > LinearLayout > LinearLayout > TextInputLayout, each
                            // at child index 0. A different structure throws ClassCastException,
                            // which is caught and logged below.
                            if(layout.getChildCount() > 0) {
                                try {
                                    LinearLayout ll = (LinearLayout) layout.getChildAt(0);
                                    if (ll != null && ll.getChildCount() > 0) {
                                        if (ll.getChildAt(0) instanceof LinearLayout) {
                                            LinearLayout ll2 = (LinearLayout) ll.getChildAt(0);
                                            if (ll2 != null && ll2.getChildCount() > 0) {
                                                TextInputLayout ev = (TextInputLayout) ll2.getChildAt(0);
                                                if (ev.getTag(R.id.display_label) != null) {
                                                    String label = ev.getTag(R.id.display_label).toString();
                                                    String name2 = ev.getTag(R.id.name).toString();
                                                    if (name2.equals(name)) {

                                                        if (Required == 1) {
                                                            ev.setHint(label + " *");
                                                        } else {
                                                            ev.setHint(label);
                                                        }
                                                        // Reset error on dependent fields
                                                        if (ev.getEditText() != null)
                                                            ev.getEditText().setError(null);
                                                    }
                                                }
                                            }

                                        } else if (layout.getChildAt(0) instanceof TextInputLayout) {
                                            // The alternative shape has the TextInputLayout as the
                                            // layout's first child. Here the name tag is read from
                                            // the TextInputLayout itself, not from its EditText.
                                            TextInputLayout ev = (TextInputLayout) layout.getChildAt(0);
                                            if (ev.getTag(R.id.display_label) != null) {
                                                String label = ev.getTag(R.id.display_label).toString();
                                                String name2 = ev.getTag(R.id.name).toString();

                                                if (name2.equals(name)) {

                                                    if (Required == 1) {
                                                        ev.setHint(label + " *");
                                                    } else {
                                                        ev.setHint(label);
                                                    }
                                                    // Reset error on dependent fields
                                                    if (ev.getEditText() != null)
                                                        ev.getEditText().setError(null);
                                                    // A field named "comment" also restyles the caption
                                                    // TextView that follows the input in the same
                                                    // layout.
                                                    if (name2.trim().equals("comment")) {
                                                        setCommentFieldRequired(layout, Required);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception exp) {
                                    // Structural mismatches are logged, and the scan carries on
                                    // with the next view.
                                    exp.printStackTrace();
                                }
                            }
                        }

                    }
                } else {
                    // A layout whose name is the field name plus "_label" triggers the same kind
                    // of second pass over allViews as the field's own layout.
                    if ((fields + "_label").equals(name)) {
                        for (View anyView_2 : allViews) {
                            String ClassName_2 = Utils.getClassName(anyView_2.getClass());
                            if (ClassName_2.equalsIgnoreCase("TextView")) {
                                TextView tv = (TextView) anyView_2;
                                String name2 = tv.getTag(R.id.name).toString();

                                if(tv.getTag(R.id.display_label) != null){
                                    String label = tv.getTag(R.id.display_label).toString();
                                    if ((name + "_label").equals(name2)) {
                                        if (Required == 1) {
                                            tv.setText(label+" *");
                                        } else {
                                            tv.setText(label);
                                        }
                                        // Reset error on dependent fields
                                        tv.setError(null);
                                    }
                                }

                            }else if (ClassName_2.equalsIgnoreCase("EditText")) {
                                EditText ev = (EditText) anyView_2;
                                String name2 = ev.getTag(R.id.name).toString();
                                if(ev.getTag(R.id.display_label) != null){
                                    String label = ev.getTag(R.id.display_label).toString();
                                    if (fields.equals(name2)) {
                                        if (Required == 1) {
                                            ev.setHint(label+" *");
                                        } else {
                                            ev.setHint(label);
                                        }
                                        // Reset error on dependent fields
                                        ev.setError(null);
                                    }
                                }
                            }else if (ClassName_2.equalsIgnoreCase("TextInputLayout")) {
                                TextInputLayout ev = (TextInputLayout) anyView_2;
                                if (ev.getEditText() != null) {
                                    String name2 = ev.getEditText().getTag(R.id.name).toString();
                                    if (fields.equals(name2)) {
                                        String label = "";
                                        if(ev.getTag(R.id.display_label) != null){
                                            label = ev.getTag(R.id.display_label).toString();
                                            if (Required == 1) {
                                                ev.setHint(label+" *");
                                            } else {
                                                ev.setHint(label);
                                            }
                                            // Reset error on dependent fields
                                            ev.getEditText().setError(null);
                                        }
                                        for (View anyView3 : allViews) {
                                            String ClassName3 = Utils.getClassName(anyView3.getClass());

                                            if (ClassName3.equalsIgnoreCase("TextView")) {
                                                TextView tv = (TextView) anyView3;
                                                String name3 = tv.getTag(R.id.name).toString();

                                                if(tv.getTag(R.id.display_label) != null){
                                                    label = tv.getTag(R.id.display_label).toString();
                                                    if ((name2 + "_label").equals(name3)) {
                                                        if (Required == 1) {
                                                            tv.setText(label+" *");
                                                        } else {
                                                            tv.setText(label);
                                                        }
                                                        // Reset error on dependent fields
                                                        tv.setError(null);
                                                    }
                                                }

                                            }else if (ClassName3.equalsIgnoreCase("EditText")) {
                                                EditText ev2 = (EditText) anyView3;
                                                String name2_ = ev2.getTag(R.id.name).toString();
                                                if(ev2.getTag(R.id.display_label) != null){
                                                    label = ev2.getTag(R.id.display_label).toString();
                                                    if (fields.equals(name2_)) {
                                                        if (Required == 1) {
                                                            ev2.setHint(label+" *");
                                                        } else {
                                                            ev2.setHint(label);
                                                        }
                                                        // Reset error on dependent fields
                                                        ev2.setError(null);
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }

                            }else if (ClassName_2.equalsIgnoreCase("LinearLayout")) {
                                // Same fixed three-level nesting as above, read from the matched
                                // layout.
                                if(layout.getChildCount() > 0) {
                                    LinearLayout ll = (LinearLayout) layout.getChildAt(0);
                                    if (ll != null && ll.getChildCount() > 0) {
                                        LinearLayout ll2 = (LinearLayout) ll.getChildAt(0);
                                        if (ll2 != null && ll2.getChildCount() > 0) {
                                            TextInputLayout ev = (TextInputLayout) ll2.getChildAt(0);
                                            if (ev.getTag(R.id.display_label) != null) {
                                                String label = ev.getTag(R.id.display_label).toString();
                                                String name2 = ev.getTag(R.id.name).toString();
                                                if (name2.equals(name)) {

                                                    if (Required == 1) {
                                                        ev.setHint(label + " *");
                                                    } else {
                                                        ev.setHint(label);
                                                    }
                                                    // Reset error on dependent fields
                                                    if (ev.getEditText() != null)
                                                        ev.getEditText().setError(null);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }else if (ClassName.equalsIgnoreCase("RelativeLayout")) {

                // For a RelativeLayout, only multi-select fields are updated, through the child
                // with id txt_lable. display_label and view_type are read before the name check,
                // so every RelativeLayout in allViews needs both tags.
                RelativeLayout ll = (RelativeLayout) anyView;
                String name = ll.getTag(R.id.name).toString();
                String label = ll.getTag(R.id.display_label).toString();
                String viewType = ll.getTag(R.id.view_type).toString();

                if (fields.equals(name) && viewType.equals("multi-select")) {

                    // The caption is located with findViewById inside this layout, not through the
                    // "_label" tag convention used elsewhere.
                    TextView txtLabel = (TextView) ll.findViewById(R.id.txt_lable);

                    if (Required == 1) {
                        txtLabel.setText(label+" *");
                    } else {
                        txtLabel.setText(label);
                    }
                    txtLabel.setError(null);
                    // A multi-select match ends the whole scan.
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the caption of the comment field: the layout's second child, if it is a TextView,
     * gets its display label, plus " *" when isRequired is 1. The text is formatted through
     * FromHtml.getCommentTextColoredSpanned with the other three arguments empty. Any exception,
     * such as a missing tag, is logged and ignored.
     */
    public static void setCommentFieldRequired(LinearLayout ll, int isRequired){
        try{
            // The caption is expected at index 1, right after the input at index 0. A layout with
            // a single child is left unchanged.
            if(ll.getChildCount() > 1 && ll.getChildAt(1) instanceof TextView){
                TextView tv = (TextView)ll.getChildAt(1);
                String label = tv.getTag(R.id.display_label).toString();
                String req = tv.getTag(R.id.name).toString();
                if(isRequired == 1)
                    label = label + " *";
                // The label is rebuilt from display_label each time, so switching between required
                // and optional never accumulates stars.
                tv.setText(FromHtml.getCommentTextColoredSpanned(label, "", "", ""));
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Runs when HidingField itself has been hidden. It hides that field's dependents and child
     * dropdowns, then resets every field it could make required back to the layout default,
     * because an empty required list is passed on. It reads the shared db without assigning it.
     */
    public static void RemoveDependencyAndRequired(
            Context ctx,
            List<View> allViews, String ModuleName, String HidingField
    ) {
        // A null field name becomes "" before it is trimmed and passed to the lookups.
        if(HidingField == null)
            HidingField = "";

        // Only the direct dependents of HidingField are hidden here; deeper levels are not walked.
        ArrayList<String> allDependentFields = db.GetAllDependentFields(ModuleName, HidingField.trim());

        if (!allDependentFields.isEmpty()) {
            int sz = allDependentFields.size();
            for (int a = 0; a < sz; a++) {
                String dep = allDependentFields.get(a);
                // Hiding through ShowAndHideFieldsOnCreateEdit also clears the values of plain
                // EditText dependents.
                ShowAndHideFieldsOnCreateEdit(dep, View.GONE, allViews);
            }

        }

        // Child dropdowns of the hidden field are hidden as well.
        ArrayList<HashMap<String, String>> parentFields = db.GetParentDropDowns(ModuleName, HidingField.trim());

        if (parentFields.size() > 0) {
            for (HashMap<String, String> set : parentFields) {

                // A missing key or a null value both end up as "", and the empty name is then
                // skipped.
                String sp_field_name = set.getOrDefault("dependent_field_name","");
                if(sp_field_name == null)
                    sp_field_name = "";

                if(!sp_field_name.isEmpty())
                    ShowAndHideFieldsOnCreateEdit(sp_field_name, View.GONE, allViews);
            }
        }

        // Gathers every field that either the dependency rules or the dropdown rules of
        // HidingField could make required.
        ArrayList<String> requiedFields = db.GetAllDependenciesFieldsRequired(ModuleName, HidingField.trim());
        // null is passed as the value here, whereas ValidateIfNoDependencyFound passes the
        // selected value.
        ArrayList<String> dropdownrequireFields = db.GetAllDropDownFieldsRequired(ModuleName, HidingField.trim(), null);

        requiedFields.addAll(dropdownrequireFields);

        // An empty "keep required" list means every gathered field is reset to its layout default.
        ArrayList<String> initialArray = new ArrayList<>();
        HandleRequireFields(ctx, initialArray, requiedFields, ModuleName, allViews);

    }

    /**
     * Returns the fields that depend on childField, using the shared db. A null childField throws
     * on trim().
     */
    public static ArrayList<String> CheckChildFieldDependency(String ModuleName, String childField) {
        ArrayList<String> res = db.GetAllDependentFields(ModuleName, childField.trim());
        return res;
    }
    /**
     * Returns false only when the field's layout definition has readonly "1". A null or empty
     * name, a missing definition, any other value, or an exception all give true, meaning
     * editable.
     */
    public static boolean GetFieldIsReadonlyOrNot(Context ctx, String spinneField, String ModuleName) {

        boolean Editable = true;

        try {
            // A null or empty field name skips the lookup and leaves the default of true.
            if (spinneField != null && !spinneField.equals("")) {
                DBDynamicForm db = DBDynamicForm.getInstance(ctx);
                HashMap<String, Object> layout_def = db.getLayoutFieldDefForSpecificField(ModuleName, spinneField, "name");

                if (layout_def.size() > 0) {
                    String readOnly = layout_def.containsKey("readonly") ? layout_def.get("readonly").toString() : "";
                    // Only the exact string "1" means read-only; "true" or " 1" would count as
                    // editable.
                    Editable = readOnly.equals("1") ? false : true;
                }
            }
        }
        catch(Exception exp){exp.printStackTrace();
        }
        return Editable;
    }

    /**
     * Returns true only when the field's layout definition has required exactly "1". Null or empty
     * names, missing definitions and exceptions give false.
     */
    public static boolean isFieldRequiredOrNot(Context ctx, String spinneField, String ModuleName){
        boolean resp = false;
        try {
            if (spinneField != null && !spinneField.equals("")) {
                HashMap<String, Object> layout_def = DBDynamicForm.getInstance(ctx).getLayoutFieldDefForSpecificField(ModuleName, spinneField, "name");

                if (layout_def.size() > 0) {
                    // A missing required key defaults to "0", which gives false.
                    String required = layout_def.containsKey("required") ? layout_def.get("required").toString() : "0";
                    resp = required.equals("1") ? true : false;
                }
            }
        }catch(Exception exp){exp.printStackTrace();}
        return resp;
    }

    /**
     * Writes the field's layout definition back through db.insertCreateLayout off the calling
     * thread. The required flag is taken from the definition when Required is 0, or forced to "1"
     * otherwise. It reads the shared db when it runs, not when it is created.
     */
    private static class DBTaskInBackground extends AsyncTaskCoroutine<String, String, String> {
        /**
         * Definition of a single field as returned by getLayoutFieldDefForSpecificField; an empty
         * map means nothing is written.
         */
        HashMap<String, Object> layout_def;
        /**
         * 0 keeps the stored flag and any other value forces "1", matching the branch taken in
         * SetFieldsRequired.
         */
        int Required;

        public DBTaskInBackground(HashMap<String, Object> map, int required) {
            this.layout_def = map;
            this.Required = required;
        }

        /**
         * The string parameters are ignored; all input comes from the constructor fields.
         */
        @Override
        public String doInBackground(String... strings) {

            // Missing keys become "", so a partial definition is still written rather than
            // skipped.
            if (Required == 0) {
                if (layout_def.size() > 0) {
                    String name = layout_def.containsKey("name") ? layout_def.get("name").toString() : "";
                    String type = layout_def.containsKey("type") ? layout_def.get("type").toString() : "";
                    String display_label = layout_def.containsKey("display_label") ? layout_def.get("display_label").toString() : "";
                    String req = layout_def.containsKey("required") ? layout_def.get("required").toString() : "0";
                    // The same normalisation as in SetFieldsRequired, so the stored flag agrees
                    // with the star shown: "null" or "" becomes "0".
                    req = (req.equals("null") || req.equals("")) ? "0" : req;
                    String module = layout_def.containsKey("module") ? layout_def.get("module").toString() : "";

                    // The last two arguments are passed as empty strings.
                    db.insertCreateLayout(type, name, display_label, req, module, "", "");
                }

            } else {
                if (layout_def.size() > 0) {
                    String name = layout_def.containsKey("name") ? layout_def.get("name").toString() : "";
                    String type = layout_def.containsKey("type") ? layout_def.get("type").toString() : "";
                    String display_label = layout_def.containsKey("display_label") ? layout_def.get("display_label").toString() : "";
                    String module = layout_def.containsKey("module") ? layout_def.get("module").toString() : "";
                    // Any non-zero Required stores "1", whatever the definition says.
                    db.insertCreateLayout(type, name, display_label, "1", module, "", "");
                }
            }

            return null;
        }
    }

    /**
     * Final step of CheckDependencyOnCreate. Every dependent of the spinner that was not shown in
     * this pass is hidden and reset, skipping the spinner itself. The same happens one level down
     * for each dependent's own dependents. Required markers the spinner's rules could set but this
     * pass did not are reset. Example: dependents [a,b] with displaying [a] hides and resets b.
     */
    public static void ValidateIfNoDependencyFound(
            Context context,
            String ModuleName,
            ArrayList<String> displayingfields,
            ArrayList<String> alldependentFieldss,
            String spinnerFieldName,
            String SpinnerFieldValue,
            ArrayList<String> requiringfields,
            List<View> allViews) {

        // The required candidates are the fields named by the dependency rules plus those the
        // dropdown rules attach to the current value.
        ArrayList<String> requiredDependentFields = db.GetAllDependenciesFieldsRequired(ModuleName,spinnerFieldName.trim());
        ArrayList<String> fieldsRequired = db.GetAllDropDownFieldsRequired(ModuleName, spinnerFieldName.trim(), SpinnerFieldValue.trim());

        // Combining the two lists can list a field twice; HandleRequireFields then resets it
        // twice.
        if(fieldsRequired.size() > 0)
            requiredDependentFields.addAll(fieldsRequired);

        if (!alldependentFieldss.isEmpty()) {
            int sz = alldependentFieldss.size();
            for (String fd : alldependentFieldss) {
                // A null dependent becomes "" and is processed as a field name.
                if (fd == null)
                    fd = "";

                // The spinner is never hidden even if it appears among its own dependents, and a
                // field shown in this pass is kept.
                if (!fd.trim().equals(spinnerFieldName.trim())) {
                    if (!displayingfields.contains(fd)) {
                        ShowAndHideFieldsOnCreateEdit(fd, View.GONE, allViews);
                        SetFieldsRequired(context, ModuleName, fd, 0, allViews);
                    }
                }
                // Children are checked for every dependent, including the ones that were shown. If
                // a is shown and its child d was not, d is still hidden. Only one level below the
                // dependents is walked.
                ArrayList<String> childDep = CheckChildFieldDependency(ModuleName, fd.trim());
                if (childDep.size() > 0) {
                    for (String cdp : childDep) {
                        if (!cdp.trim().equals(spinnerFieldName.trim())) {
                            if (!displayingfields.contains(cdp)) {
                                ShowAndHideFieldsOnCreateEdit(cdp, View.GONE, allViews);
                                SetFieldsRequired(context, ModuleName, cdp, 0, allViews);
                            }
                        }
                    }
                }
            }
        }
        // Fields in requiringfields keep their star; the other candidates go back to their layout
        // default.
        HandleRequireFields(context, requiringfields, requiredDependentFields, ModuleName, allViews);
    }

    /**
     * Version of the dependency logic for read-only detail screens. It applies only visibility,
     * with no access rules, required markers or dropdown keys, through hideDetailViewFields, which
     * handles LinearLayout-wrapped fields only. Dependents that the value rules do not make
     * visible are hidden. Child dropdowns are then shown when the parent value has allowed keys
     * and hidden otherwise.
     */
    public static void CheckDependencyOnDetailView(Context context,
                                                   String ModuleName,
                                                   String SpinnerFieldName,
                                                   String SpinnerFieldValue,
                                                   List<View> allViews) {

        // The shared db is set here, so CheckChildFieldDependency, which reads it, works when
        // called below.
        db = DBDynamicForm.getInstance(context);


        // Null names and values become "" so the trims and JSON lookups below cannot fail on null.
        if(SpinnerFieldName == null)
            SpinnerFieldName = "";

        if(SpinnerFieldValue == null)
            SpinnerFieldValue = "";


        // Dependencies defined for the selected field value
        ArrayList<HashMap<String, String>> depFieldsValue = db.GetFieldDependencies(ModuleName,SpinnerFieldName.trim(),SpinnerFieldValue.trim());
        // Used as a working set: each field shown by a rule is removed from it, so the hiding loop
        // below skips it.
        ArrayList<String> alldependentFieldss = db.GetAllDependentFields(ModuleName, SpinnerFieldName.trim());
        if(!depFieldsValue.isEmpty()) {
            ArrayList<String> displayingfields = new ArrayList<>();
            // Unlike the create-form path, every rule set is applied, not just the first one that
            // parses.
            for (int i = 0; i < depFieldsValue.size(); i++) {
                HashMap<String, String> set = depFieldsValue.get(i);

                String validate_fields = set.get("validate_fields");
                try {
                    JSONArray valiDependenciesArry = new JSONArray(validate_fields);

                    for (int j = 0; j < valiDependenciesArry.length(); j++) {

                        JSONObject dep_field_set = valiDependenciesArry.getJSONObject(j);
                        // An entry without field_name uses "", which matches no layout.
                        String dep_field = dep_field_set.has("field_name") ? dep_field_set.getString("field_name") : "";

                        int visibility = 0;
                        if (dep_field_set.has("visibility")) {
                            if (dep_field_set.getBoolean("visibility")) {
                                visibility = 1;
                            }
                        }

                        // A missing or false visibility hides the field.
                        if (visibility == 0) {
                            hideDetailViewFields(dep_field, View.GONE, allViews);
                        } else {
                            // remove removes the first occurrence only; displayingfields also
                            // guards the hiding loop.
                            alldependentFieldss.remove(dep_field);
                            displayingfields.add(dep_field);
                            hideDetailViewFields(dep_field, View.VISIBLE, allViews);
                        }
                    }
                }catch (JSONException exp){
                    exp.printStackTrace();
                }
            }
            // Every remaining dependent except the spinner itself is hidden. Example: dependents
            // [a,b,c] with a shown hides b and c.
            if (!alldependentFieldss.isEmpty()) {
                int sz = alldependentFieldss.size();
                for (String fd : alldependentFieldss) {
                    if (fd == null)
                        fd = "";

                    if (!fd.trim().equals(SpinnerFieldName.trim())) {
                        if (!displayingfields.contains(fd)) {
                            hideDetailViewFields(fd, View.GONE, allViews);
                        }
                    }
                }
            }
        }else{
            // With no rules for this value, every dependent except the spinner is hidden.
            if (!alldependentFieldss.isEmpty()) {
                int sz = alldependentFieldss.size();
                for (String fd : alldependentFieldss) {
                    if (fd == null)
                        fd = "";

                    if(!fd.trim().equals(SpinnerFieldName.trim()))
                        hideDetailViewFields(fd, View.GONE, allViews);
                }
            }
        }

        // Child dropdowns are handled after the value rules, so they can override the visibility
        // set above.
        ArrayList<HashMap<String, String>> parentFields = db.GetParentDropDowns(ModuleName, SpinnerFieldName.trim());

        if (parentFields.size() > 0) {
            for (HashMap<String, String> set : parentFields) {

                // The row's field name is not null-checked before it is used as a view name; only
                // the trim for child lookup checks it.
                String values = set.get("dependent_values");
                String dependent_field_name = set.get("dependent_field_name");

                if(values != null)
                {
                    try {
                        JSONObject perentKeyValues = new JSONObject(values);

                        if(perentKeyValues.length() > 0)
                        {

                            JSONArray paentDependentFields;
                            // The trimmed value is the lookup key, as in the create-form path.
                            if (perentKeyValues.has(SpinnerFieldValue.trim())) {
                                paentDependentFields = perentKeyValues.getJSONArray(SpinnerFieldValue.trim());
                            } else {
                                paentDependentFields = new JSONArray();
                            }

                            // Unlike the create-form path, blank keys are counted here, so [""]
                            // still shows the child.
                            ArrayList<String> getAll = new ArrayList<>();
                            for (int j = 0; j < paentDependentFields.length(); j++) {
                                getAll.add(paentDependentFields.getString(j));
                            }

                            // Any allowed key shows the child field on the detail screen.
                            if(!getAll.isEmpty())
                            {
                                alldependentFieldss.remove(dependent_field_name);
                                hideDetailViewFields(dependent_field_name, View.VISIBLE, allViews);
                            }
                            else
                            {
                                // A child with no allowed keys is hidden, together with its direct
                                // dependents.
                                hideDetailViewFields(dependent_field_name, View.GONE, allViews); // if dependent fields not found then hide selected dependent field
                                alldependentFieldss.add(dependent_field_name);

                                if(dependent_field_name != null)
                                {
                                    // Only the direct dependents of the hidden child are looked
                                    // up, one level deep.
                                    ArrayList<String> childDep = CheckChildFieldDependency(ModuleName, dependent_field_name.trim());
                                    if (childDep.size() > 0) {
                                        for (String cdp : childDep) {
                                            hideDetailViewFields(cdp, View.GONE, allViews);
                                            alldependentFieldss.add(dependent_field_name);
                                        }
                                    }
                                }

                            }
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

    }

    /**
     * Sets visibility on the LinearLayout whose trimmed name tag equals hidingField, then stops.
     * Among its direct children, the "_label" caption TextView and any plain View tagged with the
     * field name are updated too. An exception on one child, such as a missing tag, is logged and
     * the next child is handled. Fields wrapped in other view types are not touched.
     */
    public static void hideDetailViewFields(String hidingField, int visibility, final List<View> allViews) {
        for (View anyView : allViews) {
            String ClassName = Utils.getClassName(anyView.getClass());

            if (ClassName.equalsIgnoreCase("LinearLayout")) {

                LinearLayout ll = (LinearLayout) anyView;
                String name = ll.getTag(R.id.name).toString();
                // Matching is on trimmed names, so detail-view rules tolerate surrounding spaces.
                if (hidingField.trim().equals(name.trim())) {

                    ll.setVisibility(visibility);

                    // Only direct children are checked; the caption must sit inside the field's
                    // own layout here, not elsewhere in allViews.
                    if (ll.getChildCount() > 0) {
                        for (int j = 0; j < ll.getChildCount(); j++) {
                            View rlv = ll.getChildAt(j);
                            String ClassName1 = Utils.getClassName(rlv.getClass());
                            try {

                                if (ClassName1.equalsIgnoreCase("LinearLayout")) {
                                    LinearLayout ll2 = (LinearLayout) anyView;
                                    String name2 = ll2.getTag(R.id.name).toString();
                                    if(name.equals(name2))
                                        ll2.setVisibility(visibility);
                                }

                                // Example: for layout "city", a child TextView tagged "city_label"
                                // is toggled with it.
                                if (ClassName1.equalsIgnoreCase("TextView")) {

                                    TextView tv = (TextView) rlv;
                                    String tvname = tv.getTag(R.id.name).toString();
                                    if ((name + "_label").equals(tvname)) {
                                        tv.setVisibility(visibility);
                                    }
                                }

                                // Matches only views whose class name is exactly "View", and only
                                // when they are tagged with the field name itself.
                                if (ClassName1.equalsIgnoreCase("View")) {
                                    if (name.equals(rlv.getTag(R.id.name).toString())) {
                                        rlv.setVisibility(visibility);
                                    }
                                }
                            }catch (Exception e1){e1.printStackTrace();}
                        }
                    }
                    // The first matching layout ends the scan.
                    break;
                }
            }
        }
    }

    /**
     * Re-sets the current text of the select field named FieldName to its own value, which fires
     * any TextWatcher on its EditText without changing what it shows. Only a field that is visible
     * or shown qualifies, and the first match ends the scan.
     */
    public static void invokeSpinnerManually(String FieldName, List<View> allViews){
        for (View anyView : allViews) {
            if(Utils.getClassName(anyView.getClass()).equalsIgnoreCase("TextInputLayout")){
                TextInputLayout activeSelectDom = (TextInputLayout) anyView;
                if(activeSelectDom.getEditText() != null){
                    String name = activeSelectDom.getEditText().getTag(R.id.name).toString();

                    // Either check passes: getVisibility() looks at the view alone, while
                    // isShown() also requires every ancestor to be visible.
                    if(activeSelectDom.getEditText().getTag(R.id.view_type).toString().equals("select") && (activeSelectDom.getVisibility() == View.VISIBLE || activeSelectDom.isShown()) && FieldName.trim().equals(name.trim())){

                        String name_value = activeSelectDom.getEditText().getText().toString();
                        // Setting the same text is done only to trigger listeners; the content
                        // stays as it was.
                        activeSelectDom.getEditText().setText(name_value);

                        break;
                    }
                }
            }
        }
    }

    /**
     * Applies only when Module is "Opportunity" and spinnerFieldName equals the "key" in the
     * embedded JSON, "sales_stage". It then writes the probability mapped to the chosen stage into
     * the field named "probability", or clears it when the stage is not listed. A parse failure is
     * rethrown as a RuntimeException.
     */
    public static void applyOpportunityProbabilityViaSalesStage(String Module, String spinnerFieldName, String FieldValue, List<View> allViews){

        // Other modules return at once without touching any view.
        if(Module.equals("Opportunity"))
        {
            try {
                boolean setValue = false;
                // The stage-to-probability table is embedded as a JSON literal. Some values keep a
                // trailing space, e.g. "Dead" maps to "0 ", and that text is written to the field
                // as it is.
                String based_on_opportunity = "{\n            \"key\": \"sales_stage\",\n            \"probability\": {\n                \"Dead\": \"0 \",\n                \"Test\": \"50\",\n                \"On Hold\": \"20\",\n                \"Assigned\": \"0 \",\n                \"Closed Won\": \"100\",\n                \"Closed Lost\": \"0 \",\n                \"Quotation Given\": \"20\",\n                \"Negotiation/Review\": \"50\",\n                \"Qualification Done\": \"10\"\n            }\n        }";
                JSONObject oppotunity = new JSONObject(based_on_opportunity);
                String key = oppotunity.has("key") ? oppotunity.getString("key") : "";
                // The key comparison is exact, so "Sales_Stage" would not trigger the update.
                if(key.equals(spinnerFieldName))
                {
                    JSONObject sources = oppotunity.has("probability") ? oppotunity.getJSONObject("probability") : new JSONObject();
                    Iterator<String> iterator = sources.keys();

                    while (iterator.hasNext()){
                        String source = iterator.next();
                        String value = sources.getString(source);
                        // Stages match case-insensitively, e.g. "closed won" gives "100". The loop
                        // keeps scanning after a match.
                        if(FieldValue.equalsIgnoreCase(source)){
                            setValue = true;
                            setOpportunityProbabilityValue(allViews, "probability", value);
                        }
                    }
                    // An unlisted stage, e.g. "Prospecting", clears the probability field.
                    if(!setValue){
                        setOpportunityProbabilityValue(allViews, "probability", "");
                    }
                }
            } catch (JSONException e) {
                // The JSON is a constant, so this branch is reached only if that literal stops
                // parsing.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Writes dependentFieldValue into the first plain EditText or TextInputLayout named
     * dependentFieldName and stops. A LinearLayout with that name triggers a second pass that
     * writes into a matching EditText or TextInputLayout, or into the TextInputLayout nested
     * inside the layout.
     */
    public static void setOpportunityProbabilityValue(List<View> allViews, String dependentFieldName, String dependentFieldValue) {
        for (View view : allViews) {
            String className = Utils.getClassName(view.getClass());

            if (className.equalsIgnoreCase("EditText")) {
                EditText ev = (EditText) view;
                // EditText and TextInputLayout views without a name tag are skipped, but
                // LinearLayouts are assumed to have one.
                if(ev.getTag(R.id.name) != null)
                {
                    String name = ev.getTag(R.id.name).toString();
                    // Names are compared exactly, without trimming.
                    if (dependentFieldName.equals(name))
                    {
                        ev.setText(dependentFieldValue);
                        break;
                    }
                }
            } else {
                if (className.equalsIgnoreCase("TextInputLayout")){
                    TextInputLayout ev = (TextInputLayout) view;
                    if(ev.getEditText() != null && ev.getEditText().getTag(R.id.name) != null)
                    {
                        String name = ev.getEditText().getTag(R.id.name).toString();
                        if (dependentFieldName.equals(name))
                        {
                            ev.getEditText().setText(dependentFieldValue);
                            break;
                        }
                    }
                } else {
                    // A named LinearLayout wraps the input, so the real text field is looked for
                    // elsewhere.
                    if (className.equalsIgnoreCase("LinearLayout")) {
                        LinearLayout ll = (LinearLayout) view;
                        String name = ll.getTag(R.id.name).toString();
                        if (dependentFieldName.equals(name)) {

                            // The break statements in this pass leave only this inner loop, so the
                            // outer scan carries on after a write.
                            for (View anyView2 : allViews) {
                                String ClassName2 = Utils.getClassName(anyView2.getClass());

                                if (ClassName2.equalsIgnoreCase("EditText")) {
                                    EditText edt = (EditText) anyView2;

                                    if(edt.getTag(R.id.name) != null){
                                        String name2 = edt.getTag(R.id.name).toString();
                                        if (dependentFieldName.equals(name2)) {
                                            edt.setText(dependentFieldValue);
                                            break;
                                        }
                                    }

                                } else if (ClassName2.equalsIgnoreCase("TextInputLayout")) {
                                    TextInputLayout ev = (TextInputLayout) anyView2;
                                    if(ev.getEditText() != null && ev.getEditText().getTag(R.id.name) != null){
                                        String name3 = ev.getEditText().getTag(R.id.name).toString();
                                        if (dependentFieldName.equals(name3)) {

                                            ev.getEditText().setText(dependentFieldValue);
                                            break;
                                        }
                                    }
                                } else if (ClassName2.equalsIgnoreCase("LinearLayout")) {
                                    // Expects the matched layout > LinearLayout > LinearLayout >
                                    // TextInputLayout, each at child index 0. Other shapes throw
                                    // ClassCastException, which is caught and logged.
                                    if(ll.getChildCount() > 0) {
                                        try {
                                            LinearLayout ll1 = (LinearLayout) ll.getChildAt(0);
                                            if (ll1 != null && ll1.getChildCount() > 0) {
                                                LinearLayout ll2 = (LinearLayout) ll1.getChildAt(0);
                                                if (ll2 != null && ll2.getChildCount() > 0) {
                                                    TextInputLayout ev = (TextInputLayout) ll2.getChildAt(0);
                                                    if (ev.getEditText() != null && ev.getEditText().getTag(R.id.name) != null) {
                                                        String name2 = ev.getEditText().getTag(R.id.name).toString();
                                                        if(dependentFieldName.equals(name2)){
                                                            ev.getEditText().setText(dependentFieldValue);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception exp) {
                                            exp.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
