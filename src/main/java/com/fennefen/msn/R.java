package com.fennefen.msn;

public final class R {
    public static final class string { public static final int app_name = 0x7f040000; }
    public static final class raw {
        public static final int afternoon = 0x7f030000;
        public static final int begin = 0x7f030001;
        public static final int dialog = 0x7f030002;
        public static final int evening = 0x7f030003;
        public static final int goodbye = 0x7f030004;
        public static final int morning = 0x7f030005;
        public static final int tileselect = 0x7f030006;
    }
    public static final class mipmap { public static final int ic_launcher = 0x7f020000; }
    public static final class drawable {
        public static final int msn_butterfly = 0x7f010000;
        public static final int msn_logon_bg = 0x7f010001;
        public static final int msn_rail_bfly = 0x7f010002;
        public static final int msn_rail_top = 0x7f010003;
        public static final int msn_tile_0 = 0x7f010004;
        public static final int msn_tile_1 = 0x7f010005;
        public static final int msn_tile_10 = 0x7f010006;
        public static final int msn_tile_11 = 0x7f010007;
        public static final int msn_tile_12 = 0x7f010008;
        public static final int msn_tile_2 = 0x7f010009;
        public static final int msn_tile_3 = 0x7f01000a;
        public static final int msn_tile_4 = 0x7f01000b;
        public static final int msn_tile_5 = 0x7f01000c;
        public static final int msn_tile_6 = 0x7f01000d;
        public static final int msn_tile_7 = 0x7f01000e;
        public static final int msn_tile_8 = 0x7f01000f;
        public static final int msn_tile_9 = 0x7f010010;
        public static final int msn_title_bg = 0x7f010011;
        public static final int msn_title_tile = 0x7f010012;
        public static final int msn_toolbar = 0x7f010013;
    }
}
