package com.google.android.gms;

public final class R {
    /**
     * Android drawable resource IDs. Each value must match the ID the resource compiler gave that
     * drawable in the app's resource table. A hand-edited number makes the name resolve to another
     * image, or to none.
     */
    public static final class drawable {
        /**
         * These are compile-time constants, so Java copies them into calling classes. After any
         * change, recompile the callers too, or they keep the old IDs.
         */
        public static final int common_signin_btn_icon_dark = 2130837628;
        public static final int common_signin_btn_icon_disabled_dark = 2130837629;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837630;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837631;
        public static final int common_signin_btn_icon_disabled_light = 2130837632;
        public static final int common_signin_btn_icon_focus_dark = 2130837633;
        public static final int common_signin_btn_icon_focus_light = 2130837634;
        public static final int common_signin_btn_icon_light = 2130837635;
        public static final int common_signin_btn_icon_normal_dark = 2130837636;
        public static final int common_signin_btn_icon_normal_light = 2130837637;
        public static final int common_signin_btn_icon_pressed_dark = 2130837638;
        public static final int common_signin_btn_icon_pressed_light = 2130837639;
        public static final int common_signin_btn_text_dark = 2130837640;
        public static final int common_signin_btn_text_disabled_dark = 2130837641;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837642;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837643;
        public static final int common_signin_btn_text_disabled_light = 2130837644;
        public static final int common_signin_btn_text_focus_dark = 2130837645;
        public static final int common_signin_btn_text_focus_light = 2130837646;
        public static final int common_signin_btn_text_light = 2130837647;
        public static final int common_signin_btn_text_normal_dark = 2130837648;
        public static final int common_signin_btn_text_normal_light = 2130837649;
        public static final int common_signin_btn_text_pressed_dark = 2130837650;
        public static final int common_signin_btn_text_pressed_light = 2130837651;
        public static final int ic_plusone_medium_off_client = 2130837705;
        public static final int ic_plusone_small_off_client = 2130837706;
        public static final int ic_plusone_standard_off_client = 2130837707;
        public static final int ic_plusone_tall_off_client = 2130837708;
        public static final int powered_by_google_dark = 2130837739;
        public static final int powered_by_google_light = 2130837740;
    }
}
