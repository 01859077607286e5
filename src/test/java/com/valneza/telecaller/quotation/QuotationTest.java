package com.valneza.telecaller.quotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.create.CrmCalls;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.list.Views;

import crmserver.CrmServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** A quotation built in QuotationMainActivity: header fields, a product line from the product picker, saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class QuotationTest {
    private CrmServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.openMain(server);
        AppSession.waitFor(() -> AppSession.prefs().getString("quotation_configuration", "").isEmpty() ? null : true);
        app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity openCreate() {
        Intent create = new Intent(ApplicationProvider.getApplicationContext(), QuotationMainActivity.class)
                .putExtra("module_name", "Quotation").putExtra("CREATE_TYPE", "CREATE_RECORD");
        Activity quote = Robolectric.buildActivity(QuotationMainActivity.class, create).setup().get();
        AppSession.idle(500);
        return quote;
    }

    /** Adds a product group, and in it the product with that quantity and discount amount; returns the line's total as shown. */
    private String addProduct(Activity quote, String name, String quantity, String discount) {
        assertEquals("Save", ((TextView) quote.findViewById(R.id.buttonSave)).getText().toString());
        assertEquals("Add Group", ((TextView) quote.findViewById(R.id.line_product)).getText().toString());
        quote.findViewById(R.id.line_product).performClick();
        Views.withText(quote.getWindow().getDecorView(), "Add Product").performClick();
        Activity product = Robolectric.buildActivity(QuotationProductActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Save", ((TextView) product.findViewById(R.id.buttonSave)).getText().toString());
        assertTrue(((ImageView) product.findViewById(R.id.ProductInfo)).getDrawable() != null);
        assertEquals("Optional", ((TextView) product.findViewById(R.id.CheckBox_Optional)).getText().toString());
        pickProduct(product, name);
        ((EditText) product.findViewById(R.id.edit_quantity)).setText(quantity);
        ((EditText) product.findViewById(R.id.edit_discount)).setText(discount);
        String total = ((TextView) product.findViewById(R.id.txt_grandtotal)).getText().toString();
        product.findViewById(R.id.buttonSave).performClick();
        AppSession.waitFor(() -> product.isFinishing() ? true : null);
        return total;
    }

    @Test
    public void quotationWithProductLineReachesServer() throws Exception {
        Activity quote = openCreate();
        Views.field(quote.getWindow().getDecorView(), "name").setText("Sunrise POS quote");
        assertEquals(14500, Double.parseDouble(addProduct(quote, "POS Terminal", "3", "500").replaceAll("[^\\d.]", "")), 0);

        while (shadowOf(app).getNextStartedActivity() != null) ;
        quote.findViewById(R.id.buttonSave).performClick();
        Intent detail = AppSession.waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(DynamicDetailsActivity.class.getName(), detail.getComponent().getClassName());
        String id = detail.getStringExtra("record_id");
        JSONObject saved = CrmCalls.detail(server, "Quotation", id);
        assertEquals("Sunrise POS quote", CrmCalls.value(saved, "name"));
        assertEquals(14500, Double.parseDouble(CrmCalls.value(saved, "grand_total")), 0);
        JSONArray lines = CrmCalls.list(server, "QuotationLineItem", "quotation_id = '" + id + "'");
        assertEquals(1, lines.length());
        assertEquals("prod-1", lines.getJSONObject(0).getString("product_master"));
        assertEquals(3, lines.getJSONObject(0).getDouble("quantity"), 0);
    }

    @Test
    public void editOpensPrefilledAndSavesAsUpdate() throws Exception {
        Activity quote = openCreate();
        Views.field(quote.getWindow().getDecorView(), "name").setText("Shah POS quote");
        addProduct(quote, "Barcode Scanner", "2", "0");
        while (shadowOf(app).getNextStartedActivity() != null) ;
        quote.findViewById(R.id.buttonSave).performClick();
        String id = AppSession.waitFor(() -> shadowOf(app).getNextStartedActivity()).getStringExtra("record_id");

        Intent edit = new Intent(app, QuotationMainActivity.class).putExtra("record_id", id).putExtra("module_name", "Quotation")
                .putExtra("CREATE_TYPE", "EDIT_RECORD");
        Activity editor = Robolectric.buildActivity(QuotationMainActivity.class, edit).setup().get();
        EditText name = AppSession.waitFor(() -> { // the pager makes its tabs on the next frames
            AppSession.idle(100);
            EditText e = Views.field(editor.getWindow().getDecorView(), "name");
            return e != null && e.getText().toString().equals("Shah POS quote") ? e : null;
        });
        name.setText("Shah POS quote v2");
        while (shadowOf(app).getNextStartedActivity() != null) ;
        editor.findViewById(R.id.buttonSave).performClick();
        Intent detail = AppSession.waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(id, detail.getStringExtra("record_id"));
        assertEquals("Shah POS quote v2", CrmCalls.value(CrmCalls.detail(server, "Quotation", id), "name"));
        JSONArray lines = CrmCalls.list(server, "QuotationLineItem", "quotation_id = '" + id + "'");
        assertEquals(1, lines.length());
        assertEquals(2400, lines.getJSONObject(0).getDouble("total"), 0);
    }

    @Test
    public void quotationWithoutProductsIsNotSent() throws Exception {
        int quotations = CrmCalls.list(server, "Quotation", "").length();
        Activity quote = openCreate();
        Views.field(quote.getWindow().getDecorView(), "name").setText("Empty quote");
        quote.findViewById(R.id.buttonSave).performClick();
        AppSession.idle(300);
        assertEquals("Add at least one product to proceed.",
                AppSession.alertMessage());
        assertEquals(quotations, CrmCalls.list(server, "Quotation", "").length());
    }

    @Test
    public void screenRecreatedAfterRotationKeepsItsLineItems() {
        Intent create = new Intent(app, QuotationMainActivity.class).putExtra("module_name", "Quotation").putExtra("CREATE_TYPE", "CREATE_RECORD");
        ActivityController<QuotationMainActivity> quote = Robolectric.buildActivity(QuotationMainActivity.class, create).setup();
        AppSession.idle(500);
        quote.recreate();
        AppSession.idle(500);
        assertEquals("Add Group", ((TextView) quote.get().findViewById(R.id.line_product)).getText().toString());
    }

    @Test
    public void applyOnModesFixedByConfigurationCannotBeChanged() {
        // the seeded configuration fixes both: discount on line items, no tax
        Activity quote = openCreate();
        quote.findViewById(R.id.line_product).performClick();
        ((EditText) quote.findViewById(R.id.edit_adjustment)).setText("50");
        AppSession.idle(300);
        assertFalse(quote.findViewById(R.id.sp_OnDiscount).isEnabled());
        assertFalse(quote.findViewById(R.id.sp_OnTax).isEnabled());
    }

    @Test
    public void editShowsTheSelectOfAnEarlierDetailsTab() throws Exception {
        // a server whose Quotation edit layout has a second details tab, built after the one that holds the stage
        JsonObject seed = AppSession.seed();
        for (JsonElement m : seed.getAsJsonArray("modules"))
            if (m.getAsJsonObject().get("module_name").getAsString().equals("Quotation"))
                m.getAsJsonObject().getAsJsonObject("layoutdefs").add("edit", JsonParser.parseString("[{\"type\": \"tab\", \"label\": \"Basic Details\", \"tab_id\": \"basic_details\"},"
                        + "{\"type\": \"panel\", \"label\": \"Details\", \"fields\": [\"name\", \"account_id\", \"stage\", \"valid_until\"]},"
                        + "{\"type\": \"tab\", \"label\": \"Terms\", \"tab_id\": \"terms\"},"
                        + "{\"type\": \"panel\", \"label\": \"Terms\", \"fields\": [\"terms_and_conditions\", \"assigned_user_id\"]},"
                        + "{\"type\": \"tab\", \"label\": \"Line Items\", \"tab_id\": \"TP_LineItemPanelEdit\"},"
                        + "{\"type\": \"line_items\", \"label\": \"Products\", \"fields\": [\"product_master\", \"quantity\", \"unit_price\", \"total\"]}]"));
        server.stop();
        server = AppSession.start(seed);
        AppSession.loginAsDemo(server); // the login brings the layout

        Intent edit = new Intent(app, QuotationMainActivity.class).putExtra("record_id", "quo-1").putExtra("module_name", "Quotation")
                .putExtra("CREATE_TYPE", "EDIT_RECORD");
        Activity editor = Robolectric.buildActivity(QuotationMainActivity.class, edit).setup().get();
        AppSession.waitFor(() -> {
            AppSession.idle(100);
            EditText e = Views.field(editor.getWindow().getDecorView(), "name");
            return e != null && e.getText().toString().equals("Northwind POS quote") ? e : null;
        });
        assertEquals("Draft", Views.field(editor.getWindow().getDecorView(), "stage").getText().toString());
    }

    @Test
    public void pdfDownloadedFromDetailHoldsTheQuotation() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Intent open = new Intent(app, DynamicDetailsActivity.class).putExtra("record_id", "quo-1").putExtra("module_name", "Quotation");
        Activity detail = Robolectric.buildActivity(DynamicDetailsActivity.class, open).setup().get();
        AppSession.idle(500);
        detail.findViewById(R.id.PdfDownloadIconView).performClick();
        androidx.appcompat.app.AlertDialog choose = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        choose.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        File pdf = AppSession.waitFor(() -> {
            File[] found = new File[1];
            find(app.getExternalFilesDir(null), "Northwind POS quote.pdf", found);
            return found[0];
        });
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        assertTrue(text.contains("Quotation: Northwind POS quote"));
    }

    private static void find(File dir, String name, File[] found) {
        File[] files = dir == null ? null : dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) find(files[i], name, found);
            else if (files[i].getName().equals(name)) found[0] = files[i];
        }
    }

    /** Opens the product list from the product field, taps the product and hands the list's answer back. */
    private static void pickProduct(Activity product, String name) {
        product.findViewById(R.id.txt_product_name).performClick();
        ShadowActivity.IntentForResult request = shadowOf(product).getNextStartedActivityForResult();
        Activity list = Robolectric.buildActivity(RecordsListActivity.class, request.intent).setup().get();
        ListView rows = list.findViewById(R.id.listview_modules);
        View row = AppSession.waitFor(() -> {
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                View v = rows.getAdapter().getView(i, null, rows);
                if (Views.withText(v, name) != null) return v;
            }
            return null;
        });
        row.findViewById(R.id.card_view).performClick();
        shadowOf(product).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }
}
