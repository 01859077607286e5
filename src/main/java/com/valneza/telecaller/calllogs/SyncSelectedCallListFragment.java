package com.valneza.telecaller.calllogs;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valneza.telecaller.R;
import com.valneza.telecaller.models.CallogsList;
import com.valneza.telecaller.singleton.MySharedPreference;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The phone's call log for the SIM chosen in CallSyncMainActivity ("sim" 1, 2, or 3 for both), in
 * date sections (Today, Yesterday, Last 7 days, Last 30 days, Older) with a check box per call.
 * The checked calls are what the activity syncs.
 */
public class SyncSelectedCallListFragment extends Fragment {

    /**
     * callLogs is the list the adapter is built with; allCalls keeps the same rows for
     * getSelected.
     */
    private final ArrayList<CallogsList> callLogs = new ArrayList<>();
    private final ArrayList<CallogsList> allCalls = new ArrayList<>();
    private int sim = 1;
    private ListView listView;
    private TextView txtEmpty;
    private PhoneCallsListingAdapter adapter;

    public SyncSelectedCallListFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sync_selected_call_list, container, false);
        listView = view.findViewById(R.id.list_view);
        txtEmpty = view.findViewById(R.id.txtEmpty);
        EditText inputSearch = view.findViewById(R.id.inputSearch);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is null until the log is loaded, so typing before then filters
                // nothing.
                if (adapter != null) adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        sim = args.getInt("sim", 1);
        final String subscriptionId1 = String.valueOf(args.getInt("SubscriptionId", -1));
        // The second SIM's subscription id and number fall back to the first's when absent.
        final String subscriptionId2 = String.valueOf(args.getInt("SubscriptionId2", args.getInt("SubscriptionId", -1)));
        final String number1 = args.getString("mobile_number", "");
        final String number2 = args.getString("mobile_number2", number1);
        txtEmpty.setText(R.string.sync_call_list_loading);
        txtEmpty.setVisibility(View.VISIBLE);
        // Read off the main thread; the rows are shown on the main thread.
        new Thread(() -> {
            ArrayList<CallogsList> rows = readCallLog(subscriptionId1, subscriptionId2, number1, number2);
            new Handler(Looper.getMainLooper()).post(() -> showRows(rows));
        }).start();
        return view;
    }

    private void showRows(ArrayList<CallogsList> rows) {
        // The fragment may be detached while the thread runs; the rows are then dropped.
        if (!isAdded()) return;
        callLogs.clear();
        callLogs.addAll(rows);
        allCalls.clear();
        allCalls.addAll(rows);
        adapter = new PhoneCallsListingAdapter(requireActivity(), callLogs);
        listView.setAdapter(adapter);
        txtEmpty.setText(R.string.sync_call_list_empty);
        txtEmpty.setVisibility(callLogs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A call belongs to a SIM when its phone account id is that SIM's stored account id or its
     * subscription id; with no match either way it is listed under both.
     */
    private ArrayList<CallogsList> readCallLog(String subscriptionId1, String subscriptionId2, String number1, String number2) {
        ArrayList<CallogsList> rows = new ArrayList<>();
        if (getContext() == null) return rows;
        MySharedPreference preference = MySharedPreference.getInstance(getContext());
        String account1 = preference.getData("subscriptionId_1");
        String account2 = preference.getData("subscriptionId_2");
        Cursor cursor;
        try {
            // Without call log permission the list is empty.
            cursor = CallLogSingleton.Companion.queryReturn(getContext(), "", "");
        } catch (SecurityException e) {
            return rows;
        }
        if (cursor == null) return rows;

        // Local midnight today, the boundary for the date sections.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long today = calendar.getTimeInMillis();
        long day = 24L * 60 * 60 * 1000;
        String lastTag = "";
        try {
            int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int name = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int duration = cursor.getColumnIndex(CallLog.Calls.DURATION);
            int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = cursor.getColumnIndex(CallLog.Calls.DATE);
            int account = cursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID);
            while (cursor.moveToNext()) {
                // An empty account id matches neither SIM, so the call is kept for every SIM
                // choice.
                String accountId = cursor.getString(account) != null ? cursor.getString(account) : "";
                boolean isSim1 = !accountId.isEmpty() && (accountId.equals(account1) || accountId.equals(subscriptionId1));
                boolean isSim2 = !accountId.isEmpty() && (accountId.equals(account2) || accountId.equals(subscriptionId2));
                // A call is dropped only when it matches the other SIM and not this one; sim 3
                // keeps every call.
                if ((sim == 1 && isSim2 && !isSim1) || (sim == 2 && isSim1 && !isSim2)) continue;

                String phNumber = cursor.getString(number) != null ? cursor.getString(number) : "";
                String callDuration = cursor.getString(duration) != null ? cursor.getString(duration) : "0";
                String callDate = cursor.getString(date);
                String direction, status = callDuration.equals("0") ? "Not Held" : "Held";
                switch (cursor.getInt(type)) {
                    case CallLog.Calls.INCOMING_TYPE:
                    case 8:
                    case 10:
                    case 100:
                        direction = "Inbound";
                        break;
                    // Missed and rejected calls are always Not Held with zero duration, whatever
                    // duration the log holds.
                    case CallLog.Calls.MISSED_TYPE:
                    case CallLog.Calls.REJECTED_TYPE:
                        direction = "Inbound";
                        status = "Not Held";
                        callDuration = "0";
                        break;
                    case CallLog.Calls.BLOCKED_TYPE:
                    case CallLog.Calls.VOICEMAIL_TYPE:
                        // Blocked and voicemail calls get no row and do not change the current
                        // section.
                        continue;
                    default:
                        direction = "Outbound";
                        break;
                }
                // With sim 3 the own number is number2 only for calls matched to SIM 2 alone.
                String myNumber = (sim == 2 || (sim == 3 && isSim2 && !isSim1)) ? number2 : number1;
                String source = direction.equals("Inbound") ? phNumber : myNumber;
                String destination = direction.equals("Inbound") ? myNumber : phNumber;
                String subject = CallLogSingleton.Companion.getCallSubject(getContext(), phNumber, direction);

                // A missing or bad date throws here; the catch below ends the reading and keeps
                // the rows already read.
                long millis = Long.parseLong(callDate);
                String tag;
                // The boundaries are midnights, e.g. a call at 23:00 the day before is Yesterday,
                // not Today.
                if (millis >= today) tag = "Today";
                else if (millis >= today - day) tag = "Yesterday";
                else if (millis >= today - 7 * day) tag = "Last 7 days";
                else if (millis >= today - 30 * day) tag = "Last 30 days";
                else tag = "Older";
                // A header marks each row whose tag differs from the previous row's, so each run
                // of same-tag rows gets one.
                boolean header = !tag.equals(lastTag);
                lastTag = tag;

                CallogsList row = new CallogsList(subject, direction, callDate, source, destination, callDuration, status,
                        false, header, header ? tag : "", tag, cursor.getString(name));
                // With sim 3 each call gets exactly one flag: sim2 when it matches SIM 2, else
                // sim1.
                row.setSim1(sim == 1 || (sim == 3 && !isSim2));
                row.setSim2(sim == 2 || (sim == 3 && isSim2));
                rows.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed whether reading finishes or fails.
            cursor.close();
        }
        return rows;
    }

    /** The checked calls, including those a search currently hides. */
    public ArrayList<CallogsList> getSelected() {
        ArrayList<CallogsList> selected = new ArrayList<>();
        for (CallogsList call : allCalls) {
            if (call.getSelected()) selected.add(call);
        }
        return selected;
    }

    public int getSelectedSIM() {
        return sim;
    }
}
