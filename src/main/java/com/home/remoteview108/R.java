package com.home.remoteview108;

public final class R {
    private R() {}
    public static final class id {
        public static int btnExit = 0x7f010000;
        public static int btnGo   = 0x7f010001;
        public static int etUrl   = 0x7f010002;
        public static int gear    = 0x7f010003;
        public static int panel   = 0x7f010004;
        public static int web     = 0x7f010005;
        public static int tvcur   = 0x7f010006;
        private id() {}
    }
    public static final class layout {
        public static int activity_main = 0x7f020000;
        private layout() {}
    }
    public static final class string {
        public static int app_name = 0x7f030000;
        private string() {}
    }
}
