package com.valneza.telecaller.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.attendance.TestSupport;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.adapter.ListAdapter;
import com.valneza.telecaller.advanceSearch.AdvanceSearchActivity;

import crmserver.CrmServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The module list MainActivity shows for Leads: paging, sorting, filters, saved, basic and advance search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ModuleListTest {
    private CrmServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.loginAsDemo(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bottomBarOpensMyLeads() {
        openLeads();
        assertEquals("2/2", count());
        assertEquals(List.of("John Mathew", "Ravi Kumar"), names());
        namesShown();
    }

    @Test
    public void scrollingLoadsNextPage() {
        AppSession.prefs().edit().putString("List View Max Result", "1").putString("VIEW_TYPE", "list").commit();
        openLeads();
        AppSession.waitFor(() -> "2/2".equals(count()) ? true : null);
        assertEquals(List.of("John Mathew", "Ravi Kumar"), names());
        namesShown();
    }

    @Test
    public void sortByFieldThenFlipOrder() {
        openLeads();
        main.findViewById(R.id.tv_sort_by).performClick();
        pick("First Name");
        AppSession.waitFor(() -> names().equals(List.of("Ravi Kumar", "John Mathew")) ? true : null);
        main.findViewById(R.id.vs_sort_order).performClick();
        AppSession.waitFor(() -> names().equals(List.of("John Mathew", "Ravi Kumar")) ? true : null);
    }

    @Test
    public void filtersAllFavouritesAndSavedSearch() {
        TestSupport.post(server, "set-favorite", "{\"module_name\":\"Lead\",\"record_id\":\"lead-2\",\"favorite\":1}");
        openLeads();
        main.findViewById(R.id.tv_filter).performClick();
        pick(main.getString(R.string.all_records));
        AppSession.waitFor(() -> "3/3".equals(count()) ? true : null);
        main.findViewById(R.id.tv_filter).performClick();
        pick(main.getString(R.string.my_favorites));
        AppSession.waitFor(() -> "1/1".equals(count()) && names().equals(List.of("Meera Shah")) ? true : null);
        main.findViewById(R.id.tv_filter).performClick();
        pick("New leads");
        AppSession.waitFor(() -> "1/1".equals(count()) && names().equals(List.of("Ravi Kumar")) ? true : null);
        assertEquals("New leads/ss-1", AppSession.prefs().getString("MAIN_FILTERLead", ""));
    }

    @Test
    public void savedSearchGoneFromServerWarnsThenListsMyRecords() {
        AppSession.prefs().edit().putString("MAIN_FILTERLead", "Old leads/ss-9").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.second_nav);
        TextView message = AppSession.waitFor(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.sub_title));
        assertEquals(main.getString(R.string.saved_search_deleted), message.getText().toString());
        assertEquals("", count());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        AppSession.waitFor(() -> "2/2".equals(count()) ? true : null);
        assertEquals(List.of("John Mathew", "Ravi Kumar"), names());
        assertEquals("My Records", AppSession.prefs().getString("MAIN_FILTERLead", ""));
    }

    @Test
    public void basicSearchThenClearingIt() {
        openLeads();
        menuPopup(R.id.basic_search);
        SearchView sv = (SearchView) toolbar().getMenu().findItem(R.id.apply_basic_search).getActionView();
        sv.setQuery("ravi", true);
        AppSession.waitFor(() -> "1/1".equals(count()) && names().equals(List.of("Ravi Kumar")) ? true : null);
        sv.setQuery("", false);
        AppSession.waitFor(() -> "2/2".equals(count()) ? true : null);
    }

    @Test
    public void advanceSearchRuleOverAllRecords() {
        openLeads();
        Views.clearStarted();
        menuPopup(R.id.advance_search);
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(AdvanceSearchActivity.class, open).setup().get();
        tagged(search.getWindow().getDecorView(), R.id.display_label, " Field Name").performClick();
        Views.pick("Title");
        View card = tagged(search.getWindow().getDecorView(), R.id.display_label, " Relation");
        while (!String.valueOf(card.getTag(R.id.name)).startsWith("card")) card = (View) card.getParent();
        ((EditText) tagged(card, R.id.view_type, "text")).setText("Owner");
        search.findViewById(R.id.txtSearch).performClick();
        AppSession.waitFor(() -> "1/1".equals(count()) && names().equals(List.of("Meera Shah")) ? true : null);
    }

    @Test
    public void advanceSearchKeptWhenOrderFlips() {
        AppSession.prefs().edit().putString("SORTLead", "ASC").commit(); // left by an earlier flip
        openLeads();
        Views.clearStarted();
        menuPopup(R.id.advance_search);
        Activity search = Robolectric.buildActivity(AdvanceSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        tagged(search.getWindow().getDecorView(), R.id.display_label, " Field Name").performClick();
        Views.pick("Title");
        View card = tagged(search.getWindow().getDecorView(), R.id.display_label, " Relation");
        while (!String.valueOf(card.getTag(R.id.name)).startsWith("card")) card = (View) card.getParent();
        ((EditText) tagged(card, R.id.view_type, "text")).setText("Owner");
        search.findViewById(R.id.txtSearch).performClick();
        AppSession.waitFor(() -> "1/1".equals(count()) ? true : null);
        main.findViewById(R.id.vs_sort_order).performClick();
        assertEquals(List.of(), names());
        AppSession.waitFor(() -> names().isEmpty() ? null : true);
        assertEquals(List.of("Meera Shah"), names());
    }

    @Test
    public void advanceSearchTwoRulesOnOneFieldBothComeBack() {
        openLeads();
        Views.clearStarted();
        menuPopup(R.id.advance_search);
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(AdvanceSearchActivity.class, open).setup().get();
        Views.find(search, "Add Rule").performClick();
        titleRule(search, "Owner");
        titleRule(search, "Head");
        search.findViewById(R.id.txtSearch).performClick();
        Activity again = Robolectric.buildActivity(AdvanceSearchActivity.class, open).setup().get();
        List<String> shown = Views.texts(again);
        assertEquals(2, Collections.frequency(shown, "Title"));
        assertTrue(shown.contains("Owner") && shown.contains("Head"));
    }

    @Test
    public void advanceSearchWithATagSinceDeletedOpens() {
        openLeads();
        AppSession.runStartedSync();
        String saved = "{\"json\":{\"0\":{\"fromAllRecord\":true,\"fieldName\":\"\"},\"AND\":{\"ANDF1\":{\"Lead\":{\"tag\":"
                + "[{\"operatoryType\":\"IN\",\"inputValue\":\"tag-9,tag-1\",\"fieldName\":\"leads.tag\"}]}},\"ANDF2\":{}}}}";
        AppSession.prefs().edit().putString("Advance Search EncodeLead", Base64.getEncoder().encodeToString(saved.getBytes(StandardCharsets.UTF_8))).commit();
        Views.clearStarted();
        menuPopup(R.id.advance_search);
        Activity search = Robolectric.buildActivity(AdvanceSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(Views.texts(search).contains("1 Selected"));
    }

    /** Gives the first card still without a field the Title field and types the value. */
    private void titleRule(Activity search, String value) {
        View field = emptyField(search.getWindow().getDecorView());
        field.performClick();
        Views.pick("Title");
        View card = field;
        while (!String.valueOf(card.getTag(R.id.name)).startsWith("card")) card = (View) card.getParent();
        ((EditText) tagged(card, R.id.view_type, "text")).setText(value);
    }

    private static View emptyField(View v) {
        if (" Field Name".equals(v.getTag(R.id.display_label)) && v.isShown() && ((TextView) v).length() == 0) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = emptyField(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    private void openLeads() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.second_nav);
        AppSession.waitFor(() -> count().isEmpty() ? null : true);
    }

    private Toolbar toolbar() {
        return main.findViewById(R.id.toolbar);
    }

    /** Taps the toolbar's search icon, then the entry of the menu it pops up. */
    private void menuPopup(int item) {
        toolbar().getMenu().performIdentifierAction(R.id.action_search, 0);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) menu.performItemClick(null, i, i);
    }

    /** Taps the entry of the sort or filter popup. */
    private void pick(String label) {
        ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sorting_list_view);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (label.equals(lv.getAdapter().getItem(i))) {
                lv.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError(label + " not offered");
    }

    /** The first shown view whose tag key holds value. */
    private static View tagged(View v, int key, String value) {
        if (value.equals(v.getTag(key)) && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = tagged(((ViewGroup) v).getChildAt(i), key, value);
            if (f != null) return f;
        }
        return null;
    }

    private String count() {
        TextView t = main.findViewById(R.id.tv_count);
        return t == null || t.getVisibility() != View.VISIBLE ? "" : t.getText().toString();
    }

    /** The shown row (card or list view) has room for its name, and its star stays inside it. */
    private void namesShown() {
        AppSession.idle(300);
        View row = ((ListView) main.findViewById(R.id.listview_modules)).getChildAt(0);
        View name = row.findViewById(R.id.headerView);
        assertTrue(name.isShown() && name.getWidth() > 0);
        assertTrue(row.findViewById(R.id.favoriteIconView).getRight() <= row.getWidth());
    }

    private List<String> names() {
        ListView list = main.findViewById(R.id.listview_modules);
        List<String> out = new ArrayList<>();
        for (LinkedHashMap row : ((ListAdapter) list.getAdapter()).getList()) out.add(String.valueOf(row.get("name")));
        return out;
    }
}
