/*
 * Builds the home screen: a top banner that shows either an anniversary countdown or a rotating ad
 * pager, and five grids of menu tiles that open the app's feature screens. Every resume rebuilds
 * the tile lists and their adapters, redraws the countdown and requests the ad list. The ad
 * response, handled in onSuccessMessage, then decides which banner panel stays visible. Tile taps
 * go through MainMenuAdapter to onClickItemMenu, which dispatches on the tile's MainMenuCode
 * string and applies login, role and register-type checks. The one-card tile runs a chain of
 * calls: check the installed external package's version, offer to install the bundled package if
 * it is older or absent, otherwise sign in or verify the cached AppModel.oneCardToken over HTTP,
 * then launch the external app with that token. Requests and their replies are paired by the
 * integer code given both to setWhat and setUIHandler.
 */
package com.beltanex.njmu.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.BusTimeActivity;
import com.beltanex.njmu.activity.CurriculumActivity;
import com.beltanex.njmu.activity.DonorActivity;
import com.beltanex.njmu.activity.ForumMyAttentionListActivity;
import com.beltanex.njmu.activity.FreeClassRoomActitity;
import com.beltanex.njmu.activity.LoginActivity;
import com.beltanex.njmu.activity.MettingCalendarActivity;
import com.beltanex.njmu.activity.NewsActivity;
import com.beltanex.njmu.activity.ScheduleActivity;
import com.beltanex.njmu.activity.SchoolAnnVideoActivity;
import com.beltanex.njmu.activity.SchoolFriendActivity;
import com.beltanex.njmu.activity.SchoolHistoryActivity;
import com.beltanex.njmu.activity.ScoreInquireActivity;
import com.beltanex.njmu.activity.WatchActivity;
import com.beltanex.njmu.activity.WebViewActivity;
import com.beltanex.njmu.activity.XqNewsActivity;
import com.beltanex.njmu.activity.XqPicturesMenuActivity;
import com.beltanex.njmu.activity.XqScheduleActivity;
import com.beltanex.njmu.activity.XyNewsActivity;
import com.beltanex.njmu.activity.YellowPageActivity;
import com.beltanex.njmu.adapter.ImagePagerAdapter;
import com.beltanex.njmu.application.DataApplication;
import com.beltanex.njmu.chat.ChatActivity;
import com.beltanex.njmu.chat.ChatMsg;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.AD;
import com.beltanex.njmu.domain.BulletinTypeDto;
import com.beltanex.njmu.domain.MainMenuDto;
import com.beltanex.njmu.domain.OneCardUserDto;
import com.beltanex.njmu.domain.UserInfoDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.MyGridView;
import com.beltanex.njmu.widget.autoscrollviewpager.AutoScrollViewPager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = MainFragment.class.getSimpleName();

    /**
     * Panel 1 holds the countdown and panel 2 the ad pager. countdown() may make panel 1 visible,
     * and the ad setup shows panel 2 only while panel 1 is not visible, so the two act as
     * alternatives in the banner.
     */
    private RelativeLayout mainTopPanel1, mainTopPanel2;
    /**
     * 滚播广告
     */
    private LinearLayout autoScrollViewpagerSpace;
    /**
     * Auto-scroll is started by the ad setup methods and stopped in onPause. It resumes only after
     * a later ad load succeeds and panel 2 ends up visible.
     */
    private AutoScrollViewPager adRotation;
    /**
     * 校友会菜单
     */
    private MyGridView xyhMenuGrid;
    /**
     * 校情校貌菜单
     */
    private MyGridView xqMenuGrid;
    /**
     * 学校资讯菜单
     */
    private MyGridView zxMenuGrid;
    /**
     * 办公管理菜单
     */
    private MyGridView bgMenuGrid;
    /**
     * 教务服务菜单
     */
    private MyGridView jwMenuGrid;
    /**
     * Backing lists for the five grids. Each adapter holds a reference to one of these lists, and
     * initMenuDtoList clears and refills them in place on every resume.
     */
    private List<MainMenuDto> xqMenuList = new ArrayList<MainMenuDto>();
    private List<MainMenuDto> zxMenuList = new ArrayList<MainMenuDto>();
    private List<MainMenuDto> bgMenuList = new ArrayList<MainMenuDto>();
    private List<MainMenuDto> jwMenuList = new ArrayList<MainMenuDto>();
    private List<MainMenuDto> xyhMenuList = new ArrayList<MainMenuDto>();

    /**
     * 校庆倒计时
     */
    private TextView mCountdown;

    /**
     * Kept from onCreateView so that MainMenuAdapter.getView can inflate tiles; the adapters
     * depend on this being set first.
     */
    private LayoutInflater inflater;
    /**
     * Version of the one-card package bundled as a raw resource. launchBramezaLite compares it
     * with the installed package's versionName, and installApk builds the staged file name from
     * it.
     */
    private static final String APK_VERSION_NUM = "1.0.1.7";

    /**
     * Factory with no arguments; all content is built on resume from shared models and network
     * responses rather than from an arguments bundle.
     */
    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        return fragment;
    }

    /**
     * Saves the inflater for the menu adapters and binds every view before any onResume work,
     * because showMainMenu, countdown and the ad setup all dereference these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.e(TAG, "create MainFragment...");
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initWidget(view);
        return view;
    }

    /**
     * Order matters: countdown sets panel 1's visibility before the asynchronous ad response
     * arrives, and initAdNew reads that visibility to decide whether to show panel 2.
     */
    @Override
    public void onResume() {
        super.onResume();
        showMainMenu();
        countdown();
        loadAds();
    }

    /**
     * Stops the pager timer while the fragment is not in front; the next resume restarts it only
     * through a successful ad load.
     */
    @Override
    public void onPause() {
        super.onPause();
        adRotation.stopAutoScroll();
    }

    /**
     * Required by View.OnClickListener but does nothing here; grid taps arrive through
     * MainMenuAdapter.onItemClick instead.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Routes replies by the code each request was registered with: 1079 for the one-card sign-in,
     * 1081 for token verification and 1087 for the ad list. Any other code is ignored.
     */
    @Override
    protected void onSuccessMessage(Message msg) {
        switch (msg.what) {
            case 1079:
                signInAndGetUserDone(msg);
                break;
            case 1081:
                isSignInDone(msg);
                break;
            case 1087:
                loadAdsDone(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Error path for the same codes. A failed sign-in clears the cached token so the next tap
     * starts a fresh sign-in, while a failed verification falls back to a full sign-in. Ad-load
     * errors (1087) have no case here, so the banner keeps whatever state it already had.
     */
    @Override
    protected void onErrorMessage(Message msg) {
        switch (msg.what) {
            case 1079:
                // 一卡通服务没有应答内容（obj为错误码String，不是HttpResponseEntity）
                showToast("一卡通登录失败，请稍后重试");
                AppModel.oneCardToken = "";
                hideProgress();
                break;
            case 1081:
                hideProgress();
                // 原ecard_token过期，重新登录，并获取新的ecard_token
                signInAndGetUser();
                break;
        }
    }

    /**
     * Looks up every view the fragment touches later. These ids must exist in fragment_main, since
     * later methods call into these fields without null checks.
     */
    private void initWidget(View v) {
        mainTopPanel1 = (RelativeLayout) v.findViewById(R.id.main_top_panel_1);
        mainTopPanel2 = (RelativeLayout) v.findViewById(R.id.main_top_panel_2);
        autoScrollViewpagerSpace = (LinearLayout) v.findViewById(R.id.main_auto_scroll_viewpager_space);
        adRotation = (AutoScrollViewPager) v.findViewById(R.id.main_ad_totation);

        xyhMenuGrid = (MyGridView) v.findViewById(R.id.main_menu_xyh_gv);
        xqMenuGrid = (MyGridView) v.findViewById(R.id.main_menu_xq_gv);
        zxMenuGrid = (MyGridView) v.findViewById(R.id.main_menu_zx_gv);
        bgMenuGrid = (MyGridView) v.findViewById(R.id.main_menu_bg_gv);
        jwMenuGrid = (MyGridView) v.findViewById(R.id.main_menu_jw_gv);

        mCountdown = (TextView) v.findViewById(R.id.main_banner_middle_time);
        // 要设置mCountdown可获取焦点,这样才能走马灯
        mCountdown.setFocusable(true);
        mCountdown.setFocusableInTouchMode(true);
        mCountdown.requestFocus();
    }

    /**
     * 校庆倒计时
     */
    private void countdown() {
        // Cleared first because this runs on every resume and only appends spans; without the
        // reset, each resume would add another copy of the text.
        mCountdown.setText("");
        // Dates are compared as strings, which orders them correctly only when getNowDate uses the
        // same zero-padded year-month-day layout as the literal. Before the date, the text is
        // prefix, day count and suffix. On the date, it is an italic in-progress label. After the
        // date nothing is appended, and panel 1 keeps whatever visibility the layout gave it.
        if (DateUtil.getNowDate().compareTo("2014-10-10") < 0) {
            mainTopPanel1.setVisibility(View.VISIBLE);
            Spannable wordtoSpan = new SpannableString("还有");
            // The 18sp span covers indices 0 to 2, which is exactly the two characters of the
            // prefix. The true flag makes the size density-independent.
            wordtoSpan.setSpan(new AbsoluteSizeSpan(18, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCountdown.append(wordtoSpan);
            try {
                // If the date literal fails to parse, the number is skipped but the prefix and
                // suffix are still appended, so the text reads with no count.
                int countdown = DateUtil.diffDay(new Date(), DateUtil.string2Date("2014-10-10", null));
                // 天数小于100时前面补0
                if (countdown < 100) {
                    // Only one zero is added. For example, 7 becomes "07" and 45 becomes "045",
                    // while 120 stays "120".
                    wordtoSpan = new SpannableString("0" + countdown);
                    wordtoSpan.setSpan(new AbsoluteSizeSpan(40, true), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mCountdown.append(wordtoSpan);
                } else {
                    wordtoSpan = new SpannableString(countdown + "");
                    wordtoSpan.setSpan(new AbsoluteSizeSpan(40, true), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mCountdown.append(wordtoSpan);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The suffix is also two characters, so the 0..2 span covers all of it.
            wordtoSpan = new SpannableString("天！");
            wordtoSpan.setSpan(new AbsoluteSizeSpan(18, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCountdown.append(wordtoSpan);
        } else if (DateUtil.getNowDate().compareTo("2014-10-10") == 0) {
            // On the date itself, initAdNew later hides this panel if the ad list is non-empty,
            // letting the ad pager replace the in-progress label.
            mainTopPanel1.setVisibility(View.VISIBLE);

            Spannable wordtoSpan = new SpannableString("进行中...");
            wordtoSpan.setSpan(new StyleSpan(Typeface.ITALIC), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordtoSpan.setSpan(new AbsoluteSizeSpan(18, true), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCountdown.append(wordtoSpan);
        }
    }

    /**
     * Builds the pager from ad JSON cached in preferences under app_ad_items rather than from the
     * network. An empty string, a null parse result or an empty list all hide panel 2.
     */
    private void initAd() {
        String adJson = AppModel.getPrefString("app_ad_items", "");
        if (StringUtil.notEmpty(adJson)) {
            List<AD> dtoList = JsonUtil.parseList(adJson, AD.class);
            if (dtoList != null && dtoList.size() > 0) {
                // 当前日期为2014-10-10时，不显示校庆
                if (DateUtil.getNowDate().compareTo("2014-10-10") == 0) {
                    mainTopPanel1.setVisibility(View.GONE);
                }
                // 未显示校庆时显示广告
                if (mainTopPanel1.getVisibility() != View.VISIBLE) {
                    mainTopPanel2.setVisibility(View.VISIBLE);
                    List<AD> adList = new ArrayList<AD>();
                    for (AD ad : dtoList) {
                        // Each image path gets SERVER_URL in front of it. For example, a path
                        // "/img/a.png" becomes SERVER_URL followed by "/img/a.png". The parsed AD
                        // objects are changed in place.
                        ad.setAdImage(AppEnvironmentConfig.SERVER_URL + ad.getAdImage());
                        adList.add(ad);
                    }
                    ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity(), adList, autoScrollViewpagerSpace);
                    // Infinite looping is turned on only for two or more ads, so a single ad is
                    // shown without wrapping.
                    if (dtoList.size() > 1) {
                        adapter.setInfiniteLoop(true);
                    }
                    adRotation.setAdapter(adapter);
                    adRotation.setOnPageChangeListener(adapter);
                    // 设置轮播间隔时间
                    adRotation.setInterval(5000);
                    // 开始轮播
                    adRotation.startAutoScroll();
                    // 设置滚动延时
                    adRotation.setScrollDurationFactor(5.0);
                    // 设定当前的item为最大值的中间，这样开始就能反方向滑动
                    adRotation.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % dtoList.size());
                }
            } else {
                mainTopPanel2.setVisibility(View.GONE);
            }
        } else {
            mainTopPanel2.setVisibility(View.GONE);
        }

        // Runs whenever panel 2 ends up visible. This includes the case where panel 1 blocked the
        // rebuild but panel 2 was already showing, so an existing pager resumes scrolling.
        if (mainTopPanel2.getVisibility() == View.VISIBLE) {
            // 开始轮播
            adRotation.startAutoScroll();
        }
    }

    /**
     * Network version of initAd, fed by loadAdsDone with the raw items string. It differs in two
     * ways: it clears the indicator container before building a new adapter, since it runs on
     * every resume, and it does not reset the current item. The visibility rules are the same: a
     * non-empty list with panel 1 not visible shows panel 2, and empty or null input hides it.
     */
    private void initAdNew(String adJson) {
        if (StringUtil.notEmpty(adJson)) {
            List<AD> dtoList = JsonUtil.parseList(adJson, AD.class);
            if (dtoList != null && dtoList.size() > 0) {
                // 当前日期为2014-10-10时，不显示校庆
                if (DateUtil.getNowDate().compareTo("2014-10-10") == 0) {
                    mainTopPanel1.setVisibility(View.GONE);
                }
                // 未显示校庆时显示广告
                if (mainTopPanel1.getVisibility() != View.VISIBLE) {
                    // Panel 2 may already be visible from an earlier resume; its visibility is
                    // changed only when needed.
                    if (mainTopPanel2.getVisibility() != View.VISIBLE) {
                        mainTopPanel2.setVisibility(View.VISIBLE);
                    }
                    List<AD> adList = new ArrayList<AD>();
                    for (AD ad : dtoList) {
                        ad.setAdImage(AppEnvironmentConfig.SERVER_URL + ad.getAdImage());
                        adList.add(ad);
                    }
                    // A new ImagePagerAdapter is given this same container on every call, so
                    // whatever the previous adapter placed there is removed before the rebuild.
                    autoScrollViewpagerSpace.removeAllViews();
                    ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity(), adList, autoScrollViewpagerSpace);
                    if (dtoList.size() > 1) {
                        adapter.setInfiniteLoop(true);
                    }
                    adRotation.setAdapter(adapter);
                    adRotation.setOnPageChangeListener(adapter);
                    // 设置轮播间隔时间
                    adRotation.setInterval(5000);
                    adRotation.startAutoScroll();
                    // 设置滚动延时
                    adRotation.setScrollDurationFactor(5.0);
                }
            } else {
                mainTopPanel2.setVisibility(View.GONE);
            }
        } else {
            mainTopPanel2.setVisibility(View.GONE);
        }

        if (mainTopPanel2.getVisibility() == View.VISIBLE) {
            // 开始轮播
            adRotation.startAutoScroll();
        }
    }

    /**
     * New adapters are created and attached each time, and each also serves as its grid's
     * item-click listener. A tap therefore resolves to the tapped MainMenuDto and goes to
     * onClickItemMenu.
     */
    private void showMainMenu() {
        initMenuDtoList();
        // 学校资讯
        MainMenuAdapter zxAdapter = new MainMenuAdapter(zxMenuList);
        zxMenuGrid.setAdapter(zxAdapter);
        zxMenuGrid.setOnItemClickListener(zxAdapter);
        // 办公管理
        MainMenuAdapter bgAdapter = new MainMenuAdapter(bgMenuList);
        bgMenuGrid.setAdapter(bgAdapter);
        bgMenuGrid.setOnItemClickListener(bgAdapter);
        // 校情校貌
        MainMenuAdapter xqAdapter = new MainMenuAdapter(xqMenuList);
        xqMenuGrid.setAdapter(xqAdapter);
        xqMenuGrid.setOnItemClickListener(xqAdapter);
        // 校友会
        MainMenuAdapter xyhAdapter = new MainMenuAdapter(xyhMenuList);
        xyhMenuGrid.setAdapter(xyhAdapter);
        xyhMenuGrid.setOnItemClickListener(xyhAdapter);
        // 教务服务
        MainMenuAdapter jwAdapter = new MainMenuAdapter(jwMenuList);
        jwMenuGrid.setAdapter(jwAdapter);
        jwMenuGrid.setOnItemClickListener(jwAdapter);
    }

    /**
     * 初始化菜单
     */
    private void initMenuDtoList() {
        // The lists are fields reused on every resume, so they are emptied before being refilled;
        // otherwise tiles would repeat each time. Tiles appear in the order they are added to
        // their list.
        xqMenuList.clear();
        zxMenuList.clear();
        bgMenuList.clear();
        jwMenuList.clear();
        xyhMenuList.clear();

        // 掌上校史
        MainMenuDto dto1 = new MainMenuDto();
        dto1.setBackground(R.drawable.bg_main_menu_blue1_selector);
        dto1.setIcon(R.drawable.ic_main_menu_history);
        dto1.setCode(MainMenuCode.MAIN_MENU_HISTORY);
        dto1.setName("掌上校史");
        xqMenuList.add(dto1);

        // 校庆新闻
        MainMenuDto dto2 = new MainMenuDto();
        dto2.setBackground(R.drawable.bg_main_menu_blue1_selector);
        dto2.setIcon(R.drawable.ic_main_menu_news);
        dto2.setCode(MainMenuCode.MAIN_MENU_NEWS);
        dto2.setName("校庆新闻");
        xqMenuList.add(dto2);

        // 校庆视频
        MainMenuDto dto6 = new MainMenuDto();
        dto6.setBackground(R.drawable.bg_main_menu_blue1_selector);
        dto6.setIcon(R.drawable.ic_main_menu_video);
        dto6.setCode(MainMenuCode.MAIN_MENU_VIDEO);
        dto6.setName("校庆视频");
        xqMenuList.add(dto6);

        MainMenuDto dto7 = new MainMenuDto();
        dto7.setBackground(R.drawable.bg_main_menu_blue1_selector);
        dto7.setIcon(R.drawable.ic_main_menu_meeting);
        dto7.setCode(MainMenuCode.MAIN_MENU_MEETINGPLACE);
        dto7.setName("校园实景");
        xqMenuList.add(dto7);

        MainMenuDto dto8 = new MainMenuDto();
        dto8.setBackground(R.drawable.bg_main_menu_yellow1_selector);
        dto8.setIcon(R.drawable.ic_main_menu_news);
        dto8.setCode(MainMenuCode.MAIN_MENU_SCHOOL_NEWS);
        dto8.setName("医大新闻");
        zxMenuList.add(dto8);

        // 信息公告
        MainMenuDto dto9 = new MainMenuDto();
        dto9.setBackground(R.drawable.bg_main_menu_yellow1_selector);
        dto9.setIcon(R.drawable.ic_main_menu_notice);
        dto9.setCode(MainMenuCode.MAIN_MENU_NOTICE);
        dto9.setName("信息公告");
        zxMenuList.add(dto9);

        // 校园新闻
        MainMenuDto dto10 = new MainMenuDto();
        dto10.setBackground(R.drawable.bg_main_menu_yellow1_selector);
        dto10.setIcon(R.drawable.ic_main_menu_yellowpage);
        // Its code SHOW_LOVE opens NewsActivity with news type "3", the same screen the two tiles
        // above open with types "2" and "1".
        dto10.setCode(MainMenuCode.SHOW_LOVE);
        dto10.setName("校园新闻");
        zxMenuList.add(dto10);

        // 办公邮箱
        MainMenuDto dto11 = new MainMenuDto();
        dto11.setBackground(R.drawable.bg_main_menu_green1_selector);
        dto11.setIcon(R.drawable.ic_main_menu_email);
        dto11.setCode(MainMenuCode.MAIN_MENU_EMAIL);
        dto11.setName("办公邮箱");
        bgMenuList.add(dto11);

        // 校园一卡通
        MainMenuDto dto12 = new MainMenuDto();
        dto12.setBackground(R.drawable.bg_main_menu_green1_selector);
        dto12.setIcon(R.drawable.ic_main_menu_card);
        dto12.setCode(MainMenuCode.MAIN_MENU_CARD);
        dto12.setName("校园一卡通");
        bgMenuList.add(dto12);

        // 会议安排
        MainMenuDto dto13 = new MainMenuDto();
        dto13.setBackground(R.drawable.bg_main_menu_green1_selector);
        dto13.setIcon(R.drawable.ic_main_menu_meeting_plan);
        dto13.setCode(MainMenuCode.MAIN_MENU_MEETINGPLAN);
        dto13.setName("会议安排");
        bgMenuList.add(dto13);

        // 教学日程
        MainMenuDto dto14 = new MainMenuDto();
        dto14.setBackground(R.drawable.bg_main_menu_green1_selector);
        dto14.setIcon(R.drawable.ic_main_menu_schedule);
        dto14.setCode(MainMenuCode.MAIN_MENU_SCHEDULE);
        dto14.setName("教学日程");
        bgMenuList.add(dto14);

        // 班车时刻表
        MainMenuDto dto15 = new MainMenuDto();
        dto15.setBackground(R.drawable.bg_main_menu_green1_selector);
        dto15.setIcon(R.drawable.ic_main_menu_bus);
        dto15.setCode(MainMenuCode.MAIN_MENU_BUS);
        dto15.setName("班车时刻表");
        bgMenuList.add(dto15);

        // 校内黄页
        MainMenuDto dto16 = new MainMenuDto();
        dto16.setBackground(R.drawable.bg_main_menu_green1_selector);
        dto16.setIcon(R.drawable.ic_main_menu_yellowpage);
        dto16.setCode(MainMenuCode.MAIN_MENU_YELLOWPAGE);
        dto16.setName("校内黄页");
        bgMenuList.add(dto16);

        // 值班表
        MainMenuDto dto17 = new MainMenuDto();
        dto17.setBackground(R.drawable.bg_main_menu_green1_selector);
        dto17.setIcon(R.drawable.ic_main_menu_watch);
        dto17.setCode(MainMenuCode.MAIN_MENU_WATCH);
        dto17.setName("值班表");
        bgMenuList.add(dto17);

        // 校内社团
        MainMenuDto dto18 = new MainMenuDto();
        dto18.setBackground(R.drawable.bg_main_menu_green1_selector);
        dto18.setIcon(R.drawable.ic_main_menu_friend);
        dto18.setCode(MainMenuCode.MAIN_MENU_FORUM);
        dto18.setName("校内社团");
        bgMenuList.add(dto18);

        // 课表查询
        MainMenuDto dto19 = new MainMenuDto();
        dto19.setBackground(R.drawable.bg_main_menu_pink1_selector);
        dto19.setIcon(R.drawable.ic_main_menu_course);
        dto19.setCode(MainMenuCode.MAIN_MENU_COURSE);
        dto19.setName("课表查询");
        jwMenuList.add(dto19);

        // 成绩查询
        MainMenuDto dto20 = new MainMenuDto();
        dto20.setBackground(R.drawable.bg_main_menu_pink1_selector);
        dto20.setIcon(R.drawable.ic_main_menu_score);
        dto20.setCode(MainMenuCode.MAIN_MENU_SCORE);
        dto20.setName("成绩查询");
        jwMenuList.add(dto20);

        // 空闲教室
        MainMenuDto dto21 = new MainMenuDto();
        dto21.setBackground(R.drawable.bg_main_menu_pink1_selector);
        dto21.setIcon(R.drawable.ic_main_menu_classroom);
        dto21.setCode(MainMenuCode.MAIN_MENU_CLASSROOM);
        dto21.setName("空闲教室");
        jwMenuList.add(dto21);

        // Added to the first grid's list after all its other tiles, so it shows as that grid's
        // last tile.
        MainMenuDto dto22 = new MainMenuDto();
        dto22.setBackground(R.drawable.bg_main_menu_blue1_selector);
        dto22.setIcon(R.drawable.ic_main_menu_pictures);
        dto22.setCode(MainMenuCode.MAIN_MENU_XQ_PICTURES);
        dto22.setName("校庆画册");
        xqMenuList.add(dto22);
        // 我的校友会
        MainMenuDto dto4 = new MainMenuDto();
        dto4.setBackground(R.drawable.bg_main_menu_green1_selector);
        dto4.setIcon(R.drawable.ic_main_menu_friend);
        dto4.setCode(MainMenuCode.MAIN_MENU_FRIEND);
        dto4.setName("我的校友会");
        xyhMenuList.add(dto4);

        // 博爱捐赠
        MainMenuDto dto26 = new MainMenuDto();
        dto26.setBackground(R.drawable.bg_main_menu_green1_selector);
        dto26.setIcon(R.drawable.ic_main_menu_donor);
        dto26.setCode(MainMenuCode.MAIN_MENU_DONOR);
        dto26.setName("博爱捐赠");
        xyhMenuList.add(dto26);

        // 校友新闻
        MainMenuDto dto23 = new MainMenuDto();
        dto23.setBackground(R.drawable.bg_main_menu_green1_selector);
        dto23.setIcon(R.drawable.ic_main_menu_alum_news);
        dto23.setCode(MainMenuCode.MAIN_MENU_FRIEND_NEWS);
        dto23.setName("校友新闻");
        xyhMenuList.add(dto23);

        // 校友聚会
        MainMenuDto dto25 = new MainMenuDto();
        dto25.setBackground(R.drawable.bg_main_menu_green1_selector);
        dto25.setIcon(R.drawable.ic_main_menu_party);
        dto25.setCode(MainMenuCode.MAIN_MENU_FRIEND_JUHUI);
        dto25.setName("校友聚会");
        xyhMenuList.add(dto25);

        // 校友风采
        MainMenuDto dto24 = new MainMenuDto();
        dto24.setBackground(R.drawable.bg_main_menu_green1_selector);
        dto24.setIcon(R.drawable.ic_main_menu_fengcai);
        dto24.setCode(MainMenuCode.MAIN_MENU_FRIEND_FENGCAI);
        dto24.setName("校友风采");
        xyhMenuList.add(dto24);
    }

    /**
     * Dispatches on exact string equality of the tile code through one if-else chain; a code
     * matching no branch does nothing. Tiles that need a login open LoginActivity instead. Role or
     * register-type failures show a toast and return before startActivity.
     */
    private void onClickItemMenu(MainMenuDto menuDto) {
        if (menuDto == null) {
            // A null tile only shows a feature-under-construction toast.
            showToast("功能正在建设中...");
        } else {
            String menuCode = menuDto.getCode();
            Intent intent = new Intent();
            if (MainMenuCode.MAIN_MENU_HISTORY.equals(menuCode)) {
                intent.setClass(getActivity(), SchoolHistoryActivity.class);
                startActivity(intent);

            } else if (MainMenuCode.MAIN_MENU_NEWS.equals(menuCode)) {
                // 校庆新闻
                intent.setClass(getActivity(), XqNewsActivity.class);
                startActivity(intent);

            } else if (MainMenuCode.MAIN_MENU_PLAN.equals(menuCode)) {
                // 校庆日程
                intent.setClass(getActivity(), XqScheduleActivity.class);
                startActivity(intent);

            } else if (MainMenuCode.MAIN_MENU_FRIEND_NEWS.equals(menuCode)) {
                // 校友新闻
                intent.setClass(getActivity(), XyNewsActivity.class);
                // The three alumni tiles open the same XyNewsActivity and differ only in the
                // BulletinTypeDto passed under key_xy_news: the name, and bulletin type ids 10, 11
                // and 12. All three use type "4".
                Bundle bundle = new Bundle();
                BulletinTypeDto dto = new BulletinTypeDto();
                dto.setName("校友新闻");
                dto.setTagColor(R.drawable.bg_news_tag_1);
                dto.setBulletinTypeId(10);
                dto.setType("4");
                bundle.putSerializable("key_xy_news", dto);
                intent.putExtras(bundle);
                startActivity(intent);

            } else if (MainMenuCode.MAIN_MENU_FRIEND_FENGCAI.equals(menuCode)) {
                // 校友风采
                intent.setClass(getActivity(), XyNewsActivity.class);
                Bundle bundle = new Bundle();
                BulletinTypeDto dto = new BulletinTypeDto();
                dto.setName("校友风采");
                dto.setTagColor(R.drawable.bg_news_tag_1);
                dto.setBulletinTypeId(11);
                dto.setType("4");
                bundle.putSerializable("key_xy_news", dto);
                intent.putExtras(bundle);
                startActivity(intent);

            } else if (MainMenuCode.MAIN_MENU_FRIEND_JUHUI.equals(menuCode)) {
                // 校友聚会
                intent.setClass(getActivity(), XyNewsActivity.class);
                Bundle bundle = new Bundle();
                BulletinTypeDto dto = new BulletinTypeDto();
                dto.setName("校友聚会");
                dto.setTagColor(R.drawable.bg_news_tag_1);
                dto.setBulletinTypeId(12);
                dto.setType("4");
                bundle.putSerializable("key_xy_news", dto);
                intent.putExtras(bundle);
                startActivity(intent);

            } else if (MainMenuCode.MAIN_MENU_FRIEND.equals(menuCode)) {
                // 我的校友会
                if (AppModel.isLogin()) {
                    intent.setClass(getActivity(), SchoolFriendActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                startActivity(intent);

            } else if (MainMenuCode.MAIN_MENU_SERVICE.equals(menuCode)) {
                // 志愿服务
                if (null != DataApplication.getUserDto() && null != DataApplication.getUserDto().getPoslulant() && DataApplication.getUserDto().getPoslulant().size() > 0) {
                    UserInfoDto targetDto = DataApplication.getUserDto().getPoslulant().get(0);
                    intent.setClass(getActivity(), ChatActivity.class);
                    ChatMsg chatMsg = new ChatMsg();
                    chatMsg.setTarget(targetDto.getUserId() + "");
                    if ("2".equals(targetDto.getRegisterType())) {
                        chatMsg.setTargetName("志愿者");
                    } else {
                        chatMsg.setTargetName("贵宾");
                    }
                    chatMsg.setMsgType("1");
                    intent.putExtra("key_chat_msg_obj", chatMsg);
                    getActivity().startActivity(intent);
                } else {
                    showToast("志愿服务功能登录后才能使用哟");
                }

            } else if (MainMenuCode.MAIN_MENU_VIDEO.equals(menuCode)) {
                // 校庆视频
                intent.setClass(getActivity(), SchoolAnnVideoActivity.class);
                startActivity(intent);
            } else if (MainMenuCode.MAIN_MENU_MEETINGPLACE.equals(menuCode)) {
                // 校园实景
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("titleName", "校园实景");
                String url = "http://pano.example/PanoFile/campus/index.html";
                intent.putExtra("httpUrl", url);
                startActivity(intent);
            } else if (MainMenuCode.MAIN_MENU_XQ_PICTURES.equals(menuCode)) {
                // 校庆画册
                intent.setClass(getActivity(), XqPicturesMenuActivity.class);
                startActivity(intent);
            } else if (MainMenuCode.MAIN_MENU_SCHOOL_NEWS.equals(menuCode)) {
                // 医大新闻
                intent.setClass(getActivity(), NewsActivity.class);
                // NewsActivity picks its content from key_news_type. The two news tiles and the
                // SHOW_LOVE tile pass "2", "1" and "3".
                intent.putExtra("key_news_type", "2");
                startActivity(intent);
            } else if (MainMenuCode.MAIN_MENU_NOTICE.equals(menuCode)) {
                // 信息公告
                intent.setClass(getActivity(), NewsActivity.class);
                intent.putExtra("key_news_type", "1");
                startActivity(intent);
            } else if (MainMenuCode.MAIN_MENU_EMAIL.equals(menuCode)) {
                // 办公邮箱
                if (!AppModel.isLogin()) {
                    intent.setClass(getActivity(), LoginActivity.class);
                } else if (!"1".equals(AppModel.getRoleType())) {
                    showToast("教师才能使用办公邮箱哟...");
                    return;
                } else {
                    intent.setClass(getActivity(), WebViewActivity.class);
                    intent.putExtra("titleName", "办公邮箱");
                    intent.putExtra("httpUrl", AppModel.getUserDto().getMailUrl());
                }
                startActivity(intent);
            } else if (MainMenuCode.MAIN_MENU_BUS.equals(menuCode)) {
                // 班车时刻表
                intent.setClass(getActivity(), BusTimeActivity.class);
                startActivity(intent);
            } else if (MainMenuCode.MAIN_MENU_MEETINGPLAN.equals(menuCode)) {
                // 会议安排
                if (AppModel.isLogin()) {
                    // After login, this tile also requires register type "2". Other users get a
                    // toast and nothing starts.
                    if (!"2".equals(AppModel.getRegisterType())) {
                        showToast("您还不是数字化校园用户");
                        return;
                    }
                    intent.setClass(getActivity(), MettingCalendarActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                startActivity(intent);

            } else if (MainMenuCode.MAIN_MENU_SCHEDULE.equals(menuCode)) {
                // 教学日程
                if (AppModel.isLogin()) {
                    // After login, this tile requires role type "1".
                    if (!"1".equals(AppModel.getRoleType())) {
                        showToast("教师才能查询教学日程哟...");
                        return;
                    }
                    intent.setClass(getActivity(), ScheduleActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                startActivity(intent);

            } else if (MainMenuCode.MAIN_MENU_CARD.equals(menuCode)) {
                // 校园一卡通
                if (AppModel.isLogin()) {
                    if (!"2".equals(AppModel.getRegisterType())) {
                        showToast("您还不是数字化校园用户");
                    } else {
                        launchBramezaLite();
                    }
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }

            } else if (MainMenuCode.MAIN_MENU_YELLOWPAGE.equals(menuCode)) {
                intent.setClass(getActivity(), YellowPageActivity.class);
                startActivity(intent);

            } else if (MainMenuCode.MAIN_MENU_WATCH.equals(menuCode)) {
                // 值班表
                intent.setClass(getActivity(), WatchActivity.class);
                startActivity(intent);

            } else if (MainMenuCode.MAIN_MENU_FORUM.equals(menuCode)) {
                // 校内论坛
                if (AppModel.isLogin()) {
                    intent.setClass(getActivity(), ForumMyAttentionListActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                startActivity(intent);

            } else if (MainMenuCode.MAIN_MENU_COURSE.equals(menuCode)) {
                // 课程查询
                if (AppModel.isLogin()) {
                    // Course and score queries both require role type "2" after login.
                    if (!"2".equals(AppModel.getRoleType())) {
                        showToast("学生才能查询课表哟...");
                        return;
                    }
                    intent.setClass(getActivity(), CurriculumActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                startActivity(intent);

            } else if (MainMenuCode.MAIN_MENU_SCORE.equals(menuCode)) {
                // 成绩查询
                if (AppModel.isLogin()) {
                    if (!"2".equals(AppModel.getRoleType())) {
                        showToast("学生才能查询成绩哟...");
                        return;
                    }
                    intent.setClass(getActivity(), ScoreInquireActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                startActivity(intent);

            } else if (MainMenuCode.MAIN_MENU_CLASSROOM.equals(menuCode)) {
                // 空闲教室
                intent.setClass(getActivity(), FreeClassRoomActitity.class);
                startActivity(intent);
            } else if (MainMenuCode.SHOW_LOVE.equals(menuCode)) {
                intent.setClass(getActivity(), NewsActivity.class);
                intent.putExtra("key_news_type", "3");
                startActivity(intent);
            } else if (MainMenuCode.MAIN_MENU_DONOR.equals(menuCode)) {
                // 博爱捐赠
                intent.setClass(getActivity(), DonorActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 启动校园一卡通掌上应用
     */
    private void launchBramezaLite() {
        // getPackageInfo throws NameNotFoundException when the package is absent, and the catch
        // turns that into the install prompt. If the bundled version is newer than the installed
        // versionName, the install prompt is shown as well. Otherwise an empty cached token
        // triggers a full sign-in, and a non-empty one triggers a verification.
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo("brameza.lite.activity", 0);
            // A null versionName becomes the text "null". compareVersion then falls back to string
            // order, and "1" versus "null" is negative, so no install is offered.
            if (compareVersion(APK_VERSION_NUM, "" + packageInfo.versionName) > 0) {
                installApk();
            } else {
                if (StringUtil.isEmpty(AppModel.oneCardToken)) {
                    signInAndGetUser();
                } else {
                    isSignIn();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Either of these two exception types leads to the install prompt; any other exception
            // only shows a failure toast.
            if (e instanceof ActivityNotFoundException || e instanceof PackageManager.NameNotFoundException) {
                installApk();
            } else {
                showToast("启动一卡通应用操失败");
            }
        }
    }

    /**
     * Compares dot-separated versions part by part and returns the first nonzero result; positive
     * means a is newer. The shorter version is padded with "0" parts, so "1.0" against "1" returns
     * 0. Numeric parts are compared as longs, so "1.2" against "1.10" compares 2 with 10 and is
     * negative. A part that is not a number falls back to string order.
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c;
            try {
                c = Long.valueOf(p).compareTo(Long.valueOf(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Asks for confirmation. On the positive button it copies the bundled raw package into
     * files/apk and opens it through a FileProvider content URI, using an ACTION_VIEW intent with
     * the package-archive MIME type. The negative button only dismisses the dialog.
     */
    private void installApk() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("您确定要安装一卡通应用吗?");
        builder.setTitle("");
        // 设置监听处理事件
        builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The package is staged in the app's own folder, which no other app can write,
                    // and handed to the installer through FileProvider.
                    File root = new File(getActivity().getFilesDir(), "apk");
                    // The result of mkdirs is ignored, since it also returns false when the folder
                    // already exists.
                    root.mkdirs();
                    // Dots in the version become underscores, so "1.2.3" gives the name njyk1_2_3.
                    // FileOutputStream truncates, so each attempt overwrites the same file.
                    File file = new File(root, "njyk" + APK_VERSION_NUM.replace(".", "_"));
                    InputStream is = getResources().openRawResource(R.raw.njyk1_0_1_7);
                    byte data[] = readBytes3(is);
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(data);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    // The authority is the app's package name plus ".fileprovider". getUriForFile
                    // throws IllegalArgumentException unless a provider with that authority covers
                    // files/apk, and that exception ends in the catch below as a failure toast.
                    Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving installer read the content
                    // URI. NEW_TASK starts it in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("安装一卡通应用失败");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sizes the buffer from available() on entry and fills it with a single read call, returning
     * an array of exactly that length. Closing the buffered wrapper also closes the stream that
     * was passed in, so callers must not reuse it.
     */
    public static byte[] readBytes3(InputStream in) throws IOException {
        BufferedInputStream bufin = new BufferedInputStream(in);
        int buffSize = in.available();
        byte[] temp = new byte[buffSize];
        bufin.read(temp);
        bufin.close();
        return temp;
    }

    /**
     * 登陆一卡通并获取user
     */
    private void signInAndGetUser() {
        // Shows a progress dialog that the 1079 success or error handler hides. It posts the
        // stored account, password and signType UIAS to the one-card server's SignInAndGetUser
        // path, and registers mHandler under 1079 so the reply reaches onSuccessMessage or
        // onErrorMessage.
        showProgress("正在登陆一卡通...");
        HttpRequestParam requestParam = new HttpRequestParam();
        Map<String, String> map = new HashMap<String, String>();
        map.put("account", AppModel.getAccount());
        map.put("password", AppModel.getAccountPwd());
        map.put("signType", "UIAS");
        requestParam.setUrl(AppEnvironmentConfig.ONE_CARD_SERVER_URL + "/Api/Account/SignInAndGetUser");
        requestParam.setWhat(1079);
        requestParam.setOtherApplication(true);
        requestParam.setParams(map);
        AppController.setUIHandler(1079, mHandler);
        AppController.sendRequest(requestParam);
    }

    /**
     * The response items are a JSON string parsed into OneCardUserDto. On success, the server's
     * msg field is stored as AppModel.oneCardToken and the external app is launched with it. On
     * failure, msg becomes the toast text and the token is cleared. A null parse result only hides
     * the progress dialog.
     */
    private void signInAndGetUserDone(Message msg) {
        HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
        String msgStr = (String) entity.getItems();
        OneCardUserDto dto = JsonUtil.parseObject(msgStr, OneCardUserDto.class);
        hideProgress();
        if (dto != null) {
            if (dto.isSuccess()) {
                AppModel.oneCardToken = dto.getMsg();
                launchOneCardActivity();
            } else {
                showToast(dto.getMsg());
                AppModel.oneCardToken = "";
            }
        }
    }

    // 验证是否已登录接口
    private void isSignIn() {
        // Sends the cached token to the server as iPlanetDirectoryPro. It is called only when that
        // token is non-empty, and the 1081 handlers either launch the app or fall back to a new
        // sign-in.
        showProgress("正在验证...");
        HttpRequestParam requestParam = new HttpRequestParam();
        Map<String, String> map = new HashMap<String, String>();
        map.put("iPlanetDirectoryPro", AppModel.oneCardToken);
        requestParam.setUrl(AppEnvironmentConfig.ONE_CARD_SERVER_URL + "/Api/Account/IsSignIn");
        requestParam.setWhat(1081);
        requestParam.setOtherApplication(true);
        requestParam.setParams(map);
        AppController.setUIHandler(1081, mHandler);
        AppController.sendRequest(requestParam);
    }

    /**
     * A rejected token is cleared before signing in again. If that sign-in also fails, the next
     * tap therefore starts from signInAndGetUser instead of verifying a stale token. Each branch
     * hides the progress dialog first, because signInAndGetUser shows its own.
     */
    private void isSignInDone(Message msg) {
        HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
        String msgStr = (String) entity.getItems();
        OneCardUserDto dto = JsonUtil.parseObject(msgStr, OneCardUserDto.class);
        if (dto != null) {
            if (dto.isSuccess()) {
                hideProgress();
                launchOneCardActivity();
            } else {
                hideProgress();
                // ecard_token过期，重新登录，并获取新的ecard_token
                AppModel.oneCardToken = "";
                signInAndGetUser();
            }
        } else {
            hideProgress();
        }
    }

    /**
     * Starts the external app by explicit component, passing the one-card server base URL and the
     * current token as the ServerUrl and Token extras. A successful sign-in or verification must
     * have set the token beforehand.
     */
    private void launchOneCardActivity() {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("brameza.lite.activity", "brameza.lite.activity.NewMainActivity");
        intent.setComponent(componentName);
        intent.putExtra("ServerUrl", AppEnvironmentConfig.ONE_CARD_SERVER_URL);
        intent.putExtra("Token", AppModel.oneCardToken);
        startActivity(intent);
    }

    /**
     * 广告
     */
    private void loadAds() {
        // Requests the ad list by a relative path with no parameters. The 1087 success handler
        // passes the result to initAdNew, and failures have no handler.
        HttpRequestParam requestParam = new HttpRequestParam();
        requestParam.setUrl("/ad/getAds");
        requestParam.setWhat(1087);
        AppController.setUIHandler(1087, mHandler);
        AppController.sendRequest(requestParam);
    }

    /**
     * Passes the items string straight through. initAdNew treats an empty string or an empty
     * parsed list as no ads and hides panel 2.
     */
    private void loadAdsDone(Message msg) {
        HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
        String msgStr = (String) entity.getItems();
        initAdNew(msgStr);
    }

    /**
     * Serves one grid and also handles its taps. It holds the fragment's list by reference, so the
     * in-place refill in initMenuDtoList is what it shows; showMainMenu also replaces the adapters
     * on each resume.
     */
    private class MainMenuAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private List<MainMenuDto> menuDtoList;

        public MainMenuAdapter(List<MainMenuDto> menuDtoList) {
            this.menuDtoList = menuDtoList;
        }

        @Override
        public int getCount() {
            return menuDtoList.size();
        }

        @Override
        public MainMenuDto getItem(int position) {
            return menuDtoList.get(position);
        }

        /**
         * Every item reports id 0; the click path uses the position, not the id.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A tile is inflated only when no recycled view is given, and its two child views are
            // cached in a Holder tag. Recycled views are fully rebound below, so a reused tile
            // never keeps the previous tile's background, name or icon.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.item_main_menu, null);
                holder.menuPanel = (RelativeLayout) convertView.findViewById(R.id.main_menu_item_panel);
                holder.menuContent = (TextView) convertView.findViewById(R.id.main_menu_item_content);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            MainMenuDto dto = this.getItem(position);
            holder.menuPanel.setBackgroundResource(dto.getBackground());
            holder.menuContent.setText(dto.getName());
            // Places the icon above the label; 0 for the other sides means no drawable there.
            holder.menuContent.setCompoundDrawablesWithIntrinsicBounds(0, dto.getIcon(), 0, 0);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the DTO by the clicked position, so this relies on getView and the click
            // path reading the same list order.
            onClickItemMenu(this.getItem(position));
        }

        private class Holder {
            private RelativeLayout menuPanel;
            private TextView menuContent;
        }

    }

    /**
     * String keys that link tile DTOs to branches in onClickItemMenu, which compares them with
     * equals. Each value must stay distinct, or the first matching branch would take taps meant
     * for another tile.
     */
    private interface MainMenuCode {
        /**
         * 博爱捐赠
         */
        String MAIN_MENU_DONOR = "main_menu_donor";
        /**
         * 我的校友会
         */
        String MAIN_MENU_FRIEND = "main_menu_friend";
        /**
         * 校友风采
         */
        String MAIN_MENU_FRIEND_FENGCAI = "main_menu_friend_fengcai";
        /**
         * 校友聚会
         */
        String MAIN_MENU_FRIEND_JUHUI = "main_menu_friend_juhui";
        /**
         * 校友新闻
         */
        String MAIN_MENU_FRIEND_NEWS = "main_menu_friend_news";
        /**
         * 志愿服务
         */
        String MAIN_MENU_SERVICE = "main_menu_service";
        /**
         * 掌上校史
         */
        String MAIN_MENU_HISTORY = "main_menu_history";
        /**
         * 校庆新闻
         */
        String MAIN_MENU_NEWS = "main_menu_news";
        /**
         * 校庆视频
         */
        String MAIN_MENU_VIDEO = "main_menu_video";
        /**
         * 校园实景
         */
        String MAIN_MENU_MEETINGPLACE = "main_menu_meetingplace";
        /**
         * 校庆画册
         */
        String MAIN_MENU_XQ_PICTURES = "main_menu_xq_pictures";
        /**
         * 医大新闻
         */
        String MAIN_MENU_SCHOOL_NEWS = "main_menu_school_news";
        /**
         * 信息公告
         */
        String MAIN_MENU_NOTICE = "main_menu_notice";
        /**
         * 办公邮箱
         */
        String MAIN_MENU_EMAIL = "main_menu_email";
        /**
         * 班车时刻表
         */
        String MAIN_MENU_BUS = "main_menu_bus";
        /**
         * 会议安排
         */
        String MAIN_MENU_MEETINGPLAN = "main_menu_meetingplan";
        /**
         * 教学日程
         */
        String MAIN_MENU_SCHEDULE = "main_menu_schedule";
        /**
         * 校园一卡通
         */
        String MAIN_MENU_CARD = "main_menu_card";
        /**
         * 校内黄页
         */
        String MAIN_MENU_YELLOWPAGE = "main_menu_yellowpage";
        /**
         * 值班表
         */
        String MAIN_MENU_WATCH = "main_menu_watch";
        /**
         * 校内社团
         */
        String MAIN_MENU_FORUM = "main_menu_watch_forum";
        /**
         * 课表查询
         */
        String MAIN_MENU_COURSE = "main_menu_course";
        /**
         * 成绩查询
         */
        String MAIN_MENU_SCORE = "main_menu_score";
        /**
         * 空闲教室
         */
        String MAIN_MENU_CLASSROOM = "main_menu_classroom";
        /**
         * 校园新闻
         */
        String SHOW_LOVE = "main_menu_show_love";
        /**
         * 校庆日程
         */
        String MAIN_MENU_PLAN = "main_menu_plan";
    }
}
