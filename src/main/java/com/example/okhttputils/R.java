package com.example.okhttputils;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f020063;
    }
    public static final class id {
        public static final int action_settings = 0x7f0c00e8;
    }
    public static final class layout {
        public static final int activity_main = 0x7f04001b;
    }
    public static final class menu {
        public static final int main = 0x7f0d0000;
    }
    public static final class string {
        public static final int action_settings = 0x7f060014;
        public static final int app_name = 0x7f060015;
        public static final int hello_world = 0x7f060029;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f080010;
        public static final int activity_vertical_margin = 0x7f080012;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f09000b;

        public static final int AppTheme = 0x7f09008b;
    }
}
