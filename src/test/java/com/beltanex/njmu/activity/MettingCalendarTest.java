/*
 * Covers the meeting calendar from list to alarm. open logs an account in and starts the calendar,
 * whose pager holds an upcoming page and a past page; loaded waits until a page's adapter holds a
 * given number of meetings, and more returns the list's load-more button. Picking a meeting starts
 * the details screen, where a reminder time is chosen, stored in CalendarDao and set as an
 * RTC_WAKEUP alarm whose intent opens AlarmAlertActivity; the last test drives that alert screen
 * directly. setUp clears the meeting lists cached in AppModel and destroys the dao before each
 * test.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.beltanex.njmu.TestSupport.text;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.db.CalendarDao;
import com.beltanex.njmu.domain.MeetingSchedule;
import com.beltanex.njmu.fragment.MettingCalendarFragment;
import com.beltanex.njmu.model.AppModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The staff's meeting calendar, a meeting's details with its reminder, and the alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class MettingCalendarTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		app = RuntimeEnvironment.getApplication();
		// Clearing the cached lists makes each test load its meetings afresh for the account it
		// logs in.
		AppModel.mettingList = null;
		AppModel.historyList = null;
		// Destroying the dao before each test lets the reminder test start from "未设置".
		CalendarDao.getInstance(app).destroy();
	}

	/** Logs the account in and opens the screen as the home tile does. */
	private MettingCalendarActivity open(String account) {
		TestSupport.login(account);
		return Robolectric.buildActivity(MettingCalendarActivity.class,
				new Intent(app, MettingCalendarActivity.class)).setup().get();
	}

	private static MettingCalendarFragment page(MettingCalendarActivity a, int index) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.metting_pagers);
		return (MettingCalendarFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
	}

	private static MettingCalendarFragment loaded(MettingCalendarActivity a, int index, int rows) {
		MettingCalendarFragment f = page(a, index);
		// The adapter is checked for null first and then for the exact count; 5 is the size of the
		// first page on both tabs.
		TestSupport.waitFor(() -> f.getAdapter() != null && f.getAdapter().getCount() == rows);
		return f;
	}

	private static ListView list(MettingCalendarFragment f) {
		return (ListView) f.getView().findViewById(R.id.metting_listview);
	}

	private static String[] titles(MettingCalendarFragment f) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < f.getAdapter().getCount(); i++) {
			// Rows are inflated with a null convertView and counted through the fragment's
			// adapter, which holds only meetings.
			out.add(text(f.getAdapter().getView(i, null, list(f)), R.id.tv_meeting_title));
		}
		return out.toArray(new String[0]);
	}

	private static Button more(MettingCalendarFragment f) {
		ListView lv = list(f);
		// The ListView's own adapter also ends with the load-more button, so with 5 meetings it
		// has 6 items and index 5 is the button.
		return (Button) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	private static String format(Date date, String pattern) {
		// Locale.CHINA makes EEEE give the Chinese weekday name, the form the row shows.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	@Test
	public void upcomingAndPastMeetingsShowInOrderAndLoadMoreByTheLastDay() {
		MettingCalendarActivity a = open("teacher");

		MettingCalendarFragment upcoming = loaded(a, 0, 5);
		assertArrayEquals(new String[] { "本学期教学工作例会", "国家自然科学基金申报动员会", "校园安全工作部署会", "临床教学基地工作交流会",
				"研究生招生复试工作会" }, titles(upcoming));
		View first = upcoming.getAdapter().getView(0, null, list(upcoming));
		Date held = AppModel.mettingList.get(0).getHoldDate();
		// The row puts the month with 月 in tv_meeting_day, the day of month in tv_meeting_time and
		// the weekday in tv_meeting_month.
		assertEquals(format(held, "MM") + "月", text(first, R.id.tv_meeting_day));
		assertEquals(format(held, "dd"), text(first, R.id.tv_meeting_time));
		assertEquals(format(held, "EEEE"), text(first, R.id.tv_meeting_month));
		assertEquals("行政楼三楼第一会议室", text(first, R.id.tv_meeting_address));
		// the fifth meeting shares its day with the sixth: the next page starts with that one
		more(upcoming).performClick();
		// The first click adds four meetings, taking 5 to 9; the second adds none, keeps 9 and
		// changes the button text to "已加载全部".
		TestSupport.waitFor(() -> upcoming.getAdapter().getCount() == 9);
		assertEquals("实验室安全检查通报会", titles(upcoming)[5]);
		assertEquals("期末考试工作安排会", titles(upcoming)[8]);
		more(upcoming).performClick();
		TestSupport.waitFor(() -> "已加载全部".contentEquals(more(upcoming).getText()));
		assertEquals(9, upcoming.getAdapter().getCount());

		MettingCalendarFragment past = loaded(a, 1, 5);
		assertArrayEquals(new String[] { "校务委员会例会", "本科教学质量评估总结会", "网络信息安全培训", "附属医院医疗质量分析会",
				"学生就业工作推进会" }, titles(past));
		more(past).performClick();
		// The past page grows from 5 to 8 on its first extra load.
		TestSupport.waitFor(() -> past.getAdapter().getCount() == 8);
		assertEquals("党委理论学习中心组学习会", titles(past)[5]);
		assertEquals("开学工作准备会", titles(past)[7]);

		// a past meeting's details offer no reminder
		list(past).performItemClick(null, 0, 0);
		// A past meeting opens details with metting_type "0", while an upcoming one uses "1"; here
		// the reminder button is hidden.
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals("0", details.getStringExtra("metting_type"));
		MettingCalendarDeatilsActivity d = Robolectric.buildActivity(MettingCalendarDeatilsActivity.class, details)
				.setup().get();
		assertEquals("校务委员会例会", text(d.getWindow().getDecorView(), R.id.metting_details_title_content));
		assertEquals(View.GONE, d.findViewById(R.id.rel_metting_clock_btn).getVisibility());
	}

	@Test
	public void aStudentSeesOnlyTheMeetingsTheyAreAskedToAndAnEmptyPast() {
		MettingCalendarActivity a = open("student");
		assertArrayEquals(new String[] { "本学期教学工作例会", "校园安全工作部署会" }, titles(loaded(a, 0, 2)));
		MettingCalendarFragment past = page(a, 1);
		// The past page's view may not exist yet, so the wait checks it before looking for the
		// no-data widget.
		TestSupport.waitFor(() -> past.getView() != null
				&& past.getView().findViewById(R.id.metting_widget_no_data).getVisibility() == View.VISIBLE);
		// With no past meetings the list is hidden while the no-data widget shows.
		assertEquals(View.GONE, list(past).getVisibility());
	}

	@Test
	public void aReminderIsSavedReadBackAndArmsTheAlarmThatOpensTheAlert() throws Exception {
		MettingCalendarActivity a = open("teacher");
		MettingCalendarFragment upcoming = loaded(a, 0, 5);
		list(upcoming).performItemClick(null, 0, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(MettingCalendarDeatilsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("metting_type"));

		MettingCalendarDeatilsActivity d = Robolectric.buildActivity(MettingCalendarDeatilsActivity.class, intent)
				.setup().get();
		View screen = d.getWindow().getDecorView();
		assertEquals("本学期教学工作例会", text(screen, R.id.metting_details_title_content));
		assertEquals("教务处", text(screen, R.id.metting_details_unit_content));
		Date held = ((MeetingSchedule) intent.getSerializableExtra("key_metting_obj")).getHoldDate();
		assertEquals(format(held, "yyyy-MM-dd HH:mm"), text(screen, R.id.metting_details_time_content));
		assertEquals("行政楼三楼第一会议室", text(screen, R.id.metting_details_address_content));
		assertEquals("各学院分管教学副院长、教务处全体人员、学生代表", text(screen, R.id.metting_details_person_content));
		assertEquals("未设置", text(screen, R.id.metting_details_remidtime_content));

		// the picker opens at the meeting's time; remind an hour before
		d.findViewById(R.id.metting_details_btn).performClick();
		PopupWindow picker = TestSupport.latestPopup();
		NumberPicker hour = (NumberPicker) picker.getContentView().findViewById(R.id.hour);
		// The picker opens at 9, the meeting's hour; only the hour is changed to 8, so the
		// reminder falls one hour earlier on the same day.
		assertEquals(9, hour.getValue());
		hour.setValue(8);
		picker.getContentView().findViewById(R.id.affirm_button).performClick();

		// One hour is 3600 * 1000 = 3,600,000 ms taken off the meeting's time.
		Date remind = new Date(held.getTime() - 3600 * 1000L);
		assertEquals(format(remind, "yyyy-MM-dd HH:mm"), text(screen, R.id.metting_details_remidtime_content));
		// The reminder is stored under the meeting's id, "101" for the first upcoming meeting,
		// together with its title.
		MeetingSchedule saved = CalendarDao.getInstance(app).selectCalendar("101");
		assertEquals(remind, saved.getRemindTime());
		assertEquals("本学期教学工作例会", saved.getMeetingContent());

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The alarm fires at the reminder time itself, and its pending intent opens the alert
		// screen carrying the meeting's title.
		assertEquals(remind.getTime(), alarm.getTriggerAtMs());
		Intent fires = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmAlertActivity.class.getName(), fires.getComponent().getClassName());
		assertEquals("本学期教学工作例会", fires.getStringExtra("key_clocck_content"));

		// the details screen opened again shows the saved reminder
		MettingCalendarDeatilsActivity again = Robolectric.buildActivity(MettingCalendarDeatilsActivity.class, intent)
				.setup().get();
		// A new details screen reads the reminder back from the dao, not from the screen that set
		// it.
		assertEquals(format(remind, "yyyy-MM-dd HH:mm"),
				text(again.getWindow().getDecorView(), R.id.metting_details_remidtime_content));
	}

	@Test
	public void theAlertRingsAndVibratesWithTheMeetingUntilDismissed() {
		// The default alarm sound is given a 3000 ms duration so the shadow player can play it,
		// and the listener collects every player created.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// it rings only when the phone's notification volume is up
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);

		Intent alert = new Intent(app, AlarmAlertActivity.class).putExtra("key_clocck_content", "本学期教学工作例会");
		ActivityController<AlarmAlertActivity> c = Robolectric.buildActivity(AlarmAlertActivity.class, alert).setup();
		// Idling the main looper runs any work the alert posted before the sound and vibration are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		AlarmAlertActivity a = c.get();
		assertTrue(text(a.getWindow().getDecorView(), R.id.tv_note_content).endsWith("本学期教学工作例会"));
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertTrue(shadowOf(vibrator).isVibrating());

		// Dismissing finishes the screen and stops the player at once.
		a.findViewById(R.id.cancel_alarm).performClick();
		assertTrue(a.isFinishing());
		assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(0).getState());
		// The vibration is checked only after the activity is paused, stopped and destroyed.
		c.pause().stop().destroy();
		assertFalse(shadowOf(vibrator).isVibrating());

		// without a text it says 日程提醒; 查看 opens the app
		AlarmAlertActivity b = Robolectric.buildActivity(AlarmAlertActivity.class,
				new Intent(app, AlarmAlertActivity.class).putExtra("key_clocck_content", "")).setup().get();
		// An empty content gives the fixed text "日程提醒" instead of a title.
		assertEquals("日程提醒", text(b.getWindow().getDecorView(), R.id.tv_note_content));
		b.findViewById(R.id.confirm_alarm).performClick();
		// The confirm button starts SplashActivity and finishes the alert.
		assertEquals(SplashActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertTrue(b.isFinishing());
	}
}
