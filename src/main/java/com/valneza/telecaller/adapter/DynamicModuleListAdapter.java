/*
 * Lists related modules as tappable rows, each showing a name and an icon tinted with the theme's
 * primary colour. The "CheckList" module shows a separate image view; every other module gets a
 * text icon built from its module value. Tapping a row opens RecordsListActivity with that row's
 * module, record and field details plus the default module and list type, then finishes the
 * current activity.
 */
package com.valneza.telecaller.adapter;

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

import androidx.core.content.ContextCompat;

import com.valneza.telecaller.R;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.models.DynamicModuleList;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utils;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.List;

public class DynamicModuleListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<DynamicModuleList> moduleList;
    private LayoutInflater inflater;
    /**
     * Scratch fields shared by all rows: module_value is overwritten on every bind and every tap,
     * so it holds whichever row was handled last, and the click handler reloads all of them before
     * use.
     */
    private String module_name, record_id, module_value, field_id, field_text;
    private final String listType;
    private final String default_module;
    /**
     * Overwritten on every bind, so it points at the chip of the row bound most recently.
     */
    RelativeLayout relativeLayout;

    public DynamicModuleListAdapter(Activity activity, List<DynamicModuleList> moduleList, String default_module, String listType) {
        this.activity = activity;
        this.moduleList = moduleList;
        this.default_module = default_module;
        this.listType = listType;
    }

    @Override
    public int getCount() {
        return moduleList.size();
    }

    @Override
    public Object getItem(int location) {
        return moduleList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is fetched lazily on the first bind and reused afterwards.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.module_list_row, null);
        final MySharedPreference preference = MySharedPreference.getInstance(activity);

        if (preference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        DynamicModuleList dynamicModuleList = moduleList.get(position);
        module_value = dynamicModuleList.getModuleValue();
        String module = dynamicModuleList.getModuleName();


        TextView headerView = convertView.findViewById(R.id.headerView);
        relativeLayout = convertView.findViewById(R.id.ll_chip);
        IconicsTextView moduleIconView = convertView.findViewById(R.id.moduleIconView);
        IconicsImageView moduleIconImageView = convertView.findViewById(R.id.moduleIconImageView);

        headerView.setText(FromHtml.getHtmlBoldUnderLine(module, false, false));

        // Both icon views are reset on every bind, because a recycled row may still hold the
        // CheckList layout; a null module name would throw at the equals call below.
        moduleIconView.setVisibility(View.VISIBLE);
        moduleIconImageView.setVisibility(View.GONE);

        if (module.equals("CheckList")) {
            moduleIconImageView.setVisibility(View.VISIBLE);
            moduleIconView.setVisibility(View.INVISIBLE);
        } else {
            moduleIconView.setText(Utils.setStringIcons(module_value));
        }
        // The preference holds a colour resource id, which ContextCompat.getColor resolves; the
        // tint is applied even while the text icon is hidden.
        moduleIconView.setTextColor(ContextCompat.getColor(activity, preference.getDataInt("THEME_COLOR_PRIMARY")));

        relativeLayout.setOnClickListener(v -> {
            // The item is looked up again by the captured position when tapped, not taken from the
            // bind-time local.
            DynamicModuleList dynamicModuleList1 = moduleList.get(position);

            module_name = dynamicModuleList1.getModuleName();
            module_value = dynamicModuleList1.getModuleValue();

            record_id = dynamicModuleList1.getRecordID();
            field_id = dynamicModuleList1.getFieldID();
            field_text = dynamicModuleList1.getFieldText();

            Intent intent = new Intent(activity, RecordsListActivity.class);
            intent.putExtra("default_module", default_module);
            intent.putExtra("module_name", module_name);
            intent.putExtra("relate_module", module_value);
            // The "name" extra carries the field id, not a display name.
            intent.putExtra("name", field_id);
            intent.putExtra("record_id", record_id);
            intent.putExtra("field_text", field_text);
            intent.putExtra("LIST_TYPE", listType);
            // FLAG_ACTIVITY_FORWARD_RESULT passes any result from RecordsListActivity to the
            // activity that started this one, and finish() then drops this screen from the back
            // stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            activity.startActivity(intent);
            activity.finish();
        });
        return convertView;
    }
}
