/*
 * Token input whose chips show the "name" value of each map. Typed text never produces a name, so
 * defaultObject turns it into an empty map.
 */
package com.valneza.telecaller.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valneza.telecaller.R;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.HashMap;

public class TagCompletionView extends TokenCompleteTextView<HashMap<String,String>> {

    public TagCompletionView(Context context) {
        super(context);
    }

    @Override
    protected View getViewForObject(HashMap<String,String> person) {

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = l.inflate(R.layout.email_row, (ViewGroup) getParent(), false);
        TextView name = view.findViewById(R.id.name);

        String name_ =person.get("name");
        if (name_==null || name_.equals("") || name_.equals("null")) {
            name_ =person.get("name");
        }

        // Shows whatever "name" holds, including an empty string or the text "null". Only the
        // TextView is returned, not the inflated row.
        name.setText(name_);
        return name;
    }

    @Override
    protected HashMap<String,String> defaultObject(String completionText) {
        return new HashMap<String,String>();
    }

}
