/*
 * Robolectric tests of the chat DAOs against the app's database. msg builds a one-to-one message
 * from self "1" to "2". The first test saves two messages and pages them back through
 * selectMessage; the second saves two type "3" notices to RecentDao and checks they fold into one
 * row.
 */
package com.beltanex.njmu.db;

import static org.junit.Assert.assertEquals;

import com.beltanex.njmu.application.DataApplication;
import com.beltanex.njmu.chat.ChatMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MsgDaoTest {

	private ChatMsg msg(String text) {
		ChatMsg m = new ChatMsg();
		m.setSelf("1");
		m.setSelfName("王老师");
		m.setTarget("2");
		m.setTargetName("李同学");
		m.setMsgType("1");
		m.setBodyType("1");
		m.setMsg(text);
		m.setInTime("2026-12-16 10:00:00");
		m.setMe(true);
		return m;
	}

	@Test
	public void savedMessagesReadBackNewestFirstByPage() {
		MsgDao dao = MsgDao.getInstance(DataApplication.application);
		// saveMsg returns 1 for each message it saves.
		assertEquals(1, dao.saveMsg(msg("first")));
		assertEquals(1, dao.saveMsg(msg("second")));
		// A page of 1 at offset 0 returns the newest message, "second"; offset 1 returns "first".
		List<ChatMsg> page = dao.selectMessage("1", "2", "1", 1, 0);
		assertEquals(1, page.size());
		assertEquals("second", page.get(0).getMsg());
		assertEquals("first", dao.selectMessage("1", "2", "1", 1, 1).get(0).getMsg());
		// Target "3" has no messages, so the page is empty.
		assertEquals(0, dao.selectMessage("1", "3", "1", 10, 0).size());
	}

	@Test
	public void aSystemNoticeReplacesTheLastOneAndAddsToItsCount() {
		RecentDao dao = RecentDao.getInstance(DataApplication.application);
		// a self of its own: other tests' chats leave recent rows under "1"
		String self = "notices" + System.nanoTime();
		ChatMsg first = msg("会议改到三点");
		first.setSelf(self);
		first.setMsgType("3");
		first.setMsgNum(1);
		// The first notice has du "10" and the second has none.
		first.setDu("10");
		assertEquals(1, dao.saveRecent(first));
		ChatMsg second = msg("会议取消");
		second.setSelf(self);
		second.setMsgType("3");
		second.setMsgNum(1);
		second.setDu(null);
		assertEquals(1, dao.saveRecent(second));

		List<ChatMsg> recents = dao.selectRecent(self);
		assertEquals(1, recents.size());
		assertEquals("会议取消", recents.get(0).getMsg());
		// The second notice replaces the first, and the counts add up: 1 + 1 = 2.
		assertEquals(2, (int) recents.get(0).getMsgNum());
	}
}
