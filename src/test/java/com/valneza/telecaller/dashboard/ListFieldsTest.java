package com.valneza.telecaller.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.activity.dynamicList.ListViewFieldsConfiguration;
import com.valneza.telecaller.list.Views;

import crmserver.CrmServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The list-field configuration (settings, List Items): the chosen fields, in the chosen order, head the module's list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ListFieldsTest {
    private CrmServer server;
    private ListViewFieldsConfiguration config;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.openMain(server);
        config = Robolectric.buildActivity(ListViewFieldsConfiguration.class).setup().visible().get();
        Spinner modules = config.findViewById(R.id.spinnerModule);
        // The module is picked by its label, so the spinner's order does not matter.
        for (int i = 0; i < modules.getCount(); i++) if (modules.getItemAtPosition(i).equals("Leads")) modules.setSelection(i, false);
        AppSession.idle(300);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void titleMovedToTheTopHeadsTheLeadsList() {
        // The maximum number of fields is already checked, so Name is unchecked first to free a
        // slot for Title.
        tap("Name");
        tap("Title");
        // Calls the drag callback directly, as a drag of Title to the top would.
        config.onMove(fields().indexOf("Title"), 0);
        save();
        assertTrue(config.isFinishing());
        AppSession.idle(1500);
        // The failure message shows the stored configuration.
        assertTrue(AppSession.prefs().getString("KEY_LIST_CONFIGURATION", ""), AppSession.prefs().getString("KEY_LIST_CONFIGURATION", "").contains("title"));

        // A new MainActivity builds the list from the configuration just saved.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.second_nav);
        ListView list = AppSession.waitFor(() -> {
            ListView l = main.findViewById(R.id.listview_modules);
            // Waits until both of the demo user's leads are listed.
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 2 ? l : null;
        });
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < 2; i++) headers.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.headerView)).getText().toString());
        // Each row's header is now its Title value.
        assertEquals(List.of("IT Manager", "Purchase Head"), headers);
    }

    @Test
    public void fieldsBeyondTheMaximumOrBelowTwoAreRefused() {
        int max = AppSession.prefs().getInt("LISTVIEW_MAXIMUM_FIELDS", 0);
        // The screen opens with exactly the maximum checked, so one more is refused.
        assertEquals(max, selected().size());
        tap("Title");
        assertFalse(selected().contains("Title"));

        while (selected().size() > 1) tap(selected().get(0));
        save();
        // Save is refused, so the screen stays open.
        assertFalse(config.isFinishing());
    }

    /** Taps a field's row, which checks or unchecks it. */
    private void tap(String label) {
        RecyclerView rv = config.findViewById(R.id.drag_recyclerview);
        int at = fields().indexOf(label);
        // A holder exists only for a laid-out position, so the row is scrolled in first.
        rv.scrollToPosition(at);
        AppSession.idle(100);
        rv.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.lvMain).performClick();
    }

    private void save() {
        ((Toolbar) config.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_list, 0);
        // Save goes through a confirmation dialog; its positive button does the saving.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
    }

    private List<String> fields() {
        List<String> out = new ArrayList<>();
        for (View row : rows()) out.add(((TextView) row.findViewById(R.id.drag_item_name)).getText().toString());
        return out;
    }

    /** Every field's row, bound afresh (also those scrolled out of sight). */
    private List<View> rows() {
        RecyclerView rv = config.findViewById(R.id.drag_recyclerview);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(Views.bound(rv, i));
        return out;
    }

    private List<String> selected() {
        List<String> out = new ArrayList<>();
        for (View row : rows())
            if (((CheckBox) row.findViewById(R.id.checkDragItem)).isChecked()) out.add(((TextView) row.findViewById(R.id.drag_item_name)).getText().toString());
        return out;
    }
}
