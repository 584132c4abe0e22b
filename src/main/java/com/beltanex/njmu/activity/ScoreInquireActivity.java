/*
 * Shows the signed-in student's scores for one school term, picked from a term menu in the title
 * bar. On start it gets the term list, either from AppModel.termlist or by request 1033. It then
 * selects the first term and loads that term's scores, either from AppModel.scoreMap or by request
 * 1039. Picking a term in the pop-up menu repeats the same steps for that term. The base class's
 * message callbacks join each answer back to its done method. nowYear, nowTerm and termPosition
 * hold the current choice for both paths.
 */
package com.beltanex.njmu.activity;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.ScoreListAdapter;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.SchoolTermDto;
import com.beltanex.njmu.domain.StudentScoreDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.ScoreFindPopMenu;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩查询界面
 * 
 *
 */
public class ScoreInquireActivity extends BaseActivity {

	private TitleBar mTitleBar;
	private ListView listView;
	private RelativeLayout linNoData;
	private ScoreFindPopMenu sPopMenu;

	private ScoreListAdapter adapter;

	/**
	 * Replaced by a reference to AppModel.termlist once terms load, so checked marks set here land
	 * on the cached objects.
	 */
	private List<SchoolTermDto> itemList = new ArrayList<SchoolTermDto>();
	private List<StudentScoreDto> scoreList = new ArrayList<StudentScoreDto>();

	/**
	 * nowYear and nowTerm together form the scoreMap key, e.g. 2019 and 1 give "2019_1".
	 */
	private int nowYear;
	private int nowTerm;
	// 点击的哪一项
	private int termPosition;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_score_inquire;
	}

	@Override
	protected void initWidget() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.score_title);
		mTitleBar.showBtnLeft(true);
		mTitleBar.showBtnRight(true);
		mTitleBar.getBtnRight().setBackgroundResource(R.drawable.bg_title_menu_normal);
		mTitleBar.getBtnRight().setOnClickListener(menuClickListener);

		listView = (ListView) findViewById(R.id.score_listview);
		linNoData = (RelativeLayout) findViewById(R.id.widget_no_data);
		// The first load starts from initWidget, so it runs once the views above exist.
		doLoadSchoolTerm();

	}

	@Override
	protected void initializedData() {

	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1033: // 学期列表
			hideProgress();
			doLoadSchoolTermDone();
			break;
		case 1039: // 学生成绩列表
			hideProgress();
			doLoadScoreDataListDone();
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1033:
			showToast("加载数据失败");
			break;
		case 1039:
			showToast("加载数据失败");
			break;
		}
		// Progress is hidden for any failed request, whichever code it carries.
		hideProgress();
	}

	/**
	 * 加载学年与学期
	 */
	private void doLoadSchoolTerm() {
		// A null list means terms were never fetched; otherwise the cached list is used with no
		// request.
		if (AppModel.termlist == null) {
			showProgress("正在加载数据...");
			HttpRequestParam param = new HttpRequestParam();
			SchoolTermDto dto = new SchoolTermDto();
			dto.setStudentId(AppModel.getAccount());

			param.setUrl("/njmuInfo/schoolterm/list");
			param.setWhat(1033);
			param.setParams(dto);
			// The handler is registered under the same code as setWhat so the answer reaches
			// onSuccessMessage or onErrorMessage.
			AppController.setUIHandler(1033, mHandler);
			AppController.sendRequest(param);
		} else {
			doLoadSchoolTermDone();
		}
	}

	/**
	 * 学年与学期加载成功
	 */
	private void doLoadSchoolTermDone() {
		itemList = AppModel.termlist;
		// Clears earlier marks so only the entry set below stays checked.
		clearAllCheckedStatus();
		if (itemList != null && itemList.size() > 0) {
			nowYear = itemList.get(0).getYear();
			nowTerm = itemList.get(0).getSchoolTerm();
			termPosition = 0;
			itemList.get(0).setChecked(true);
			// The title shows a school year as two years, e.g. nowYear 2019 with nowTerm 2 gives
			// "2019-2020下学期"; a term other than 1 or 2 leaves the title as it was.
			int year = nowYear + 1;
			String myyear = nowYear + "";
			String myaddyear = year + "";
			if (nowTerm == 1) {
				mTitleBar.setTitleName(myyear + "-" + myaddyear + "上学期");
			} else if (nowTerm == 2) {
				mTitleBar.setTitleName(myyear + "-" + myaddyear + "下学期");
			}
			// 加载当前学年与学期对应的成绩
			doLoadScoreDataList();
		}
	}

	/**
	 * 加载学生成绩
	 */
	private void doLoadScoreDataList() {
		// A key already present for the current term shows the cached scores instead of asking the
		// server.
		if (AppModel.scoreMap.containsKey(nowYear + "_" + nowTerm) || AppModel.scoreMap.get(nowYear + "_" + nowTerm) != null) {
			doLoadScoreDataListDone();
		} else {
			showProgress("正在加载请稍等...");
			HttpRequestParam param = new HttpRequestParam();
			StudentScoreDto dto = new StudentScoreDto();
			dto.setStudentId(AppModel.getAccount());
			dto.setYear(nowYear);
			dto.setSchoolTerm(nowTerm);
			param.setUrl("/njmuInfo/score/list");
			param.setWhat(1039);
			param.setParams(dto);
			AppController.setUIHandler(1039, mHandler);
			AppController.sendRequest(param);
		}

	}

	/**
	 * 加载学生成绩成功
	 */
	private void doLoadScoreDataListDone() {
		// Reads the result from AppModel.scoreMap, not from the message, and rebuilds the list
		// only for a non-null cached entry; otherwise the screen keeps its previous content.
		if (AppModel.scoreMap.containsKey(nowYear + "_" + nowTerm) && AppModel.scoreMap.get(nowYear + "_" + nowTerm) != null) {
			scoreList = AppModel.scoreMap.get(nowYear + "_" + nowTerm);
			if (scoreList == null) {
				scoreList = new ArrayList<StudentScoreDto>();
				linNoData.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else if (scoreList.size() == 0) {
				scoreList = new ArrayList<StudentScoreDto>();
				linNoData.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				linNoData.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			// A new adapter is built for each load, so switching terms replaces the whole list.
			adapter = new ScoreListAdapter(this, scoreList);
			listView.setAdapter(adapter);
		}

	}

	/**
	 * 设置所有的状态都是未选中的状态 *
	 */
	private void clearAllCheckedStatus() {
		if (itemList != null) {
			for (SchoolTermDto schoolTermDto : itemList) {
				if (schoolTermDto != null) {
					schoolTermDto.setChecked(false);
				}
			}
		}
	}

	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A fresh menu is built on every tap, filled from the current itemList.
			sPopMenu = new ScoreFindPopMenu(ScoreInquireActivity.this);
			sPopMenu.addItems(itemList);

			sPopMenu.showAsDropDown(mTitleBar.getBtnRight());
			// Highlights the term shown now, saved in termPosition.
			sPopMenu.setSelection(termPosition);

			sPopMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					CheckBox scoreCheck = (CheckBox) view.findViewById(R.id.score_checkBox);
					SchoolTermDto dto = null;
					// The clicked row is either the TextView itself or a layout holding it; in
					// both cases the term object is read from that TextView's tag.
					if (view instanceof TextView) {
						dto = (SchoolTermDto) view.getTag();
					} else {
						TextView tv = (TextView) view.findViewById(R.id.score_textView);
						dto = (SchoolTermDto) tv.getTag();
					}

					if (dto != null) {

						// Only one term stays checked in the shared list; the new position is
						// saved for the next time the menu opens.
						clearAllCheckedStatus();
						termPosition = position;

						dto.setChecked(true);
						scoreCheck.setChecked(true);

						nowTerm = dto.getSchoolTerm();
						nowYear = dto.getYear();
						int addyear = nowYear + 1;
						String myyear = nowYear + "";
						String myaddyear = addyear + "";
						if (nowTerm == 1) {
							mTitleBar.setTitleName(myyear + "-" + myaddyear + "上学期");
						} else if (nowTerm == 2) {
							mTitleBar.setTitleName(myyear + "-" + myaddyear + "下学期");
						}
						// Loads the chosen term's scores, from the cache or the server, before the
						// menu closes.
						doLoadScoreDataList();
						sPopMenu.dismiss();
					}
				}
			});

		}
	};
}
