package com.melmera.blueradioec.activity;

public final class R {
    private R() {}

    public static final class color {

        private color() {}

        public static int black = 2131099681;

        public static int purple_200 = 2131099848;

        public static int purple_500 = 2131099849;

        public static int purple_700 = 2131099850;

        public static int teal_200 = 2131099863;

        public static int teal_700 = 2131099864;

        public static int white = 2131099871;
    }

    public static final class drawable {

        private drawable() {}

        public static int background = 2131230808;

        public static int banner = 2131230809;

        public static int facebook = 2131230922;

        public static int ic_launcher_background = 2131230936;

        public static int ic_launcher_foreground = 2131230937;

        public static int icon1024x1024 = 2131230944;

        public static int instagram = 2131230945;

        public static int logo = 2131230946;

        public static int logo_blue = 2131230947;

        public static int pausebutton = 2131230980;

        public static int playbutton = 2131230981;

        public static int spotify = 2131230982;

        public static int tiktok = 2131230985;

        public static int twitter = 2131230988;

        public static int web = 2131230989;

        public static int youtube = 2131230990;
    }

    public static final class id {

        private id() {}

        public static int buttonBanner = 2131361868;

        public static int buttonFacebook = 2131361869;

        public static int buttonInstagram = 2131361870;

        public static int buttonPlayPause = 2131361872;

        public static int buttonSpotify = 2131361873;

        public static int buttonTiktok = 2131361874;

        public static int buttonWeb = 2131361875;

        public static int buttonYoutube = 2131361876;

        public static int imageView = 2131362002;

        public static int imageView2 = 2131362003;

        public static int imageViewBackground = 2131362004;

        public static int imageViewLogo = 2131362005;

        public static int layoutBottom = 2131362014;

        public static int progress_bar = 2131362076;
    }

    public static final class layout {

        private layout() {}

        public static int activity_launch_screen = 2131558428;

        public static int activity_main = 2131558429;
    }

    public static final class mipmap {

        private mipmap() {}

        public static int ic_launcher = 2131623936;

        public static int ic_launcher_background = 2131623937;

        public static int ic_launcher_foreground = 2131623938;

        public static int ic_launcher_round = 2131623939;
    }

    public static final class string {

        private string() {}

        public static int app_name = 2131755036;

        public static int channel_desc = 2131755047;

        public static int channel_name = 2131755048;

        public static int default_web_client_id = 2131755077;

        public static int error_message = 2131755080;

        public static int firebase_database_url = 2131755138;

        public static int gcm_defaultSenderId = 2131755139;

        public static int google_api_key = 2131755140;

        public static int google_app_id = 2131755141;

        public static int google_crash_reporting_api_key = 2131755142;

        public static int google_storage_bucket = 2131755143;

        public static int project_id = 2131755197;
    }

    public static final class style {

        private style() {}

        public static int Theme_BlueRadio = 2131820977;
    }
}
