package com.kbeanie.imagechooser;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200ee;
        public static final int icon=0x7f0200f4;
        public static final int my_happy_logo_yellow=0x7f020107;
    }
    public static final class string {
        public static final int app_name=0x7f080074;
        public static final int lab_cancel=0x7f080103;
        public static final int lab_capture_video=0x7f080104;
        public static final int lab_choose_from_gallery=0x7f080105;
        public static final int lab_choose_option=0x7f080106;
        public static final int lab_ok=0x7f080107;
        public static final int lab_take_picture=0x7f080108;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b000c;
        public static final int AppTheme=0x7f0b0090;
    }
}
