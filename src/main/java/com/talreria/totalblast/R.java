package com.talreria.totalblast;

/** Application resource ID reference.
 */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200a6;
    }
    public static final class id {
    }
    public static final class layout {
        public static final int game_screen=0x7f030038;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
    }
}
