package com.valneza.telecaller.util;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import com.valneza.telecaller.R;
import com.valneza.telecaller.advanceSearch.AdvanceSearchActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.AsyncTaskCoroutine;
import com.valneza.telecaller.massAction.MassActionUpdate;
import com.valneza.telecaller.scopeStorage.AndroidDataStorage;
import com.valneza.telecaller.singleton.MySharedPreference;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Utils {

  private static String id = "";
  private static int hour = 0;

  public interface SendTagBackToActivity {
    void sendTag(ArrayList<HashMap<String, String>> listOfTag);
  }

  public interface IsAllAttachmentDownloadedInterface {
    void allAttachmentDownloaded(String isAllDownloaded);
  }

  public interface OnDateSelectedListener {
    void onDateSelected(Date selectedDate);
  }

  public static class SelectDateFragment extends DialogFragment
          implements DatePickerDialog.OnDateSetListener {
    DatePickerDialog dpDialog;
    Calendar calendar;
    MySharedPreference myPreference;
    String stringOfDate;
    String CurrentDate;
    final String ViewType;
    String back_date, max_date, max_date_range;
    private final EditText edit, edit2;
    private final String field_id;
    private final LinearLayout LL;
    Context context;

    public SelectDateFragment(Context context, EditText edit, EditText edit2, LinearLayout LL, String field_id, String ModuleName, String ViewType, String back_date, String max_date, String max_date_range) {
      this.edit = edit;
      this.edit2 = edit2;
      this.LL = LL;
      this.field_id = field_id;
      this.ViewType = ViewType;
      this.back_date = back_date;
      this.max_date = max_date;
      this.max_date_range = max_date_range;
      this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      String selected_date = edit.getText().toString();
      myPreference = MySharedPreference.getInstance(context);
      calendar = Calendar.getInstance();
      int max_day;
      long _millis = 0;
      // Only when max_date is "1" and a range is set: the upper bound is now plus max_date_range
      // days, e.g. range "7" caps the picker one week ahead, keeping the current time of day.
      if (max_date.equals("1")) {
        if (!max_date_range.isEmpty()) {
          // A range that is not a whole number makes parseInt throw here.
          max_day = Integer.parseInt(max_date_range);
          calendar.add(Calendar.DATE, max_day);

          Date date_ = calendar.getTime();
          _millis = date_.getTime();
          // The calendar is reset to today so the picker opens on today, not on the capped date.
          calendar = Calendar.getInstance();
        }
      }
      int  increment = 1;
      int year = calendar.get(Calendar.YEAR);
      int month = calendar.get(Calendar.MONTH) + increment;
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      String currentdate = year + "-" + month + "-" + day;
      SimpleDateFormat old_sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
      SimpleDateFormat new_sdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
      try {
        Date DateFromStringOfDate = old_sdf.parse(currentdate);
        if (DateFromStringOfDate != null) {
          CurrentDate = new_sdf.format(DateFromStringOfDate);
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }

      if (selected_date.isEmpty()) {
        // The picker month is 0-based, so the 1-based month is taken back down by one.
        dpDialog = new DatePickerDialog(getActivity(), this, year, (month - 1), day);
        if (_millis != 0) {
          dpDialog.getDatePicker().setMaxDate(_millis);
        }

        if (back_date.equals("1")) {
          // With back_date "1" the earliest choosable day is today, taken from the current
          // instant.
          dpDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        }
      } else {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
        // The text is read as a UTC midnight, so the value is an instant at the start of that day
        // in UTC.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
          Date d2 = simpleDateFormat.parse(selected_date);
          String s_year = String.valueOf(android.text.format.DateFormat.format("yyyy", d2)); //2013
          String s_monty = String.valueOf(android.text.format.DateFormat.format("MM", d2)); //06
          // DateFormat.format uses the device time zone while the parser above used UTC, so the
          // day can differ from the typed one.
          String sday = String.valueOf(android.text.format.DateFormat.format("dd", d2)); //20
          int year_ = Integer.parseInt(s_year);
          int month_ = Integer.parseInt(s_monty);
          int day_ = Integer.parseInt(sday);

          if (context != null) {
            // With a null context no dialog is built, and the next lines would then fail on the
            // null dialog.
            dpDialog = new DatePickerDialog(context, this, year_, month_ - 1, day_);
          }

          if (back_date.equals("1")) {
            dpDialog.getDatePicker().setMinDate(System.currentTimeMillis());
          }
          if (_millis != 0) {
            dpDialog.getDatePicker().setMaxDate(_millis);
          }

        } catch (ParseException e) {
          // On a parse failure the dialog stays unset and a null dialog is returned.
          e.printStackTrace();
        }
      }

      return dpDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

      int  increment = 1;
      // The picker month is 0-based, so one is added before parsing it as yyyy-MM-dd.
      String date = year + "-" + (month + increment) + "-" + day;
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
      SimpleDateFormat new_sdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
      try {
        Date DateFromStringOfDate = sdf.parse(date);
        if (DateFromStringOfDate != null) {
          stringOfDate = new_sdf.format(DateFromStringOfDate);
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }

      // Stored in seconds; the time picker compares it against the "timeStamp current" value, also
      // in seconds. A date that fails to parse stores 0.
      long Timestamp = milliseconds(stringOfDate) / 1000L;
      myPreference.saveData("selected date TimeStamp", String.valueOf(Timestamp));

      myPreference.saveData("selected date", stringOfDate);


      edit.setText(stringOfDate);

      // The tag carries the formatted date for the date range handling that reads it back from the
      // layout.
      LL.setTag(R.id.date, stringOfDate);//for Date Range work.
      if (ViewType.equals("datetime")) {

        Calendar c = Calendar.getInstance();
        // The default time is two minutes ahead of now, used only to prefill an empty time.
        c.add(Calendar.MINUTE, 2);
        SimpleDateFormat sdf2 = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);

        // These two screens keep date and time in one field, so the time is appended to the date
        // text if it has none yet.
        if (context instanceof AdvanceSearchActivity || context instanceof MassActionUpdate) {
          String tempstr = edit.getText().toString();
          String time = GetDateOrTimeFromDatetimeString(context, tempstr, "time", "CRM_DATETIME_FORMAT");
          if (time.isEmpty()) {
            tempstr = tempstr + " " + sdf2.format(c.getTime());
            edit.setText(tempstr);
          }
        } else {
          if (edit2.getText().toString().equals("")) {
            edit2.setText(sdf2.format(c.getTime()));
          }
        }

        // A datetime field goes straight on to the time picker; the cast needs the context to be
        // an AppCompatActivity.
        new SelectTimeFragment(context, edit2, LL, field_id, back_date, max_date, max_date_range).show(((AppCompatActivity) context).getSupportFragmentManager(), "TimePicker");
      }
    }

    /**
     * Parses a date in the user's DATE_FORMAT to epoch millis; returns 0 when it fails or gives
     * null.
     */
    private long milliseconds(String CurrentDate) {
      final SimpleDateFormat sdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
      Date DateFromStringOfDate ;
      try {
        DateFromStringOfDate = sdf.parse(CurrentDate);
        if (DateFromStringOfDate != null) {
          return DateFromStringOfDate.getTime();
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }
      return 0;

    }

  }

  /**
   * Date picker that shares its bound rules with SelectDateFragment and hands the result to
   * ReturnSelectedDateFromDilaog.
   */
  public static class SelectDateFragmentWithReturn extends DialogFragment
          implements DatePickerDialog.OnDateSetListener {
    private DatePickerDialog dpDialog;
    private Calendar calendar;
    private MySharedPreference myPreference;
    private String stringOfDate;
    private String CurrentDate;
    private final String selected_date;
    /**
     * Picker for a date with no EditText: the chosen date goes back through the callback, not into
     * a view.
     */
    private final String ViewType;
    private final String back_date, max_date, max_date_range;
    private final Context context;
    private final ReturnSelectedDateFromDilaog returnSelectedDateFromDilaog;

    public SelectDateFragmentWithReturn(Context context, String selected_date, String ViewType, String back_date, String max_date, String max_date_range, ReturnSelectedDateFromDilaog returnSelectedDateFromDilaog) {
      this.selected_date = selected_date;
      this.ViewType = ViewType;
      this.back_date = back_date;
      this.max_date = max_date;
      this.max_date_range = max_date_range;
      this.context = context;
      this.returnSelectedDateFromDilaog = returnSelectedDateFromDilaog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      String selected_date = this.selected_date;
      myPreference = MySharedPreference.getInstance(context);
      calendar = Calendar.getInstance();
      int max_day;
      long _millis = 0;
      if (max_date.equals("1")) {
        if (!max_date_range.isEmpty()) {
          max_day = Integer.parseInt(max_date_range);
          calendar.add(Calendar.DATE, max_day);

          Date date_ = calendar.getTime();
          _millis = date_.getTime();
          calendar = Calendar.getInstance();
        }
      }
      int increment = 1;
      int year = calendar.get(Calendar.YEAR);
      int month = calendar.get(Calendar.MONTH) + increment;
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      String currentdate = year + "-" + month + "-" + day;
      SimpleDateFormat old_sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
      SimpleDateFormat new_sdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
      try {
        Date DateFromStringOfDate = old_sdf.parse(currentdate);
        if (DateFromStringOfDate != null) {
          CurrentDate = new_sdf.format(DateFromStringOfDate);
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }

      if (selected_date.isEmpty()) {
        dpDialog = new DatePickerDialog(getActivity(), this, year, (month - 1), day);
        if (_millis != 0) {
          dpDialog.getDatePicker().setMaxDate(_millis);
        }

        if (back_date.equals("1")) {
          dpDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        }
      } else {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
          Date d2 = simpleDateFormat.parse(selected_date);
          String s_year = String.valueOf(android.text.format.DateFormat.format("yyyy", d2)); //2013
          String s_monty = String.valueOf(android.text.format.DateFormat.format("MM", d2)); //06
          String sday = String.valueOf(android.text.format.DateFormat.format("dd", d2)); //20
          int year_ = Integer.parseInt(s_year);
          int month_ = Integer.parseInt(s_monty);
          int day_ = Integer.parseInt(sday);

          if (context != null) {
            dpDialog = new DatePickerDialog(context, this, year_, month_ - 1, day_);
          }
          if (back_date.equals("1")) {
            dpDialog.getDatePicker().setMinDate(System.currentTimeMillis());
          }
          if (_millis != 0) {
            dpDialog.getDatePicker().setMaxDate(_millis);
          }

        } catch (ParseException e) {
          e.printStackTrace();
        }
      }
      return dpDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

      int  increment = 1;
      String date = year + "-" + (month + increment) + "-" + day;
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
      SimpleDateFormat new_sdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
      try {
        Date DateFromStringOfDate = sdf.parse(date);
        if (DateFromStringOfDate != null) {
          stringOfDate = new_sdf.format(DateFromStringOfDate);
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }

      long Timestamp = milliseconds(stringOfDate) / 1000L;
      myPreference.saveData("selected date TimeStamp", String.valueOf(Timestamp));

      myPreference.saveData("selected date", stringOfDate);
      // The callback is given the date in the user's DATE_FORMAT; it can be null if formatting
      // failed.
      returnSelectedDateFromDilaog.selectedDate(stringOfDate);
    }

    private long milliseconds(String CurrentDate) {
      final SimpleDateFormat sdf = new SimpleDateFormat(myPreference.getData("DATE_FORMAT"), Locale.ENGLISH);
      Date DateFromStringOfDate ;
      try {
        DateFromStringOfDate = sdf.parse(CurrentDate);
        if (DateFromStringOfDate != null) {
          return DateFromStringOfDate.getTime();
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }
      return 0;

    }

  }

  public interface ReturnSelectedDateFromDilaog {
    void selectedDate(String stringOfDate);

  }

  public interface ReturnPermissionCancelEvent {
    void onCancel(List<String> permissions);

    void onOkClick(List<String> permissions);
  }

  public interface ReturnEdittext {
    void ReturnEditTextValue(String data, String msg_for_res, String json, String callfrom);
  }

  public interface ReturnColorPicker {
    void returnColorPickerValue(int color);
  }

  public interface Alertdialog_Click {
    void ClickOnYes(String street_name, EditText et_name);

    void ClickOnNo();
  }

  public interface AlertdialogClick {
    void ClickOnYes(String street_name, EditText et_name);

    void ClickOnNo();
  }

  /**
   * Time picker that checks the chosen time against a max date range and, with back_date "1",
   * against the present moment; a time that is refused shows a warning and opens the picker again.
   */
  public static class SelectTimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private TimePickerDialog tPDialog;
    private int minute, hour;
    private long currentDateTimeStamp;
    private long selectedateTimeStamp;
    private String stringOfTime;
    private final EditText edit;
    private final LinearLayout LL;
    private MySharedPreference myPreference;
    private final String back_date, max_date, max_date_range;
    private final Context context;
    private final String field_id;

    public SelectTimeFragment(Context context, EditText edit, LinearLayout LL, String field_id, String back_date, String max_date, String max_date_range) {
      this.edit = edit;
      this.LL = LL;
      this.field_id = field_id;
      this.back_date = back_date;
      this.max_date = max_date;
      this.max_date_range = max_date_range;
      this.context = context;
      // The preference instance is taken here because the picker reads it in onCreateDialog.
      myPreference = MySharedPreference.getInstance(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Use the current time as the default values for the picker
      Calendar c = Calendar.getInstance();
      minute = c.get(Calendar.MINUTE);
      // Now is kept in these fields, and onTimeSet checks a time picked for today against them.
      hour = c.get(Calendar.HOUR_OF_DAY);
      long current = System.currentTimeMillis();
      String CurrentTimeStamp = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(current));
      // Saved in seconds so onTimeSet can compare it with the date timestamp the date picker
      // saved.
      myPreference.saveData("timeStamp current", CurrentTimeStamp);
      String timestring = edit.getText().toString();

      if (context instanceof AdvanceSearchActivity || context instanceof MassActionUpdate) {
        // On these screens the field holds date and time, so only the time part is kept for the
        // picker.
        if (timestring != null && !timestring.isEmpty()) {
          timestring = GetDateOrTimeFromDatetimeString(context, timestring, "time", "CRM_DATETIME_FORMAT");
        }
      }

      if (timestring.equals("")) {
        // The default minute is now plus two and may be 60 or more; the picker receives the value
        // as given.
        tPDialog = new TimePickerDialog(context, this, hour, (minute + 2), android.text.format.DateFormat.is24HourFormat(getActivity()));
        tPDialog.dismiss();
      } else {

        SimpleDateFormat new_out_time = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);

        Date getDateFromString;
        try {
          // A parse failure leaves the dialog null, and null is then returned.
          getDateFromString = new_out_time.parse(timestring);
          Calendar date = Calendar.getInstance();
          if (getDateFromString != null) {
            // When parsing gives null the calendar stays at now, so the picker opens on the
            // current time.
            date.setTime(getDateFromString);
          }
          int Hour = date.get(Calendar.HOUR_OF_DAY);
          int minutes = date.get(Calendar.MINUTE);

          tPDialog = new TimePickerDialog(context, this, Hour, minutes, android.text.format.DateFormat.is24HourFormat(getActivity()));
          tPDialog.dismiss();

        } catch (ParseException e) {
          e.printStackTrace();
        }
      }


      return tPDialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

      myPreference = MySharedPreference.getInstance(getActivity());
      SimpleDateFormat old_time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
      SimpleDateFormat new_time = new SimpleDateFormat(myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);
      Date date;

      // Hour and minute are built as H:m:00 and reformatted into the user's TIME_FORMAT.
      String time = hourOfDay + ":" + minute + ":00";

      try {
        date = old_time.parse(time);
        if (date != null) {
          stringOfTime = new_time.format(date);
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }

      view.setHour(hourOfDay);
      view.setMinute(minute);
      int Hour = hourOfDay;


      String selectedtime;
      // Both stored values are in seconds; an empty value keeps the earlier field value, which
      // starts at 0.
      selectedtime = myPreference.getData("selected date TimeStamp");
      if (!selectedtime.equals("")) {
        selectedateTimeStamp = Long.parseLong(selectedtime);
      }
      String CurrentTimeStamp = myPreference.getData("timeStamp current");
      if (!CurrentTimeStamp.equals("")) {
        currentDateTimeStamp = Long.parseLong(CurrentTimeStamp);
      }

      /*for max date range*/
      if (max_date.equals("1") && !max_date_range.isEmpty()) {
        long millis_range = 0;
        Calendar calNow = Calendar.getInstance();
        int day = Integer.parseInt(max_date_range);
        calNow.add(Calendar.DATE, day);
        Date date_ = calNow.getTime();
        millis_range = date_.getTime();

        // The chosen date and time are read in the combined "DATE_FORMAT TIME_FORMAT" pattern to
        // check them against now plus the range in days.
        String date_new = myPreference.getData("selected date");
        if (date_new != null && !date_new.isEmpty()) {
          date_new = date_new + " " + stringOfTime;
          SimpleDateFormat old_out_time = new SimpleDateFormat(myPreference.getData("DATE_FORMAT") + " " + myPreference.getData("TIME_FORMAT"), Locale.ENGLISH);
          try {

            calNow.setTime(old_out_time.parse(date_new));
            long millis_now = calNow.getTimeInMillis();

            // Past the limit the user is warned and a fresh picker opens; the time is not written.
            if (millis_now > millis_range) {
              ToastMsgCustom.ShowWarningMsg(context, getString(R.string.outof_rage_time_msg));
              final DialogFragment newFragment = new SelectTimeFragment(context, edit, LL, field_id, back_date, max_date, max_date_range);
              newFragment.show(getActivity().getSupportFragmentManager(), "TimePicker");
            }
          } catch (ParseException e) {
            e.printStackTrace();
          }

        } else {
          // With no stored date there is nothing to check, so the time is written as it is.
          setOnEditText(context, stringOfTime);
        }
      }

      if (back_date.equals("1")) {
        // The date timestamp is at midnight and the current one is at now, so a date picked for
        // today is at or below the current value.
        if (currentDateTimeStamp > selectedateTimeStamp) {
          // Hour is the chosen hour and hour the field set when the dialog opened; a later hour is
          // accepted, the same hour needs at least the same minute.
          if (Hour > hour) {
            setOnEditText(context, stringOfTime);
          } else if (hour == Hour) {
            if (minute >= this.minute) {
              setOnEditText(context, stringOfTime);
            } else {
              ToastMsgCustom.ShowWarningMsg(getActivity().getApplicationContext(), "Cannot choose a time that has already passed.");
              final DialogFragment newFragment = new SelectTimeFragment(context, edit, LL, field_id, back_date, max_date, max_date_range);
              newFragment.show(getActivity().getSupportFragmentManager(), "TimePicker");
            }
          } else {
            ToastMsgCustom.ShowWarningMsg(getActivity().getApplicationContext(), "Cannot choose a time that has already passed.");
            final DialogFragment newFragment = new SelectTimeFragment(context, edit, LL, field_id, back_date, max_date, max_date_range);
            newFragment.show(getActivity().getSupportFragmentManager(), "TimePicker");
          }
        } else if (currentDateTimeStamp == selectedateTimeStamp) {
          if (Hour > hour) {
            setOnEditText(context, stringOfTime);
          } else if (hour == Hour) {
            if (minute >= this.minute) {
              setOnEditText(context, stringOfTime);
            } else {
              ToastMsgCustom.ShowWarningMsg(getActivity().getApplicationContext(), "Cannot choose a time that has already passed.");
              final DialogFragment newFragment = new SelectTimeFragment(context, edit, LL, field_id, back_date, max_date, max_date_range);
              newFragment.show(getActivity().getSupportFragmentManager(), "TimePicker");
            }
          } else {
            ToastMsgCustom.ShowWarningMsg(getActivity().getApplicationContext(), "Cannot choose a time that has already passed.");
            final DialogFragment newFragment = new SelectTimeFragment(context, edit, LL, field_id, back_date, max_date, max_date_range);
            newFragment.show(getActivity().getSupportFragmentManager(), "TimePicker");
          }
        } else {
          // A date after today takes any time.
          setOnEditText(context, stringOfTime);
        }
      } else {
        // Without back_date "1" any time is written, and this happens even after the range check
        // above wrote or refused one.
        setOnEditText(context, stringOfTime);
      }
    }

    private void setOnEditText(Context context, String stringOfTime) {
      if (context instanceof AdvanceSearchActivity || context instanceof MassActionUpdate) {
        // On these screens the date part in the field is kept and the new time is put after it, in
        // one field.
        stringOfTime = GetDateOrTimeFromDatetimeString(context, edit.getText().toString(), "date", "CRM_DATETIME_FORMAT") + " " + stringOfTime;
        edit.setText(stringOfTime);
        LL.setTag(R.id.time, stringOfTime);
      } else {
        edit.setText(stringOfTime);
        LL.setTag(R.id.time, stringOfTime);
      }
    }
  }


  public interface ReturnSelectedEmail {
    void selectedEmail(String email);
  }


  public interface GetLatestDateTimeSync {
    void getSyncDateTimeChange(String date, String time);
  }

  public interface NumberSaveOnProfile {
    void OnSaveEvent(String number);

    void OnErrorEvent(String error);
  }

  /**
   * Downloads a note attachment from params (id, name, flag); when the flag is 1 it opens the file
   * and shows a success toast afterwards.
   */
  public static class DownloadNoteFileAsync extends AsyncTaskCoroutine<String, String, String> {
    /**
     * A weak reference, so the task does not hold the activity; get() may return null once it is
     * gone.
     */
    final WeakReference<Activity> activity;
    int size = 0;

    public DownloadNoteFileAsync(Activity context) {
      activity = new WeakReference<>(context);
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public String doInBackground(String... params) {
      String attachment_id = params[0];
      String attachment_name = params[1];
      String file_type = params[2];
      if (file_type != null && !file_type.isEmpty()) {
        // The third value has to be a whole number or parseInt throws here, before the try block.
        size = Integer.parseInt(params[2]);
      }
      try {
        AndroidDataStorage fileSave = new AndroidDataStorage().getInstance(activity.get());
        // The folder name starts with a space, and files are stored under it by attachment id and
        // name.
        File fileSave1 = fileSave.createFolderAndFile(activity.get(), " Files", attachment_id, attachment_name);
        if (size == 1) {


          fileSave.openFileViaSupportApp(activity.get(), fileSave1);


        }
      } catch (Exception e) {
        // Any failure is only logged; onPostExecute still closes the dialog and, with the flag 1,
        // still shows the success toast.
        e.printStackTrace();
      }
      return null;
    }

    @Override
    public void onPostExecute(String imageUrl) {
      // The progress dialog is closed whatever the outcome.
      AlertDialogCustom.dismissDialog(activity.get());
      if (size == 1) {
        ToastMsgCustom.ShowSuccessMsg(activity.get(), "Attachment Downloaded Successfully");
      }
    }


  }
}
