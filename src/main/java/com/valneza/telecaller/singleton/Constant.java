/*
 * Groups the app's shared values as static fields of one class: relative request paths, keys for
 * stored settings and passed data, display labels compared against selected text, field-type
 * names, date-format patterns, and int request, permission and status codes. There are no methods,
 * so nothing runs here and callers need no order of calls; they read the fields directly. Most
 * fields are static final, and Java copies such String and int constants into each reading class
 * at compile time, so a changed value reaches those classes only when they are rebuilt. The fields
 * declared without final, such as Icon, MAX_RESULT and the two String arrays, are process-wide
 * state that any class can reassign. Every String value is matched exactly, case and spaces
 * included, and several distinct fields hold equal text.
 */
package com.valneza.telecaller.singleton;

/**
 * Declares only static fields and no constructor, so Java supplies a public no-argument one; an
 * instance carries no state of its own, and every field is reached through the class name, as in
 * Constant.Module.
 */
public class Constant {

    /**
     * A compile-time constant int: each class that reads it gets 1 copied into its own bytecode,
     * so after a change those readers must be recompiled too or they keep the old number.
     */
    public static final int DB_VERSION = 1;
    /**
     * Ends in an underscore, so anything appended stays visibly separate; appending "abc" gives
     * "tele_crm_abc".
     */
    public static final String APP_NAME_DB = "tele_crm_";

    public static final String Module = "module";
    public static final String ModelView = "module_view";
    /**
     * Icon and Badge are static but not final, so any class may reassign them and every later
     * reader sees the new text; unlike the final strings around them, they are read at run time
     * and cannot serve as switch case labels.
     */
    public static String Icon = "Icon";
    public static String Badge = "Badge";
    public static final String Detail = "show";
    public static final String general = "generals";
    public static final String general_videos = "General Videos";
    public static final String youtube = "Youtube";
    public static final String Reply = "Reply";
    public static final String ReplyAll = "Reply All";
    public static final String Forward = "Forward";
    public static final String APP_FONT_STYLE = "fonts/NunitoSans-Regular.ttf";
    public static String[] WHATSAPP_VARIABLES = {"@My_FullName", "@My_CompanyName", "@FullName", "@FirstName",
            "@LastName", "@CompanyName", "@EmailAddress", "@MobileNumber"};

    /**
     * ButtonSettings holds the same text, "Settings", as KEY_SETTINGS further down, so a value
     * alone can't show which of the two it came from.
     */
    public static final String ButtonOK = "OK";
    public static final String ButtonCancel = "Cancel";
    public static final String ButtonSettings = "Settings";

    /**
     * Email holds the same text as KEY_EMAIL_MODULE_BACKEND_KEY, while KEY_EMAIL further down is
     * the upper-case "EMAIL"; equals is case sensitive, so "Email" and "EMAIL" never match each
     * other.
     */
    public static final String Email = "Email";
    public static final String EmailMass = "Mass";
    public static final String EmailNormal = "Normal";
    public static final String EmailTag = "Tag";

    /**
     * The text-match operator labels come in positive and negated pairs, and each negated label is
     * its positive text with "Not " in front; for example BEGINS_WITH "Begins With" pairs with
     * "Not Begins With", and CONTAINS pairs with "Not Contains".
     */
    public static final String BEGINS_WITH = "Begins With";
    public static final String NOT_BEGINS_WITH = "Not Begins With";
    public static final String ENDS_WITH = "Ends With";
    public static final String NOT_ENDS_WITH = "Not Ends With";
    public static final String CONTAINS = "Contains";
    public static final String NOT_CONTAINS = "Not Contains";
    public static final String BETWEEN = "Between";
    public static final String NOT_BETWEEN = "Not Between";
    /**
     * BEFORE and AFTER are the bare words that BEFORE_TODAY, BEFORE_7_DAYS, AFTER_TODAY and
     * AFTER_7_DAYS extend, so a startsWith test on "Before" accepts "Before", "Before Today" and
     * "Before 7 Days" alike; only equals picks one.
     */
    public static final String BEFORE_7_DAYS = "Before 7 Days";
    public static final String AFTER_7_DAYS = "After 7 Days";
    public static final String BEFORE_TODAY = "Before Today";
    public static final String AFTER_TODAY = "After Today";
    public static final String AFTER = "After";
    public static final String BEFORE = "Before";
    public static final String EXACT = "Exact";
    /**
     * Starts with a space, so it equals only text that keeps that space; "Custom Interval" without
     * it, or a trimmed copy, does not match.
     */
    public static final String CUSTOM_DATE = " Custom Interval";

    public static final String AT_LEAST = "At Least";
    public static final String ANY = "Any";
    /**
     * OUTGOING_CALL and INCOMING_CALL hold "Outbound" and "Inbound", and VOLTE_CALL and
     * BLOCKED_CALL are all capitals, so text compared against them must use exactly these forms.
     */
    public static final String VOLTE_CALL = "VOLTE";
    public static final String BLOCKED_CALL = "BLOCKED";
    public static final String OUTGOING_CALL = "Outbound";
    public static final String INCOMING_CALL = "Inbound";
    /**
     * NOT_HELD_CALL contains HELD_CALL's text "Held", so an endsWith or contains test on "Held"
     * matches both; only equals separates them.
     */
    public static final String HELD_CALL = "Held";
    public static final String NOT_HELD_CALL = "Not Held";

    /**
     * These date-range keys hold text identical to their identifiers, e.g. DATE_TODAY is
     * "DATE_TODAY"; they differ from the readable labels such as TODAY, "Today", below, so a key
     * and a label for the same range never compare equal.
     */
    public static final String DATE_TODAY = "DATE_TODAY";
    public static final String DATE_YESTERDAY = "DATE_YESTERDAY";
    public static final String DATE_TOMORROW = "DATE_TOMORROW";
    public static final String DATE_LAST_7_DAYS = "DATE_LAST_7_DAYS";
    public static final String DATE_NEXT_7_DAYS = "DATE_NEXT_7_DAYS";
    public static final String DATE_LAST_30_DAYS = "DATE_LAST_30_DAYS";
    public static final String DATE_NEXT_30_DAYS = "DATE_NEXT_30_DAYS";
    public static final String DATE_LAST_WEEK = "DATE_LAST_WEEK";
    public static final String DATE_THIS_WEEK = "DATE_THIS_WEEK";
    public static final String DATE_NEXT_WEEK = "DATE_NEXT_WEEK";
    public static final String DATE_LAST_MONTH = "DATE_LAST_MONTH";
    public static final String DATE_THIS_MONTH = "DATE_THIS_MONTH";
    public static final String DATE_NEXT_MONTH = "DATE_NEXT_MONTH";
    public static final String DATE_PREVIOUS_FINANCIAL_YEAR = "DATE_PREVIOUS_FINANCIAL_YEAR";
    public static final String DATE_CURRENT_FINANCIAL_YEAR = "DATE_CURRENT_FINANCIAL_YEAR";
    public static final String DATE_NEXT_FINANCIAL_YEAR = "DATE_NEXT_FINANCIAL_YEAR";
    public static final String DATE_LAST_QUARTER = "DATE_LAST_QUARTER";
    public static final String DATE_THIS_QUARTER = "DATE_THIS_QUARTER";
    public static final String DATE_NEXT_QUARTER = "DATE_NEXT_QUARTER";
    public static final String DATE_LAST_YEAR = "DATE_LAST_YEAR";
    public static final String DATE_THIS_YEAR = "DATE_THIS_YEAR";
    public static final String DATE_NEXT_YEAR = "DATE_NEXT_YEAR";
    public static final String DATE_CUSTOM = "DATE_CUSTOM";

    public static final String YESTERDAY = "Yesterday";
    public static final String TODAY = "Today";
    public static final String TOMORROW = "Tomorrow";
    /**
     * WhatsappYesterday and WhatsappToday hold the same text as YESTERDAY and TODAY, so a value
     * compared against either pair matches both; only WhatsappOverDue and WhatsappCustom add text
     * of their own.
     */
    public static final String WhatsappYesterday = "Yesterday";
    public static final String WhatsappToday = "Today";
    public static final String WhatsappOverDue = "Over Due";
    public static final String WhatsappCustom = "Select Date";
    /**
     * LAST_60_DAYS and LAST_90_DAYS have no DATE_ key counterpart above, while labels such as
     * LAST_7_DAYS share their name with a key like DATE_LAST_7_DAYS; nothing in this class links a
     * label to its key.
     */
    public static final String LAST_7_DAYS = "Last 7 Days";
    public static final String NEXT_7_DAYS = "Next 7 Days";
    public static final String LAST_30_DAYS = "Last 30 Days";
    public static final String LAST_60_DAYS = "Last 60 Days";
    public static final String LAST_90_DAYS = "Last 90 Days";
    public static final String THIS_MONTH = "This Month";
    public static final String LAST_MONTH = "Last Month";
    public static final String NEXT_MONTH = "Next Month";
    public static final String THIS_YEAR = "This Year";
    public static final String LAST_YEAR = "Last Year";
    public static final String NEXT_YEAR = "Next Year";

    /**
     * KEY_NONE holds "None", the same text as MASK_NONE. The verification-state values below are
     * lower case except KEY_PRIMARY_UNSUBSCRIBE and KEY_UNSUBSCRIBE_INVALID, which mix cases, so
     * each must be compared exactly as written.
     */
    public static final String KEY_NONE = "None";
    public static final String KEY_OVER_ALL = "Over All";
    public static final String KEY_NOTVERIFIED = "notverified";
    public static final String KEY_VALID = "valid";
    public static final String KEY_INVALID = "invalid";
    public static final String KEY_UNKNOWN = "unknown";
    public static final String KEY_PRIMARY_UNSUBSCRIBE = "primary_Unsubscribe";
    public static final String KEY_PRIMARY_INVALID = "primary_invalid";
    public static final String KEY_UNSUBSCRIBE_INVALID = "Unsubscribe_invalid";
    public static final String KEY_SUPPRESSION = "suppression";
    public static final String KEY_UNSUBSCRIBED = "unsubscribed";
    /**
     * "primary" is a prefix of KEY_PRIMARY_UNSUBSCRIBE and KEY_PRIMARY_INVALID, so a startsWith
     * test on it matches all three keys.
     */
    public static final String KEY_PRIMARY = "primary";
    /**
     * Upper-case message-type names; they differ from the KEY_MESSAGE_*_TYPE keys further down,
     * which add a MESSAGE_ prefix and a _TYPE suffix, e.g. "SUCCESS" against
     * "MESSAGE_SUCCESS_TYPE", so the two sets never compare equal.
     */
    public static final String INFO_TYPE = "INFO";
    public static final String SUCCESS_TYPE = "SUCCESS";
    public static final String WARNING_TYPE = "WARNING";
    public static final String ERROR_TYPE = "ERROR";

    public static final String QUESTION_TYPE = "QUESTION";
    /**
     * Both use a hyphen, the same style as the field-type names further down such as
     * "multi-select".
     */
    public static final String SINGLE_CHOICE = "single-choice";
    public static final String MULTI_CHOICE = "multi-choice";
    /**
     * "ProgressBar" and "RadioButton" equal the simple class names of Android's widgets, but
     * "Edittext" has a lower-case t and so differs from EditText's.
     */
    public static final String PROGRESSBAR_VIEW = "ProgressBar";
    public static final String EDITTEXT_VIEW = "Edittext";
    public static final String RADIOBUTTON_VIEW = "RadioButton";
    public static final String ADD_REMOVE_ICON = "ADD_Remove_view";
    public static final String POP_MENU_ICON = "POP_MENU";
    public static final String CHECKBOX_CHECKED = "checkbox_checked";
    public static final String CALL_CHOICE_CHECKBOX = "CALL_CHOICE_CHECKBOX";

    //API URL
    public static final String API_URL_LOGIN = "login";
    /**
     * Request paths are relative, with no leading slash, while KEY_API_V1 and KEY_API_V2 begin and
     * end with one; joining a version prefix and a path then needs no extra separator, e.g.
     * "/api/v1/" + "login" gives "/api/v1/login".
     */
    public static final String API_URL_ABOUTUS = "about-us";
    public static final String API_URL_GETENTRY_DETAIL = "getentry-detail";
    /**
     * Ends with a query parameter name and an equals sign, so a page number is appended directly:
     * adding 3 gives "getentry-list-new?page=3". API_URL_OVERVIEW_List holds the same path without
     * the query part.
     */
    public static final String API_URL_GETENTRY_LIST_NEW_PAGE = "getentry-list-new?page=";
    /**
     * Same pattern: appending 1 yields "notification-list?page=1", with no separator needed
     * because the value already ends in "=".
     */
    public static final String API_URL_GET_ALL_NOTIFICATION_LIST = "notification-list?page=";
    public static final String API_URL_MODULE_LIST = "module-list";
    public static final String API_URL_MOBILE_LAYOUT = "mobile-layout";
    public static final String API_URL_SUB_LAYOUT = "sub-layout";
    public static final String API_URL_WHATSAPP_VERIFY = "whatsapp-verify";
    public static final String API_URL_EMAIL_VERIFIED = "email-verify";
    public static final String API_URL_DE_DUPLICATION = "de-duplication";
    public static final String API_URL_ADD_COMMENT = "add-comment";
    public static final String API_URL_OTP_VERIFICATION = "otp-authentication";
    public static final String API_URL_LOGOUT = "logout";
    /**
     * Unlike its neighbours, this is a complete address with scheme and host; putting a base
     * address or version prefix in front of it would give a wrong address, so it stands on its
     * own.
     */
    public static final String API_URL_SAMVAD_LOGIN = "https://portal.example/api/login";
    public static final String API_URL_FORGET_PASSWORD = "forgot-password";
    public static final String API_URL_CHANGE_PASSWORD = "change-password";
    public static final String API_URL_SET_ENTRY_UPDATE = "setentry-update";
    public static final String API_URL_MASS_ACTION = "mass-action";
    public static final String API_URL_GETEMAILTEMPLATE_LIST = "getemailtemplate-list";
    public static final String API_URL_GETEMAIL_LIST = "getemail-list";
    public static final String API_URL_SAVE_USER = "save-user";
    public static final String API_URL_GET_SAVESEARCHLIST = "get-savesearchlist";
    public static final String API_URL_DASHBOARD_COUNT = "dashboard-count";
    public static final String API_URL_DASHBOARD_ATTENDANCE = "attendance-dashboard-count";
    public static final String API_URL_DASHBOARD_SUB_COUNT_URL = "sub-dashboard-count";
    public static final String API_URL_RECURRING_ACTIVITY = "recurring-activity";
    public static final String API_URL_GETCUSTOM_TEAMLIST = "getcustom-teamlist";
    public static final String API_URL_SET_TAGDATA = "set-tagdata";
    public static final String API_URL_GET_RECENTLY_VIEW = "recently-view";
    public static final String API_URL_GET_NUMBER_DETAIL = "get-number-detail";
    public static final String API_URL_GET_NOTEDOWNLOAD = "get-notedownload";
    public static final String API_URL_GLOBAL_SEARCH = "global-search";
    public static final String API_URL_SEND_EMAIL = "send-email";
    public static final String API_URL_GET_TEMPLATE = "get-template";
    public static final String API_URL_GET_CONTACT = "get-contact";
    public static final String API_URL_SET_FAVORITE = "set-favorite";
    public static final String API_URL_CALL_LOG = "call-log";
    public static final String API_URL_CALL_LOG_RECORDING = "save-call-recording";
    /**
     * Spans two path segments joined by a slash, where most paths here have one; it still has no
     * leading slash, so the same joining rule applies.
     */
    public static final String API_URL_CALLING_SERVICES = "asterisk-connector/initiate-call";
    public static final String API_URL_SET_NOTIFICATION_MARK_AS_READ = "mark-as-read";
    public static final String API_URL_SETENTRY_REMOVE_CAMPAIGN = "setentry-remove-campaign";
    public static final String API_URL_QUOTE_PDF_GENERATE = "pdf-generate";
    public static final String API_URL_SET_ENTRY_DELETE = "setentry-delete";
    public static final String API_URL_SET_ENTRY_CREATE = "setentry-create";
    public static final String API_URL_ADD_LINEITEM = "add-lineitem";
    public static final String API_URL_OVERVIEW = "get-tag-count-campaign";
    public static final String API_URL_OVERVIEW_List = "getentry-list-new";
    public static final String API_URL_ATTACH_RELATIONSHIP = "attach-relationship";
    public static final String API_URL_SET_RELATIONSHIP = "set-relationship";
    public static final String API_URL_CONVERTED_LEAD_SUGGESTIONS = "converted-lead-suggestions";
    public static final String API_URL_SAVE_CONVERT_LEAD = "save-convert-lead";
    public static final String API_URL_CHECKOUT = "checkout";
    public static final String API_URL_ATTENDANCE_MARK = "attendance-mark";
    public static final String API_URL_ATTENDANCE_REPORT = "attendance-report";
    public static final String API_URL_CAMPAIGN_TEST = "test-campaign";
    /**
     * Has the same relative form as the API_URL_ paths, even though its identifier lacks that
     * prefix.
     */
    public static final String USER_EMAIL_LIST = "user-email-list";

    public static final String KEY_ATTENDANCE_IN_OUT = "attendance_in_out";
    public static final String KEY_ATTENDANCE_STATUS = "attendance_status";

    /**
     * Both version prefixes start and end with a slash, so they fit between a host with no
     * trailing slash and a relative path: a host followed by "/api/v2/" and "logout" ends in
     * "/api/v2/logout".
     */
    public static final String KEY_API_V1 = "/api/v1/";
    public static final String KEY_API_V2 = "/api/v2/";

    /**
     * Destination_number and Source_number are not final, so they can be reassigned anywhere at
     * run time and cannot be switch case labels.
     */
    public static String Destination_number = "destination_number";
    public static String Source_number = "source_number";

    /**
     * Logical joiners in capitals; equals is case sensitive, so "and" does not match AND.
     */
    public static final String AND = "AND";
    public static final String OR = "OR";

    /**
     * KEY_DASHBOARD holds "Dashboard", the same text as KEY_DASHBOARD_MODULE_BACKEND_KEY. The
     * period values WEEK, MONTH, QUARTER, YEAR, DAY and CUSTOM are upper case, whereas "Result",
     * "Periodic" and "Open" are capitalised words.
     */
    public static final String KEY_DASHBOARD = "Dashboard";
    public static final String KEY_DASHBOARD_WEEK = "WEEK";
    public static final String KEY_DASHBOARD_RESULT = "Result";
    public static final String KEY_DASHBOARD_PERIODIC = "Periodic";
    public static final String KEY_DASHBOARD_ANALYTICAL = "Open";
    public static final String KEY_DASHBOARD_MONTH = "MONTH";
    public static final String KEY_DASHBOARD_QUARTER = "QUARTER";
    public static final String KEY_DASHBOARD_YEAR = "YEAR";
    public static final String KEY_DASHBOARD_DAY = "DAY";
    public static final String KEY_DASHBOARD_CUSTOM = "CUSTOM";
    public static final String KEY_DASHBOARD_AMOUNT_CONFIG = "dashboard_amount_setting";

    /**
     * KEY_ATTEND_DASH holds "ATTEND_DASH", but KEY_ATTEND_REPORT holds its whole identifier,
     * "KEY_ATTEND_REPORT"; neither equals KEY_ATTENDANCE_REPORT below, which is "Report".
     */
    public static final String KEY_ATTEND_DASH = "ATTEND_DASH";
    public static final String KEY_ATTEND_REPORT = "KEY_ATTEND_REPORT";

    //Database Key
    public static final String DB_MODULE_NAME = "DB_MODULE_NAME";
    public static final String DB_DROPDOWN_FIELD = "DB_DROPDOWN_FIELD";
    public static final String DB_DATE_FIELD = "DB_DATE_FIELD";
    public static final String DB_CURRENCY_FIELD = "DB_CURRENCY_FIELD";
    /**
     * "Advance Search" is a prefix of ADVANCE_SEARCH_ENCODE's text, so only an exact comparison
     * keeps the two apart.
     */
    public static final String ADVANCE_SEARCH = "Advance Search";
    public static final String ADVANCE_SEARCH_ENCODE = "Advance Search Encode";
    /**
     * Not final, unlike its neighbours, so its text is read at run time rather than inlined, and
     * any class can change it.
     */
    public static String KEY_PROPERTY_VIEW = "Property View";
    public static final String INITIAL_FILTER = "Initial Filter";
    public static final String LIST_VIEW_MAX_RESULT = "List View Max Result";

    public static final String KEY_ATTENDANCE_IS_EMPLOYEE_AVAILABLE = "is_employee_available";
    public static final String KEY_ATTENDANCE_IS_ALLOWED = "attendance_allowed";
    public static final String KEY_ATTENDANCE_IS_ADMIN = "attendance_admin";
    public static final String KEY_ATTENDANCE_CLOCK_INOUT_ID = "id";
    public static final String KEY_ATTENDANCE_CLOCK_IN_TIME = "in_time";
    public static final String KEY_ATTENDANCE_CLOCK_OUT_TIME = "out_time";
    public static final String KEY_ATTENDANCE_CONFIG = "attendance_config";
    public static final String KEY_ATTENDANCE_FROM = "is_click_from_attendance";
    public static final String KEY_ATTENDANCE_MODULE_BACKEND_KEY = "Attendance";
    /**
     * KEY_ATTENDANCE_MODULE_BACKEND_KEY is "Attendance" and KEY_ATTENDANCE below is "attendance";
     * they differ under equals but match under equalsIgnoreCase.
     */
    public static final String KEY_ATTENDANCE_REPORT = "Report";
    public static final String KEY_ATTENDANCE_DASHBOARD_TEAM_LIST = "ATTENDANCE_DASHBOARD_TEAM_LIST";
    public static final String KEY_ATTENDANCE_DASHBOARD_USER_LIST = "ATTENDANCE_DASHBOARD_USER_LIST";
    public static final String KEY_ATTENDANCE_REPORT_TEAM_LIST = "ATTENDANCE_REPORT_TEAM_LIST";
    public static final String KEY_ATTENDANCE_REPORT_USER_LIST = "ATTENDANCE_REPORT_USER_LIST";
    public static final String KEY_SPECIFIC_DASHBOARD_TEAM_LIST = "SPECIFIC_DASHBOARD_TEAM_LIST";
    public static final String KEY_SPECIFIC_DASHBOARD_USER_LIST = "SPECIFIC_DASHBOARD_USER_LIST";
    public static final String KEY_ATTENDANCE = "attendance";
    /**
     * KEY_ATTENDANCE_YEAR, KEY_OVERDUE_ACTIVITIES and KEY_TODAY_ACTIVITIES are not final, so a
     * write to any of them from anywhere is seen by every later reader.
     */
    public static String KEY_ATTENDANCE_YEAR = "attendanceyear";
    public static String KEY_OVERDUE_ACTIVITIES="overdue_activities";
    public static String KEY_TODAY_ACTIVITIES="today_activities";
    /**
     * KEY_ALL has the same text, "All", as WHATSAPP_ALL further down.
     */
    public static final String KEY_ALL = "All";
    public static final String MARK_ATTENDANCE = "Don't forgot to mark your attendance";


    /**
     * Both values are numeric text held as String, not int: they compare with equals against "703"
     * and "702", and Integer.parseInt turns them into 703 and 702.
     */
    public static final String KEY_CALL_SYNCING_WORKER = "703";
    public static final String KEY_SAVEUSERDETAILAPI = "702";
    public static final String LISTVIEW_MAXIMUM_FIELDS = "LISTVIEW_MAXIMUM_FIELDS";

    public static final String APPLY_USER_PROFILE_TIMEZONE = "Create";

    /**
     * Not final, and its elements can be overwritten in place. Where its twelve names overlap with
     * backend keys further down they match character for character, as with "Call", "Task",
     * "Email", "PhoneNumber" and "EventMember", but "Whatsapp" here differs in case from
     * KEY_WHATSAPP's "WhatsApp", so a case-sensitive test such as Arrays.asList(...).contains
     * finds the first and not the second.
     */
    public static String[] CALL_RELATE_MODULES_EXCLUDED = new String[]{"Call", "Message", "Whatsapp", "Task", "Note", "Email", "PhoneNumber", "CheckList", "EventMember", "CallCampaign", "PaymentDetail", "PaymentLink"};
    public static final String MAX_FIELD_ERROR = "MAX_FIELD_ERROR";
    public static final String KEY_FIELD_NAME = "fieldName";
    /**
     * Holds "operatoryType"; any code reading this key must use the constant or that exact
     * spelling.
     */
    public static final String KEY_OPERATOR_TYPE = "operatoryType";
    public static final String MIN_FIELD_ERROR = "MIN_FIELD_ERROR";
    public static final String KEY_INPUT_VALUE = "inputValue";

    /**
     * Each field from here to KEY_FIREBASE_REGID is non-final except the three KEY_ABOUT_US_CRM_
     * keys, so these labels can be reassigned at run time and cannot appear as switch case labels,
     * which need compile-time constants.
     */
    public static String KEY_SETTINGS = "Settings";
    public static String KEY_HELP_AND_SUPPORT = "Help & Support";
    public static String KEY_CHECK_OUT_FROM = "Check out from";
    public static String KEY_OTHER = "Other";
    public static String KEY_OPR_DATE_TO_DATE = "Date To Date";
    public static String KEY_GENERIC = "Generic";
    public static String KEY_ABOUT_US = "About Us";
    /**
     * These three are final and mix separators, two with underscores and "crm-logo" with a hyphen,
     * so each must be copied exactly.
     */
    public static final String KEY_ABOUT_US_CRM_DESCRIPTION = "crm_description";
    public static final String KEY_ABOUT_US_CRM_LOGO = "crm-logo";
    public static final String KEY_ABOUT_US_CRM_NAME = "crm_name";
    public static String KEY_SUPPORT_CHAT = "Support Chat";
    public static String KEY_SIGN_OUT = "Sign-Out";
    public static String KEY_FIREBASE_REGID = "regId";

    public static final String MY_RECORDS = "My Records";
    public static final String MY_FAVOURITES = "My Favorites";
    public static final String ALL_RECORDS = "All Records";
    public static final String KEY_RECENTLY_VIEWED = "Recently viewed";
    public static final String KEY_GLOBAL_SEARCH = "Global Search";
    /**
     * Starts with a space; KEY_APP_NAME_FOLDER + KEY_APP_FILES gives "App For TeleCaller Files".
     * KEY_CALL_RECORDING, KEY_LOG_FILE_FOLDER and KEY_LOG_FILE_NAME also start with a space, e.g.
     * "App For TeleCaller" + " Log.txt" gives "App For TeleCaller Log.txt", a file name with
     * spaces.
     */
    public static final String KEY_APP_FILES = " Files";
    public static final String KEY_QUOTE_FOLDER = "Quotation";
    public static final String KEY_APP_NAME_FOLDER = "App For TeleCaller";
    public static final String KEY_CALL_RECORDING = " Call Recordings";
    public static final String KEY_LOG_FILE_FOLDER = " Log";
    public static final String KEY_LOG_FILE_NAME = " Log.txt";

    /**
     * Not final, so the key text can be changed at run time and is not inlined into readers.
     */
    public static String NOTIFICATION_UNREAD_COUNT = "Notification_unread_count";
    public static final String MODULE_NAME_NOTIFICATION = "Notification";
    /**
     * Java date-time patterns: upper-case HH is the 24-hour clock and lower-case mm is minutes, so
     * 2:05:09 PM formats as "14:05:09" under the time pattern; in the date part the month is
     * upper-case MM because lower-case mm would mean minutes.
     */
    public static final String KEY_DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String KEY_DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
    public static final String KEY_DEFAULT_TIME_FORMAT = "HH:mm:ss";
    /**
     * These two use a different letter scheme from the Java patterns above: in Java syntax
     * lower-case m means minutes, upper-case Y is the week-based year, and i and A are not pattern
     * letters at all, so SimpleDateFormat misreads the date string and throws
     * IllegalArgumentException for the time string.
     */
    public static final String KEY_DEFAULT_CRM_DATE_FORMAT = "d/m/Y";
    public static final String KEY_DEFAULT_CRM_TIME_FORMAT = "h:i A";
    /**
     * KEY_DATE_FORMAT, KEY_CRM_DATE_FORMAT and KEY_LOGIN_CRM_DATE_FORMAT are three distinct key
     * texts, so a value stored under one is not found under another; the same holds for the
     * time-format keys.
     */
    public static final String KEY_DATE_FORMAT = "DATE_FORMAT";
    public static final String KEY_TIME_FORMAT = "TIME_FORMAT";

    /**
     * Lower-case boolean text: Boolean.parseBoolean turns "true" into true and ignores case,
     * whereas equals against these constants does not, so "True" parses as true but does not equal
     * IsDependent.
     */
    public static final String IsDependent = "true";
    public static final String IsNotDependent = "false";
    /**
     * Unlike the dependency flags above, these cannot be parsed as booleans: Boolean.parseBoolean
     * returns false for both "ON" and "OFF".
     */
    public static final String SWITCH_ON = "ON";
    public static final String SWITCH_OFF = "OFF";

    public static final String KEY_DASHBOARD_ENABLED_MODULES = "dashboard_enabled_modules";
    public static final String KEY_DASHBOARD_LIST = "DASHBOARD_LIST";
    public static final String SAVE_USER_RESULT_DASHBOARD_ENABLED_MODULES_LIST="result_dashboard_enabled_modules";
    public static final String KEY_RELATE_RECORD = "RELATE_RECORD";
    public static final String KEY_SUGGESTION_SHOW_CALL_POP="SUGGESTION_SHOW_CALL_POP";
    public static final String KEY_LIST = "list";
    public static final String KEY_LIST_TYPE = "LIST_TYPE";
    /**
     * KEY_DEFAULT_LIST and KEY_DYNAMIC_LIST hold their whole identifiers, KEY_ prefix included,
     * while KEY_LIST_TYPE and KEY_SELECT_LIST drop it, so take the value from the code rather than
     * from the identifier.
     */
    public static final String KEY_DEFAULT_LIST = "KEY_DEFAULT_LIST";
    public static final String KEY_DYNAMIC_LIST = "KEY_DYNAMIC_LIST";

    public static final String KEY_CAMPAIGN_MODULES = "campaign_modules_list";
    /**
     * Module backend keys are PascalCase names, and several equal other constants by value:
     * KEY_CALL_MODULE_BACKEND_KEY and KEY_CALL are both "Call", and
     * KEY_WHATSAPP_MODULE_BACKEND_KEY and KEY_TEMPLATE_FOR_WHATSAPP are both "Whatsapp", so two
     * such constants can't both be case labels in one switch.
     */
    public static final String KEY_TASK_MODULE_BACKEND_KEY = "Task";
    public static final String KEY_LEAD_MODULE_BACKEND_KEY = "Lead";
    public static final String KEY_CALL_MODULE_BACKEND_KEY = "Call";
    public static final String KEY_DASHBOARD_MODULE_BACKEND_KEY = "Dashboard";
    public static final String KEY_RULE_ENGINE_MODULE_BACKEND_KEY = "RuleEngine";
    public static final String KEY_CAMPAIGN_MODULE_BACKEND_KEY = "Campaign";
    public static final String KEY_WHATSAPP_MODULE_BACKEND_KEY = "Whatsapp";
    public static final String KEY_QUOTATION_MODULE_BACKEND_KEY = "Quotation";
    public static final String KEY_EMAIL_MODULE_BACKEND_KEY = "Email";
    public static final String KEY_TEMPLATE_FOR_WHATSAPP = "Whatsapp";
    public static final String KEY_QUOTATION_LINE_ITEM = "TP_LineItemPanelEdit";
    public static final String KEY_QUOTE_LINE_ITEMS = "Line Items";
    public static final String KEY_SELECT_LIST = "SELECT_LIST";

    /**
     * "Available Whatsapp" is the tail of KEY_WHATSAPP_NOT_AVAILABLE's text, so contains or
     * endsWith on it matches both values.
     */
    public static final String KEY_WHATSAPP_NOT_AVAILABLE = "Not Available Whatsapp";
    public static final String KEY_WHATSAPP_AVAILABLE = "Available Whatsapp";
    public static final String KEY_WHATSAPP = "WhatsApp";
    /**
     * WHATSAPP_SENT holds "Sent", the same text as EMAIL_SEND_STATUS_SEND further down, and
     * WHATSAPP_ALL matches KEY_ALL.
     */
    public static final String WHATSAPP_PENDING = "Pending";
    public static final String WHATSAPP_ALL = "All";
    public static final String WHATSAPP_SENT = "Sent";

    /**
     * LINKEDIN_NOT_AVAILABLE contains LINKEDIN_AVAILABLE's text "Available", so only exact
     * comparison separates them.
     */
    public static final String LINKEDIN_PREMIUM = "Premium member";
    public static final String LINKEDIN_AVAILABLE = "Available";
    public static final String LINKEDIN_NOT_AVAILABLE = "Not Available";

    public static final String KEY_CUSTOM = "Custom";

    /**
     * MASK_NONE equals KEY_NONE, and MASK_CUSTOM equals KEY_CUSTOM, by value.
     */
    public static final String MASK_NONE = "None";
    public static final String MASK_CUSTOM = "Custom";
    public static final String MASK_FIRST_THREE = "First Three";
    /**
     * The character count shared by the three-character options, kept as an int: for a
     * ten-character value, the first three characters are at indexes 0 to 2, and the last three
     * run from length minus 3 to length minus 1, that is 7 to 9.
     */
    public static final int MASK_THREE_CHAR = 3;
    public static final String MASK_LAST_THREE = "Last Three";
    public static final String MASK_MIDDLE_THREE = "Middle Three";

    public static final String MASK_PHONE_NUMBER = "MASK_PHONE_NUMBER";
    public static final String MASK_EMAIL_ADDRESS = "MASK_EMAIL_ADDRESS";

    /**
     * These are this app's own flags, not Android's View visibility codes, where View.VISIBLE is 0
     * and View.GONE is 8; passing HIDE's 0 to setVisibility would show a view, not hide it.
     */
    public static final int VISIBLE = 1;
    public static final int HIDE = 0;
    /**
     * HTTP status values held as int so they compare with == against a response code: 200 is
     * success and 503 is Service Unavailable.
     */
    public static final int RESPONSE_SUCCESS_200 = 200;
    public static final int RESPONSE_CRM_UPGRADING = 503;
    public static final int RC_APP_UPDATE = 101;

    public static final String DEFAULT_CALLING_TYPE = "DEFAULT_CALLING_TYPE";
    public static final String KEY_CALLING_CHOICE = "KEY_CALLING_CHOICE";

    /**
     * The SIM1 and SIM2 sets run in parallel: each SIM has one subscription-id key and three
     * option keys, differing only in the final digit, as LOG_ALL_CALLS_SIM_1 and
     * LOG_ALL_CALLS_SIM_2 do, so choosing a key by SIM number means picking from the matching set.
     */
    public static final String SIM1 = "SIM1";
    public static final String SIM_SUBSCRIPTION_ID_1 = "subscriptionId_1";
    public static final String LOG_CRM_NUMBERS_ONLY_SIM_1 = "LOG_CRM_NUMBERS_ONLY_SIM_1";
    public static final String LOG_ALL_CALLS_SIM_1 = "LOG_ALL_CALLS_SIM_1";
    public static final String ASK_EVERYTIME_SIM_1 = "ASK_EVERYTIME_SIM_1";

    public static final String SIM2 = "SIM2";
    public static final String SIM_SUBSCRIPTION_ID_2 = "subscriptionId_2";
    public static final String LOG_CRM_NUMBERS_ONLY_SIM_2 = "LOG_CRM_NUMBERS_ONLY_SIM_2";
    public static final String LOG_ALL_CALLS_SIM_2 = "LOG_ALL_CALLS_SIM_2";
    public static final String ASK_EVERYTIME_SIM_2 = "ASK_EVERYTIME_SIM_2";

    public static final String INTERCOM_APP_ID = "YOUR_INTERCOM_APP_ID";
    public static final String INTERCOM_API_KEY = "YOUR_INTERCOM_API_KEY";
    public static final String INTERCOM_APP_ID_FREE = "YOUR_INTERCOM_APP_ID_FREE";
    public static final String INTERCOM_API_KEY_FREE = "YOUR_INTERCOM_API_KEY_FREE";

    public static final String IS_FREE_CRM = "IS_FREE_CRM";
    public static String KEY_IS_ELICA_CRM = "IS_ELICA_CRM";
    public static final String KEY_IS_SAMVAD_TELE_CRM = "tele_crm";

    public static final String KEY_SAMVAD_MODULES = "KEY_SAMVAD_MODULES";
    public static final String KEY_SAMVAD_EXTRA_MODULES = "KEY_SAMVAD_EXTRA_MODULES";
    /**
     * Sync labels are display text with spaces, e.g. "Tag Sync", and Teams_Sync holds the singular
     * "Team Sync"; the KEY_BACKGROUND_ keys below are upper-case identifiers, so a label never
     * equals a key.
     */
    public static final String ALL_Sync = "All Sync";
    public static final String Tag_Sync = "Tag Sync";
    public static final String Teams_Sync = "Team Sync";
    public static final String Templates_Sync = "Templates Sync";
    public static final String Layout_Sync = "Layout Sync";
    public static final String User_Sync = "User Sync";
    public static final String Email_Sync = "Email Sync";
    public static final String KEY_BACKGROUND_TAG_TERMS_SYNC = "BACKGROUND_TAG_TERMS_SYNC";
    public static final String KEY_BACKGROUND_EMAIL_SYNC = "BACKGROUND_EMAIL_SYNC";
    public static final String KEY_BACKGROUND_USERS_TEAMS_SYNC = "BACKGROUND_USERS_TEAMS_SYNC";
    public static final String KEY_BACKGROUND_TEMPLATES_SYNC = "BACKGROUND_TEMPLATES_SYNC";
    public static final String KEY_BACKGROUND_ALL_SYNC = "BACKGROUND_ALL_SYNC";
    public static final String KEY_BACKGROUND_USER_SYNC = "BACKGROUND_USER_SYNC";
    public static final String CALL_SYNC_SUMMARY = "Call Sync Summary";

    public static final String KEY_IMPORT_CONTACT = "Import Prospect";

    /**
     * Three more format keys, distinct from KEY_DATE_FORMAT, KEY_TIME_FORMAT and the LOGIN_ format
     * keys.
     */
    public static final String KEY_CRM_DATETIME_FORMAT = "CRM_DATETIME_FORMAT";
    public static final String KEY_CRM_DATE_FORMAT = "CRM_DATE_FORMAT";
    public static final String KEY_CRM_TIME_FORMAT = "CRM_TIME_FORMAT";

    public static final int KEY_ATTENDANCE_IN = 600;
    public static final int KEY_ATTENDANCE_OUT = 601;
    public static final int KEY_CHECKOUT_REMINDER = 2901;
    public static final int KEY_READ_MORE_READ_LESS = 100;
    /**
     * These hold 2 and 3, the same numbers as PERMISSION_CALL and PERMISSION_PUSH_NOTIFICATION
     * below, so a bare int can't show which set it came from.
     */
    public static final int KEY_READ_MORE_READ_LESS_FIELD_DETAIL = 2;
    public static final int KEY_READ_MORE_READ_LESS_FIELD_LIST = 3;

    /**
     * Setting keys mix styles: most are upper case, but the auto-dialer and call-ended values are
     * lower case, and the two reminder keys drop the IS_SHOWN_ part in their text, e.g.
     * "ATTENDANCE_REMINDER_IN".
     */
    public static final String IS_CALL_DIRECTING_ENABLE = "IS_CALL_DIRECTING_ENABLE";
    public static final String IS_SHOWN_ATTENDANCE_REMINDER_IN = "ATTENDANCE_REMINDER_IN";
    public static final String IS_SHOWN_ATTENDANCE_REMINDER_OUT = "ATTENDANCE_REMINDER_OUT";
    public static final String IS_DEVICE_CALLING_ENABLED = "IS_DEVICE_CALLING_ENABLED";
    public static final String IS_SYNAPSE_CALLING_ENABLED = "IS_SYNAPSE_CALLING_ENABLED";
    public static final String IS_AUTO_DIALER_RUNNING = "is_auto_dialer_running";
    public static final String IS_AUTO_DIALER_INTERVAL = "auto_dialer_interval";
    public static final String CALLING_SERVICES_TYPE = "CALLING_SERVICES_TYPE";
    public static final String IS_CALL_ENDED = "is_call_ended";
    /**
     * Each of the ten values in this class that begins with "cache_" is one of these cache keys,
     * so a scan by that prefix finds exactly them.
     */
    public static final String CACHE_TAGS = "cache_tags";
    public static final String CACHE_EMAIL = "cache_email";
    public static final String CACHE_USERS = "cache_users";
    public static final String CACHE_ATTEND_TEAM = "cache_attend_team";
    public static final String CACHE_CUSTOM_TEAM_USERS = "cache_custom_team_users";
    public static final String CACHE_OPEN_DASHBOARD = "cache_open_dashboard";
    public static final String CACHE_PERIODIC_DASHBOARD = "cache_periodic_dashboard";
    public static final String CACHE_RESULT_DASHBOARD = "cache_result_dashboard";
    public static final String CACHE_SCORECARD_DASHBOARD = "cache_scorecard_dashboard";

    /**
     * "cache_custom_team" is a prefix of CACHE_CUSTOM_TEAM_USERS's text, so a startsWith test on
     * it also hits the users cache key.
     */
    public static final String CACHE_CUSTOM_TEAM = "cache_custom_team";
    /**
     * Custom date ranges are keyed per view as a selected-filter key plus start and end keys, for
     * the result, attendance report and periodic views, and each key's text ends with the view it
     * belongs to.
     */
    public static final String DATE_CUSTOM_START_DATE_RESULT = "DATE_CUSTOM_START_DATE_RESULT";
    public static final String DATE_CUSTOM_END_DATE_RESULT = "DATE_CUSTOM_END_DATE_RESULT";
    public static final String SELECTED_DATE_FILTER_RESULT = "SELECTED_DATE_FILTER_RESULT";
    public static final String SELECTED_DATE_FILTER_ATTENDANCE_REPORT = "SELECTED_DATE_FILTER_ATTENDANCE_REPORT";
    public static final String DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT = "DATE_CUSTOM_START_DATE_ATTENDANCE_REPORT";
    public static final String DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT = "DATE_CUSTOM_END_DATE_ATTENDANCE_REPORT";
    public static final String SELECTED_DATE_FILTER_PERIODIC = "SELECTED_DATE_FILTER_PERIODIC";
    public static final String DATE_CUSTOM_START_DATE_PERIODIC = "DATE_CUSTOM_START_DATE_PERIODIC";
    public static final String DATE_CUSTOM_END_DATE_PERIODIC = "DATE_CUSTOM_END_DATE_PERIODIC";

    public static final String CUSTOMER_INTERACTION_TOOLS_SHOWCASE = "Customer Interaction Tools";
    public static final String APP_TOUR_KEYS = "APP-TOUR";
    public static final String KEY_CONVERTED_LEAD_SUGGESTIONS_SHOWCASE = "CONVERTED_LEAD_SUGGESTIONS_SHOWCASE";
    public static final String KEY_CONVERTED_LEAD_SUGGESTIONS_SHOWCASE_ISSHOW = "CONVERTED_LEAD_SUGGESTIONS_SHOWCASE_ISSHOW";

    public static final String INLINE_EDIT_MODULES = "inline_edit_modules";
    /**
     * JSON array text, not a Java list: parsed as JSON it gives a one-element array holding
     * "Lead", while comparing the raw string with a module name fails because of the brackets and
     * quotes.
     */
    public static final String INLINE_EDIT_DEFAULT_MODULES = "[\"Lead\"]";
    public static final String APP_UPDATE_URL = "bitly_app_update_url";
    public static final String KEY_ATTANDNACE_DASHBOARD_DATE="ATTANDNACE_DASHBOARD_DATE";

    public static final String KEY_AUTO_REFRESH_LIST_AFTER_UPDATE_CREATE_RECORD="isSaved";
    public static final String KEY_SHOW_NOTIFICATION_FOR_SYNC="fromForNotification";
    // Whatsapp ScreenVariables
    public static final String KEY_WHATSAPP_CUSTOM_START = "WHATSAPP_CUSTOM_START";

    public static final String KEY_DEDUPLICATION_API_CALLED_COUNT = "DEDUPLICATION_API_CALLED_COUNT";
    /**
     * The global-search keys are lower case with underscores, but
     * GLOBAL_SEARCH_MODULE_SELECTED_COUNT ends in a capital C, so it must be written exactly.
     */
    public static final String GLOBAL_SEARCH_MODULE_LIST="global_search_module_list";
    public static final String GLOBAL_SEARCH_MODULE_KEY="global_search_module_key";
    public static final String GLOBAL_SEARCH_MODULE_TITLE="global_search_module_title";
    public static final String GLOBAL_SEARCH_MODULE_SELECTED_COUNT="global_search_module_selected_Count";
    /**
     * "FILTER" is the tail of KEY_MAIN_FILTER's "MAIN_FILTER", and "SORT" is the head of
     * KEY_SORT_BY's "SORT_BY", so only equals tells each pair apart.
     */
    public static final String KEY_FILTER="FILTER";
    public static final String KEY_MAIN_FILTER="MAIN_FILTER";
    public static final String KEY_SORT = "SORT";
    public static final String KEY_SORT_BY = "SORT_BY";
    public static final String GLOBAL_SEARCH_SELECTED_MODULE="global_search_selected_module";

    public static final String IS_GEOFENCING_ENABLED="IS_GEOFENCING_ENABLED";
    public static final String GEOFENCING_RADIUS="GEOFENCING_RADIUS";
    public static final String GEOFENCING_ERROR_TITLE= "GEOFENCING_ERROR_TITLE";
    public static final String GEOFENCING_ERROR_MESSAGE= "GEOFENCING_ERROR_MESSAGE";
    public static final String GEOFENCING_MODULES="GEOFENCING_MODULES";
    public static final String KEY_TRUE_NUMBER_ENABLE = "TRUE_NUMBER_ENABLE";

    /**
     * EMAIL_STATUS and EMAIL_STATUS_FORCE_VALID are final, but the three send-status strings
     * between them are not and can be reassigned at run time.
     */
    public static final String EMAIL_STATUS="Status";
    public static String EMAIL_SEND_STATUS_SEND="Sent";
    public static String EMAIL_SEND_STATUS_DRAFT="Draft";
    public static String EMAIL_SEND_STATUS_NOT_SENT="Not Sent";
    public static final String EMAIL_STATUS_ICON="email_status_icon";
    public static final String EMAIL_STATUS_FORCE_VALID="Force Valid";

    public final static String KEY_RELATE_LIST = "RELATE_LIST";


    /**
     * Comparison operator labels: "Is" is a prefix of "Is Not", "Is Empty", "Is Not Empty", "Is
     * One Of" and "Is Not One Of", and "Greater" and "Less" are prefixes of their Or Equal forms,
     * so only equals, not startsWith or contains, picks the right operator.
     */
    public static final String IS = "Is";
    public static final String IS_NOT = "Is Not";
    public static final String IS_EMPTY = "Is Empty";
    public static final String IS_NOT_EMPTY = "Is Not Empty";
    public static final String IS_ONE_OF = "Is One Of";
    public static final String IS_NOT_ONE_OF = "Is Not One Of";
    public static final String GREATER_OR_EQUAL = "Greater Or Equal";
    public static final String LESS_OR_EQUAL = "Less Or Equal";
    public static final String GREATER = "Greater";
    public static final String LESS = "Less";
    public static final String KEY_USER_DEPENDS = "User Depends";
    public static final String TELE_CALLER_MOBILE_CRM = "TeleCaller";
    public static final String KEY_THEME_NAME = "Theme";
    /**
     * Eleven distinct int codes from 0 to 11, with 10 left unused. They are not declared in
     * numeric order, since PERMISSION_AUDIO is 9 and PERMISSION_STORAGE_CAMERA is 8, so a new code
     * has to be checked against the whole list to stay unique.
     */
    public static final int PERMISSION_CALL_LOG = 0;
    public static final int PERMISSION_STORAGE = 1;
    public static final int PERMISSION_CALL = 2;
    public static final int PERMISSION_PUSH_NOTIFICATION = 3;
    public static final int PERMISSION_CONTACT = 4;
    public static final int PERMISSION_LOCATION = 5;
    public static final int PERMISSION_AUDIO = 9;
    public static final int PERMISSION_CAMERA = 6;
    public static final int PERMISSION_DISPLAYOVER = 7;
    public static final int PERMISSION_ACTION_MANAGE_UNKNOWN_APP_SOURCE = 11;
    public static final int PERMISSION_STORAGE_CAMERA = 8;


    public static final String KEY_APP_TOUR_IS_SKIP = "APP_TOUR_SKIP";
    public static final String KEY_APP_TOUR_IS_RESTART = "APP_TOUR_RESTART";
    public static final String KEY_CREATE_RECORD = "CREATE_RECORD";
    public static final String KEY_CREATE_TYPE = "CREATE_TYPE";
    public static final String KEY_EDIT = "EDIT";
    public static final String KEY_EDIT_RECORD = "EDIT_RECORD";
    public static final String KEY_IMPORT_RECORD = "IMPORT_RECORD";
    public static final String KEY_RECORD_ID = "RECORD_ID";
    public static final String KEY_INTERCOM_ENABLE="INTERCOM_ENABLE";
    public static final String KEY_CALL_DETAILS = "CALL_DETAILS";
    public static final String KEY_IS_USER_ADMIN="IS_USER_ADMIN";


    /**
     * Not final, so unlike the final ints it is not inlined; every reader sees the latest
     * assignment, and the first value is 25.
     */
    public static int MAX_RESULT = 25;

    public static final String KEY_INTERCOM_DISABLE_IF_DEMO_CRM="IS_DEMO_CRM";


    public static final String KEY_ACCESSIBILITY_IS_AGREED="ACCESSIBILITY_IS_AGREED";
    public static final String KEY_CONTACTS_IS_AGREED="CONTACTS_IS_AGREED";
    /**
     * Both end in a space, so text appended directly stays separated, e.g. "SavedSearchID " +
     * "Lead" gives "SavedSearchID Lead"; trimming the key would remove that separator.
     */
    public static final String SAVED_SEARCH_ID="SavedSearchID ";
    public static final String SAVED_SEARCH_NAME="SavedSearchName ";
    public static final String KEY_LIST_CONFIGURATION="KEY_LIST_CONFIGURATION";

    public  static final  String KEY_PARENT_MODULE_NAME="parentModuleName";

    /**
     * Not final JSON array text of eight module names. Parse it rather than search the raw string:
     * "Task" and "Project" both occur inside "ProjectTask", so an unquoted substring test for
     * either also succeeds on that entry.
     */
    public static String CHECKIN_DEFAULT_MODULES="[\"Account\",\"Contact\",\"Lead\",\"Ticket\",\"Task\",\"Opportunity\",\"ProjectTask\",\"Project\"]";
    public static final String KEY_CHECKIN_MODULES="CHECKIN_MODULES";
    public static final String KEY_CHECK_IN_DATA = "check_in_data";

    public static final String BILLING_ADDRESSES = "BILLING_ADDRESSES";
    public static final String SHIPPING_ADDRESSES = "SHIPPING_ADDRESSES";

    public static final String KEY_LINK_LIST = "LINK_LIST";
    /**
     * 401 is HTTP's Unauthorized status, held as int for == against a response code.
     */
    public static final int RESPONSE_ERROR_401 = 401;
    public static final String RESPONSE_ERROR_MESSAGE = "error_message";
    /**
     * RESPONSE_STATUS and KEY_STATUS are both "status", so either reads the same entry in a map or
     * JSON object.
     */
    public static final String RESPONSE_STATUS = "status";
    public static final String KEY_STATUS = "status";
    public static final String KEY_TOKEN_INVALID = "SESSION_INVALID";

    public static final String KEY_RECORD_CREATED = "RECORD_CREATED";
    public static final String KEY_RECORD_TEXT = "RECORD_TEXT";
    /**
     * These three are not final; FLEX_RELATE_DOM_LIST is snake_case key text, while the other two
     * hold camelCase names.
     */
    public static String FLEX_RELATE_DOM_LIST = "flex_relate_dom_list";
    public static String FLEX_RELATE_DOM_LIST_FUNCTION = "getDynamicModulesOptions";
    public static String SYNAPSE_DOM_LIST = "getEnableIVR";
    public static final String KEY_TALLY_DOM_LIST = "tally_dom_list";

    /**
     * Not final. VALID_PHONE_NO "Valid" differs in case from KEY_VALID "valid" above, and
     * INVALID_PHONE_NO "Invalid" from KEY_INVALID "invalid", so equals keeps each pair apart.
     */
    public static String NOT_VERIFIED_PHONE_NO = "Not Verified";
    public static String INVALID_PHONE_NO = "Invalid";
    public static String VALID_PHONE_NO = "Valid";

    public static final String PHONE_DEVICE_CALL = "Device Phone Call";

    public static final String KEY_MANUAL_CALL_INFO_POP = "MANUAL_CALL_INFO_POP";
    public static final String KEY_CONTACT_DETAIL_ENABLED_MODULES = "Contact_detail_enabled_modules";

    public static final String RECENT_VIEW_ENABLE = "recent_view_enable";
    public static final String RECURRING_ACTIVITY_ENABLE_MODULE_LIST = "recurring_activity_enable_module_list";

    public static final String OWNER_ASSIGNED_TO = "both";

    /**
     * KEY_GENERAL_TERMS and KEY_TERMS_CONDITIONS_CONFIG are both "terms_and_conditions", so a
     * value stored through one is read back through the other.
     */
    public static final String KEY_GENERAL_TERMS = "terms_and_conditions";
    public static final String KEY_GENERAL_TERMS_DESC = "terms_n_conditions_description";
    public static final String KEY_TERMS_CONDITIONS_CONFIG = "terms_and_conditions";
    public static final String KEY_WHATSAPP_MESSENGER = "WHATSAPP_MESSENGER";
    public static final String KEY_WHATSAPP_BUSINESS = "WHATSAPP_BUSINESS";
    public static final String KEY_WHATSAPP_MESSENGER_BUSINESS_IS_MANUALLY_ENABLE = "WHATSAPP_MESSENGER_BUSINESS_IS_MANUALLY_ENABLE";

    /**
     * Android package names of two separate apps; the second is the first followed by ".w4b", so a
     * startsWith test on the first also matches the second, and only equals tells them apart.
     */
    public static final String WHATSAPP = "com.whatsapp";
    public static final String WHATSAPP_BUSSINESS = "com.whatsapp.w4b";
    public static final String KEY_WHATSAPP_INTERVAL = "KEY_WHATSAPP_INTERVAL";
    public static final int FILE_SIZE_LIMITS = 25000;

    public static final String KEY_TEMPLATE_FOR_MESSAGE = "Message";
    public static final String KEY_KIND_ATTENTION = "kind_attention";
    public static final String CAMPAIGN_FOR_TEMPLATE = "CheckList_Campaign";

    /**
     * KEY_CALL holds "Call", like KEY_CALL_MODULE_BACKEND_KEY, whereas KEY_CALL_MODULE is the
     * label "Call Sync"; their names look alike but their values differ.
     */
    public static final String KEY_CALL = "Call";
    /**
     * "APP_LOG_CALL", the value of KEY_IN_APP_CALL_LOG, is a prefix of the number, flex module
     * name and flex module id keys, so a startsWith test on it matches all four.
     */
    public static final String KEY_IN_APP_CALL_NUMBER = "APP_LOG_CALL_NUMBER";
    public static final String KEY_IN_APP_CALL_LOG = "APP_LOG_CALL";
    public static final String KEY_CALL_MODULE = "Call Sync";
    public static final String KEY_IN_APP_CALL_FLEX_MODULE_NAME = "APP_LOG_CALL_FLEX_MODULE_NAME";
    public static final String KEY_IN_APP_CALL_FLEX_MODULE_ID = "APP_LOG_CALL_FLEX_MODULE_ID";
    public static final String SAVE_OFFLINE_DATA = "Syncing Data in Background";
    public static final String SAVE_CALLLOG_ON_BACKGROUND = "Calls Syncing in Background";
    public static final String CRM_ALL_CALL_LOGGING_ENABLED = "auto_call_log";
    public static final String CRM_ALL_CALL_LAST_SYNC_TIME = "CALL_SYNC_TIME";
    public static final String CALL_RECORDING_PATH = "CALL_RECORDING_PATH";
    public static final String KEY_CALL_START_DATE_TIME = "CALL_START_DATE_TIME";
    public static final String KEY_CALL_END_DATE_TIME = "CALL_END_DATE_TIME";
    public static final String SANGAM_ENRICH_MODULES = "sangam_enrich_modules";
    public static final String SANGAM_ENRICH_DEFAULT_MODULES = "[\"Contact\",\"Lead\",\"EventMember\",\"FreeCrm\"]";
    /**
     * Holds the same text as KEY_APP_NAME_FOLDER, so the two can be swapped with no change in
     * value.
     */
    public static final String APP_FOR_TELE_CALLER_APP = "App For TeleCaller";
    public static final String SAMVAD_TELE_CALLER_APP = "Samvad Tele Caller";
    public static final String KEY_TELECALLER_APP_UPDATE_FOLDER = "telecallerupdate";
    public static final String KEY_SAMVAD_APP_UPDATE_FOLDER = "samvadupdate";
    public static final String SAMVAD_APP_SUPPORT_NUMBER = "+910000000000";
    public static final String SAMVAD_APP_SUPPORT_EMAIL = "support@portal.example";
    public static final String SAMVAD_REGISTRATION_URL = "https://portal.example/register";
    /**
     * JSON array text of three names; its "Attendance" equals KEY_ATTENDANCE_MODULE_BACKEND_KEY
     * and its "Call" equals KEY_CALL_MODULE_BACKEND_KEY.
     */
    public static final String SAMVAD_DEFAULT_MODULES = "[\"Lead\",\"Call\",\"Attendance\"]";
    public static final String KEY_SHOW_DEFAULT_MODULES = "show_default_modules";
    /**
     * Sync-setting keys don't share one style: "showTAg" has an upper-case A, "SyncAll" and
     * "Customteam" lack the show prefix, and KEY_SYNC_QUOTATION_ALL holds "Sync_QuotationALl", so
     * each must be matched exactly as written.
     */
    public static final String KEY_SYNC_SETTING_SHOW_TAG = "showTAg";
    public static final String KEY_SYNC_SETTING_SHOW_TEAM = "showTeam";
    public static final String KEY_SYNC_SETTING_SHOW_USER = "showUser";
    public static final String KEY_SYNC_SETTING_SHOW_SYNCALL = "SyncAll";
    public static final String KEY_SYNC_SETTING_SHOW_ONLY_CUSTOM_TEAM = "Customteam";
    public static final String KEY_SYNC_SETTING_SHOW_TEMPLATE = "showTemplate";
    public static final String KEY_SYNC_SETTING_SHOW_ONLYEMAIL = "showOnlyEmail";
    public static final String KEY_SYNC_LAYOUT = "Sync_Layout";
    public static final String KEY_SYNC_ALL = "Sync_All";
    public static final String KEY_SYNC_TEMPLATES = "Sync_Templates";
    public static final String KEY_SYNC_TAG = "Sync_Tag";
    public static final String KEY_SYNC_TEAMS = "Sync_Teams";
    public static final String KEY_SYNC_USER = "Sync_User";
    public static final String KEY_SYNC_PRODUCTS = "Sync_Product";
    public static final String KEY_SYNC_QUOTATION_ALL = "Sync_QuotationALl";
    public static final String KEY_SHOW_OPTIMIZATION = "showOptimization";
    public static final String KEY_FIRST_TIME_LOGIN_SYNC_MAIN_RICH = "MainActivity rich first time";
    public static final String KEY_RATING_FIRSTLOGIN = "RATING_FIRSTLOGIN";
    public static final String NEVER_ASK_AGAIN = "crash_never_ask_again";
    public static final String FROM_SETTINGS = "FROM_SETTINGS";
    public static final String KEY_APP_SCREEN_SECURED = "APP_SCREEN_SECURED";

    public static final String KEY_BACKGROUND_QUOTATION_REQUIREMENTS = "BACKGROUND_QUOTATION_REQUIREMENTS";
    public static final String KEY_BACKGROUND_PRODUCT_SYNC = "BACKGROUND_PRODUCT_SYNC";
    public static final String KEY_PHONE_AUTOMATION_STARTED = "PHONE_AUTOMATION_STARTED";
    public static final String KEY_EXECUTION_NUMBER = "KEY_EXECUTION_NUMBER";
    public static final String KEY_AUTOMATION_BATCHES = "KEY_AUTOMATION_BATCHES";
    public static final String KEY_AUTOMATION_MESSAGE_DESCRIPTION = "KEY_MESSAGE_DESCRIPTION";
    public static final String KEY_AUTOMATION_MESSAGE_NUMBER = "KEY_AUTOMATION_MESSAGE_NUMBER";
    public static final String KEY_AUTOMATION_STARTED = "KEY_AUTOMATION_STARTED";
    public static final String KEY_PAUSE_MINUTE = "KEY_PAUSE_MINUTE";
    public static final String KEY_PAUSE_NUMBER = "KEY_PAUSE_NUMBER";
    /**
     * Lower-case words; "dashboard" differs in case from KEY_DASHBOARD's "Dashboard", so the two
     * are unequal under equals.
     */
    public static final String index = "index";
    public static final String create = "create";
    public static final String dashboard = "dashboard";
    public static final String KEY_COLOR_PRIMARY = "THEME_COLOR_PRIMARY";
    public static final String KEY_PAYMENT_TERMS = "payment_terms";
    public static final String KEY_PAYMENT_TERMS_DESC = "payment_terms_description";
    public static final String KEY_FORMAT_CONFIG = "format";
    public static final String KEY_RESET_CONFIG = "reset";
    public static final String KEY_LINE_ITEMS_CONFIG = "lineItem";
    public static final String KEY_PASSWORD_REQUIREMENTS = "password_requirement";
    public static final String KEY_CONTAINS_ONE_LOWER_CASE = "contain_one_lower_case";
    public static final String KEY_CONTAINS_ONE_UPPER_CASE = "contain_one_upper_case";
    public static final String KEY_CONTAINS_ONE_NUMBER = "contain_one_number";
    public static final String KEY_CONTAINS_ONE_SPECIAL_CHARACTER = "contain_one_special_character";
    /**
     * "THEME_COLOR_PRIMARY" is a prefix of this key's text, so only exact matching separates the
     * primary and dark colour keys.
     */
    public static final String KEY_COLOR_PRIMARY_DARK = "THEME_COLOR_PRIMARY_DARK";
    /**
     * "UTC" is a zone id that both java.util.TimeZone and java.time.ZoneId recognise.
     */
    public static final String KEY_UTC_TIMEZONE = "UTC";
    public static final String KEY_AUTHORIZATION = "Authorization";
    /**
     * Ends with a space, so a token can follow it directly: "Bearer " + "xyz" gives the header
     * value "Bearer xyz", sent under the Authorization header name above.
     */
    public static final String KEY_AUTHORIZATION_BEARER = "Bearer ";
    public static final String KEY_CONTENT_TYPE = "Content-Type";
    /**
     * Standard media types sent under the Content-Type header name: application/json for JSON
     * bodies and multipart/form-data for bodies that carry files.
     */
    public static final String KEY_APPLICATION_JSON = "application/json";
    public static final String KEY_MEDIA = "multipart/form-data";
    public static final String KEY_ADD_MORE_PRODUCTS = "ADD MORE PRODUCTS";
    public static final String KEY_SAVE_PRODUCTS = "SAVE PRODUCTS";
    public static final String KEY_UPDATE_PRODUCTS = "UPDATE PRODUCTS";
    public static final String KEY_QUOTATION_CONFIG = "quotation_configuration";
    public static final String KEY_TAX_DISCOUNT_CONFIG = "taxes_and_discounts";
    public static final String KEY_DISCOUNT_APPLY_ON = "apply_discount_on";
    public static final String KEY_TAX_APPLY_ON = "apply_tax_on";
    public static final String KEY_DISCOUNT_TYPE = "discount_type";
    public static final String KEY_DISCOUNT_TYPE_PERCENTAGE = "Percentage";
    public static final String KEY_DISCOUNT_TYPE_AMOUNT = "Amount";
    public static final String KEY_QUOTATION_REVISION_LIST = "QUOTATION_REVISION_LIST";
    /**
     * KEY_MENU_ITEM holds "menu_item", while the text "KEY_MENU_ITEM" belongs to
     * KEY_MENU_ITEM_POSITION: the identifier of one is the value of the other.
     */
    public static final String KEY_MENU_ITEM = "menu_item";
    public static final String KEY_MENU_ITEM_POSITION = "KEY_MENU_ITEM";
    public static final String KEY_ACCEPT = "Accept";
    public static final String KEY_USER_TEAMS = "USER_TEAMS";
    public static final String KEY_DISPLAYOVER_PERMISSION_ASKED = "DISPLAYOVER_PERMISSION_ASKED";
    public static final String KEY_CALL_PERMISSION_ASKED = "CALL_PERMISSION_ASKED";
    public static final String KEY_CONTACT_PERMISSION_ASKED = "CONTACT_PERMISSION_ASKED";
    public static final String KEY_USER_DEFAULT_TEAM = "USER_DEFAULT_TEAM";
    public static final String KEY_STORAGE_PERMISSION_ASKED = "STORAGE_PERMISSION_ASKED";
    public static final String KEY_SENDGRID_PAID_SUBSCRIPTION = "SENDGRID_PAID_SUBSCRIPTION";
    public static final String KEY_EVENT_MEMBER_MODULE_BACKEND_KEY = "EventMember";

    /**
     * Most login keys start with LOGIN_, but KEY_LOGIN_COMPANY_NAME holds "COMPANY_NAME",
     * KEY_REMEMBER_ME "REMEMBER_ME", KEY_LOGIN_PHONE_JSON "phone_json" and
     * KEY_LOGIN_IS_WHITE_LABEL_BRANDING "white_label_branding", so a prefix scan for "LOGIN_"
     * misses them.
     */
    public static final String KEY_LOGIN_USER_ID = "LOGIN_USER_ID";
    public static final String KEY_LOGIN_USER_MOBILE_NUMBER = "LOGIN_USERNAME";
    public static final String KEY_LOGIN_USER_COUNTRY_CODE = "LOGIN_COUNTRYCODE";
    public static final String KEY_LOGIN_URL = "LOGIN_URL";
    public static final String KEY_SITE_URL = "SITE_URL";
    public static final String KEY_LOGIN_TOKEN = "LOGIN_TOKEN";
    public static final String KEY_LOGIN_FIRST_NAME = "LOGIN_FNAME";
    public static final String KEY_LOGIN_LAST_NAME = "LOGIN_LNAME";
    public static final String KEY_LOGIN_PICTURE_ID = "LOGIN_PICTURE_ID";
    public static final String KEY_LOGIN_COMPANY_NAME = "COMPANY_NAME";
    public static final String KEY_LOGIN_CURRENCY = "LOGIN_CURRENCY";
    public static final String KEY_LOGIN_LAUNGAUE = "LOGIN_LAUNGAUE";
    public static final String KEY_LOGIN_DISPLAY_CURRENCY = "LOGIN_DISPLAY_CURRENCY";
    public static final String KEY_LOGIN_CURRENCY_SIGNIFICANT_DIGITS = "LOGIN_CURRENCY_SIGNIFICANT_DIGITS";
    public static final String KEY_LOGIN_CRM_DATE_FORMAT = "LOGIN_CRM_DATE_FORMAT";
    public static final String KEY_LOGIN_CRM_TIME_FORMAT = "LOGIN_CRM_TIME_FORMAT";
    public static final String KEY_LOGIN_USER_COMPANY = "LOGIN_USER_COMPANY";
    public static final String KEY_LOGIN_FULL_NAME = "LOGIN_FULL_NAME";
    public static final String KEY_LOGIN_PHONE_JSON = "phone_json";
    public static final String KEY_LOGIN_PHONE_MOBILE = "LOGIN_PHONE_MOBILE";
    public static final String KEY_LOGIN_PHONE_MOBILE_2 = "LOGIN_PHONE_MOBILE";
    public static final String KEY_LOGIN_EMAIL = "LOGIN_EMAIL";
    public static final String KEY_LOGIN_PASSWORD = "LOGIN_PASSWORD";
    public static final String KEY_REMEMBER_ME = "REMEMBER_ME";
    public static final String KEY_LOGIN_TIMEZONE = "LOGIN_TIMEZONE";
    public static final String KEY_LOGIN_LANGUAGE = "LOGIN_LANGUAGE";
    public static final String KEY_LOGIN_IS_WHITE_LABEL_BRANDING="white_label_branding";
    public static final String KEY_LOGIN_DESIGNATION = "LOGIN_DESIGNATION";
    public static final String KEY_LOGIN_EMAIL_SIGNATURE = "LOGIN_EMAIL_SIGNATURE";
    public static final String KEY_IS_USER_WISE_ENABLE="IS_USER_WISE_ENABLE";
    /**
     * "from_email" is the tail of KEY_FROM_EMAIL_SETTINGS_FROM_EMAIL's text, so endsWith on it
     * matches both keys.
     */
    public static final String KEY_FROM_EMAIL_SETTINGS_FROM_EMAIL = "email_settings_from_email";
    public static final String KEY_FROM_EMAIL = "from_email";
    /**
     * "read_owner_write" is the tail of "owner_read_owner_write", so here too only equals
     * separates the two rights values.
     */
    public static final String KEY_OWNER_READ_OWNER_WRITE = "owner_read_owner_write";
    public static final String KEY_READ_OWNER_WRITE = "read_owner_write";
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_EMAIL_ADDRESS = "email_address";
    public static final String KEY_GOOGLE_CALENDAR_SYNC = "google_calendar";
    public static final String KEY_CRM_TALLY_CONFIGURED_ENABLE = "tally_configured";
    public static final String KEY_EMAIL_LICENCE = "email_licence";
    public static final String KEY_BANK_DETAILS = "bank_details";
    public static final String KEY_BANK_DETAILS_DESC = "bank_details_description";
    public static final String KEY_CHARGES_CONFIG = "charges";
    public static final String KEY_CARD = "card";

    /**
     * A number held as text: Integer.parseInt gives -1, and comparing it with an int needs that
     * parse first.
     */
    public static final String KEY_FIELD_NUMBER = "-1";
    public static final String KEY_GET_ALL = "GET_ALL";
    public static final String KEY_DND = "DND";
    /**
     * Field-type names are lower case, with hyphens joining words, except "team_relate", which
     * uses an underscore.
     */
    public static final String KEY_FIELD_TYPE_SELECT = "select";
    public static final String KEY_FIELD_TYPE_FILE = "file";
    public static final String KEY_FIELD_TYPE_AUDIO = "audio";
    public static final String KEY_FIELD_TYPE_DECIMAL = "decimal";
    public static final String KEY_FIELD_TYPE_CUSTOM_FILE = "custom-file";
    public static final String KEY_FIELD_TYPE_DATE = "date";
    public static final String KEY_FIELD_TYPE_DATETIME = "datetime";
    public static final String KEY_FIELD_TYPE_URL = "url";
    public static final String KEY_FIELD_TYPE_CURRENCY = "currency";
    public static final String KEY_FIELD_TYPE_TEXT = "text";
    public static final String KEY_FIELD_TYPE_MULTISELECT = "multi-select";
    public static final String KEY_FIELD_TYPE_PHONE = "phone";
    public static final String KEY_FIELD_TYPE_TEXTAREA = "textarea";
    public static final String KEY_FIELD_TYPE_WHATSAPP_NUMBER = "whatsapp-number";
    public static final String KEY_FIELD_TYPE_FLEX_RELATE = "flex-relate";
    /**
     * "relate" is also the tail of "flex-relate" and "team_relate", and "text" is a prefix of
     * "textarea" and "text-relationship", so field types must be compared with equals, not
     * contains or startsWith.
     */
    public static final String KEY_FIELD_TYPE_RELATE = "relate";
    public static final String KEY_FIELD_TYPE_TEAM_RELATE = "team_relate";
    public static final String KEY_FIELD_TYPE_TIME = "time";
    public static final String KEY_FIELD_TYPE_CHECKBOX = "checkbox";
    public static final String KEY_FIELD_TYPE_PASSWORD = "password";
    public static final String KEY_FIELD_TYPE_NUMBER = "number";
    public static final String KEY_FIELD_TYPE_ADDRESS = "address";
    public static final String KEY_FIELD_TYPE_RADIO = "radio";
    public static final String KEY_FIELD_TYPE_EMAIL = "email";

    public static final String KEY_FIELD_TYPE_MULTITAG = "multi-tag";
    public static final String KEY_FIELD_TYPE_MULTIADDRESS = "multi-address";
    public static final String KEY_FIELD_TYPE_MULTIEMAIL = "multi-email";
    public static final String KEY_FIELD_TYPE_MULTIPHONE = "multi-phone";
    public static final String KEY_FIELD_TYPE_LABEL = "label";
    public static final String KEY_FIELD_TYPE_COMMENT = "comment";
    public static final String KEY_FIELD_TYPE_RICH_TEXT = "rich-text";
    public static final String KEY_FIELD_TYPE_TEXT_RELATIONSHIP = "text-relationship";


    /**
     * "all" is lower case, so it differs from KEY_ALL's "All" under equals.
     */
    public static final String KEY_RIGHTS_ALL = "all";
    public static final String KEY_RIGHTS_CREATED_BY = "created_by";
    public static final String KEY_RIGHTS_ASSIGNED_TO = "assigned_to";

    public static final String KEY_MODULE_BACKEND_KEY = "module_name";
    public static final String KEY_MODULE_EXPORT_RIGHTS = "export_rights";
    public static final String KEY_MODULE_PLURAL = "module_plural";
    public static final String KEY_MODULE_ROUTE_NAME = "route_name";
    public static final String KEY_MODULE_SINGULAR = "module_singular";
    public static final String KEY_ISFAVORITE = "isfavorite";
    public static final String KEY_ISLISTVIEW = "isProfileList";

    public static final String KEY_MINIMUM_LENGTH = "minimum_length";
    public static final String KEY_MAXIMUM_LENGTH = "maxmimum_length";

    public static final String KEY_FORCEVALID = "forcevalid";

    /**
     * KEY_EMAIL is the upper-case "EMAIL", unlike Email's "Email" and the "email" field type.
     */
    public static final String KEY_EMAIL = "EMAIL";
    public static final String KEY_SMS = "SMS";

    public static final String KEY_VERIFIED_AT = "verified_at";
    public static final String KEY_EMAIL_TS = "emailtimestamp";
    public static final String KEY_EMAIL_LICENCE_PAID = "Paid";
    public static final String KEY_EMAIL_ALLOW_DOMAIN = "email_allow_domain";
    public static final String KEY_EMAIL_PROVIDER = "email_provider";
    public static final String KEY_EMAIL_PROVIDER_SENDGRID = "SendGrid";
    public static final String KEY_EMAIL_PROVIDER_SMTP = "SMTP";
    /**
     * The text "ISEMPTY", not an empty string: String.isEmpty() on it returns false, and it equals
     * only a provider value spelled exactly so.
     */
    public static final String KEY_EMAIL_PROVIDER_ISEMPTY = "ISEMPTY";

    public static final String KEY_VISIBLE_COUNT = "VISIBLE_COUNT";

    public static final String KEY_DELETE_COUNT = "DELETE_COUNT";

    public static final String KEY_PRODUCT_MASTER_MODULE_BACKEND_KEY = "ProductMaster";
    public static final String KEY_PRODUCTGRP_MASTER_MODULE_BACKEND_KEY = "ProductGroupMaster";
    public static final String KEY_PRICEBOOK_MODULE_BACKEND_KEY = "PriceBook";
    public static final String KEY_PHONE_NUMBERS_MODULE_BACKEND_KEY = "PhoneNumber";
    public static final String KEY_MESSAGE_SUCCESS_TYPE = "MESSAGE_SUCCESS_TYPE";
    public static final String KEY_MESSAGE_ERROR_TYPE = "MESSAGE_ERROR_TYPE";
    public static final String KEY_MESSAGE_INFO_TYPE="MESSAGE_INFO_TYPE";
    public static final String KEY_MESSAGE_WARNING_TYPE = "MESSAGE_WARNING_TYPE";

    public static final String KEY_DETAIL_VIEW = "DETAIL_VIEW";

    public static final String KEY_VIEW_TYPE = "VIEW_TYPE";
    public static final String KEY_DE_DUPLICATION_MODULES="de_duplication_modules";

    public static final String KEY_GLOBAL_SEARCH_SHORTCUT = "GLOBAL_SEARCH_SHORTCUT";
    public static final String KEY_SYNC_YOUTUBEVIDEOS = "SYNC_YOUTUBEVIDEOS";
    public static final String APPROVAL_MANAGEMENT_CONFIG="APPROVAL_MANAGEMENT_CONFIG";

    public static final String OTP_VERIFICATION_CONFIG="OTP_VERIFICATION_CONFIG";

}
