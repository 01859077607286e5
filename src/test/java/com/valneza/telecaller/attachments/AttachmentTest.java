package com.valneza.telecaller.attachments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valneza.telecaller.AppSession;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.create.DynamicCreateActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.attendance.TestSupport;
import com.valneza.telecaller.scopeStorage.SignatureActivity;

import crmserver.CrmServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Files added to a note's attachment field from its create form reach the server and come back on download. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = AppSession.start();
        // Signs in, then drains every start recorded on the application so none is taken for a
        // picker.
        AppSession.loginAsDemo(server);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // Media and camera access are granted up front so the choosers open directly. The
        // permission test takes the media ones away again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickedFileIsSavedWithTheNote() throws Exception {
        Activity form = openNoteForm();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "quote.txt");
        Files.write(picked.toPath(), "40 terminals".getBytes(StandardCharsets.UTF_8));
        // Chooser items: 0 opens the camera, 1 the file manager, 2 the signature pad.
        ShadowActivity.IntentForResult pick = choose(form, 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        JsonObject note = save(form);
        // The note's filename field holds a JSON array as a string. Each entry has a filename and
        // a fileId.
        JsonArray files = JsonParser.parseString(note.get("filename").getAsString()).getAsJsonArray();
        assertEquals("quote.txt", files.get(0).getAsJsonObject().get("filename").getAsString());
        assertArrayEquals("40 terminals".getBytes(StandardCharsets.UTF_8), stored(files.get(0).getAsJsonObject().get("fileId").getAsString()));
    }

    @Test
    public void fileManagerOpensOnlyOnceMediaAccessIsGranted() {
        String[] media = {Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        // Removes only the three media permissions. Camera stays granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(media);
        Activity form = openNoteForm();
        while (shadowOf(form).getNextStartedActivityForResult() != null) ; // the login's start of the main screen
        ShadowActivity.IntentForResult ask = choose(form, 1);
        // The request must name exactly these three permissions, in this order.
        assertArrayEquals(media, ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        answer(form, ask, media, PackageManager.PERMISSION_DENIED);
        // A refusal must not open the file manager.
        assertNull(shadowOf(form).getNextStartedActivityForResult());

        // A later tap asks again rather than remembering the refusal.
        ask = choose(form, 1);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.intent.getAction());
        // The permission state is granted as well, so the answer and any later check agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(media);
        answer(form, ask, media, PackageManager.PERMISSION_GRANTED);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(form).getNextStartedActivityForResult().intent.getAction());
    }

    /** The system's answer to a permission request: every permission with the same result. */
    private static void answer(Activity form, ShadowActivity.IntentForResult ask, String[] permissions, int result) {
        // One result per permission, in the same order as the names.
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, result);
        shadowOf(form).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void drawnSignatureIsSavedAsPng() throws Exception {
        Activity form = openNoteForm();
        ShadowActivity.IntentForResult pick = choose(form, 2);
        assertEquals(SignatureActivity.class.getName(), pick.intent.getComponent().getClassName());
        SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, pick.intent).setup().visible().get();
        View canvas = ((ViewGroup) pad.findViewById(R.id.signature_pad)).getChildAt(0);
        // Saving an empty pad must keep it open.
        pad.findViewById(R.id.btn_save).performClick();
        assertFalse(pad.isFinishing());
        // One stroke of down, move and up at event times 0, 5 and 9.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 60, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 90, 20, 0));
        pad.findViewById(R.id.btn_save).performClick();
        assertTrue(pad.isFinishing());
        Intent result = shadowOf(pad).getResultIntent();
        // The PNG is read from stored_path before the result goes back, so the server's copy can
        // be compared byte for byte.
        byte[] png = Files.readAllBytes(new File(result.getStringExtra("stored_path")).toPath());
        shadowOf(form).receiveResult(pick.intent, shadowOf(pad).getResultCode(), result);

        JsonObject file = JsonParser.parseString(save(form).get("filename").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        // Name shape: "Signature_", 8 digits, "_", 6 digits, ".png".
        assertTrue(file.get("filename").getAsString().matches("Signature_\\d{8}_\\d{6}\\.png"));
        assertArrayEquals(png, stored(file.get("fileId").getAsString()));
    }

    @Test
    public void cameraPhotoIsSavedWithTheNote() throws Exception {
        Activity form = openNoteForm();
        ShadowActivity.IntentForResult pick = choose(form, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
        // The photo starts with the JPEG start-of-image bytes 0xFF 0xD8, followed by three filler
        // bytes. The output path is under the /external_files/ root.
        Uri output = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes where EXTRA_OUTPUT points (the FileProvider's external_files root)
        Files.write(new File(form.getExternalFilesDir(null), output.getPath().substring("/external_files/".length())).toPath(),
                new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // No data comes back, as with a camera given EXTRA_OUTPUT, so the app must read the file
        // it named itself.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, null);

        JsonObject file = JsonParser.parseString(save(form).get("filename").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertTrue(file.get("filename").getAsString().endsWith(".jpg"));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3}, stored(file.get("fileId").getAsString()));
    }

    @Test
    public void attachmentOnNoteDetailDownloadsAndOpens() throws Exception {
        String id = TestSupport.post(server, "setentry-create", "{\"module_name\":\"Note\",\"name_value_list\":{\"name\":\"Spec\","
                + "\"filename\":[{\"filename\":\"spec.txt\",\"base64_string\":\"aGVsbG8=\"}]}}").get("id").getAsString();
        Intent i = new Intent().putExtra("record_id", id).putExtra("module_name", "Note").putExtra("record_name", "Spec");
        Activity detail = Robolectric.buildActivity(DynamicDetailsActivity.class, i).setup().get();
        // The details load later. waitFor polls until a view reading "spec.txt" exists.
        View row = AppSession.waitFor(() -> text(detail.getWindow().getDecorView(), "spec.txt"));
        row.performClick();
        Intent open = AppSession.waitFor(() -> shadowOf(detail).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The .txt extension must give the type text/plain.
        assertEquals("text/plain", open.getType());
        // The /external_files/ root of the viewed Uri maps onto getExternalFilesDir.
        File saved = new File(detail.getExternalFilesDir(null), open.getData().getPath().substring("/external_files/".length()));
        assertEquals("hello", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void editKeepsTheNotesFileShownWithItsSize() throws Exception {
        // 2048 zero bytes make the file exactly 2048 / 1024 = 2.0 KB, the size asserted below.
        String id = TestSupport.post(server, "setentry-create", "{\"module_name\":\"Note\",\"name_value_list\":{\"name\":\"Quote\",\"parent_module\":\"Opportunity\","
                + "\"parent_id\":\"opp-1\",\"filename\":[{\"filename\":\"plan.txt\",\"base64_string\":\"" + Base64.getEncoder().encodeToString(new byte[2048]) + "\"}]}}").get("id").getAsString();
        // The stored fileId is kept so the edit can be shown to reuse the file rather than upload
        // a new one.
        String fileId = JsonParser.parseString(TestSupport.table(server, "Note").get(id).get("filename").getAsString()).getAsJsonArray().get(0).getAsJsonObject().get("fileId").getAsString();
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), DynamicCreateActivity.class).putExtra("record_id", id).putExtra("module_name", "Note")
                .putExtra("Note_parent_id", "opp-1").putExtra("Note_parent_module", "Opportunity").putExtra("CREATE_TYPE", "EDIT_RECORD");
        Activity form = Robolectric.buildActivity(DynamicCreateActivity.class, i).setup().get();
        // Child 0 holds the upload icon and child 1 the list of files.
        ListView files = (ListView) tagged(form.findViewById(R.id.ll_dynamic_create), "filename").getChildAt(1);
        // The list adapter is set and filled later, so the test waits for one row.
        AppSession.waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1 ? true : null);
        View row = files.getAdapter().getView(0, null, files);
        assertEquals("plan.txt", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals("2.0 KB", ((TextView) row.findViewById(R.id.size)).getText().toString());

        field(form, "description").setText("Revised");
        form.findViewById(R.id.buttonSave).performClick();
        AppSession.waitFor(() -> form.isFinishing() ? true : null);
        JsonObject note = TestSupport.table(server, "Note").get(id);
        assertEquals("Revised", note.get("description").getAsString());
        assertEquals(fileId, JsonParser.parseString(note.get("filename").getAsString()).getAsJsonArray().get(0).getAsJsonObject().get("fileId").getAsString());
    }

    /**
     * Depth-first search for the first TextView whose trimmed text matches. Returns null when none
     * does.
     */
    private static View text(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = text(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * A Note related to opportunity opp-1 and named "Quote", the name save() looks for.
     */
    private Activity openNoteForm() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), DynamicCreateActivity.class)
                .putExtra("CREATE_TYPE", "RELATE_RECORD").putExtra("title", "Notes").putExtra("module_name", "Note")
                .putExtra("parent_module", "Opportunity").putExtra("table_name", "notes").putExtra("parent_id", "opp-1")
                .putExtra("parent_name", "Northwind terminals").putExtra("parent_related_field", "parent_id");
        Activity form = Robolectric.buildActivity(DynamicCreateActivity.class, intent).setup().get();
        field(form, "name").setText("Quote");
        return form;
    }

    /** Taps the attachment field's upload icon and the chooser's item; returns the picker the app launched. */
    private static ShadowActivity.IntentForResult choose(Activity form, int item) {
        // Child 1 of the first child is the upload icon that opens the chooser.
        ViewGroup attachments = tagged(form.findViewById(R.id.ll_dynamic_create), "filename");
        ((ViewGroup) attachments.getChildAt(0)).getChildAt(1).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(item);
        // Runs the chooser's click so the picker start is recorded.
        ShadowLooper.idleMainLooper();
        return shadowOf(form).getNextStartedActivityForResult();
    }

    private JsonObject save(Activity form) throws Exception {
        // Exactly one Note must be added. If several are named "Quote", the last one found is
        // returned.
        int before = TestSupport.table(server, "Note").size();
        form.findViewById(R.id.buttonSave).performClick();
        AppSession.waitFor(() -> form.isFinishing() ? true : null);
        assertEquals(before + 1, TestSupport.table(server, "Note").size());
        JsonObject note = null;
        for (JsonObject n : TestSupport.table(server, "Note").values()) if (n.get("name").getAsString().equals("Quote")) note = n;
        assertEquals("opp-1", note.get("parent_id").getAsString());
        return note;
    }

    private byte[] stored(String fileId) throws Exception {
        // The download is looked up by file_id alone, with an empty record id.
        JsonObject answer = TestSupport.post(server, "get-notedownload", "{\"id\":\"\",\"file_id\":\"" + fileId + "\"}");
        String b64 = answer.getAsJsonObject("entry_list").getAsJsonArray("file").get(0).getAsJsonObject().get("base64_string").getAsString();
        // The MIME decoder skips line breaks that a wrapped base64 answer may contain.
        return Base64.getMimeDecoder().decode(b64);
    }

    private static ViewGroup tagged(View v, String name) {
        // TextInputLayouts are skipped so the tag finds the attachment group and not a text field
        // with the same name.
        if (v instanceof ViewGroup && !(v instanceof TextInputLayout) && name.equals(v.getTag(R.id.name))) return (ViewGroup) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ViewGroup found = tagged(((ViewGroup) v).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }

    private static EditText field(Activity form, String name) {
        View v = tagged2(form.findViewById(R.id.ll_dynamic_create), name);
        return ((TextInputLayout) v).getEditText();
    }

    /**
     * Matches only TextInputLayouts, the counterpart of tagged for text fields.
     */
    private static View tagged2(View v, String name) {
        if (v instanceof TextInputLayout && name.equals(v.getTag(R.id.name))) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tagged2(((ViewGroup) v).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }
}
