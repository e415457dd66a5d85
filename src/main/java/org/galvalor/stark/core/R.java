package org.galvalor.stark.core;

public final class R {
    public static final class layout {
        public static int stark_native_interstitial_layout = com.sylatec.library.R.layout.stark_native_interstitial_layout;
    }

    public static final class id {
        public static int native_root_view = com.sylatec.library.R.id.native_root_view;
        public static int button_close = com.sylatec.library.R.id.button_close;
        public static int button_install = com.sylatec.library.R.id.button_install;
        public static int ad_choice = com.sylatec.library.R.id.ad_choice;
        public static int textview_title = com.sylatec.library.R.id.textview_title;
        public static int textview_summary = com.sylatec.library.R.id.textview_summary;
        public static int imageView_icon = com.sylatec.library.R.id.imageView_icon;
        public static int imageView_mediaview_banner = com.sylatec.library.R.id.imageView_mediaview_banner;
    }
}
