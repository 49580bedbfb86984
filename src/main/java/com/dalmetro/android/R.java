package com.dalmetro.android;

public final class R {
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int button_done=0x7f06001b;
        public static final int media_type_audio=0x7f06000d;
        public static final int media_type_image=0x7f06000c;
        public static final int media_type_other=0x7f06000f;
        public static final int media_type_video=0x7f06000e;
        public static final int menu_button_camera_photo=0x7f06001e;
        public static final int menu_button_camera_video=0x7f06001f;
        public static final int menu_button_mediaselector=0x7f06001c;
        public static final int menu_button_send_notification=0x7f060020;
        public static final int menu_button_trimmer=0x7f06001d;
        public static final int option_filter=0x7f060012;
        public static final int option_refresh=0x7f060013;
        public static final int option_show_audio=0x7f06001a;
        public static final int option_show_images=0x7f060019;
        public static final int option_show_videos=0x7f060018;
        public static final int option_sort=0x7f060011;
        public static final int option_sort_by_date=0x7f060017;
        public static final int option_sort_by_name=0x7f060014;
        public static final int option_sort_by_size=0x7f060016;
        public static final int option_sort_by_type=0x7f060015;
        public static final int progress_dialog_title=0x7f06000a;
        public static final int sort=0x7f060010;
        public static final int trimmer_button_share=0x7f060022;
        public static final int trimmer_button_upload=0x7f060021;
        public static final int trimmer_header=0x7f060026;
        public static final int upload_activity_no_media=0x7f060004;
        public static final int upload_activity_show_audio=0x7f060002;
        public static final int upload_activity_show_images=0x7f060001;
        public static final int upload_activity_show_video=0x7f060003;
        public static final int upload_cancel=0x7f060027;
        public static final int upload_cancelAll=0x7f060028;
        public static final int upload_file_message_cancelled=0x7f060009;
        public static final int upload_file_message_failed=0x7f060008;
        public static final int upload_file_message_finished=0x7f060007;
        public static final int upload_file_message_pending=0x7f060005;
        public static final int upload_file_message_uploading=0x7f060006;
        public static final int upload_header=0x7f060023;
        public static final int upload_header_multiple=0x7f060025;
        public static final int upload_header_single=0x7f060024;
        public static final int upload_progress_dialog_text=0x7f06000b;
    }
    public static final class raw {
        public static final int test=0x7f050000;
    }
    public static final class menu {
        public static final int selector_options=0x7f070000;
    }
    public static final class layout {
        public static final int component_menu=0x7f030000;
        public static final int grid_item_upload=0x7f030001;
        public static final int list_item_notification=0x7f030002;
        public static final int list_item_upload=0x7f030003;
        public static final int trimmer_activity=0x7f030004;
        public static final int upload_activity=0x7f030005;
        public static final int upload_notification=0x7f030006;
    }
    public static final class id {
        public static final int menu_button_mediaselector=0x7f080000;
        public static final int menu_button_trimmer=0x7f080001;
        public static final int menu_button_camera_photo=0x7f080002;
        public static final int menu_button_camera_video=0x7f080003;
        public static final int menu_button_send_notification=0x7f080004;
        public static final int upload_img_container=0x7f080005;
        public static final int upload_file_icon=0x7f080006;
        public static final int overlay=0x7f080007;
        public static final int checked_icon=0x7f080008;
        public static final int titletext=0x7f080009;
        public static final int item_background=0x7f08000a;
        public static final int item_type_icon=0x7f08000b;
        public static final int infotext=0x7f08000c;
        public static final int status_icon=0x7f08000d;
        public static final int notification_button_group=0x7f08000e;
        public static final int button_cancel=0x7f08000f;
        public static final int button_cancel_disabled=0x7f080010;
        public static final int status_text=0x7f080011;
        public static final int status_progress=0x7f080012;
        public static final int upload_checkbox=0x7f080013;
        public static final int upload_file_message=0x7f080014;
        public static final int upload_progress_bar=0x7f080015;
        public static final int upload_button_select_and_go=0x7f080016;
        public static final int trimmer_button_container=0x7f080017;
        public static final int trimmer_preview_container=0x7f080018;
        public static final int trimmer_video_view=0x7f080019;
        public static final int trimmer_duration_text=0x7f08001a;
        public static final int trimmer_button_play=0x7f08001b;
        public static final int trimmer_image_view=0x7f08001c;
        public static final int trimmer_bar_container=0x7f08001d;
        public static final int upload_menu_bar=0x7f08001e;
        public static final int upload_selection_status=0x7f08001f;
        public static final int button_done=0x7f080020;
        public static final int gridview=0x7f080021;
        public static final int option_refresh=0x7f080022;
        public static final int option_sort=0x7f080023;
        public static final int option_sort_by_name=0x7f080024;
        public static final int option_sort_by_date=0x7f080025;
        public static final int option_sort_by_type=0x7f080026;
        public static final int option_sort_by_size=0x7f080027;
        public static final int option_filter=0x7f080028;
        public static final int option_show_images=0x7f080029;
        public static final int option_show_videos=0x7f08002a;
        public static final int option_show_audio=0x7f08002b;
    }
    public static final class drawable {
        public static final int bg_sound=0x7f020000;
        public static final int check_checked_up=0x7f020001;
        public static final int ic_menu_forward=0x7f020002;
        public static final int ic_menu_refresh=0x7f020003;
        public static final int ic_menu_sort_by_size=0x7f020004;
        public static final int ic_menu_view=0x7f020005;
        public static final int icon_image=0x7f020006;
        public static final int icon_sound=0x7f020007;
        public static final int icon_sounds=0x7f020008;
        public static final int icon_video=0x7f020009;
        public static final int logo=0x7f02000a;
        public static final int music=0x7f02000b;
        public static final int photo=0x7f02000c;
        public static final int play2=0x7f02000d;
        public static final int rounded_shape=0x7f02000e;
        public static final int t2_left_down=0x7f02000f;
        public static final int t2_left_up=0x7f020010;
        public static final int t2_right_down=0x7f020011;
        public static final int t2_right_up=0x7f020012;
        public static final int video=0x7f020013;
    }
    public static final class attr {
    }
    public static final class anim {
        public static final int fade_in=0x7f040000;
    }
}
