/*
 * Holds the app's process-wide shared state as static fields: cached server data for each screen,
 * the current user's session details and a table of server error messages. Reads and writes of the
 * app's one private SharedPreferences file go through lazily opened accessors, so any of them may
 * be the first call. The user getters all delegate to DataApplication and fall back to a default
 * when no user is set. clearStaticVariable resets only the user-specific part of this state at
 * logout.
 */
package com.beltanex.njmu.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.beltanex.android.framework.application.EveryoneApplication;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.njmu.application.DataApplication;
import com.beltanex.njmu.domain.AlumniTouchInfoDto;
import com.beltanex.njmu.domain.AreaDto;
import com.beltanex.njmu.domain.BulletinDto;
import com.beltanex.njmu.domain.BulletinTypeDto;
import com.beltanex.njmu.domain.ClassInfo;
import com.beltanex.njmu.domain.FacultyDto;
import com.beltanex.njmu.domain.ForumAttentionDto;
import com.beltanex.njmu.domain.ForumDto;
import com.beltanex.njmu.domain.JoinAuthUserDto;
import com.beltanex.njmu.domain.JxjdInfoDto;
import com.beltanex.njmu.domain.KxjsInfoDto;
import com.beltanex.njmu.domain.MeetingSchedule;
import com.beltanex.njmu.domain.MonthCardDataDto;
import com.beltanex.njmu.domain.PicDto;
import com.beltanex.njmu.domain.PostDto;
import com.beltanex.njmu.domain.SchoolBusInfoDto;
import com.beltanex.njmu.domain.SchoolTermDto;
import com.beltanex.njmu.domain.StudentScoreDto;
import com.beltanex.njmu.domain.SysDepartmentDto;
import com.beltanex.njmu.domain.TeachBuildingDto;
import com.beltanex.njmu.domain.TeachWeekDto;
import com.beltanex.njmu.domain.TopicDto;
import com.beltanex.njmu.domain.UserDto;
import com.beltanex.njmu.domain.WatchDto;
import com.beltanex.njmu.domain.XqSchedule;
import com.beltanex.njmu.domain.XqScheduleTypeDto;
import com.beltanex.njmu.domain.XskbInfoDto;
import com.beltanex.njmu.domain.YellowPageDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 公共静态数据对象 */
public class AppModel {

	/** 程序级共享参数文件名 */
	public final static String PREFS_NAME = "beltanex_njmu";

	/** 最后一次发送消息的时间 */
	public static String sendMessageTime = "";
	/** 最后一次接收消息的时间 */
	public static String receiveMessageTime = "";
	/** 饭卡令牌 */
	public static String oneCardToken = "";

	/**
	 * Stays null until setServerErrorMsgMap is called, and getServerErrorMsg checks for that case.
	 */
	private static Map<String, String> serverErrorMsgMap = null;
	/**
	 * Starts null rather than empty, so readers must treat null as not yet loaded.
	 */
	public static List<SysDepartmentDto> campusList = null;

	// 通讯录
	/** 所有机构 */
	public static SparseArray<List<YellowPageDto>> yellowPage = new SparseArray<List<YellowPageDto>>();

	// 校园生活
	/** 新闻公告类型列表 */
	public static List<BulletinTypeDto> newsTypeList = new ArrayList<BulletinTypeDto>();
	/** 校历安排类型列表列表 */
	public static List<XqScheduleTypeDto> xqScheduleTypeList = new ArrayList<XqScheduleTypeDto>();
	/** 新闻公告列表 */
	public static SparseArray<List<BulletinDto>> newsCacheMap = new SparseArray<List<BulletinDto>>();
	/** 校历信息列表(按类型) */
	public static SparseArray<List<XqSchedule>> xqScheduleCacheMap = new SparseArray<List<XqSchedule>>();
	/** 学院新闻信息列表(按类型) */
	public static SparseArray<List<BulletinDto>> xyNewsCacheMap = new SparseArray<List<BulletinDto>>();

	//校巴时间表
	public static List<SchoolBusInfoDto> jingNingbusTimeList = null;
	public static List<SchoolBusInfoDto> wuTaibusTimeList = null;

	//校巴路线
	public static List<TeachBuildingDto> jingningList = null;
	public static List<TeachBuildingDto> wutaiList = null;
	//开学季
	public static Map<String,List<KxjsInfoDto>> kxjsDetailsList = new HashMap<String,List<KxjsInfoDto>>();

	public static List<MeetingSchedule>  mettingList =null;
	public static List<MeetingSchedule>  historyList =null;

	public static List<AreaDto> provinceList = null;

	/**
	 * Keyed by an integer and filled lazily; an absent key means that entry has not been fetched
	 * yet.
	 */
	public static Map<Integer,List<AreaDto>>  cityListMap = new HashMap<Integer,List<AreaDto>>(); // 所有省下面的市用于缓存

	public static List<FacultyDto> facultyList = null;

	public static List<ClassInfo> classList = null;

	public static TeachWeekDto teachWeekDto = null;

	public static List<SchoolTermDto> termlist = null;

	// 校友论坛
	/** 论坛列表信息 */
	public static List<ForumDto> forumList = null;
	/** 我的论坛列表信息 */
	public static List<ForumAttentionDto> myForumList = null;
	/** 发布时间排序 论坛版主信息列表 */
	public static List<TopicDto> sendTimeTopicList = null;
	/** 回复时间排序 论坛版主信息列表 */
	public static List<TopicDto> replyTimeTopicList = null;
	/** 精华帖排序 论坛版主信息列表 */
	public static List<TopicDto> essenceTopicList = null;
	/** 发布的帖子信息 */
	public static TopicDto topicDto = null;
	/** 回复的信息 */
	public static List<PostDto> replyList = null;
	/**回复回帖功能*/
	public static List<PostDto> chlidreplyList = null;
	/**发布的图片信息*/
	public static PicDto picDto = null;

	// 个人中心
	/** 我的成绩 */
	public static Map<String, List<StudentScoreDto>> scoreMap = new HashMap<String, List<StudentScoreDto>>();
	/** 一卡通卡消费流水信息 */
	public static Map<String, List<MonthCardDataDto>> webtrjnsimpledtoList = new HashMap<String, List<MonthCardDataDto>>();
	/** 学籍信息 */
	public static Map<String, List<JxjdInfoDto>> jxjdMap = new HashMap<String, List<JxjdInfoDto>>();
	/** 我的课表数据 */
	public static Map<String, List<WatchDto>> watchMap = new HashMap<String, List<WatchDto>>();
	/** 学生个人信息,包括:获取学生个人信息，课表，学年，学期 */
	public static Map<Integer, List<XskbInfoDto>> xskbMap = new HashMap<Integer, List<XskbInfoDto>>();
	/** 验证addFriend中是否返回验证状态 */
	public static List<JoinAuthUserDto> friendValidateList = new ArrayList<JoinAuthUserDto>();
	/** 验证joinClass中是否返回验证状态 */
	public static List<JoinAuthUserDto> classValidateList = new ArrayList<JoinAuthUserDto>();
	/** 校友通讯录 */
	public static List<AlumniTouchInfoDto> alumniContactsList = new ArrayList<AlumniTouchInfoDto>();

	// ////////////////////////////////////////////////////////////////////////////////////
	/** PreferenceService实例对象 */
	private static SharedPreferences SHARED_PROFERENCES_TINYLINK = null;

	/** 初始化PreferenceService实例对象 */
	private static void initSharedPreferences() {
		// Requires EveryoneApplication.application to be set already, because the context used to
		// open the file comes from it.
		SHARED_PROFERENCES_TINYLINK = EveryoneApplication.application
				.getSharedPreferences(AppModel.PREFS_NAME,
						Context.MODE_PRIVATE);
	}

	/** 设置保存程序级别的int值 */
	public static void setPrefInt(final String k, final int v) {
		// Opens the preferences on first use, so a setter can be the first call made on this
		// class.
		if (SHARED_PROFERENCES_TINYLINK == null) {
			initSharedPreferences();
		}
		// commit writes to disk synchronously and its success flag is ignored, so a failed write
		// goes unnoticed here.
		SharedPreferences.Editor ed = SHARED_PROFERENCES_TINYLINK.edit();
		ed.putInt(k, v);
		ed.commit();
	}

	/** 获取程序级别的int值 */
	public static int getPrefInt(final String k, final int d) {
		if (SHARED_PROFERENCES_TINYLINK == null) {
			initSharedPreferences();
		}
		// Returns d when the key was never stored.
		return SHARED_PROFERENCES_TINYLINK.getInt(k, d);
	}

	/** 设置保存程序级别的String值 */
	public static void setPrefString(final String k, final String v) {
		if (SHARED_PROFERENCES_TINYLINK == null) {
			initSharedPreferences();
		}
		SharedPreferences.Editor ed = SHARED_PROFERENCES_TINYLINK.edit();
		ed.putString(k, v);
		ed.commit();
	}

	/** 获取程序级别的boolean值 */
	public static boolean getPrefBoolean(final String k, final boolean d) {
		if (SHARED_PROFERENCES_TINYLINK == null) {
			initSharedPreferences();
		}
		return SHARED_PROFERENCES_TINYLINK.getBoolean(k, d);
	}

	/** 设置保存程序级别的boolean值 */
	public static void setPrefBoolean(final String k, final boolean v) {
		if (SHARED_PROFERENCES_TINYLINK == null) {
			initSharedPreferences();
		}
		SharedPreferences.Editor ed = SHARED_PROFERENCES_TINYLINK.edit();
		ed.putBoolean(k, v);
		ed.commit();
	}

	/** 获取程序级别的String值 */
	public static String getPrefString(final String k, final String d) {
		if (SHARED_PROFERENCES_TINYLINK == null) {
			initSharedPreferences();
		}
		return SHARED_PROFERENCES_TINYLINK.getString(k, d);
	}

	// ////////////////////////////////////////////////////////////////////////////////////

	/** 清静态变量信息(用于用户注销) */
	public static void clearStaticVariable() {
		// Clearing the user makes getUserId return 0, so isLogin turns false straight after this
		// call.
		DataApplication.setUserDto(null);
		// Turns off auto-login so the next launch does not sign the user back in.
		setPrefBoolean("login_auto_login", false);
		AppModel.termlist = null;

		// Assigns new empty containers instead of clearing the old ones, so a reference taken
		// earlier keeps its old contents. The news, yellow page, bus, forum and alumni caches are
		// not touched and survive logout.
		AppModel.scoreMap = new HashMap<String, List<StudentScoreDto>>();
		AppModel.webtrjnsimpledtoList = new HashMap<String, List<MonthCardDataDto>>();
		AppModel.jxjdMap = new HashMap<String, List<JxjdInfoDto>>();
		AppModel.xskbMap = new HashMap<Integer, List<XskbInfoDto>>();
		AppModel.watchMap = new HashMap<String, List<WatchDto>>();
		AppModel.friendValidateList = new ArrayList<JoinAuthUserDto>();
		AppModel.classValidateList = new ArrayList<JoinAuthUserDto>();
		AppModel.oneCardToken = "";
	}

	/** 判断用户是否处于登录状态 */
	public static boolean isLogin() {
		int userId = getUserId();
		// Any positive id counts as logged in; no user, or a user with a null id, gives 0 and so
		// false.
		return (userId > 0);
	}

	/** 获取当前用户的注册类型 */
	public static String getRegisterType() {
		String type = "";
		if (DataApplication.getUserDto() != null) {
			// The empty-string default only covers a missing user; if the user object holds a null
			// type, null is returned.
			type = DataApplication.getUserDto().getRegisterType();
		}
		return type;
	}

	/** 获取当前用户角色类型 */
	public static String getRoleType() {
		String type = "";
		if (DataApplication.getUserDto() != null) {
			type = DataApplication.getUserDto().getRoleType();
		}
		return type;
	}

	/** 获取当前用户对象 */
	public static UserDto getUserDto() {
		return DataApplication.getUserDto();
	}

	public static void setUserDto(UserDto userDto) {
		DataApplication.setUserDto(userDto);
	}

	/** 获取当前登录的用户Id */
	public static int getUserId() {
		// Checks the boxed id for null before unboxing, since unboxing a null would throw.
		int userId = 0;
		if (DataApplication.getUserDto() != null
				&& DataApplication.getUserDto().getUserId() != null) {
			userId = DataApplication.getUserDto().getUserId();
		}
		return userId;
	}

	/** 获取当前登录的用户Id */
	public static String getSelfAcc() {
		String selfAcc = "";
		if (DataApplication.getUserDto() != null
				&& DataApplication.getUserDto().getUserId() != null) {
			// Concatenating with "" turns the id into text, for example id 1024 gives "1024"; with
			// no user this returns "" rather than null.
			selfAcc = "" + DataApplication.getUserDto().getUserId();
		}
		return selfAcc;
	}

	/** 获取当前登录用户账号 */
	public static String getAccount() {
		// Unlike getRegisterType, a missing user gives null here, not "".
		String userAccount = null;
		if (DataApplication.getUserDto() != null) {
			userAccount = DataApplication.getUserDto().getAccount();
		}
		return userAccount;
	}

	/** 获取当前用户密码 */
	public static String getAccountPwd() {
		String pwd = null;
		if (DataApplication.getUserDto() != null) {
			pwd = DataApplication.getUserDto().getPasswd();
		}
		return pwd;
	}

	/** 获取当前登录用户用户名 */
	public static String getCurrUserName() {
		String userAccount = null;
		if (DataApplication.getUserDto() != null) {
			userAccount = DataApplication.getUserDto().getName();
		}
		return userAccount;
	}

	/** 获取当前登录用户头像 */
	public static String getSelfHead() {
		String head = null;
		if (DataApplication.getUserDto() != null) {
			head = DataApplication.getUserDto().getHead();
		}
		return head;
	}

	/**
	 * 获取服务器错误代码
	 */
	public static Map<String, String> getServerErrorMsgMap() {
		return serverErrorMsgMap;
	}

	/**
	 * 设置服务器错误代码
	 */
	public static void setServerErrorMsgMap(Map<String, String> serverErrorMsgMap) {
		AppModel.serverErrorMsgMap = serverErrorMsgMap;
	}

	/**
	 * 获取服务器错误代码对应的信息
	 */
	public static String getServerErrorMsg(String errorCode) {
		// Returns "" when the table is not loaded or the code is empty. Otherwise it returns the
		// map's value, so an unknown code can give null instead of "".
		String value = "";
		if (serverErrorMsgMap != null && StringUtil.notEmpty(errorCode)) {
			value = serverErrorMsgMap.get(errorCode);
		}
		return value;
	}

}
