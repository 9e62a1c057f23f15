package com.alrinia.carlauncher;

/**
 * R class providing references to the app's resources.
 * In an Android project, this is auto-generated at build time.
 */
public final class R {
    private R() {}

    public static final class font {
        private font() {}
        public static int dancing_script = 0x7f050000;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f040007;
        public static int ic_launcher_foreground = 0x7f040008;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0a0001;
    }

    public static final class style {
        private style() {}
        public static int Theme_CarLauncher = 0x7f0b000a;
    }
}
