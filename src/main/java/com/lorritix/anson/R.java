package com.lorritix.anson;

public final class R {
    public static final class anim {
        public static final int fade_in = 2131034123;
        public static final int push_down_in = 2131034131;
        public static final int push_down_out = 2131034132;
        public static final int push_up_in = 2131034133;
        public static final int push_up_out = 2131034134;
        public static final int slide_bottom_in = 2131034135;
        public static final int slide_left_in = 2131034140;
        public static final int slide_left_out = 2131034141;
        public static final int slide_right_in = 2131034144;
        public static final int slide_right_out = 2131034145;
        public static final int slide_top_out = 2131034148;
    }

    public static final class attr {
        public static final int animate = 2130772247;
        public static final int borderWidths = 2130772242;
        public static final int cardBackgroundColor = 2130772223;
        public static final int cardCornerRadius = 2130772224;
        public static final int cardElevation = 2130772225;
        public static final int cardMaxElevation = 2130772226;
        public static final int cardPreventCornerOverlap = 2130772228;
        public static final int cardUseCompatPadding = 2130772227;
        public static final int contentPadding = 2130772229;
        public static final int contentPaddingBottom = 2130772233;
        public static final int contentPaddingLeft = 2130772230;
        public static final int contentPaddingRight = 2130772231;
        public static final int contentPaddingTop = 2130772232;
        public static final int filterAlphaVector = 2130772240;
        public static final int filterBlueVector = 2130772239;
        public static final int filterBrightnessVector = 2130772241;
        public static final int filterGreenVector = 2130772238;
        public static final int filterRedVector = 2130772237;
        public static final int offBorderColor = 2130772243;
        public static final int offColor = 2130772244;
        public static final int onColor = 2130772245;
        public static final int shadowEndColor = 2130772235;
        public static final int shadowSize = 2130772236;
        public static final int shadowStartColor = 2130772234;
        public static final int spotColor = 2130772246;
        public static final int src = 2130772248;
    }

    public static final class color {
        public static final int ab__gray_light = 2131427393;
        public static final int cardview_dark_background = 2131427395;
        public static final int cardview_light_background = 2131427394;
        public static final int cardview_shadow_end_color = 2131427397;
        public static final int cardview_shadow_start_color = 2131427396;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165304;
        public static final int cardview_compat_inset_shadow = 2131165303;
        public static final int cardview_default_elevation = 2131165302;
        public static final int cardview_default_radius = 2131165301;
        public static final int cardview_shadow_size = 2131165300;
    }

    public static final class drawable {
        public static final int ab__shape_corners_black = 2130837505;
        public static final int ic_launcher = 2130837647;
        public static final int selector_bg_sheet_corner_all = 2130837918;
        public static final int selector_bg_sheet_item = 2130837919;
        public static final int shape_corners_gray_corner_all = 2130837922;
        public static final int shape_corners_white_corner_all = 2130837923;
        public static final int shape_corners_white_corner_top_lr = 2130837924;
    }

    public static final class id {
        public static final int ab_drop_menu_item_title = 2131230866;
        public static final int ab_drop_menu_lv = 2131230865;
        public static final int ab_horizontial_edit_menu_items_view = 2131230867;
        public static final int ab_sheet_cancel_tv = 2131230870;
        public static final int ab_sheet_item_title_tv = 2131230871;
        public static final int ab_sheet_lv = 2131230869;
        public static final int ab_sheet_title_tv = 2131230868;
        public static final int ab__id_adapter_child_position = 2131230736;
        public static final int ab__id_adapter_group_position = 2131230735;
        public static final int ab__id_adapter_item_position = 2131230737;
        public static final int ab__id_adapter_item_type_render = 2131230738;
        public static final int ids_adapter_on_adapter_click_listener = 2131230734;
        public static final int gridview = 2131230720;
        public static final int webview = 2131230721;
        public static final int about_version_code = 2131230739;
        public static final int split = 2131230740;
        public static final int view_height = 2131230732;
        public static final int view_width = 2131230733;
    }

    public static final class layout {
        public static final int ab_drop_menu = 2130968577;
        public static final int ab_drop_menu_item = 2130968578;
        public static final int ab_horizontial_edit_menu = 2130968579;
        public static final int ab_sheet = 2130968580;
        public static final int ab_sheet_item = 2130968581;
        public static final int activity_main = 2130968615;
    }

    public static final class string {
        public static final int app_name = 2131296288;
        public static final int tag_fragment_tab_click_only = 2131296289;
    }

    public static final class style {
        public static final int animDialogPushDown = 2131558716;
        public static final int animDialogPushUp = 2131558715;
        public static final int AppBaseTheme = 2131558721;
        public static final int CardView = 2131558718;
        public static final int CardView_Dark = 2131558720;
        public static final int CardView_Light = 2131558719;
        public static final int customDialogStyle = 2131558714;
        public static final int LoadingDialogStyle = 2131558717;
    }

    public static final class styleable {
        public static final int[] CardView = {2130772223, 2130772224, 2130772225, 2130772226, 2130772227, 2130772228, 2130772229, 2130772230, 2130772231, 2130772232, 2130772233, 2130772234, 2130772235, 2130772236};
        public static final int CardView_cardBackgroundColor = 0;
        public static final int CardView_cardCornerRadius = 1;
        public static final int CardView_cardElevation = 2;
        public static final int CardView_cardMaxElevation = 3;
        public static final int CardView_cardPreventCornerOverlap = 5;
        public static final int CardView_cardUseCompatPadding = 4;
        public static final int CardView_contentPadding = 6;
        public static final int CardView_contentPaddingBottom = 10;
        public static final int CardView_contentPaddingLeft = 7;
        public static final int CardView_contentPaddingRight = 8;
        public static final int CardView_contentPaddingTop = 9;
        public static final int CardView_shadowEndColor = 12;
        public static final int CardView_shadowSize = 13;
        public static final int CardView_shadowStartColor = 11;
        public static final int[] ColorFilterImageButton = {2130772237, 2130772238, 2130772239, 2130772240, 2130772241};
        public static final int ColorFilterImageButton_filterAlphaVector = 3;
        public static final int ColorFilterImageButton_filterBlueVector = 2;
        public static final int ColorFilterImageButton_filterBrightnessVector = 4;
        public static final int ColorFilterImageButton_filterGreenVector = 1;
        public static final int ColorFilterImageButton_filterRedVector = 0;
        public static final int[] GifView = {2130772248, 2130772309};
        public static final int GifView_src = 0;
        public static final int[] ToggleButton = {2130772242, 2130772243, 2130772244, 2130772245, 2130772246, 2130772247};
        public static final int ToggleButton_animate = 5;
        public static final int ToggleButton_borderWidths = 0;
        public static final int ToggleButton_offBorderColor = 1;
        public static final int ToggleButton_offColor = 2;
        public static final int ToggleButton_onColor = 3;
        public static final int ToggleButton_spotColor = 4;
    }
}
