package com.valneza.telecaller.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.models.NavigationMenuList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Finds what a screen shows, as a user reads it. */
public final class Views {
    private Views() {
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only shown TextViews count, in depth-first order, parents before their children.
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The shown TextView with this text, or null. */
    public static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    static View find(View v, String text) {
        // Text is trimmed before comparing, unlike withText, which needs an exact match and
        // ignores visibility.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().trim().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** The TextView with exactly this text, shown or not (rows an adapter has just made are not). */
    public static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** The EditText of the form field (a TextInputLayout tagged R.id.name) with this name, or null. */
    public static EditText field(View v, String name) {
        if (v instanceof TextInputLayout && name.equals(v.getTag(R.id.name))) return ((TextInputLayout) v).getEditText();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = field(((ViewGroup) v).getChildAt(i), name);
            if (e != null) return e;
        }
        return null;
    }

    /** Taps the row with that text in the latest selection dialog. */
    public static void pick(String label) {
        // Rows are built fresh by the adapter and tapped directly, so an option works even when it
        // lies beyond the dialog's visible rows.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) row.findViewById(R.id.txtheader)).getText().toString())) {
                row.findViewById(R.id.tag_item_linear).performClick();
                // Runs the work the tap posts, so the dialog has closed and the value is set
                // before returning.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    /** The row a RecyclerView's adapter binds at a position (also one scrolled out of sight). */
    public static View bound(RecyclerView list, int position) {
        // A raw cast, so createViewHolder and bindViewHolder accept the adapter's own holder type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) list.getAdapter();
        // A new holder is bound, not the one the list shows, so any position works whether on
        // screen or not.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The nearest ancestor of v with this id. */
    public static View up(View v, int id) {
        while (v.getId() != id) v = (View) v.getParent();
        return v;
    }

    /** Forgets the activities started so far, so that the next one read is the one a tap starts. */
    public static void clearStarted() {
        // Clears the application-wide queue, so it covers activities started by any screen.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Taps the drawer entry with this key and waits for the module list it opens to hold rows. */
    public static ListView openFromDrawer(MainActivity main, String key, int rows) {
        // There is no break, so every entry with this key is tapped.
        for (int k = 0; k < main.module_list.getAdapter().getCount(); k++)
            if (key.equals(((NavigationMenuList) main.module_list.getAdapter().getItem(k)).getModule_key()))
                main.module_list.performItemClick(null, k, k);
        return rows(main, rows);
    }

    /** Waits until the shown list holds this many rows. */
    public static ListView rows(Activity a, int rows) {
        // Waits for exactly this many rows, not at least this many.
        return AppSession.waitFor(() -> {
            ListView l = a.findViewById(R.id.listview_modules);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == rows ? l : null;
        });
    }
}
