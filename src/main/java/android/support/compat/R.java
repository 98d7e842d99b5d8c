package android.support.compat;

public final class R {

    public static final class color {
        public static final int notification_action_color_filter = 2131099743;
        public static final int notification_icon_bg_color = 2131099744;
        public static final int ripple_material_light = 2131099759;
        public static final int secondary_text_default_material_light = 2131099761;

    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165263;
        public static final int compat_button_inset_vertical_material = 2131165264;
        public static final int compat_button_padding_horizontal_material = 2131165265;
        public static final int compat_button_padding_vertical_material = 2131165266;
        public static final int compat_control_corner_material = 2131165267;
        public static final int notification_action_icon_size = 2131165329;
        public static final int notification_action_text_size = 2131165330;
        public static final int notification_big_circle_margin = 2131165331;
        public static final int notification_content_margin_start = 2131165332;
        public static final int notification_large_icon_height = 2131165333;
        public static final int notification_large_icon_width = 2131165334;
        public static final int notification_main_column_padding_top = 2131165335;
        public static final int notification_media_narrow_margin = 2131165336;
        public static final int notification_right_icon_size = 2131165337;
        public static final int notification_right_side_padding_top = 2131165338;
        public static final int notification_small_icon_background_padding = 2131165339;
        public static final int notification_small_icon_size_as_large = 2131165340;
        public static final int notification_subtext_size = 2131165341;
        public static final int notification_top_pad = 2131165342;
        public static final int notification_top_pad_large_text = 2131165343;

    }

    public static final class drawable {
        public static final int notification_action_background = 2131230842;
        public static final int notification_bg = 2131230843;
        public static final int notification_bg_low = 2131230844;
        public static final int notification_bg_low_normal = 2131230845;
        public static final int notification_bg_low_pressed = 2131230846;
        public static final int notification_bg_normal = 2131230847;
        public static final int notification_bg_normal_pressed = 2131230848;
        public static final int notification_icon_background = 2131230849;
        public static final int notification_template_icon_bg = 2131230850;
        public static final int notification_template_icon_low_bg = 2131230851;
        public static final int notification_tile_bg = 2131230852;
        public static final int notify_panel_notification_icon_bg = 2131230853;

    }

    public static final class id {
        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296273;
        public static final int action_image = 2131296274;
        public static final int action_text = 2131296286;
        public static final int actions = 2131296287;
        public static final int async = 2131296295;
        public static final int blocking = 2131296306;
        public static final int chronometer = 2131296337;
        public static final int forever = 2131296370;
        public static final int icon = 2131296376;
        public static final int icon_group = 2131296377;
        public static final int info = 2131296382;
        public static final int italic = 2131296383;
        public static final int line1 = 2131296404;
        public static final int line3 = 2131296405;
        public static final int normal = 2131296440;
        public static final int notification_background = 2131296441;
        public static final int notification_main_column = 2131296442;
        public static final int notification_main_column_container = 2131296443;
        public static final int right_icon = 2131296457;
        public static final int right_side = 2131296458;
        public static final int text = 2131296510;
        public static final int text2 = 2131296511;
        public static final int time = 2131296517;
        public static final int title = 2131296518;

    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361803;

    }

    public static final class layout {
        public static final int notification_action = 2131427397;
        public static final int notification_action_tombstone = 2131427398;
        public static final int notification_template_custom_big = 2131427405;
        public static final int notification_template_icon_group = 2131427406;
        public static final int notification_template_part_chronometer = 2131427410;
        public static final int notification_template_part_time = 2131427411;

    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131689607;

    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130968738, 2130968739, 2130968740, 2130968741, 2130968742, 2130968743};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{2130968736, 2130968744, 2130968745};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;

    }
}
