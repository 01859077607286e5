/*
 * Shows one row per module, with its plural name and an on/off switch that starts on when
 * dashboardList holds an entry whose "module_name" equals the row's "module_name". Tapping the
 * row, or turning the switch on, writes that module's dashboard field settings into preferences
 * and opens DashboardSettingFieldsActivity with the module name as an extra. Turning the switch
 * off deletes the module's dashboard row through DBDynamicForm, drops matching entries from
 * dashboardList and blanks the field preferences. Both lists are held by reference, so removals
 * and clear() also change the caller's lists.
 */
package com.valneza.telecaller.dashboardAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.dashboard.DashboardSettingFieldsActivity;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.github.angads25.toggle.widget.LabeledSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DynamicDashboardModuleSetAdapter extends BaseAdapter {
    final Activity activity;
    final ArrayList<HashMap<String, String>> moduleList;
    /**
     * May be null; each use below checks it first.
     */
    final List<HashMap<String, String>> dashboardList;
    private final DBDynamicForm db;
    private final MySharedPreference myPreference;


    public DynamicDashboardModuleSetAdapter(Activity activity, ArrayList<HashMap<String, String>> moduleList, List<HashMap<String, String>> dashboardList) {
        this.activity = activity;
        this.moduleList = moduleList;
        this.dashboardList = dashboardList;
        db = DBDynamicForm.getInstance(activity);
        myPreference = MySharedPreference.getInstance(activity);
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is; a new one is inflated only when convertView is null.
        if (convertView == null) {
            if (inflater != null) {
                convertView = inflater.inflate(R.layout.dynamic_dashboard_module_row, parent, false);
            }
        }
        // When the preference is true, FLAG_SECURE is set on the whole activity window on each row
        // build, and nothing here clears it.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        TextView module_name = convertView.findViewById(R.id.module_name);
        LabeledSwitch labeled_switch = convertView.findViewById(R.id.switch_enable_module);
        Utils.generalizeFont(labeled_switch, convertView.getContext());

        var data = getItem(position);

        final String module = data.get("module_name");
        module_name.setText(data.get("module_plural"));

        // The switch is on when the module already has a dashboard entry
        boolean isPresent = false;
        if (dashboardList != null) {
            // The scan does not stop at the first match. For example, module "Leads" turns the
            // switch on if any entry has module_name "Leads". A null module never matches.
            for (int i = 0; i < dashboardList.size(); i++) {
                String moduleName = dashboardList.get(i).getOrDefault("module_name", "");
                if (module != null && module.equals(moduleName)) {
                    isPresent = true;
                }
            }
        }

        if (isPresent) {
            UniversalSingletons.Companion.switchToggle(labeled_switch, "ON");
        } else {
            UniversalSingletons.Companion.switchToggle(labeled_switch, "OFF");
        }

        RelativeLayout rlView = convertView.findViewById(R.id.rlView);
        // The listener is replaced on every bind, so a recycled row acts on the module at its
        // current position.
        rlView.setOnClickListener(v -> RedirectInsideModuleFieldSelection(module));

        labeled_switch.setOnToggledListener((toggleableView, isOn) -> {
            if (isOn) {
                UniversalSingletons.Companion.switchToggle(labeled_switch, "ON");
                RedirectInsideModuleFieldSelection(module);
            } else {
                UniversalSingletons.Companion.switchToggle(labeled_switch, "OFF");
                // The in-memory list is kept in step with the database delete, so a later bind of
                // this row shows the switch off and the redirect no longer finds an entry.
                db.deleteRowDashboard(module);
                if (dashboardList != null) {
                    dashboardList.removeIf(entry -> module != null && module.equals(entry.getOrDefault("module_name", "")));
                }
                // The module name is kept while its date, dropdown and currency fields are
                // blanked.
                myPreference.saveData("DB_MODULE_NAME", module);
                myPreference.saveData("DB_DATE_FIELD", "");
                myPreference.saveData("DB_DROPDOWN_FIELD", "");
                myPreference.saveData("DB_CURRENCY_FIELD", "");

            }
        });
        return convertView;
    }

    /**
     * Only entries up to the first match are visited. Each non-matching entry writes blank name,
     * date and dropdown values plus the amount field from Utility. A match overwrites these with
     * the entry's own fields and stops the loop. For example, with [A, B] and module B, the first
     * pass writes blanks, then B's stored fields replace them. With no match, the blanks remain. A
     * null or empty list leaves preferences untouched. The activity is started in every case.
     */
    private void RedirectInsideModuleFieldSelection(String module) {
        if (dashboardList != null) {
            for (int i = 0; i < dashboardList.size(); i++) {
                var data = dashboardList.get(i);
                if (module.equals(data.get("module_name"))) {
                    myPreference.saveData("DB_MODULE_NAME", data.get("module_name"));
                    myPreference.saveData("DB_DATE_FIELD", data.get("date_field"));
                    myPreference.saveData("DB_DROPDOWN_FIELD", data.get("dropdown_field"));
                    // A missing currency_field is stored as an empty string.
                    String currencyField = data.getOrDefault("currency_field", "");
                    myPreference.saveData("DB_CURRENCY_FIELD", currencyField);
                    break;
                } else {
                    myPreference.saveData("DB_MODULE_NAME", "");
                    myPreference.saveData("DB_DATE_FIELD", "");
                    myPreference.saveData("DB_DROPDOWN_FIELD", "");
                    String amountField = Utility.getAmountFieldDashboard(activity, module);
                    myPreference.saveData("DB_CURRENCY_FIELD", amountField);
                }
            }
        }

        Intent openDashboardActivity = new Intent(activity, DashboardSettingFieldsActivity.class);
        openDashboardActivity.putExtra("module_name", module);
        activity.startActivity(openDashboardActivity);
    }

    /**
     * Empties both lists, including the caller's, then redraws the rows.
     */
    public void clear() {
        moduleList.clear();
        if (dashboardList != null) {
            dashboardList.clear();
        }
        notifyDataSetChanged();
    }
}
