/*
 * Builds styled Spanned text for display by wrapping values in HTML and parsing it with
 * Html.fromHtml in legacy mode. The helpers cover optional bold and underline, a grey heading with
 * an author line for comments, coloured bold labels and a green check prefix. saveText instead
 * returns a String with backslashes, double quotes and apostrophes escaped.
 */
package com.valneza.telecaller.singleton;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

public class FromHtml {

    public static Spanned getHtmlBoldUnderLine(String value, boolean isBold, boolean isUnderlined){
        Spanned result;
        // A null value counts as empty. Empty input and the literal text "null" both give an empty
        // SpannableString instead of parsed HTML.
        value = value == null ? "" : value;
        if(!value.isEmpty() && !value.equals("null")){
            if(isBold && isUnderlined) {
                value = "<u><b>"+value+"</b></u>";
            }else if(isBold) {
                value = "<b>" + value + "</b>";
            } else if(isUnderlined) {
                value = "<u>"+value+"</u>";
            }
            // Newlines become <br/> because HTML parsing collapses raw line breaks; "Hi\nthere"
            // with only isBold becomes <b>Hi<br/>there</b>.
            result = Html.fromHtml(value.replace("\n","<br/>"), Html.FROM_HTML_MODE_LEGACY);
        }else{
            result = new SpannableString("");
        }
        return result;
    }

    public static Spanned getCommentTextColoredSpanned(String heading,String text,String username,String date) {
        if(heading!=null && !heading.isEmpty()){
            heading = "<small> <font color='#a9a9a9'>"+ heading +"</font> </small> <br/>";
        }else{
            heading = "";
        }

        text = heading +text;

        // username and date must be non-null because isEmpty is called on them, and the author
        // line is added only when both are non-empty.
        if(!username.isEmpty() && !date.isEmpty()){
            text += "<br /> Commented by: <b>" + username + "</b> at <b>" + date + "</b>";
        }

        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);

    }


    public static Spanned getTextColoredSpanned(String heading,String color) {
        return Html.fromHtml("<font color="+color+"><b>"+heading+"</b></font>", Html.FROM_HTML_MODE_LEGACY);
    }


    public static Spanned getCallBackDoneIcon(String call_back_status) {
        return Html.fromHtml("<font color=#25a904><b>\u2713 </b></font>"+call_back_status, Html.FROM_HTML_MODE_LEGACY);
    }

    public static String saveText(String text) {
        if(text!=null){
            // Backslashes are doubled before quotes are escaped so the added backslashes are not
            // doubled again: a"b becomes a\"b, while the reverse order would give a\\"b.
            text = text.replace("\\","\\\\");
            text = text.replace("\"","\\\"");
            text = text.replace("'","&apos;");
        }
        return text;
    }
}
