/*
 * Tests the forum screens end to end against the servers TestSupport starts: following and
 * unfollowing clubs, a club's topic tabs, posting with or without a camera photo, replying,
 * answering inside a reply thread, and deletes that only an author may make. Helpers walk the path
 * a user takes. clubs() opens the followed list, enter() taps into a club and waits for its
 * send-time tab, and open() taps a topic row and builds the detail screen from the intent that tap
 * produced. open() keeps that intent in started, so a result can later be handed back through
 * receiveResult. Server state is also checked directly through TestSupport.send, such as a deleted
 * topic's detail answering with what -404.
 */
package com.beltanex.njmu.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.beltanex.njmu.TestSupport.start;
import static com.beltanex.njmu.TestSupport.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.adapter.MyTopicPagerListAdapter;
import com.beltanex.njmu.domain.ForumAttentionDto;
import com.beltanex.njmu.domain.MainMenuDto;
import com.beltanex.njmu.domain.PostDto;
import com.beltanex.njmu.domain.TopicAttachmentDto;
import com.beltanex.njmu.domain.TopicDto;
import com.beltanex.njmu.model.AppModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** The clubs forum: followed clubs, a club's topic tabs, posting, a topic's replies and the reply thread, deleting. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

	/** The last screen a screen started for a result, kept to hand the result back. */
	private ShadowActivity.IntentForResult started;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		// Clearing AppModel's static state and user keeps a club list or login from one test out
		// of the next.
		AppModel.clearStaticVariable();
		AppModel.setUserDto(null);
	}

	/** The rows of a list, made by its adapter (headers and footers left out). */
	private static List<View> rows(ListView list) {
		List<View> out = new ArrayList<View>();
		ListAdapter adapter = list.getAdapter();
		// A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter
		// whose positions include those views. Unwrapping it yields data rows only, and a null
		// adapter yields an empty list.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(adapter.getView(i, null, list));
		}
		return out;
	}

	private static View row(ListView list, int textId, String text) {
		// Returns the first row whose text under textId equals the given text, or null. Tests use
		// null to assert that a club, topic or reply is absent.
		for (View row : rows(list)) {
			if (text.equals(text(row, textId))) {
				return row;
			}
		}
		return null;
	}

	private static void confirm() {
		// Presses the positive button of the most recently shown dialog. A test calls this only
		// after a click that is expected to ask for confirmation.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static ListView clubList(Activity clubs) {
		return (ListView) clubs.findViewById(R.id.forum_login_listview);
	}

	private static ActivityController<ForumMyAttentionListActivity> clubs() {
		ActivityController<ForumMyAttentionListActivity> clubs = Robolectric.buildActivity(ForumMyAttentionListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ForumMyAttentionListActivity.class)).setup();
		// Returns only after the followed list holds at least one row, so rows can be looked up
		// right away.
		TestSupport.waitFor(() -> clubList(clubs.get()).getAdapter().getCount() > 0);
		return clubs;
	}

	/** A followed club's topics, entered from the clubs list, with the send-time tab loaded. */
	private static ForumMyTopicActivity enter(String club) {
		ForumMyAttentionListActivity clubs = clubs().get();
		// Taps the enter button inside the club's row rather than the row itself, since that
		// button starts the topics screen.
		row(clubList(clubs), R.id.tv_forum_titile, club).findViewById(R.id.item_forum_enterinto).performClick();
		ForumMyTopicActivity topics = TestSupport.startedFrom(clubs, ForumMyTopicActivity.class);
		// The tab fragment's view and its list adapter both appear after the screen starts.
		// topicList returns null while the view is absent, so both checks are needed.
		TestSupport.waitFor(() -> topicList(topics, 0) != null && topicList(topics, 0).getAdapter() != null);
		return topics;
	}

	private static ListView topicList(ForumMyTopicActivity topics, int tab) {
		ViewPager pager = (ViewPager) topics.findViewById(R.id.forum_mytopic_pagers_details);
		View view = ((MyTopicPagerListAdapter) pager.getAdapter()).getItem(tab).getView();
		// Returns null until the fragment for that tab has a view.
		return view == null ? null : (ListView) view.findViewById(R.id.forum_my_posts_listview);
	}

	/** Opens a topic of the send-time tab as a tap on its row does. */
	private MyFourmTopicDetailsActivity open(ForumMyTopicActivity topics, String subject) {
		ListView list = topicList(topics, 0);
		List<View> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (subject.equals(text(rows.get(i), R.id.fourm_topic_content))) {
				// performItemClick takes the list position, which counts header views, while the
				// id argument passes the data index. Every row with a matching subject is clicked.
				list.performItemClick(rows.get(i), i + list.getHeaderViewsCount(), i);
			}
		}
		// The tap starts the detail for a result. Its intent is kept in started so a test can hand
		// back a result and read the TopicDto it carries.
		started = shadowOf(topics).getNextStartedActivityForResult();
		MyFourmTopicDetailsActivity detail = start(MyFourmTopicDetailsActivity.class, started.intent);
		// The reply list is wrapped for its header, and the inner adapter is set once replies
		// arrive, so the wait checks both layers.
		TestSupport.waitFor(() -> replyList(detail).getAdapter() != null
				&& ((HeaderViewListAdapter) replyList(detail).getAdapter()).getWrappedAdapter() != null);
		return detail;
	}

	private static ListView replyList(MyFourmTopicDetailsActivity detail) {
		return (ListView) detail.findViewById(R.id.myforum_topic_details_listview);
	}

	@Test
	public void clubsTileNeedsLoginAndAFollowedClubIsListedUntilUnfollowed() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.main_menu_bg_gv);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("校内社团".equals(((MainMenuDto) grid.getAdapter().getItem(i)).getName())) {
				// The tile is found by its menu name and clicked with a null view, which the
				// grid's listener is expected to accept.
				grid.performItemClick(null, i, 0);
			}
		}
		// Signed out, the clubs tile starts the login screen instead of the clubs.
		assertEquals("the tile asks for a login first", LoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		TestSupport.login("teacher");
		ActivityController<ForumMyAttentionListActivity> controller = clubs();
		ForumMyAttentionListActivity clubs = controller.get();
		assertNotNull(row(clubList(clubs), R.id.tv_forum_titile, "青年志愿者协会"));
		assertNull(row(clubList(clubs), R.id.tv_forum_titile, "书法社"));

		// 更多社团: the clubs not followed; 关注 takes one off that list
		clubs.findViewById(R.id.title_right_btn).performClick();
		ForumAllClubActivity all = TestSupport.startedFrom(clubs, ForumAllClubActivity.class);
		ListView allList = (ListView) all.findViewById(R.id.forum_all_club_listview);
		TestSupport.waitFor(() -> row(allList, R.id.tv_allforum_titile, "书法社") != null);
		assertNull(row(allList, R.id.tv_allforum_titile, "青年志愿者协会"));
		row(allList, R.id.tv_allforum_titile, "书法社").findViewById(R.id.item_allforum_enterinto).performClick();
		// Following a club takes it off the list of clubs not followed.
		TestSupport.waitFor(() -> row(allList, R.id.tv_allforum_titile, "书法社") == null);

		// back on the followed clubs, which load again when they show
		controller.pause().resume();
		// The followed list reloads when the screen resumes, so the newly followed club appears
		// with one follower.
		TestSupport.waitFor(() -> row(clubList(clubs), R.id.tv_forum_titile, "书法社") != null);
		View followed = row(clubList(clubs), R.id.tv_forum_titile, "书法社");
		assertEquals("关注 1", text(followed, R.id.tv_forum_topic_attention));

		// its icon asks, then unfollows
		followed.findViewById(R.id.im_forum_icon).performClick();
		// Tapping the icon opens a confirmation, and confirm presses its positive button before
		// the club is unfollowed.
		confirm();
		TestSupport.waitFor(() -> row(clubList(clubs), R.id.tv_forum_titile, "书法社") == null);
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		assertNotNull(row(clubList(clubs), R.id.tv_forum_titile, "青年志愿者协会"));
	}

	@Test
	public void aRecreatedClubScreenStillOpensThePostingScreen() {
		TestSupport.login("teacher");
		ForumMyAttentionListActivity clubs = clubs().get();
		row(clubList(clubs), R.id.tv_forum_titile, "青年志愿者协会").findViewById(R.id.item_forum_enterinto).performClick();
		Intent club = shadowOf(clubs).getNextStartedActivity();
		// Building the topics screen from the captured intent keeps its controller, which recreate
		// needs.
		ActivityController<ForumMyTopicActivity> topics = Robolectric.buildActivity(ForumMyTopicActivity.class, club).setup();
		TestSupport.waitFor(() -> topicList(topics.get(), 0) != null);

		// recreate rebuilds the activity from the same intent. The post button must still pass the
		// fid taken from the club extra, as the assertions check.
		topics.recreate();
		topics.get().findViewById(R.id.title_right_btn).performClick();
		Intent post = shadowOf(topics.get()).getNextStartedActivityForResult().intent;
		assertEquals(ForumSendTopicAcitvity.class.getName(), post.getComponent().getClassName());
		ForumAttentionDto forum = (ForumAttentionDto) club.getSerializableExtra("key_forum_myclub_obj");
		assertEquals(forum.getFid(), post.getSerializableExtra("key_forum_fid"));
	}

	@Test
	public void aTopicPostsWithoutAPictureWhenTheCameraIsCancelled() {
		TestSupport.login("teacher");
		ForumMyTopicActivity topics = enter("青年志愿者协会");
		topics.findViewById(R.id.title_right_btn).performClick();
		// start builds the posting screen from the intent that the post button started for a
		// result.
		ForumSendTopicAcitvity send = start(ForumSendTopicAcitvity.class, shadowOf(topics).getNextStartedActivityForResult().intent);
		((EditText) send.findViewById(R.id.edit_topic_titile)).setText("周六义卖");
		((EditText) send.findViewById(R.id.edit_topic_content)).setText("下午两点操场");

		// Creates the picture folder before the take-photo action, as the photo test below does.
		new File(AppEnvironmentConfig.getPictureDir()).mkdirs();
		send.findViewById(R.id.send_post_foot_image).performClick();
		TestSupport.latestPopup().getContentView().findViewById(R.id.btn_take_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(send).getNextStartedActivityForResult();
		// Cancelling the camera returns RESULT_CANCELED with no data. The topic is still sent
		// without a picture, and the screen finishes with RESULT_OK.
		shadowOf(send).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);

		send.findViewById(R.id.title_right_btn).performClick();
		TestSupport.waitFor(send::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
	}

	@Test
	public void postedTopicWithAPhotoComesFirstBySendTimeAndItsAuthorDeletesIt() throws Exception {
		TestSupport.login("teacher");
		ForumMyTopicActivity topics = enter("青年志愿者协会");

		// 发帖 opens the posting screen for this club
		topics.findViewById(R.id.title_right_btn).performClick();
		ShadowActivity.IntentForResult post = shadowOf(topics).getNextStartedActivityForResult();
		ForumSendTopicAcitvity send = start(ForumSendTopicAcitvity.class, post.intent);
		((EditText) send.findViewById(R.id.edit_topic_titile)).setText("周日植树活动");
		((EditText) send.findViewById(R.id.edit_topic_content)).setText("早上八点校门口集合");

		// 拍照 in the picture window names the photo's file, in a folder that exists from the first photo on;
		// the camera writes it
		new File(AppEnvironmentConfig.getPictureDir()).mkdirs();
		send.findViewById(R.id.send_post_foot_image).performClick();
		TestSupport.latestPopup().getContentView().findViewById(R.id.btn_take_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(send).getNextStartedActivityForResult();
		// The photo path is read from the preference that the take-photo action stored. The test
		// then writes the file itself, as a camera would.
		File photo = new File(AppModel.getPrefString("key_head_image_out_path", ""));
		photo.getParentFile().mkdirs();
		// The bytes come from a PNG in the test resources, so the served attachment can be
		// compared byte for byte later.
		try (InputStream in = getClass().getResourceAsStream("/stubdata/map_wutai.png");
				FileOutputStream out = new FileOutputStream(photo)) {
			out.write(StubServer.readAll(in));
		}
		// RESULT_OK with an empty intent tells the screen that the photo at the stored path is
		// ready to attach.
		shadowOf(send).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

		send.findViewById(R.id.title_right_btn).performClick();
		TestSupport.waitFor(send::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());

		// the tab loads again: the pinned notice, then the newest topic
		shadowOf(topics).receiveResult(post.intent, Activity.RESULT_OK, shadowOf(send).getResultIntent());
		// Handing the posting screen's result back makes the send-time tab reload. The wait needs
		// a second row because row 0 is the pinned notice.
		TestSupport.waitFor(() -> rows(topicList(topics, 0)).size() > 1
				&& "周日植树活动".equals(text(rows(topicList(topics, 0)).get(1), R.id.fourm_topic_content)));
		assertEquals("【置顶】协会活动须知", text(rows(topicList(topics, 0)).get(0), R.id.fourm_topic_content));
		assertEquals("王老师", text(rows(topicList(topics, 0)).get(1), R.id.forum_topic_author));

		// the detail shows it; the photo is served back by the forum
		MyFourmTopicDetailsActivity detail = open(topics, "周日植树活动");
		// The topic's own content is the last header view of the reply list, at header count minus
		// one, so that is where the head is read.
		View head = replyList(detail).getAdapter().getView(replyList(detail).getHeaderViewsCount() - 1, null, replyList(detail));
		TestSupport.waitFor(() -> "早上八点校门口集合".equals(text(head, R.id.topic_detail_content)));
		TopicDto topic = (TopicDto) started.intent.getSerializableExtra("key_forum_club_obj");
		// Asks the forum server for the topic's detail using the TopicDto from the detail intent.
		// The first attachment's URL is then fetched, and its bytes must equal the photo written
		// above.
		Message answer = TestSupport.send(AppEnvironmentConfig.SERVER_FORUM_URL + "/topic/detail", 1055, topic);
		TopicAttachmentDto picture = JsonUtil.parseFirstFromJsonList(((HttpResponseEntity) answer.obj).getItems(), TopicDto.class)
				.getAttachmentDtos().get(0);
		try (InputStream in = new URL(picture.getAttachment()).openStream()) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), StubServer.readAll(in));
		}

		// its author deletes it; the tab drops the row
		assertEquals(View.VISIBLE, head.findViewById(R.id.topic_detail_delete).getVisibility());
		// The delete button is visible because the teacher wrote this topic. Confirming finishes
		// the detail screen, and handing its result back drops the row from the tab.
		head.findViewById(R.id.topic_detail_delete).performClick();
		confirm();
		TestSupport.waitFor(detail::isFinishing);
		shadowOf(topics).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertNull(row(topicList(topics, 0), R.id.fourm_topic_content, "周日植树活动"));
		// Once the topic is deleted, the same detail request to the server answers with what -404.
		assertEquals(-404, TestSupport.send(AppEnvironmentConfig.SERVER_FORUM_URL + "/topic/detail", 1055, topic).what);
	}

	@Test
	public void essenceTabListsOnlyEssenceTopics() {
		TestSupport.login("student");
		ForumMyTopicActivity topics = enter("青年志愿者协会");
		((ViewPager) topics.findViewById(R.id.forum_mytopic_pagers_details)).setCurrentItem(2);
		// Tab 2 lists the essence topics. Its fragment view and list may appear only after the
		// pager moves to it, hence the wait.
		TestSupport.waitFor(() -> topicList(topics, 2) != null && topicList(topics, 2).getAdapter() != null);
		List<View> rows = rows(topicList(topics, 2));
		assertEquals(1, rows.size());
		assertEquals("本周六社区义诊招募", text(rows.get(0), R.id.fourm_topic_content));
	}

	@Test
	public void replyToATopicThenAnswerAReplyInItsThread() {
		TestSupport.login("teacher");
		MyFourmTopicDetailsActivity detail = open(enter("青年志愿者协会"), "本周六社区义诊招募");

		// a reply to the topic becomes the next floor
		((EditText) detail.findViewById(R.id.post_detail_foot_editer)).setText("我也报名");
		detail.findViewById(R.id.post_detail_foot_publish).performClick();
		// The new reply is shown once the server accepts it, with the poster's name and the next
		// floor number.
		TestSupport.waitFor(() -> row(replyList(detail), R.id.my_forum_detalis_content, "我也报名") != null);
		View mine = row(replyList(detail), R.id.my_forum_detalis_content, "我也报名");
		assertEquals("王老师", text(mine, R.id.my_forum_details_subject));
		assertEquals("3楼", text(mine, R.id.my_forum_floor_num));

		// 回复 on the first floor opens its thread with all of its replies
		View first = rows(replyList(detail)).get(0);
		// In these numbers the floor's more-replies count is two less than the replies in its
		// thread. Three replies show 1, and after the answer below, four show 2.
		assertEquals("查看更多1条回复", text(first, R.id.reply_checkmore));
		first.findViewById(R.id.my_forum_detalis_reply).performClick();
		ShadowActivity.IntentForResult thread = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(113, thread.requestCode);
		ForumReplyTopicActivity reply = start(ForumReplyTopicActivity.class, thread.intent);
		LinearLayout answers = (LinearLayout) reply.findViewById(R.id.post_pub_layout);
		// Waits for the loading indicator to be hidden, since the thread's replies are loaded
		// after the screen starts.
		TestSupport.waitFor(() -> reply.findViewById(R.id.post_pub_loading).getVisibility() == View.GONE);
		assertEquals(3, answers.getChildCount());
		// The thread's header shows the nickname of the floor's author, read from the whole
		// content view.
		assertEquals("张校友", text(reply.findViewById(android.R.id.content), R.id.post_pub_user_nickname));

		// answering one of them: the answer names whom it answers
		answers.getChildAt(0).performClick();
		// Clicking an answer sets the editor hint to name that answer's author. The published
		// answer then carries the poster's name, an @ mention of that author, and the text.
		EditText editor = (EditText) reply.findViewById(R.id.post_detail_foot_editer);
		assertEquals("回复 李同学：", editor.getHint().toString());
		editor.setText("谢谢");
		reply.findViewById(R.id.post_detail_foot_publish).performClick();
		TestSupport.waitFor(() -> answers.getChildCount() == 4);
		String answer = text(answers.getChildAt(3), R.id.reply_content);
		assertTrue(answer, answer.startsWith("王老师") && answer.contains("@李同学") && answer.endsWith("谢谢"));

		// the topic's row of that floor takes the updated post
		PostDto updated = (PostDto) shadowOf(reply).getResultIntent().getSerializableExtra("key_forum_club_obj");
		// The result intent carries the floor's PostDto with its new child count. The detail
		// applies it to that floor's row once the result is handed back.
		assertEquals(4, updated.getChildrenNum());
		shadowOf(detail).receiveResult(thread.intent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
		assertEquals("查看更多2条回复", text(rows(replyList(detail)).get(0), R.id.reply_checkmore));
	}

	@Test
	public void onlyItsAuthorDeletesAReply() {
		// the teacher neither wrote the reply nor the topic: no delete, and the forum refuses it
		TestSupport.login("teacher");
		MyFourmTopicDetailsActivity other = open(enter("青年志愿者协会"), "敬老院探访回顾");
		View theirs = row(replyList(other), R.id.my_forum_detalis_content, "照片什么时候发？");
		// The hidden delete button is still clicked in code. This shows that the server refuses: a
		// failure toast appears and the reply stays.
		assertEquals(View.GONE, theirs.findViewById(R.id.my_forum_detalis_delete).getVisibility());
		theirs.findViewById(R.id.my_forum_detalis_delete).performClick();
		confirm();
		TestSupport.waitForToast("删除失败");
		assertNotNull(row(replyList(other), R.id.my_forum_detalis_content, "照片什么时候发？"));

		// its author deletes it
		TestSupport.login("student");
		// A second detail is opened as the reply's author, after switching the login.
		MyFourmTopicDetailsActivity detail = open(enter("青年志愿者协会"), "敬老院探访回顾");
		View own = row(replyList(detail), R.id.my_forum_detalis_content, "照片什么时候发？");
		assertEquals(View.VISIBLE, own.findViewById(R.id.my_forum_detalis_delete).getVisibility());
		own.findViewById(R.id.my_forum_detalis_delete).performClick();
		confirm();
		TestSupport.waitFor(() -> row(replyList(detail), R.id.my_forum_detalis_content, "照片什么时候发？") == null);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		TopicDto topic = (TopicDto) started.intent.getSerializableExtra("key_forum_club_obj");
		// Listing the topic's posts with page size 15 must return an empty array once the only
		// reply is deleted. Spaces are removed before comparing.
		topic.setPageSize(15);
		assertEquals("[]", ((HttpResponseEntity) TestSupport.send(AppEnvironmentConfig.SERVER_FORUM_URL + "/post/njmu/list", 1056, topic).obj)
				.getItems().replace(" ", ""));
	}

	@Test
	public void aTopicWithoutTitleIsNotSent() {
		TestSupport.login("teacher");
		// The posting screen is started directly with only an fid extra, so no club list is
		// needed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumSendTopicAcitvity.class).putExtra("key_forum_fid", 1);
		ForumSendTopicAcitvity send = start(ForumSendTopicAcitvity.class, intent);
		((EditText) send.findViewById(R.id.edit_topic_content)).setText("只有内容");
		send.findViewById(R.id.title_right_btn).performClick();
		// Without a title the screen shows a prompt and stays open, so the topic is not sent.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
	}
}
