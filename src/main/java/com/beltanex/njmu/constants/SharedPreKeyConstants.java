/*
 * Lists the names under which small values are saved and read back, such as login state, the
 * chosen campus, cached type lists and settings objects. Each name must match exactly where a
 * value is written and where it is read. Changing a string loses access to any data already stored
 * under the old one.
 */
package com.beltanex.njmu.constants;

/**
 * 
 * 类描述：SharedPreferences存储使用的key常量
 */
public class SharedPreKeyConstants {

	public static final String LOGIN_USER_ACCOUNT = "login_user_account";//保存登录的账户
	public static final String LOGIN_USER_PASSWORD = "login_user_password";//保存登录的密码
	public static final String LOGIN_SAVE_PASSWORD = "login_save_password";//登录时保存密码CHECKBOX
	public static final String LOGIN_AUTO_LOGIN = "login_auto_login";//登录时自动登录CHECKBOX
	public static final String LOGIN_USER_BIND_ID = "login_user_bind_id";//保存登录成功后,用户的绑定id

	public static final String KEY_CURRENT_CAMPUS = "key_current_campus";// 当前的校区
	public static final String KEY_MAP_CAMPUS = "key_map_campus";// 地图的校区
	public static final String KEY_HEAD_IMAGE_OUT_PATH = "key_head_image_out_path";// 头像图片的输出路径

	public static final String KEY_CONTACTS_REFRESH_DATE = "key_contacts_refresh_date";
	public static final String SET_VIBRATION_REMIND = "set_vibration_remind";// 设置震动提醒
	public static final String SET_VIOCE_REMIND = "set_vioce_remind";// 设置声音提醒

	public static final String APP_AD_ITEMS = "app_ad_items"; // 存储广告条目信息
	public static final String NEWS_TYPE_LIST = "news_type_list";//新闻公告的tab类型
	public static final String NEWS_TYPE_LIST_XQ = "news_type_list_xq";//学生新闻公告的tab类型
	public static final String XQ_SCHEDULE_TYPE = "xq_schedule_type"; // 会议的类型
	/**
	 * The stored text is bulletin_news_type, while the field name reads TPYE. Only the string is
	 * used as the stored name, so the string is what must stay the same.
	 */
	public static final String BULLETIN_NEWS_TPYE = "bulletin_news_type"; // 新闻公告的栏目
	public static final String BULLETIN_TAGS_TYPE = "bulletin_tags_type"; // 新闻公告的标签
	public static final String YELLOW_PAGE_CAMPUS = "yellow_page_campus";

	public static final String KEY_PRIVACY_SETTING_OBJ = "key_privacy_setting_obj"; // 隐私设置
	public static final String KEY_REMIND_SET_OBJ = "key_remind_set_obj"; // 消息设置
	public static final String APP_SHARE_TEXT_CONTEXT = "app_share_text_context"; // 分享文本信息
	public static final String APP_SHARE_PRCODE_SERVER_PATH = "app_share_prcode_server_path"; // 二维码图片服务器位置
}
