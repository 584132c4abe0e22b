/*
 * Builds a home menu of tiles under a banner that counts down days, and turns taps on the tiles
 * into screen launches. onCreateView inflates the layout and passes it to initWidget. initWidget
 * finds each tile, builds the banner text from three styled pieces, and makes this fragment the
 * click listener for every tile. onClick switches on the tapped view's id. Some tiles open a
 * screen directly and two only show a toast. The rest first check AppModel's login state and a
 * role or register type, then open the target screen, open the login screen, or show a toast.
 */
package com.beltanex.njmu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.BusTimeActivity;
import com.beltanex.njmu.activity.CurriculumActivity;
import com.beltanex.njmu.activity.FreeClassRoomActitity;
import com.beltanex.njmu.activity.LoginActivity;
import com.beltanex.njmu.activity.MettingAddressActivity;
import com.beltanex.njmu.activity.MettingCalendarActivity;
import com.beltanex.njmu.activity.NewsActivity;
import com.beltanex.njmu.activity.OneCardActivity;
import com.beltanex.njmu.activity.ScheduleActivity;
import com.beltanex.njmu.activity.SchoolAnnPlanActivity;
import com.beltanex.njmu.activity.SchoolFriendActivity;
import com.beltanex.njmu.activity.SchoolHistoryActivity;
import com.beltanex.njmu.activity.ScoreInquireActivity;
import com.beltanex.njmu.activity.WatchActivity;
import com.beltanex.njmu.activity.WebViewActivity;
import com.beltanex.njmu.activity.XqNewsActivity;
import com.beltanex.njmu.activity.YellowPageActivity;
import com.beltanex.njmu.model.AppModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the click listener itself, so all nineteen tiles share one onClick that tells them
 * apart by view id.
 */
public class MainFragment_back extends BaseFragment implements View.OnClickListener {
    private static final String TAG = MainFragment_back.class.getSimpleName();

    /**
     * Tile views are assigned in initWidget and used only there to attach the listener; they stay
     * null until onCreateView has run.
     */
    private RelativeLayout mMainMenuHistory;
    private RelativeLayout mMainMenuAnnNews;
    private RelativeLayout mMainMenuAnnPlan;
    private RelativeLayout mMainMenuFriend;
    private RelativeLayout mMainMenuService;
    private RelativeLayout mMainMenuVideo;
    private RelativeLayout mMainMenuMeetingPlace;
    private RelativeLayout mMainMenuSchoolNews;
    private RelativeLayout mMainMenuSchoolNotice;
    private RelativeLayout mMainMenuEmail;
    private RelativeLayout mMainMenuBus;
    private RelativeLayout mMainMenuMeetingPlan;
    private RelativeLayout mMainMenuSchedule;
    private RelativeLayout mMainMenuCard;
    private RelativeLayout mMainMenuYellowPage;
    private RelativeLayout mMainMenuWatch;
    private RelativeLayout mMainMenuCourse;
    private RelativeLayout mMainMenuScore;
    private RelativeLayout mMainMenuClassroom;

    /**
     * Banner text view that initWidget fills with the styled countdown; nothing else writes to it.
     */
    private TextView mCountdown;
    
    /**
     * Sets no argument bundle, so every instance starts the same and needs no extras.
     */
    public static MainFragment_back newInstance() {
        MainFragment_back fragment = new MainFragment_back();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.e(TAG, "create MainFragment...");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        View view = inflater.inflate(R.layout.fragment_main_back, container, false);
        // Runs before the view is returned, so the banner text and the click listeners are in
        // place before the view is shown.
        initWidget(view);
        return view;
    }

    private void initWidget(View view) {
        // Each cast assumes the layout declares that id as a RelativeLayout; a missing id yields
        // null, and the setOnClickListener call below then throws.
        mMainMenuHistory = (RelativeLayout) view.findViewById(R.id.main_menu_history);
        mMainMenuAnnNews = (RelativeLayout) view.findViewById(R.id.main_menu_news);
        mMainMenuAnnPlan = (RelativeLayout) view.findViewById(R.id.main_menu_plan);
        mMainMenuFriend = (RelativeLayout) view.findViewById(R.id.main_menu_friend);
        mMainMenuService = (RelativeLayout) view.findViewById(R.id.main_menu_service);
        mMainMenuVideo = (RelativeLayout) view.findViewById(R.id.main_menu_video);
        mMainMenuMeetingPlace = (RelativeLayout) view.findViewById(R.id.main_menu_meetingplace);
        mMainMenuSchoolNews = (RelativeLayout) view.findViewById(R.id.main_menu_school_news);
        mMainMenuSchoolNotice = (RelativeLayout) view.findViewById(R.id.main_menu_notice);
        mMainMenuEmail = (RelativeLayout) view.findViewById(R.id.main_menu_email);
        mMainMenuBus = (RelativeLayout) view.findViewById(R.id.main_menu_bus);
        mMainMenuMeetingPlan = (RelativeLayout) view.findViewById(R.id.main_menu_meetingplan);
        mMainMenuSchedule = (RelativeLayout) view.findViewById(R.id.main_menu_schedule);
        mMainMenuCard = (RelativeLayout) view.findViewById(R.id.main_menu_card);
        mMainMenuYellowPage = (RelativeLayout) view.findViewById(R.id.main_menu_yellowpage);
        mMainMenuWatch = (RelativeLayout) view.findViewById(R.id.main_menu_watch);
        mMainMenuCourse = (RelativeLayout) view.findViewById(R.id.main_menu_course);
        mMainMenuScore = (RelativeLayout) view.findViewById(R.id.main_menu_score);
        mMainMenuClassroom = (RelativeLayout) view.findViewById(R.id.main_menu_classroom);

        mCountdown = (TextView) view.findViewById(R.id.main_banner_middle_time);
        
        //文字拼接
        Spannable wordtoSpan = new SpannableString("还有");
        // The span runs from index 0 to 2, exactly the two characters of the prefix; the true flag
        // makes 18 a density-independent size rather than raw pixels.
        wordtoSpan.setSpan(new AbsoluteSizeSpan(18, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append adds to the view's existing text, so the banner builds up as prefix, then number,
        // then suffix in that order.
        mCountdown.append(wordtoSpan);
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            //距2014-10-10的倒计时天数
            int countdown = Math.max(0, DateUtil.diffDay(new Date(), dateFormat.parse("2014-10-10")));
            // Counts under 100 get one leading zero: 5 becomes "05", 0 becomes "00" and 42 becomes
            // "042", while 150 stays "150". The number is drawn at 40 dip, larger than the 18 dip
            // text around it.
            if (countdown < 100) {
                Spannable wordtoSpan1 = new SpannableString("0" + countdown);
                wordtoSpan1.setSpan(new AbsoluteSizeSpan(40, true), 0, wordtoSpan1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mCountdown.append(wordtoSpan1);
            } else {
                Spannable wordtoSpan1 = new SpannableString("" + countdown);
                wordtoSpan1.setSpan(new AbsoluteSizeSpan(40, true), 0, wordtoSpan1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mCountdown.append(wordtoSpan1);
            }
        } catch (ParseException e) {
            // If parsing fails, only the number is skipped; the suffix below is still appended, so
            // the banner shows the prefix followed directly by the suffix.
            e.printStackTrace();
        }
        Spannable wordtoSpan1 = new SpannableString("天！");
        // Like the prefix, the 0 to 2 span covers the whole two-character suffix.
        wordtoSpan1.setSpan(new AbsoluteSizeSpan(18, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCountdown.append(wordtoSpan1);

        // Every tile reports to onClick; a tile left out here would do nothing when tapped, even
        // though onClick has a case for it.
        mMainMenuHistory.setOnClickListener(this);
        mMainMenuAnnNews.setOnClickListener(this);
        mMainMenuAnnPlan.setOnClickListener(this);
        mMainMenuFriend.setOnClickListener(this);
        mMainMenuService.setOnClickListener(this);
        mMainMenuVideo.setOnClickListener(this);
        mMainMenuMeetingPlace.setOnClickListener(this);
        mMainMenuSchoolNews.setOnClickListener(this);
        mMainMenuSchoolNotice.setOnClickListener(this);
        mMainMenuEmail.setOnClickListener(this);
        mMainMenuBus.setOnClickListener(this);
        mMainMenuMeetingPlan.setOnClickListener(this);
        mMainMenuSchedule.setOnClickListener(this);
        mMainMenuCard.setOnClickListener(this);
        mMainMenuYellowPage.setOnClickListener(this);
        mMainMenuWatch.setOnClickListener(this);
        mMainMenuCourse.setOnClickListener(this);
        mMainMenuScore.setOnClickListener(this);
        mMainMenuClassroom.setOnClickListener(this);
    }

    /**
     * Both message hooks are empty, so any message routed to them by the base fragment is ignored.
     */
    @Override
    protected void onSuccessMessage(Message msg) {
    }

    @Override
    protected void onErrorMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        // A single Intent is built for each tap; branches that end in a toast leave it unused and
        // never reach startActivity.
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.main_menu_history:
            intent.setClass(getActivity(), SchoolHistoryActivity.class);
            startActivity(intent);
            break;
        case R.id.main_menu_news:
            intent.setClass(getActivity(), XqNewsActivity.class);
            startActivity(intent);
            break;
        case R.id.main_menu_plan:
            intent.setClass(getActivity(), SchoolAnnPlanActivity.class);
            startActivity(intent);
            break;
        case R.id.main_menu_friend:
            intent.setClass(getActivity(), SchoolFriendActivity.class);
            startActivity(intent);
            break;
        // These two tiles are placeholders that only show a toast and start nothing.
        case R.id.main_menu_service:
            showToast("志愿服务功能建设中...");
            break;
        case R.id.main_menu_video:
            showToast("校庆视频功能建设中...");
            break;
        case R.id.main_menu_meetingplace:
            // Meeting place passes key_news_type "2", the same value the school news tile sends to
            // NewsActivity.
            intent.setClass(getActivity(), MettingAddressActivity.class);
            //传入news类型
            intent.putExtra("key_news_type", "2");
            startActivity(intent);
            break;
        case R.id.main_menu_school_news:
            intent.setClass(getActivity(), NewsActivity.class);
            //传入news类型
            intent.putExtra("key_news_type", "2");
            startActivity(intent);
            break;
        // Notice opens the same NewsActivity as school news; only the key_news_type value differs,
        // "1" here against "2" there.
        case R.id.main_menu_notice:
            intent.setClass(getActivity(), NewsActivity.class);
            //传入news类型
            intent.putExtra("key_news_type", "1");
            startActivity(intent);
            break;
        case R.id.main_menu_email:
            // Gated pattern: when not logged in, the intent targets LoginActivity. When logged in
            // but the check fails, a toast is shown and the inner break leaves the switch before
            // startActivity, so nothing opens. Email needs role type "1".
            if (AppModel.isLogin()) {
                if (!"1".equals(AppModel.getRoleType())) {
                    showToast("教师才能使用办公邮箱哟...");
                    break;
                }
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("titleName", "办公邮箱");
                // The query is built from the logged-in user's account, mail user id and domain;
                // getUserDto is called three times and is assumed non-null whenever isLogin is
                // true.
                String url = "http://urp.campus.example/mail.jsp?userid=" + AppModel.getUserDto().getAccount()
                        + "&mailUserId=" + AppModel.getUserDto().getMailuserid() + "&domain="
                        + AppModel.getUserDto().getDomain();
                // WebViewActivity gets both its title and the address to load as extras.
                intent.putExtra("httpUrl", url);
            } else {
                intent.setClass(getActivity(), LoginActivity.class);
            }
            
            // Reached either with the web view intent or with the login intent; the failed role
            // check never gets here.
            startActivity(intent);
            break;
        case R.id.main_menu_card:
            if (AppModel.isLogin()) {
                // Card and meeting plan check the register type rather than the role type, and
                // need it to equal "2".
                if (!"2".equals(AppModel.getRegisterType())) {
                    showToast("您还不是数字化校园用户");
                    break;
                }
                intent.setClass(getActivity(), OneCardActivity.class);
            } else {
                intent.setClass(getActivity(), LoginActivity.class);
            }
            
            startActivity(intent);
            break;
        case R.id.main_menu_meetingplan:
            if (AppModel.isLogin()) {
                if (!"2".equals(AppModel.getRegisterType())) {
                    showToast("您还不是数字化校园用户");
                    break;
                }
                intent.setClass(getActivity(), MettingCalendarActivity.class);
            } else {
                intent.setClass(getActivity(), LoginActivity.class);
            }
            
            startActivity(intent);
            break;
        case R.id.main_menu_schedule:
            if (AppModel.isLogin()) {
                // Schedule uses the same role type "1" check as email, with its own toast.
                if (!"1".equals(AppModel.getRoleType())) {
                    showToast("教师才能查询教学日程哟...");
                    break;
                }
                intent.setClass(getActivity(), ScheduleActivity.class);
            } else {
                intent.setClass(getActivity(), LoginActivity.class);
            }
            
            startActivity(intent);
            break;
        case R.id.main_menu_bus:
            // Bus, yellow page, watch and free classroom need no login and open directly.
            intent.setClass(getActivity(), BusTimeActivity.class);
            startActivity(intent);
            break;
        case R.id.main_menu_yellowpage:
            intent.setClass(getActivity(), YellowPageActivity.class);
            startActivity(intent);
            break;
        case R.id.main_menu_watch:
            intent.setClass(getActivity(), WatchActivity.class);
            startActivity(intent);
            break;
        case R.id.main_menu_course:
            if (AppModel.isLogin()) {
                // Course and score need role type "2", the opposite of the value email and
                // schedule need.
                if (!"2".equals(AppModel.getRoleType())) {
                    showToast("学生才能查询课表哟...");
                    break;
                }
                intent.setClass(getActivity(), CurriculumActivity.class);
            } else {
                intent.setClass(getActivity(), LoginActivity.class);
            }
            
            startActivity(intent);
            break;
        case R.id.main_menu_score:
            if (AppModel.isLogin()) {
                if (!"2".equals(AppModel.getRoleType())) {
                    showToast("学生才能查询成绩哟...");
                    break;
                }
                intent.setClass(getActivity(), ScoreInquireActivity.class);
            } else {
                intent.setClass(getActivity(), LoginActivity.class);
            }
            
            startActivity(intent);
            break;
        case R.id.main_menu_classroom:
            intent.setClass(getActivity(), FreeClassRoomActitity.class);
            startActivity(intent);
            break;
        // Ids not listed above are ignored and the unused intent is dropped.
        default:
            break;
        }
    }

}
