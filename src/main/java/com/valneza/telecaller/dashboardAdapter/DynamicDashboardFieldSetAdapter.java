/*
 * Lists a module's fields, each with an on/off switch, and records which fields feed the
 * dashboard. The selected date, dropdown and currency field names live in preferences as
 * comma-separated strings and are mirrored to the dashboard table through DBDynamicForm. type says
 * whether the rows toggle date fields or dropdown fields. Each toggle reloads the lists from
 * preferences, edits the list matching type, writes the result to the table and back to
 * preferences, then redraws every row from the updated in-memory lists.
 */
package com.valneza.telecaller.dashboardAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utils;
import com.github.angads25.toggle.widget.LabeledSwitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class DynamicDashboardFieldSetAdapter extends BaseAdapter {

    final Activity activity;
    final List<HashMap<String, String>> moduleList;
    final List<HashMap<String, String>> dashboardList;
    private LayoutInflater inflater;
    private final MySharedPreference myPreference;
    private final DBDynamicForm db;
    final String type;
    private final String module_name;
    /**
     * The constructor fills these from preferences, and each toggle reloads, edits and saves them
     * again.
     */
    private String db_module_name;
    private List<String> db_date_field;
    private List<String> db_dropdown_fields;
    private List<String> db_Currency_field;

    public DynamicDashboardFieldSetAdapter(Activity activity, String module_name,
                                           List<HashMap<String, String>> modulesList,
                                           List<HashMap<String, String>> dashboardList,
                                           String type) {
        this.activity = activity;
        moduleList = modulesList;
        this.dashboardList = dashboardList;
        myPreference = MySharedPreference.getInstance(activity);
        db = DBDynamicForm.getInstance(activity);
        this.module_name = module_name;
        this.type = type;

        db_module_name = myPreference.getData("DB_MODULE_NAME");
        db_date_field = getArrayListFromString(myPreference.getData("DB_DATE_FIELD"));
        db_dropdown_fields = getArrayListFromString(myPreference.getData("DB_DROPDOWN_FIELD"));
        db_Currency_field = getArrayListFromString(myPreference.getData("DB_CURRENCY_FIELD"));
        // A missing module name becomes "", which is what the next toggle saves instead of null.
        if (db_module_name == null) {
            db_module_name = "";
        }

    }

    @Override
    public int getCount() {
        return moduleList.size();
    }

    public HashMap<String, String> getItem(int position) {
        return moduleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by their id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null && inflater != null)
            convertView = inflater.inflate(R.layout.dynamic_dashboard_field_row, parent, false);

        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // requireNonNull throws a NullPointerException if no recycled view was given and none
        // could be inflated.
        TextView tvModuleName = Objects.requireNonNull(convertView).findViewById(R.id.module_name);
        LabeledSwitch switch_module = convertView.findViewById(R.id.switch_module);

        Utils.generalizeFont(switch_module,convertView.getContext());
        HashMap<String, String> map = getItem(position);
        String name = map.get("name");
        String module = map.get("module_name");

        String label_value = map.get("label_value");
        // For example, "Due Date:" becomes "Due Date". Once the label ends in a colon, replace
        // removes every colon in it, not just the last one.
        if(label_value != null && label_value.endsWith(":")){
            label_value = label_value.replace(":","");
        }

        tvModuleName.setText(FromHtml.getHtmlBoldUnderLine(label_value, false, false));

        // A switch starts ON only when its field is in the list that matches type. A date field
        // listed only among the dropdowns therefore shows OFF in a date list.
        if (db_dropdown_fields.contains(name) && type.equals("dropdown")) {
            UniversalSingletons.Companion.switchToggle(switch_module,"ON");
        } else if (db_date_field.contains(name) && type.equals("date")) {
            UniversalSingletons.Companion.switchToggle(switch_module,"ON");
        } else {
            UniversalSingletons.Companion.switchToggle(switch_module,"OFF");
        }

        // Reloads first, so a toggle starts from what earlier toggles in other rows saved rather
        // than from values read when this view was bound.
        switch_module.setOnToggledListener((toggleableView, isOn) -> {
            db_module_name = myPreference.getData("DB_MODULE_NAME");
            db_date_field = getArrayListFromString(myPreference.getData("DB_DATE_FIELD"));
            db_dropdown_fields = getArrayListFromString(myPreference.getData("DB_DROPDOWN_FIELD"));
            db_Currency_field = getArrayListFromString(myPreference.getData("DB_CURRENCY_FIELD"));
            if (db_module_name == null) {
                db_module_name = "";
            }

            if (!isOn) {
                UniversalSingletons.Companion.switchToggle(switch_module,"OFF");
                if (type.equals("date")) {
                    // remove drops only the first matching name.
                    db_date_field.remove(name);
                    // Turning off a date field deletes the module's dashboard row only when no
                    // dropdown fields and no other date fields remain selected.
                    if (db_dropdown_fields.isEmpty() && db_date_field.isEmpty()) {
                        // After the row is deleted, the module name is cleared, so the preference
                        // below is saved as "".
                        db.deleteRowDashboard(module_name);
                        db_module_name = "";
                    } else {
                        db.updateDashBoard(module_name, removeSpaceAndBracket(db_date_field.toString()),
                                removeSpaceAndBracket(db_dropdown_fields.toString()),
                                removeSpaceAndBracket(db_Currency_field.toString()));
                    }
                } else if (type.equals("dropdown")) {
                    // Turning off a dropdown field only updates the row, even when both lists end
                    // up empty.
                    db_dropdown_fields.remove(name);
                    db.updateDashBoard(module_name, removeSpaceAndBracket(db_date_field.toString()),
                            removeSpaceAndBracket(db_dropdown_fields.toString()), removeSpaceAndBracket(db_Currency_field.toString()));
                }
            } else {
                UniversalSingletons.Companion.switchToggle(switch_module,"ON");
                if (type.equals("date")) {
                    // The name is appended, and the table and preferences receive the whole
                    // updated list.
                    db_date_field.add(map.get("name"));
                    db.updateDashBoard(module_name, removeSpaceAndBracket(db_date_field.toString()),
                            removeSpaceAndBracket(db_dropdown_fields.toString()), removeSpaceAndBracket(db_Currency_field.toString()));
                } else if (type.equals("dropdown")) {
                    db_dropdown_fields.add(map.get("name"));
                    db.updateDashBoard(module_name, removeSpaceAndBracket(db_date_field.toString()),
                            removeSpaceAndBracket(db_dropdown_fields.toString()), removeSpaceAndBracket(db_Currency_field.toString()));
                }
            }
            // Currency fields are never edited here; they are written back exactly as loaded.
            myPreference.saveData("DB_MODULE_NAME", db_module_name);
            myPreference.saveData("DB_DATE_FIELD", removeSpaceAndBracket(db_date_field.toString()));
            myPreference.saveData("DB_DROPDOWN_FIELD", removeSpaceAndBracket(db_dropdown_fields.toString()));
            myPreference.saveData("DB_CURRENCY_FIELD", removeSpaceAndBracket(db_Currency_field.toString()));
            // Redraws all rows, so each switch is set again from the updated lists.
            notifyDataSetChanged();
        });
        return convertView;
    }

    /**
     * Turns a List.toString() result into the stored form; for example, "[a, b]" becomes "a,b".
     * Spaces inside names are removed too.
     */
    private String removeSpaceAndBracket(String date) {
        return date.replace("[", "").replace("]", "").replace(" ", "");
    }

    /**
     * Empties both lists the caller passed in, not copies, then redraws.
     */
    public void clear() {
        moduleList.clear();
        dashboardList.clear();
        notifyDataSetChanged();
    }


    /**
     * Reverses the stored form, so "a,b" or "[a, b]" gives [a, b], and null, "" or "[]" give an
     * empty list. The result is wrapped in an ArrayList because Arrays.asList is fixed-size and
     * the toggle handler adds and removes names.
     */
    private List<String> getArrayListFromString(String date) {
        if (date != null && !date.equals("[]") && !date.equals("")) {
            String newString = date.replace("[", "").replace("]", "").replace(", ", ",");
            return new ArrayList<>(Arrays.asList((newString.split(","))));
        } else {
            return new ArrayList<>();
        }
    }
}
