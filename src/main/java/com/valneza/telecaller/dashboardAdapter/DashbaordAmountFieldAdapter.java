/*
 * Lists module fields as rows with a radio button and lets the user pick one field as the
 * dashboard's currency field. The constructor loads the saved module name and the date, dropdown
 * and currency field lists from shared preferences. getView checks the row whose name is in the
 * currency list. A tap replaces that list with the tapped field, writes all three lists to the
 * database through updateDashBoard and back to preferences as comma-joined strings, then redraws
 * every row.
 */
package com.valneza.telecaller.dashboardAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DashbaordAmountFieldAdapter extends BaseAdapter {
    final Activity activity;
    final List<HashMap<String, String>> moduleList;
    private final DBDynamicForm db;
    private final MySharedPreference myPreference;
    private final String module_name;
    private LayoutInflater inflater;

    private String db_module_name;
    /**
     * These lists of field names are parsed from preference strings; only the currency list is
     * replaced after construction.
     */
    private final List<String> db_dropdown_fields, db_date_field;
    private List<String> db_Currency_field;



    public DashbaordAmountFieldAdapter(Activity activity, String module_name1, List<HashMap<String, String>> modules) {
        this.activity = activity;
        this.moduleList = modules;
        myPreference = MySharedPreference.getInstance(activity);
        db = DBDynamicForm.getInstance(activity);

        module_name=module_name1;
        db_module_name = myPreference.getData("DB_MODULE_NAME");
        db_dropdown_fields = getArrayListFromString(myPreference.getData("DB_DROPDOWN_FIELD"));
        db_date_field = getArrayListFromString(myPreference.getData("DB_DATE_FIELD"));
        db_Currency_field = getArrayListFromString(myPreference.getData("DB_CURRENCY_FIELD"));

        // A missing preference becomes an empty string, so saveData later receives "" rather than
        // null.
        if(db_module_name==null)
            db_module_name = "";

    }

    @Override
    public int getCount() {
        return moduleList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return moduleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(
                    R.layout.dynamic_dashboard_amount_field_row, parent,
                    false);

        // FLAG_SECURE is applied to the whole activity window each time a row binds while the
        // preference is on; it is never cleared here.
        if(myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        HashMap<String, String> module = getItem(position);

        String name = module.get("name");

        TextView tvModuleName = convertView.findViewById(R.id.module_name);
        RelativeLayout rel_main = convertView.findViewById(R.id.relMain);
        rel_main.setTag(R.id.name,name);

        RadioButton radioButton = convertView.findViewById(R.id.rd_module);
        radioButton.setTag(R.id.name,name);
        Utils.generalizeFont(radioButton,convertView.getContext());
        String moduleName = module.get("label_value");


        // replace removes every colon, not only the trailing one: "Amount:" becomes "Amount" and
        // "Net: Amt:" becomes "Net Amt".
        if (moduleName != null && moduleName.endsWith(":")) {
            moduleName = moduleName.replace(":", "");
        }

        Spanned htmlAsSpanned = FromHtml.getHtmlBoldUnderLine(moduleName, false, false);
        tvModuleName.setText(htmlAsSpanned);

        radioButton.setChecked(db_Currency_field.contains(name));


        rel_main.setOnClickListener(v -> {


                // A fresh list means at most one currency field is kept. Both tags were set to
                // this row's name in this bind, so the check passes and the tapped name is stored.
                db_Currency_field=new ArrayList<>();
               if(v.getTag(R.id.name).toString().equals(radioButton.getTag(R.id.name).toString())) {
                   db_Currency_field.add(name);
                   radioButton.setChecked(!radioButton.isChecked());
               }

            db.updateDashBoard(module_name,
                    removeSpaceAndBracket(db_date_field.toString()),
                    removeSpaceAndBracket(db_dropdown_fields.toString()),
                    removeSpaceAndBracket(db_Currency_field.toString()));

            myPreference.saveData("DB_MODULE_NAME", db_module_name);
            myPreference.saveData("DB_DATE_FIELD",   removeSpaceAndBracket(db_date_field.toString()));
            myPreference.saveData("DB_DROPDOWN_FIELD",    removeSpaceAndBracket(db_dropdown_fields.toString()));
            myPreference.saveData("DB_CURRENCY_FIELD",    removeSpaceAndBracket(db_Currency_field.toString()));

                // Rebinding all rows sets every radio button from the new list, so only the tapped
                // row stays checked, even if it was already checked before the tap.
                notifyDataSetChanged();

        });


        return convertView;
    }
    /**
     * Clears the list passed to the constructor itself, so the caller's list is emptied too.
     */
    public void clear() {
        moduleList.clear();
        notifyDataSetChanged();
    }
    /**
     * Turns List.toString output into a comma-joined string, so "[a, b]" becomes "a,b". Spaces
     * inside names are removed as well.
     */
    private String removeSpaceAndBracket(String db_field) {
        String new_db_field = "";
        new_db_field = db_field.replace("[", "");
        new_db_field = new_db_field.replace("]", "");
        new_db_field = new_db_field.replace(" ", "");

        return new_db_field;


    }

    private List<String> getArrayListFromString(String db_field) {

        // Null, empty and "[]" give an empty list. Otherwise brackets are stripped and ", " is
        // normalised before splitting, so "[a, b]" and "a,b" both give [a, b].
        if(db_field==null || db_field.equals("[]") || db_field.equals("")) {
            return new ArrayList<>();
        }
        String new_db_field = "";
        new_db_field = db_field.replace("[", "");
        new_db_field = new_db_field.replace("]", "");
        new_db_field = new_db_field.replace(", ", ",");


        List<String> myList=new ArrayList<>(Arrays.asList(new_db_field.split(",")));
        return myList;



    }


}
