package com.tormerio.libcommon;

public final class R {
    public static final class string {
        public static final int app_name = 2131492895;
        public static final int facebook_app_id = 2131492939;
    }
}
