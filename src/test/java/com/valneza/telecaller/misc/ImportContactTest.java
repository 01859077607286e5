package com.valneza.telecaller.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.MainActivity;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;

import crmserver.CrmServer;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Leads list, create menu, "Import": the picked phone-book contact opens the create form prefilled. */
@RunWith(RobolectricTestRunner.class)
public class ImportContactTest {
    private CrmServer server;

    /** The phone book: one contact with a mobile number, an e-mail and a job at a company. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            MatrixCursor c;
            // The picked contact (id 7). Its display name is split at the last space into "Priya
            // Anand" and "Nair".
            if (path.startsWith("/contacts/")) {
                c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                c.addRow(new Object[]{"7", "Priya Anand Nair"});
            } else if (path.equals("/data/phones")) {
                c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE});
                // The number is given with spaces and a dash. The form gets it as "+919876543210".
                c.addRow(new Object[]{"+91 98765-43210", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
            } else if (path.equals("/data/emails")) {
                c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.TYPE});
                c.addRow(new Object[]{"priya@nair.example", ContactsContract.CommonDataKinds.Email.TYPE_WORK});
            } else if (path.equals("/data")) {
                c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Organization.COMPANY, ContactsContract.CommonDataKinds.Organization.TITLE});
                c.addRow(new Object[]{"Nair Exports", "Director"});
            } else {
                // Any other query gets an empty cursor rather than null, so lookups for other
                // kinds simply find nothing.
                c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        AppSession.loginAsDemo(server);
        // Installed under ContactsContract.AUTHORITY so it stands in for the system phone book.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Consent is recorded beforehand, so choosing Import goes straight to the contact picker.
        AppSession.prefs().edit().putBoolean("CONTACTS_IS_AGREED", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void importedContactOpensLeadFormPrefilled() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.second_nav);
        // Waits for the Leads list, so the toolbar menu is the one with the Leads create entries.
        AppSession.waitFor(() -> main.findViewById(R.id.listview_modules));
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.create_account, 0);
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < popup.getAdapter().getCount(); i++)
            if (((MenuItem) popup.getAdapter().getItem(i)).getItemId() == R.id.import_contact_lead) popup.performItemClick(null, i, i);

        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(main.PICK_LEAD, pick.requestCode);
        // The picker's answer is the contacts URI ending in id 7, the one row PhoneBook serves.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

        // The form is started directly from the picker's result, with the contact's fields as
        // extras.
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(DynamicCreateActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("Lead", form.getStringExtra("module_name"));
        assertEquals("IMPORT_RECORD", form.getStringExtra("CREATE_TYPE"));
        assertEquals("Priya Anand", form.getStringExtra("first_name"));
        assertEquals("Nair", form.getStringExtra("last_name"));
        assertEquals("Director", form.getStringExtra("title"));
        assertEquals("Nair Exports", form.getStringExtra("account_name"));
        List<HashMap<String, Object>> phones = (List<HashMap<String, Object>>) form.getSerializableExtra("phone_mobile");
        // "+91 98765-43210" has its spaces and dash removed, giving "+919876543210".
        assertEquals("+919876543210", phones.get(0).get("phone_number"));
        List<HashMap<String, Object>> emails = (List<HashMap<String, Object>>) form.getSerializableExtra("email");
        assertEquals("priya@nair.example", emails.get(0).get("email_address"));
    }
}
