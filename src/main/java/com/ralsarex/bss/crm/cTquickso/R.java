package com.ralsarex.bss.crm.cTquickso;

public final class R {
    public static final class anim {
        public static final int scale_animation=0x7f040000;
        public static final int scale_reduce_animation=0x7f040001;
        public static final int shap=0x7f040002;
        public static final int translate_animation=0x7f040003;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int possible_result_points=0x7f060004;
        public static final int result_view=0x7f060003;
        public static final int transparent=0x7f060005;
        public static final int viewfinder_frame=0x7f060000;
        public static final int viewfinder_laser=0x7f060001;
        public static final int viewfinder_mask=0x7f060002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int focus_9=0x7f020000;
        public static final int focus_a=0x7f020001;
        public static final int frame=0x7f020002;
        public static final int hand=0x7f020003;
        public static final int ic_launch_phone=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int quickso_launcher=0x7f020006;
        public static final int resultback2=0x7f020007;
        public static final int scal_button=0x7f020008;
        public static final int scanning=0x7f020009;
        public static final int scanning_1=0x7f02000a;
        public static final int strip_green=0x7f02000b;
        public static final int zoom=0x7f02000c;
    }
    public static final class id {
        public static final int action_settings=0x7f08001a;
        public static final int auto_focus=0x7f080000;
        public static final int border_imageView=0x7f080010;
        public static final int btnBreak=0x7f080018;
        public static final int btnIdc=0x7f080015;
        public static final int btnOpenCam=0x7f080013;
        public static final int btnOpenCamBack=0x7f080019;
        public static final int btnRedo=0x7f080014;
        public static final int button=0x7f08000c;
        public static final int decode=0x7f080001;
        public static final int decode_failed=0x7f080002;
        public static final int decode_succeeded=0x7f080003;
        public static final int encode_failed=0x7f080004;
        public static final int encode_succeeded=0x7f080005;
        public static final int hand_imageView=0x7f08000f;
        public static final int idcard_image_view=0x7f080011;
        public static final int imgView=0x7f080017;
        public static final int imgview=0x7f08001e;
        public static final int launch_product_query=0x7f080006;
        public static final int mySurfaceView=0x7f08000e;
        public static final int parent=0x7f08000d;
        public static final int photo_logo=0x7f08001d;
        public static final int preview_view=0x7f08001b;
        public static final int progressBar=0x7f080021;
        public static final int quit=0x7f080007;
        public static final int restart_preview=0x7f080008;
        public static final int resultText=0x7f080016;
        public static final int return_scan_result=0x7f080009;
        public static final int scan_imageView=0x7f080012;
        public static final int search_book_contents_failed=0x7f08000a;
        public static final int search_book_contents_succeeded=0x7f08000b;
        public static final int shape=0x7f08001f;
        public static final int strip=0x7f080020;
        public static final int text=0x7f080022;
        public static final int viewfinder_view=0x7f08001c;
        public static final int webview=0x7f080023;
    }
    public static final class layout {
        public static final int activity_ist_ocr_demo=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int barcode_scanner=0x7f030002;
        public static final int camera=0x7f030003;
        public static final int idcardbean=0x7f030004;
        public static final int pricamera=0x7f030005;
        public static final int webview_quickso=0x7f030006;
    }
    public static final class menu {
        public static final int ist_ocr_demo=0x7f0b0000;
        public static final int main=0x7f0b0001;
    }
    public static final class raw {
        public static final int beep=0x7f050000;
    }
    public static final class string {
        public static final int action_settings=0x7f090005;
        public static final int app_name=0x7f090000;
        public static final int company_name=0x7f09000b;
        public static final int const_pad_version=0x7f090004;
        public static final int cut_image=0x7f090003;
        public static final int distinguish=0x7f090002;
        public static final int hello_world=0x7f090006;
        public static final int imgview=0x7f090001;
        public static final int ocr_file_dir=0x7f09000a;
        public static final int ocr_key=0x7f090009;
        public static final int update_app_url=0x7f090008;
        public static final int web_url=0x7f090007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
}
