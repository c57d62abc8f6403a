package com.nortavan.arstore.resources;

public final class R {

    private R() {}

    public static final class raw {
        public static final int big = 2131034112;
        public static final int large = 2131034113;
        public static final int sound = 2131034114;

        private raw() {
        }
    }
}
