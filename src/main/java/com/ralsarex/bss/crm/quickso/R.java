package com.ralsarex.bss.crm.quickso;

public final class R {

    public static final class anim {
        public static final int scale_animation = 2130968576;
        public static final int scale_reduce_animation = 2130968577;
        public static final int shap = 2130968578;
        public static final int translate_animation = 2130968579;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int possible_result_points = 2131099652;
        public static final int result_view = 2131099651;
        public static final int transparent = 2131099653;
        public static final int viewfinder_frame = 2131099648;
        public static final int viewfinder_laser = 2131099649;
        public static final int viewfinder_mask = 2131099650;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }

    public static final class drawable {
        public static final int focus_9 = 2130837504;
        public static final int focus_a = 2130837505;
        public static final int frame = 2130837506;
        public static final int hand = 2130837507;
        public static final int ic_launch_phone = 2130837508;
        public static final int ic_launcher = 2130837509;
        public static final int quickso_launcher = 2130837510;
        public static final int resultback2 = 2130837511;
        public static final int scal_button = 2130837512;
        public static final int scanning = 2130837513;
        public static final int scanning_1 = 2130837514;
        public static final int strip_green = 2130837515;
        public static final int zoom = 2130837516;
    }

    public static final class id {
        public static final int action_settings = 2131230746;
        public static final int auto_focus = 2131230720;
        public static final int border_imageView = 2131230736;
        public static final int btnBreak = 2131230744;
        public static final int btnIdc = 2131230741;
        public static final int btnOpenCam = 2131230739;
        public static final int btnOpenCamBack = 2131230745;
        public static final int btnRedo = 2131230740;
        public static final int button = 2131230732;
        public static final int decode = 2131230721;
        public static final int decode_failed = 2131230722;
        public static final int decode_succeeded = 2131230723;
        public static final int encode_failed = 2131230724;
        public static final int encode_succeeded = 2131230725;
        public static final int hand_imageView = 2131230735;
        public static final int idcard_image_view = 2131230737;
        public static final int imgView = 2131230743;
        public static final int imgview = 2131230750;
        public static final int launch_product_query = 2131230726;
        public static final int mySurfaceView = 2131230734;
        public static final int parent = 2131230733;
        public static final int photo_logo = 2131230749;
        public static final int preview_view = 2131230747;
        public static final int progressBar = 2131230753;
        public static final int quit = 2131230727;
        public static final int restart_preview = 2131230728;
        public static final int resultText = 2131230742;
        public static final int return_scan_result = 2131230729;
        public static final int scan_imageView = 2131230738;
        public static final int search_book_contents_failed = 2131230730;
        public static final int search_book_contents_succeeded = 2131230731;
        public static final int shape = 2131230751;
        public static final int strip = 2131230752;
        public static final int text = 2131230754;
        public static final int viewfinder_view = 2131230748;
        public static final int webview = 2131230755;
    }

    public static final class layout {
        public static final int activity_ist_ocr_demo = 2130903040;
        public static final int activity_main = 2130903041;
        public static final int barcode_scanner = 2130903042;
        public static final int camera = 2130903043;
        public static final int idcardbean = 2130903044;
        public static final int pricamera = 2130903045;
        public static final int webview_quickso = 2130903046;
    }

    public static final class menu {
        public static final int ist_ocr_demo = 2131427328;
        public static final int main = 2131427329;
    }

    public static final class raw {
        public static final int beep = 2131034112;
    }

    public static final class string {
        public static final int action_settings = 2131296261;
        public static final int app_name = 2131296256;
        public static final int company_name = 2131296267;
        public static final int const_pad_version = 2131296260;
        public static final int cut_image = 2131296259;
        public static final int distinguish = 2131296258;
        public static final int hello_world = 2131296262;
        public static final int imgview = 2131296257;
        public static final int ocr_file_dir = 2131296266;
        public static final int ocr_key = 2131296265;
        public static final int update_app_url = 2131296264;
        public static final int web_url = 2131296263;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
    }
}
