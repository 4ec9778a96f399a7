package com.cyrarex.bucket;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 0x7f0200f1;
    }

    public static final class layout {
        public static final int bucket = 0x7f030015;
    }

    public static final class string {
        public static final int hello = 0x7f080057;
        public static final int app_name = 0x7f080058;
    }
}
