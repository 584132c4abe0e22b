/*
 * Groups the app's coded values as nested interfaces whose fields are implicitly public static
 * final, so callers can write names such as SystemConstants.RoleType.STUDENT instead of raw
 * literals. Most codes are strings and are compared with equals against values carried in requests
 * and responses. Request codes, search types and a few news, bulletin and id kinds are ints. A
 * code is unique only within its own interface: the same literal, such as "1", means different
 * things in different groups.
 */
package com.beltanex.njmu.constants;

/**
 * 名称：系统通用常量接口<br>
 * 描述：常量接口
 */
public class SystemConstants {

    /**
     * Campus codes here differ from SchoolType: Jiangning is "0" here but "2" there, so the two
     * sets are not interchangeable.
     */
    public static interface BusTimeType {
        String JIANGNING = "0";
        String WUTAI = "1";
    }

    public static interface MettingCalendar {
        String HISTORYINFO = "0"; // 历史会议信息
        String METTINGINFO = "1"; // 近期会议信息
    }

    /**
     * Transaction codes run from "13" to "18" in a row, but they are strings, so they are matched
     * with equals rather than compared as numbers.
     */
    public static interface OneCard {
        String SAVING = "13"; // 充值
        String WITHDRAWING = "14"; // 提现
        String EXPENSE = "15"; // 消费
        String TRANSFER = "16"; // 转账
        String ASSISTANCE = "17"; // 智能补助
        String WITHHOLD = "18"; // 自动扣费
    }

    public static interface NewsType {
        String BULLETIN = "1"; // 公告
        String NEWS = "2"; // 活动
        String LOVE = "3"; // 爱心活动
    }

    /**
     * Request codes for screens that return a result. The values 100 through 119 are all distinct,
     * so a result handler can tell which screen answered from this code alone.
     */
    public static interface ActivityRequestCode {
        int INPUT_CONTENT_ACTIVITY = 100; // 跳转至留言输入界面
        int LEAVE_MESSAGE_OBJECT_LIST_ACTIVITY = 101; // 留言对象列表界面
        int INPUT_PERSON_INFO_PHONE = 102; // 跳转至手机号输入界面
        int INPUT_PERSON_INFO_SIGN = 103; // 跳转至个性签名输入界面
        int INPUT_PERSON_INFO_ADDRESS = 104; // 跳转至居住地输入界面
        int INPUT_PERSON_INFO_EMAIL = 105; // 跳转至邮箱地址界面
        int DELETE_PICTURE = 106; // 删除图片
        int REQUEST_REGISTER= 107; // 注册验证
        int INPUT_PERSON_INFO_NAME = 108; // 跳转至姓名设置界面
        int INPUT_PERSON_INFO_CLASS = 109; // 跳转至教学班设置界面
        int INPUT_PERSON_INFO_WORK_UNIT = 110; // 跳转至就职单位设置界面
        int INPUT_PERSON_INFO_DUTY = 111; // 跳转至职务设置界面
        int INPUT_FACULTY = 112; // 跳转到院系选择
        int FORUM_TOPIC = 113;//跳转到论坛详细
        int INPUT_CLASS_SELECT = 114;//跳转到院系系别选择
        int FORUM_MY_TOPIC = 115;//跳转到我的论坛
        int FORUM_DEL_TOIPC = 116;//跳转到论坛删除回复
        int FORUM_APPLY_TOIPC = 117;//跳转到申请新论坛
        int FORUM_SEND_TOIPC = 118;//跳转到发表新主题
        int VALIDATE_MSG_DETAIL = 119; // 验证消息详细
    }

    /**
     * The names come in pairs that share a value: XQDT with LSYG on 1, LDGH with TZGG on 2, and
     * XYFC with MRMJ on 3. A value alone therefore does not say which of its two names produced
     * it.
     */
    public static interface XqNewsType {
        int XQDT = 1; // 校区动态
        int LSYG = 1; // 历史渊谷
        int LDGH = 2; // 领导关怀
        int TZGG = 2; // 通知公告
        int XYFC = 3; // 校园风采
        int MRMJ = 3; // 每日一句
    }

    public static interface WatchSwitcherType {
        int FORWARD = 1; // 提前
        int CURRENT = 2; // 此刻
        int BACKWARD = 3;// 滞后
    }

    /**
     * Uses the same 1, 2 and 3 values as WatchSwitcherType; the two sets differ only in their
     * names.
     */
    public static interface ScoreInquireType {
        int FORWARD = 1; // 本学期以前的成绩 本学期
        int CURRENT = 2; // 本学期成绩
        int BACKWARD = 3;// 下学期成绩 本学期下
    }

    public static interface DayTimeType {
        String MORNING = "1";
        String AFTERNOON = "2";
        String NIGHT = "3";
    }

    public static interface OpenOrClose {
        String OPEN = "1";
        String CLOSE = "0";
    }

    /**
     * AppController's building handler reads a building's department with these same codes: "2"
     * goes to the Jiangning list and "1" to the Wutai list.
     */
    public static interface SchoolType {
        String WUTAI = "1";
        String JIANGNING = "2";
    }

    public static interface MapType {
        String WUTAI_ONE = "1";
        String WUTAI_TWO = "2";
        String JIANGNING = "3";
    }

    public static interface RoleType {
        String TEACHER = "1";
        String STUDENT = "2";
        String ALUMNUS = "3";
    }

    public static interface RegisterType {
        String REGISTER = "1";
        String SINGLELOGIN = "2";
    }

    public static interface SexType {
        String MALE = "1";
        String FEMALE = "2";
    }

    public static interface myTopicType {
        String SENDTIME = "0";
        String REPLYTIME = "1";
        String ESSENCETOPIC= "2";
    }

    public static interface friendSearchType {
        int EXACT_SEARCH = 0; // 精确
        int CLASS_SEARCH = 1; // 班级
    }

    // 即时通信的类型数据
    public static interface ChatMsgBodyType {
        String TEXT = "1"; // 文本
        String PICTURE = "2"; // 图片
        String VOICE = "3"; // 声音
    }

    public static interface ChatMsgType {
        String P2P = "1"; // 点对点
        String DISCUSSION = "2"; // 群组讨论
        String SYSTEM ="3";    ///系统消息
    }

    public static interface ChatSendStatus {
        String SUCCESS = "1"; // 发送成功
        String FAILED = "0"; // 发送失败
    }

    public static interface ChatReadStatus {
        String READ = "1"; // 已读
        String UNREAD = "0"; // 未读
    }

    public static interface ChatOnlineStatus {
        String ONLINE = "1"; // 在线
        String OFFLINE = "0"; // 离线
    }

    //聊天群的种类
    public static interface ChatGroupType{
        String discussion ="1";   //讨论组
        String department ="2";    //部门
    }
    public static interface ValidateMsgType {
        String FRIEND_VALIDATE = "1"; // 好友验证消息
        String CLASS_VALIDATE = "2"; // 班级验证消息
    }

    /**
     * Int counterparts of the string class and alumni codes "2" and "3" in IMContactsGroupType.
     */
    public static interface IdType {
        int CLASS_ID = 2; // 班级id
        int ALUMNI_ID = 3; // 校友id
    }

    /**
     * Bulletin levels count from 0, not from 1.
     */
    public static interface BulletinType {
        int BULLETIN_ONE = 0; // 公告一级
        int BULLETIN_TWO = 1; // 公告二级
        int BULLETIN_THREE = 2; // 公告三级
    }

    public static interface IsAnonymousType {
        String IS_ANONYMOUS = "1"; // 匿名
        String NOT_ANONYMOUS = "0"; // 非匿名
    }

    public static interface JoinType {
        String WAIT_JOIN = "0"; // 待加入班级校友(论坛班级)
        String IS_JOIN = "1"; // 已加入班级校友(论坛班级)
    }

    public static interface isNewsType {
        String NORMAL_NEWS = "0"; // 首页中非校区
        String XQ_NEWS = "1"; // 首页中校区
    }

    /**
     * AppController's contacts handler saves entries with code "1" as friends and entries with
     * code "2" or "3" as chat groups.
     */
    public static interface IMContactsGroupType {
        String FRIEND = "1"; // 好友
        String CLASS = "2"; // 班级
        String ALUMNI = "3"; // 校友会
    }

    public static interface ClassMemberRoleType {
        String NORMAL = "0"; // 非班级管理员
        String ADMIN = "1"; // 班级管理员
    }

    public static interface ADEventType {
        String REDIRECT = "1"; // 跳转链接
        String SHOW = "2"; // 仅展示
    }
}
