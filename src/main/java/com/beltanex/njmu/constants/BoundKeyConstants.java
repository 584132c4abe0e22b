/*
 * Defines fixed strings used as keys for values passed from one part of the app to another, plus
 * one Integer constant; nothing here reads or writes a value. A value stored under a key can only
 * be found with the identical string, so the sender and the reader must use the same constant, and
 * changing a string breaks any reader still expecting the old text. The strings here are all
 * different from one another, which keeps two keys from overwriting each other in one container.
 */
package com.beltanex.njmu.constants;

/**
 * 
 * 类描述：activity之间结果传递时的key常量
 */
public class BoundKeyConstants {
	
	public static final String KEY_SCHEDULE_DETAIL = "key_schedule_detail";//进入日程安排明细时传递的日程安排id
	public static final String KEY_TOPIC_TYPE = "key_topic_type";
	//是否是删除(是否删除话题)
	public static final String KEY_IS_DELETE = "key_is_delete";
	public static final String KEY_VIDEO_PATH = "key_video_path";//值为视频的路径
	public static final String KEY_POSTION = "key_postion";// 结果返回时，需要返回一个position时（不是dto）使用。
	public static final String KEY_MYTOPIC_TYPE = "key_mytopic_type";
	public static final String KEY_MYFORUM_OBJ = "key_myforum_obj";
	public static final String KEY_FORUM_SUBJECT = "key_forum_subject";
	public static final String KEY_FORUM_FID = "key_forum_fid";
	public static final String KEY_METTING_OBJ = "key_metting_obj";
	/**
	 * This string has no key_ prefix, and neither do the strings of METTING_TYPE, SCHOOL_TYPE,
	 * YELLOW_PAGE_DTO, YEAR_MONTH_DAY, the three PICTURE_ keys and KEY_CHAT_SERVICE_DEP_LIST, so
	 * searching for that prefix does not find every key in this class.
	 */
	public static final String INPUTOBJECT_TYPE = "inputObject_type";

	/**
	 * Unlike the fields around it, this is an Integer holding 0 rather than a key string, so it
	 * supplies a number to compare or pass, not a name to look a value up by; compare it by value
	 * (equals or unboxing), since == on two Integer objects tests identity.
	 */
	public static final Integer KEY_MYFORUM_POSTION = 0;

	public static final String KEY_FORUM_CLUB_OBJ = "key_forum_club_obj";//论坛版块对象

	public static final String KEY_FORUM_MYCLOB_OBJ = "key_forum_myclub_obj";//我的版块对象

	public static final String METTING_TYPE = "metting_type";
	
	public static final String KEY_FRIEND_SEARCH_TYPE = "key_friend_search_type";

	public static final String KEY_CLASS_DETAIL = "key_class_detail";//班级列表点击此班级跳转明细页
	public static final String KEY_CLASS_ID = "key_class_id";
	public static final String KEY_CLASS_NAME = "key_class_name";
	public static final String KEY_KXJS_CODE = "key_kxjs_code";
	public static final String KEY_INTYEAR = "key_intyear";
	public static final String KEY_XY_NEWS = "key_xy_news";

	public static final String KEY_XQ_NEWS_TYPE = "key_xq_news_type";
	public static final String KEY_NEWS_TYPE = "key_news_type";

	/**
	 * 代表id类型，主要用于区分用户，班级 和系的id
	 */
	public static final String KEY_ID_TYPE = "key_id_type";

	/**
	 * This is a generic id key whose meaning depends on the value stored under KEY_ID_TYPE, so a
	 * reader needs both keys to know which kind of id it received.
	 */
	public static final String KEY_ID = "key_id";

	public static final String KEY_USER_ID = "key_user_id";//传递的用户id

	public static final String KEY_LEAVE_PICTURE_COUNT = "key_leave_picture_count"; //传递还剩下的图片数量

	/**
	 * 图片的原地址
	 */
	public static final String KEY_DELETE_PICTURE_URL = "key_delete_picture_url";    

	/**
	 * 	该字段有值即表示图片只能删除，不能添加
	 */
	public static final String PICTURE_READONLY = "picture_readonly";

	/**
	 *图片的地址 
	 */
	public static final String PICTURE_URL = "picture_url";

	/**
	 *图片当前在原列表的位置  
	 */
	public static final String PICTURE_POSITION = "picture_position";

	public static final String KEY_AREA_ID = "key_area_id";
	public static final String KEY_AREA_NAME = "key_area_name";

	/**
	 *年月号 
	 */
	public static final String YEAR_MONTH_DAY = "year_month_day";

	public static final String KEY_INPUT_TYPE = "key_input_type";//监控输入框的类型
	public static final String KEY_INPUT_MIN_LINE = "key_input_min_line";//输入框的最小行数
	public static final String KEY_INPUT_MAX_LINE = "key_input_max_line";//编辑框最大行数
	public static final String KEY_INPUT_HINT_VALUE = "key_input_hint_value";//输入框的提示信息
	public static final String KEY_INPUT_CONTENT_LENGHT = "key_input_content_lenght";//输入内容的最大长度
	public static final String KEY_INPUT_VALIDATE_PHONE = "key_input_validate_phone";//判断输入框的内容是否是电话号码
	public static final String KEY_INPUT_VALIDATE_EMAIL = "key_input_validate_email";//判断输入框的内容是否是邮箱地址
	public static final String KEY_INPUT_VALIDATE_NOT_NULL = "key_input_validate_not_null";//是否为空
	public static final String KEY_INPUT_WIDGET_ID = "key_input_widget_id";//控件id
	public static final String KEY_INPUT_CONTENT_RESULT = "key_input_content_result";//输入内容的最终结果

	public static final String KEY_SIGNATURE_CONTENT = "key_signature_content";//设置个性签名时的内容
	public static final String KEY_CLOCCK_CONTENT = "key_clocck_content";//设置自鸣钟时的内容
	public static final String KEY_CHAT_MSG_OBJ = "key_chat_msg_obj";//发送到占位icon中的Obj
	public static final String KEY_CHAT_NAME = "key_chat_name";//发送到占位icon中的名称
	public static final String KEY_CHAT_ACC = "key_chat_acc";//传递的聊天对象账号
	public static final String KEY_CHAT_NOTIFICATION_MSG = "key_chat_notification_msg";// 通知消息
	public static final String KEY_CHAT_SEND_WHAT = "key_chat_send_what";//发送给自己消息的标识

	public static final String KEY_FORUM_IMAGE = "key_forum_image";

	/** 账户id*/
	public static final String KEY_ALUMNI_ID = "key_alumni_id";

	public static final String KEY_ACCOUNT = "key_account";// 账号

	public static final String KEY_DATA_LIST = "key_data_list";//传递的list集合
	public static final String KEY_TITLE_NAME = "key_title_name";

	/**学生课表**/
	public static final String KEY_XSKB_DETAIL = "key_xskb_detail";
	public static final String KEY_XSKB_LIST = "key_xskb_list";
	public static final String KEY_GROUP_ID = "key_group_id"; //群ID联系人列表传递过来；


	public static final String SCHOOL_TYPE = "school_type";

	public static final String YELLOW_PAGE_DTO = "yellow_page_dto";

	public static final String KEY_VALIDATE_MSG = "key_validate_msg"; // 注册流程中所填信息的验证消息，该消息将显示在输入框下方

	public static final String KEY_VALIDATE_MSG_LIST_TYPE = "key_validate_msg_list_type";
	public static final String KEY_BUILDING_NAME = "key_building_name";//地图场馆名称

	public static final String KEY_CHAT_SERVICE_DEP_LIST = "chat_service_dep_list"; //消息服务列表条目详细信息
	public static final String KEY_ANN_PLAN_DETAIL = "key_ann_plan_detail";
	public static final String KEY_FACULTY_ID = "key_faculty_id"; // 院系id
	public static final String KEY_FACULTY_NAME = "key_faculty_name";

}
