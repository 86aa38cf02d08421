/*
 * Defines string constants, grouped into nested interfaces by screen or feature, for any code that
 * needs an event identifier string. The outer interface declares no fields of its own. Each nested
 * interface is implicitly public and static, and each field is implicitly public static final, so
 * callers write MobEventID.SpaceIds.V4_SPACE_CLICK without any instance. Every value is a
 * compile-time constant and is copied into each calling class when that class is compiled, so a
 * changed value reaches callers only once they are recompiled. Some strings appear under more than
 * one name or group, so a received string alone does not show which constant produced it.
 */
package com.bratelin.tools;

/**
 * Serves purely as a namespace for the nested groups. A class that implements it gains the group
 * names as simple names, but no constant becomes visible without its group prefix.
 */
public interface MobEventID {

    /**
     * Groups its only value apart from the feature groups below, so code that handles monitoring
     * strings can refer to one short interface.
     */
    interface Monitor {
        String V4_MONITOR_NETWORK_ERROR = "v4_monitor_network_error";
    }

    interface Application {
        /**
         * Unlike most values here, this one is uppercase and has no v4_ prefix, so a test such as
         * startsWith("v4_") returns false for it.
         */
        String IS_FIRST_INSTALL = "IS_FIRST_INSTALL";
    }

    /**
     * Account screens: register view and submit, captcha, login view, and the two WeChat login
     * steps.
     */
    interface AccountIds {
        String V4_ACCOUNT_REGISTER_VIEW = "v4_account_register_view";
        /**
         * The four register-type values each carry a distinct suffix (normal, invite_by_email,
         * invite_by_phone, invite_all), so one of them can be picked per registration path by
         * string.
         */
        String V4_ACCOUNT_REGISTER_TYPE_NORMAL = "v4_account_register_type_normal";
        String V4_ACCOUNT_REGISTER_TYPE_INVITE_BY_EMAIL = "v4_account_register_type_invite_by_email";
        String V4_ACCOUNT_REGISTER_TYPE_INVITE_BY_PHONE = "v4_account_register_type_invite_by_phone";
        String V4_ACCOUNT_REGISTER_TYPE_INVITE_ALL = "v4_account_register_type_invite_all";
        String V4_ACCOUNT_REGISTER_SUBMIT = "v4_account_register_submit";
        String V4_ACCOUNT_CAPTCHA_CLICK = "v4_account_captcha_click";
        String V4_ACCOUNT_LOGIN_VIEW = "v4_account_login_view";

        /**
         * Active and bind are separate strings, so the two WeChat login steps stay distinguishable
         * when both occur in one session.
         */
        String V4_ACCOUNT_WECHAT_LOGIN_ACTIVE = "v4_account_wechat_login_active";

        String V4_ACCOUNT_WECHAT_LOGIN_BIND = "v4_account_wechat_login_bind";
    }

    /**
     * Space values, loosely ordered as space-level actions, then stream, app, member management,
     * naming and deletion.
     */
    interface SpaceIds {
        String V4_SPACE_CLICK = "v4_space_click";
        String V4_SPACE_CREATE_SUCCEED = "v4_space_create_succeed";
        String V4_SPACE_REFRESH = "v4_space_refresh";

        /**
         * The stream values share the prefix v4_space_stream_. Of the six stream constants, only
         * V4_SPACE_MORE_STREAM_CLICK falls outside that prefix, because its value reads
         * v4_space_more_stream_click.
         */
        String V4_SPACE_STREAM_CLICK = "v4_space_stream_click";
        String V4_SPACE_MORE_STREAM_CLICK = "v4_space_more_stream_click";
        String V4_SPACE_STREAM_VIEW = "v4_space_stream_view";
        String V4_SPACE_STREAM_REFRESH = "v4_space_stream_refresh";
        String V4_SPACE_STREAM_APP_CLICK = "v4_space_stream_app_click";
        String V4_SPACE_STREAM_PREVIEW_CLICK = "v4_space_stream_preview_click";

        String V4_SPACE_APP_CLICK = "v4_space_app_click";
        String V4_SPACE_APP_VIEW = "v4_space_app_view";
        String V4_SPACE_MANAGE_VIEW = "v4_space_manage_view";
        String V4_SPACE_MEMBER_REFRESH = "v4_space_member_refresh";

        /**
         * Set-manage and set-member form an opposite pair, and so do invite on and off below. Each
         * side has its own string, so the direction of a change is carried in the value itself.
         */
        String V4_SPACE_MEMBER_SETMANAGE = "v4_space_member_setmanage";
        String V4_SPACE_MEMBER_SETMEMBER = "v4_space_member_setmember";
        String V4_SPACE_MEMBER_INVITE_ON = "v4_space_member_invite_on";
        String V4_SPACE_MEMBER_INVITE_OFF = "v4_space_member_invite_off";

        String V4_SPACE_NAME_EDIT = "v4_space_name_edit";
        String V4_SPACE_LOGOUT_CLICK = "v4_space_logout_click";
        /**
         * WeChat and contact invites each have their own success value, so the invite channel can
         * be read from the string.
         */
        String V4_SPACE_MEMBER_WEIXIN_INVITE_SUCCEED = "v4_space_member_weixin_invite_succeed";
        String V4_SPACE_MEMBER_CONTACT_INVITE_SUCCEED = "v4_space_member_contact_invite_succeed";

        /**
         * These two values begin with v4_enterprise_space_, not v4_space_, so a prefix test on
         * v4_space_ matches neither of them even though both live in SpaceIds.
         */
        String V4_ENTERPRISE_SPACE_EDIT_NAME = "v4_enterprise_space_edit_name";
        String V4_ENTERPRISE_SPACE_SETTING = "v4_enterprise_space_setting";
        String V4_SPACE_DELETE = "v4_space_delete";
        String V4_SPACE_MEMBER_VIEW = "v4_space_member_view";

    }

    /**
     * Application settings and install values, all prefixed v4_application_.
     */
    interface ApplicationIds {
        String V4_APPLICATION_SET_APP_TO_INDEX = "v4_application_set_app_to_index";
        String V4_APPLICATION_SET_TABLE_TO_INDEX = "v4_application_set_table_to_index";

        String V4_APPLICATION_SETTING_MORE_CLICK = "v4_application_setting_more_click";
        String V4_APPLICATION_SETTING_APPINFO_MARKET_CLICK = "v4_application_setting_appinfo_market_click";
        String V4_APPLICATION_SETTING_APPINFO_VIEW = "v4_application_setting_appinfo_view";
        String V4_APPLICATION_SETTING_APPINFO_DELETE = "v4_application_setting_appinfo_delete";
        String V4_APPLICATION_SETTING_APPINFO_TURN_ON = "v4_application_setting_appinfo_turn_on";
        String V4_APPLICATION_SETTING_APPINFO_TURN_OFF = "v4_application_setting_appinfo_turn_off";
        /**
         * The empty-table select and the table select are distinct strings, so choosing an empty
         * table at install time can be told apart from choosing a populated one.
         */
        String V4_APPLICATION_INSTALL_EMPTY_TABLE_SELECT = "v4_application_install_empty_table_select";
        String V4_APPLICATION_INSTALL_TABLE_SELECT = "v4_application_install_table_select";
    }

    /**
     * Mixes install-source, app creation, app editing, field editing and QR scan values under one
     * group.
     */
    interface MarketIds {

        /**
         * Explore and market installs differ only in their last segment, which is how the install
         * source is recorded in the string.
         */
        String V4_APP_INSTALL_FROM_EXPLORE = "v4_app_install_from_explore";
        String V4_APP_INSTALL_FROM_MARKET = "v4_app_install_from_market";
        String V4_APP_MARKET_CREATE_OPEN = "v4_app_market_create_open";
        String V4_APP_CREATE_SUBMIT = "v4_app_create_submit";
        /**
         * Each submit has a succeed and a failed counterpart, for both create and edit, so three
         * strings in all describe one submit flow.
         */
        String V4_APP_CREATE_SUBMIT_SUCCEED = "v4_app_create_submit_succeed";
        String V4_APP_CREATE_SUBMIT_FAILED = "v4_app_create_submit_failed";
        String V4_APP_CREATE_NEW_FIELD = "v4_app_create_new_field";
        String V4_APP_CREATE_ICON_COLOR_CHANGE = "v4_app_create_icon_color_change";
        String V4_APP_CREATE_ICON_ID_CHANGE = "v4_app_create_icon_id_change";
        String V4_APP_CREATE_ORDER_EDIT = "v4_app_create_order_edit";
        String V4_APP_CREATE_BUTTON_CLICK = "v4_app_create_button_click";
        String V4_APP_EDIT_MENU_CLICK = "v4_app_edit_menu_click";
        String V4_APP_EDIT_SUBMIT = "v4_app_edit_submit";
        String V4_APP_EDIT_SUBMIT_SUCCEED = "v4_app_edit_submit_succeed";
        String V4_APP_EDIT_SUBMIT_FAILED = "v4_app_edit_submit_failed";

        String V4_APP_CREATE_FIELDS_ORDER_CHANGE = "v4_app_create_fields_order_change";

        /**
         * The change set covers seven field kinds (text, number, date, category, user, image,
         * separator), and the commit set below repeats the same seven kinds. A new field kind
         * therefore needs one constant in each set to keep them parallel.
         */
        String V4_APP_CREATE_FIELD_CHANGE_TEXT = "v4_app_create_field_change_text";
        String V4_APP_CREATE_FIELD_CHANGE_NUMBER = "v4_app_create_field_change_number";
        String V4_APP_CREATE_FIELD_CHANGE_DATE = "v4_app_create_field_change_date";
        String V4_APP_CREATE_FIELD_CHANGE_CATEGORY = "v4_app_create_field_change_category";
        String V4_APP_CREATE_FIELD_CHANGE_USER = "v4_app_create_field_change_user";
        String V4_APP_CREATE_FIELD_CHANGE_IMAGE = "v4_app_create_field_change_image";
        String V4_APP_CREATE_FIELD_CHANGE_SEPARATOR = "v4_app_create_field_change_separator";

        /**
         * Commit values mirror the change values above, with commit in place of change, for
         * example v4_app_create_field_commit_date against v4_app_create_field_change_date.
         */
        String V4_APP_CREATE_FIELD_COMMIT_TEXT = "v4_app_create_field_commit_text";
        String V4_APP_CREATE_FIELD_COMMIT_NUMBER = "v4_app_create_field_commit_number";
        String V4_APP_CREATE_FIELD_COMMIT_DATE = "v4_app_create_field_commit_date";
        String V4_APP_CREATE_FIELD_COMMIT_CATEGORY = "v4_app_create_field_commit_category";
        String V4_APP_CREATE_FIELD_COMMIT_USER = "v4_app_create_field_commit_user";
        String V4_APP_CREATE_FIELD_COMMIT_IMAGE = "v4_app_create_field_commit_image";
        String V4_APP_CREATE_FIELD_COMMIT_SEPARATOR = "v4_app_create_field_commit_separator";

        String V4_APP_CREATE_FIELD_DELETE = "v4_app_create_field_delete";
        /**
         * Although declared in MarketIds, this value begins with v4_space_, so grouping strings by
         * prefix puts it alongside the SpaceIds values.
         */
        String V4_SPACE_MARKET_CLICK = "v4_space_market_click";

        String V4_APP_QR_BUTTON_CLICK = "v4_app_qr_button_click";
        String V4_APP_QR_SCAN_SUCCEED = "v4_app_qr_scan_succeed";
        String V4_APP_QR_SCAN_FAILED = "v4_app_qr_scan_failed";
    }

    /**
     * Bottom-tab values. The constant names all include HOME, but only the market and notification
     * values contain home.
     */
    interface HomeIds {
        /**
         * The value is v4_tab_discover_click, without home. The space and mine tabs follow the
         * same v4_tab_ form, so three of the five tab strings start with v4_tab_ and two start
         * with v4_home_tab_.
         */
        String V4_HOME_TAB_DISCOVER_CLICK = "v4_tab_discover_click";
        String V4_HOME_TAB_SPACE_CLICK = "v4_tab_space_click";
        String V4_HOME_TAB_MARKET_CLICK = "v4_home_tab_market_click";
        String V4_HOME_TAB_NOTIFICATION_CLICK = "v4_home_tab_notification_click";
        String V4_HOME_TAB_MINE_CLICK = "v4_tab_mine_click";
    }

    /**
     * List-level values: count, ordering, WeChat share variants and the application setting and
     * switch actions.
     */
    interface ItemListIds {
        String V4_ITEM_LIST_COUNT = "v4_item_list_count";
        String V4_ORDER_VIEW = "v4_order_view";
        String V4_ORDER_SELECT = "v4_order_select";
        String V4_SHARE_WECHAT_SEND = "v4_share_wechat_send";
        String V4_SHARE_WECHAT_IMPORT = "v4_share_wechat_import";

        /**
         * The four WeChat share values encode two axes in the string, board or form item, and part
         * or all, plus a separate collect-data value.
         */
        String V4_ITEM_LIST_WECHAT_SHARE_BOARD_VIEW_PART_CLICK = "v4_item_list_wechat_share_board_view_part_click";
        String V4_ITEM_LIST_WECHAT_SHARE_BOARD_VIEW_ALL_CLICK = "v4_item_list_wechat_share_board_view_all_click";
        String V4_ITEM_LIST_WECHAT_SHARE_FORM_ITEM_VIEW_ALL_CLICK = "v4_item_list_wechat_share_form_item_view_all_click";
        String V4_ITEM_LIST_WECHAT_SHARE_FORM_ITEM_ADD_PART_CLICK = "v4_item_list_wechat_share_form_item_add_part_click";
        String V4_ITEM_LIST_WECHAT_SHARE_COLLECT_DATA = "v4_item_list_wechat_share_collect_data";

        String V4_ITEM_LIST_APPLICATION_SETTING_CLICK = "v4_item_list_application_setting_click";
        String V4_ITEM_LIST_APPLICATION_SWITCH = "v4_item_list_application_switch";
    }

    /**
     * Declares constants in both uppercase and lowercase name styles. In either style, the value
     * is the lowercase string.
     */
    interface ItemIds {

        String V4_ITEM_VIEW_CATEGORY_EDIT = "v4_item_view_category_edit";
        /**
         * Holds the same string as V4_ITEM_VIEW_CATEGORY_EDIT, so either name yields
         * v4_item_view_category_edit. If one value were edited without the other, the two names
         * would start producing different strings.
         */
        String v4_item_view_category_edit = "v4_item_view_category_edit";
        /**
         * This value is v4_item_comment_submit, which differs from V4_ITEM_COMMENT_CREATE below,
         * whose value is v4_item_commit_text_submit.
         */
        String V4_ITEM_COMMENT_SUBMIT = "v4_item_comment_submit";
        String v4_item_delete_click = "v4_item_delete_click";
        String v4_item_view = "v4_item_view";

        /**
         * Item edit values, one per field kind (text, number, date, category, rich, file,
         * relationship, contact), plus a select value and a failure value.
         */
        String v4_item_edit_select = "v4_item_edit_select";
        String v4_item_edit_text_edit = "v4_item_edit_text_edit";
        String v4_item_edit_number_edit = "v4_item_edit_number_edit";
        String v4_item_edit_date_edit = "v4_item_edit_date_edit";
        String v4_item_edit_category_edit = "v4_item_edit_category_edit";
        String v4_item_edit_rich_edit = "v4_item_edit_rich_edit";
        String v4_item_edit_file_edit = "v4_item_edit_file_edit";
        String v4_item_edit_relationship_edit = "v4_item_edit_relationship_edit";
        String v4_item_edit_contact_edit = "v4_item_edit_contact_edit";
        String v4_item_edit_submit_failed = "v4_item_edit_submit_failed";

        /**
         * Select and unselect are separate strings for the follower change, alongside a view
         * value.
         */
        String v4_item_follower_select = "v4_item_follower_select";
        String v4_item_follower_unselect = "v4_item_follower_unselect";
        String v4_item_follower_view = "v4_item_follower_view";

        String v4_item_create_click = "v4_item_create_click";
        String v4_item_create_category_use = "v4_item_create_category_use";
        /**
         * The commit-prefixed values sit between the create values and pair with the comment
         * constants by name rather than by string.
         */
        String V4_ITEM_COMMIT_VIEW = "v4_item_commit_view";
        String V4_ITEM_COMMIT_IMAGE_SUBMIT = "v4_item_commit_image_submit";
        /**
         * The name says comment create, but the value is v4_item_commit_text_submit, the text
         * counterpart of V4_ITEM_COMMIT_IMAGE_SUBMIT just above.
         */
        String V4_ITEM_COMMENT_CREATE = "v4_item_commit_text_submit";
        String v4_item_create_submit = "v4_item_create_submit";
        String v4_item_create_cancel = "v4_item_create_cancel";
        /**
         * Create-use values mirror the edit values above by field kind, with _use in place of
         * _edit, for example v4_item_create_date_use against v4_item_edit_date_edit.
         */
        String v4_item_create_text_use = "v4_item_create_text_use";
        String v4_item_create_number_use = "v4_item_create_number_use";
        String v4_item_create_date_use = "v4_item_create_date_use";
        String v4_item_create_contact_use = "v4_item_create_contact_use";
        String v4_item_create_rich_use = "v4_item_create_rich_use";
        String v4_item_create_relationship_use = "v4_item_create_relationship_use";
        String v4_item_create_file_use = "v4_item_create_file_use";
        String v4_item_create_submit_failed = "v4_item_create_submit_failed";
        String V4_ITEM_COMMENT_AT_BUTTON_CLICK = "v4_item_comment_at_button_click";
        /**
         * Toolbar click and scroll pull both lead to the comment area but use separate strings, so
         * the way it was reached is kept in the value.
         */
        String V4_ITEM_VIEW_TOOLBAR_CLICK_TO_COMMENT = "v4_item_view_toolbar_click_to_comment";
        String V4_ITEM_VIEW_SCROLL_PULL_TO_COMMENT = "v4_item_view_scroll_pull_to_comment";
        String V4_ITEM_VIEW_TOOLBAR_CLICK_TO_STREAM = "v4_item_view_toolbar_click_to_stream";

        String V4_APP_WECHAT_SHARE_OPEN = "v4_app_wechat_share_open";
        String V4_APP_WECHAT_SHARE_CLOSE = "v4_app_wechat_share_close";

        /**
         * Although declared in ItemIds, these values start with v4_item_list_action_, so a prefix
         * test on v4_item_list_ groups them with the ItemListIds values.
         */
        String V4_ITEM_LIST_ACTION_COUNT = "v4_item_list_action_count";
        String V4_ITEM_LIST_ACTION_ORDER = "v4_item_list_action_order";
        String V4_ITEM_LIST_ACTION_FILTER = "v4_item_list_action_filter";
        String V4_ITEM_LIST_ACTION_DISPLAYING = "v4_item_list_action_displaying";
        String V4_ITEM_LIST_ACTION_SHARE = "v4_item_list_action_share";
        String V4_ITEM_LIST_ACTION_PERMISSION_SETTING = "v4_item_list_action_permission_setting";
        String V4_ITEM_LIST_ACTION_EDIT_BATCH = "v4_item_list_action_edit_batch";
        String V4_ITEM_LIST_ACTION_TITLE_EDIT_DEFAULT = "v4_item_list_action_title_edit_default";
        String V4_ITEM_LIST_ACTION_TITLE_EDIT = "v4_item_list_action_title_edit";
        /**
         * The three names end in _CLICK, but their values do not contain click. For example, this
         * one is v4_item_share_permission_only_look.
         */
        String V4_ITEM_SHARE_PERMISSION_ONLY_LOOK_CLICK = "v4_item_share_permission_only_look";
        String V4_ITEM_SHARE_PERMISSION_UPDATE_PART_CLICK = "v4_item_share_permission_update_part";
        String V4_ITEM_SHARE_PERMISSION_LOOK_AND_UPDATE_CLICK = "v4_item_share_permission_look_and_update";

        /**
         * Each of these three repeats, in the same order, the value of one _CLICK constant above,
         * so the paired names give identical strings.
         */
        String v4_item_share_permission_only_look = "v4_item_share_permission_only_look";
        String v4_item_share_permission_update_part = "v4_item_share_permission_update_part";
        String v4_item_share_permission_look_and_update = "v4_item_share_permission_look_and_update";
        /**
         * The order button, share, permission, batch edit, load-more, refresh and search values
         * use the v4_item_list_ prefix without action, which keeps them distinct from the action
         * values above.
         */
        String V4_ITEM_LIST_ORDER_BUTTON_CLICK = "v4_item_list_order_button_click";
        String V4_ITEM_LIST_SHARE = "v4_item_list_share";
        String V4_ITEM_LIST_PERMISSION_SETTING = "v4_item_list_permission_setting";
        String V4_ITEM_LIST_EDIT_BATCH = "v4_item_list_edit_batch";
        String V4_ITEM_LIST_LOADMORE = "v4_item_list_loadmore";
        String V4_ITEM_LIST_REFRESH = "v4_item_list_refresh";
        String V4_ITEM_LIST_SEARCH = "v4_item_list_search";
    }

    /**
     * Permission page view, member view, cancel, submit and submit failure.
     */
    interface PermissionIds {

        String V4_PERMISSION_VIEW = "v4_permission_view";
        String V4_PERMISSION_MEMBER_VIEW = "v4_permission_member_view";
        String V4_PERMISSION_MEMBER_CANCEL = "v4_permission_member_cancel";

        /**
         * Submit and submit-failed are separate strings, so a failed member permission change
         * leaves its own value besides the submit.
         */
        String V4_PERMISSION_MEMBER_SUBMIT = "v4_permission_member_submit";

        String V4_PERMISSION_MEMBER_SUBMIT_FAILED = "v4_permission_member_submit_failed";
    }

    /**
     * Contact profile, contact actions, invite channels and the user-settings values that follow.
     */
    interface UserIds {

        String V4_CONTACT_PROFILE_VIEW = "v4_contact_profile_view";
        String V4_CONTACT_PHONE_CLICK = "v4_contact_phone_click";
        String V4_CONTACT_EMAIL_CLICK = "v4_contact_email_click";

        /**
         * Each invite channel (phone, email, WeChat, link) has its own send or click string, and
         * the link also has a register value for sign-ups that come through it.
         */
        String V4_INVITE_PHONE_SEND = "v4_invite_phone_send";
        String V4_INVITE_EMAIL_SEND = "v4_invite_email_send";
        String V4_INVITE_WECHAT_SEND = "v4_invite_wechat_send";
        String V4_INVITE_LINK_CLICK = "v4_invite_link_click";
        String V4_INVITE_LINK_REGISTER = "v4_invite_link_register";

        /**
         * 编辑用户信息
         */
        String V4_MORE_EDITUSER_SUBMIT = "v4_more_edituser_submit";

        /**
         * 点击注销按钮
         */
        String V4_MORE_LOGOUT_CLICK = "v4_more_logout_click";

        /***
         * 点击开启信息推送
         */
        String V4_MORE_NOTIFICATION_ON = "v4_more_notification_on";

        /***
         * 点击关闭信息推送
         */
        String V4_MORE_NOTIFICATION_OFF = "v4_more_notification_off";
    }

    /**
     * Notification values for buttons, read state, push clicks, the daily paper and the list.
     */
    interface NotificationIds {
        String V4_NOTIFICATION_BUTTON_CLICK = "v4_notification_button_click";
        String V4_NOTIFICATION_MARKALLASREAD_CLICK = "v4_notification_markallasread_click";

        /**
         * The value v4_notification_loadmore differs from v4_notification_list_loadmore below, so
         * the two load-more constants give different strings.
         */
        String V4_NOTIFICATION_LOADMORE = "v4_notification_loadmore";

        String V4_NOTIFICATION_MARKREAD_CLICK = "v4_notification_markread_click";

        /**
         * Unread and readed views are distinct values, so the read state of a viewed notification
         * is part of the string.
         */
        String V4_NOTIFICATION_UNREAD_VIEW = "v4_notification_unread_view";
        String V4_NOTIFICATION_READED_VIEW = "v4_notification_readed_view";

        /**
         * Push clicks differ by the from_app suffix, so a push opened while in the app yields a
         * different string from one opened otherwise.
         */
        String V4_NOTIFICATION_PUSH_CLICK_FROM_APP = "v4_notification_push_click_from_app";
        String V4_NOTIFICATION_PUSH_CLICK = "v4_notification_push_click";

        String V4_NOTIFICATION_DAILY_PAPER_ITEM_CLICK = "v4_notification_daily_paper_item_click";

        String V4_NOTIFICATION_DAILY_PAPER_VIEW = "v4_notification_daily_paper_view";

        String V4_NOTIFICATION_LIST_CLICK = "v4_notification_list_click";
        String V4_NOTIFICATION_LIST_REFRESH = "v4_notification_list_refresh";
        String V4_NOTIFICATION_LIST_LOADMORE = "v4_notification_list_loadmore";

    }


    /**
     * Four of these six values also appear in UserIds under the same names: edituser submit,
     * logout click, and notification on and off. The daily paper pair exists only here.
     */
    interface MoreIds {

        /**
         * Repeats the UserIds value of the same name. Both constants give
         * v4_more_notification_off.
         */
        String V4_MORE_NOTIFICATION_OFF = "v4_more_notification_off";
        String V4_MORE_NOTIFICATION_ON = "v4_more_notification_on";
        String V4_MORE_DAILY_PAPER_OFF = "v4_more_daily_paper_off";
        String V4_MORE_DAILY_PAPER_ON = "v4_more_daily_paper_on";

        String V4_MORE_EDITUSER_SUBMIT = "v4_more_edituser_submit";
        String V4_MORE_LOGOUT_CLICK = "v4_more_logout_click";
    }

    /**
     * Filter values: use per field kind, save, select, submit, and filter editing.
     */
    interface FilterIds {

        /**
         * This value and the text one below are uppercase, while the rest of the group is
         * lowercase. A case-sensitive comparison with v4_filter_image_use therefore returns false.
         */
        String V4_FILTER_IMAGE_USE = "V4_FILTER_IMAGE_USE";
        String V4_FILTER_TEXT_USE = "V4_FILTER_TEXT_USE";
        String V4_FILTER_NUMBER_USE = "v4_filter_number_use";
        String V4_FILTER_DATE_USE = "v4_filter_date_use";
        /**
         * Calculate and calculation are two different strings, v4_filter_calculate_use and
         * v4_filter_calculation_use, so the two constants are not interchangeable.
         */
        String V4_FILTER_CALCULATE_USE = "v4_filter_calculate_use";
        String V4_FILTER_CATEGORY_USE = "v4_filter_category_use";
        String V4_FILTER_CONTACT_USE = "v4_filter_contact_use";
        String V4_FILTER_RELATIONSHIP_USE = "v4_filter_relationship_use";
        String V4_FILTER_CREATEDBY_USE = "v4_filter_createdby_use";
        String V4_FILTER_CREATEDON_USE = "v4_filter_createdon_use";
        String V4_FILTER_CALCULATION_USE = "v4_filter_calculation_use";

        /**
         * Private and public saves are separate strings, as are the private and public edit
         * submits below.
         */
        String V4_FILTER_PRIVATE_SAVE = "v4_filter_private_save";
        String V4_FILTER_PUBLIC_SAVE = "v4_filter_public_save";
        String V4_FILTER_CUSTOM_CLICK = "v4_filter_custom_click";
        String V4_FILTER_SELECT = "v4_filter_select";
        String V4_FILTER_SUBMIT = "v4_filter_submit";

        String V4_FILTER_VIEW = "v4_filter_view";
        String V4_FILTER_EDIT_CLICK = "v4_filter_edit_click";
        String V4_FILTER_EDIT_PUBLIC_SUBMIT = "v4_filter_edit_public_submit";
        String V4_FILTER_EDIT_PRIVATE_SUBMIT = "v4_filter_edit_private_submit";
    }

    /**
     * Despite the group name, every value here starts with v4_layout_.
     */
    interface RichListIds {
        String V4_LAYOUT_NUMBER_USE = "v4_layout_number_use";
        String V4_LAYOUT_CATEGORY_USE = "v4_layout_category_use";
        String V4_LAYOUT_DATE_USE = "v4_layout_date_use";
        String V4_LAYOUT_CONTACT_USE = "v4_layout_contact_use";
        String V4_LAYOUT_CREATEDBY_USE = "v4_layout_createdby_use";
        String V4_LAYOUT_CREATEDON_USE = "v4_layout_createdon_use";

        /**
         * The three layout submits differ only in the horizontal count (1h, 2h, 3h), each paired
         * with 1v.
         */
        String V4_LAYOUT_1V_1H_SUBMIT = "v4_layout_1v_1h_submit";
        String V4_LAYOUT_1V_2H_SUBMIT = "v4_layout_1v_2h_submit";
        String V4_LAYOUT_1V_3H_SUBMIT = "v4_layout_1v_3h_submit";

        String V4_LAYOUT_SUBMIT = "v4_layout_submit";

        String V4_LAYOUT_EDIT_VIEW = "v4_layout_edit_view";

        /**
         * Title edit and title edit default are separate strings, matching the pair of list action
         * title values in ItemIds.
         */
        String V4_LAYOUT_TITLE_EDIT = "v4_layout_title_edit";
        String V4_LAYOUT_TITLE_EDIT_DEFAULT = "v4_layout_title_edit_default";
    }

    /**
     * Widget actions: search, add, see all, filter and fullscreen.
     */
    interface WidgetEvent {
        String V4_WIDGET_SEARCH = "v4_widget_search";
        String V4_WIDGET_ADD = "v4_widget_add";
        String V4_WIDGET_SEE_ALL = "v4_widget_see_all";
        String V4_WIDGET_FILTER = "v4_widget_filter";
        String V4_WIDGET_FULLSCREEN = "v4_widget_fullscreen";
    }

    /**
     * Data warehouse values. All but one start with v4_data_.
     */
    interface DataWareHouse {
        String V4_DATA_SYNC_TABLE = "v4_data_sync_table";
        String V4_DATA_SYNC_TABLE_LIST = "v4_data_sync_table_list";
        String V4_DATA_OPEN_SYNC_TABLE_LIST = "v4_data_open_sync_table_list";
        String V4_DATA_DELETE_SYNC_TABLE = "v4_data_delete_sync_table";
        /**
         * This value starts with v4_agg_ rather than v4_data_, so a prefix test on v4_data_ leaves
         * it out of the group.
         */
        String V4_AGG_TABLE_EDIT_SUBMIT = "v4_agg_table_edit_submit";
        String V4_DATA_OPEN_DATA_WAREHOUSE = "v4_data_open_data_warehouse";
        String V4_DATA_SYNC_TO_TABLE = "v4_data_sync_to_table";
    }
}
