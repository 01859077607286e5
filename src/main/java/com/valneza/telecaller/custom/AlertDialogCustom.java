/*
 * Builds and shows the app's custom alert and progress dialogs, all through static methods. Each
 * message or question method creates its own Dialog and hands it to alert, which inflates the
 * shared layout, picks an icon and tint from a type string, wires one or two buttons to the
 * caller's listener and shows the dialog. Progress dialogs instead live in the single static
 * builder field, so only one is tracked at a time; showProgressDialog replaces it and
 * dismissDialog closes it. showDialog posts its work to the main looper, while the other entry
 * points run on the calling thread.
 */
package com.valneza.telecaller.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.mikepenz.iconics.view.IconicsTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class AlertDialogCustom {
    private static AlertDialogCustom sInstance;
    /**
     * Lazily creates one shared instance; every other member here is static, so callers can also
     * use the class without it.
     */
    public static AlertDialogCustom getInstance() {
        if (sInstance == null) {
            sInstance = new AlertDialogCustom();
        }
        return sInstance;
    }
    /**
     * Reassigned by every alert call, so it always holds the icon view of the most recently built
     * message dialog.
     */
    private static IconicsTextView iconic_txt;
    /**
     * Holds only the current progress dialog; the message methods declare a local builder that
     * shadows this field.
     */
    private static Dialog builder;
    public interface AlertDialogClickListener {
        void positiveClickListener();
        void negativeClickListener();
    }
    public interface AlertDialogSingleBtnClickListener {
        void positiveClickListener();
    }
    /**
     * Lets implementers write only onOkButtonClick; the default positiveClickListener forwards to
     * it, so an instance can be passed wherever a single-button listener is expected.
     */
    public interface DialogInterfaceMethods extends AlertDialogSingleBtnClickListener {
        void onOkButtonClick();
        default void positiveClickListener() { onOkButtonClick(); }
    }

    /*
     * Message Type
     * */

    private static void showSuccessDialog(Context context, String title, String message, AlertDialogSingleBtnClickListener alertDialogSingleBtnClickListener) {
        try {
            Dialog builder = new Dialog(context);
            // Single-button mode: the two-button listener is null, so alert hides the empty
            // negative button and routes OK to the given listener.
            alert(context, builder, "OK", "", title, message, null, alertDialogSingleBtnClickListener, "SUCCESS");
            builder.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showErrorDialog(Context context, String title, String message, AlertDialogSingleBtnClickListener alertDialogSingleBtnClickListener) {
        try {
            Dialog builder = new Dialog(context);
            alert(context, builder, "OK", "", title, message, null, alertDialogSingleBtnClickListener, "ERROR");
            // setCancelable is applied after alert has already called show, so the flag takes
            // effect on the dialog as it is being displayed.
            builder.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showWarningDialog(Context context, String title, String message, AlertDialogSingleBtnClickListener alertDialogSingleBtnClickListener) {
        try {
            Dialog builder = new Dialog(context);
            alert(context, builder, "OK", "", title, message, null, alertDialogSingleBtnClickListener, "WARNING");
            builder.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showInfoDialog(Context context, String title, String message, AlertDialogSingleBtnClickListener alertDialogSingleBtnClickListener) {
        try {
            Dialog builder = new Dialog(context);
            alert(context, builder, "OK", "", title, message, null, alertDialogSingleBtnClickListener, "INFO");
            builder.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty title falls back to the alert string resource before any dialog is built,
     * for example showDialog(ctx, "", "Saved", "MESSAGE_SUCCESS_TYPE") shows the success dialog
     * titled with that resource.
     */
    public static void showDialog(Context context, String title, String message, String type) {
        if (title == null || title.equals("")) {
            title = context.getResources().getString(R.string.alert);
        }
        // A lambda may only capture effectively final locals, and title may be reassigned above,
        // so a final copy is captured.
        String finalTitle = title;
        // Posting to the main looper lets callers invoke this from a background thread, since the
        // dialog is built and shown on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                switch (type) {
                    case "MESSAGE_WARNING_TYPE":
                        // The callback dismisses the shared progress dialog through dismissDialog;
                        // alert dismisses the message dialog itself after calling it.
                        showWarningDialog(context, finalTitle, message, () -> dismissDialog(context));
                        break;
                    case "MESSAGE_SUCCESS_TYPE":
                        showSuccessDialog(context, finalTitle, message, () -> dismissDialog(context));
                        break;
                    case "MESSAGE_ERROR_TYPE":
                        showErrorDialog(context, finalTitle, message, () -> dismissDialog(context));
                        break;
                    case "MESSAGE_INFO_TYPE":
                        showInfoDialog(context, finalTitle, message, () -> dismissDialog(context));
                        break;
                    // Any other type string shows nothing; a null type throws inside the switch
                    // and is caught below.
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Runs on the calling thread, unlike showDialog, and forwards the caller's own listener so the
     * OK press can trigger caller logic.
     */
    public static void showDialogWithInterfaceMethods(Context context, String title, String message, String type, AlertDialogSingleBtnClickListener alertDialogSingleBtnClickListener) {
        try {
            Dialog builder = new Dialog(context);
            builder.setCancelable(false);
            if (title == null || title.equals("")) {
                // The fallback title here is the warning string, not the alert string used by
                // showDialog.
                title = context.getResources().getString(R.string.warning);
            }
            // With an unrecognised type no case matches, so the Dialog is created but never shown.
            switch (type) {
                case "MESSAGE_WARNING_TYPE":
                    alert(context, builder, "OK", "", title, message, null, alertDialogSingleBtnClickListener, "WARNING");
                    break;
                case "MESSAGE_SUCCESS_TYPE":
                    alert(context, builder, "OK", "", title, message, null, alertDialogSingleBtnClickListener, "SUCCESS");
                    break;
                case "MESSAGE_ERROR_TYPE":
                    alert(context, builder, "OK", "", title, message, null, alertDialogSingleBtnClickListener, "ERROR");
                    break;
                case "MESSAGE_INFO_TYPE":
                    alert(context, builder, "OK", "", title, message, null, alertDialogSingleBtnClickListener, "INFO");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
     * Alert Type
     * */
    public static void showWarningDialog(Context context, String PositiveBtn, String NegativeBtn, String title, String message, boolean Cancelable, AlertDialogClickListener alertDialogClickListener) {
        try {
            Dialog builder = new Dialog(context);
            // Two-button mode: a non-null two-button listener makes alert show both buttons with
            // the caller's labels.
            alert(context, builder, PositiveBtn, NegativeBtn, title, message, alertDialogClickListener, null, "WARNING");
            builder.setCancelable(Cancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showInformationDialog(Context context, String PositiveBtn, String NegativeBtn, String title, String message, boolean Cancelable, AlertDialogClickListener alertDialogClickListener) {
        try {
            Dialog builder = new Dialog(context);
            alert(context, builder, PositiveBtn, NegativeBtn, title, message, alertDialogClickListener, null, "INFO");
            builder.setCancelable(Cancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showQuestionDialog(Context context, String PositiveBtn, String NegativeBtn, String title, String message, AlertDialogClickListener alertDialogClickListener) {
        try {
            Dialog builder = new Dialog(context);
            // Question dialogs are always non-cancelable, so the user must choose one of the two
            // buttons.
            alert(context, builder, PositiveBtn, NegativeBtn, title, message, alertDialogClickListener, null, "QUESTION");
            builder.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Alert
     * */

    public static Dialog alert(Context context, Dialog builder, String PositiveBtn, String NegativeBtn, String title, String message, AlertDialogClickListener alertDialogClickListener, AlertDialogSingleBtnClickListener alertDialogSingleBtnClickListener, String alertType) {
        // Inflated without a parent, then set as the dialog's content; the views below are looked
        // up from this inflated tree.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.custom, null);
        builder.setContentView(dialogView);

        builder.getWindow().setBackgroundDrawableResource(R.drawable.alert_background);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_title = (TextView) dialogView.findViewById(R.id.custom_title);
        TextView tv_sub_title = (TextView) dialogView.findViewById(R.id.sub_title);
        TextView btnOk = (TextView) dialogView.findViewById(R.id.positive_btn);
        TextView btnCancel = (TextView) dialogView.findViewById(R.id.negative_btn);
        iconic_txt = (IconicsTextView) dialogView.findViewById(R.id.image);
        CircleImageView circleImageView = (CircleImageView) dialogView.findViewById(R.id.civProfilePic);
        CircleImageView logo = (CircleImageView) dialogView.findViewById(R.id.alert_logo);

        logo.setAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_zoom_out));
        logo.setAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_zoom_in));

        // Lets a long message scroll inside its TextView instead of growing the dialog.
        tv_sub_title.setMovementMethod(new ScrollingMovementMethod());

        tv_title.setText(title);
        tv_sub_title.setText(message);
        // Default tint for an unknown alertType; in that case the icon text is also left as the
        // layout defines it.
        int color = context.getColor(R.color.grayBlack);
        // The type picks both icon and tint, for example "QUESTION" from showQuestionDialog sets
        // the fo5_question icon and parses #353A3E as the color used below.
        switch (alertType) {
            case "SUCCESS":
                iconic_txt.setText(context.getString(R.string.fo5_check));
                color = android.graphics.Color.parseColor("#388E3C");
                break;
            case "WARNING":
                iconic_txt.setText(context.getString(R.string.faw_exclamation_triangle));
                color = android.graphics.Color.parseColor("#F09125");
                break;
            case "ERROR":
                iconic_txt.setText(context.getString(R.string.fo5_times));
                color = android.graphics.Color.parseColor("#D50000");
                break;
            case "INFO":
                iconic_txt.setText(context.getString(R.string.fo5_info));
                color = android.graphics.Color.parseColor("#3F51B5");
                break;
            case "QUESTION":
                iconic_txt.setText(context.getString(R.string.fo5_question));
                color = android.graphics.Color.parseColor("#353A3E");
                break;
            default:
                break;
        }
        iconic_txt.setTextColor(color);
        // The same color tints the icon, the circle's background and, in single-button mode, the
        // OK label.
        circleImageView.getBackground().setTint(color);

        btnOk.setText(PositiveBtn);
        btnCancel.setText(NegativeBtn);

        // When the two-button listener is null, the single-button listener must be non-null, or
        // the OK click throws.
        if (alertDialogClickListener == null) {
            btnOk.setTextColor(color);
            // Hidden with GONE rather than left blank, so the empty negative label takes no space
            // in the layout.
            btnCancel.setVisibility(View.GONE);
            btnOk.setOnClickListener(v -> {
                alertDialogSingleBtnClickListener.positiveClickListener();
                // The listener runs before dismiss, so it still sees the dialog open while it
                // executes.
                builder.dismiss();
            });
        } else {
            btnOk.setOnClickListener(v -> {
                alertDialogClickListener.positiveClickListener();
                builder.dismiss();
            });
            btnCancel.setOnClickListener(v -> {
                alertDialogClickListener.negativeClickListener();
                builder.dismiss();
            });
        }
        builder.show();
        // Returns the same Dialog that was passed in, already showing, so callers can keep it and
        // change or close it later.
        return builder;
    }

    // Dismisses the shared dialog created by showProgressDialog
    public static void dismissDialog(Context context) {
        // If no progress dialog was ever created the field is null; the resulting exception is
        // caught and printed, so the call has no effect.
        try {
            builder.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the shared static dialog, first dismissing a progress dialog still open from an
     * earlier call.
     */
    public static void showProgressDialog(Context context, String msg, Boolean value) {
        try {
            // Dismissed before the field is overwritten; otherwise the old dialog would stay on
            // screen with nothing left referring to it.
            if (builder != null && builder.isShowing()) dismissDialog(context);
            builder = new Dialog(context);
            View progress = LayoutInflater.from(context).inflate(R.layout.custom_progress, null);
            builder.setContentView(progress);

            TextView title = (TextView) progress.findViewById(R.id.progress_title);
            title.setText(msg);
            if (builder != null && builder.getWindow() != null) {
                WindowManager.LayoutParams params = builder.getWindow().getAttributes();
                // The progress window fills the screen width and is only as tall as its content.
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                builder.getWindow().setAttributes(params);
                builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                builder.getWindow().setBackgroundDrawableResource(R.drawable.alert_background);
                builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            if (builder != null) {
                // Unboxes value; a null Boolean throws here, the exception is caught, and the new
                // dialog is never shown.
                builder.setCancelable(value);
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the overload above but never calls setCancelable, so the dialog keeps the Dialog
     * default and can be cancelled by back press or outside touch.
     */
    public static void showProgressDialog(Context context, String msg) {
        try {
            if (builder != null && builder.isShowing()) dismissDialog(context);
            builder = new Dialog(context);
            View progress = LayoutInflater.from(context).inflate(R.layout.custom_progress, null);
            builder.setContentView(progress);

            TextView title = (TextView) progress.findViewById(R.id.progress_title);
            title.setText(msg);
            if (builder != null && builder.getWindow() != null) {
                WindowManager.LayoutParams params = builder.getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                builder.getWindow().setAttributes(params);
                builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                builder.getWindow().setBackgroundDrawableResource(R.drawable.alert_background);
                builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            if (builder != null) {
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
