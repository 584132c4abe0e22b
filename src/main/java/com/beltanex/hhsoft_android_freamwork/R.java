package com.beltanex.hhsoft_android_freamwork;

public final class R {

    public static final class anim {
        public static int ll_accredit_popupwindow_in = 2130968580;
        public static int ll_accredit_popupwindow_out = 2130968581;
        public static int loading = 2130968582;
    }

    public static final class color {
        public static int black = 2131165185;
        public static int hint_gray = 2131165188;
        public static int light_blue = 2131165186;
        public static int light_gray = 2131165187;
        public static int list_devide_line = 2131165190;
        public static int text_login = 2131165191;
        public static int transparent = 2131165189;
        public static int white = 2131165184;
    }

    public static final class drawable {
        public static int arrow = 2130837505;
        public static int bg_add_background = 2130837507;
        public static int bottom = 2130837668;
        public static int btn_pressed = 2130837686;
        public static int btn_unpressed = 2130837691;
        public static int frame = 2130837813;
        public static int ic_launcher = 2130837886;
        public static int loading_0 = 2130837991;
        public static int loading_1 = 2130837992;
        public static int loading_10 = 2130837993;
        public static int loading_11 = 2130837994;
        public static int loading_2 = 2130837995;
        public static int loading_3 = 2130837996;
        public static int loading_4 = 2130837997;
        public static int loading_5 = 2130837998;
        public static int loading_6 = 2130837999;
        public static int loading_7 = 2130838000;
        public static int loading_8 = 2130838001;
        public static int loading_9 = 2130838002;
        public static int mask = 2130838005;
        public static int pop_bg_shadow = 2130838014;
        public static int pop_btn_ok_normal = 2130838015;
        public static int pop_btn_ok_pressed = 2130838016;
        public static int pop_btn_ok_selector = 2130838017;
        public static int wheel_bg = 2130838048;
        public static int wheel_val = 2130838049;
    }

    public static final class id {
        public static int TransitionDialogBackground = 2131428248;
        public static int affirm_button = 2131428257;
        public static int content_layout = 2131428249;
        public static int day = 2131428254;
        public static int download_pb = 2131428238;
        public static int head_arrowImageView = 2131428231;
        public static int head_contentLayout = 2131428230;
        public static int head_lastUpdatedTextView = 2131428234;
        public static int head_progressBar = 2131428232;
        public static int head_tipsTextView = 2131428233;
        public static int hour = 2131428255;
        public static int imageView1 = 2131428235;
        public static int iv_common_list_divider_line = 2131428227;
        public static int min = 2131428256;
        public static int month = 2131428253;
        public static int now_time = 2131428250;
        public static int pb_footer_progressBar = 2131428228;
        public static int progress_size = 2131428237;
        public static int progress_size_text = 2131428236;
        public static int timePicker1 = 2131428307;
        public static int tv_list_footer_more = 2131428229;
        public static int wheel_layout = 2131428251;
        public static int year = 2131428252;
    }

    public static final class layout {
        public static int mylistview_footer = 2130903190;
        public static int mylistview_head = 2130903191;
        public static int notification_download = 2130903193;
        public static int pop_wheel_date_picker = 2130903197;
        public static int wheel_date_picker = 2130903213;
    }

    public static final class string {
        public static int app_name = 2131230720;
        public static int list_view_footer_tip_more = 2131230724;
        public static int list_view_head_tip_down_refrash = 2131230722;
        public static int list_view_head_tip_up_refrash = 2131230723;
        public static int text_null = 2131230721;
        public static int toast_connection_timeout = 2131230725;
        public static int toast_not_find = 2131230727;
        public static int toast_server_refuse = 2131230726;
    }

    public static final class style {
        public static int AppBaseTheme = 2131296256;
        public static int AppTheme = 2131296257;
        public static int popwin_anim_style = 2131296258;
    }
}
