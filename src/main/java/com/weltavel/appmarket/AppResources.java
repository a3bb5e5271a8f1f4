package com.weltavel.appmarket;

/**
 * Names for generated resource values that the code reads through this holder.
 */
public final class AppResources {

    public static final class ViewIds {
        public static final int banner = R.id.banner;
        public static final int btn_package = R.id.btn_package;
        public static final int btn_package_tv = R.id.btn_package_tv;
        public static final int btn_submit = R.id.btn_submit;
        public static final int cv_apk_list = R.id.cv_apk_list;
        public static final int cv_apk_un_list = R.id.cv_apk_un_list;
        public static final int cv_download_list = R.id.cv_download_list;
        public static final int cv_guess = R.id.cv_guess;
        public static final int cv_home_app_list = R.id.cv_home_app_list;
        public static final int cv_home_option = R.id.cv_home_option;
        public static final int cwv_content = R.id.cwv_content;
        public static final int et_titleBar_search = R.id.et_titleBar_search;
        public static final int ftv_introduce = R.id.ftv_introduce;
        public static final int include_empty = R.id.include_empty;
        public static final int iv_advert_close = R.id.iv_advert_close;
        public static final int iv_advert_img = R.id.iv_advert_img;
        public static final int iv_close = R.id.iv_close;
        public static final int iv_empty_img = R.id.iv_empty_img;
        public static final int iv_history_trash = R.id.iv_history_trash;
        public static final int iv_icon = R.id.iv_icon;
        public static final int iv_launch_img = R.id.iv_launch_img;
        public static final int iv_titleBar_left = R.id.iv_titleBar_left;
        public static final int iv_titleBar_right_option_download = R.id.iv_titleBar_right_option_download;
        public static final int iv_titleBar_right_option_follow = R.id.iv_titleBar_right_option_follow;
        public static final int iv_titleBar_right_option_more = R.id.iv_titleBar_right_option_more;
        public static final int iv_titleBar_right_option_search = R.id.iv_titleBar_right_option_search;
        public static final int ll_download = R.id.ll_download;
        public static final int ll_history = R.id.ll_history;
        public static final int ll_hot = R.id.ll_hot;
        public static final int ll_recommend = R.id.ll_recommend;
        public static final int ll_relevant = R.id.ll_relevant;
        public static final int ll_tel = R.id.ll_tel;
        public static final int ll_titleBar_right_option = R.id.ll_titleBar_right_option;
        public static final int nsv_main = R.id.nsv_main;
        public static final int quit_root = R.id.quit_root;
        public static final int recyclerView = R.id.recyclerView;
        public static final int refreshLayout = R.id.refreshLayout;
        public static final int rl_apk_delete = R.id.rl_apk_delete;
        public static final int rl_bottom_option = R.id.rl_bottom_option;
        public static final int rl_launch_countDown = R.id.rl_launch_countDown;
        public static final int rv_apk_list = R.id.rv_apk_list;
        public static final int rv_apk_un_list = R.id.rv_apk_un_list;
        public static final int rv_download_list = R.id.rv_download_list;
        public static final int rv_guess = R.id.rv_guess;
        public static final int rv_home_app = R.id.rv_home_app;
        public static final int rv_home_app_list = R.id.rv_home_app_list;
        public static final int rv_home_option = R.id.rv_home_option;
        public static final int rv_hot_list = R.id.rv_hot_list;
        public static final int rv_list = R.id.rv_list;
        public static final int rv_list_download = R.id.rv_list_download;
        public static final int rv_list_img = R.id.rv_list_img;
        public static final int rv_list_package = R.id.rv_list_package;
        public static final int rv_list_recommend = R.id.rv_list_recommend;
        public static final int rv_select_list = R.id.rv_select_list;
        public static final int tcl_history_tag = R.id.tcl_history_tag;
        public static final int tcl_recommend_tag = R.id.tcl_recommend_tag;
        public static final int tv_about_versionName = R.id.tv_about_versionName;
        public static final int tv_apk_check = R.id.tv_apk_check;
        public static final int tv_apk_title = R.id.tv_apk_title;
        public static final int tv_apk_un_check = R.id.tv_apk_un_check;
        public static final int tv_apk_un_title = R.id.tv_apk_un_title;
        public static final int tv_appDate = R.id.tv_appDate;
        public static final int tv_appName = R.id.tv_appName;
        public static final int tv_appSize = R.id.tv_appSize;
        public static final int tv_appVersion = R.id.tv_appVersion;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_clear = R.id.tv_clear;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_countDown = R.id.tv_countDown;
        public static final int tv_delete = R.id.tv_delete;
        public static final int tv_downloadCount = R.id.tv_downloadCount;
        public static final int tv_empty_content = R.id.tv_empty_content;
        public static final int tv_empty_title = R.id.tv_empty_title;
        public static final int tv_submit = R.id.tv_submit;
        public static final int tv_tel = R.id.tv_tel;
        public static final int tv_tip = R.id.tv_tip;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_titleBar_left = R.id.tv_titleBar_left;
        public static final int tv_titleBar_title = R.id.tv_titleBar_title;
        public static final int tv_version_name = R.id.tv_version_name;
        public static final int tv_version_update = R.id.tv_version_update;
        public static final int v_option_line = R.id.v_option_line;
        public static final int vv_launch_video = R.id.vv_launch_video;
    }

    public static final class id {
        public static final int iv_titleBar_left = R.id.iv_titleBar_left;
        public static final int ll_setting_about = R.id.ll_setting_about;
        public static final int ll_setting_version = R.id.ll_setting_version;
        public static final int stl_tab = R.id.stl_tab;
        public static final int switch_delete_apk = R.id.switch_delete_apk;
        public static final int switch_wifi_download = R.id.switch_wifi_download;
        public static final int tv_setting_version = R.id.tv_setting_version;
        public static final int tv_setting_version_new = R.id.tv_setting_version_new;
        public static final int tv_setting_version_title = R.id.tv_setting_version_title;
        public static final int tv_titleBar_left = R.id.tv_titleBar_left;
        public static final int tv_titleBar_title = R.id.tv_titleBar_title;
        public static final int vp_pager = R.id.vp_pager;
    }

}
