/*
 * Drives the alumni-association screens under Robolectric against stub servers, with each test
 * logging in, starting an activity and reading back what the screens show. Pickers and input
 * screens are never run: their launch intents are read from the shadow and their answers are fed
 * back with receiveResult. Results that arrive in the background are awaited with
 * TestSupport.waitFor on the visible state. Several tests log in as one account to make a request
 * and then as another to answer it. That only works because the stub server keeps the first
 * account's changes for the rest of the test. Contacts are read from the hub's contacts tab, an
 * expandable list with three groups keyed by code.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.beltanex.njmu.TestSupport.clickRow;
import static com.beltanex.njmu.TestSupport.row;
import static com.beltanex.njmu.TestSupport.rows;
import static com.beltanex.njmu.TestSupport.start;
import static com.beltanex.njmu.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.adapter.TouchListAdapter;
import com.beltanex.njmu.chat.ChatActivity;
import com.beltanex.njmu.chat.ChatGroup;
import com.beltanex.njmu.chat.ChatGroupMember;
import com.beltanex.njmu.chat.ChatMsg;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.db.GroupDao;
import com.beltanex.njmu.db.RecentDao;
import com.beltanex.njmu.domain.AlumniFriendDto;
import com.beltanex.njmu.domain.AlumniTouchInfoDto;
import com.beltanex.njmu.domain.ClassInfoDto;
import com.beltanex.njmu.fragment.ContactsFragment;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.SchoolServer;
import stubs.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The alumni association screens against the school server's replacement: friends, classes, associations, requests. */
@RunWith(RobolectricTestRunner.class)
public class AlumniAssociationTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts with the stub servers running and the server
		// codes loaded before its own login.
		TestSupport.startServers();
		TestSupport.loadServerCodes();
	}

	private static Intent intent(Class<?> cls) {
		// An explicit intent built on the Robolectric application context, so an activity can be
		// started without another activity launching it.
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	private static View dialog() {
		// Always the most recent dialog, so it must be called right after the click that opens the
		// wanted dialog; called later, it may return a different one.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static Fragment page(Activity activity, int pagerId, int page) {
		ViewPager pager = (ViewPager) activity.findViewById(pagerId);
		// The pager fills its children asynchronously, so this waits until it has an adapter and
		// more than page children before asking the adapter for that position; the cast fails for
		// any other adapter type.
		TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > page);
		return ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(page);
	}

	/** The user's hub on the contacts tab, loaded. */
	private static SchoolFriendActivity contactsHub(String account) {
		TestSupport.login(account);
		SchoolFriendActivity hub = start(SchoolFriendActivity.class, intent(SchoolFriendActivity.class));
		// The contacts fragment is the pager's second page, so selecting the contacts radio button
		// comes before reading page 1.
		hub.findViewById(R.id.school_friend_radio_contacts).performClick();
		TouchListAdapter adapter = ((ContactsFragment) page(hub, R.id.school_friend_viewpager, 1)).getmAdapter();
		// Waiting for all three groups means the later group lookups by code cannot miss a group
		// that has not loaded yet.
		TestSupport.waitFor(() -> adapter.getGroupCount() == 3);
		return hub;
	}

	/** Index of the contacts group with this code ("1" friends, "2" classes, "3" associations). */
	private static int group(ExpandableListView list, String code) {
		// Scans the groups linearly and compares codes; an absent code ends in an AssertionError
		// that names it, rather than an index of -1.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			if (code.equals(((AlumniTouchInfoDto) list.getExpandableListAdapter().getGroup(g)).getCode())) {
				return g;
			}
		}
		throw new AssertionError("no group " + code);
	}

	private static List<AlumniFriendDto> contacts(String account, String code) {
		// Each call logs in and opens a fresh hub, so the list reflects the server's state at that
		// moment, for example after another account has answered a request.
		ExpandableListView list = (ExpandableListView) contactsHub(account).findViewById(R.id.contacts_list);
		return ((AlumniTouchInfoDto) list.getExpandableListAdapter().getGroup(group(list, code))).getList();
	}

	/** Taps the contact with this name; returns its row. */
	private static View tapContact(SchoolFriendActivity hub, String code, String name) {
		ExpandableListView list = (ExpandableListView) hub.findViewById(R.id.contacts_list);
		int g = group(list, code);
		List<AlumniFriendDto> children = ((AlumniTouchInfoDto) list.getExpandableListAdapter().getGroup(g)).getList();
		for (int c = 0; c < children.size(); c++) {
			if (name.equals(children.get(c).getName())) {
				// The child view is built by the adapter with no view to recycle, so the row
				// returned is that fresh view; its inner controls can still be clicked afterwards.
				View row = list.getExpandableListAdapter().getChildView(g, c, false, null, list);
				// The group is expanded before computing the flat position, because a child only
				// has a flat list position while its group is expanded.
				list.expandGroup(g);
				list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
				return row;
			}
		}
		throw new AssertionError("no contact " + name);
	}

	private static List<String> names(List<AlumniFriendDto> list) {
		List<String> out = new ArrayList<String>();
		for (AlumniFriendDto dto : list) {
			// Entries whose isJoin is not "1" get a pending suffix, so contains(name) matches only
			// joined entries; for example, a class with isJoin "0" named A becomes "A(审核中)", and
			// contains("A") is false.
			out.add(dto.getName() + ("1".equals(dto.getIsJoin()) ? "" : "(审核中)"));
		}
		return out;
	}

	/** Asks the member shown by the detail screen to be a friend. */
	private static void askFriend(int userId, String message) {
		SchoolFriendMemberDetailActivity detail = start(SchoolFriendMemberDetailActivity.class,
				intent(SchoolFriendMemberDetailActivity.class).putExtra("key_user_id", userId));
		// The name text is empty until the member's details load, so this waits before tapping
		// add; otherwise the dialog could open against an unloaded screen.
		TestSupport.waitFor(() -> !text(detail, R.id.member_detail_name_text).isEmpty());
		detail.findViewById(R.id.member_detail_add_ll).performClick();
		((EditText) dialog().findViewById(R.id.check_info)).setText(message);
		TestSupport.clickDialogButton("发送");
		// A sent request is recognised only by the screen moving on to the hub, which is then
		// asserted.
		TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(SchoolFriendActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/** The requests list of this type ("1" friends, "2" classes), loaded. */
	private static ValidateMessageActivity requests(Intent intent, int count) {
		ValidateMessageActivity activity = start(ValidateMessageActivity.class, intent);
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		// Waits until the list shows exactly count rows; the intent's list type picks friend or
		// class requests.
		TestSupport.waitFor(() -> rows(list) == count);
		return activity;
	}

	private static SchoolFriendAddClassActivity searchClasses(int year, int facultyId, String faculty) {
		SchoolFriendAddClassActivity activity = start(SchoolFriendAddClassActivity.class, intent(SchoolFriendAddClassActivity.class));
		activity.findViewById(R.id.add_class_year_rl).performClick();
		((NumberPicker) dialog().findViewById(R.id.numberPicker)).setValue(year);
		TestSupport.clickDialogButton("确定");
		activity.findViewById(R.id.add_class_faculty_rl).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacultyActivity.class.getName(), picker.getComponent().getClassName());
		// The faculty picker never runs; its answer, a faculty id and name, is delivered straight
		// back as an OK result.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("key_faculty_id", facultyId).putExtra("key_faculty_name", faculty));
		activity.findViewById(R.id.add_class_search).performClick();
		// The list header becoming visible is the sign that the search answer has arrived, even
		// when it holds no rows.
		TestSupport.waitFor(() -> activity.findViewById(R.id.add_class_list_head).getVisibility() == View.VISIBLE);
		return activity;
	}

	private static List<String> members(int id, int type) {
		SchoolFriendMemberActivity activity = start(SchoolFriendMemberActivity.class,
				intent(SchoolFriendMemberActivity.class).putExtra("key_id", id).putExtra("key_id_type", type));
		ListView list = (ListView) activity.findViewById(R.id.school_friend_member);
		TestSupport.waitFor(() -> rows(list) > 0);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			View row = row(list, i);
			// Rows that show a catalog header are written as header, colon, name; a row whose
			// header is hidden gives just the name.
			String catalog = row.findViewById(R.id.catalog).getVisibility() == View.VISIBLE ? text(row, R.id.catalog) + ":" : "";
			out.add(catalog + text(row, R.id.name));
		}
		return out;
	}

	@Test
	public void aPullOnTheContactsEndsWhenTheServerRefuses() throws Exception {
		// The hub is fully loaded before the server is stopped, so only the pull-triggered refresh
		// meets the refused connection.
		View container = contactsHub("student").findViewById(R.id.contacts_refresh_container);
		View spinner = container.findViewById(R.id.pull_to_refresh_progress);
		TestSupport.school.stop();
		try {
			long t = SystemClock.uptimeMillis();
			// A down at y=10, then ten moves of 60 px each over 100 ms, then an up at y=610: a 600
			// px drag, long enough to pull the list into refreshing.
			container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
			for (int i = 1; i <= 10; i++) {
				container.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 10 + 60 * i, 0));
			}
			container.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 610, 0));
			// The spinner must be showing right after release and hidden once the refusal toast
			// appears.
			assertEquals(View.VISIBLE, spinner.getVisibility());
			TestSupport.waitForToast("服务器拒绝连接");
			assertEquals(View.GONE, spinner.getVisibility());
		} finally {
			// Restarting in finally leaves the school server running on its usual port even when
			// an assertion above fails.
			TestSupport.school.start(SchoolServer.PORT);
		}
	}

	@Test
	public void friendRequestApprovedPutsBothInEachOthersContacts() {
		TestSupport.login("student");
		SchoolFriendActivity hub = start(SchoolFriendActivity.class, intent(SchoolFriendActivity.class));
		((TitleBar) hub.findViewById(R.id.title_bar)).getBtnRight().performClick();
		hub.findViewById(R.id.school_friend_add_friend).performClick();
		SchoolFriendAddFriendActivity add = TestSupport.startedFrom(hub, SchoolFriendAddFriendActivity.class);
		// Page 0 of the add-friend pager holds the name search form.
		View exact = page(add, R.id.viewpager, 0).getView();
		((EditText) exact.findViewById(R.id.add_friend_name_text)).setText("王");
		exact.findViewById(R.id.add_friend_search).performClick();
		ListView found = (ListView) exact.findViewById(R.id.add_friend_list_view);
		TestSupport.waitFor(() -> rows(found) == 1);
		assertEquals("王老师", text(row(found, 0), R.id.friend_name));
		clickRow(found, 0);
		Intent detail = shadowOf(add).getNextStartedActivity();
		// The found row opens the member detail for user id 1, which askFriend then uses.
		assertEquals(1, detail.getIntExtra("key_user_id", 0));
		askFriend(detail.getIntExtra("key_user_id", 0), "我是李同学");
		// While the request is unanswered, the sender's friend group does not yet hold the
		// receiver.
		assertFalse(names(contacts("student", "1")).contains("王老师"));

		// Now acting as the receiver, who should see the request banner on the hub.
		TestSupport.login("teacher");
		hub = start(SchoolFriendActivity.class, intent(SchoolFriendActivity.class));
		View banner = hub.findViewById(R.id.user_validate_ll);
		TestSupport.waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("李同学请求加你为好友", text(hub, R.id.user_validate_msg));
		banner.performClick();
		Intent listIntent = shadowOf(hub).getNextStartedActivity();
		assertEquals("1", listIntent.getStringExtra("key_validate_msg_list_type"));
		ValidateMessageActivity list = requests(listIntent, 1);
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("请求加为好友", text(row, R.id.msg));
		row.findViewById(R.id.apply).performClick();
		// Approving removes the request row, so the row count dropping to zero marks the answer's
		// arrival.
		TestSupport.waitFor(() -> rows(rows) == 0);
		assertEquals("验证成功", ShadowToast.getTextOfLatestToast());

		assertTrue(names(contacts("teacher", "1")).contains("李同学"));
		hub = contactsHub("student");
		tapContact(hub, "1", "王老师");
		ChatMsg chat = (ChatMsg) shadowOf(hub).getNextStartedActivity().getSerializableExtra("key_chat_msg_obj");
		// A friend chat targets the friend's user id with message type "1"; class chats use type
		// "2" and a target such as "2#3".
		assertEquals("1", chat.getTarget());
		assertEquals("1", chat.getMsgType());
	}

	@Test
	public void refusedFriendRequestLeavesBothOutOfContacts() {
		TestSupport.login("volunteer");
		askFriend(3, "");
		TestSupport.login("alumnus");
		ValidateMessageActivity list = requests(intent(ValidateMessageActivity.class).putExtra("key_validate_msg_list_type", "1"), 1);
		// Clicking a request opens its detail screen; refusing there finishes that screen.
		clickRow((ListView) list.findViewById(R.id.list_view), 0);
		Intent detailIntent = shadowOf(list).getNextStartedActivity();
		ValidateMessageDetailActivity detail = start(ValidateMessageDetailActivity.class, detailIntent);
		assertEquals("志愿者", text(detail, R.id.name));
		assertEquals("请求加为好友", text(detail, R.id.msg));
		detail.findViewById(R.id.no).performClick();
		TestSupport.waitFor(detail::isFinishing);
		// The list only learns of the refusal when the detail's result is handed back by hand,
		// since Robolectric does not pass results between the two started activities.
		shadowOf(list).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals(0, rows((ListView) list.findViewById(R.id.list_view)));

		// A freshly opened list confirms the server no longer holds the request.
		requests(intent(ValidateMessageActivity.class).putExtra("key_validate_msg_list_type", "1"), 0);
		assertFalse(names(contacts("alumnus", "1")).contains("志愿者"));
		// Each account is checked from its own side, so neither half of the friendship exists.
		assertFalse(names(contacts("volunteer", "1")).contains("张校友"));
	}

	@Test
	public void askingAnExistingFriendIsRefused() {
		TestSupport.login("teacher");
		// User 3 is already a friend of this account, so the request is refused; the message is
		// left empty.
		SchoolFriendMemberDetailActivity detail = start(SchoolFriendMemberDetailActivity.class,
				intent(SchoolFriendMemberDetailActivity.class).putExtra("key_user_id", 3));
		TestSupport.waitFor(() -> "张校友".equals(text(detail, R.id.member_detail_name_text)));
		detail.findViewById(R.id.member_detail_add_ll).performClick();
		TestSupport.clickDialogButton("发送");
		TestSupport.waitForToast("你们已经是好友了");
		// A refused request leaves the user on the detail screen with nothing started.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void classApplicationWaitsForTheAdminsApproval() {
		TestSupport.login("student");
		SchoolFriendAddClassActivity search = searchClasses(2010, 2, "临床医学院");
		ListView list = (ListView) search.findViewById(R.id.add_class_list_view);
		// Row 0 is a class the account already belongs to; row 1 is the one applied for.
		assertEquals(2, rows(list));
		assertEquals("已加入", text(row(list, 0), R.id.class_apply));
		View row = row(list, 1);
		assertEquals("临床医学2010级2班", text(row, R.id.class_name));
		assertEquals("临床医学院", text(row, R.id.class_faculty_name));
		assertEquals("1人", text(row, R.id.class_count));
		assertEquals("申请加入", text(row, R.id.class_apply));
		row.findViewById(R.id.class_apply).performClick();
		TestSupport.waitFor(() -> "等待审核".equals(text(row(list, 1), R.id.class_apply)));
		// A second tap on the now pending row only produces a toast.
		row.findViewById(R.id.class_apply).performClick();
		TestSupport.waitForToast("已申请加入该班级，请等待审核");

		SchoolFriendActivity hub = contactsHub("student");
		tapContact(hub, "2", "临床医学2010级2班");
		// A pending class is listed among contacts, but tapping it gives a toast and opens no
		// chat.
		assertEquals("正在审核中，请耐心等待", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(hub).getNextStartedActivity());
		// Class 2 still has its single member until the application is approved.
		assertEquals(1, members(2, 2).size());

		TestSupport.login("alumnus");
		// This account receives the class request banner for the class applied to.
		hub = start(SchoolFriendActivity.class, intent(SchoolFriendActivity.class));
		View banner = hub.findViewById(R.id.class_validate_ll);
		TestSupport.waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("李同学请求加入班级临床医学2010级2班", text(hub, R.id.class_validate_msg));
		banner.performClick();
		ValidateMessageActivity requests = requests(shadowOf(hub).getNextStartedActivity(), 1);
		ListView rows = (ListView) requests.findViewById(R.id.list_view);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.apply).performClick();
		TestSupport.waitFor(() -> rows(rows) == 0);

		// After approval the member list holds both people, each under a visible catalog header.
		assertEquals(java.util.Arrays.asList("L:李同学", "Z:张校友"), members(2, 2));
		assertTrue(names(contacts("student", "2")).contains("临床医学2010级2班"));
	}

	@Test
	public void createdClassHasItsCreatorAsOnlyMember() {
		TestSupport.login("teacher");
		SchoolFriendAddClassActivity search = searchClasses(2011, 1, "基础医学院");
		ListView list = (ListView) search.findViewById(R.id.add_class_list_view);
		// No class exists for this year and faculty, which is why one is created.
		assertEquals(0, rows(list));
		search.findViewById(R.id.add_class_create).performClick();
		Intent input = shadowOf(search).getNextStartedActivity();
		assertEquals("创建班级", input.getStringExtra("key_title_name"));
		Intent typed = new Intent().putExtra("key_input_content_result", "基础医学2011级1班");
		// The input screen never runs; the typed class name arrives as its OK result.
		shadowOf(search).receiveResult(input, Activity.RESULT_OK, typed);
		TestSupport.waitFor(() -> rows(list) == 1);
		View row = row(list, 0);
		assertEquals("基础医学2011级1班", text(row, R.id.class_name));
		// The new class shows one member, the creator, and is already marked as joined.
		assertEquals("1人", text(row, R.id.class_count));
		assertEquals("已加入", text(row, R.id.class_apply));

		search.findViewById(R.id.add_class_create).performClick();
		// The same name is submitted again, and the server refuses it without adding a row.
		shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivity(), Activity.RESULT_OK, typed);
		TestSupport.waitForToast("该班级已存在");
		assertEquals(1, rows(list));
	}

	@Test
	public void searchByClassListsItsMembers() {
		TestSupport.login("alumnus");
		SchoolFriendAddFriendActivity add = start(SchoolFriendAddFriendActivity.class, intent(SchoolFriendAddFriendActivity.class));
		add.findViewById(R.id.class_search).performClick();
		// Page 1 of the add-friend pager is the search form by year, faculty and class.
		View form = page(add, R.id.viewpager, 1).getView();
		form.findViewById(R.id.add_friend_year_rl).performClick();
		((NumberPicker) dialog().findViewById(R.id.numberPicker)).setValue(2010);
		TestSupport.clickDialogButton("确定");
		form.findViewById(R.id.add_friend_faculty_rl).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("key_faculty_id", 2).putExtra("key_faculty_name", "临床医学院"));
		form.findViewById(R.id.add_friend_class_rl).performClick();
		Intent picker = shadowOf(add).getNextStartedActivity();
		// The class picker receives the chosen year as a string and the faculty id as an int, so
		// it can list only matching classes.
		assertEquals("2010", picker.getStringExtra("key_intyear"));
		assertEquals(2, picker.getIntExtra("key_faculty_id", 0));
		shadowOf(add).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("key_class_id", 1).putExtra("key_class_name", "临床医学2010级1班"));
		form.findViewById(R.id.add_friend_search).performClick();
		ListView found = (ListView) form.findViewById(R.id.add_friend_list_view);
		TestSupport.waitFor(() -> rows(found) > 0);
		assertEquals("王老师", text(row(found, 0), R.id.friend_name));
		// The class search returns at least two members, with the teacher account first.
		assertTrue(rows(found) >= 2);
	}

	@Test
	public void associationJoinDetailAndMembersSortedByPinyin() {
		TestSupport.login("alumnus");
		SchoolFriendAddSchoolActivity schools = start(SchoolFriendAddSchoolActivity.class, intent(SchoolFriendAddSchoolActivity.class));
		ListView list = (ListView) schools.findViewById(R.id.add_school_list_view);
		TestSupport.waitFor(() -> rows(list) == 2);
		View row = row(list, 1);
		assertEquals("上海校友会", text(row, R.id.name));
		// Applying for the association on row 1 returns the user to the hub.
		row.findViewById(R.id.apply).performClick();
		TestSupport.waitFor(() -> shadowOf(schools).peekNextStartedActivity() != null);
		assertEquals(SchoolFriendActivity.class.getName(), shadowOf(schools).getNextStartedActivity().getComponent().getClassName());

		// The same row, when clicked rather than its apply button, opens the association's detail
		// screen.
		clickRow(list, 1);
		SchoolFriendAlumniDetailActivity detail = TestSupport.startedFrom(schools, SchoolFriendAlumniDetailActivity.class);
		TestSupport.waitFor(() -> "上海校友会".equals(text(detail, R.id.alumni_detail_name_text)));
		assertEquals("2012-10-01", text(detail, R.id.alumni_detail_time_text));
		assertEquals("4人", text(detail, R.id.alumni_detail_count_text));
		detail.findViewById(R.id.alumni_detail_count_rl).performClick();
		Intent membersIntent = shadowOf(detail).getNextStartedActivity();
		// The member count row opens the member list with id type 3, the association type.
		assertEquals(3, membersIntent.getIntExtra("key_id_type", 0));
		SchoolFriendMemberActivity members = start(SchoolFriendMemberActivity.class, membersIntent);
		ListView rows = (ListView) members.findViewById(R.id.school_friend_member);
		TestSupport.waitFor(() -> rows(rows) == 4);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			shown.add(text(row(rows, i), R.id.name));
		}
		// The expected display order of the four members is fixed by the test.
		assertEquals(java.util.Arrays.asList("李同学", "王老师", "志愿者", "张校友"), shown);
		// The association joined above now appears in the user's association group.
		assertTrue(names(contacts("alumnus", "3")).contains("上海校友会"));
	}

	@Test
	public void leavingTheAlumniHomeBeforeItsAnswersArriveIsNoCrash() {
		TestSupport.registerAndLogin();
		CountDownLatch held = new CountDownLatch(1);
		// The controller's background handler is read by field name, so renaming that field breaks
		// this test.
		Handler requests = ReflectionHelpers.getField(AppController.mController, "mBackgroundHandler");
		// A task that blocks on the latch keeps the handler busy, so the requests the hub queues
		// cannot run while the activity is alive.
		requests.post(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		try {
			// The hub is created and destroyed in full while its requests are still held back.
			Robolectric.buildActivity(SchoolFriendActivity.class, intent(SchoolFriendActivity.class)).setup().pause().stop().destroy();
		} finally {
			// Released in finally, so the handler thread is never left blocked if the lifecycle
			// calls throw.
			held.countDown();
		}
		// Waiting for both answers to be handled after the activity is gone is what would expose a
		// crash in their handling.
		TestSupport.waitForAnswer(1075);
		TestSupport.waitForAnswer(1076);
	}

	@Test
	public void memberLeavesAClass() {
		SchoolFriendActivity hub = contactsHub("volunteer");
		View row = tapContact(hub, "2", "药学2012级1班");
		ChatMsg chat = (ChatMsg) shadowOf(hub).getNextStartedActivity().getSerializableExtra("key_chat_msg_obj");
		// A class chat targets "2#" plus the class id, here class 3, with message type "2".
		assertEquals("2#3", chat.getTarget());
		assertEquals("2", chat.getMsgType());
		// The head image inside the contact row opens the class detail screen rather than the
		// chat.
		row.findViewById(R.id.child_head).performClick();
		SchoolFriendClassDetailActivity detail = TestSupport.startedFrom(hub, SchoolFriendClassDetailActivity.class);
		View leave = detail.findViewById(R.id.class_detail_leave_class);
		// The leave control only becomes visible once the class detail has loaded.
		TestSupport.waitFor(() -> leave.getVisibility() == View.VISIBLE);
		assertEquals("2人", text(detail, R.id.class_detail_count_text));
		leave.performClick();
		TestSupport.waitForToast("退出班级成功");

		assertFalse(names(contacts("volunteer", "2")).contains("药学2012级1班"));
		// After leaving, class 3 lists only the remaining member.
		assertEquals(java.util.Arrays.asList("W:王老师"), members(3, 2));
	}

	@Test
	public void adminUpdatesTheClassIntroduction() {
		TestSupport.login("teacher");
		SchoolFriendClassDetailActivity detail = start(SchoolFriendClassDetailActivity.class,
				intent(SchoolFriendClassDetailActivity.class).putExtra("key_class_id", 1));
		// The admin name filling in marks the detail as loaded before the introduction row is
		// tapped.
		TestSupport.waitFor(() -> "王老师".equals(text(detail, R.id.class_detail_admin_text)));
		detail.findViewById(R.id.class_detail_sign_rl).performClick();
		Intent input = shadowOf(detail).getNextStartedActivity();
		// The input screen never runs; the new introduction arrives as its OK result.
		shadowOf(detail).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("key_input_content_result", "常回家看看"));
		TestSupport.waitForToast("更新成功");

		// A fresh detail screen reads the class again, proving the server stored the text.
		SchoolFriendClassDetailActivity again = start(SchoolFriendClassDetailActivity.class,
				intent(SchoolFriendClassDetailActivity.class).putExtra("key_class_id", 1));
		TestSupport.waitFor(() -> "常回家看看".equals(text(again, R.id.class_detail_sign_text)));
	}

	@Test
	public void adminUploadsTheClassHead() throws Exception {
		TestSupport.login("teacher");
		SchoolFriendClassDetailActivity detail = start(SchoolFriendClassDetailActivity.class,
				intent(SchoolFriendClassDetailActivity.class).putExtra("key_class_id", 1));
		TestSupport.waitFor(() -> "王老师".equals(text(detail, R.id.class_detail_admin_text)));
		detail.findViewById(R.id.class_detail_head_image).performClick();
		TestSupport.latestPopup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		// The gallery answer is a content URI, which leads to a crop request.
		shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop screen never runs, so the test writes the cropped file itself at the output
		// path the app saved in preferences.
		File cropped = new File(AppModel.getPrefString("key_head_image_out_path", ""));
		// The parent directory is created because the saved path may not exist yet in the test
		// sandbox.
		cropped.getParentFile().mkdirs();
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		Files.write(cropped.toPath(), png);
		// A null result from crop is enough for the app to upload the file it expects at that
		// path.
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, null);
		TestSupport.waitForToast("头像上传成功");

		ClassInfoDto query = new ClassInfoDto();
		query.setClassId(1);
		// The class detail is fetched directly from the server to get the stored head path.
		HttpResponseEntity answer = (HttpResponseEntity) TestSupport.send("/classInfo/class/detail", 1071, query).obj;
		String head = JsonUtil.parseFirstFromJsonList(answer.getItems(), ClassInfoDto.class).getChead();
		try (InputStream in = new URL(AppEnvironmentConfig.SERVER_URL + head).openStream()) {
			// Downloading that path from the server must return exactly the bytes written.
			assertArrayEquals(png, StubServer.readAll(in));
		}
	}

	@Test
	public void recentChatsOpenTheChatAndCanBeRemoved() {
		TestSupport.login("teacher");
		RecentDao dao = RecentDao.getInstance(RuntimeEnvironment.getApplication());
		for (String target : new String[] { "3", "2#1" }) {
			ChatMsg recent = new ChatMsg();
			// Self "1" is the teacher's user id, as the friend test shows, so both entries belong
			// to the logged-in account.
			recent.setSelf("1");
			recent.setTarget(target);
			recent.setTargetName("3".equals(target) ? "张校友" : "临床医学2010级1班");
			// A target containing "#" is a group chat, type "2"; otherwise it is a one-to-one
			// chat, type "1".
			recent.setMsgType(target.contains("#") ? "2" : "1");
			recent.setBodyType("1");
			recent.setMsg("你好<img src='f001'>");
			recent.setMsgNum(2);
			dao.saveRecent(recent);
		}
		SchoolFriendActivity hub = start(SchoolFriendActivity.class, intent(SchoolFriendActivity.class));
		ListView list = (ListView) hub.findViewById(R.id.message_list);
		TestSupport.waitFor(() -> rows(list) == 2);
		// The inline image tag is shown as a placeholder in the row, and the unread count of 2 is
		// shown beside it.
		assertEquals("[表情]", text(row(list, 0), R.id.recent_msg));
		assertEquals("2", text(row(list, 0), R.id.recent_has));

		clickRow(list, 0);
		Intent chat = shadowOf(hub).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		ChatMsg opened = (ChatMsg) chat.getSerializableExtra("key_chat_msg_obj");
		// The opened chat carries the name shown on the clicked row.
		assertEquals(text(row(list, 0), R.id.recent_name), opened.getTargetName());

		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		// The first choice of the long-press dialog deletes the entry from both the list and the
		// local store.
		choices.performItemClick(null, 0, 0);
		TestSupport.waitFor(() -> rows(list) == 1);
		assertEquals(1, dao.selectRecent("1").size());
	}

	@Test
	public void groupMembersComeFromTheLocalGroupStore() {
		TestSupport.login("teacher");
		GroupDao dao = GroupDao.getInstance(RuntimeEnvironment.getApplication());
		ChatGroup group = new ChatGroup();
		group.setSelf("1");
		group.setGroupId("2#9");
		group.setGroupName("讨论组");
		// The group's creator is set to the logged-in id, and the delete control is expected to be
		// visible on a member row.
		group.setCreater("1");
		group.setGroupType("2");
		dao.saveGroup(group);
		for (String[] m : new String[][] { { "2", "李同学" }, { "3", "张校友" } }) {
			ChatGroupMember member = new ChatGroupMember();
			member.setSelf("1");
			member.setGroupId("2#9");
			member.setFriend(m[0]);
			member.setName(m[1]);
			dao.saveGroupMember(member);
		}
		Intent intent = intent(GroupMemberActivity.class).putExtra("key_group_id", "2#9");
		GroupMemberActivity activity = start(GroupMemberActivity.class, intent);
		ListView list = (ListView) activity.findViewById(R.id.group_member_list);
		// No wait is needed, because the members are read from the local group store rather than
		// from the server.
		assertEquals(2, rows(list));
		View row = row(list, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_delete).getVisibility());
		// The private-message control starts a one-to-one chat, type "1", with that member's name.
		row.findViewById(R.id.im_private_msg).performClick();
		ChatMsg chat = (ChatMsg) shadowOf(activity).getNextStartedActivity().getSerializableExtra("key_chat_msg_obj");
		assertEquals("1", chat.getMsgType());
		assertEquals(text(row, R.id.member_name), chat.getTargetName());
	}
}
