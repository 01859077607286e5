/*
 * Binds a list of notifications to swipeable rows and turns row gestures into server updates and
 * navigation. generateView creates the NotificationAPI instance and inflates the row. fillValues
 * then fills the row from the entry at that position with a module icon, the title, a relative
 * creation time, a read or unread badge and the click listeners. Tapping the front surface opens a
 * detail or list screen for the linked record. The two layouts revealed by swiping send a read or
 * unread request through editNotificationStatus, which on a successful reply flips the entry's
 * read_at in the shared list, adjusts the stored unread count and refreshes the adapter.
 */
package com.valneza.telecaller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.valneza.telecaller.APIServices.NotificationAPI;
import com.valneza.telecaller.R;
import com.valneza.telecaller.activity.details.CallDetailActivity;
import com.valneza.telecaller.activity.details.ContactDetailActivity;
import com.valneza.telecaller.activity.details.DynamicDetailsActivity;
import com.valneza.telecaller.activity.details.EmailDetailActivity;
import com.valneza.telecaller.custom.AlertDialogCustom;
import com.valneza.telecaller.custom.ToastMsgCustom;
import com.valneza.telecaller.kotlinRoom.APIErrorHandling;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.list.RecordsListActivity;
import com.valneza.telecaller.models.Notification;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utility;
import com.valneza.telecaller.util.Utils;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class NotificationListAdapter extends BaseSwipeAdapter {

    /**
     * These point at the widgets of the row bound most recently by fillValues, and each call
     * overwrites them.
     */
    public ImageView iconView;
    public TextView headerView;
    public TextView txtViewNotificationStatus;
    public final MySharedPreference myPreference;
    /**
     * The list is held by reference, not copied, so clear() and status updates also change the
     * caller's list.
     */
    private final List<Notification> notificationList;
    /**
     * Mirrors the list size each time getCount runs, then is set from the stored unread count,
     * adjusted when a notification's read state changes, and saved back as that preference.
     */
    private int Counter = 0;
    private final Activity activity;
    private final DBDynamicForm dbDynamicForm;
    /**
     * Assigned on every generateView call; editNotificationStatus uses whichever instance was set
     * last.
     */
    private NotificationAPI notificationAPI;

    public NotificationListAdapter(Activity activity, List<Notification> notificationList) {
        this.activity = activity;
        this.notificationList = notificationList;
        myPreference = MySharedPreference.getInstance(activity);
        dbDynamicForm = DBDynamicForm.getInstance(activity);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the swipe library which view inside the row layout is the SwipeLayout it manages.
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        notificationAPI = new NotificationAPI().getInstance(activity);
        // FLAG_SECURE is set on the whole activity window, not on the row, which keeps the window
        // out of screenshots and the recents preview while the preference is on.
        if (myPreference.getBooleanData("APP_SCREEN_SECURED")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_row, parent, false);
    }

    /**
     * Empties the list shared with the caller and redraws it with zero rows.
     */
    public void clear() {
        notificationList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void fillValues(final int position, final View convertView) {

        iconView = convertView.findViewById(R.id.iconView);
        headerView = convertView.findViewById(R.id.headerView);
        CardView cardView = convertView.findViewById(R.id.cardViewNotification);
        txtViewNotificationStatus = convertView.findViewById(R.id.durationView);
        View backgroundView = convertView.findViewById(R.id.background_view);
        RelativeTimeTextView dateView = convertView.findViewById(R.id.dateView);

        SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        RelativeLayout read_layout = convertView.findViewById(R.id.relativeLayoutRead);
        RelativeLayout unread_layout = convertView.findViewById(R.id.relativeLayoutUnRead);
        final String id = notificationList.get(position).getId();
        final String title = notificationList.get(position).getTitle();
        final String created_at = notificationList.get(position).getCreated_at();
        final String module_name = notificationList.get(position).getModule_name();
        final String read_at = notificationList.get(position).getRead_at();
        // A read entry (non-empty read_at) shows the swipe action that marks it unread, and an
        // unread entry shows the action that marks it read; the listeners below send "1" and "0"
        // respectively.
        if (!read_at.isEmpty()) {
            unread_layout.setVisibility(View.VISIBLE);
            read_layout.setVisibility(View.GONE);
        } else {
            read_layout.setVisibility(View.VISIBLE);
            unread_layout.setVisibility(View.GONE);
        }

        // CheckList has its own drawable tinted with the theme colour; every other module name is
        // mapped to an icon by Utils.setFontAwesomeIcons at size 20.
        if (module_name.equals("CheckList")) {
            Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_tasks_solid);
            if (drawable != null) {
                Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
                // The preference holds a colour resource id, which ContextCompat.getColor resolves
                // to an ARGB value.
                int primaryColor = myPreference.getDataInt("THEME_COLOR_PRIMARY");
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(activity, primaryColor));
            }
            iconView.setImageDrawable(drawable);
        } else iconView.setImageDrawable(Utils.setFontAwesomeIcons(module_name, myPreference.getDataInt("THEME_COLOR_PRIMARY"), activity, 20));

        // created_at is passed to Utility.getDateTime with the zone "UTC" and the key
        // LOGIN_TIMEZONE, and the returned string is parsed here in the login zone with the same
        // pattern, giving epoch milliseconds for the relative-time view.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(myPreference.getData("LOGIN_TIMEZONE")));

        long time = 0L;
        try {
            Date date;
            date = simpleDateFormat.parse(Utility.getDateTime(activity, created_at,
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "UTC",
                    "LOGIN_TIMEZONE", ""));
            if (date != null) {
                time = date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        dateView.setReferenceTime(time);
        Utils.generalizeFont(dateView, activity);

        headerView.setText(title);

        // Unread rows get a white card with a red badge and stripe; read rows get a light gray
        // card with green ones.
        if (read_at.isEmpty()) {
            cardView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            txtViewNotificationStatus.setTextColor(ContextCompat.getColor(activity, R.color.red_app));
            backgroundView.setBackgroundColor(ContextCompat.getColor(activity, R.color.red_app));
            txtViewNotificationStatus.setText(R.string.text_unread);
        } else {
            cardView.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_light));
            txtViewNotificationStatus.setTextColor(ContextCompat.getColor(activity, R.color.colorAccentGreen));
            backgroundView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccentGreen));
            txtViewNotificationStatus.setText(R.string.text_read);
        }

        //registering surface view click listener
        swipeLayout.getSurfaceView().setOnClickListener(view -> {
            // Values are read from the list again at click time, so they reflect any change made
            // to the entry after binding.
            final String record_id = notificationList.get(position).getRecord_id();
            final String title1 = notificationList.get(position).getTitle();
            final String module_name1 = notificationList.get(position).getModule_name();
            if (module_name1 == null || module_name1.equals("")) {
                ToastMsgCustom.ShowWarningMsg(activity, activity.getResources().getString(R.string.detail_restriction_msg));
            } else {
                // read_at was captured when the row was bound; an unread entry is marked read in
                // the background, and the navigation below goes ahead without waiting for the
                // reply.
                if (read_at.isEmpty()) {
                    editNotificationStatus(id, "0", notificationList, position, convertView);
                }
                // An empty lookup result means the module is not in the local dynamic-form table,
                // which leads to the "Record not found" error.
                String module_singular = dbDynamicForm.getModuleName(module_name1, "module_name", "module_name");
                if (!module_singular.isEmpty()) {
                    // Without a record id the user lands on the module's record list instead of a
                    // detail screen.
                    if (record_id == null || record_id.equals("")) {
                        redirectOnList(module_name1);
                    } else {
                        // Modules listed in the Contact_detail_enabled_modules configuration take
                        // precedence over the module-specific screens in the switch below.
                        if (CheckConfig.Companion.ifModuleConfigApplied(activity, module_name1, "Contact_detail_enabled_modules")) {
                            Intent intent = new Intent(activity, ContactDetailActivity.class);
                            intent.putExtra("record_id", record_id);
                            intent.putExtra("module_name", module_name1);
                            intent.putExtra("record_name", title1);
                            activity.startActivity(intent);
                        } else {
                            switch (module_name1) {
                                case "EmailRecipient":
                                case "Email":
                                    Intent intentEmail = new Intent(activity, EmailDetailActivity.class);
                                    intentEmail.putExtra("record_id", record_id);
                                    intentEmail.putExtra("record_name", title1);
                                    intentEmail.putExtra("module_name", module_name1);
                                    activity.startActivity(intentEmail);
                                    break;
                                case "Call":
                                    Intent intentCall = new Intent(activity, CallDetailActivity.class);
                                    intentCall.putExtra("record_id", record_id);
                                    intentCall.putExtra("module_name", module_name1);
                                    intentCall.putExtra("record_name", title1);
                                    activity.startActivity(intentCall);
                                    break;
                                default:
                                    // Line items get the same restriction warning as an empty
                                    // module name instead of a detail screen.
                                    if (module_name1.equals("OpportunityLineItem") ||
                                            module_name1.equals("QuotationLineItem")) {
                                        ToastMsgCustom.ShowWarningMsg(activity, activity.getResources().getString(R.string.detail_restriction_msg));
                                    } else {
                                        Intent intent = new Intent(activity, DynamicDetailsActivity.class);
                                        intent.putExtra("record_id", record_id);
                                        intent.putExtra("module_name", module_name1);
                                        intent.putExtra("record_name", title1);
                                        activity.startActivity(intent);
                                    }
                                    break;
                            }
                        }
                    }
                } else {
                    ToastMsgCustom.ShowErrorMsg(activity, "Record not found..");
                }
            }

        });

        //registering read layout click listener
        read_layout.setOnClickListener(view -> {
            final String id12 = notificationList.get(position).getId();
            // Every open swipe panel is closed before the request is sent and the list redrawn at
            // once; the list is redrawn again when the reply arrives.
            mItemManger.closeAllItems();
            editNotificationStatus(id12, "0", notificationList, position, convertView);
            notifyDataSetChanged();
        });

        //registering unread layout click listener
        unread_layout.setOnClickListener(view -> {
            final String id13 = notificationList.get(position).getId();
            mItemManger.closeAllItems();
            editNotificationStatus(id13, "1", notificationList, position, convertView);
            notifyDataSetChanged();
        });
    }

    /**
     * Opens the record list for the module, with LIST_TYPE passed empty.
     */
    private void redirectOnList(String module_name) {
        Intent intent = new Intent(activity, RecordsListActivity.class);
        intent.putExtra("relate_module", module_name);
        intent.putExtra("LIST_TYPE", "");
        activity.startActivity(intent);
    }

    /**
     * is_read "0" marks the entry read and "1" marks it unread, matching the two swipe listeners.
     * The row's status text is swapped for a small progress bar, which a successful reply swaps
     * back. convertView must be the row that owns these views.
     */
    private void editNotificationStatus(final String id, final String is_read, final List<Notification> notificationList, final int position, final View convertView) {

        final TextView textViewStatus = convertView.findViewById(R.id.durationView);
        final ProgressBar progressBar = convertView.findViewById(R.id.progress_bar_mini);
        textViewStatus.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        notificationAPI.editNotificationStatus(activity, id, "Notification", is_read, new NotificationAPI.VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // Both callbacks switch to the UI thread because they touch dialogs and views.
                activity.runOnUiThread(() -> {
                    AlertDialogCustom.dismissDialog(activity);
                    APIErrorHandling.Companion.displayHttpErrorHandling(activity, message);
                });
            }

            @Override
            public void onResponse(String response) {
                activity.runOnUiThread(() -> {
                    // An empty body or the literal text "null" is treated as an empty response.
                    if (!response.isEmpty() && !response.equals("null")) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // equals(200) compares against an Integer, so status must be a JSON
                            // number; a string "200" is routed to the non-200 handler.
                            if (jsonObject.get("status").equals(200)) {
                                // A 200 reply that carries error_message still counts as a failure
                                // and leaves the entry unchanged.
                                if (jsonObject.has("error_message")) {
                                    AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), jsonObject.optString("error_message"), "MESSAGE_ERROR_TYPE");
                                } else {
                                    Notification notification = notificationList.get(position);
                                    String read_at = notification.getRead_at();
                                    // read_at is toggled rather than set from is_read: empty
                                    // becomes the marker "read", and any value becomes empty.
                                    if (read_at.isEmpty()) {
                                        notification.setRead_at("read");
                                    } else {
                                        notification.setRead_at("");
                                    }
                                    if (is_read.equals("0")) {
                                        // Marking read lowers the stored unread count and
                                        // marking unread raises it.
                                        Counter = myPreference.getDataInt(Constant.NOTIFICATION_UNREAD_COUNT) - 1;
                                    } else {
                                        // For a stored count of 5, marking read saves 4 and
                                        // marking unread saves 6.
                                        Counter = myPreference.getDataInt(Constant.NOTIFICATION_UNREAD_COUNT) + 1;
                                    }
                                    myPreference.saveDataInt(Constant.NOTIFICATION_UNREAD_COUNT, Counter);
                                    // The same object is written back at the position captured by
                                    // the listener, so the list must not have been reordered in
                                    // the meantime.
                                    notificationList.set(position, notification);
                                    progressBar.setVisibility(View.GONE);
                                    textViewStatus.setVisibility(View.VISIBLE);
                                    notifyDataSetChanged();
                                }
                            } else {
                                APIErrorHandling.Companion.handleAPIResponseWithout200StatusCode(activity, jsonObject);
                            }
                        } catch (Exception e) {
                            // Any JSON parsing or lookup failure ends here with the generic
                            // catch-error dialog.
                            AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.catch_error), "MESSAGE_ERROR_TYPE");
                        }
                    } else {
                        AlertDialogCustom.showDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.empty_response), "MESSAGE_ERROR_TYPE");
                    }
                });
            }
        });
    }

    @Override
    public int getCount() {
        Counter = notificationList.size();
        return notificationList.size();
    }

    @Override
    public Object getItem(int location) {
        return notificationList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when the list changes.
        return position;
    }
}
