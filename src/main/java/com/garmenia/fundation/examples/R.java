package com.garmenia.fundation.examples;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020197;
    }
    public static final class id {
    }
    public static final class layout {
        public static final int main=0x7f0300f1;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
    }
}
