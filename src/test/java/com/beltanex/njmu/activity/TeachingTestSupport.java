package com.beltanex.njmu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.JxjdInfoDto;
import com.beltanex.njmu.domain.KxjsInfoDto;
import com.beltanex.njmu.domain.StudentScoreDto;
import com.beltanex.njmu.domain.UserDto;
import com.beltanex.njmu.domain.XskbInfoDto;
import com.beltanex.njmu.model.AppModel;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

/** Log-in and pop-up helpers for the teaching screens' tests (issue 7). */
final class TeachingTestSupport {

	private TeachingTestSupport() {
	}

	/** Starts the servers, forgets what earlier tests cached and logs in through the real request (null: no user). */
	static void reset(String account) throws Exception {
		TestSupport.startServers();
		AppModel.setUserDto(null);
		AppModel.teachWeekDto = null;
		AppModel.termlist = null;
		AppModel.jingningList = null;
		AppModel.wutaiList = null;
		AppModel.xskbMap = new HashMap<Integer, List<XskbInfoDto>>();
		AppModel.scoreMap = new HashMap<String, List<StudentScoreDto>>();
		AppModel.jxjdMap = new HashMap<String, List<JxjdInfoDto>>();
		AppModel.kxjsDetailsList = new HashMap<String, List<KxjsInfoDto>>();
		if (account == null) {
			return;
		}
		UserDto dto = new UserDto();
		dto.setAccount(account);
		dto.setPasswd("123456");
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl("/ul/login/new2");
		param.setWhat(1000);
		param.setParams(dto);
		TestSupport.RecordingHandler handler = new TestSupport.RecordingHandler();
		AppController.setUIHandler(1000, handler);
		AppController.sendRequest(param);
		assertEquals(1000, handler.await().what);
	}

	/** Lets posted layout passes run (the pagers create their pages on layout). */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The list of the pop-up menu shown last. */
	static ListView popupList() {
		return (ListView) find(latestPopup().getContentView(), ListView.class);
	}

	/** Clicks row i of a list the way a tap does: the row view the adapter makes, its position and id. */
	static void clickRow(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		list.performItemClick(row, i, list.getAdapter().getItemId(i));
	}

	static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
