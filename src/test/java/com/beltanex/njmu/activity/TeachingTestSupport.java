package com.beltanex.njmu.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.domain.JxjdInfoDto;
import com.beltanex.njmu.domain.KxjsInfoDto;
import com.beltanex.njmu.domain.StudentScoreDto;
import com.beltanex.njmu.domain.XskbInfoDto;
import com.beltanex.njmu.model.AppModel;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

/** Set-up and pop-up helpers for the teaching screens' tests. */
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
		if (account != null) {
			TestSupport.login(account);
		}
	}

	/** Lets posted layout passes run (the pagers create their pages on layout). */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The list of the pop-up menu shown last. */
	static ListView popupList() {
		return (ListView) find(TestSupport.latestPopup().getContentView(), ListView.class);
	}

	private static View find(View v, Class<?> type) {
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
