package com.dm.zbar.android.scanner;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837721;
    }
    public static final class string {
        public static final int app_name = 2131034112;
    }
}
