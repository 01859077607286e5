package com.valneza.telecaller.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import com.valneza.telecaller.R;
import com.valneza.telecaller.kotlinRoom.UniversalSingletons;
import com.valneza.telecaller.singleton.FromHtml;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.util.Utils;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.Calendar;

public class AboutUsFragment extends Fragment {
    /**
     * Assigned in onCreate and read throughout onCreateView, so it relies on onCreate having run
     * first.
     */
    MySharedPreference myPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreference = MySharedPreference.getInstance(getContext());
        if (getActivity() != null) {
            getActivity().setTheme(myPreference.getDataInt("Theme"));
            // The cast assumes the host is an AppCompatActivity. The null check covers hosts that
            // have no support action bar.
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("About Us");
                ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_about_us, container, false);
        TextView tvAppVersion, txt, crmDescription;
        tvAppVersion = view.findViewById(R.id.tvAppVersion);
        txt = view.findViewById(R.id.copyright_message_txt);
        ImageView img;
        img = view.findViewById(R.id.image_aboutus);
        TextView crmName = view.findViewById(R.id.crmName);
        crmDescription = view.findViewById(R.id.crmdescription);

        // These tags and the view_type tag set below give the description view empty-string values
        // under these keys, so reads of them return "" rather than null.
        crmDescription.setTag(R.id.relate_module, "");
        crmDescription.setTag(R.id.record_id, "");
        crmDescription.setTag(R.id.record_name, "");

        // The end year comes from the device clock each time the view is built. LinkMovementMethod
        // on the next line makes the anchor respond to taps.
        txt.setText(FromHtml.getHtmlBoldUnderLine("Copyright \u00a9 2019 \u2013 " + Calendar.getInstance().get(Calendar.YEAR) + " " + "<a href=\"http://www.vendor.example\">Example Software Ltd </a>.\n All Rights Reserved.", false, false));
        txt.setMovementMethod(LinkMovementMethod.getInstance());

        if (!myPreference.getData("crm_description").isEmpty()) {
            crmDescription.setText(myPreference.getData("crm_description"));
            // The length check runs in a posted task, after the text has been set. For example, a
            // 299-character description stays as it is, while one of 300 or more is handed to
            // Utils.addReadMore.
            crmDescription.post(() -> {
                String text = crmDescription.getText().toString();
                if (text.length() >= 300) {
                    crmDescription.setTag(R.id.view_type, "");
                    Utils.addReadMore(getActivity(), text, crmDescription);
                }
            });
        } else {
            view.findViewById(R.id.desc).setVisibility(View.GONE);
            crmDescription.setVisibility(View.GONE);
        }

        // An exception from the version lookup, the HTML conversion or the logo decoding skips the
        // rest of this block. The login URL and the menu provider below still get set.
        try {
            if (getActivity() != null) {
                String version = UniversalSingletons.Companion.getVersionName(getActivity());
                String bitlyAppUpdateUrl = myPreference.getData("bitly_app_update_url");
                IconicsTextView share_icon = view.findViewById(R.id.share_icon);
                // With no update URL, the version is plain text and the share icon keeps the
                // visibility the layout gives it.
                if (bitlyAppUpdateUrl == null || bitlyAppUpdateUrl.isEmpty()) {
                    tvAppVersion.setText(getResources().getString(R.string.app_name) + " " + version);
                } else {
                    tvAppVersion.setText(FromHtml.getHtmlBoldUnderLine("<a href='" + bitlyAppUpdateUrl + "'> " + getResources().getString(R.string.app_name) + " " + version + " </a>", false, false));
                    tvAppVersion.setMovementMethod(LinkMovementMethod.getInstance());
                    share_icon.setVisibility(View.VISIBLE);
                    // The lambda captures the URL and offers it through a chooser. Any exception
                    // from starting the activity is caught and printed.
                    share_icon.setOnClickListener(v -> {
                        try {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, bitlyAppUpdateUrl);
                            startActivity(Intent.createChooser(shareIntent, "choose one"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
                // With no stored name, the app name is shown and the logo image keeps the drawable
                // from the layout.
                if (myPreference.getData("crm_name").equals("") || myPreference.getData("crm_name").isEmpty()) {
                    crmName.setText(getResources().getString(R.string.app_name));
                } else {
                    // The stored logo text goes through the HTML helper and is then Base64-decoded
                    // to bytes. BitmapFactory returns null for bytes it cannot decode, and in that
                    // case the image is left unchanged.
                    byte[] decodedString = Base64.decode(String.valueOf(FromHtml.getHtmlBoldUnderLine(myPreference.getData("crm-logo"), false, false)), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    if (bitmap != null) {
                        // Scaling to the bitmap's own width and height keeps its size unchanged.
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true));
                        img.setImageDrawable(bitmapDrawable);
                    }
                    crmName.setText(myPreference.getData("crm_name"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.txt_url)).setText(myPreference.getData("LOGIN_URL"));
        // Tying the provider to getViewLifecycleOwner removes it when the view is destroyed, so
        // re-creating the view does not stack providers. onCreateMenu clears every item, and
        // returning false leaves selections to other handlers.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                menu.clear();
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                return false;
            }
        }, getViewLifecycleOwner());
        return view;
    }
}
