package com.google.accompanist.drawablepainter;

public final class R {

    public static final class color {
        public static final int vector_tint_color = 2131100615;
        public static final int vector_tint_theme_color = 2131100616;

        private color() {
        }
    }

    public static final class id {
        public static final int accessibility_custom_action_0 = 2131361943;
        public static final int accessibility_custom_action_1 = 2131361944;
        public static final int accessibility_custom_action_10 = 2131361945;
        public static final int accessibility_custom_action_11 = 2131361946;
        public static final int accessibility_custom_action_12 = 2131361947;
        public static final int accessibility_custom_action_13 = 2131361948;
        public static final int accessibility_custom_action_14 = 2131361949;
        public static final int accessibility_custom_action_15 = 2131361950;
        public static final int accessibility_custom_action_16 = 2131361951;
        public static final int accessibility_custom_action_17 = 2131361952;
        public static final int accessibility_custom_action_18 = 2131361953;
        public static final int accessibility_custom_action_19 = 2131361954;
        public static final int accessibility_custom_action_2 = 2131361955;
        public static final int accessibility_custom_action_20 = 2131361956;
        public static final int accessibility_custom_action_21 = 2131361957;
        public static final int accessibility_custom_action_22 = 2131361958;
        public static final int accessibility_custom_action_23 = 2131361959;
        public static final int accessibility_custom_action_24 = 2131361960;
        public static final int accessibility_custom_action_25 = 2131361961;
        public static final int accessibility_custom_action_26 = 2131361962;
        public static final int accessibility_custom_action_27 = 2131361963;
        public static final int accessibility_custom_action_28 = 2131361964;
        public static final int accessibility_custom_action_29 = 2131361965;
        public static final int accessibility_custom_action_3 = 2131361966;
        public static final int accessibility_custom_action_30 = 2131361967;
        public static final int accessibility_custom_action_31 = 2131361968;
        public static final int accessibility_custom_action_4 = 2131361969;
        public static final int accessibility_custom_action_5 = 2131361970;
        public static final int accessibility_custom_action_6 = 2131361971;
        public static final int accessibility_custom_action_7 = 2131361972;
        public static final int accessibility_custom_action_8 = 2131361973;
        public static final int accessibility_custom_action_9 = 2131361974;
        public static final int androidx_compose_ui_view_composition_context = 2131362068;
        public static final int compose_view_saveable_id_tag = 2131362366;
        public static final int consume_window_insets_tag = 2131362378;
        public static final int hide_in_inspector_tag = 2131362865;
        public static final int inspection_slot_table_set = 2131362990;
        public static final int wrapped_composition_tag = 2131364550;

        private id() {
        }
    }

    public static final class string {
        public static final int close_drawer = 2132017468;
        public static final int close_sheet = 2132017469;
        public static final int default_error_message = 2132017604;
        public static final int default_popup_window_title = 2132017608;
        public static final int dropdown_menu = 2132017648;
        public static final int in_progress = 2132018545;
        public static final int indeterminate = 2132018547;
        public static final int navigation_menu = 2132019238;
        public static final int not_selected = 2132019284;
        public static final int off = 2132019298;
        public static final int on = 2132019301;
        public static final int range_end = 2132019387;
        public static final int range_start = 2132019388;
        public static final int selected = 2132019477;
        public static final int switch_role = 2132019568;
        public static final int tab = 2132019596;
        public static final int template_percent = 2132019612;

        private string() {
        }
    }

    public static final class style {
        public static final int DialogWindowTheme = 2132083005;
        public static final int FloatingDialogTheme = 2132083040;
        public static final int FloatingDialogWindowTheme = 2132083041;

        private style() {
        }
    }

    private R() {
    }
}
