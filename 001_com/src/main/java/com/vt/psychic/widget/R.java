package com.vt.psychic.widget;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int hoverPsychicEnable = 0x7f040179;
        public static final int hoverToFocus = 0x7f04017a;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] HiPsychicWidget = { 0x7f040179, 0x7f04017a };
        public static final int HiPsychicWidget_hoverPsychicEnable = 0;
        public static final int HiPsychicWidget_hoverToFocus = 1;
    }
}
