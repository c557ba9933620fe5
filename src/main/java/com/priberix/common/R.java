package com.priberix.common;

public final class R {

    public static final class id {
        private id() {
        }

        public static final int fill = 2131296397;
        public static final int centerInside = 2131296316;
        public static final int centerCrop = 2131296315;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int progress = 2131230877;
        public static final int common_refresh = 2131230833;
    }

    public static final class attr {
        private attr() {
        }

        public static final int scaleType = 2130969036;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131689525;

    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] TVideoPlayer = { 2130969036 };

        public static final int TVideoPlayer_scaleType = 0;
    }
}
