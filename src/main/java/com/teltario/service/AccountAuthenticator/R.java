package com.teltario.service.AccountAuthenticator;

public final class R {
    public static final class array {
        public static final int country_ids=0x7f060001;
        public static final int country_names=0x7f060000;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int ratatable=0x7f090000;
    }
    public static final class color {
        public static final int background=0x7f070006;
        public static final int error_red=0x7f070003;
        public static final int grey=0x7f070000;
        public static final int hint_grey=0x7f070001;
        public static final int navyblue=0x7f070004;
        public static final int theme_color=0x7f070007;
        public static final int transparent_background=0x7f070005;
        public static final int white=0x7f070002;
        public static final int window_background_color=0x7f070008;
    }
    public static final class dimen {
        public static final int action_bar_default_height=0x7f080000;
    }
    public static final class drawable {
        public static final int asus_back=0x7f020000;
        public static final int asus_checkbox=0x7f020001;
        public static final int asus_ep_btn2_n=0x7f020002;
        public static final int asus_ep_btn_n=0x7f020003;
        public static final int asus_ep_mynet_login_textbox_l=0x7f020004;
        public static final int asus_ep_sign_tutorail=0x7f020005;
        public static final int asus_ep_signin_tutorail=0x7f020006;
        public static final int asus_ep_signin_tutorial=0x7f020007;
        public static final int asus_ic_up=0x7f020008;
        public static final int asus_picture_account=0x7f020009;
        public static final int asus_service2=0x7f02000a;
        public static final int btn_check_off_holo_dark=0x7f02000b;
        public static final int btn_check_on_holo_dark=0x7f02000c;
        public static final int ic_aucloud=0x7f02000d;
        public static final int ic_baidu_netdisk=0x7f02000e;
        public static final int ic_baidu_tabbar_netdisk=0x7f02000f;
        public static final int ic_skydrive=0x7f020010;
        public static final int ic_udinic=0x7f020011;
        public static final int login_account=0x7f020012;
        public static final int login_back=0x7f020013;
        public static final int logo=0x7f020014;
        public static final int mock_startup_bg=0x7f020015;
        public static final int preview_background=0x7f020016;
    }
    public static final class id {
        public static final int article_asus_aws=0x7f0b0018;
        public static final int article_asus_date=0x7f0b0019;
        public static final int check_save=0x7f0b0008;
        public static final int check_show_passwd=0x7f0b0015;
        public static final int confirm_password_edit=0x7f0b0014;
        public static final int confirm_password_view=0x7f0b0013;
        public static final int country_region_spinner=0x7f0b0017;
        public static final int country_region_view=0x7f0b0016;
        public static final int error_dialog_message=0x7f0b0029;
        public static final int error_message=0x7f0b0007;
        public static final int forget_password=0x7f0b0009;
        public static final int loading=0x7f0b000b;
        public static final int login_id_edit=0x7f0b0003;
        public static final int login_id_view=0x7f0b0002;
        public static final int login_password_edit=0x7f0b0005;
        public static final int login_password_view=0x7f0b0004;
        public static final int login_show_passwd=0x7f0b0006;
        public static final int login_ui=0x7f0b0001;
        public static final int msg_content=0x7f0b0025;
        public static final int msg_title=0x7f0b0024;
        public static final int progress_loading=0x7f0b000c;
        public static final int registe_button_ui=0x7f0b000e;
        public static final int registe_id_edit=0x7f0b0010;
        public static final int registe_id_view=0x7f0b000f;
        public static final int registe_password_edit=0x7f0b0012;
        public static final int registe_password_view=0x7f0b0011;
        public static final int registe_ui=0x7f0b000d;
        public static final int register=0x7f0b0027;
        public static final int sd_cancle=0x7f0b001e;
        public static final int sd_error_text=0x7f0b001d;
        public static final int sd_error_ui=0x7f0b001c;
        public static final int sd_loading=0x7f0b0020;
        public static final int sd_try=0x7f0b001f;
        public static final int setup_button_ui=0x7f0b0026;
        public static final int setup_image=0x7f0b0023;
        public static final int setup_title=0x7f0b0022;
        public static final int signIn=0x7f0b0028;
        public static final int sign_cancle=0x7f0b001a;
        public static final int sign_in=0x7f0b000a;
        public static final int sign_up=0x7f0b001b;
        public static final int spinner_item=0x7f0b0021;
        public static final int text1=0x7f0b002a;
        public static final int textViewColorful=0x7f0b0000;
    }
    public static final class layout {
        public static final int alert_dialog=0x7f030000;
        public static final int asus_account_activity=0x7f030001;
        public static final int asus_login_fragment=0x7f030002;
        public static final int asus_register_fragment=0x7f030003;
        public static final int asus_skydrive_auth_activity=0x7f030004;
        public static final int asus_spinner_item=0x7f030005;
        public static final int asus_startup_fragment=0x7f030006;
        public static final int baidu_alert_dialog=0x7f030007;
        public static final int connection_failed=0x7f030008;
        public static final int list_view=0x7f030009;
        public static final int non_support_area=0x7f03000a;
        public static final int signin_error=0x7f03000b;
    }
    public static final class string {
        public static final int action=0x7f05004f;
        public static final int action_add_account=0x7f050001;
        public static final int account_asus=0x7f050004;
        public static final int account_type=0x7f050000;
        public static final int app_name=0x7f050003;
        public static final int article_one=0x7f050022;
        public static final int article_two=0x7f050023;
        public static final int asus_account_create_button=0x7f050028;
        public static final int asus_account_integrate_dialog_content=0x7f050031;
        public static final int asus_account_integrate_dialog_skip=0x7f050032;
        public static final int asus_account_integrate_dialog_title=0x7f050030;
        public static final int asus_account_integrate_dialog_yes=0x7f050033;
        public static final int asus_account_msg_content_1=0x7f050025;
        public static final int asus_account_msg_content_2=0x7f050026;
        public static final int asus_account_msg_content_3=0x7f050027;
        public static final int asus_account_msg_title=0x7f050024;
        public static final int asus_account_only_one_alert=0x7f050044;
        public static final int asus_account_prefc=0x7f050034;
        public static final int asus_account_prefc_advc=0x7f050037;
        public static final int asus_account_prefc_aws=0x7f050035;
        public static final int asus_account_prefc_homebox=0x7f050036;
        public static final int asus_account_registe_country_error=0x7f05002e;
        public static final int asus_account_registe_id_error=0x7f05002d;
        public static final int asus_account_registe_policy_error=0x7f05002f;
        public static final int asus_account_registe_pw_error_1=0x7f05002a;
        public static final int asus_account_registe_pw_error_2=0x7f05002b;
        public static final int asus_account_registe_pw_error_3=0x7f05002c;
        public static final int asus_account_removeaccount_dialog_cancel=0x7f05003a;
        public static final int asus_account_removeaccount_dialog_content=0x7f050039;
        public static final int asus_account_removeaccount_dialog_title=0x7f050038;
        public static final int asus_account_removeaccount_dialog_yes=0x7f05003b;
        public static final int asus_account_signin_button=0x7f050029;
        public static final int asus_flag=0x7f05003d;
        public static final int asus_registe_success_content=0x7f050042;
        public static final int asus_registe_success_title=0x7f050041;
        public static final int asus_response_resultdata=0x7f05003c;
        public static final int asus_skydrive_wifi=0x7f05003e;
        public static final int asus_skydrive_wifi_cancel=0x7f050040;
        public static final int asus_skydrive_wifi_try=0x7f05003f;
        public static final int au_label=0x7f05005e;
        public static final int auth_stop=0x7f05005c;
        public static final int authenticator_failed=0x7f05000b;
        public static final int aws_install_contnet=0x7f050053;
        public static final int aws_install_title=0x7f050052;
        public static final int aws_package=0x7f050002;
        public static final int baidu_alert_info=0x7f05004d;
        public static final int baidu_alert_title=0x7f05004c;
        public static final int baidupcs_account_only_one_alert=0x7f050046;
        public static final int bd_label=0x7f05005a;
        public static final int cancel=0x7f05004b;
        public static final int ceate_one_now=0x7f050006;
        public static final int cloud_device_info=0x7f05005d;
        public static final int confirm=0x7f05004a;
        public static final int confirm_password=0x7f05001a;
        public static final int confirm_password_edit=0x7f05001c;
        public static final int connection_failed=0x7f050011;
        public static final int connection_type=0x7f050062;
        public static final int country_region=0x7f05001d;
        public static final int country_region_select=0x7f05001f;
        public static final int create=0x7f05004e;
        public static final int data_collection_no_msg=0x7f050017;
        public static final int data_collection_participate_msg=0x7f050018;
        public static final int data_collection_yes_msg=0x7f050016;
        public static final int data_usage_tab_ethernet=0x7f05005f;
        public static final int dbx_install_cancle=0x7f050057;
        public static final int dbx_install_contnet=0x7f050055;
        public static final int dbx_install_ok=0x7f050056;
        public static final int dbx_install_title=0x7f050054;
        public static final int dbx_label=0x7f05005b;
        public static final int dialog_sync_all_server_error=0x7f050063;
        public static final int enter_password=0x7f050009;
        public static final int forget_password=0x7f05000a;
        public static final int gpsVerifNo=0x7f050065;
        public static final int gpsVerifYes=0x7f050064;
        public static final int has_asus_account=0x7f050010;
        public static final int integrate_account=0x7f050015;
        public static final int integrate_account_title=0x7f050014;
        public static final int label=0x7f050058;
        public static final int loading=0x7f050061;
        public static final int login_asus_id=0x7f05000d;
        public static final int login_id=0x7f050007;
        public static final int login_label=0x7f050059;
        public static final int market_app_error=0x7f050043;
        public static final int member_id_hint=0x7f050008;
        public static final int no_asus_account=0x7f05000f;
        public static final int no_network=0x7f050047;
        public static final int no_network_info=0x7f050048;
        public static final int onedrive_account_only_one_alert=0x7f050045;
        public static final int password=0x7f050060;
        public static final int regist_asus_id=0x7f05000e;
        public static final int registe_cancle=0x7f050021;
        public static final int registe_id=0x7f050019;
        public static final int registe_password=0x7f05001b;
        public static final int registe_sign_up=0x7f050020;
        public static final int remember_me=0x7f05000c;
        public static final int sd_label=0x7f050051;
        public static final int service_not_available=0x7f050013;
        public static final int settings=0x7f050049;
        public static final int show_passwd=0x7f05001e;
        public static final int signin_failed=0x7f050012;
        public static final int signup_title=0x7f050050;
        public static final int webstorage_asus=0x7f050005;
    }
    public static final class style {
        public static final int ActionBarStyle=0x7f0a0004;
        public static final int AppBaseTheme=0x7f0a0002;
        public static final int AppTheme=0x7f0a0003;
        public static final int Theme_AOLinkLogin=0x7f0a0001;
        public static final int Theme_Guide=0x7f0a0000;
    }
    public static final class xml {
        public static final int asus_authenticator=0x7f040000;
        public static final int asus_preference=0x7f040001;
        public static final int au_authenticator=0x7f040002;
        public static final int baidu_authenticator=0x7f040003;
        public static final int dbx_authenticator=0x7f040004;
        public static final int sd_authenticator=0x7f040005;
    }
}
