/*
 * Binds activity records, each a string-to-string map, to swipeable list rows: calls, messages and
 * WhatsApp entries. The swipe library calls generateView to inflate a row and fillValues to bind
 * it, so fillValues runs again on every rebind and replaces all listeners each time. The row icon
 * comes from module, status and direction. The header and sub-header fall back from the parent
 * record to the phone number. The stored date drives a relative timestamp. Swipe actions and the
 * favorite star hand off to Utils and Utility callbacks, which on success change the shared list
 * and refresh the adapter.
 */
package com.valneza.telecaller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.CallDetailActivity;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Relies on the swipe base adapter to track open rows through mItemManger, which the remove and
 * delete handlers close before refreshing so no row is left swiped open after the list shifts.
 */
public class DashboardCallsSMSAdapter extends BaseSwipeAdapter {
    private final Activity activity;
    /**
     * Holds the caller's list by reference, not a copy, so removals, favorite updates and clear()
     * here change the caller's data too.
     */
    private final ArrayList<LinkedHashMap<String, String>> mapArrayList;
    /**
     * Only the value 1 matters: it shows the remove-relationship swipe action on every row.
     */
    private final int relatedRecords;
    private final HashMap<String, String> headerSubHeaderField;
    public final MySharedPreference myPreference;
    /**
     * Counts successful deletes made through this adapter instance since construction, and is
     * written to preferences after each one.
     */
    private int delete_count = 0;
    /**
     * Shared by all rows, so it only holds the last value read or set; the click handler re-reads
     * the row's map instead of trusting it.
     */
    private boolean favorite;


    public DashboardCallsSMSAdapter(Activity activity, HashMap<String, String> header_subheader, ArrayList<LinkedHashMap<String, String>> map, int flag) {
        this.activity = activity;
        this.mapArrayList = map;
        this.relatedRecords = flag;
        this.headerSubHeaderField = header_subheader;
        // Preferences are read on each bind, so changes to the timezone, admin flag or
        // secure-screen flag take effect on the next rebind.
        myPreference = MySharedPreference.getInstance(activity);
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calls_sms_list_row, parent, false);
        // Applies FLAG_SECURE to the whole activity window, not just the row, and nothing here
        // clears it again.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        return view;
    }


    @Override
    public void fillValues(final int position, View convertView) {
        ImageView iconView = convertView.findViewById(R.id.iconView);
        TextView headerView = convertView.findViewById(R.id.headerView);
        TextView subHeaderView = convertView.findViewById(R.id.subHeader);
        TextView OptionView = convertView.findViewById(R.id.optionView);
        TextView durationView = convertView.findViewById(R.id.durationView);
        RelativeTimeTextView timestamp = convertView.findViewById(R.id.timestamp);
        Utils.generalizeFont(timestamp, activity);
        SwipeLayout swipeLayout = convertView.findViewById(R.id.swipe);

        LinearLayout Edit = convertView.findViewById(R.id.include_Edit);
        Utils.setTextOnListSwipeActionIcon(activity, Edit, activity.getResources().getString(R.string.edit));
        LinearLayout Call = convertView.findViewById(R.id.include_call);
        Utils.setTextOnListSwipeActionIcon(activity, Call, activity.getResources().getString(R.string.call));
        LinearLayout SMS = convertView.findViewById(R.id.include_sms);
        Utils.setTextOnListSwipeActionIcon(activity, SMS, activity.getResources().getString(R.string.sms));
        LinearLayout WhatsApp = convertView.findViewById(R.id.include_whatsapp);
        Utils.setTextOnListSwipeActionIcon(activity, WhatsApp, activity.getResources().getString(R.string.whatsApp));

        LinearLayout delete = convertView.findViewById(R.id.include_delete);
        Utils.setTextOnListSwipeActionIcon(activity, delete, activity.getResources().getString(R.string.delete));
        LinearLayout remove = convertView.findViewById(R.id.include_remove);
        Utils.setTextOnListSwipeActionIcon(activity, remove, activity.getResources().getString(R.string.remove_relationship));

        com.mikepenz.iconics.view.IconicsTextView FavoriteButton = convertView.findViewById(R.id.favoriteIconView);
        ProgressBar progress_bar = convertView.findViewById(R.id.progress_bar);

        // The row map is read once here, but the click handlers below fetch
        // mapArrayList.get(position) again when clicked, so they act on whatever sits at that
        // index at click time.
        HashMap<String, String> values = mapArrayList.get(position);

        // The helper returns "" for a missing key, so these strings are never null and the equals
        // calls below cannot fail on absent fields.
        String contact_id = getHashmapValueFromKey(values, "id");
        String module_name = getHashmapValueFromKey(values, "child_module_name");

        //Call Record
        String call_direction = getHashmapValueFromKey(values, "direction");
        String source_number = getHashmapValueFromKey(values, "source_number");
        String destination_number = getHashmapValueFromKey(values, "destination_number");
        String call_status = getHashmapValueFromKey(values, "call_status");
        String message_text = getHashmapValueFromKey(values, "description");
        String call_duration;
        String call_date_time;
        // Only "Call" rows get a duration; "Message" rows use message_date; any other module,
        // including "whatsapp", gets an empty date, so its timestamp is left blank further down.
        if (module_name.equals("Call")) {
            call_date_time = getHashmapValueFromKey(values, "start_date");
            call_duration = getHashmapValueFromKey(values, "duration");
        } else if (module_name.equals("Message")) {
            call_date_time = getHashmapValueFromKey(values, "message_date");
            call_duration = "";
        } else {
            // Handle the case if module_name is something else
            call_date_time = "";
            call_duration = "";
        }
        String parent_type = getHashmapValueFromKey(values, "parent_type");
        String parent_id = getHashmapValueFromKey(values, "parent_id");
        String parent_module = getHashmapValueFromKey(values, "parent_module");
        String callBackDone = getHashmapValueFromKey(values, "call_back_done");

        // Sets the star and its click handler before the rest of the row because the star's state
        // comes straight from the row map, not from the values computed below.
        GetFavorite(position, FavoriteButton, progress_bar);

        if (relatedRecords == 1) {
            remove.setVisibility(View.VISIBLE);
        } else {
            remove.setVisibility(View.GONE);
        }

        // The edit action is always hidden here, even though a click handler is still attached to
        // it further down.
        Edit.setVisibility(View.GONE);

        if (parent_type == null) {
            parent_type = "";
        }
        String main_number;
        // Only "Inbound" picks the source number; "Outbound", empty or any other direction shows
        // the destination number.
        if ("Inbound".equals(call_direction)) {
            main_number = source_number;
        } else {
            main_number = destination_number;
        }

        // With no parent and no number, the record's "name" becomes the header, and "Unknown" is
        // used if that is empty too. Because of this, whenever parent_type is still empty later,
        // main_number is non-empty.
        if (parent_type.isEmpty() && main_number.isEmpty()) {
            parent_type = getHashmapValueFromKey(values, "name");
            if (parent_type.isEmpty()) {
                parent_type = "Unknown";
            }
        }
        if (call_status == null) {
            call_status = "";
        }
        if (call_direction == null) {
            call_direction = "";
        }
        // Matching is case-sensitive: "Call" and "Message" are capitalized but "whatsapp" is lower
        // case. For each module, "Planned" is checked first, so a planned outbound call gets the
        // calendar icon, not a phone icon.
        switch (module_name) {
            case "Call":
                if ("Planned".equals(call_status)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity)
                            .icon(CommunityMaterial.Icon.cmd_calendar_clock)
                            .colorRes(R.color.colorAccent).sizeDp(20));
                } else if ("Inbound".equals(call_direction) && "Held".equals(call_status)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity)
                            .icon(CommunityMaterial.Icon.cmd_phone_incoming)
                            .colorRes(R.color.colorGreen).sizeDp(20));
                } else if ("Outbound".equals(call_direction) && "Held".equals(call_status)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity)
                            .icon(CommunityMaterial.Icon.cmd_phone_outgoing)
                            .colorRes(R.color.colorGreen).sizeDp(20));
                } else if ("Inbound".equals(call_direction) && "Not Held".equals(call_status)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity)
                            .icon(CommunityMaterial.Icon.cmd_phone_incoming)
                            .colorRes(R.color.colorRed).sizeDp(20));
                } else if ("Outbound".equals(call_direction) && "Not Held".equals(call_status)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity)
                            .icon(CommunityMaterial.Icon.cmd_phone_outgoing)
                            .colorRes(R.color.colorRed).sizeDp(20));
                } else {
                    iconView.setImageDrawable(new IconicsDrawable(activity)
                            .icon(CommunityMaterial.Icon.cmd_block_helper)
                            .colorRes(R.color.colorAccent).sizeDp(20));
                }
                break;
            case "Message":
                if ("Planned".equals(call_status)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity)
                            .icon(CommunityMaterial.Icon.cmd_calendar_clock)
                            .colorRes(R.color.colorAccent).sizeDp(20));
                } else if ("Inbound".equals(call_direction)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity)
                            .icon(CommunityMaterial.Icon.cmd_message_text)
                            .colorRes(R.color.colorGreen).sizeDp(20));
                } else if ("Outbound".equals(call_direction)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity)
                            .icon(CommunityMaterial.Icon.cmd_message_reply_text)
                            .colorRes(R.color.colorOrange).sizeDp(20));
                } else {
                    iconView.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20));
                }
                break;
            case "whatsapp":
                if ("Planned".equals(call_status)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity)
                            .icon(CommunityMaterial.Icon.cmd_calendar_clock)
                            .colorRes(R.color.colorAccent).sizeDp(20));
                } else if ("Inbound".equals(call_direction)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity)
                            .icon(CommunityMaterial.Icon.cmd_whatsapp)
                            .colorRes(R.color.colorWhatsApp).sizeDp(20));
                } else if ("Outbound".equals(call_direction)) {
                    iconView.setImageDrawable(new IconicsDrawable(activity)
                            .icon(CommunityMaterial.Icon.cmd_whatsapp)
                            .colorRes(R.color.colorWhatsApp).sizeDp(20));
                } else {
                    iconView.setImageDrawable(new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_block_helper).colorRes(R.color.colorAccent).sizeDp(20));
                }
                break;
            default:
                iconView.setImageDrawable(new IconicsDrawable(activity)
                        .icon(CommunityMaterial.Icon.cmd_block_helper)
                        .colorRes(R.color.colorAccent).sizeDp(20));
                break;
        }


        // Convert the record date to the login timezone and take its time in milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone(myPreference.getData("LOGIN_TIMEZONE")));
        // If parsing throws, time stays 0, and it is only ignored later when the date string
        // itself is empty.
        long time = 0;
        try {
            // The stored time is treated as UTC and converted to the user's login timezone before
            // parsing. For example, "2020-01-01 10:00:00" becomes 15:30 for a +05:30 login zone,
            // and the result is then read back in that zone as milliseconds.
            Date mDate = sdf.parse(Utility.getDateTime(activity, call_date_time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "UTC", "LOGIN_TIMEZONE", ""));
            time = Objects.requireNonNull(mDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Unsaved records show the number as the header; records with a parent show the parent
        // name as the header and the number below it. Message rows always show the message text as
        // the sub-header instead.
        if (parent_type.isEmpty()) {

            // Only the exact string "1" marks a completed call-back; any other value, including an
            // absent field read as "", shows plain text.
            if (callBackDone.equals("1")) {
                headerView.setText(FromHtml.getCallBackDoneIcon(main_number));
            } else {
                headerView.setText(main_number);
            }

            if (module_name.equals("Message")) {
                subHeaderView.setText(FromHtml.getHtmlBoldUnderLine(message_text, false, false));
            } else {
                subHeaderView.setText("Unsaved".toString());
            }

        } else {
            if (callBackDone.equals("1")) {
                headerView.setText(FromHtml.getCallBackDoneIcon(parent_type));
            } else {
                headerView.setText(FromHtml.getHtmlBoldUnderLine(parent_type, false, false));
            }

            if (module_name.equals("Message")) {
                subHeaderView.setText(FromHtml.getHtmlBoldUnderLine(message_text, false, false));
            } else {
                subHeaderView.setText(main_number.toString());
            }
        }

        durationView.setText(call_duration);

        // Set the timestamp to the RelativeTimeTextView
        if (!call_date_time.isEmpty()) {
            // The view works out elapsed time from this millisecond value, e.g. a reference one
            // hour before now reads as an hour ago.
            timestamp.setReferenceTime(time);
        } else {
            timestamp.setText("");
        }

        if (myPreference.getData("TRUE_NUMBER_ENABLE").equals("true")) {
            if (parent_type.isEmpty()) {
            }
        }

        // Recycled views may carry colors or drawables from an earlier bind, so both texts are
        // reset to black and the header's compound drawables cleared on every bind.
        headerView.setTextColor(Color.BLACK);
        subHeaderView.setTextColor(Color.BLACK);
        headerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The detail screen receives the record id and module captured at bind time, so it opens
        // the record this row was last bound to.
        swipeLayout.getSurfaceView().setOnClickListener(v -> {
            Intent intent = new Intent(activity, CallDetailActivity.class);
            intent.putExtra("record_id", contact_id);
            intent.putExtra("module_name", module_name);
            activity.startActivity(intent);
        });

        // The lambda below needs an effectively final variable, and parent_type was reassigned
        // above, so its final value is copied here.
        final String finalParent_type = parent_type;
        OptionView.setOnClickListener(v -> {
            Utils.OpenPopUpOptionMenu(activity, OptionView, finalParent_type, main_number, parent_module, parent_id, null);
        });

        SMS.setOnClickListener(v -> {
            // The action string ("SMS", "WhatsApp", "Call", "EDIT") tells the shared quick-action
            // helper which action to take on the row's full map.
            Utils.QuickAction_Subpanel_List(activity, module_name, mapArrayList.get(position), "SMS");
        });
        WhatsApp.setOnClickListener(v -> {
            Utils.QuickAction_Subpanel_List(activity, module_name, mapArrayList.get(position), "WhatsApp");
        });
        remove.setOnClickListener(v -> {
            // The item is captured before the async call so the same map is removed even if
            // positions shift while waiting. List.remove(Object) uses map equality, so it removes
            // the first entry with equal contents.
            LinkedHashMap<String, String> item = mapArrayList.get(position);
            Utils.RemoveRelationship(activity, module_name, contact_id, item, is_remove -> {
                if (is_remove) {
                    mapArrayList.remove(item);
                    mItemManger.closeAllItems();
                    notifyDataSetChanged();
                }
            });
        });

        Call.setOnClickListener(v -> {
            Utils.QuickAction_Subpanel_List(activity, module_name, mapArrayList.get(position), "Call");
        });
        Edit.setOnClickListener(v -> {
            Utils.QuickAction_Subpanel_List(activity, module_name, mapArrayList.get(position), "EDIT");
        });

        // Delete is shown only when the stored admin flag is exactly "1"; a missing or other value
        // hides it.
        if (!myPreference.getData("IS_USER_ADMIN").equals("1")) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.VISIBLE);
        }
        delete.setOnClickListener(v -> {
            LinkedHashMap<String, String> item = mapArrayList.get(position);
            Utils.deleteRecord(activity, contact_id, module_name, is_remove -> {
                if (is_remove) {
                    // Checking size guards against a list that was cleared while the delete
                    // request was pending.
                    if (mapArrayList.size() > 0) {
                        mapArrayList.remove(item);
                        mItemManger.closeAllItems();
                        notifyDataSetChanged();

                        // The count is stored as text, e.g. two successful deletes in this
                        // adapter's lifetime save "2", and it replaces any earlier saved value.
                        delete_count = delete_count + 1;
                        myPreference.saveData("DELETE_COUNT", delete_count + "");
                    }

                } else {
                    ToastMsgCustom.ShowErrorMsg(activity, R.string.delete_failed);
                }
            });

        });

    }

    /**
     * Returns "" for a key that is not present. A key that is present with a null value becomes
     * the text "null" through String.valueOf, so callers never receive null.
     */
    private String getHashmapValueFromKey(HashMap<String, String> values, String field_name) {

        if (values.containsKey(field_name)) {
            return String.valueOf(values.get(field_name));
        } else {
            return "";
        }
    }

    /**
     * Binds the star icon to the row's "isfavorite" field and toggles it through
     * Utility.setFavorite, using 1 to add and 0 to remove.
     */
    private void GetFavorite(int position, com.mikepenz.iconics.view.IconicsTextView FavoriteButton, ProgressBar progress_bar) {
        String record_id = getHashmapValueFromKey(mapArrayList.get(position), "id");
        String module_name = getHashmapValueFromKey(mapArrayList.get(position), "child_module_name");

         // parseBoolean is true only for "true", ignoring case, so a missing field ("") or "1"
         // shows an empty star.
         favorite = Boolean.parseBoolean(getHashmapValueFromKey(mapArrayList.get(position), "isfavorite"));

        if (favorite) {
            FavoriteButton.setText(R.string.faw_star);
        } else {
            FavoriteButton.setText(R.string.faw_star_o);
        }

        FavoriteButton.setOnClickListener(v -> {
            // The star is hidden and the progress bar shown until the callback returns, which
            // restores both whether or not the change succeeded.
            progress_bar.setVisibility(View.VISIBLE);
            FavoriteButton.setVisibility(View.GONE);
             // Re-reads the row's map at click time because the shared favorite field may have
             // been overwritten by binding other rows.
             favorite = Boolean.parseBoolean(getHashmapValueFromKey(mapArrayList.get(position), "isfavorite"));
            if (favorite) {
                Utility.setFavorite(activity, module_name, record_id,  0, is_add -> {
                    if (is_add) {
                        favorite = false;
                        FavoriteButton.setText(R.string.faw_star_o);
                        // Writes "false" or "true" back into the row map so the next bind, which
                        // reads "isfavorite", shows the updated star.
                        SetValueOfField(position, favorite+"");
                    }
                    progress_bar.setVisibility(View.GONE);
                    FavoriteButton.setVisibility(View.VISIBLE);
                });
            } else {
                Utility.setFavorite(activity, module_name, record_id,  1, is_add -> {
                    if (is_add) {
                        favorite = true;
                        FavoriteButton.setText(R.string.faw_star);
                        SetValueOfField(position, favorite+"");
                    }
                    progress_bar.setVisibility(View.GONE);
                    FavoriteButton.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    /**
     * Builds a new map in the same key order with "isfavorite" replaced and puts it at the given
     * index. A map without an "isfavorite" key gets no new entry, so its star returns to the old
     * state on the next bind.
     */
    private void SetValueOfField(int position, String isadded) {
        if (mapArrayList.size() > 0) {
            LinkedHashMap<String, String> fieldvalue = new LinkedHashMap<>();

            for (Map.Entry<String, String> entry : mapArrayList.get(position).entrySet()) {
                if (entry.getKey().equals("isfavorite")) {
                    fieldvalue.put("isfavorite", isadded);
                } else {
                    fieldvalue.put(entry.getKey(), entry.getValue());
                }
            }
            if (isadded != null) {
                mapArrayList.set(position, fieldvalue);
            }

        }
    }

    @Override
    public int getCount() {
        return mapArrayList.size();
    }

    @Override
    public Object getItem(int location) {
        return mapArrayList.get(location);
    }

    /**
     * Empties the caller's list as well, since the adapter shares it, and then refreshes the view.
     */
    public void clear() {
        mapArrayList.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so it changes for every row after a removed item.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe container id from calls_sms_list_row.
        return R.id.swipe;
    }


}
