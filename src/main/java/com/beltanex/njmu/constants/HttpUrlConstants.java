/*
 * Gathers the request addresses the app calls. Most are paths that begin with a slash and carry no
 * host, so a base address kept outside this class has to be joined on before use. The two sign-in
 * entries and most of the forum entries instead start with a server prefix from
 * AppEnvironmentConfig. Most paths have a request code of the same name in HttpWhatConstants, and
 * several codes with no path of their own share one of these paths.
 */
package com.beltanex.njmu.constants;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;

/**
 * 
 * 类描述： 网络请求的url集合
 *
 */
public class HttpUrlConstants {

	/**
	 * This is a bare path with no endpoint suffix. The six YKTNJMU_HIS_ request codes, 1005 to
	 * 1010, share this name as their prefix and have no separate paths here.
	 */
	public static final String YKTNJMU_HIS = "/yktnjmu/his";

	//字典数据的域范围标识
	public static final String GET_CAMPUS = "/sys/common/dep/page/parent/list";//获取校区
	public static final String GET_YELLOW_PAGE = "/sys/common/dep/page";//黄页

	/****************************************字典模块接口****************************************************/

	public static final String SYS_COMMON_SCHOOLBUS_LIST = "/sys/common/schoolbus/list";//校车

	//错误日志文件
	public static final String APP_CRASH_RECORD = "/sys/common/app/crash/log";//记录崩溃日志

	/****************************************个人模块接口****************************************************/

	public static final String SYS_COMMON_APP_SUGGEST = "/sys/common/app/suggest";//意见反馈
	public static final String CHECK_CLASS_LIST = "/friendInfo/check/joinclass/list";//待审核加群
	public static final String CHECK_JOINAUTH_CLASS = "/joinauth/joinclass/checked";//审核入班
	public static final String USER_INFO_DETAIL = "/user/info/detail";//个人信息明细
	public static final String USER_LOGIN = "/ul/login/new2";//登录
	/**
	 * Unlike the relative paths, this and SIGN_IN_AND_GET_USER start with ONE_CARD_SERVER_URL, so
	 * they aim at that server and not at the base the relative paths are joined to. The
	 * concatenation runs once, when this class's fields are set, so a later change to the prefix
	 * field is not seen here.
	 */
	public static final String IS_SIGN_IN = AppEnvironmentConfig.ONE_CARD_SERVER_URL + "/Api/Account/IsSignIn";//是否已登录论坛
	public static final String SIGN_IN_AND_GET_USER = AppEnvironmentConfig.ONE_CARD_SERVER_URL + "/Api/Account/SignInAndGetUser";//登录论坛
	public static final String USER_REGISTER = "/user/register/new";//注册用户信息
	public static final String USER_UPDATE_USERINFO = "/user/update/userinfo";// 修改用户信息
	public static final String USER_UPDATE_PASSWD_NEW = "/user/update/passwd/new";//用户修改密码

	/****************************************图片,音频的上传****************************************************/
	public static final String UPLOAD_HEADER = "/upload/header";// 上传用户头像
	/**
	 * IM_UPLOAD_PICTURE and IM_UPLOAD_VOICE hold the same path, /upload. Among these constants,
	 * only their request codes, 1072 and 1073, set a picture upload apart from a voice upload.
	 */
	public static final String IM_UPLOAD_PICTURE = "/upload";//聊天发送图片
	public static final String IM_UPLOAD_VOICE = "/upload";//发送音频

	/****************************************我的班级的接口****************************************************/
	public static final String CLASSINFO_LIST = "/classInfo/list";//班级信息列表
	public static final String CLASSINFO_LIST_DETAIL = "/classInfo/list/detail";//班级信息明细
	/**
	 * Both this and CLASSINFO_LIST_DETAIL are marked as class detail, but they are different paths
	 * with different request codes (1071 and 1050), so pick the one whose reply format the caller
	 * expects.
	 */
	public static final String CLASSINFO_CLASS_DETAIL = "/classInfo/class/detail";//班级明细
	public static final String CLASSINFO_APPLY = "/classInfo/apply";//申请入班
	public static final String CLASSINFO_INSERT = "/classInfo/insert";//创建班级
	public static final String UPDATE_CLASS_INFO = "/classInfo/uClassinfo";//修改班级
	public static final String UPLOAD_HEADER_CLASS = "/upload/header/class";//上传班级头像

	/****************************************我的校友的接口****************************************************/					                                                      
	public static final String ALUMNI_INFO = "/alumni/info";//校友信息
	public static final String APPLY_ALUMNI = "/alumni/apply";//申请入校友会
	public static final String UPLOAD_HEADER_USER = "/upload/header/user";//上传用户头像
	public static final String TOUCH_LIST = "/alumni/touch/list";//联系人列表
	public static final String SEARCH_FRIEND = "/alumni/alumnFriendList";//查找准校友好友 
	public static final String SEARCH_ALUMNI = "/alumni/list";//查找校友
	public static final String FRIENDINFO_APPLY = "/friendInfo/apply";//申请加好友
	public static final String LOAD_MY_JOIN_GROUP_MEMS = "/alumni/getAlumniOrClassUinfo";// 获取消息提示群的成员列表
	public static final String LOAD_AD_ITEMS = "/ad/getAds"; // 获取广告条目信息

	/****************************************论坛的接口****************************************************/
	public static final String FORUM_USER_NJMU_SYNCH = AppEnvironmentConfig.SERVER_FORUM_URL + "/user/njmu/synch";//同步用户
	public static final String FORUM_FORUM_LIST = AppEnvironmentConfig.SERVER_FORUM_URL + "/forum/njmu/noAttention";//论坛列表
	public static final String FORUM_ATTENTION_INSERT = AppEnvironmentConfig.SERVER_FORUM_URL + "/attention/insert";//关注论坛
	public static final String FORUM_ATTENTION_DEL = AppEnvironmentConfig.SERVER_FORUM_URL + "/attention/del";//取消关注论坛
	public static final String FORUM_ATTENTION_LIST = AppEnvironmentConfig.SERVER_FORUM_URL + "/attention/list";//论坛我的关注--版块
	/**
	 * One path serves three request codes: FORUM_TOPIC_NJMU_LIST 1051,
	 * FORUM_TOPIC_NJMU_LIST_SENDTIME 1057 and FORUM_TOPIC_NJMU_LIST_ESSENCE 1058. The code, not
	 * the address, records which of these lists a reply belongs to.
	 */
	public static final String FORUM_TOPIC_NJMU_LIST = AppEnvironmentConfig.SERVER_FORUM_URL + "/topic/njmu/list";//论坛我的关注--话题,版块话题,我的话题
	public static final String SCHOOL_FRIEND_CLASS_MEMBER = "/classAndUsers/userInfo"; //校友圈班级成员
	/**
	 * This path is used by two request codes, FORUM_POST_NJMU_ADD 1060 for a main post and
	 * FORUM_POST_NJMU_ADD_CHILD 1062 for a reply.
	 */
	public static final String FORUM_POST_NJMU_ADD = AppEnvironmentConfig.SERVER_FORUM_URL + "/post/njmu/add";//发布post服务，---主文----或--对主文---回复
	public static final String FORUM_POST_NJMU_LIST = AppEnvironmentConfig.SERVER_FORUM_URL + "/post/njmu/list";//加载主文
	public static final String FORUM_POST_NJMU_LISTPOSTCHILDREN = AppEnvironmentConfig.SERVER_FORUM_URL + "/post/njmu/listPostChildren";//加载回复,对回复
	/**
	 * Removing a reply uses this path, while removing a whole topic uses FORUM_TOPIC_REMOVE; both
	 * are built on the forum server prefix, with request codes 1065 and 1066.
	 */
	public static final String FORUM_POST_REMOVE = AppEnvironmentConfig.SERVER_FORUM_URL + "/post/remove";	// 删除回帖
	public static final String FORUM_USER_PIC = "/user/pic";//获取用户图片
	public static final String FORUM_TOPIC_DETAIL = AppEnvironmentConfig.SERVER_FORUM_URL + "/topic/detail";//论坛详情
	public static final String FORUM_TOPIC_ADD = AppEnvironmentConfig.SERVER_FORUM_URL + "/topic/njmu/add";//发帖
	public static final String FORUM_TOPIC_REMOVE = AppEnvironmentConfig.SERVER_FORUM_URL + "/topic/remove";	// 删除话题

	/****************************************校友圈和校园列表的接口****************************************************/
	public static final String SCHOOL_FRIEND_ALUMNI_MEMBER = "/alumni/meber/list";//校友圈校友成员接口 
	public static final String CHECK_USER_LIST = "/friendInfo/check/user/list";//待审核加群和加校友
	public static final String CHECK_JOINAUTH = "/joinauth/user/checked";//审核入群,添加好友

	/****************************************消息提醒后台保存****************************************************/
	public static final String MSGREMIND_UPDATEORINSERT  = "/msgRemind/updateORinsert";// 添加或修改消息提醒设置
	public static final String MSGREMIND_LIST  = "/msgRemind/list";// 消息提醒列表查询

	/****************************************隐私设定****************************************************/
	public static final String PRIVACY_SETTINGS_UPDATE  = "/privacySettings/updateORinsert";// 添加或修改隐私设置
	public static final String PRIVACY_SETTINGS_LIST  = "/privacySettings/list";// 隐私设置列表查询

	/****************************************校游****************************************************/
	public static final String WATCH_LIST = "/watch/list";//手表坐标列表查询  
	public static final String TBUILDINGANDCROOM_LIST = "/tBuildingAndCRoom/list";//背景地图列表查询

	/****************************************课表****************************************************/
	public static final String NJMUINFO_SCHOOLTERM_LIST  = "/njmuInfo/schoolterm/list";// 基础数据学期表列表查询
	public static final String XSKB_LIST = "/njmuInfo/xskb/list";//基础数据学生课表数据表列表查询  

	/****************************************教学信息****************************************************/
	public static final String JXZ_LIST  = "/njmuInfo/jxz/list";// 基础数据教学周列表查询
	public static final String NJMUINFO_KXJS_LIST  = "/njmuInfo/kxjs/list";// 基础数据课序教师列表查询 
	public static final String NJMUINFO_SCORE_LIST  = "/njmuInfo/score/list";// 基础数据成绩列表查询
	public static final String JXJD_LIST = "/njmuInfo/jxjd/list/new";//教学进度列表查询

	/****************************************院系与地区****************************************************/
	public static final String FACULTY_LIST = "/faculty/list";//院系列表
	public static final String AREA_PROVINCE = "/area/province";//省份列表
	public static final String AREA_PROVINCE_CITY = "/area/province/city";//省市列表

	/****************************************新闻公告****************************************************/
	public static final String NEWS_BULLETIN_TYPE_LIST = "/bulletin/type/list";//新闻公告类别列表
	public static final String NEWS_BULLETIN_LIST = "/bulletin/list";//新闻公告列表查询
	public static final String NEWS_XQ_BULLETIN_TYPE_LIST = "/bulletin/xq/type/list";//学生新闻公告类别列表
	public static final String NEWS_XQ_BULLETIN_LIST = "/bulletin/xq/list/xq";//学生新闻公告列表查询
	public static final String SYSTEM_CHECK_UPDATE = "/sys/common/app/update/new";//检查新版本

	/****************************************会议日程****************************************************/
	public static final String LOAD_XQ_SCHEDULE_TYPE = "/xqSchedule/loadType";//获取会议类型类型列表
	public static final String LOAD_XQ_SCHEDULE_BY_TYPE = "/xqSchedule/loadScheduleByType";//根据会议类型获取会议列表
	public static final String LOAD_XQ_PICTURES = "/xqSchedule/pictures"; // 获取图片
	public static final String XQSCHEDULE_ASCLIST = "/xqSchedule/ascList";//会议日程正序
	public static final String XQSCHEDULE_DESCLIST = "/xqSchedule/descList";//会议日程倒序
	public static final String MEETINGSCHEDULE_NEWLIST_OLD = "/meetingschedule/newList/old";//会议日程
	/**
	 * MEETINGSCHEDULE_NEWLIST and MEETINGSCHEDULE_NEWLIST2 both hold /meetingschedule/newList2,
	 * while the two _OLD entries have distinct paths. The four request codes are 1013, 1067, 1014
	 * and 1043, so the two equal paths are told apart only by code.
	 */
	public static final String MEETINGSCHEDULE_NEWLIST = "/meetingschedule/newList2";//会议日程
	public static final String MEETINGSCHEDULE_NEWLIST2 = "/meetingschedule/newList2";//会议日程
	public static final String MEETINGSCHEDULE_NEWLIST_OLD2 = "/meetingschedule/newList/old2";//会议日程

	/****************************************捐赠****************************************************/
	public static final String DONOR_CREATE_ORDER = "/donate/generatorOrder"; // 捐赠创建订单
	/**
	 * The path that loads donation history is shared with the refresh and load-more request codes,
	 * 1093 and 1094, which have no path of their own.
	 */
	public static final String DONOR_LOAD_HISTORY = "/donate/queryDonateList"; // 加载捐赠记录
	public static final String DONOR_DELETE_HISTORY = "/donate/deleteDonate"; // 删除捐赠记录

	/****************************************视频****************************************************/
	public static final String XQVIDEO_LIST = "/xqVideo/list";//视频列表查询

	/**
	 * This sits outside the section headings but uses the /classInfo/ prefix of the class
	 * endpoints above; its request code is 1086.
	 */
	public static final String LEAVE_CLASS = "/classInfo/outMyClass";// 离开班级

}
