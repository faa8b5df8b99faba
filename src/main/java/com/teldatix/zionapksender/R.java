package com.teldatix.zionapksender;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bluetooth=0x7f020000;
        public static final int bluetooth_icon=0x7f020001;
        public static final int clear=0x7f020002;
        public static final int gradient_bg=0x7f020003;
        public static final int gradient_bg_hover=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int image_bg=0x7f020006;
        public static final int info=0x7f020007;
        public static final int list_selector=0x7f020008;
        public static final int search=0x7f020009;
        public static final int share=0x7f02000a;
    }
    public static final class id {
        public static final int about=0x7f08001d;
        public static final int action_search=0x7f08001b;
        public static final int and_version=0x7f08000e;
        public static final int andversion=0x7f08000f;
        public static final int apk=0x7f080002;
        public static final int applabel=0x7f080003;
        public static final int btn_number_data=0x7f08001a;
        public static final int clear=0x7f08001c;
        public static final int desc=0x7f080019;
        public static final int features=0x7f080008;
        public static final int imageView1=0x7f080017;
        public static final int info_text=0x7f080000;
        public static final int insdate=0x7f080011;
        public static final int installed=0x7f080010;
        public static final int last_modify=0x7f080013;
        public static final int legal_text=0x7f080001;
        public static final int linear_layout_main=0x7f080014;
        public static final int list_data=0x7f080015;
        public static final int modified=0x7f080012;
        public static final int pack_name=0x7f080004;
        public static final int package_name=0x7f080005;
        public static final int path=0x7f08000d;
        public static final int path_info=0x7f08000c;
        public static final int permissions=0x7f08000a;
        public static final int req_feature=0x7f080009;
        public static final int req_permission=0x7f08000b;
        public static final int thumbnail=0x7f080016;
        public static final int title=0x7f080018;
        public static final int version=0x7f080006;
        public static final int version_name=0x7f080007;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int apkinfo=0x7f030001;
        public static final int main=0x7f030002;
        public static final int single_list_item=0x7f030003;
    }
    public static final class menu {
        public static final int activity_main_actions=0x7f070000;
    }
    public static final class raw {
        public static final int info=0x7f040000;
        public static final int legal=0x7f040001;
    }
    public static final class string {
        public static final int apkname=0x7f050003;
        public static final int app_name=0x7f050000;
        public static final int appicon=0x7f050002;
        public static final int appsize=0x7f05000a;
        public static final int features=0x7f050006;
        public static final int installed=0x7f05000b;
        public static final int modified=0x7f05000c;
        public static final int package_name=0x7f050004;
        public static final int path_info=0x7f050009;
        public static final int permissions=0x7f050007;
        public static final int req_version=0x7f050008;
        public static final int title_activity_apk_list=0x7f050001;
        public static final int version=0x7f050005;
    }
    public static final class style {
        public static final int ActionBarStyle=0x7f060003;
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int CustomDialogTheme=0x7f060002;
        public static final int ShopTextAppearance=0x7f060004;
    }
}
