package com.jalnenor;

public final class R {
    public static final class layout {

        public static int game_web_vew = com.sylatec.library.R.layout.game_web_vew;
    }

    public final static class id{

        public static int game_web_view = com.sylatec.library.R.id.game_web_view;
    }

    public final static class drawable{
        public static int logo = com.sylatec.library.R.drawable.logo;
    }

    public final static class attr{
        public static int logo = com.sylatec.library.R.attr.logo;
    }
    public final static class anim {
        public static int slide_left_in = com.sylatec.library.R.anim.slide_left_in;
        public static int slide_left_out = com.sylatec.library.R.anim.slide_left_out;
    }

}
