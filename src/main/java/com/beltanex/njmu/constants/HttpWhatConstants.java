/*
 * Gives each kind of network request an int code, so that code handling several requests can tell
 * them apart. The 96 codes cover 1000 to 1095, with each value used exactly once and none skipped.
 * Two requests sharing a code could not be told apart, so a new request needs an unused value, and
 * the next free value is 1096. Most names match a path in HttpUrlConstants. The rest reuse a
 * shared path: the six YKTNJMU_HIS_ codes, the two forum list variants, FORUM_POST_NJMU_ADD_CHILD
 * and the two donation history variants.
 */
package com.beltanex.njmu.constants;

/**
 * 
 * 类描述： 网络请求的what值集合
 */
public class HttpWhatConstants {

	/**
	 * The values are not declared in numeric order; for example, 1016 sits between 1000 and 1002.
	 * Check the whole class, not just the nearby lines, before choosing a value.
	 */
	public static final int USER_LOGIN = 1000;//登录接口
	public static final int APP_CRASH_RECORD = 1016;//记录捕获的app 异常信息
	public static final int SYS_COMMON_APP_SUGGEST = 1002;//意见反馈
	public static final int SYS_COMMON_SCHOOLBUS_LIST = 1001;//校车列表

	public static final int IS_SIGN_IN = 1081; //是否登录论坛
	public static final int SIGN_IN_AND_GET_USER = 1079; //登录论坛

	public static final int UPDATE_CLASS_INFO = 1084; // 修改班级信息

	public static final int USER_REGISTER = 1015;//注册
	public static final int UPLOAD_HEADER = 1027;//上传头像
	public static final int UPLOAD_HEADER_USER = 1054;//上传校友头像
	public static final int UPLOAD_HEADER_CLASS = 1083; //上传班级头像
	public static final int USER_INFO_DETAIL = 1025;//个人信息明细
	public static final int USER_UPDATE_USERINFO = 1026;//修改用户个人信息
	public static final int USER_UPDATE_PASSWD_NEW = 1019;//修改(重置)密码

	/**
	 * These six codes, 1005 to 1010, name one card record kind each and have no paths of their
	 * own; their shared name prefix matches the single path YKTNJMU_HIS.
	 */
	public static final int YKTNJMU_HIS_EXPENSE = 1005;//一卡通消费记录
	public static final int YKTNJMU_HIS_SAVING = 1006;//一卡通充值记录
	public static final int YKTNJMU_HIS_ASSISTANCE = 1007;//一卡通补助记录
	public static final int YKTNJMU_HIS_TRANSFER = 1008;//一卡通转账记录
	public static final int YKTNJMU_HIS_WHITDRAW = 1009;//一卡通取现记录
	public static final int YKTNJMU_HIS_WHITHOLD = 1010;//一卡通补扣卡余额记录
	public static final int SCHOOL_FRIEND_CLASS_MEMBER = 1059;//校友圈班级成员
	public static final int SCHOOL_FRIEND_ALUMNI_MEMBER = 1080;//校友圈校友成员
	public static final int NEWS_BULLETIN_TYPE_LIST = 1011;//校园新闻公告类别查询
	public static final int NEWS_BULLETIN_LIST = 1012;//校友新闻分页查询
	public static final int MEETINGSCHEDULE_NEWLIST = 1013;//最新会议分页查询 new
	public static final int MEETINGSCHEDULE_NEWLIST_OLD = 1014;//最新会议分页查询 old

	public static final int NEWS_XQ_BULLETIN_TYPE_LIST = 1020;//学生新闻类别
	public static final int NEWS_XQ_BULLETIN_LIST = 1021;//学生新闻
	public static final int JXJD_LIST = 1018;//教学进度列表查询

	public static final int SYSTEM_CHECK_UPDATE = 1017;//系统检查升级

	public static final int AREA_PROVINCE = 1022;
	public static final int AREA_PROVINCE_CITY = 1023;
	public static final int FACULTY_LIST = 1024;//系名

	public static final int CLASSINFO_LIST = 1028; //班级信息列表
	public static final int CLASSINFO_CLASS_DETAIL = 1071; //班级明细

	public static final int CLASSINFO_INSERT = 1029; //创建班级
	public static final int CLASSINFO_APPLY = 1052; //申请入班
	public static final int CLASSINFO_LIST_DETAIL = 1050; //班级明细

	//课表与成绩
	public static final int JXZ_LIST = 1031;//教学周
	public static final int NJMUINFO_KXJS_LIST = 1030;//基础数据课序教师表
	public static final int NJMUINFO_SCORE_LIST = 1039;//基础数据成绩
	public static final int XSKB_LIST = 1032;//基础数据学生课表数据表
	//修改用户隐私
	public static final int PRIVACY_SETTINGS_UPDATE = 1035;
	public static final int PRIVACY_SETTINGS_LIST = 1034;
	public static final int NJMUINFO_SCHOOLTERM_LIST = 1033;// 基础数据学期表列表查询
	public static final int MSGREMIND_UPDATEORINSERT  = 1037;// 添加或者修改消息提醒
	public static final int MSGREMIND_LIST  = 1036;// 消息提醒列表查询
	public static final int TBUILDINGANDCROOM_LIST = 1038 ;//校游手机地图和教室地图

	public static final int XQSCHEDULE_ASCLIST = 1040; //会议日程
	public static final int XQSCHEDULE_DESCLIST = 1041; //会议日程
	public static final int WATCH_LIST = 1042;//获取个人坐标

	public static final int MEETINGSCHEDULE_NEWLIST_OLD2 = 1043;//最新会议分页查询
	public static final int TOUCH_LIST = 1044;//获取校友成员

	public static final int FORUM_USER_NJMU_SYNCH = 1045;//同步用户

	public static final int FORUM_FORUM_LIST = 1046;//论坛列表 不需要关注
	public static final int FORUM_ATTENTION_INSERT = 1047;//关注论坛
	public static final int FORUM_ATTENTION_DEL = 1048;//取消关注论坛
	public static final int FORUM_ATTENTION_LIST = 1049;//论坛我的关注 列表查询
	public static final int FORUM_TOPIC_NJMU_LIST = 1051;//论坛我的关注--话题,版块话题,我的话题
	public static final int FORUM_TOPIC_DETAIL = 1055; // 论坛详情
	public static final int FORUM_POST_NJMU_LIST = 1056; //加载主文
	/**
	 * SENDTIME 1057 and ESSENCE 1058 share the FORUM_TOPIC_NJMU_LIST path with code 1051, so these
	 * codes record which topic list a reply fills.
	 */
	public static final int FORUM_TOPIC_NJMU_LIST_SENDTIME = 1057;//论坛最新发表
	public static final int FORUM_TOPIC_NJMU_LIST_ESSENCE = 1058;//论坛精华
	public static final int FORUM_POST_NJMU_ADD = 1060; //发布post服务
	public static final int FORUM_POST_NJMU_LISTPOSTCHILDREN = 1061;//查看 回复,对回复之后返回此接口的数据
	/**
	 * This shares the FORUM_POST_NJMU_ADD path with code 1060; the separate value, 1062, keeps a
	 * reply's result apart from a main post's.
	 */
	public static final int FORUM_POST_NJMU_ADD_CHILD  = 1062;//发布回复
	public static final int FRIENDINFO_APPLY = 1063;//申请加好友

	public static final int SEARCH_FRIEND = 1064;//查找准校友好友
	public static final int FORUM_POST_REMOVE = 1065;	// 帖子删除
	/**
	 * Both this code, 1067, and MEETINGSCHEDULE_NEWLIST, 1013, pair with paths that hold the same
	 * address, so the code is what separates their replies.
	 */
	public static final int MEETINGSCHEDULE_NEWLIST2 = 1067;//最新会议分页查询
	public static final int SEARCH_ALUMNI = 1068;//查找校友
	public static final int APPLY_ALUMNI = 1069;//申请入校友会
	public static final int ALUMNI_INFO = 1070;//校友详情

	/**
	 * The value 1066 fills the gap between FORUM_POST_REMOVE 1065 and MEETINGSCHEDULE_NEWLIST2
	 * 1067, even though it is declared further down.
	 */
	public static final int FORUM_TOPIC_REMOVE = 1066;	// 话题删除

	//黄页
	public static final int GET_YELLOW_PAGE = 1004;//黄页
	public static final int GET_CAMPUS = 1003;//校区数据字典

	public static final  int CHECK_USER_LIST = 1075;// 待审核用户列表
	public static final  int CHECK_JOINAUTH = 1077;// 审核用户

	public static final int FORUM_TOPIC_ADD = 1053;//我要发帖
	public static final int FORUM_USER_PIC = 1082;//获取用户图片
	public static final int CHECK_CLASS_LIST = 1076;// 待审核班级成员列表
	public static final  int CHECK_JOINAUTH_CLASS = 1078;// 审核班友


	public static final  int IM_UPLOAD_PICTURE = 1072;// 上传聊天图片
	public static final int IM_UPLOAD_VOICE = 1073;//上传声音

	public static final int XQVIDEO_LIST = 1074;//视频学校新闻

	public static final int DONOR_CREATE_ORDER = 1091; // 捐赠创建订单
	public static final int DONOR_LOAD_HISTORY = 1092; // 加载捐赠记录
	/**
	 * REFRESH 1093 and LOADMORE 1094 have no path of their own. Together with DONOR_LOAD_HISTORY
	 * 1092, they let one history path report a first load, a refresh or a further page under
	 * different codes.
	 */
	public static final int DONOR_LOAD_HISTORY_REFRESH = 1093; // 刷新捐赠记录
	public static final int DONOR_LOAD_HISTORY_LOADMORE = 1094; // 加载更多捐赠记录
	public static final int DONOR_DELETE_HISTORY = 1095; // 删除捐赠记录



	public static final int LOAD_XQ_SCHEDULE_TYPE = 1089; // 获取会议日程类型
	public static final int LOAD_XQ_SCHEDULE_BY_TYPE = 1090; // 根据类型加载会议日程

	public static final int LOAD_XQ_PICTURES = 1088; // 获取图片

	public static final int LOAD_AD_ITEMS = 1087; // 获取广告条目信息
	public static final int LOAD_MY_JOIN_GROUP_MEMS = 1085; // 获取加入的群列表
	/**
	 * This is the last code declared but not the largest; the highest value in use is
	 * DONOR_DELETE_HISTORY at 1095.
	 */
	public static final int LEAVE_CLASS = 1086; // 离开班级
}
