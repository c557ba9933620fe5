package com.priberix.gate;

public final class R {

    public static final class attr {
        public static final int scaleType = 2130969036;

        private attr() {}
    }

    public static final class drawable {

        public static final int common_refresh = 2131230833;

        public static final int progress = 2131230877;

        private drawable() {}
    }

    public static final class id {

        public static final int centerCrop = 2131296315;
        public static final int centerInside = 2131296316;
        public static final int fill = 2131296397;

        private id() {}
    }

    public static final class string {

        public static final int app_name = 2131689525;

        private string() {}
    }

    public static final class styleable {
        public static final int[] TVideoPlayer = { 2130969036 };

        public static final int TVideoPlayer_scaleType = 0;

        private styleable() {}
    }
}
