/*
 * Shows chips for phone contacts in a token input. Each token is a map read through its "mobile"
 * and "name" keys. Text the user types becomes a token that holds only the first phone number
 * found in it.
 */
package com.valneza.telecaller.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.HashMap;
import java.util.regex.Matcher;

public class MobileCompletionView extends TokenCompleteTextView<HashMap<String,String>> {

    public MobileCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(HashMap<String,String> person) {

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = l.inflate(R.layout.email_row, (ViewGroup) getParent(), false);
        TextView name = view.findViewById(R.id.name);

        // An empty string or the literal text "null" counts as missing, the same as a null value.
        String mobile_number=person.get("mobile");
        String name_ =person.get("name");
        if (mobile_number!=null && !mobile_number.equals("") && !mobile_number.equals("null")) {
            if (name_==null || name_.equals("") || name_.equals("null")) {
                 name_ = person.get("name");
            }
        }else {
             mobile_number=person.get("mobile");
        }
        if(mobile_number!=null && !mobile_number.equals("") && !mobile_number.equals("null")) {
            name.setText(mobile_number);
        }
        // A valid name takes precedence over the mobile number
        if(name_!=null && !name_.equals("") && !name_.equals("null")) {
            name.setText(name_);
        }
        // The TextView inside the inflated row is returned as the token view, not the row root.
        return name;
    }

    @Override
    protected HashMap<String,String> defaultObject(String completionText) {
        // Patterns.PHONE with find() takes the first phone-like run anywhere in the text, so
        // surrounding words are dropped and the map holds only "mobile". Text with no match gives
        // an empty map.
        Matcher matcher = Patterns.PHONE.matcher(completionText);
        if (matcher.find()) {
            String mobile_no = matcher.toMatchResult().group(0);
            HashMap<String,String> data=new HashMap<String,String>();

            data.put("mobile",mobile_no);

            return data;
        } else {
            return new HashMap<String,String>();
        }
    }

}
