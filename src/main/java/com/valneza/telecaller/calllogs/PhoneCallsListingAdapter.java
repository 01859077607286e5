/*
 * Backs a swipeable list of call-log rows, each showing a direction and status icon, the duration,
 * a relative time, and a name or masked number, with swipe actions to call, text, message on
 * WhatsApp or play a recording. The adapter renders and mutates callLogs, while Logs_second is a
 * snapshot taken at construction that filter() rebuilds callLogs from. Selection lives on each
 * CallogsList item plus five per-group flags that drive the header select-all boxes. Row clicks,
 * row checkboxes and header boxes all update this shared state and then call notifyDataSetChanged
 * so every visible row is rebound from it.
 */
package com.valneza.telecaller.calllogs;

import android.app.Activity;
import android.content.Intent;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.valneza.telecaller.Actions.SMSComposeActivity;
import com.valneza.telecaller.Actions.WhatsAppComposeActivity;
import com.valneza.telecaller.R;
import com.valneza.telecaller.callRecordings.CallRecording;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.IntentActions;
import com.valneza.telecaller.models.CallogsList;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utils;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhoneCallsListingAdapter extends BaseSwipeAdapter {

    /**
     * Reassigned on every fillValues call, so these public fields point at the views of the most
     * recently bound row, not of any particular row.
     */
    public RelativeLayout mainLayout;
    public TextView durationView, headerView;
    public final MySharedPreference myPreference;
    private final Activity activity;
    /**
     * Filled once in the constructor and never changed afterwards, so clear() and filter() can
     * shrink callLogs and an empty filter still restores every entry.
     */
    private final ArrayList<CallogsList> Logs_second;
    /**
     * Holds the caller's list reference itself, so clear() and filter() change the caller's list
     * as well.
     */
    private final List<CallogsList> callLogs;
    /**
     * One flag per group label; each is set only by a header box click and cleared when any single
     * row of that group is unchecked.
     */
    private boolean isTodaySelected, isYesterdaySelected, isLastWeekSelected, isLast30DaysSelected, isOlderSelected;

    PhoneCallsListingAdapter(Activity activity, List<CallogsList> contactList) {
        this.activity = activity;
        this.isTodaySelected = false;
        this.isYesterdaySelected = false;
        this.isLastWeekSelected = false;
        this.isLast30DaysSelected = false;
        this.isOlderSelected = false;
        this.callLogs = contactList;
        Logs_second = new ArrayList<>();
        Logs_second.addAll(callLogs);
        myPreference = MySharedPreference.getInstance(activity);
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        // When the preference is on, FLAG_SECURE is applied to the whole activity window on each
        // inflation; nothing here ever clears it.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.phonecalls_list_row, parent, false);
    }

    /**
     * Rebinds every view and re-registers every listener on each call, because the swipe adapter
     * recycles row views across positions.
     */
    @Override
    public void fillValues(final int position, View convertView) {
        headerView = convertView.findViewById(R.id.headerView);
        durationView = convertView.findViewById(R.id.durationView);
        mainLayout = convertView.findViewById(R.id.mainLayout);
        ImageView iconView = convertView.findViewById(R.id.iconView);
        final TextView subHeaderView = convertView.findViewById(R.id.subHeader);
        final RelativeTimeTextView dateView = convertView.findViewById(R.id.dateView);
        TextView headerTextView = convertView.findViewById(R.id.header_view);
        final CheckBox selectAllBox = convertView.findViewById(R.id.cb_select_all);
        final CheckBox selectBox = convertView.findViewById(R.id.cb_select);
        RelativeLayout callLayout = convertView.findViewById(R.id.relativeLayoutCall);
        RelativeLayout relativeLayoutSMS = convertView.findViewById(R.id.relativeLayoutSMS);
        RelativeLayout relativeLayoutWhatsApp = convertView.findViewById(R.id.relativeLayoutWhatsApp);
        RelativeLayout relativeLayoutPlay = convertView.findViewById(R.id.relativeLayoutPlay);
        final CallogsList item = getItem(position);
        // The listener reads the position from the view tag rather than capturing it, since the
        // checkbox is reused for other rows.
        selectBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            getItem((int) buttonView.getTag()).setSelected(isChecked);
            // Unchecking one row clears its group's flag so the header box stops showing the group
            // as fully selected; checking a row never sets the flag.
            if (!isChecked) {
                switch (getItem((int) buttonView.getTag()).getTag()) {
                    case "Today":
                        isTodaySelected = false;
                        break;
                    case "Yesterday":
                        isYesterdaySelected = false;
                        break;
                    case "Last 7 days":
                        isLastWeekSelected = false;
                        break;
                    case "Last 30 days":
                        isLast30DaysSelected = false;
                        break;
                    case "Older":
                        isOlderSelected = false;
                        break;
                }
            }

            notifyDataSetChanged();
        });
        // The tag is set before setChecked so that, if setChecked below fires the listener, the
        // tag already points at the current position.
        selectBox.setTag(position);
        selectBox.setChecked(item.getSelected());
        // For a header row the box state is read from the matching group flag; for example
        // headertext "Yesterday" reads isYesterdaySelected. A label outside the five cases leaves
        // the box as the recycled view had it.
        if (item.isHeaderFlag()) {
            String headertext = item.getHeadertext();
            selectAllBox.setVisibility(View.VISIBLE);
            headerTextView.setVisibility(View.VISIBLE);
            headerTextView.setText(headertext);
            switch (headertext) {
                case "Today":
                    selectAllBox.setChecked(isTodaySelected);
                    break;
                case "Yesterday":
                    selectAllBox.setChecked(isYesterdaySelected);
                    break;
                case "Last 7 days":
                    selectAllBox.setChecked(isLastWeekSelected);
                    break;
                case "Last 30 days":
                    selectAllBox.setChecked(isLast30DaysSelected);
                    break;
                case "Older":
                    selectAllBox.setChecked(isOlderSelected);
                    break;
            }
        } else {
            headerTextView.setVisibility(View.GONE);
            selectAllBox.setVisibility(View.GONE);
        }

        // Held calls get a green arrow and Not Held calls a red one, by direction; for example
        // Outbound with Not Held gives a red outgoing icon. Any other combination shows the block
        // icon in the accent colour.
        if (item.getDirection().equals("Inbound") && item.getStatus().equals("Held")) {
            iconView.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_phone_incoming).colorRes(R.color.colorGreen).sizeDp(20));
        } else if (item.getDirection().equals("Outbound") && item.getStatus().equals("Held")) {
            iconView.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_phone_outgoing).colorRes(R.color.colorGreen).sizeDp(20));
        } else if (item.getDirection().equals("Inbound") && item.getStatus().equals("Not Held")) {
            iconView.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_phone_incoming).colorRes(R.color.colorRed).sizeDp(20));
        } else if (item.getDirection().equals("Outbound") && item.getStatus().equals("Not Held")) {
            iconView.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_phone_outgoing).colorRes(R.color.colorRed).sizeDp(20));
        } else {
            iconView.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20));
        }

        // totalTime must be an integer string and sDate a long string; anything else throws
        // NumberFormatException during binding.
        durationView.setText(Utils.mFormatTime(Integer.parseInt(item.getTotalTime())));
        dateView.setReferenceTime(Long.parseLong(item.getSDate()));

        String phn = CallLogSingleton.Companion.getNumberBasedOnCallDirection(item);
        int phnchartrs = phn.trim().length();
        // The trimmed length is passed alongside the number, and the result is stored back in phn,
        // so both text views below show the masked form.
        phn = Utils.ApplyMaskingIfConfigured(activity, phnchartrs, phn, "MASK_PHONE_NUMBER");
        // A saved name wins for the header; otherwise the masked number is shown, falling back to
        // the raw number if setting it throws.
        if (!item.getPnName().isEmpty()) {
            headerView.setText(item.getPnName());
        } else {
            try {
                headerView.setText(phn);
            } catch (Exception ex) {
                headerView.setText(CallLogSingleton.Companion.getNumberBasedOnCallDirection(item));
            }
        }
        // The subheader always shows the number, even when the header already shows a name.
        try {
            subHeaderView.setText(phn);
        } catch (Exception ex) {
            subHeaderView.setText(CallLogSingleton.Companion.getNumberBasedOnCallDirection(item));
        }
        // Toggles the item at the position captured at bind time; setChecked then fires the
        // checkbox listener, which writes the same value to the same item.
        mainLayout.setOnClickListener(v -> {
            boolean isSelected = !callLogs.get(position).getSelected();
            callLogs.get(position).setSelected(isSelected);
            selectBox.setChecked(isSelected);
            if (!isSelected) {
                switch (callLogs.get(position).getTag()) {
                    case "Today":
                        isTodaySelected = false;
                        break;
                    case "Yesterday":
                        isYesterdaySelected = false;
                        break;
                    case "Last 7 days":
                        isLastWeekSelected = false;
                        break;
                    case "Last 30 days":
                        isLast30DaysSelected = false;
                        break;
                    case "Older":
                        isOlderSelected = false;
                        break;
                }
            }

            notifyDataSetChanged();
        });
        // Applies the header box state to every item whose tag equals the header label, then
        // stores that state in the group flag so later binds show it.
        selectAllBox.setOnClickListener(v -> {
            boolean isSelected = selectAllBox.isChecked();
            if (selectAllBox.isChecked()) {
                for (CallogsList ph : callLogs) {
                    // contentEquals is needed because the header text comes back from the TextView
                    // as a CharSequence, not a String.
                    if (ph.getTag().contentEquals(headerTextView.getText())) {
                        ph.setSelected(true);
                    }
                }
            } else {
                for (CallogsList ph : callLogs) {
                    if (ph.getTag().contentEquals(headerTextView.getText())) {
                        ph.setSelected(false);
                    }
                }
            }
            // Uses this header item's own label, which matches the label the loops above compared
            // against.
            switch (item.getHeadertext()) {
                case "Today":
                    isTodaySelected = isSelected;
                    break;
                case "Yesterday":
                    isYesterdaySelected = isSelected;
                    break;
                case "Last 7 days":
                    isLastWeekSelected = isSelected;
                    break;
                case "Last 30 days":
                    isLast30DaysSelected = isSelected;
                    break;
                case "Older":
                    isOlderSelected = isSelected;
                    break;
            }
            notifyDataSetChanged();
        });
        relativeLayoutSMS.setOnClickListener(v -> {
            CallogsList item1 = callLogs.get(position);
            String phone1 = CallLogSingleton.Companion.getNumberBasedOnCallDirection(item1);
            // String.valueOf on the Pattern yields its regex source, and matches requires the
            // whole number to fit it; the number used is the unmasked one from the item.
            if (phone1.matches(String.valueOf(Patterns.PHONE))) {
                Intent intent = new Intent(activity, SMSComposeActivity.class);
                intent.putExtra("number", phone1);
                intent.putExtra("module_name", "");
                activity.startActivity(intent);
            } else {
                ToastMsgCustom.ShowErrorMsg(activity, "Invalid Number..");
            }
        });
        relativeLayoutWhatsApp.setOnClickListener(v -> {
            CallogsList item12 = callLogs.get(position);
            final String phone12 = CallLogSingleton.Companion.getNumberBasedOnCallDirection(item12);
            if (phone12.matches(String.valueOf(Patterns.PHONE))) {
                // If the WhatsApp preference check returns false, nothing further happens here and
                // no message is shown.
                boolean whatsAppSetFlag = IntentActions.Companion.checkWhatsAppPreference(activity);
                if (whatsAppSetFlag) {
                    Intent intent = new Intent(activity, WhatsAppComposeActivity.class);
                    intent.putExtra("From", "PhoneCallsListingAdapter");
                    intent.putExtra("mobile_number", phone12);
                    intent.putExtra("module_name", "");
                    activity.startActivity(intent);
                }
            } else {
                ToastMsgCustom.ShowErrorMsg(activity, "Invalid Number..");
            }
        });
        callLayout.setOnClickListener(v -> {
            CallogsList calllist = callLogs.get(position);
            String phone = CallLogSingleton.Companion.getNumberBasedOnCallDirection(calllist);
            if (phone.matches(String.valueOf(Patterns.PHONE))) {
                // The same number is passed for both of the first two arguments, with empty
                // strings for the rest.
                Utils.ClickToDialPhone(activity, phone, phone, "", "");
            } else {
                ToastMsgCustom.ShowErrorMsg(activity, "Invalid Number..");
            }
        });
        relativeLayoutPlay.setOnClickListener(v -> {
            CallogsList calllist = callLogs.get(position);
            // A recording is only looked up for Held calls; any other status shows an info message
            // instead.
            if (calllist.getStatus().equals("Held")) {
                File file = CallRecording.Companion.getCallAudioRecordingsFromDevices(activity, calllist, null);
                CallRecording.Companion.playCallRecording(activity, file);
            } else {
                ToastMsgCustom.ShowInfoMsg(activity, "Call is Not Held.");
            }
        });

    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Same swipe container id for every row.
        return R.id.swipe;
    }

    @Override
    public CallogsList getItem(int location) {
        return callLogs.get(location);
    }

    @Override
    public int getCount() {
        return callLogs.size();
    }

    /**
     * The id is just the position, so ids shift after filter() or clear().
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Empties only the live list; Logs_second keeps its entries for a later filter().
     */
    public void clear() {
        callLogs.clear();
        notifyDataSetChanged();
    }

    /**
     * Lower-cases the query and each candidate with the default locale and keeps items whose name
     * or direction-chosen number contains it; for example "98" keeps an entry numbered 9876543210.
     * An empty query restores the full snapshot. Selection flags are left unchanged.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        callLogs.clear();
        if (charText.length() == 0) {
            callLogs.addAll(Logs_second);
        } else {
            for (CallogsList proData : Logs_second) {
                String name = proData.getPnName();
                String phone = CallLogSingleton.Companion.getNumberBasedOnCallDirection(proData);
                if (name.toLowerCase(Locale.getDefault()).contains(charText) || phone.toLowerCase(Locale.getDefault()).contains(charText)) {
                    callLogs.add(proData);
                }
            }
        }
        notifyDataSetChanged();
    }


}
