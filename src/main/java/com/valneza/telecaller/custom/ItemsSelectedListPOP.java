/*
 * Shows a modal list dialog for picking options, with search, an optional select-all box, and Done
 * and Cancel buttons, then returns the choice through ReturnSelectedValuesFomPop. In
 * "single-choice" mode Done is hidden, and the adapter's single-item callback returns the tapped
 * item and closes the dialog. Any other mode collects picks in SelectingItemsAdapter and returns
 * them on Done, which refuses an empty selection. Search text is sent to the adapter's filter, and
 * the select-all box and the adapter update each other through callbacks.
 */
package com.valneza.telecaller.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valneza.telecaller.R;
import com.valneza.telecaller.advanceSearch.SelectingItemsAdapter;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ItemsSelectedListPOP {
    /**
     * Receives the selection map exactly as the adapter produced it.
     */
    public interface ReturnSelectedValuesFomPop {
        void ReturnSelectedValuesList(HashMap<String, String> selectedValuemap);
    }

    /**
     * return_type equal to "single-choice" means one pick, and any other value means many.
     * OptionsList must not be null; checked_options and enable_dom_itemList go to the adapter
     * unchanged.
     */
    public static void Items_Selected_List_POP(Context context, String return_type, String title, ArrayList<LinkedHashMap<String, String>> OptionsList,
                                               ArrayList<String> checked_options, HashMap<String, String> enable_dom_itemList,
                                               ReturnSelectedValuesFomPop returnSelectedValuesFomPop) {
        MySharedPreference mySharedPreference = MySharedPreference.getInstance(context);
        TextView emptyView;
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.selecting_items, null);
        final EditText inputSearch = view.findViewById(R.id.inputSearch);
        emptyView = view.findViewById(R.id.txtEmpty);
        ListView listView = view.findViewById(R.id.list);
        final CheckBox select_all_checkbox = view.findViewById(R.id.select_all_checkbox);
        final Button btnDone = view.findViewById(R.id.btnDone);
        final Button btnCancel = view.findViewById(R.id.btncancel);

        // The stored int is used as a color resource id, so it must name a real color resource or
        // getColor throws.
        btnDone.setTextColor(ContextCompat.getColor(context, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")));
        btnCancel.setTextColor(ContextCompat.getColor(context, mySharedPreference.getDataInt("THEME_COLOR_PRIMARY")));
        // Hidden by default and shown only in multi-choice mode when there is at least one option.
        select_all_checkbox.setVisibility(View.GONE);

        if (return_type.equals("single-choice")) {
            btnDone.setVisibility(View.GONE);
        } else {
            if (OptionsList.size() > 0) {
                select_all_checkbox.setVisibility(View.VISIBLE);
            }
        }

        SelectingItemsAdapter all_var_adapter = new SelectingItemsAdapter(context, OptionsList, checked_options, return_type, enable_dom_itemList);
        listView.setAdapter(all_var_adapter);
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
        alertdialog.setIcon(R.mipmap.ic_launcher);
        alertdialog.setCustomTitle(Utils.getAlertHeaderView(context.getResources().getString(R.string.select_arg, title), context));
        alertdialog.setView(view);
        final AlertDialog alert_dialog = alertdialog.create();
        alert_dialog.setCanceledOnTouchOutside(false);
        alert_dialog.show();

        inputSearch.setHint(context.getResources().getString(R.string.BasicSearch));
        // An empty list shows the empty view with a message built from the title, such as "No
        // Cities Available" for the title "Cities".
        if (OptionsList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("No " + title + " Available");
            listView.setEmptyView(emptyView);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // Checking or unchecking the box selects or clears every item in the adapter.
        select_all_checkbox.setOnClickListener(v -> {
            if (select_all_checkbox.isChecked()) {
                all_var_adapter.selectAll();
            } else {
                all_var_adapter.unselectAll();
            }
        });
        // The adapter can set the box through this callback, so the box can follow changes made to
        // single items.
        all_var_adapter.GetSelectAllEventInterface(select_all_checkbox::setChecked);
        btnDone.setOnClickListener(view1 -> {
            HashMap<String, String> selected_ids;
            selected_ids = all_var_adapter.getSelectedValuesList();
            // An empty selection leaves the dialog open with a warning; otherwise the dialog
            // closes before the selection is delivered.
            if (selected_ids.size() > 0) {
                alert_dialog.dismiss();
                returnSelectedValuesFomPop.ReturnSelectedValuesList(selected_ids);
            } else {
                ToastMsgCustom.ShowWarningMsg(context, "Please Select at least one Item. ");
            }
        });
        btnCancel.setOnClickListener(view12 -> alert_dialog.dismiss());
        // The search key filters the list and hides the keyboard; returning true consumes that
        // action, and other actions return false so default handling runs.
        inputSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                all_var_adapter.getFilter().filter(inputSearch.getText().toString());
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                return true;
            }
            return false;
        });
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every edit, so the search key repeats the filter already
                // applied for the current text.
                all_var_adapter.getFilter().filter(inputSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // In multi-choice mode select-all is hidden while the query has text and shown
                // again when the query is cleared.
                if (!return_type.equals("single-choice")) {
                    if (s.toString().length() > 0) {
                        select_all_checkbox.setVisibility(View.GONE);
                    } else {
                        select_all_checkbox.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // A single tap delivers its map first and then closes the dialog, the opposite order to
        // Done.
        all_var_adapter.GetSingleItemSelected(hasMap -> {
            returnSelectedValuesFomPop.ReturnSelectedValuesList(hasMap);
            alert_dialog.dismiss();
        });
    }
}
