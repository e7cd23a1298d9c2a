package jp.co.dortalin.TinySlotGame;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int c0=0x7f020000;
        public static final int c1=0x7f020001;
        public static final int c2=0x7f020002;
        public static final int c3=0x7f020003;
        public static final int c4=0x7f020004;
        public static final int icon=0x7f020005;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int bu=0x7f040000;
        public static final int click=0x7f040001;
        public static final int pinpon=0x7f040002;
        public static final int reach=0x7f040003;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
