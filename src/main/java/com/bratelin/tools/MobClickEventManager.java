/*
 * Reports screen-display analytics events to Umeng's MobclickAgent, using two lookup tables that
 * are filled once, when the class is first initialized. DISPLAYING_PAGES_MAP ties an Activity or
 * fragment class to an event key, and EVENT_ID_MAP ties event keys to numeric codes held as
 * strings. Every key stored as a value in the first table is also a key in the second. The two
 * onPageDisplay overloads look up the runtime class of the given screen in the page table and send
 * the matching key, doing nothing for classes that are not registered. Neither method reads
 * EVENT_ID_MAP; other callers reach it through its public field.
 */
package com.bratelin.tools;

import android.content.Context;

import com.bratelin.fragments.BaseFragment;
import com.bratelin.fragments.main.notification.NotificationAllMessageFragment;
import com.bratelin.fragments.main.notification.NotificationUnreadMessageFragment;
import com.bratelin.fragments.main.space.SpaceFeedFragment;
import com.bratelin.fragments.main.space.SpaceMemberListFragment;
import com.bratelin.fragments.main.space.TableListFragment;
import com.bratelin.ui.activity.DailyPaperActivity;
import com.bratelin.ui.activity.DailyPaperDetailActivity;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemFollowersActivity;
import com.bratelin.ui.activity.ItemListFilterActivity;
import com.bratelin.ui.activity.PermissionsMemberManagementActivity;
import com.bratelin.ui.activity.PermissionsSettingsActivity;
import com.bratelin.ui.activity.PersonalSettingActivity;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.bratelin.ui.activity.account.register.RegisterActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members, and the private constructor blocks instantiation, so callers go through
 * the class name, e.g. MobClickEventManager.onPageDisplay(this) from inside an Activity.
 */
public class MobClickEventManager implements MobEventID {

    /**
     * Holds the simple class name, which here is the string "MobClickEventManager"; no method in
     * this class reads it.
     */
    public static final String TAG = MobClickEventManager.class.getSimpleName();

    /**
     * Keys are Class objects, and Class equality is identity, so only the exact runtime class
     * matches. A subclass of a registered Activity or fragment therefore finds no entry and
     * produces no event. The reference is final but the HashMap itself stays mutable. Both static
     * blocks run in textual order during class initialization, which finishes before either
     * onPageDisplay method can run, so lookups never see a half-filled table.
     */
    public static final Map<Class<?>, String> DISPLAYING_PAGES_MAP;
    /**
     * Maps an event key to its numeric code as a string, e.g. "v4_item_view" to "327" and
     * "v4_space_stream_view" to "110". String keys are case-sensitive, so "V4_FILTER_IMAGE_USE"
     * and "V4_FILTER_TEXT_USE" only match when looked up in upper case. Codes are not inserted in
     * numeric order: "117" goes in before "113", "282" and "283" sit among the 260s, and codes 20
     * to 29 are added near the end.
     */
    public static final Map<String, String> EVENT_ID_MAP;

    static {
        // Fills the page table with fifteen entries, one per screen class. Each value is also a
        // key in EVENT_ID_MAP, e.g. LoginActivity gives "v4_account_login_view", whose code there
        // is "1", and NotificationAllMessageFragment gives "v4_notification_readed_view", code
        // "38". DailyPaperDetailActivity maps to "v4_notification_daily_paper_item_click", so each
        // display of that screen is sent under that key, whose code is "30". Adding a screen means
        // one put here, plus a matching put in EVENT_ID_MAP if the key should also have a code.
        DISPLAYING_PAGES_MAP = new HashMap<Class<?>, String>();
        //登录
        DISPLAYING_PAGES_MAP.put(LoginActivity.class, "v4_account_login_view");
        //注册
        DISPLAYING_PAGES_MAP.put(RegisterActivity.class, "v4_account_register_view");
        //筛选
        DISPLAYING_PAGES_MAP.put(ItemListFilterActivity.class, "v4_filter_view");
        //个人信息
        DISPLAYING_PAGES_MAP.put(PersonalSettingActivity.class, "v4_contact_profile_view");
        //详情页
        DISPLAYING_PAGES_MAP.put(ItemActivity.class, "v4_item_view");
        //条目订阅者显示
        DISPLAYING_PAGES_MAP.put(ItemFollowersActivity.class, "v4_item_follower_view");
        //权限设置显示
        DISPLAYING_PAGES_MAP.put(PermissionsSettingsActivity.class, "v4_permission_view");
        //数据权限管理成员显示
        DISPLAYING_PAGES_MAP.put(PermissionsMemberManagementActivity.class, "v4_permission_member_view");
        //每日更新
        DISPLAYING_PAGES_MAP.put(DailyPaperActivity.class, "v4_notification_daily_paper_view");
        //每日更新条目详情
        DISPLAYING_PAGES_MAP.put(DailyPaperDetailActivity.class, "v4_notification_daily_paper_item_click");
        //数据时间线界面
        DISPLAYING_PAGES_MAP.put(SpaceFeedFragment.class, "v4_space_stream_view");
        //数据表界面显示
        DISPLAYING_PAGES_MAP.put(TableListFragment.class, "v4_space_app_view");
        //空间成员页界面
        DISPLAYING_PAGES_MAP.put(SpaceMemberListFragment.class, "v4_space_member_view");
        //未读标签页界面
        DISPLAYING_PAGES_MAP.put(NotificationUnreadMessageFragment.class, "v4_notification_unread_view");
        //已读标签页界面
        DISPLAYING_PAGES_MAP.put(NotificationAllMessageFragment.class, "v4_notification_readed_view");

    }

    static {
        // Fills the key-to-code table. HashMap.put replaces the value of an existing key, so a key
        // put more than once keeps only its last code. "v4_tab_discover_click" is put with "20"
        // and later with "22", so it ends as "22". "v4_item_edit_text_edit" is put with "322" and
        // then "326", and ends as "326". "v4_space_more_stream_click" is put three times with the
        // same "113", which leaves a single entry. After this block no key maps to "20" or "322",
        // because no other key uses those codes.
        EVENT_ID_MAP = new HashMap<String, String>();

        //登录页面显示
        EVENT_ID_MAP.put("v4_account_login_view", "1");
        //注册
        EVENT_ID_MAP.put("v4_account_register_view", "2");
        //验证码发送
        EVENT_ID_MAP.put("v4_account_captcha_click", "3");
        //注册提交
        EVENT_ID_MAP.put("v4_account_register_submit", "4");
        //通过手机邀请注册
        EVENT_ID_MAP.put("v4_account_register_type_invite_by_phone", "5");
        //通过邮箱邀请注册
        EVENT_ID_MAP.put("v4_account_register_type_invite_by_email", "6");
        //普通注册
        EVENT_ID_MAP.put("v4_account_register_type_normal", "7");
        //微信登录活跃用户
        EVENT_ID_MAP.put("v4_account_wechat_login_active", "8");
        //通过微信登录绑定
        EVENT_ID_MAP.put("v4_account_wechat_login_bind", "9");
        //通过邀请注册（全部）
        EVENT_ID_MAP.put("v4_account_register_type_invite_all", "10");
        //每日更新子项点击
        EVENT_ID_MAP.put("v4_notification_daily_paper_item_click", "30");
        //每日更新显示
        EVENT_ID_MAP.put("v4_notification_daily_paper_view", "31");
        //条目点击
        EVENT_ID_MAP.put("v4_notification_list_click", "32");
        //通知刷新
        EVENT_ID_MAP.put("v4_notification_list_refresh", "33");
        //通知加载更多
        EVENT_ID_MAP.put("v4_notification_list_loadmore", "34");
        //全部标为已读
        EVENT_ID_MAP.put("v4_notification_markallasread_click", "35");
        //条目标记为已读或未读
        EVENT_ID_MAP.put("v4_notification_markread_click", "36");
        //从系统推送进入
        EVENT_ID_MAP.put("v4_notification_push_click", "37");
        //消息中心已读
        EVENT_ID_MAP.put("v4_notification_readed_view", "38");
        //消息中心未读
        EVENT_ID_MAP.put("v4_notification_unread_view", "39");
        //从应用内消息提醒进入
        EVENT_ID_MAP.put("v4_notification_push_click_from_app", "40");

        //数据表点击
        EVENT_ID_MAP.put("v4_space_app_click", "100");
        //时间线上应用点击
        EVENT_ID_MAP.put("v4_space_stream_app_click", "101");
        //数据表列表显示
        EVENT_ID_MAP.put("v4_space_app_view", "102");
        //删除空间
        EVENT_ID_MAP.put("v4_space_delete", "103");
        //离开空间
        EVENT_ID_MAP.put("v4_space_logout_click", "104");
        //设为管理者
        EVENT_ID_MAP.put("v4_space_member_setmanage", "105");
        // 设为成员
        EVENT_ID_MAP.put("v4_space_member_setmember", "106");
        //空间成员页面显示
        EVENT_ID_MAP.put("v4_space_member_view", "107");
        //编辑修改空间名
        EVENT_ID_MAP.put("v4_space_name_edit", "108");
        //条目点击
        EVENT_ID_MAP.put("v4_space_stream_click", "109");
        //时间线界面显示
        EVENT_ID_MAP.put("v4_space_stream_view", "110");
        //空间刷新
        EVENT_ID_MAP.put("v4_space_refresh", "111");
        //时间线预览点击
        EVENT_ID_MAP.put("v4_space_stream_preview_click", "117");
        //点击更多动态点击
        EVENT_ID_MAP.put("v4_space_more_stream_click", "113");
        //点击更多动态点击
        EVENT_ID_MAP.put("v4_space_more_stream_click", "113");
        //点击更多动态点击
        EVENT_ID_MAP.put("v4_space_more_stream_click", "113");

        //邮箱点击
        EVENT_ID_MAP.put("v4_contact_email_click", "120");
        //手机号点击
        EVENT_ID_MAP.put("v4_contact_phone_click", "121");
        //个人信息显示
        EVENT_ID_MAP.put("v4_contact_profile_view", "122");

        //邀请邮箱发送
        EVENT_ID_MAP.put("v4_invite_email_send", "130");
        //邀请链接点击
        EVENT_ID_MAP.put("v4_invite_link_click", "131");
        //邀请链接注册
        EVENT_ID_MAP.put("v4_invite_link_register", "132");
        //邀请手机发送
        EVENT_ID_MAP.put("v4_invite_phone_send", "133");
        //邀请微信发送
        EVENT_ID_MAP.put("v4_invite_wechat_send", "134");

        //提交修改用户信息
        EVENT_ID_MAP.put("v4_more_edituser_submit", "140");
        //退出登录
        EVENT_ID_MAP.put("v4_more_logout_click", "141");
        //屏蔽push
        EVENT_ID_MAP.put("v4_more_notification_off", "142");
        //接收push
        EVENT_ID_MAP.put("v4_more_notification_on", "143");

        //打开微信分享
        EVENT_ID_MAP.put("v4_app_wechat_share_open", "200");

        //关闭微信分享
        EVENT_ID_MAP.put("v4_app_wechat_share_close", "201");
        //刷新
        EVENT_ID_MAP.put("v4_item_list_refresh", "202");
        //加载更多
        EVENT_ID_MAP.put("v4_item_list_loadmore", "203");
        //批量操作条目
        EVENT_ID_MAP.put("v4_item_list_edit_batch", "204");
        //进入权限设置
        EVENT_ID_MAP.put("v4_item_list_permission_setting", "205");
        //任意搜索
        EVENT_ID_MAP.put("v4_item_list_search", "206");
        //分享
        EVENT_ID_MAP.put("v4_item_list_share", "207");
        //按条件排序
        EVENT_ID_MAP.put("v4_item_list_order_button_click", "208");
        //条目计数
        EVENT_ID_MAP.put("v4_item_list_count", "209");

        //提交创建1v1h
        EVENT_ID_MAP.put("v4_layout_1v_1h_submit", "220");
        //提交创建1v2h
        EVENT_ID_MAP.put("v4_layout_1v_2h_submit", "221");
        //提交创建1v3h
        EVENT_ID_MAP.put("v4_layout_1v_3h_submit", "222");
        //创建布局 - 分类
        EVENT_ID_MAP.put("v4_layout_category_use", "223");
        //创建布局 - 联系人
        EVENT_ID_MAP.put("v4_layout_contact_use", "224");
        //创建布局 - 创建人
        EVENT_ID_MAP.put("v4_layout_createdby_use", "225");

        //创建时间
        EVENT_ID_MAP.put("v4_layout_createdon_use", "226");
        //创建布局 - 日期
        EVENT_ID_MAP.put("v4_layout_date_use", "227");
        //布局编辑界面显示
        EVENT_ID_MAP.put("v4_layout_edit_view", "228");
        //创建布局 - 数字
        EVENT_ID_MAP.put("v4_layout_number_use", "229");
        //点击完成提交
        EVENT_ID_MAP.put("v4_layout_submit", "230");
        //布局标题修改
        EVENT_ID_MAP.put("v4_layout_title_edit", "231");
        //布局标题默认
        EVENT_ID_MAP.put("v4_layout_title_edit_default", "232");

        //筛选条件分类
        EVENT_ID_MAP.put("v4_filter_category_use", "240");
        //联系人筛选
        EVENT_ID_MAP.put("v4_filter_contact_use", "241");
        //创建人
        EVENT_ID_MAP.put("v4_filter_createdby_use", "242");
        //创建时间
        EVENT_ID_MAP.put("v4_filter_createdon_use", "243");
        //自定义筛选条件
        EVENT_ID_MAP.put("v4_filter_custom_click", "244");
        //日期筛选
        EVENT_ID_MAP.put("v4_filter_date_use", "245");
        //筛选编辑按钮
        EVENT_ID_MAP.put("v4_filter_edit_click", "246");
        //图片筛选
        EVENT_ID_MAP.put("V4_FILTER_IMAGE_USE", "247");
        //数字筛选
        EVENT_ID_MAP.put("v4_filter_number_use", "248");
        //保存私有筛选条件
        EVENT_ID_MAP.put("v4_filter_edit_private_submit", "249");
        //保存公共筛选条件
        EVENT_ID_MAP.put("v4_filter_edit_public_submit", "250");
        //关联筛选
        EVENT_ID_MAP.put("v4_filter_relationship_use", "251");
        //选择筛选条件
        EVENT_ID_MAP.put("v4_filter_select", "252");
        //条目筛选
        EVENT_ID_MAP.put("v4_filter_submit", "253");
        //文本筛选
        EVENT_ID_MAP.put("V4_FILTER_TEXT_USE", "254");
        //筛选界面显示
        EVENT_ID_MAP.put("v4_filter_view", "255");
        //公式筛选
        EVENT_ID_MAP.put("v4_filter_calculation_use", "256");

        //点击排序
        EVENT_ID_MAP.put("v4_order_select", "260");
        //排序界面显示
        EVENT_ID_MAP.put("v4_order_view", "261");

        //数据表管理更多按钮点击
        EVENT_ID_MAP.put("v4_application_setting_more_click", "262");
        //数据表管理页面显示
        EVENT_ID_MAP.put("v4_application_setting_appinfo_view", "263");
        //数据表管理开启
        EVENT_ID_MAP.put("v4_application_setting_appinfo_turn_on", "264");
        //数据表管理关闭
        EVENT_ID_MAP.put("v4_application_setting_appinfo_turn_off", "265");
        //点击应用市场
        EVENT_ID_MAP.put("v4_application_setting_appinfo_market_click", "266");
        //数据表管理删除按钮
        EVENT_ID_MAP.put("v4_application_setting_appinfo_delete", "267");
        //数据表管理空表点击
        EVENT_ID_MAP.put("v4_application_install_empty_table_select", "268");
        //数据表管理非空表点击
        EVENT_ID_MAP.put("v4_application_install_table_select", "269");
        //设置应用到首页
        EVENT_ID_MAP.put("v4_application_set_app_to_index", "282");
        //设置数据表到首页
        EVENT_ID_MAP.put("v4_application_set_table_to_index", "283");

        //取消设置查看权限
        EVENT_ID_MAP.put("v4_permission_member_cancel", "270");
        //成功提交设置查看权限
        EVENT_ID_MAP.put("v4_permission_member_submit", "271");
        //失败提交设置查看权限
        EVENT_ID_MAP.put("v4_permission_member_submit_failed", "272");
        //设置权限管理者点击
        EVENT_ID_MAP.put("v4_permission_member_view", "273");
        //权限设置显示
        EVENT_ID_MAP.put("v4_permission_view", "274");

        //微信分享发送
        EVENT_ID_MAP.put("v4_share_wechat_send", "280");
        //微信分享导入
        EVENT_ID_MAP.put("v4_share_wechat_import", "281");

        //提交发送图片
        EVENT_ID_MAP.put("v4_item_commit_image_submit", "300");
        //发送文字评论
        EVENT_ID_MAP.put("v4_item_commit_text_submit", "301");
        //显示评论
        EVENT_ID_MAP.put("v4_item_commit_view", "302");
        //取消创建条目
        EVENT_ID_MAP.put("v4_item_create_cancel", "303");
        //创建条目 - 分类
        EVENT_ID_MAP.put("v4_item_create_category_use", "304");
        //点击创建条目
        EVENT_ID_MAP.put("v4_item_create_click", "305");
        //创建条目 - 联系人
        EVENT_ID_MAP.put("v4_item_create_contact_use", "306");
        //创建条目 - 日期
        EVENT_ID_MAP.put("v4_item_create_date_use", "307");
        //创建条目 - 数字
        EVENT_ID_MAP.put("v4_item_create_number_use", "308");
        //创建条目 - 关联
        EVENT_ID_MAP.put("v4_item_create_relationship_use", "309");
        //创建条目 - 富文文本
        EVENT_ID_MAP.put("v4_item_create_rich_use", "310");
        //提交创建创建条目
        EVENT_ID_MAP.put("v4_item_create_submit", "311");
        //提交创建条目失败
        EVENT_ID_MAP.put("v4_item_create_submit_failed", "312");
        //创建条目 - 文本
        EVENT_ID_MAP.put("v4_item_create_text_use", "313");
        //删除条目
        EVENT_ID_MAP.put("v4_item_delete_click", "314");
        //修改条目分类
        EVENT_ID_MAP.put("v4_item_edit_category_edit", "315");
        //修改联系人字段
        EVENT_ID_MAP.put("v4_item_edit_contact_edit", "316");
        //修改时间字段
        EVENT_ID_MAP.put("v4_item_edit_date_edit", "317");
        //修改数字字段
        EVENT_ID_MAP.put("v4_item_edit_number_edit", "318");
        //修改关联字段
        EVENT_ID_MAP.put("v4_item_edit_relationship_edit", "319");
        //编辑条目 - 富文本
        EVENT_ID_MAP.put("v4_item_edit_rich_edit", "320");
        //进入编辑条目界面
        EVENT_ID_MAP.put("v4_item_edit_select", "321");
        //编辑条目 - 文本
        EVENT_ID_MAP.put("v4_item_edit_text_edit", "322");
        //增加条目订阅者
        EVENT_ID_MAP.put("v4_item_follower_select", "323");
        //删除条目订阅者
        EVENT_ID_MAP.put("v4_item_follower_unselect", "324");
        //显示条目订阅者
        EVENT_ID_MAP.put("v4_item_follower_view", "325");
        //编辑文本
        EVENT_ID_MAP.put("v4_item_edit_text_edit", "326");
        //显示条目
        EVENT_ID_MAP.put("v4_item_view", "327");

        //创建文本字段编辑
        EVENT_ID_MAP.put("v4_app_create_field_change_text", "353");
        //创建数字字段编辑
        EVENT_ID_MAP.put("v4_app_create_field_change_number", "354");
        //创建日期字段编辑
        EVENT_ID_MAP.put("v4_app_create_field_change_date", "355");
        //创建成员字段编辑
        EVENT_ID_MAP.put("v4_app_create_field_change_user", "356");
        //创建分类字段编辑
        EVENT_ID_MAP.put("v4_app_create_field_change_category", "357");
        //创建图片字段编辑
        EVENT_ID_MAP.put("v4_app_create_field_change_image", "358");
        //创建分割线字段编辑
        EVENT_ID_MAP.put("v4_app_create_field_change_separator", "359");
        //自定义文本字段创建
        EVENT_ID_MAP.put("v4_app_create_field_commit_text", "360");
        //自定义数字字段创建
        EVENT_ID_MAP.put("v4_app_create_field_commit_number", "361");
        //自定义日期字段创建
        EVENT_ID_MAP.put("v4_app_create_field_commit_date", "362");
        //自定义成员字段创建
        EVENT_ID_MAP.put("v4_app_create_field_commit_user", "363");
        //自定义分类字段创建
        EVENT_ID_MAP.put("v4_app_create_field_commit_category", "364");
        //自定义图片字段创建
        EVENT_ID_MAP.put("v4_app_create_field_commit_image", "365");
        //自定义分割线字段创建
        EVENT_ID_MAP.put("v4_app_create_field_commit_separator", "366");

        //点击菜单编辑App
        EVENT_ID_MAP.put("v4_app_edit_menu_click", "382");
        //创建应用提交
        EVENT_ID_MAP.put("v4_app_create_submit", "383");
        //创建应用提交成功
        EVENT_ID_MAP.put("v4_app_create_submit_succeed", "384");
        //创建应用提交失败
        EVENT_ID_MAP.put("v4_app_create_submit_failed", "385");
        //编辑应用提交
        EVENT_ID_MAP.put("v4_app_edit_submit", "386");
        //编辑应用提交成功
        EVENT_ID_MAP.put("v4_app_edit_submit_succeed", "387");
        //编辑应用提交失败
        EVENT_ID_MAP.put("v4_app_edit_submit_failed", "388");
        //应用图标改变
        EVENT_ID_MAP.put("v4_app_create_icon_id_change", "390");
        //应用图标颜色改变
        EVENT_ID_MAP.put("v4_app_create_icon_color_change", "391");
        //字段次序改变
        EVENT_ID_MAP.put("v4_app_create_fields_order_change", "392");
        //字段删除
        EVENT_ID_MAP.put("v4_app_create_field_delete", "393");

        //首次安装
        EVENT_ID_MAP.put("IS_FIRST_INSTALL", "400");

        //主页发现按钮点击
        EVENT_ID_MAP.put("v4_tab_discover_click", "20");
        //主页消息按钮点击
        EVENT_ID_MAP.put("v4_home_tab_notification_click", "21");
        //主页发现按钮点击
        EVENT_ID_MAP.put("v4_tab_discover_click", "22");
        //主页我的按钮点击
        EVENT_ID_MAP.put("v4_tab_mine_click", "23");
        //从应用市场安装应用
        EVENT_ID_MAP.put("v4_app_install_from_market", "24");
        //应用市场创建应用
        EVENT_ID_MAP.put("v4_app_market_create_open", "25");
        //二维码按钮
        EVENT_ID_MAP.put("v4_app_qr_button_click", "26");
        //二维码扫描成功
        EVENT_ID_MAP.put("v4_app_qr_scan_succeed", "27");
        //二维码扫描失败
        EVENT_ID_MAP.put("v4_app_qr_scan_failed", "28");
        //从发现页安装应用
        EVENT_ID_MAP.put("v4_app_install_from_explore", "29");

        //网络错误
        EVENT_ID_MAP.put("v4_monitor_network_error", "900");

        //进入数据仓库
        EVENT_ID_MAP.put("v4_data_open_data_warehouse", "550");
        //进入数据同步列表
        EVENT_ID_MAP.put("v4_data_open_sync_table_list", "551");
        //同步数据表列表
        EVENT_ID_MAP.put("v4_data_sync_table_list", "552");
        //提交应用同步
        EVENT_ID_MAP.put("v4_data_sync_table", "553");
        //提交要同步的应用字段
        EVENT_ID_MAP.put("v4_data_sync_to_table", "554");
        //删除一个同步应用
        EVENT_ID_MAP.put("v4_data_delete_sync_table", "555");
        //点击数据表属性编辑提交
        EVENT_ID_MAP.put("v4_agg_table_edit_submit", "556");

        //提交添加自定义组件
        EVENT_ID_MAP.put("v4_widget_add", "570");
        //提交筛选自定义widget
        EVENT_ID_MAP.put("v4_widget_filter", "571");
        //widget搜索
        EVENT_ID_MAP.put("v4_widget_search", "572");
        //点击查看更多widget
        EVENT_ID_MAP.put("v4_widget_see_all", "573");
        //widget点击进入全屏
        EVENT_ID_MAP.put("v4_widget_fullscreen", "574");
    }

    /**
     * 工具类：私有化构造器，禁止实例化
     */
    private MobClickEventManager() {
    }

    /**
     * Reports a display event for an Activity, or any other Context, keyed by the Context's own
     * runtime class. Each call that finds an entry sends one event, so calling it twice for one
     * showing of a screen counts twice. For example, a LoginActivity passing itself sends
     * "v4_account_login_view". An Activity that is absent from the table, such as a settings
     * screen not registered above, sends nothing and returns quietly.
     */
    public static void onPageDisplay(final Context context) {
        // A null result means the class is not registered, since no null value is ever stored in
        // the table. A null context throws NullPointerException at getClass, before the lookup
        // happens.
        if (null != DISPLAYING_PAGES_MAP.get(context.getClass())) {
            // The table is read a second time here to fetch the key. MobclickAgent.onEvent
            // receives the Context plus the event key string, not the numeric code from
            // EVENT_ID_MAP.
            MobclickAgent.onEvent(context, DISPLAYING_PAGES_MAP.get(context.getClass()));
        }
    }

    /**
     * Fragment variant. The lookup uses the fragment's class, and the context serves only as the
     * Context that MobclickAgent reports through. For example, passing a SpaceFeedFragment sends
     * "v4_space_stream_view" (code "110" in EVENT_ID_MAP) through whatever context is supplied. A
     * fragment class that is not in the table sends nothing.
     */
    public static void onPageDisplay(final Context context, final BaseFragment fragment) {
        // The same exact-class rule applies: a subclass of a registered fragment finds no entry. A
        // null fragment throws NullPointerException at getClass.
        if (null != DISPLAYING_PAGES_MAP.get(fragment.getClass())) {
            // Only the fragment's key is sent. The context's own class plays no part here, so a
            // registered Activity passed as the context adds no second event through this call.
            // Its display is only counted when it calls the single-argument overload itself.
            MobclickAgent.onEvent(context, DISPLAYING_PAGES_MAP.get(fragment.getClass()));
        }
    }
}
