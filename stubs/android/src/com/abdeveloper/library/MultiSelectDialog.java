// Stand-in for abdeveloper's Android-Multi-Select-Dialog, which no registry serves.
package com.abdeveloper.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * A dialog that lists names with check boxes; "positive" hands the checked ids and names (in
 * list order) and the names joined by ", " to the listener, once at least the minimum and at most
 * the maximum number are checked.
 */
public class MultiSelectDialog extends DialogFragment {

    private String title = "";
    private float titleSize = 20;
    private String positiveText = "Done", negativeText = "Cancel";
    private int minSelectionLimit = 1, maxSelectionLimit = Integer.MAX_VALUE;
    private ArrayList<Integer> preSelectedIds = new ArrayList<>();
    private ArrayList<MultiSelectModel> list = new ArrayList<>();
    private SubmitCallbackListener submitCallbackListener;

    public interface SubmitCallbackListener {
        void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString);

        void onCancel();
    }

    public MultiSelectDialog title(String title) { this.title = title; return this; }

    public MultiSelectDialog titleSize(float titleSize) { this.titleSize = titleSize; return this; }

    public MultiSelectDialog positiveText(String positiveText) { this.positiveText = positiveText; return this; }

    public MultiSelectDialog negativeText(String negativeText) { this.negativeText = negativeText; return this; }

    public MultiSelectDialog setMinSelectionLimit(int limit) { this.minSelectionLimit = limit; return this; }

    public MultiSelectDialog setMaxSelectionLimit(int limit) { this.maxSelectionLimit = limit; return this; }

    public MultiSelectDialog preSelectIDsList(ArrayList<Integer> ids) { this.preSelectedIds = ids; return this; }

    public MultiSelectDialog multiSelectList(ArrayList<MultiSelectModel> list) { this.list = list; return this; }

    public MultiSelectDialog onSubmit(SubmitCallbackListener listener) { this.submitCallbackListener = listener; return this; }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[list.size()];
        boolean[] checked = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            names[i] = list.get(i).getName();
            checked[i] = preSelectedIds.contains(list.get(i).getId());
        }
        TextView titleView = new TextView(requireContext());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad / 2);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setCustomTitle(titleView)
                .setMultiChoiceItems(names, checked, (d, which, isChecked) -> {
                    if (isChecked && count(checked) > maxSelectionLimit) {
                        checked[which] = false;
                        ((AlertDialog) d).getListView().setItemChecked(which, false);
                        Toast.makeText(requireContext(), "You can select up to " + maxSelectionLimit, Toast.LENGTH_SHORT).show();
                    }
                })
                .setPositiveButton(positiveText, null)
                .setNegativeButton(negativeText, (d, which) -> {
                    if (submitCallbackListener != null) submitCallbackListener.onCancel();
                })
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (count(checked) < minSelectionLimit) {
                Toast.makeText(requireContext(), "Select at least " + minSelectionLimit, Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<Integer> ids = new ArrayList<>();
            ArrayList<String> selectedNames = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (checked[i]) {
                    ids.add(list.get(i).getId());
                    selectedNames.add(list.get(i).getName());
                }
            }
            if (submitCallbackListener != null) submitCallbackListener.onSelected(ids, selectedNames, String.join(", ", selectedNames));
            dismiss();
        }));
        return dialog;
    }

    private static int count(boolean[] checked) {
        int n = 0;
        for (boolean c : checked) if (c) n++;
        return n;
    }
}
