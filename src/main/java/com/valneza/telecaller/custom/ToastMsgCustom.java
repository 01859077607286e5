/*
 * Static helpers show four kinds of toast (success, error, warning and info) through the Toast
 * class in this package, calling show() on each toast they build.
 */
package com.valneza.telecaller.custom;

import android.content.Context;

public class ToastMsgCustom {

    private static ToastMsgCustom sInstance;

    private ToastMsgCustom() {
    }

    /**
     * Lazily creates one shared instance on the first call. Every helper is static, so the
     * instance carries no state.
     */
    public static ToastMsgCustom getInstance() {
        if (sInstance == null) {
            sInstance = new ToastMsgCustom();
        }
        return sInstance;
    }



    public static void ShowSuccessMsg(Context context, String Message){
        Toast.success(context, Message).show();
    }


    /**
     * The int overloads take a string resource id and resolve it with the context's resources
     * before showing it.
     */
    public static void ShowSuccessMsg(Context context, int Message){
        Toast.success(context, context .getResources().getString(Message)).show();
    }

    public static void ShowErrorMsg(Context context, String Message){
        Toast.error(context, Message).show();
    }

    public static void ShowErrorMsg(Context context, int Message){
        Toast.error(context, context .getResources().getString(Message)).show();
    }

    public static void ShowWarningMsg(Context context, String Message){
        Toast.warning(context, Message).show();
    }

    public static void ShowWarningMsg(Context context, int Message){
        Toast.warning(context, context .getResources().getString(Message)).show();
    }

    public static void ShowInfoMsg(Context context, String Message){
        Toast.info(context, Message).show();
    }

    public static void ShowInfoMsg(Context context, int Message){
        Toast.info(context, context .getResources().getString(Message)).show();
    }




}
