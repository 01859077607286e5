/*
 * Binds navigation drawer rows from a single layout that has two sections, selected by the route
 * string. For "main", it shows a menu label with an icon, and the icon is picked from the label, a
 * module-name lookup in the local database, or the item's own icon. It also records the position
 * of the saved menu item and can load a logo stored as Base64 in preferences. For "mail", it shows
 * a name and designation header instead, and any other route leaves both sections as the layout or
 * recycled row had them.
 */
package com.valneza.telecaller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.valneza.telecaller.R;
import com.valneza.telecaller.kotlinRoom.CheckConfig;
import com.valneza.telecaller.models.NavigationMenuList;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.valneza.telecaller.sqlitedb.DBDynamicForm;
import com.valneza.telecaller.util.Utils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.ArrayList;

public class NavigationMenuListAdapter extends ArrayAdapter<NavigationMenuList> {

    /**
     * Static and reassigned by each constructor, so every instance uses the preference object from
     * the latest construction.
     */
    @SuppressLint("StaticFieldLeak")
    private static MySharedPreference myPreference;
    private final String route;
    private final DBDynamicForm dbDynamicForm;
    /**
     * The theme colour value is read once at construction and used only for the fallback About Us
     * icon.
     */
    private final int colorInt;
    private final Context context;

    public NavigationMenuListAdapter(Context context, ArrayList<NavigationMenuList> objects, String route) {
        super(context, 0, objects);
        myPreference = MySharedPreference.getInstance(context);
        dbDynamicForm = DBDynamicForm.getInstance(context);
        colorInt = myPreference.getDataInt("THEME_COLOR_PRIMARY");
        this.route = route;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NavigationMenuList dataModel = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.nav_list_row, parent, false);
        }
        // A null item leaves the row unbound and returns it as is.
        if (null == dataModel) return convertView;

        LinearLayout composeLayout = convertView.findViewById(R.id.compose_user_list_data);
        LinearLayout navigationLayout = convertView.findViewById(R.id.navigation);
        LinearLayout navigationSub = convertView.findViewById(R.id.navigation_sub);

        if (route.equals("main")) {
            TextView tvMenuLabelName = convertView.findViewById(R.id.tvMenuLabel);
            View separatorView = convertView.findViewById(R.id.separator_view);
            TextView txtOthers = convertView.findViewById(R.id.txt_others);
            IconicsImageView menuIcon = convertView.findViewById(R.id.menuIcon);

            ShimmerTextView mShimmerTextView = convertView.findViewById(R.id.shimmerTextView);

            Utils.generalizeFont(mShimmerTextView, getContext());
            CardView cardView = convertView.findViewById(R.id.newViewCard);
            cardView.setVisibility(View.GONE);

            composeLayout.setVisibility(View.GONE);
            navigationLayout.setVisibility(View.VISIBLE);

            tvMenuLabelName.setText(dataModel.getMenuLabel());
            String MenuLabel = dataModel.getMenuLabel();

            // When this label equals the saved "menu_item" value, its position is stored under
            // KEY_MENU_ITEM as rows are bound.
            if (myPreference.getData("menu_item").equals(MenuLabel)) {
                myPreference.saveDataInt("KEY_MENU_ITEM", position);
            }

            // Looks up the module name for the shown label by its plural form; this is what
            // identifies the CheckList entry.
            String name = dbDynamicForm.getModuleName(tvMenuLabelName.getText().toString(), "module_plural", "module_name");

            // Colour, background and typeface are reset on every bind because recycled rows may
            // carry styling from another item.
            tvMenuLabelName.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            navigationSub.setBackground(null);

            tvMenuLabelName.setTypeface(Typeface.DEFAULT);
            Utils.generalizeFont(tvMenuLabelName, getContext());

            // The chat and CheckList icons are tinted white and scaled to 0.8; the other branches
            // set the scale back to 1 so a recycled row does not stay shrunk.
            if (tvMenuLabelName.getText().equals(Constant.KEY_SUPPORT_CHAT)) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.intercom_icon);
                menuIcon.setImageDrawable(drawable);

                int colorId = ContextCompat.getColor(context, R.color.white);

                if (drawable != null) {
                    drawable.setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);
                }

                menuIcon.setScaleX(0.8f);
                menuIcon.setScaleY(0.8f);
            } else if (name.equals("CheckList")) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_tasks_solid);
                menuIcon.setImageDrawable(drawable);

                int colorId = ContextCompat.getColor(context, R.color.white);

                if (drawable != null) {
                    drawable.setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);
                }

                menuIcon.setScaleX(0.8f);
                menuIcon.setScaleY(0.8f);
            } else if (tvMenuLabelName.getText().toString().equals("General Videos")) {
                menuIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_menu_youtube));

                // The badge card is shown only when CheckConfig reports a general video as
                // available.
                if (CheckConfig.Companion.isYoutubeVideoAvailable(getContext(), "generals", "", Constant.Badge)) {
                    cardView.setVisibility(View.VISIBLE);
                } else {
                    cardView.setVisibility(View.GONE);
                }
                menuIcon.setScaleX(1f);
                menuIcon.setScaleY(1f);
            } else {
                // Clearing the image resource removes any drawable left by a recycled row before
                // the item's 18 dp white icon is set.
                menuIcon.setImageResource(0);
                menuIcon.setIcon(dataModel.getIcon().sizeDp(18));
                menuIcon.getIcon().color(ContextCompat.getColor(context, R.color.white));
                menuIcon.setScaleX(1f);
                menuIcon.setScaleY(1f);
            }

            // KEY_OTHER rows hide the label and icon and show only the "others" text.
            if (dataModel.getModule_key().equals(Constant.KEY_OTHER)) {
                tvMenuLabelName.setVisibility(View.GONE);
                menuIcon.setVisibility(View.GONE);
                txtOthers.setVisibility(View.VISIBLE);
            } else if (dataModel.getModule_key().equals(Constant.KEY_ABOUT_US) && myPreference.getData("crm_name") != null
                    && !myPreference.getData("crm_name").isEmpty() && !myPreference.getData("crm_name").equals("")) {
                // BitmapFactory returns null when the decoded bytes are not an image, which
                // selects the info-circle fallback below.
                byte[] decodedString = Base64.decode(myPreference.getData("crm-logo"), Base64.DEFAULT);
                Bitmap decodedimage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                if (decodedimage != null) {
                    Resources resource = context.getResources();
                    // The logo is scaled to 40×40 pixels and set as the icon's background, not as
                    // its image.
                    Bitmap scaledDecodedImage = Bitmap.createScaledBitmap(decodedimage, 40, 40, true);
                    BitmapDrawable backgroundImage = new BitmapDrawable(resource, scaledDecodedImage);
                    menuIcon.setBackground(backgroundImage);
                } else {
                    menuIcon.setImageResource(0);
                    menuIcon.setIcon(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_info_circle).colorRes(colorInt).sizeDp(18));
                    menuIcon.setScaleX(1f);
                    menuIcon.setScaleY(1f);
                }
            } else {
                // Every other row clears the logo background and restores visibility, undoing what
                // the KEY_OTHER and About Us branches may have left on a recycled row.
                menuIcon.setBackground(null);
                tvMenuLabelName.setVisibility(View.VISIBLE);
                menuIcon.setVisibility(View.VISIBLE);
                separatorView.setVisibility(View.GONE);
                txtOthers.setVisibility(View.GONE);
            }

        } else if (route.equals("mail")) {
            composeLayout.setVisibility(View.VISIBLE);
            navigationLayout.setVisibility(View.GONE);

            TextView tvName = convertView.findViewById(R.id.tvHeader);
            TextView tvHome = convertView.findViewById(R.id.subHeader);
            tvName.setText(dataModel.getName());
            tvHome.setText(dataModel.getDesignation());
        }
        return convertView;
    }

}
