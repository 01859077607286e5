/*
 * Shows a date picker for a custom start or end date, capped at the current day, and stores the
 * chosen day as yyyy-MM-dd text in MySharedPreference. The key depends on which end of the range
 * is being picked and on the dashboard type. The picker opens on the already selected date for
 * that end when one is given, and on today otherwise. After storing the date it notifies the
 * listener, which reads the value back. The values come from the constructor on first use, and
 * from the arguments when the fragment manager re-creates the dialog.
 */
package com.valneza.telecaller.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.valneza.telecaller.adapter.DateFilterListAdapter;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * returnData carries no values, so the receiver reads the saved date back from preferences.
     */
    public interface Listener {
        public void returnData();
    }

    /**
     * Expected to be "start_date" or "end_date". Any other value opens on today, saves nothing,
     * and still notifies the listener.
     */
    String dateFilter;
    String dashboardType;
    MySharedPreference myPreference;
    private String selectedStartDate;
    private String selectedEndDate;
    private Activity activity;
    /**
     * The listener is not kept in the arguments, so after re-creation it is null and no callback
     * happens until setListener is called again.
     */
    private Listener mListener;

    /**
     * Used by the fragment manager when it re-creates the dialog; onCreate reads the values back
     * from the arguments.
     */
    public DatePickerFragment() {
    }

    /**
     * The values are also kept in the arguments, so a re-created dialog has them.
     */
    public DatePickerFragment(Activity activity, String dateFilter, String dashboardType, String selectedStartDate, String selectedEndDate) {
        this.dateFilter = dateFilter;
        this.activity = activity;
        this.dashboardType = dashboardType;
        this.selectedStartDate = selectedStartDate;
        this.selectedEndDate = selectedEndDate;
        myPreference = MySharedPreference.getInstance(activity);
        Bundle args = new Bundle();
        args.putString("dateFilter", dateFilter);
        args.putString("dashboardType", dashboardType);
        args.putString("selectedStartDate", selectedStartDate);
        args.putString("selectedEndDate", selectedEndDate);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is null only when the no-argument constructor was used, so the values are read
        // back from the arguments. requireArguments throws if there are none.
        if (activity == null) {
            activity = requireActivity();
            dateFilter = requireArguments().getString("dateFilter");
            dashboardType = requireArguments().getString("dashboardType");
            selectedStartDate = requireArguments().getString("selectedStartDate");
            selectedEndDate = requireArguments().getString("selectedEndDate");
            myPreference = MySharedPreference.getInstance(activity);
        }
    }

    /**
     * The assignment compiles only because DateFilterListAdapter implements Listener.
     */
    public void setListener(DateFilterListAdapter dateFilterListAdapter) {
        this.mListener = dateFilterListAdapter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog d = null;
        //Flag Secure as Screenshot Prevention
        if (myPreference.getBooleanData("APP_SCREEN_SECURED") && getActivity() != null) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Utils.String_DateConvertInt parses the stored date, and its month is passed straight to
        // DatePickerDialog, which counts months from 0 like Calendar does.
        if (dateFilter.equals("start_date") && !TextUtils.isEmpty(selectedStartDate)) {
            Utils.String_DateConvertInt string_dateConvertInt = new Utils.String_DateConvertInt(activity, selectedStartDate, "date");
            d = new DatePickerDialog(activity, this, string_dateConvertInt.getYear(), string_dateConvertInt.getMonth(), string_dateConvertInt.getDay());
        } else if (dateFilter.equals("end_date") && !TextUtils.isEmpty(selectedEndDate)) {
            Utils.String_DateConvertInt string_dateConvertInt = new Utils.String_DateConvertInt(activity, selectedEndDate, "date");
            d = new DatePickerDialog(activity, this, string_dateConvertInt.getYear(), string_dateConvertInt.getMonth(), string_dateConvertInt.getDay());
        } else {
            d = new DatePickerDialog(activity, this, year, month, day);
        }
        // Days after the current moment cannot be selected.
        d.getDatePicker().setMaxDate(System.currentTimeMillis());
        // Create a new instance of DatePickerDialog and return it
        return d;

    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Resetting to epoch zero and then setting the fields gives midnight with zero
        // milliseconds. The picker's month is 0-based, so month 0 formats as "01".
        c.setTimeInMillis(0);
        c.set(year, month, day, 0, 0, 0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String date = sdf.format(c.getTime());
        // Periodic saves to the _PERIODIC key, Report saves to _ATTENDANCE_REPORT, and any other
        // type, including null, saves to _RESULT. The "Periodic".equals(...) form avoids a null
        // dereference.
        if (dateFilter.equals("start_date")) {
            if ("Periodic".equals(dashboardType)) {
                myPreference.saveData("DATE_CUSTOM_START_DATE_PERIODIC", date);
            } else if ("Report".equals(dashboardType)) {
                myPreference.saveData("DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT", date);
            } else {
                myPreference.saveData("DATE_CUSTOM_START_DATE_RESULT", date);
            }
        } else if (dateFilter.equals("end_date")) {
            if ("Periodic".equals(dashboardType)) {
                myPreference.saveData("DATE_CUSTOM_END_DATE_PERIODIC", date);
            } else if ("Report".equals(dashboardType)) {
                myPreference.saveData("DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT", date);
            } else {
                myPreference.saveData("DATE_CUSTOM_END_DATE_RESULT", date);
            }
        }
        if (mListener != null) {
            mListener.returnData();
        }
    }
}
