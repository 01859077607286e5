package com.valneza.telecaller.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valneza.telecaller.APIServices.GetContact_numberSearch;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utils;

import org.json.JSONObject;

import java.util.Locale;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

/**
 * Checks a phone number: whether it is a valid number for the SIM's country, and whether a CRM
 * record has it (get-contact). A found record can be opened; any number can be added to the CRM
 * through the same create/add menu the caller pop-up offers.
 */
public class PhoneNumberValidation extends Fragment {

    private MySharedPreference myPreference;
    private EditText etPhoneNumber;
    private ProgressBar progressBar;
    private TextView txtValidity, txtCrmResult;
    private Button btnOpenRecord, btnAddToCrm;
    private String number = "", moduleName = "", recordId = "", recordName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(getContext());
        if (getActivity() != null) {
            // Set in onCreate so the layout inflated in onCreateView already uses the saved theme.
            getActivity().setTheme(myPreference.getDataInt("Theme"));
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.phone_validation_title);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_number_validation, container, false);
        etPhoneNumber = view.findViewById(R.id.et_phone_number);
        progressBar = view.findViewById(R.id.progress_bar);
        txtValidity = view.findViewById(R.id.txt_validity);
        txtCrmResult = view.findViewById(R.id.txt_crm_result);
        btnOpenRecord = view.findViewById(R.id.btn_open_record);
        btnAddToCrm = view.findViewById(R.id.btn_add_to_crm);
        Button btnCheck = view.findViewById(R.id.btn_check);

        btnCheck.setOnClickListener(v -> checkNumber());
        btnOpenRecord.setOnClickListener(v -> openRecord());
        // The menu reads the fields at click time. The button is visible only after a lookup
        // succeeds, so they hold that lookup's number and record, or empty record fields when
        // nothing was found.
        btnAddToCrm.setOnClickListener(v -> Utils.OpenPopUpOptionMenu(requireActivity(), btnAddToCrm, recordName, number, moduleName, recordId, null));
        return view;
    }

    private void checkNumber() {
        String typed = etPhoneNumber.getText().toString().trim();
        if (typed.isEmpty()) {
            etPhoneNumber.setError(getString(R.string.phone_validation_empty));
            return;
        }
        number = typed;
        // Clears the previous result first, so a stale record cannot be opened or added while the
        // new lookup is pending.
        moduleName = recordId = recordName = "";
        btnOpenRecord.setVisibility(View.GONE);
        btnAddToCrm.setVisibility(View.GONE);
        txtCrmResult.setText("");
        txtValidity.setText(validity(typed));
        Utils.hideKeyboard(requireActivity());

        // The CRM matches numbers on their last ten digits, as the call pop-up does.
        String digits = typed.replaceAll("[^0-9]", "");
        // For example, "+1 (555) 123-4567" gives the digits 15551234567, and the lookup uses
        // 5551234567. Ten digits or fewer are sent unchanged.
        String lookup = digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
        progressBar.setVisibility(View.VISIBLE);
        Context context = requireContext();
        new GetContact_numberSearch().getInstance(context).getContact(context, lookup, new GetContact_numberSearch.VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // The response may arrive off the main thread, and the views must be touched on
                // it.
                new Handler(Looper.getMainLooper()).post(() -> showResult(response));
            }

            @Override
            public void onError(String message) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    progressBar.setVisibility(View.GONE);
                    APIErrorHandling.Companion.displayHttpErrorHandling(getContext(), message);
                });
            }
        });
    }

    private String validity(String typed) {
        String region = "";
        if (getActivity() != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && telephonyManager.getSimCountryIso() != null) {
                // The SIM gives a lower-case ISO code such as "in", while libphonenumber expects
                // region codes in upper case.
                region = telephonyManager.getSimCountryIso().toUpperCase(Locale.ENGLISH);
            }
        }
        if (region.isEmpty()) {
            // The device locale is used when there is no SIM country. If that is empty too, only
            // numbers written with a leading "+" can be parsed.
            region = Locale.getDefault().getCountry();
        }
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(requireContext());
            Phonenumber.PhoneNumber parsed = phoneUtil.parse(typed, region);
            String formatted = phoneUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            return getString(phoneUtil.isValidNumber(parsed) ? R.string.phone_validation_valid : R.string.phone_validation_invalid, formatted);
        } catch (Exception e) {
            // Input that cannot be parsed is reported as invalid and shown exactly as typed.
            return getString(R.string.phone_validation_invalid, typed);
        }
    }

    private void showResult(String response) {
        // The answer can arrive after the fragment has left its activity, and getString or
        // requireContext would then throw.
        if (!isAdded()) return;
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The comparison is with Integer 200, so the status must be a JSON number; a string
            // "200" falls through to the else branches.
            if (jsonObject.get("status").equals(200) && !jsonObject.has("error_message")) {
                JSONObject data = jsonObject.getJSONObject("data");
                // A record counts as found only when is_crm is true and record_id is non-empty.
                if (data.optBoolean("is_crm", false) && !data.optString("record_id").isEmpty()) {
                    moduleName = data.optString("module_name");
                    recordId = data.optString("record_id");
                    recordName = data.optString("record_name");
                    String label = DBDynamicForm.getInstance(requireContext()).getModuleName(moduleName, "module_name", "module_singular");
                    // Uses the module's singular label from the local form database, or the raw
                    // module name when no label is stored.
                    txtCrmResult.setText(getString(R.string.phone_validation_found, label.isEmpty() ? moduleName : label, recordName));
                    btnOpenRecord.setVisibility(View.VISIBLE);
                } else {
                    txtCrmResult.setText(R.string.phone_validation_not_found);
                }
                // Adding to the CRM is offered whether or not a record was found.
                btnAddToCrm.setVisibility(View.VISIBLE);
            } else if (jsonObject.has("error_message")) {
                txtCrmResult.setText(jsonObject.getString("error_message"));
            } else {
                APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(getContext(), jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            txtCrmResult.setText(R.string.catch_error);
        }
    }

    private void openRecord() {
        // Modules listed in the Contact_detail_enabled_modules config open in the contact detail
        // screen; all others open in the dynamic detail screen.
        Class<?> detail = CheckConfig.Companion.ifModuleConfigApplied(requireContext(), moduleName, "Contact_detail_enabled_modules")
                ? ContactDetailActivity.class : DynamicDetailsActivity.class;
        Intent intent = new Intent(getActivity(), detail);
        intent.putExtra("record_id", recordId);
        intent.putExtra("module_name", moduleName);
        intent.putExtra("record_name", recordName);
        startActivity(intent);
    }
}
