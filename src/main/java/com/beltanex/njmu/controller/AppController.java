/*
 * Routes the results of background HTTP requests into the app's shared caches and chat stores.
 * Requests go out through the static sendRequest methods, which create the single controller on
 * first use and pass the request to sendRequestShort. When a response arrives, handleMessage reads
 * its text and the original request, then dispatches on the message's what code to one private
 * handler. Most handlers parse the text with JsonUtil and store the result in static AppModel
 * fields or maps, often keyed by fields of the request params cast to a DTO type. The login,
 * contacts and group-member handlers also write into DataApplication's memory and the local DAOs.
 */
package com.beltanex.njmu.controller;

import android.content.Context;
import android.os.Message;

import com.beltanex.android.framework.application.EveryoneApplication;
import com.beltanex.android.framework.controller.BaseController;
import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.njmu.application.DataApplication;
import com.beltanex.njmu.chat.ChatFriend;
import com.beltanex.njmu.chat.ChatGroup;
import com.beltanex.njmu.chat.ChatGroupMember;
import com.beltanex.njmu.chat.ChatMsg;
import com.beltanex.njmu.db.FriendDao;
import com.beltanex.njmu.db.GroupDao;
import com.beltanex.njmu.db.RecentDao;
import com.beltanex.njmu.domain.AlumniFriendDto;
import com.beltanex.njmu.domain.AlumniTouchInfoDto;
import com.beltanex.njmu.domain.AreaDto;
import com.beltanex.njmu.domain.FacultyDto;
import com.beltanex.njmu.domain.ForumAttentionDto;
import com.beltanex.njmu.domain.HisTrjnPageDto;
import com.beltanex.njmu.domain.JxjdInfoDto;
import com.beltanex.njmu.domain.KxjsInfoDto;
import com.beltanex.njmu.domain.LoadGroupMemsDto;
import com.beltanex.njmu.domain.MonthCardDataDto;
import com.beltanex.njmu.domain.PicDto;
import com.beltanex.njmu.domain.SchoolBusInfoDto;
import com.beltanex.njmu.domain.SchoolTermDto;
import com.beltanex.njmu.domain.StudentScoreDto;
import com.beltanex.njmu.domain.SysDepartmentDto;
import com.beltanex.njmu.domain.TeachBuildingDto;
import com.beltanex.njmu.domain.TeachWeekDto;
import com.beltanex.njmu.domain.TopicDto;
import com.beltanex.njmu.domain.UserDto;
import com.beltanex.njmu.domain.UserInfoDto;
import com.beltanex.njmu.domain.WatchDto;
import com.beltanex.njmu.domain.XskbInfoDto;
import com.beltanex.njmu.domain.YellowPageDto;
import com.beltanex.njmu.model.AppModel;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 名称：应用控制器<br>
 * 描述：发送请求并处理后台线程返回的数据<br>
 */
public class AppController extends BaseController {

    public static final String SERVER_URL = AppEnvironmentConfig.SERVER_URL;

    /**
     * Holds the single instance. The constructor assigns it, and sendRequest creates it on demand
     * while it is still null, so callers need not call initMe first.
     */
    public static AppController mController = null;

    private static final String TAG = MyLog.createTag(AppController.class.getSimpleName());

    /**
     * Private, so instances come only through initMe; init(c) runs before the instance is
     * published to mController.
     */
    private AppController(Context c) {
        init(c);
        mController = this;
    }

    /**
     * 
     * @description 初始化控制器
     * @param c
     */
    public static void initMe(Context c) {
        // Creates the controller only when none exists, so later calls with another context are
        // ignored and the first controller is kept.
        if(mController == null) {
            mController = new AppController(c);
            MyLog.i(TAG, "AppController初始化完成...");
        }
    }

    /**
     * 发送一个http请求，交给后台线程操作，操作完成之后通过handler返回给主线程
     * @param param
     */
    public static void sendRequest(HttpRequestParam param) {
        // Uses the application object as the context when no controller has been created yet.
        if(mController == null) {
            initMe(EveryoneApplication.application);
        }
        mController.sendRequestShort(param);
    }

    /**
     * 发送一个http请求，使用Post方式提交参数,有附件
     * @param param 本次请求的参数，包括请求url、操作码、post方式传过去的具体参数等
     * @param attachments
     */
    public static void sendRequest(HttpRequestParam param, List<File> attachments) {
        if(mController == null) {
            initMe(EveryoneApplication.application);
        }
        //Post请求则需要添加http参数实体到HttpRequestParam中
        MultipartEntity multipartEntity = new MultipartEntity();
        // The request's own params are serialized to JSON and sent as a single UTF-8 text part
        // named uploadParam.
        try {
           String jsonParam = JsonUtil.toJSONString(param.getParams());
           StringBody uploadParamBody = new StringBody(jsonParam, Charset.forName("UTF8"));
           multipartEntity.addPart("uploadParam", uploadParamBody);

        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the error is only logged, and the request still goes out
            // without the uploadParam part.
            MyLog.e(TAG, e.getMessage(), e.getCause());
        }
        // A null list sends only the JSON part. Each file becomes a part named after its file
        // name, so two files with the same name give two parts under one name.
        if(attachments != null) {
            for (File file : attachments) {
                FileBody fileBody = new FileBody(file);
                multipartEntity.addPart(file.getName(), fileBody);
            }
        }
        // Replaces the original params with the multipart entity, so from here on getParams() on
        // this request returns the entity, not the object that was passed in.
        param.setParams(multipartEntity);
        mController.sendRequestShort(param);
    }

    /**
     * 重写handleMessage，处理由后台线程返回数据之后的不同操作
     */
    @Override
    public boolean handleMessage(Message msg) {
        String items;
        HttpRequestParam requestParam;
        try {
            // A missing or wrongly typed msg.obj throws inside this try; the exception is printed,
            // true is returned, and no handler is called.
            HttpResponseEntity resEntity = (HttpResponseEntity) msg.obj;
            items = resEntity.getItems();
            requestParam = resEntity.getRequestParam();
            // Empty response text ends handling here, so no handler ever receives empty items and
            // no cache is touched.
            if(StringUtil.isEmpty(items)) {
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }
        // Each code maps to one handler, and codes 1005 to 1010 all share the card-transaction
        // handler. A code that is not listed falls through to return true without doing anything.
        switch (msg.what) {
            case 1004:
                handlerYellowPage(items,requestParam);
                break;
            case 1003:
                handlerCampus(items);
                break;
            case 1000:
                //处理返回的数据
                handlerLogin(items,requestParam);
                break;
            case 1001:
                handlerBusTime(items);
                break;
            case 1005:
                handlerOnecapdPage(items,requestParam);
                break;
            case 1006:
                handlerOnecapdPage(items,requestParam);
                break;
            case 1007:
                handlerOnecapdPage(items,requestParam);
                break;
            case 1008:
                handlerOnecapdPage(items,requestParam);
                break;
            case 1009:
                handlerOnecapdPage(items,requestParam);
                break;
            case 1010:
                handlerOnecapdPage(items,requestParam);
                break;
            case 1022:
                handlerareaProvinceList(items);
                break;
            case 1023:
                handlerareaCityList(items,requestParam);
                break;
            case 1024:
                handlerFacultyList(items);
                break;
            case 1018:
            	handlerJxjdList(items,requestParam);
                break;
            case 1030:
                handlerFcrDeatilsList(items,requestParam);
                break;
            case 1033:
                handlerSchooltermList(items);
                break;
            case 1038:
                handlerBuildingList(items);
                break;
            case 1039:
                handlerScoreList(items,requestParam);
                break;
            case 1031:
                handlerJxzList(items);
                break;
            case 1032:
                handlerXskbList(items,requestParam);
                break;
            case 1042:
                handlerWatchList(items,requestParam);
                break;
            case 1044:
                handlerIMContacts(items);
                break;
            case 1085:
                handlerJoinGroupMems(items);
                break;
            case 1049:
                handlerMyForumList(items);
            	break;
            case 1051:
                handlerForumTopicList(items);
            	break;
            case 1058:
                handlerForumTopicHotList(items);
            	break;
            case 1057:
                handlerForumTopicSendTimeList(items);
            	break;
            case 1082:
                handlerForumPicHead(items);
            break;
        }
        return true;
    }

    /**
     * 处理论坛头图
     * @param items
     */
    private void handlerForumPicHead(String items) {
        PicDto picDto = JsonUtil.parseFirstFromJsonList(items, PicDto.class);
        // Keeps the previous header picture when parsing yields null.
        if(picDto != null){
            AppModel.picDto = picDto;
        }
    }

    /**
     * 处理热门主题的list
     * @param items
     */
    private void handlerForumTopicHotList(String items) {
        List<TopicDto> essenceTopicList = JsonUtil.parseList(items,TopicDto.class);
        // As in the other two topic handlers, only a non-null parse result replaces the cached
        // list.
        if(essenceTopicList != null){
            AppModel.essenceTopicList = essenceTopicList;
        }

    }

    /**
     * 处理回复时间的list
     * @param items
     */
    private void handlerForumTopicList(String items) {
        List<TopicDto> replyTimeTopicList = JsonUtil.parseList(items,TopicDto.class);
        if(replyTimeTopicList != null){
            AppModel.replyTimeTopicList = replyTimeTopicList;
        }

    }

    /**
     * 处理发表时间的list
     * @param items
     */
    private void handlerForumTopicSendTimeList(String items) {
        List<TopicDto> sendTimeTopicList = JsonUtil.parseList(items,TopicDto.class);
        if(sendTimeTopicList != null){
            AppModel.sendTimeTopicList = sendTimeTopicList;
        }

    }

    /**
     * 处理我的论坛list
     * @param items
     */
    private void handlerMyForumList(String items){
        List<ForumAttentionDto> myForumList = JsonUtil.parseList(items,ForumAttentionDto.class);
        if(myForumList != null){
            AppModel.myForumList = myForumList;
        }
    }

    /**
     * 处理成绩列表，按学年和学期缓存
     * @param items
     * @param param
     */
    private void handlerScoreList(String items, HttpRequestParam param) {
        // The request params are cast to StudentScoreDto. The cache key joins year and term with
        // an underscore, so year 3 and term 1 give "3_1", and a later response for the same pair
        // overwrites that entry.
        StudentScoreDto dto = (StudentScoreDto) param.getParams();
        List<StudentScoreDto> scoreList = JsonUtil.parseList(items, StudentScoreDto.class);
        if(scoreList != null) {
            AppModel.scoreMap.put(dto.getYear() + "_" + dto.getSchoolTerm(), scoreList);
        }
    }

    /**
     * 处理教学楼列表，按校区分开缓存
     * @param items
     */
    private void handlerBuildingList(String items) {
        List<TeachBuildingDto> buildingList = JsonUtil.parseList(items, TeachBuildingDto.class);
        // Only a non-empty list rebuilds the two campus lists, and both are replaced together so
        // they come from the same response.
        if(buildingList != null && buildingList.size() > 0) {
            List<TeachBuildingDto> jingninList = new ArrayList<TeachBuildingDto>();
            List<TeachBuildingDto> wutaiList = new ArrayList<TeachBuildingDto>();
            for(TeachBuildingDto list : buildingList) {
                // Concatenating with "" turns the department into a string whatever its type. A
                // null becomes "null", which matches neither code, so that building is dropped
                // like any other unknown value.
                String type = "" + list.getDepartment();
                if("2".equals(type)) {
                    jingninList.add(list);
                } else if("1".equals(type)) {
                    wutaiList.add(list);
                }
            }
            AppModel.jingningList = jingninList;
            AppModel.wutaiList = wutaiList;
        }
    }

    /**
     * 处理学期列表
     * @param items
     */
    private void handlerSchooltermList(String items) {
        List<SchoolTermDto> termList = JsonUtil.parseList(items, SchoolTermDto.class);
        // A null or empty list leaves the previous term list in place.
        if(termList != null && termList.size() > 0) {
            AppModel.termlist = termList;
        }
    }

    /**
     * 处理空闲教室详细列表
     * @param items
     * @param requestParam
     */
    private void handlerFcrDeatilsList(String items, HttpRequestParam requestParam) {
        List<KxjsInfoDto> kxjsDetailsList = JsonUtil.parseList(items, KxjsInfoDto.class);
        if(kxjsDetailsList != null && kxjsDetailsList.size() > 0) {
            KxjsInfoDto dto = (KxjsInfoDto) requestParam.getParams();
            // The cache key is the day string followed directly by the ids string, with no
            // separator between them.
            AppModel.kxjsDetailsList.put(dto.getYearMonthDay() + dto.getIds(), kxjsDetailsList);
        }
    }

    /**
     * 处理院系列表
     * @param items
     */
    private void handlerFacultyList(String items) {
        List<FacultyDto> facultyList = JsonUtil.parseList(items, FacultyDto.class);
        if(facultyList != null && facultyList.size() > 0) {
            AppModel.facultyList = facultyList;
        }
    }

    /**
     * 处理城市列表，按上级地区id缓存
     * @param items
     * @param requestParam
     */
    private void handlerareaCityList(String items, HttpRequestParam requestParam) {
        List<AreaDto> cityList = JsonUtil.parseList(items, AreaDto.class);
        if(cityList != null && cityList.size() > 0) {
            AreaDto areaDto = (AreaDto) requestParam.getParams();
            Integer areaId = areaDto.getAreaId();
            // Cities are cached under the area id from the request, so each parent area's cities
            // are stored as a separate entry.
            AppModel.cityListMap.put(areaId, cityList);
        }
    }

    /**
     * 处理省份列表
     * @param items
     */
    private void handlerareaProvinceList(String items) {
        List<AreaDto> areaList = JsonUtil.parseList(items, AreaDto.class);
        if(areaList != null && areaList.size() > 0) {
            AppModel.provinceList = areaList;
        }
    }

    /**
     * 处理加班级校友成员
     * @param items
     */
    private void handlerJoinGroupMems(String items){
        if(StringUtil.isEmpty(items)) {
            return;
        }
        List<LoadGroupMemsDto> memsList = JsonUtil.parseList(items, LoadGroupMemsDto.class);

        if(memsList != null) {
            GroupDao groupDao = GroupDao.getInstance(DataApplication.application);
            // Each member is added to DataApplication's in-memory store and saved through
            // GroupDao, tagged with the current account from AppModel.getSelfAcc().
            for(LoadGroupMemsDto dto: memsList) {
                ChatGroupMember member = new ChatGroupMember();
                member.setFriend(dto.getUserId() + "");
                member.setGroupId(dto.getGroupId());
                member.setHead(dto.getHead());
                member.setName(dto.getName());
                member.setSelf(AppModel.getSelfAcc());
                DataApplication.addFrind(member);
                groupDao.saveGroupMember(member);
            }
        }
    }

    /**
     * @description 校友名单
     * @param items
     */
    private void handlerIMContacts(String items) {
    	
        // The parsed list is stored even when it is null, replacing any earlier contacts list; the
        // database work below runs only for a non-null list.
        AppModel.alumniContactsList = JsonUtil.parseList(items, AlumniTouchInfoDto.class);
        if(AppModel.alumniContactsList != null) {
            FriendDao friendDao = FriendDao.getInstance(DataApplication.application);
            GroupDao groupDao = GroupDao.getInstance(DataApplication.application);
            RecentDao recentDao = RecentDao.getInstance(DataApplication.application);
            // Collects the id of every friend and group in this response; friend ids and group ids
            // share this one set.
            Set<String> contactsIds = new HashSet<String>();
            for(AlumniTouchInfoDto dto: AppModel.alumniContactsList) {
                List<AlumniFriendDto> friendDtoList = dto.getList();
                if(friendDtoList != null) {
                    for(AlumniFriendDto friendDto: friendDtoList) {
                        // The parent entry's code decides the kind: "1" entries become friends,
                        // "2" and "3" become chat groups whose type is that same code, and any
                        // other code is skipped.
                        if("1".equals(dto.getCode())) {
                            // 好友
                            ChatFriend friend = new ChatFriend();
                            friend.setFriend(friendDto.getId() + "");
                            friend.setHead(friendDto.getHead());
                            friend.setName(friendDto.getName());
                            friend.setSelf(AppModel.getSelfAcc());
                            friend.setSignature(friendDto.getSignature());
                            contactsIds.add(friend.getFriend());
                            // 添加新的好友进入内存
                            DataApplication.addFrind(friend);
                            // 将新的好友加入到数据库中
                            friendDao.saveFriend(friend);
                        }else if("2".equals(dto.getCode()) || "3".equals(dto.getCode())) {
                            // 班级和校友会(聊天群)
                           ChatGroup chatGroup = new ChatGroup();
                           chatGroup.setCreater("");
                           chatGroup.setGroupHead(friendDto.getHead());
                           chatGroup.setGroupId(friendDto.getGroupId());
                           chatGroup.setGroupName(friendDto.getName());
                           // The entry's join state becomes the group's status.
                           chatGroup.setGroupStatus(friendDto.getIsJoin());
                           chatGroup.setGroupType(dto.getCode());
                           chatGroup.setSelf(AppModel.getSelfAcc());
                           contactsIds.add(chatGroup.getGroupId());
                           // 添加新的聊天群进入内存
                           DataApplication.addGroup(chatGroup);
                           // 将新的聊天群加入到数据库中
                           groupDao.saveGroup(chatGroup);
                        }
                    }
                }
            }
            // 同通信录中的联系人对比，过滤已经被删除的人或群
            List<ChatMsg> recentList = recentDao.selectRecent(AppModel.getSelfAcc());
            // A recent conversation whose target is not among the collected ids is deleted. For
            // example, with contacts 7 and g1, recent entries for 7 and g1 stay and one for 9 is
            // removed. A non-null list that yields no ids therefore deletes every recent entry.
            if(recentList != null && recentList.size()>0) {
                for(ChatMsg recent: recentList) {
                    if(!contactsIds.contains(recent.getTarget())) {
                        recentDao.delSigleRecent(AppModel.getSelfAcc(), recent.getMsgId());
                    }
                }
            }
        }

    }

    /**
     * @description 缓存学生课表
     * @param items
     * @param requestParam
     */
    private void handlerXskbList(String items, HttpRequestParam requestParam) {
        XskbInfoDto params = (XskbInfoDto) requestParam.getParams();

        List<XskbInfoDto> list = JsonUtil.parseList(items, XskbInfoDto.class);
        if(list != null) {
            // Schedules are cached per teaching week taken from the request params, so a response
            // overwrites only its own week's entry.
            AppModel.xskbMap.put(params.getTeachWeek(), list);
        }
    }

    /**
     * @description 加载教学周信息
     * @param items
     */
    private void handlerJxzList(String items) {
        // Whatever parseFirstFromJsonList returns, null included, replaces the cached teaching
        // week.
        TeachWeekDto dto = JsonUtil.parseFirstFromJsonList(items, TeachWeekDto.class);
        AppModel.teachWeekDto = dto;
    }

    /**
     * 处理值班列表，按部门和年月缓存
     * @param items
     * @param requestParam
     */
    private void handlerWatchList(String items, HttpRequestParam requestParam) {
    	WatchDto dto = (WatchDto) requestParam.getParams();
    	List<WatchDto> dtoList = JsonUtil.parseList(items, WatchDto.class);
    	if(dtoList != null){
    		// The key is the department, an underscore and the watch date formatted as yyyy-MM.
    		// Department 5 gives "5_" followed by that month, so every date within one month
    		// shares one entry.
    		String yearMonth = DateUtil.dateToString(dto.getWatchDate(), "yyyy-MM");
    		AppModel.watchMap.put(dto.getDepartment()+"_"+yearMonth, dtoList);
    	}
	}

	/**
     * 处理交流鉴定信息，按年月缓存
     * @param items
     * @param requestParam
     */
    private void handlerJxjdList(String items, HttpRequestParam requestParam) {
    	JxjdInfoDto dto = (JxjdInfoDto) requestParam.getParams();
    	List<JxjdInfoDto> dtoList = JsonUtil.parseList(items, JxjdInfoDto.class);
    	// Keyed by the request time formatted as yyyy-MM; the parsed list is stored as it is, null
    	// included.
    	String yearMonth = DateUtil.dateToString(dto.getTime(),"yyyy-MM");
    	AppModel.jxjdMap.put(yearMonth, dtoList);
	}

    /**
     * 处理黄页
     * @param items
     * @param requestParam
     */
    private void handlerYellowPage(String items,HttpRequestParam requestParam){
        List<YellowPageDto> list = JsonUtil.parseList(items,YellowPageDto.class);
        SysDepartmentDto dto = (SysDepartmentDto) requestParam.getParams();
        // Entries are kept per department id from the request; a null or empty result leaves that
        // department's cached list unchanged.
        if(list !=null && list.size()>0){
            AppModel.yellowPage.put(dto.getDepartmentId(),list);
        }
    }

    /**
     * 处理校区列表
     * @param items
     */
    private void handlerCampus(String items){
        List<SysDepartmentDto> list = JsonUtil.parseList(items,SysDepartmentDto.class);
        // The campus list is replaced by whatever the parse returns, null included.
        AppModel.campusList = list;
    }

    /**
     * @description 一卡通流水缓存
     * @param items
     * @param requestParam
     */
    private void handlerOnecapdPage(String items, HttpRequestParam requestParam) {

        //解析json字符串,生成模型对象
        List<MonthCardDataDto> webtrjnsimpledtoList = JsonUtil.parseList(items, MonthCardDataDto.class);
        // A null parse becomes an empty list, so the request's input object always gets an entry
        // and any previous data for that key is replaced.
        if(webtrjnsimpledtoList == null) {
            webtrjnsimpledtoList = new ArrayList<MonthCardDataDto>();
        }
        HisTrjnPageDto dto = (HisTrjnPageDto) requestParam.getParams();
        AppModel.webtrjnsimpledtoList.put(dto.getInputObject(), webtrjnsimpledtoList);
    }

    /**
     * 班车时间处理
     * @param items
     */
    private void handlerBusTime(String items) {
        List<SchoolBusInfoDto> busTimeList = JsonUtil.parseList(items, SchoolBusInfoDto.class);
        if (busTimeList == null) {
            return;
        }
        List<SchoolBusInfoDto> jingninlist = new ArrayList<SchoolBusInfoDto>();
        List<SchoolBusInfoDto> wutailist = new ArrayList<SchoolBusInfoDto>();
        for (SchoolBusInfoDto list : busTimeList) {
            // Trips are split by exact destination text, and any other destination is dropped. An
            // empty but non-null input still replaces both lists with empty ones.
            if ("江宁校区".equals(list.getDestination())) {
                jingninlist.add(list);
            } else if ("五台校区".equals(list.getDestination())) {
                wutailist.add(list);
            }
        }
        AppModel.jingNingbusTimeList = jingninlist;
        AppModel.wuTaibusTimeList = wutailist;
    }

    /**
     * 登录页面数据处理
     * @param items
     * @param requestParam
     */
    private void handlerLogin(String items, HttpRequestParam requestParam) {
        //解析json字符串,生成模型对象
    	//将密码设置进去
    	UserDto dto = JsonUtil.parseFirstFromJsonList(items, UserDto.class);
		// When both the request and the parsed user exist, the request params are read as a
		// UserDto and its password is copied onto the parsed user.
		if (requestParam != null) {
		    if (dto != null) {
		        UserDto requestUserDto = (UserDto) requestParam.getParams();
		        dto.setPasswd(requestUserDto.getPasswd());
		    }
		}
        // The user is stored even when parsing gave null. This runs before the loops below, which
        // tag each friend with AppModel.getSelfAcc().
        AppModel.setUserDto(dto);
		
		//拿到好友列表并存到内存中
		if(dto!=null && dto.getPoslulant() != null) {
		    // Friends from the response's getPoslulant() list are put into memory only, not saved
		    // to the database.
		    for(UserInfoDto userInfo: dto.getPoslulant()) {
		        ChatFriend friend = new ChatFriend();
		        friend.setFriend(userInfo.getUserId() + "");
		        friend.setHead(userInfo.getHead());
		        friend.setName(userInfo.getName());
		        friend.setSelf(AppModel.getSelfAcc());
		        DataApplication.addFrind(friend);
		    }
		}
		//查询本地数据库，将数据放入内存中
		FriendDao friendDao = FriendDao.getInstance(DataApplication.application);
		// Friends and groups already saved locally for this account are then loaded into memory as
		// well, alongside those taken from the response.
		List<ChatFriend> friendList = friendDao.findMyFriends(AppModel.getSelfAcc());
		if(friendList != null && friendList.size()>0) {
		    for(ChatFriend chatFriend: friendList) {
		        DataApplication.addFrind(chatFriend);
		    }
		}
		// 获取本地数据库中班级和校友会
		GroupDao groupDao = GroupDao.getInstance(DataApplication.application);
		List<ChatGroup> groupList = groupDao.selectGroups(AppModel.getSelfAcc(), "");
	    if(groupList != null && groupList.size()>0) {
	        for(ChatGroup chatGroup: groupList) {
	            DataApplication.addGroup(chatGroup);
	        }
	    }
    }

}
