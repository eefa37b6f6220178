package com.beltanor.sport.android.appstore;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ic_notification=0x7f020001;
        public static final int splash=0x7f020002;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050003;
        public static final int flurry_api_key=0x7f050006;
        public static final int inapp_public_key=0x7f050001;
        public static final int prefs_name=0x7f050000;
        public static final int purchase_string=0x7f050002;
        public static final int push_project_id=0x7f050004;
        public static final int push_title=0x7f050005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
}
