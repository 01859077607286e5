/*
 * Shows and edits the signed-in user's profile. onCreate wires the form, the toolbar, the date
 * pickers and one repeatable phone row, then getRecordDetails fetches the user record, fills the
 * fields, caches several values in shared preferences and rebuilds the phone rows from the
 * multi_fields data. Phone rows are built by createMultipleEdittextField, which stores one state
 * map per row in ArrayhashMapPhone at the index held by GeneralCountMultiField; every row listener
 * then updates that list through MultiFieldSingletonUI and redraws the rows. The save button
 * checks required names, invalid phones and duplicate phones in that order, then SetUserDetails
 * sends the form and finishes on success. In tele_crm or Elica CRM mode the save button is hidden
 * and saving is refused.
 */
package com.valneza.telecaller.activity.create;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;

import com.valneza.telecaller.APIServices.GetEntry;
import com.valneza.telecaller.APIServices.SetEntry;
import com.valneza.telecaller.R;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.CustomValidation;
import com.valneza.telecaller.custom.MultiFieldSingletonUI;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.singleton.Background;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity {
  Toolbar toolbar;
  /**
   * Module name passed to the fetch, the update and the multi-field row builder, so all three work
   * on the same record type.
   */
  private final String Module_name="User";
  private GetEntry getEntry;
  private SetEntry setEntry;
  private MySharedPreference myPreference;
  /**
   * Static, so these values are shared by every instance and outlive the activity. id is read from
   * LOGIN_USER_ID in onCreate and used by both the fetch and the update; the others are copied
   * from the form on each save click and read by SetUserDetails.
   */
  public static String id,firstName,lastName,emailAddress,anniversary,birthDate,description,designation,department;

  /**
   * Built while the activity is constructed on the main thread, so the delayed phone-row tasks
   * posted in getRecordDetails run on the UI thread, and tasks posted with the same delay run in
   * the order they were posted.
   */
  private final Handler handler = new Handler();
  private EditText etanniversary,etbirthday,etFirstNameDetails,etLastNameDeatils,etEmailDeatils,etDesignationDetails,etDepartmentDetails,etdescription;
  private LinearLayout llverticale;
  private IconicsImageView btn_remove_date,btn_remove_date1;
  /**
   * Starts true and is cleared in tele_crm mode before the text fields read it, so in that mode
   * every field is created disabled. The same flag is passed to each phone row, so a later change
   * only reaches rows built after it.
   */
  private boolean isViewsEnabled = true;
  /**
   * This is static, so it outlives the activity and is shared by every instance; getRecordDetails
   * resets it on each successful response.
   */
  private static ArrayList<HashMap<String, Object>> ArrayhashMapPhoneEdit = new ArrayList<>();

  /**
   * Live list of phone-row state maps, one per row, indexed by row id. onCreate points it at a new
   * list, InitializeArrayOfMap may repoint it at a list returned by the helper, and the save click
   * hands it to the duplicate check and to getMultiPhoneSaveData.
   */
  private ArrayList<HashMap<String, Object>> ArrayhashMapPhone;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    myPreference=MySharedPreference.getInstance(this);
    // The theme must be applied before setContentView so the inflated views use it. The stored int
    // is passed straight to setTheme, and the language is chosen before the layout is inflated as
    // well.
    int colorThemePos = myPreference.getDataInt("Theme");
    setTheme(colorThemePos);
    UniversalSingletons.Companion.languageSelection(this);
    setContentView(R.layout.activity_user_profile);

    // When this preference is on, FLAG_SECURE keeps the window out of screenshots and off
    // non-secure displays.
    if (myPreference.getBooleanData("APP_SCREEN_SECURED")){
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
              WindowManager.LayoutParams.FLAG_SECURE);
    }

    CheckConfig.Companion.applyStatusBarColor(this);

    // One callback serves both the system back action and the toolbar arrow wired below. It closes
    // any open custom dialog before finishing the activity.
    OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        AlertDialogCustom.dismissDialog(UserProfileActivity.this);
        finish();
      }
    };
    getOnBackPressedDispatcher().addCallback(onBackPressedCallback);

    // tele_crm mode makes the form read-only. This has to run before the fields below are looked
    // up, because each field reads isViewsEnabled only once, when it is enabled or disabled.
    if(myPreference.getBooleanData("tele_crm")){
     isViewsEnabled = false;
    }

    toolbar = findViewById(R.id.toolbar_edit_create);
    setSupportActionBar(toolbar);
    toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.white));
    toolbar.setNavigationIcon(new IconicsDrawable(this)
            .icon(FontAwesome.Icon.faw_angle_left)
            .colorRes(R.color.white)
            .sizeDp(15));
    toolbar.setNavigationOnClickListener(view -> onBackPressedCallback.handleOnBackPressed());

    final DBDynamicForm dbHelper = DBDynamicForm.getInstance(UserProfileActivity.this);
    setEntry = new SetEntry().getInstance(UserProfileActivity.this);
    getEntry = new GetEntry().getInstance(UserProfileActivity.this);
    // id comes from the stored login id. A successful fetch writes the returned id back to the
    // same preference key.
    id= myPreference.getData("LOGIN_USER_ID");

    // Creates the Useredit table through DBDynamicForm and inserts three layout rows, two text
    // fields and a multi-phone field, each time the screen opens. No later code in this class
    // reads them back.
    String tablename = "Useredit";
    dbHelper.createTable(tablename);
    dbHelper.insertCreateLayout("text", "first_name", "First Name", "1", "", "", "");
    dbHelper.insertCreateLayout("text", "last_name", "FLast Name", "1", "", "", "");
    dbHelper.insertCreateLayout("multi-phone", "phone", "Phone", "1", "", "", "");

    etFirstNameDetails = findViewById(R.id.etFirstNameDetails);
    etFirstNameDetails.setEnabled(isViewsEnabled);

    etLastNameDeatils = findViewById(R.id.getLastNameDetails);
    etLastNameDeatils.setEnabled(isViewsEnabled);

    etDepartmentDetails = findViewById(R.id.etDepartmentDetails);
    etDepartmentDetails.setEnabled(isViewsEnabled);

    etDesignationDetails = findViewById(R.id.etDesignationDetails);
    etDesignationDetails.setEnabled(isViewsEnabled);

    etEmailDeatils = findViewById(R.id.etEmailDetails);
    etEmailDeatils.setEnabled(isViewsEnabled);

    etbirthday = findViewById(R.id.et_birthday);
    etbirthday.setEnabled(isViewsEnabled);

    etanniversary = findViewById(R.id.etanniversary);
    etanniversary.setEnabled(isViewsEnabled);

    etdescription = findViewById(R.id.etdescription);
    etdescription.setEnabled(isViewsEnabled);

    llverticale = findViewById(R.id.ll_main_phone);
    btn_remove_date = findViewById(R.id.btn_remove_date);
    btn_remove_date1 = findViewById(R.id.btn_remove_date1);

    btn_remove_date.setVisibility(View.VISIBLE);
    btn_remove_date1.setVisibility(View.VISIBLE);

    // The save button is part of the toolbar layout, so the lookup starts from the toolbar.
    Button buttonSave = toolbar.findViewById(R.id.buttonSave);

    buttonSave.setOnClickListener(view -> {

      // The payload map and both result lists are rebuilt on every click, so the results of an
      // earlier attempt never carry over. mapReturn holds one required-field result per name
      // field.
      HashMap<String, Boolean> mapReturn = new HashMap<>();
      name_value_list = new LinkedHashMap<>();
      booleansDuplicate = new ArrayList<>();
      booleansInvalid = new ArrayList<>();

      firstName = etFirstNameDetails.getText().toString();
      lastName = etLastNameDeatils.getText().toString();
      mapReturn.put("first_name", CustomValidation.Companion.checkEmptyOrNot(etFirstNameDetails,this));
      mapReturn.put("last_name", CustomValidation.Companion.checkEmptyOrNot(etLastNameDeatils,this));
      emailAddress = etEmailDeatils.getText().toString();
      designation = etDesignationDetails.getText().toString();
      department = etDepartmentDetails.getText().toString();

      birthDate = etbirthday.getText().toString();
      anniversary = etanniversary.getText().toString();
      description = etdescription.getText().toString();

      // The helper inspects the phone rows against Userrequired_table. Its result map may carry
      // Invalid and Duplicate keys.
      HashMap<String, Boolean> MultiField_checkDuplicateAndDeletedOrNot =
              MultiFieldSingletonUI.Companion.checkDuplicateAndDeletedOrNot(this,ArrayhashMapPhone,"multi-phone", "Userrequired_table");

      // A missing key or a null value counts as false. Only an explicit TRUE marks the phones as
      // invalid, and the same rule applies to Duplicate below.
      boolean Invalid = MultiField_checkDuplicateAndDeletedOrNot.containsKey("Invalid") && Boolean.TRUE.equals(MultiField_checkDuplicateAndDeletedOrNot.get("Invalid"));
      booleansInvalid.add(Invalid);

      boolean Duplicate = MultiField_checkDuplicateAndDeletedOrNot.containsKey("Duplicate") && Boolean.TRUE.equals(MultiField_checkDuplicateAndDeletedOrNot.get("Duplicate"));
      booleansDuplicate.add(Duplicate);

      // The serialized phone list goes into the payload first, and SetUserDetails then adds the
      // scalar fields to the same map. It is built before validation, but the map is replaced on
      // the next click, so a failed attempt leaves nothing behind.
      name_value_list.put("hiddenPhone",MultiFieldSingletonUI.Companion.getMultiPhoneSaveData(ArrayhashMapPhone,false,"EDIT_RECORD"));

      boolean containsTrueInvalid = booleansInvalid.contains(true);
      // Only the first failing check shows a dialog: a false from either name check, then an
      // invalid phone, then a duplicate phone. For example, an empty last name together with a
      // duplicate number reports only the missing field. The save request is sent only when all
      // three checks pass.
      if (mapReturn.containsValue(false)) {
        if (!isDestroyed()) {
          AlertDialogCustom.dismissDialog(this);
          AlertDialogCustom.showDialog(this, getString(R.string.Required_Fields_alert), getString(R.string.missing_required_fields), "MESSAGE_WARNING_TYPE");
        }
      }
      else if (containsTrueInvalid) {
        AlertDialogCustom.dismissDialog(this);
        AlertDialogCustom.showDialog(this, "Alert", getString(R.string.err_common), "MESSAGE_WARNING_TYPE");
      }
      else if (booleansDuplicate.contains(true)) {
        AlertDialogCustom.dismissDialog(this);
        AlertDialogCustom.showDialog(this, "Alert", getString(R.string.err_duplicate), "MESSAGE_WARNING_TYPE");
      }
      else {
        SetUserDetails();
      }
    });

    // Elica CRM mode also hides the save button. Clearing isViewsEnabled here only affects phone
    // rows created afterwards, because the text fields have already read the flag.
    if (myPreference.getBooleanData("tele_crm") || myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM)){
      isViewsEnabled = false;
      buttonSave.setVisibility(View.GONE);
      toolbar.setTitle("User Details");
    }
    else {
      toolbar.setTitle("Edit User Details");
    }


    // Fields requested by getRecordDetails. The phone rows are filled from
    // multi_fields.hiddenPhone in the response, not from the phone field.
    selectFields.add("id");
    selectFields.add("first_name");
    selectFields.add("last_name");
    selectFields.add("department");
    selectFields.add("designation");
    selectFields.add("email");
    selectFields.add("phone");
    selectFields.add("birth_date");
    selectFields.add("anniversary");
    selectFields.add("description");
    selectFields.add("picture");
    selectFields.add("user_default_timezone");
    selectFields.add("email_signature_c");

    // The fetch starts before the first phone row is created. The response handler finds that row
    // as the first child of llverticale, so the row built a few lines below must already exist
    // when the response is handled.
    getRecordDetails();
    // Hides each clear-date button while its field is empty. The response handler runs this again
    // once the dates have been filled.
    SetVisibleOrNot(etbirthday.getText().toString(),btn_remove_date);
    SetVisibleOrNot(etanniversary.getText().toString(),btn_remove_date1);

    // Creates the first phone row. With addButton true it gets the plus icon and a checked radio
    // button, and because GeneralCountMultiField is still 0 it is stored at index 0 and flagged as
    // primary.
    ArrayList<HashMap<String, Object>> phoneMultiField = new ArrayList<>();
    ArrayhashMapPhone = phoneMultiField;
    createMultipleEdittextField("phone", "multi-phone", isViewsEnabled, true, llverticale, phoneMultiField, new HashMap<String, Boolean>(), "", "", new HashMap<String, String>(), "CREATE_RECORD", new HashMap<String,Object>());

    LinearLayout finalLl_birthdayValue = findViewById(R.id.ll_birthday);
    // Tapping a date field clears any earlier error and opens a date picker bound to this field
    // and its row layout under the birth_date name.
    etbirthday.setOnClickListener(view -> {
      etbirthday.setError(null);
      DialogFragment newFragment = new Utils.SelectDateFragment(
              this,
              etbirthday,
              etbirthday,
              finalLl_birthdayValue,
              "birth_date",
              "User", "date",
              "", "",
              ""
      );
      newFragment.show(getSupportFragmentManager(), "DatePicker");
    });

    LinearLayout finalLl_anniversary = findViewById(R.id.ll_anniversary);
    etanniversary.setOnClickListener(view -> {
      etanniversary.setError(null);
      DialogFragment newFragment = new Utils.SelectDateFragment(
              this,
              etanniversary,
              etanniversary,
              finalLl_anniversary,
              "anniversary",
              "User", "date",
              "", "",
              ""
      );
      newFragment.show(getSupportFragmentManager(), "DatePicker");
    });

    // With no date in the field, this only shows a warning toast. Otherwise the user must confirm
    // before the field is emptied, and either answer closes the dialog. The value that gets saved
    // is read again from the field on the save click.
    btn_remove_date1.setOnClickListener(view -> {
      anniversary = etanniversary.getText().toString();
      if (anniversary.equals("")) {
        ToastMsgCustom.ShowWarningMsg(this,"No Date Selected.");
      }
      else {
        AlertDialogCustom.showQuestionDialog(this, getString(R.string.yes), getString(R.string.no), "Confirmation",
                "Do you want to clear the selected date ?", new AlertDialogCustom.AlertDialogClickListener() {
                  @Override
                  public void positiveClickListener() {
                    etanniversary.setText("");
                    AlertDialogCustom.dismissDialog(UserProfileActivity.this);

                  }

                  @Override
                  public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                  }
                });
      }
    });

    // Same flow as the anniversary button, applied to the birth date.
    btn_remove_date.setOnClickListener(view -> {
      birthDate = etbirthday.getText().toString();
      if (birthDate.equals("")) {
        ToastMsgCustom.ShowWarningMsg(this,"No Date Selected.");
      }
      else {
        AlertDialogCustom.showQuestionDialog(this, getString(R.string.yes), getString(R.string.no), "Confirmation",
                "Do you want to clear the selected date ?", new AlertDialogCustom.AlertDialogClickListener() {
                  @Override
                  public void positiveClickListener() {
                    etbirthday.setText("");
                    AlertDialogCustom.dismissDialog(UserProfileActivity.this);

                  }

                  @Override
                  public void negativeClickListener() {
                    AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                  }
                });
      }
    });
  }

  /**
   * Builds one repeatable row, phone, email or address by View_type, inside linearMultifieldLayout
   * and stores its state map in the list at the index GeneralCountMultiField. For every row after
   * the first, callers must raise the counter first, because the counter becomes the id of the
   * row, its edit text, radio button and icons, and also the list index. addButton marks the row
   * that adds new rows. edit_res_data carries server data for an existing entry, and value fills
   * in the text.
   */
  private void createMultipleEdittextField(String name, String View_type, boolean enable, boolean addButton, LinearLayout linearMultifieldLayout, ArrayList<HashMap<String, Object>> finalhashMapField, HashMap<String, Boolean> multifieldFlag, String value, String Edit_id, HashMap<String, String> hashMapAddressField, String from_where_create, HashMap<String, Object> edit_res_data) {
    LinearLayout ll_vertical = MultiFieldSingletonUI.Companion.createMultiFieldFieldUI(this, Module_name, name, linearMultifieldLayout);
    ll_vertical.setId(GeneralCountMultiField);
    linearMultifieldLayout.addView(ll_vertical);

    linearMultifieldLayout.setTag(R.id.checkTag, "1");
    ll_vertical.setTag(R.id.checkTag, "2");

    //to store current edittext details for continues entry
    HashMap<String, Object> hashMapString = new HashMap<>();

    // record_id defaults to Edit_id, but a non-empty server map overrides it: its id key wins, and
    // a map without id leaves an empty record id. The whole server map is also copied into the row
    // state.
    String record_id = Edit_id;
    String email_status = "";
    if (edit_res_data != null && edit_res_data.size() > 0) {
      hashMapString.putAll(edit_res_data);
      if (edit_res_data.containsKey("id")) {
        record_id = String.valueOf(edit_res_data.get("id"));
      } else {
        record_id = "";
      }
      if (edit_res_data.containsKey("status")) {
        email_status = String.valueOf(edit_res_data.get("status"));
      }
    }

    // The edit text stores its status and record id as view tags. Its id equals the row index, so
    // the listeners can find the row map with finalhashMapField.get(view.getId()).
    EditText multi_edittext = ll_vertical.findViewById(R.id.edt);
    multi_edittext.setTag(R.id.email_status, email_status);
    multi_edittext.setTag(R.id.record_id,record_id);
    multi_edittext.setTextSize(17);
    multi_edittext.setEnabled(enable);
    multi_edittext.setFocusable(enable);
    multi_edittext.setId(GeneralCountMultiField);

    SetColorOnEdittextPlat(multi_edittext);

    switch (View_type) {
      case "multi-phone":
        multi_edittext.setInputType(InputType.TYPE_CLASS_PHONE);
        multi_edittext.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The length filter limits phone input to 16 characters.
        multi_edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        break;
      case "multi-email":
        multi_edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        multi_edittext.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        break;
      case "multi-address":
        // Address rows are not typed into. TYPE_NULL with focus turned off means no keyboard
        // appears for them.
        multi_edittext.setInputType(InputType.TYPE_NULL);
        multi_edittext.setFocusable(false);
        break;
    }
    if (!value.equals("")) {
      multi_edittext.setText(value);
    }

    // Each row after the first takes focus when it is created, so adding a row moves the cursor
    // into it. The first row, with count 0, does not take focus.
    if (GeneralCountMultiField != 0) {
      multi_edittext.requestFocus();
    }

    //RadioButton
    RadioButton mRadioButton = ll_vertical.findViewById(R.id.primary_radio_btn);
    mRadioButton.setScaleX(0.8f);
    mRadioButton.setScaleY(0.8f);
    mRadioButton.setEnabled(enable);
    mRadioButton.setId(GeneralCountMultiField);

    ProgressBar progress_bar = ll_vertical.findViewById(R.id.progress_bar);

    IconicsTextView iconicsTextViewAdd_Remove = ll_vertical.findViewById(R.id.add_remove_view);
    iconicsTextViewAdd_Remove.setTag(R.id.view, "ADD_Remove_view");
    iconicsTextViewAdd_Remove.setId(GeneralCountMultiField);
    iconicsTextViewAdd_Remove.setEnabled(enable);

    IconicsTextView pop_menu = ll_vertical.findViewById(R.id.pop_menu);
    MultiFieldSingletonUI.Companion.applyTagOnView(pop_menu, email_status, R.id.email_status);
    pop_menu.setTag(R.id.view, "POP_MENU");
    pop_menu.setId(GeneralCountMultiField);
    pop_menu.setEnabled(enable);

    // The popup is created once per row but is only shown for email rows. Phone and address rows
    // use a list dialog instead, as the pop_menu click handler shows.
    PopupMenu popupMenu = new PopupMenu(this, pop_menu);
    hashMapString.put("Email_Status", "");

    // The add row shows a plus icon and starts as primary, with radio tag 1. Every other row shows
    // a close icon and starts with tag 0. The add or remove value in the icon's record_id tag
    // decides what a click on it does.
    if (addButton) {
      iconicsTextViewAdd_Remove.setText(R.string.cmd_plus);
      iconicsTextViewAdd_Remove.setTextColor(ContextCompat.getColor(this, Utils.getAttr(this, "colorPrimary")));
      iconicsTextViewAdd_Remove.setTag(R.id.record_id, "add");

      mRadioButton.setChecked(true);
      mRadioButton.setTag(R.id.primary, 1);

      if (View_type.equals("multi-email")) {
        pop_menu.setTag(R.id.primary, "1");
        pop_menu.setVisibility(View.GONE);
      } else {
        pop_menu.setVisibility(View.VISIBLE);
      }
    } else {
      iconicsTextViewAdd_Remove.setText(R.string.cmd_close);
      iconicsTextViewAdd_Remove.setTextColor(ContextCompat.getColor(this, Utils.getAttr(this, "colorPrimary")));
      iconicsTextViewAdd_Remove.setTag(R.id.record_id, "remove");

      mRadioButton.setChecked(false);
      mRadioButton.setTag(R.id.primary, 0);

      if (View_type.equals("multi-email")) {
        pop_menu.setVisibility(View.GONE);
        pop_menu.setTag(R.id.primary, "0");
      } else {
        pop_menu.setVisibility(View.VISIBLE);
      }
    }

    multi_edittext.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        try {
          if (Utils.CheckIfMasking(UserProfileActivity.this, "MASK_PHONE_NUMBER")) {
            Utils.UpdateMapValueBasedOnEdittext(finalhashMapField, multi_edittext.getId(), View_type, charSequence, i, UserProfileActivity.this);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void afterTextChanged(Editable cc) {
        if (View_type.equals("multi-email") && cc.length() == 0) {
          pop_menu.setVisibility(View.GONE);
        }
        EdittextEnableForMasking(multi_edittext, View_type);
      }
    });

    // On focus loss, new, imported and address rows are checked against the typed text, while rows
    // loaded from the server use the phone_number or email_address stored in their map, or empty
    // if absent. Only email rows are validated: a matching address clears the error and starts
    // verification, an empty one is left alone, and anything else gets the valid_data error.
    multi_edittext.setOnFocusChangeListener((view, hasFocus) -> {
      if (!hasFocus) {
        // The map lookup uses the edit text id as a list index, which relies on the row id and the
        // list position staying equal.
        HashMap<String, Object> hashMapString1 = finalhashMapField.get(view.getId());
        String from = String.valueOf(hashMapString1.get("from"));
        String s = multi_edittext.getText().toString().trim();
        if (from.contains("CREATE_RECORD") || from.contains("IMPORT_RECORD") || View_type.equals("multi-address")) {
          s = multi_edittext.getText().toString().trim();
        } else {
          switch (View_type) {
            case "multi-phone":
              if (hashMapString1.containsKey("phone_number")) {
                s = String.valueOf(hashMapString1.get("phone_number"));
              } else {
                s = "";
              }
              break;
            case "multi-email":
              if (hashMapString1.containsKey("email_address")) {
                s = String.valueOf(hashMapString1.get("email_address"));
              } else {
                s = "";
              }
              break;
          }
        }

        if (View_type.equals("multi-email")) {
          if (Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
            multi_edittext.setError(null);
            MultiFieldSingletonUI.Companion.emailVerification(this, multi_edittext, GetArrayListBasedOnViewType(View_type), progress_bar, pop_menu, s);
          } else if (!s.isEmpty()) {
            multi_edittext.setError(getString(R.string.valid_data));
          }
        }
      }
    });

    // The icon acts only while enabled. In add mode a new row is created only when the helper's
    // empty-row check returns false, and the counter is raised first so the new row gets the next
    // index. In remove mode the list is updated for this row id, the primary row is checked, the
    // flags are reset and all rows are redrawn from the list.
    iconicsTextViewAdd_Remove.setOnClickListener(view -> {
      if (iconicsTextViewAdd_Remove.isEnabled()) {
        if (iconicsTextViewAdd_Remove.getTag(R.id.record_id).equals("add")) {
          if (!MultiFieldSingletonUI.Companion.checkAllEdittextEmptyOrNot(UserProfileActivity.this, GetArrayListBasedOnViewType(View_type), View_type)) {
            InceDecreCountMultiSelect(View_type, GetArrayListBasedOnViewType(View_type));
            createMultipleEdittextField(name, View_type, enable, false, linearMultifieldLayout, GetArrayListBasedOnViewType(View_type), new HashMap<String, Boolean>(), "", "", new HashMap<String, String>(), "CREATE_RECORD", new HashMap<String,Object>());
          }
        } else {
          MultiFieldSingletonUI.Companion.updateArrayListAfterRemove(GetArrayListBasedOnViewType(View_type), iconicsTextViewAdd_Remove.getId());
          MultiFieldSingletonUI.Companion.checkPrimaryExistsOrNot(GetArrayListBasedOnViewType(View_type), iconicsTextViewAdd_Remove.getId());
          InitializeArrayOfMap(View_type, GetArrayListBasedOnViewType(View_type));
          MultiFieldSingletonUI.Companion.multiField_getValue_from_array(this, View_type, linearMultifieldLayout, GetArrayListBasedOnViewType(View_type), pop_menu);
        }
      }
    });
    // Every chosen title is first stored as the status tag on pop_menu. Only Force Valid changes
    // any data: it marks the email row as forcevalid through the helper, keeps the returned list
    // and redraws. Returning true consumes the click.
    popupMenu.setOnMenuItemClickListener(menuItem -> {
      pop_menu.setTag(R.id.email_status, menuItem.getTitle());
      String menuItemTitle = menuItem.getTitle().toString().trim();
      if ("Force Valid".trim().equals(menuItemTitle)) {
        ArrayList<HashMap<String, Object>> stringHashMap = MultiFieldSingletonUI.Companion.setEmailVerifyViewData(this, multi_edittext, multi_edittext.getId(), "forcevalid", GetArrayListBasedOnViewType(View_type), pop_menu);
        InitializeArrayOfMap("multi-email", stringHashMap);
        MultiFieldSingletonUI.Companion.multiField_getValue_from_array(UserProfileActivity.this, View_type, linearMultifieldLayout, GetArrayListBasedOnViewType(View_type), pop_menu);
      }
      return true;
    });

    HashMap<String, Object> finalHashMapString = hashMapString;
    // Email rows show the popup built from the current status, copy the row's stored flags into
    // the shared fields, and then rebuild the row map with primary taken from the radio tag. Other
    // rows open a list dialog of status choices from the helper, which can only be left with a
    // choice or Cancel. Picking a choice updates the flags and the row map and redraws every row.
    pop_menu.setOnClickListener(view -> {
      HashMap<String, Boolean> hashMapFlagNew;
      if (pop_menu.getTag(R.id.view_type).equals("multi-email")) {
        String currentStatus = pop_menu.getTag(R.id.email_status).toString();
        MultiFieldSingletonUI.Companion.get_Only_email_pop_menuList(this, ll_vertical.getId(), pop_menu, popupMenu, currentStatus);

        popupMenu.show();
        // When the stored primary flag is present, the helper first clears the earlier primary
        // row. The primary value is then read again from the radio tag before the row map is
        // updated.
        hashMapFlagNew = MultiFieldSingletonUI.Companion.hashMapFlagValue(ll_vertical.getId(), finalhashMapField);
        for (Map.Entry<String, Boolean> stringBooleanEntry : hashMapFlagNew.entrySet()) {
          String access = stringBooleanEntry.getKey();
          switch (access) {
            case "primary":
              primaryFlag = stringBooleanEntry.getValue();
              MultiFieldSingletonUI.Companion.checkPreviousPrimaryFlag(GetArrayListBasedOnViewType(View_type));
              break;
            case "invalid":
              InValidFlag = stringBooleanEntry.getValue();
              break;
            case "unsubscribed":
              UnsubscribeFlag = stringBooleanEntry.getValue();
              break;
          }
        }
        HashMap<String, Boolean> hashMapFlag = new HashMap<>();
        primaryFlag = ((int) mRadioButton.getTag(R.id.primary) == 1);
        hashMapFlag.put("primary", primaryFlag);
        HashMap<String, Boolean> finalMapFlag = MultiFieldSingletonUI.Companion.hashMapFlagValue(ll_vertical.getId(), finalhashMapField);

        ArrayList<HashMap<String, Object>> hashMapMulti = MultiFieldSingletonUI.Companion.multiFieldHashmapValueUpdate(finalHashMapString, GetArrayListBasedOnViewType(View_type), multi_edittext, ll_vertical, hashMapFlag, finalMapFlag);
        InitializeArrayOfMap(ll_vertical.getTag(R.id.view_type).toString(), hashMapMulti);
        MultiFieldSingletonUI.Companion.multiField_getValue_from_array(UserProfileActivity.this, View_type, linearMultifieldLayout, GetArrayListBasedOnViewType(View_type), pop_menu);
      } else {
        ArrayList<String> email_status_list = new ArrayList<>();
        MultiFieldSingletonUI.Companion.get_Phone_Address_pop_menuList(ll_vertical.getId(), GetArrayListBasedOnViewType(View_type), email_status_list, view.getTag(R.id.view_type).toString());
        final String[] singleYesNoOptions = email_status_list.toArray(new String[0]);
        new AlertDialog.Builder(UserProfileActivity.this).setCancelable(false).setItems(singleYesNoOptions, (dialog, which) -> {
          String selectedText = Arrays.asList(singleYesNoOptions).get(which);
          pop_menu.setTag(R.id.email_status, selectedText);
          HashMap<String, Boolean> hashMapFlag;
          hashMapFlag = MultiFieldSingletonUI.Companion.hashMapFlagValue(ll_vertical.getId(), finalhashMapField);
          // Primary starts from the row's stored flags. Each choice sets at most one flag: Valid
          // clears invalid and Subscribed clears unsubscribed, while for the WhatsApp choices
          // Available sets invalid to true and Not Available sets it to false. A choice not listed
          // here changes nothing.
          primaryFlag = Boolean.TRUE.equals(hashMapFlag.get("primary"));
          if ("primary".equalsIgnoreCase(selectedText)) {
            MultiFieldSingletonUI.Companion.checkPreviousPrimaryFlag(GetArrayListBasedOnViewType(View_type));
            primaryFlag = true;
          } else if ("invalid".equalsIgnoreCase(selectedText)) {
            InValidFlag = true;
          } else if ("unsubscribed".equalsIgnoreCase(selectedText)) {
            UnsubscribeFlag = true;
          } else if ("Valid".equalsIgnoreCase(selectedText)) {
            InValidFlag = false;
          } else if ("Subscribed".equalsIgnoreCase(selectedText)) {
            UnsubscribeFlag = false;
          } else if ("Not Available Whatsapp".equalsIgnoreCase(selectedText)) {
            InValidFlag = false;
          } else if ("Available Whatsapp".equalsIgnoreCase(selectedText)) {
            InValidFlag = true;
          }

          // For phone rows, either WhatsApp choice also refreshes the phone's verification data
          // through the helper before the row map is updated.
          if (pop_menu.getTag(R.id.view_type).equals("multi-phone") && (selectedText.equals("Not Available Whatsapp") || selectedText.equals("Available Whatsapp"))) {
            MultiFieldSingletonUI.Companion.multiField_phone_verify_ValueUpdate(GetArrayListBasedOnViewType(View_type), pop_menu.getId(), ll_vertical);
          }
          HashMap<String, Boolean> hashMapFlag1 = new HashMap<>();
          // primary is read again from the radio tag, replacing the value set by the choice above,
          // before the flag map is handed to the helper.
          primaryFlag = ((int) mRadioButton.getTag(R.id.primary) == 1);
          hashMapFlag1.put("primary", primaryFlag);
          hashMapFlag1.put("invalid", InValidFlag);
          hashMapFlag1.put("unsubscribed", UnsubscribeFlag);
          // Boolean.valueOf is true only for the text true in any letter case, so each status
          // choice listed above stores false here.
          hashMapFlag1.put("status", Boolean.valueOf(selectedText));
          HashMap<String, Boolean> finalMapFlag1 = MultiFieldSingletonUI.Companion.hashMapFlagValue(ll_vertical.getId(), finalhashMapField);
          ArrayList<HashMap<String, Object>> hashMapMulti = MultiFieldSingletonUI.Companion.multiFieldHashmapValueUpdate(finalHashMapString, GetArrayListBasedOnViewType(View_type), multi_edittext, ll_vertical, hashMapFlag1, finalMapFlag1);
          InitializeArrayOfMap(ll_vertical.getTag(R.id.view_type).toString(), hashMapMulti);
          MultiFieldSingletonUI.Companion.multiField_getValue_from_array(UserProfileActivity.this, View_type, linearMultifieldLayout, GetArrayListBasedOnViewType(View_type), pop_menu);

        }).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).create().show();
      }
    });

    // Toggles the row's primary tag between 1 and 0, together with the check mark, clears the
    // earlier primary through the helper and writes the new flag into the row map. If
    // checkFirstIndex returns false for this row id, the row is switched back to primary and the
    // helper checks that some row stays primary before a second redraw.
    mRadioButton.setOnClickListener(view -> {
      if (mRadioButton.getTag(R.id.primary).toString().equals("1")) {
        mRadioButton.setTag(R.id.primary, 0);
        mRadioButton.setChecked(false);
        primaryFlag = false;
      } else {
        mRadioButton.setTag(R.id.primary, 1);
        mRadioButton.setChecked(true);
        primaryFlag = true;
      }

      MultiFieldSingletonUI.Companion.checkPreviousPrimaryFlag(GetArrayListBasedOnViewType(View_type));
      HashMap<String, Boolean> hashMapFlag = new HashMap<>();
      hashMapFlag.put("primary", primaryFlag);
      HashMap<String, Boolean> finalMapFlag = MultiFieldSingletonUI.Companion.hashMapFlagValue(ll_vertical.getId(), finalhashMapField);

      ArrayList<HashMap<String, Object>> hashMapMulti = MultiFieldSingletonUI.Companion.multiFieldHashmapValueUpdate(finalHashMapString, GetArrayListBasedOnViewType(View_type), multi_edittext, ll_vertical, hashMapFlag, finalMapFlag);
      InitializeArrayOfMap(ll_vertical.getTag(R.id.view_type).toString(), hashMapMulti);
      MultiFieldSingletonUI.Companion.multiField_getValue_from_array(UserProfileActivity.this, View_type, linearMultifieldLayout, GetArrayListBasedOnViewType(View_type), pop_menu);
      boolean checkFirstIndex = MultiFieldSingletonUI.Companion.checkFirstIndex(GetArrayListBasedOnViewType(View_type), view.getId());
      if (!checkFirstIndex) {
        mRadioButton.setTag(R.id.primary, 1);
        mRadioButton.setChecked(true);
        MultiFieldSingletonUI.Companion.alwaysCheckPrimaryExistsOrNot(GetArrayListBasedOnViewType(View_type));
        MultiFieldSingletonUI.Companion.multiField_getValue_from_array(UserProfileActivity.this, View_type, linearMultifieldLayout, GetArrayListBasedOnViewType(View_type), pop_menu);
      }
    });

    // A null or empty flag map gets defaults: primary only for the row with id 0, and invalid and
    // unsubscribed from the shared flags. A given map keeps its own values and gets false for each
    // missing key, filled in place in the caller's map. Example: a server row with only primary
    // true ends up as primary true, invalid false, unsubscribed false.
    HashMap<String, Boolean> finalMapFlag = multifieldFlag == null ? new HashMap<>() : multifieldFlag;
    if (finalMapFlag.isEmpty()) {
      finalMapFlag.put("primary", GeneralCountMultiField == 0);
      finalMapFlag.put("invalid", InValidFlag);
      finalMapFlag.put("unsubscribed", UnsubscribeFlag);
    } else {
      if (!finalMapFlag.containsKey("primary")) {
        finalMapFlag.put("primary", false);
      }
      if (!finalMapFlag.containsKey("invalid")) {
        finalMapFlag.put("invalid", false);
      }
      if (!finalMapFlag.containsKey("unsubscribed")) {
        finalMapFlag.put("unsubscribed", false);
      }
    }

    // Row-state keys read later through the list. Value holds the flags, EditText the view, Index
    // the row id, and from the creation source that the focus listener checks. Deleted starts at
    // 0.
    hashMapString.put("Value", finalMapFlag);
    hashMapString.put("EditText", multi_edittext);
    hashMapString.put("Index", ll_vertical.getId());
    hashMapString.put("type", View_type);
    hashMapString.put("Deleted", 0);
    hashMapString.put("from", from_where_create);
    if (edit_res_data != null) {
      if (!edit_res_data.isEmpty()) {
        String relation_id = "";

        if (edit_res_data.containsKey("relation_id")) {
          relation_id = String.valueOf(edit_res_data.get("relation_id"));
        }

        hashMapString.put("relation_id", relation_id);
      }
    }

    if (View_type.equals("multi-address")) {
      hashMapString.put("addressOfmap", hashMapAddressField);
    }

    // Phone rows loaded from an existing record refresh their verification data through the
    // helper, called with this row's id before the row map has been added to the list. Every other
    // row copies verified_at from the server map, or stores an empty value when the map lacks it.
    if (View_type.equals("multi-phone") && !from_where_create.equals("CREATE_RECORD")) {
      MultiFieldSingletonUI.Companion.multiField_phone_verify_ValueUpdate(GetArrayListBasedOnViewType(View_type), ll_vertical.getId(), ll_vertical);
    } else {
      if(edit_res_data != null) {
        hashMapString.put("verified_at", edit_res_data.containsKey("verified_at") ? String.valueOf(edit_res_data.get("verified_at")) : "");
      }
    }

    hashMapString.put("edit_id", record_id);
    // ArrayList.add with an index inserts at the row id, so the id must not exceed the current
    // list size, or the call throws IndexOutOfBoundsException. Example: with rows 0 and 1 present,
    // the plus raises the counter to 2 and the new map is inserted at index 2.
    GetArrayListBasedOnViewType(View_type).add(ll_vertical.getId(), hashMapString);
    MultiFieldSingletonUI.Companion.multiField_getValue_from_array(UserProfileActivity.this, View_type, linearMultifieldLayout, GetArrayListBasedOnViewType(View_type), pop_menu);
    EdittextEnableForMasking(multi_edittext, View_type);

    // Finally resets the shared flags so the next row or update starts from false.
    InitializeArrayOfMap(View_type, finalhashMapField);
  }

  /**
   * Only phone rows have a backing list here. Any other view type gets a new empty list on each
   * call, so entries added for those types are not kept.
   */
  private ArrayList<HashMap<String, Object>> GetArrayListBasedOnViewType(String viewItem) {
    if ("multi-phone".equals(viewItem)) {
      return ArrayhashMapPhone;
    }
    return new ArrayList<>();
  }

  /**
   * Raises the counter that becomes the next row id and list index, then resets the shared flags.
   */
  private void InceDecreCountMultiSelect(String viewtype, ArrayList<HashMap<String, Object>> finalHashMap) {
    GeneralCountMultiField++;
    InitializeArrayOfMap(viewtype, finalHashMap);
  }

  /**
   * With phone masking on, a phone field whose text contains an asterisk is disabled so the masked
   * text cannot be edited.
   */
  private void EdittextEnableForMasking(EditText multi_edittext, String viewtype) {
    switch (viewtype) {
      case "multi-phone":
        if (Utils.CheckIfMasking(UserProfileActivity.this, "MASK_PHONE_NUMBER")) {
          if (multi_edittext.getText().toString().contains("*")) {
            multi_edittext.setEnabled(false);
          }
        }
        break;
    }
  }

  /**
   * Resets the three shared flags for the next row or update. For phone rows it also points
   * ArrayhashMapPhone at the given list, which may be a new list returned by a helper.
   */
  private void InitializeArrayOfMap(String viewtype, ArrayList<HashMap<String, Object>> finalhashMapField) {
    InValidFlag = false;
    primaryFlag = false;
    UnsubscribeFlag = false;
    if ("multi-phone".equals(viewtype)) {
      ArrayhashMapPhone = finalhashMapField;
    }
  }

  private void SetColorOnEdittextPlat(EditText multi_edittext) {
    ViewCompat.setBackgroundTintList(multi_edittext, ColorStateList.valueOf(ContextCompat.getColor(UserProfileActivity.this, R.color.faint)));
  }

  /**
   * Adds a label row with the given text and stores its TextView in a map at index
   * GeneralCountMultiField. The value 0 is used for three of the padding sides and for Deleted.
   * Like the phone rows, it needs the counter to be no larger than the list size.
   */
  @SuppressLint("ResourceType")
  public void createTextView(String set_TextBox_Label, String set_text, LinearLayout linearMultifieldLayout, String fieldAccess, ArrayList<HashMap<String, Object>> finalhashMapField) {
    //field name
    int page_id = 0;
    HashMap<String, Object> hashMapString = new HashMap<>();
    TextView fieldName = new TextView(this);
    Utils.generalizeFont(fieldName, this);

    int viewId = View.generateViewId();
    fieldName.setId(viewId);
    fieldName.setTag(R.id.view_type, "0");
    fieldName.setTag(R.id.display_label, set_text);

    fieldName.setText(FromHtml.getHtmlBoldUnderLine(set_text, false, false));
    fieldName.setTag(R.id.fieldAccess, fieldAccess);
    fieldName.setPadding(10, page_id, page_id, page_id);
    fieldName.setTextSize(12);
    fieldName.setTag(R.id.name, set_TextBox_Label);

    LinearLayout linearLayout = new LinearLayout(this);
    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    linearLayout.addView(fieldName);
    linearLayout.setId(GeneralCountMultiField);
    linearLayout.setTag(R.id.name, "label");
    linearMultifieldLayout.addView(linearLayout);

    //store the label details in the multi-field list
    hashMapString.put("textView", fieldName);
    hashMapString.put("Deleted", page_id);
    hashMapString.put("Index", linearLayout.getId());
    finalhashMapField.add(linearLayout.getId(), hashMapString);
  }

  /**method for get the data from API and disply to the edit text
   *
   */
  private  void getRecordDetails() {
    // Shows a progress dialog that cannot be dismissed by the user, then requests the user record
    // with selectFields. Both callbacks move to the UI thread, and each path closes the dialog.
    AlertDialogCustom.showProgressDialog(this, getString(R.string.please_wait),false);
    this.getEntry.getEntry(this, this.Module_name, id, this.selectFields, new ArrayList(), new GetEntry.VolleyResponseListener() {
      public void onError(String message) {
        runOnUiThread(()->{
          AlertDialogCustom.dismissDialog(UserProfileActivity.this);
          APIErrorHandling.Companion.displayHttpErrorHandling(UserProfileActivity.this, message);
        });
      }


      public void onResponse(String response) {

        // Clears the app cache through Background before the response is handled.
        Background.deleteCache(getApplicationContext());
        runOnUiThread(() -> {
          // A usable response is non-empty and is not the literal text null. Success also needs
          // status to equal the Integer 200; a string 200 takes the error path.
          if (!response.isEmpty() && !response.equals("null")) {

          try {
            JSONObject res = new JSONObject(response);
            if (res.get("status").equals(200)) {
              // A 200 response can still carry error_message. That message is shown and nothing is
              // filled in.
              if (res.has("error_message")) {
                AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                AlertDialogCustom.showDialog(UserProfileActivity.this, getResources().getString(R.string.alert), res.getString("error_message"), "MESSAGE_ERROR_TYPE");
                return;
              }
              ArrayList<HashMap<String, String>> entry_list = new ArrayList<>();
              HashMap<String, String> res_map = new HashMap<>();
              JSONObject res_entry_list = res.getJSONObject("entry_list");
              res_map.put("id", res_entry_list.getString("id"));
              res_map.put("module_name", res_entry_list.getString("module_name"));
              // name_value_list arrives as a string holding an object of field objects. For each
              // field, every inner entry that does not itself parse as JSON writes to res_map: the
              // entry named value stores its text and any other entry stores an empty string, so
              // the last such entry decides. Example: for first_name with entries name and value
              // Ann, Ann survives only when value is read after name.
              JSONObject name_value_list2 = new JSONObject(res_entry_list.getString("name_value_list"));
              Iterator<String> keys = name_value_list2.keys();
              while (keys.hasNext()) {
                String key = keys.next();
                try {
                  JSONObject dup_nameValue = new JSONObject(name_value_list2.getString(key));
                  Iterator<String> keys2 = dup_nameValue.keys();
                  while (keys2.hasNext()) {
                    String key2 = keys2.next();
                    try {
                      JSONObject dupval = new JSONObject(dup_nameValue.getString(key2));
                    } catch (Exception e) {
                      if (key2.equals("value")) {
                        res_map.put(key, dup_nameValue.getString(key2));
                      } else {
                        res_map.put(key, "");
                      }
                    }
                  }
                } catch (Exception e2) {
                  e2.printStackTrace();
                }
              }

              entry_list.add(res_map);
              // The static list is cleared on every response, so phone data left from an
              // earlier instance is never reused in the loop below.
              ArrayhashMapPhoneEdit = new ArrayList<>();
              if (res_entry_list.has("multi_fields")) {
                JSONObject multi_fields = res_entry_list.getJSONObject("multi_fields");

                if (multi_fields.has("hiddenPhone")) {
                  ArrayhashMapPhoneEdit = Utils.Get_MultiField_JSONData_To_ArrayMap(multi_fields.getJSONArray("hiddenPhone"));
                }
              }

              // entry_list holds exactly one map, so this loop runs once. It caches id, first and
              // last name, picture, designation and email in preferences before filling the form.
              for (int i = 0; i < entry_list.size(); i++) {
                HashMap<String, String> dup_entry_list = entry_list.get(i);

                String loginFirstName = dup_entry_list.getOrDefault("id", "");
                myPreference.saveData("LOGIN_USER_ID", loginFirstName);

                loginFirstName = dup_entry_list.getOrDefault("first_name","");
                myPreference.saveData("LOGIN_FNAME", loginFirstName);

                loginFirstName = dup_entry_list.getOrDefault("last_name", "");
                myPreference.saveData("LOGIN_LNAME", loginFirstName);

                loginFirstName = dup_entry_list.getOrDefault("picture","");
                myPreference.saveData("LOGIN_PICTURE_ID",loginFirstName);

                loginFirstName = dup_entry_list.getOrDefault("designation", "");
                myPreference.saveData("LOGIN_DESIGNATION", loginFirstName);

                loginFirstName = dup_entry_list.getOrDefault("email", "");
                myPreference.saveData("LOGIN_EMAIL", loginFirstName);

                etFirstNameDetails.setText(FromHtml.getHtmlBoldUnderLine(dup_entry_list.getOrDefault("first_name",""), false,false));
                etLastNameDeatils.setText(FromHtml.getHtmlBoldUnderLine(dup_entry_list.getOrDefault("last_name",""), false,false));
                etEmailDeatils.setText(FromHtml.getHtmlBoldUnderLine(dup_entry_list.getOrDefault("email",""), false,false));
                etDepartmentDetails.setText(FromHtml.getHtmlBoldUnderLine(dup_entry_list.getOrDefault("department",""), false,false));
                etDesignationDetails.setText(FromHtml.getHtmlBoldUnderLine(dup_entry_list.getOrDefault("designation",""), false,false));
                // Dates arrive as yyyy-MM-dd and are shown in the CRM_DATE_FORMAT pattern.
                // SetUserDetails converts them back before sending.
                etbirthday.setText(Utility.getDate(UserProfileActivity.this, String.valueOf(FromHtml.getHtmlBoldUnderLine(dup_entry_list.getOrDefault("birth_date",""), false,false)), "yyyy-MM-dd", "CRM_DATE_FORMAT"));
                etanniversary.setText(Utility.getDate(UserProfileActivity.this, String.valueOf(FromHtml.getHtmlBoldUnderLine(dup_entry_list.getOrDefault("anniversary",""), false,false)), "yyyy-MM-dd", "CRM_DATE_FORMAT"));
                etdescription.setText(FromHtml.getHtmlBoldUnderLine(dup_entry_list.getOrDefault("description",""), false,false));

                SetVisibleOrNot(etbirthday.getText().toString(),btn_remove_date);
                SetVisibleOrNot(etanniversary.getText().toString(),btn_remove_date1);

                // Rebuilds the phone rows from the server list. Each pass reads the views of the
                // first row of llverticale, and entries with an empty or null number are skipped.
                // The first entry fills that existing row only when it is primary; otherwise it,
                // like every later entry, is added as a new row by a task run 500 ms later on the
                // handler.
                for (int j = 0; j < ArrayhashMapPhoneEdit.size(); j++) {
                  LinearLayout ll_vertical = (LinearLayout) llverticale.getChildAt(0);
                  EditText chaild1 = (EditText) MultiFieldSingletonUI.Companion.getViewReturn(ll_vertical, "Edittext");
                  RadioButton mRadioButton = (RadioButton) MultiFieldSingletonUI.Companion.getViewReturn(ll_vertical, "RadioButton");
                  IconicsTextView pop_menu = (IconicsTextView) MultiFieldSingletonUI.Companion.getViewReturn(ll_vertical, "POP_MENU");
                  IconicsTextView iconicsTextViewAdd_Remove = (IconicsTextView) MultiFieldSingletonUI.Companion.getViewReturn(ll_vertical, "ADD_Remove_view");

                  HashMap<String, Object> ArrayMapNew = ArrayhashMapPhoneEdit.get(j);
                  String phone_edit = ArrayMapNew.containsKey("phone_number") ? String.valueOf(ArrayMapNew.get("phone_number")) : "";
                  String phone_id = ArrayMapNew.containsKey("id") ? String.valueOf(ArrayMapNew.get("id")) : "";

                  String phoneText = phone_edit;
                  if (!phoneText.isEmpty() && !phoneText.equals("null") && !ArrayMapNew.isEmpty()) {
                    HashMap<String, Boolean> hashMapFlag = new HashMap<>();
                    // A missing flag key means false, and any present value is cast to boolean.
                    hashMapFlag.put("primary", ArrayMapNew.containsKey("primary") && ((boolean) ArrayMapNew.get("primary")));
                    hashMapFlag.put("invalid", ArrayMapNew.containsKey("invalid") && ((boolean) ArrayMapNew.get("invalid")));
                    hashMapFlag.put("unsubscribed", ArrayMapNew.containsKey("unsubscribed") && ((boolean) ArrayMapNew.get("unsubscribed")));

                    if (j == 0) {
                      if (ArrayMapNew.containsKey("primary") && ((boolean) ArrayMapNew.get("primary")) && chaild1 != null) {
                        chaild1.setText(phoneText);
                        // The first row's list entry is replaced with the server data, and the
                        // field is enabled whatever isViewsEnabled says; the masking check just
                        // below may disable it again.
                        ArrayhashMapPhone = MultiFieldSingletonUI.Companion.updateFirstPositionOnArrayMap("multi-phone", ArrayhashMapPhone, ArrayhashMapPhoneEdit, hashMapFlag, new HashMap<>(), "User", phone_id, "", ArrayMapNew, phoneText);
                        chaild1.setEnabled(true);
                        MultiFieldSingletonUI.Companion.setText_EdiText_MultiField(UserProfileActivity.this, chaild1, Utils.GetFlagForEditTextMultiField("multi-phone", hashMapFlag), "multi-phone", "", pop_menu, mRadioButton, ArrayhashMapPhone);

                        EdittextEnableForMasking(chaild1, "multi-phone");
                        pop_menu.setEnabled(true);
                        if (iconicsTextViewAdd_Remove != null) {
                          iconicsTextViewAdd_Remove.setEnabled(true);
                        }
                      } else {
                        int finalJ = j;
                        // The delayed task raises the counter before building the row, so the new
                        // row gets the next id. It records index 0 in multi_fields_count_phone.
                        handler.postDelayed(() -> {
                          InceDecreCountMultiSelect("multi-phone", ArrayhashMapPhone);
                          createMultipleEdittextField("phone", "multi-phone", isViewsEnabled, false, llverticale, ArrayhashMapPhone, hashMapFlag, phoneText, phone_id, new HashMap<>(), "User", ArrayMapNew);
                          multi_fields_count_phone = finalJ;
                        }, 500);
                      }
                    } else {
                      // Tasks with the same delay run in the order they were posted. Each one
                      // creates a row only when its index is above the last index recorded, then
                      // records its own index. Example with three entries, the first primary:
                      // index 0 fills row 0, then 1 > 0 and 2 > 1 each add a row.
                      String finalPhone_id = phone_id;
                      int finalJ = j;
                      handler.postDelayed(() -> {
                        if (finalJ != multi_fields_count_phone) {
                          if (finalJ > multi_fields_count_phone) {
                            InceDecreCountMultiSelect("multi-phone", ArrayhashMapPhone);
                            createMultipleEdittextField("phone", "multi-phone", isViewsEnabled, false, llverticale, ArrayhashMapPhone, hashMapFlag, phoneText, finalPhone_id, new HashMap<>(), "User", ArrayMapNew);
                            multi_fields_count_phone = finalJ;
                          }
                        }
                      }, 500);
                    }
                  }
                }
              }

              // Closes the progress dialog after the form is filled, unless the activity is
              // already destroyed.
              if (!isDestroyed()) {
                AlertDialogCustom.dismissDialog(UserProfileActivity.this);
              }
            } else {
              AlertDialogCustom.dismissDialog(UserProfileActivity.this);
              APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(UserProfileActivity.this, res);
            }
          } catch (JSONException e3) {
            e3.printStackTrace();
            AlertDialogCustom.dismissDialog(UserProfileActivity.this);
            if (!isDestroyed()) {
              AlertDialogCustom.showDialog(UserProfileActivity.this,getString(R.string.error_500), getString(R.string.generic_error), "MESSAGE_ERROR_TYPE");
            }
          }
        }

          else {
          AlertDialogCustom.dismissDialog(UserProfileActivity.this);
          if (!isDestroyed()) {
            AlertDialogCustom.showDialog(UserProfileActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
          }
        }
      });
      }
    });
  }

  /**
   * Shows the clear button for a non-empty date and hides it for an empty one. A null button is
   * ignored.
   */
  private void SetVisibleOrNot(String s,IconicsImageView btn_remove_date) {
    if (btn_remove_date!=null){
      if (!s.isEmpty()){
        btn_remove_date.setVisibility(View.VISIBLE);
      }
      else {
        btn_remove_date.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Rebuilt on every save click. name_value_list is the request payload and keeps its insertion
   * order, and the two lists collect the duplicate and invalid results.
   */
  private Map<String, Object> name_value_list;
  final ArrayList<String> selectFields = new ArrayList<>();
  private ArrayList<Boolean> booleansDuplicate;
  private ArrayList<Boolean> booleansInvalid;

  /**
   * Next row id and list index for phone rows. It starts at 0 for the add row, and this class only
   * ever increments it.
   */
  private int GeneralCountMultiField = 0;
  /**
   * Scratch flags shared by the listeners of every row. InitializeArrayOfMap resets them to false
   * after each row update.
   */
  private boolean primaryFlag = false;
  private boolean InValidFlag = false;
  private boolean UnsubscribeFlag = false;
  /**
   * Highest phone index already built into a row by the delayed tasks in getRecordDetails.
   */
  private int multi_fields_count_phone = 0;

  /**method for perform the event of save button - eg. calling the APIs service
   *
   */
  private void SetUserDetails() {
    // Saves only outside Elica CRM and tele_crm modes; otherwise a warning closes the screen once
    // it is acknowledged. Text fields go through FromHtml.saveText, and dates are converted from
    // CRM_DATE_FORMAT to yyyy-MM-dd, the reverse of how getRecordDetails displays them.
    if(!myPreference.getBooleanData(Constant.KEY_IS_ELICA_CRM) && !myPreference.getBooleanData("tele_crm")){
        AlertDialogCustom.showProgressDialog(UserProfileActivity.this, "Saving...", false);
        name_value_list.put("first_name", FromHtml.saveText(firstName));
        name_value_list.put("last_name", FromHtml.saveText(lastName));
        name_value_list.put("birth_date", Utility.getDate(UserProfileActivity.this, birthDate, "CRM_DATE_FORMAT", "yyyy-MM-dd"));
        name_value_list.put("anniversary", Utility.getDate(UserProfileActivity.this, anniversary, "CRM_DATE_FORMAT", "yyyy-MM-dd"));
        name_value_list.put("description", FromHtml.saveText(description));
        name_value_list.put("email", FromHtml.saveText(emailAddress));
        name_value_list.put("department", FromHtml.saveText(department));
        name_value_list.put("designation", FromHtml.saveText(designation));

        // Sends an update for the stored id with the payload built here plus the phone data placed
        // in it by the save click.
        this.setEntry.setEntry(this, "setentry-update", id, "", Module_name, name_value_list, new ArrayList(), false, new SetEntry.VolleyResponseListener() {
          public void onError(String message) {
            runOnUiThread(()->{
              AlertDialogCustom.dismissDialog(UserProfileActivity.this);
              // An authentication failure goes to the shared HTTP error handler; any other message
              // is shown as it is.
              if (message.equals(getResources().getString(R.string.auth_failed))) {
                APIErrorHandling.Companion.displayHttpErrorHandling(UserProfileActivity.this, message);
              } else {
                AlertDialogCustom.showDialog(UserProfileActivity.this, "Error !", message, "MESSAGE_ERROR_TYPE");
              }
            });
          }

          public void onResponse(String response) {
            runOnUiThread(()->{
              AlertDialogCustom.dismissDialog(UserProfileActivity.this);
              if (!response.isEmpty() && !response.equals("null")) {
                try {
                  JSONObject res = new JSONObject(response);
                  // An empty object or any status other than Integer 200 goes to the shared
                  // handler, and a 200 with error_message shows that message. Only a clean 200
                  // refreshes the cached profile values from entry_list, storing missing keys as
                  // empty, and then closes the screen.
                  if (res.length() <= 0 || !res.get("status").equals(200)) {
                    AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                    APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(UserProfileActivity.this, res);
                  } else if (res.has("error_message")) {
                    AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                    AlertDialogCustom.showDialog(UserProfileActivity.this, getResources().getString(R.string.alert), res.getString("error_message"), "MESSAGE_ERROR_TYPE");
                  } else {
                    JSONObject entry_list = res.getJSONObject("entry_list");
                    myPreference.saveData("LOGIN_FNAME", entry_list.has("first_name") ? entry_list.getString("first_name") : "");
                    myPreference.saveData("LOGIN_LNAME", entry_list.has("last_name") ? entry_list.getString("last_name") : "");
                    myPreference.saveData("LOGIN_EMAIL", entry_list.has("email") ? entry_list.getString("email") : "");
                    myPreference.saveData("LOGIN_DESIGNATION", entry_list.has("designation") ? entry_list.getString("designation") : "");
                    // phone_json is stored as its string form whatever JSON type it has.
                    myPreference.saveData("phone_json", entry_list.has("phone_json") ? String.valueOf(entry_list.get("phone_json")) : "");

                    ToastMsgCustom.ShowSuccessMsg(getApplicationContext(), getString(R.string.profile_saved_successfully));
                    finish();
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                }
              } else {
                AlertDialogCustom.dismissDialog(UserProfileActivity.this);
                AlertDialogCustom.showDialog(UserProfileActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
              }
            });
          }
        });
    }else{
      AlertDialogCustom.showDialogWithInterfaceMethods(this, getString(R.string.warning),
              getString(R.string.not_Authorized_error_message), "MESSAGE_WARNING_TYPE", new AlertDialogCustom.AlertDialogSingleBtnClickListener() {
                @Override
                public void positiveClickListener() {
                  finish();
                }
              });
    }
  }


  @Override
  protected void onStop() {
    super.onStop();
    // Closes any custom dialog whenever the screen stops.
    AlertDialogCustom.dismissDialog(UserProfileActivity.this);
  }
}
