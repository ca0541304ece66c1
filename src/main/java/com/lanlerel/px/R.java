package com.lanlerel.px;

public final class R
{
    public static final class style
    {
        public static final int GvrDialogTheme = 2131361917;
        public static final int NoSystemUI = 2131361998;
        public static final int UiButton = 2131362066;
        public static final int VrActivityTheme = 2131362067;
    }

    public static final class string
    {
        public static final int back_button_content_description = 2131165247;
        public static final int cancel_button = 2131165248;
        public static final int dialog_button_got_it = 2131165255;
        public static final int dialog_button_open_help_center = 2131165256;
        public static final int dialog_message_incompatible_phone = 2131165257;
        public static final int dialog_message_no_cardboard = 2131165258;
        public static final int dialog_message_setup = 2131165259;
        public static final int dialog_title = 2131165260;
        public static final int dialog_title_incompatible_phone = 2131165261;
        public static final int dialog_title_vr_core_not_enabled = 2131165262;
        public static final int dialog_title_vr_core_not_installed = 2131165263;
        public static final int dialog_title_warning = 2131165264;
        public static final int dialog_vr_core_not_enabled = 2131165265;
        public static final int dialog_vr_core_not_installed = 2131165266;
        public static final int go_to_playstore_button = 2131165270;
        public static final int go_to_vr_listeners_settings_button = 2131165271;
        public static final int gvr_vr_mode_component = 2131165273;
        public static final int no_browser_text = 2131165277;
        public static final int place_your_phone_into_cardboard = 2131165280;
        public static final int place_your_viewer_into_viewer_format = 2131165281;
        public static final int settings_button_content_description = 2131165282;
        public static final int setup_button = 2131165283;
        public static final int switch_viewer_action = 2131165302;
        public static final int switch_viewer_prompt = 2131165303;
    }

    public static final class layout
    {
        public static final int back_button = 2130968602;
        public static final int settings_button = 2130968625;
        public static final int transition_view = 2130968628;
        public static final int ui_layer = 2130968629;
        public static final int ui_layer_with_portrait_support = 2130968630;
    }

    public static final class id
    {
        public static final int back_button = 2131558554;
        public static final int divider = 2131558560;
        public static final int transition_bottom_frame = 2131558558;
        public static final int transition_frame = 2131558553;
        public static final int transition_icon = 2131558556;
        public static final int transition_question_text = 2131558559;
        public static final int transition_switch_action = 2131558561;
        public static final int transition_text = 2131558557;
        public static final int transition_top_frame = 2131558555;
        public static final int ui_alignment_marker = 2131558563;
        public static final int ui_back_button = 2131558562;
        public static final int ui_settings_button = 2131558564;
    }

    public static final class drawable
    {
        public static final int quantum_ic_close_white_24 = 2130837650;
        public static final int quantum_ic_settings_white_24 = 2130837651;
        public static final int rippleable = 2130837652;
        public static final int transition = 2130837657;
    }

    public static final class dimen
    {
        public static final int alignment_marker_height = 2131296324;
        public static final int alignment_marker_thickness = 2131296325;
        public static final int transition_bottom_bar_height = 2131296273;
    }

    public static final class color
    {
        public static final int alignment_marker_color = 2131492870;
        public static final int white_transparent = 2131492954;
    }
}
