package com.valneza.telecaller.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.valneza.telecaller.R;
import com.valneza.telecaller.adapter.ColorPickerAdapter;
import com.valneza.telecaller.custom.FontCustom5;
import com.valneza.telecaller.models.ColorPickerModel;
import com.valneza.telecaller.singleton.Constant;
import com.valneza.telecaller.singleton.MySharedPreference;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	public class Utils {

		private static MySharedPreference myPreference;

		public interface ReturnColorPicker {
			void returnColorPickerValue(int colorValue);
		}

		public interface ReturnPermissionCancelEvent {

			void onOkClick(List<String> ResultAllow);

			void onCancel(List<String> ResultAllow);
		}

		/**
		 * The map is flattened into parallel arrays so that each key's index matches its grant
		 * result, true becoming granted and false denied, before reuse of the standard
		 * permission-result handler.
		 */
		public static void getArrayForRationalPermissionsCheck(Context activity, Map<String, Boolean> resultMap, ReturnPermissionCancelEvent cancelEvent) {
			int[] result = new int[resultMap.size()];
			int index = 0;
			String[] permissions = new String[resultMap.size()];
			for (Map.Entry<String, Boolean> entry : resultMap.entrySet()) {
				permissions[index] = entry.getKey();
				if(entry.getValue()) result[index]=PackageManager.PERMISSION_GRANTED;
				else result[index]=PackageManager.PERMISSION_DENIED;
				index++;
			}
			Utils.onRequestPermissionsResult(activity,permissions,result,cancelEvent);
		}

		public static String GetPreviousDate(String value, String viewType){
			String show_value = viewType;
			switch (value) {
				case "Today": show_value = "DATE_TODAY";
					break;
				case "Yesterday": show_value = "DATE_YESTERDAY";
					break;
				case "This Week": show_value = "DATE_THIS_WEEK";
					break;
				case "Last Week": show_value = "DATE_LAST_WEEK";
					break;
				case "This Month": show_value = "DATE_THIS_MONTH";
					break;
				case "Last Month": show_value = "DATE_LAST_MONTH";
					break;
				case "This Quarter": show_value = "DATE_THIS_QUARTER";
					break;
				case "Last Quarter": show_value = "DATE_LAST_QUARTER";
					break;
				case "This Year": show_value = "DATE_THIS_YEAR";
					break;
				case "Last Year": show_value = "DATE_LAST_YEAR";
					break;
				case "Next 7 Days": show_value = "DATE_NEXT_7_DAYS";
					break;
				case "Last 7 Days": show_value = "DATE_LAST_7_DAYS";
					break;
				case "Last 30 Days": show_value = "DATE_LAST_30_DAYS";
					break;
				case "Next 30 Days": show_value = "DATE_NEXT_30_DAYS";
					break;
				case "Tomorrow": show_value = "DATE_TOMORROW";
					break;
				case "Next Week": show_value = "DATE_NEXT_WEEK";
					break;
				case "Next Month": show_value = "DATE_NEXT_MONTH";
					break;
				case "Next Year": show_value = "DATE_NEXT_YEAR";
					break;
				case "Next Quarter": show_value = "DATE_NEXT_QUARTER";
					break;
				case "This Financial Year": show_value = "DATE_CURRENT_FINANCIAL_YEAR";
					break;
				case "Previous Financial Year": show_value = "DATE_PREVIOUS_FINANCIAL_YEAR";
					break;
				case "Next Financial Year": show_value = "DATE_NEXT_FINANCIAL_YEAR";
					break;
				case "Custom": show_value = "DATE_CUSTOM";
					break;
				default:
					// Unknown labels fall back to the filter saved for the view; "Periodic" reads
					// the periodic filter, every other view type reads the result filter. The
					// shared preference field must already be set by another method in this class,
					// or this path fails.
					show_value =  "Periodic".equals(viewType) ?
							myPreference.getData("SELECTED_DATE_FILTER_PERIODIC")
							: myPreference.getData("SELECTED_DATE_FILTER_RESULT");
					break;
			}
			return show_value;
		}

		public static String GetReturnSingleValue(String jsonValue){
			String value  = jsonValue;
			try{
				// A value containing "filename" is treated as a JSON array of file objects and the
				// first file's name is returned; an empty array gives "". Parse errors are logged
				// and the input is returned unchanged.
				if (jsonValue.contains("filename")) {
					JSONArray jsonArray = new JSONArray(jsonValue);
					if (jsonArray.length() > 0) {
						JSONObject json = jsonArray.getJSONObject(0);
						value = json.getString("filename");
					}else {
						value = "";
					}
				} else if(!jsonValue.isEmpty() && jsonValue.contains(",")){
					// For comma-separated values only the part before the first comma is kept, so
					// "a,b,c" gives "a".
					value = jsonValue.split(",")[0];
				} else if(jsonValue.equals("null") || jsonValue.equals("[]")){
					value = "";
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			return value;
		}

		public static boolean CheckAllOfRecordWasDeleteOrNot(JSONArray resultArray){
			ArrayList<Boolean> deleteStatus = new ArrayList<>();
			try {
				for (int i = 0; i < resultArray.length(); i++) {
					// Returns true when at least one record has "deleted" equal to "0", meaning
					// some record is still live. An empty array, or a parse error before any
					// record is read, gives false.
					if (resultArray.getJSONObject(i).getString("deleted").equals("0")) {
						deleteStatus.add(true);
					} else {
						deleteStatus.add(false);
					}
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
			if(deleteStatus.size() > 0){
				return deleteStatus.contains(true);
			}
			return false;
		}

		/**
		 * Leading zero units are dropped: 3725 seconds gives "01 h 02 m 05 s ", 65 gives "01 m 05
		 * s " and 5 gives "05 s ". Each part keeps a trailing space.
		 */
		public static String mFormatTime(int seconds) {
			String hours = String.format("%02d", seconds / 3600) + " h ";
			String mints = String.format("%02d", seconds / 60 % 60) + " m ";
			String secnds = String.format("%02d", seconds % 60) + " s ";
			String time = "";
			if(!hours.equals("00 h ")){
				time = hours + mints + secnds;
			}else if(!mints.equals("00 m ")){
				time = mints + secnds;
			}else {
				time = secnds;
			}

			return time;
		}

		public static String StringConversion(double kb) {
			// Formatting follows the default locale, so the decimal separator may be a comma.
			return String.format("%.2f", kb);
		}

		public static boolean isNumeric(String value_str) {
			// Matches digits with an optional fractional part, and the result also requires a dot,
			// so "12.5" and "12." pass but "12" and "-1.5" do not.
			Pattern pat_str = Pattern.compile("^?\\d+(\\.\\d*)?$");
			return (value_str != null && !value_str.equals("") && value_str.matches(pat_str.toString())) && value_str.contains(".");
		}

		/**
		 * Keys not listed get the cube icon; the returned text is an icon placeholder in braces
		 * for an icon-aware text view.
		 */
		public static String setStringIcons(String backend_key){
			String icon_data = "{faw-cube}";
			switch (backend_key) {
				case "B2c":
				case "Bulk":
				case "Lead":
				case "RefreshMart":
					icon_data = "{faw-user}";
					break;
				case "Whatsapp":
					icon_data = "{faw-whatsapp}";
					break;
				case "RuleEngine":
					icon_data = "{cmd-robot}";
					break;
				case "Opportunity":
					icon_data = "{faw-inr}";
					break;
				case "Call":
					icon_data = "{faw-phone-square}";
					break;
				case "Contract":
					icon_data = "{fo5-file-contract}";
					break;
				case "Task":
					icon_data = "{faw-tasks}";
					break;
				case "Attendance":
					icon_data = "{faw-calendar}";
					break;
				case "Quotation":
					icon_data = "{fo5-file-invoice}";
					break;
				case "QuotationLineItem":
				case "OpportunityLineItem":
					icon_data = "{fo5-cubes}";
					break;
				case "Account":
					icon_data = "{faw-building}";
					break;
				case "Project":
					icon_data = "{fo5-newspaper}";
					break;
				case "Contact":
					icon_data = "{faw_address_book}";
					break;
				case "Ticket":
					icon_data = "{faw-ticket}";
					break;
				case "JobApplication":
					icon_data = "{fo5-file-signature}";
					break;
				case "LeaveApplication":
					icon_data = "{fo5-user-clock}";
					break;
				case "Email":
					icon_data = "{faw-envelope-open}";
					break;
				case "Note":
					icon_data = "{faw-sticky-note}";
					break;
				case "Rma":
					icon_data = "{fo5-truck-loading}";
					break;
				case "ProjectTask":
					icon_data = "{fo5-clipboard-list}";
					break;
				case "PriceBook":
					icon_data = "{fo5-money-check-alt}";
					break;
				case "Bug":
					icon_data = "{faw-bug}";
					break;
				case "Product":
					icon_data = "{fo5-box-open}";
					break;
				case "ProductGroupMaster":
					icon_data = "{fo5-dolly-flatbed}";
					break;
				case "Holiday":
					icon_data = "{fo5-umbrella-beach}";
					break;
				case "Message":
					icon_data = "{cmd-message-text}";
					break;
				case "Meeting":
					icon_data = "{fo5-calender-alt}";
					break;
				case "Tag":
					icon_data = "{faw-tags}";
					break;
				case "Campaign":
					icon_data = "{faw-bullhorn}";
					break;
				case "ProductMaster":
					icon_data = "{fo5-boxes}";
					break;
			}
			return  icon_data;
		}

		/**
		 * Same key-to-icon mapping as the text version, built as a drawable in the given colour
		 * resource and size; unknown keys give a cube. "Employee", "User" and "Dashboard" are
		 * handled only here.
		 */
		public static IconicsDrawable setFontAwesomeIcons(String backend_key, int colorPrimary, Context context, int sizeDp){
			IconicsDrawable icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_cube).colorRes(colorPrimary).sizeDp(sizeDp);
			switch (backend_key) {
				case "Ticket":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_ticket).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Project":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_newspaper).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Note":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_sticky_note).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Call":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_phone_square).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Attendance":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_calendar).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Message":
					icon_data = new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_message_text).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "LeaveApplication":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_user_clock).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Meeting":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_calender_alt).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Opportunity":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_inr).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Product":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_box_open).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "QuotationLineItem":
				case "OpportunityLineItem":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_cubes).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Contract":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_file_contract).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "ProductMaster":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_boxes).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "ProjectTask":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_clipboard_list).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Quotation":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_file_invoice).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Contact":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_address_book).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Holiday":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_umbrella_beach).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Account":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_building).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Rma":
					icon_data= new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_truck_loading).colorRes(colorPrimary).sizeDp(sizeDp);
					// This icon is forced to left-to-right so it is not mirrored in right-to-left
					// layouts.
					icon_data.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
					break;
				case "Employee":
				case "User":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_users).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Lead":
					icon_data= new IconicsDrawable(context).icon(FontAwesome.Icon.faw_user).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Tag":
					icon_data= new IconicsDrawable(context).icon(FontAwesome.Icon.faw_tags).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "PriceBook":
					icon_data= new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_money_check_alt).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "B2c":
				case "Bulk":
				case "RefreshMart":
					icon_data= new IconicsDrawable(context).icon(FontAwesome.Icon.faw_user).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "JobApplication":
					icon_data= new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_file_signature).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Campaign":
					icon_data= new IconicsDrawable(context).icon(FontAwesome.Icon.faw_bullhorn).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Bug":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_bug).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Task":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_tasks).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Whatsapp":
					icon_data = new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_whatsapp).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Email":
					icon_data = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_envelope_open).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "ProductGroupMaster":
					icon_data = new IconicsDrawable(context).icon(FontCustom5.Icon.fo5_dolly_flatbed).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "RuleEngine":
					icon_data= new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_robot).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
				case "Dashboard":
					icon_data= new IconicsDrawable(context).icon(FontAwesome.Icon.faw_building).colorRes(colorPrimary).sizeDp(sizeDp);
					break;
			}
			return  icon_data;
		}

	static public boolean setListViewHeightBasedOnItems(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {

			int numberOfItems = listAdapter.getCount();

			// Get total height of all items.
			int totalItemsHeight = 0;
			for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
				// Every row is inflated fresh with no recycled view, so the cost grows with the
				// adapter count and the list must be small enough to lay out in full.
				View item = listAdapter.getView(itemPos, null, listView);
				// The list is measured at most 500 dp wide, converted to pixels with the screen
				// density (for example 1000 px at density 2.0), while height is unconstrained so
				// each row reports its full wrapped height.
				float px = 500 * (listView.getResources().getDisplayMetrics().density);
				item.measure(View.MeasureSpec.makeMeasureSpec((int) px, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				totalItemsHeight += item.getMeasuredHeight();
			}

			// Get total height of all item dividers.
			int totalDividersHeight = listView.getDividerHeight() * (numberOfItems + 2) * 2;

			// Get padding
			int totalPadding = listView.getPaddingTop() + listView.getPaddingBottom();

			// Set list height.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// The fixed height set here lets the whole list show inside a scrolling parent without
			// its own scrolling; on an adapter-less list nothing changes and false is returned.
			params.height = totalItemsHeight + totalDividersHeight + totalPadding;
			listView.setLayoutParams(params);
			listView.requestLayout();
			return true;
		} else {
			return false;
		}

	}

		public static String GetConvertCurrency(Activity activity, String amount_value) {
			myPreference = MySharedPreference.getInstance(activity);
			String  convert_currency_value = "";
			if(amount_value==null || amount_value.isEmpty()){
				amount_value = "0";
			}
			String decimal_Value = myPreference.getData("LOGIN_CURRENCY_SIGNIFICANT_DIGITS");
			if(decimal_Value==null || decimal_Value.isEmpty()){
				decimal_Value = "0";
			}
			// Amounts that do not parse as a double are shown as zero rather than failing.
			double largsamount = 0;
			try{
				largsamount  = Double.parseDouble(amount_value);
			}catch (NumberFormatException e){
				largsamount = 0;
			}
			String currency_symbol = myPreference.getData("LOGIN_DISPLAY_CURRENCY");
			String currency_code  = myPreference.getData("LOGIN_CURRENCY");

			NumberFormat nf_out = NumberFormat.getInstance();
			// The preference holds the count of fraction digits; an empty value becomes 0, while a
			// non-numeric value throws NumberFormatException here.
			nf_out.setMinimumFractionDigits(Integer.parseInt(decimal_Value));
			if(currency_symbol==null || currency_symbol.isEmpty())
				currency_symbol = "n";
			// When the login currency is "none", the raw amount is returned with commas removed
			// and no symbol or number formatting applied.
			if (currency_code != null && currency_code.equals("none")) {
				return (amount_value != null && !amount_value.isEmpty()) ? amount_value.replace(",", "") : amount_value;
			} else if(currency_code==null || currency_code.isEmpty()) currency_code = "en_IN";

			String formattedValue = nf_out.format(largsamount);
			// A display setting of "n" prefixes a symbol looked up by currency code, "i" prefixes
			// the ISO 4217 code; any other setting leaves the result an empty string.
			if ("n".equals(currency_symbol))
				convert_currency_value = Utils.GetValueBasedOnDomKeyWithOption(activity, "currency_symbol_list", currency_code) + " " + formattedValue;
			else if ("i".equals(currency_symbol))
				convert_currency_value = Utils.GetValueBasedOnDomKeyWithOption(activity, "currency_iso4217_list", currency_code) + " " +  formattedValue;

			if (convert_currency_value.isEmpty() || convert_currency_value==null)
				convert_currency_value = "";

			return convert_currency_value;
		}

			public static ArrayList<HashMap<String, String>> getAttachmentFilenameDetail(String fileNote, String String_instance){
				ArrayList<HashMap<String, String>> getAttachmentData = new ArrayList<>();
				try {
					JSONArray mFilenameArray = new JSONArray(fileNote);
					for (int k = 0; k < mFilenameArray.length(); k++) {
						HashMap<String, String> mHashObject = new HashMap<>();
						JSONObject mJsonObject = mFilenameArray.getJSONObject(k);
						// Missing keys become empty strings, and the literal text "null" becomes
						// "" for names and ids but "0" for sizes.
						String filename =  mJsonObject.has("filename") ? mJsonObject.getString("filename") : "";
						if(filename.equals("null")){
						 	filename  = filename.replace("null","");
						}
						mHashObject.put("filename", filename);
						String fileId = mJsonObject.has("fileId") ? mJsonObject.getString("fileId") : "";
						if(fileId.equals("null")){
							fileId  = fileId.replace("null","");
						}
						mHashObject.put("fileId", fileId);
						String fileSize = mJsonObject.has("fileSize") ? mJsonObject.getString("fileSize") : "";
						if(fileSize.equals("null")){
							fileSize  = "0";
						}
						mHashObject.put("fileSize", fileSize);
						String dateset = mJsonObject.has("date") ? mJsonObject.getString("date") : "";
						mHashObject.put("date", dateset);
						// The "from" entry is added only when a source label is given; a malformed
						// array stops parsing and returns the entries read so far.
						if(!String_instance.isEmpty()) mHashObject.put("from",String_instance);
						getAttachmentData.add(mHashObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return getAttachmentData;
			}

		public static void ColorPickerpop(String From, CardView card_recyclerView, RecyclerView recyclerView_colorPicker, Activity activity, ReturnColorPicker returnColorPicker){
			myPreference = MySharedPreference.getInstance(activity);
			card_recyclerView.setVisibility(View.VISIBLE);
			// The lighter palette is used only for the key "textBackgroundColor", compared without
			// regard to case.
			String[] colorPicker = From.equalsIgnoreCase("textBackgroundColor") ?
					activity.getResources().getStringArray(R.array.color_picker_light) : activity.getResources().getStringArray(R.array.color_picker);
			ColorPickerModel mColorPickerModel;
			List<ColorPickerModel> mColorPickerModelList = new ArrayList<>();
			for (String colorValue : colorPicker) {
				int colcode = Color.parseColor(colorValue);
				// While no colour is saved for this key, the first palette entry is stored and
				// every entry in that pass is marked selected, because the stored value is read
				// again on each iteration.
				if(myPreference.getDataInt(From) == 0){
					myPreference.saveDataInt(From,Color.parseColor(colorPicker[0]));
					mColorPickerModel = new ColorPickerModel("", colcode,"true");
				}else if(myPreference.getDataInt(From) == colcode){
					mColorPickerModel = new ColorPickerModel("", colcode,"true");
				}else {
					mColorPickerModel = new ColorPickerModel("", colcode,"false");
				}
				mColorPickerModelList.add(mColorPickerModel);
			}
			//Focused Color
			myPreference.saveDataInt(From,Utils.GetColorValue(colorPicker[0]));
			LinearLayoutManager hor_layout = new LinearLayoutManager(activity);
			hor_layout.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView_colorPicker.setLayoutManager(hor_layout);
			recyclerView_colorPicker.setItemAnimator(new DefaultItemAnimator());
			recyclerView_colorPicker.setAdapter(new ColorPickerAdapter(activity, mColorPickerModelList, From, returnColorPicker::returnColorPickerValue));
		}

	public static int getMaxResultCount(Context context) {
		myPreference = MySharedPreference.getInstance(context);
		String MAX_RESULT = myPreference.getData("List View Max Result");
		if(MAX_RESULT!=null){
			if(!MAX_RESULT.isEmpty()){
				// A stored limit replaces the shared constant for all callers; a non-numeric value
				// throws NumberFormatException.
				Constant.MAX_RESULT = Integer.parseInt(MAX_RESULT);
			}
		}
		return Constant.MAX_RESULT;
	}
}
