/*
 * Loads the members of a class or an alumni association, gives each a group letter, sorts them,
 * and lists them with a letter header at the start of each group. memberList holds the full sorted
 * result and showList the subset that matches the search box. The adapter and the click handler
 * both read showList, so list positions match. Each edit of the search box refilters, and a
 * finished load reapplies the current query.
 */
package com.beltanex.njmu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.CUserInfoDto;
import com.beltanex.njmu.domain.ErMyAlumni;
import com.beltanex.njmu.domain.PinyinComparator;
import com.beltanex.njmu.widget.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 班级或校友会的成员列表，按姓名拼音首字母排序分组，可按姓名搜索；点击成员看详情。
 * key_id: 班级或校友会Id；key_id_type: 2 班级，3 校友会
 */
public class SchoolFriendMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TitleBar mTitleBar;
	private EditText mSearchInput;
	private ListView mListView;

	/**
	 * Class or association id from key_id; 0 when the extra is absent.
	 */
	private int id;
	/**
	 * Only 3 selects the alumni request; 2, 0 or any other value loads class members.
	 */
	private int idType;

	/** 全部成员 */
	private List<CUserInfoDto> memberList = new ArrayList<CUserInfoDto>();
	/** 当前显示的成员（搜索过滤后） */
	private List<CUserInfoDto> showList = new ArrayList<CUserInfoDto>();
	private MemberListAdapter mAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_school_friend_member;
	}

	@Override
	protected void initWidget() {
		id = getIntent().getIntExtra("key_id", 0);
		idType = getIntent().getIntExtra("key_id_type", 0);

		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setmActivity(this);
		mTitleBar.setTitleName(R.string.school_friend_member);

		mSearchInput = (EditText) findViewById(R.id.school_friend_member_search_input);
		mSearchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mListView = (ListView) findViewById(R.id.school_friend_member);
		mAdapter = new MemberListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initializedData() {
		doLoadMemberList();
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1059:
		// Both member lists come back as CUserInfoDto items and share one handler.
		case 1080:
			doLoadMemberListDone(msg);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1059:
		case 1080:
			showToast("加载失败");
			break;
		default:
			break;
		}
		// Closes the progress dialog for any error.
		hideProgress();
	}

	/**
	 * 加载成员：班级按班级Id，校友会按校友会Id
	 */
	private void doLoadMemberList() {
		showProgress("正在加载，请稍候...");
		HttpRequestParam param = new HttpRequestParam();
		if (idType == 3) {
			ErMyAlumni dto = new ErMyAlumni();
			dto.setAlumniId(id);
			param.setUrl("/alumni/meber/list");
			param.setWhat(1080);
			param.setParams(dto);
			AppController.setUIHandler(1080, mHandler);
		} else {
			CUserInfoDto dto = new CUserInfoDto();
			dto.setId(id);
			param.setUrl("/classAndUsers/userInfo");
			param.setWhat(1059);
			param.setParams(dto);
			AppController.setUIHandler(1059, mHandler);
		}
		AppController.sendRequest(param);
	}

	private void doLoadMemberListDone(Message msg) {
		hideProgress();
		HttpResponseEntity resEntity = (HttpResponseEntity) msg.obj;
		List<CUserInfoDto> list = JsonUtil.parseList(resEntity.getItems(), CUserInfoDto.class);
		// A null parse result leaves the previous member list and view unchanged.
		if (list != null) {
			for (CUserInfoDto dto : list) {
				// Every member gets a non-null letter before sorting; filterData and the adapter
				// call methods on it without null checks.
				dto.setSortLetters(getSortLetter(dto));
			}
			Collections.sort(list, new PinyinComparator());
			memberList.clear();
			memberList.addAll(list);
			// Reapplies any text typed while the list was loading.
			filterData(mSearchInput.getText().toString());
		}
	}

	/**
	 * 首字母：服务器给的拼音首字母（大写，"☆" 排最前），没有时用英文名的首字母，其余归入 "#"
	 */
	private String getSortLetter(CUserInfoDto dto) {
		String letter = dto.getSortLetters();
		// A "☆" from the server is kept as it is and skips the A-Z check.
		if ("☆".equals(letter)) {
			return letter;
		}
		if (StringUtil.isEmpty(letter)) {
			letter = dto.getName();
		}
		if (StringUtil.notEmpty(letter)) {
			// Examples: a server letter "m" becomes "M"; with no letter, a name "li" gives "L",
			// and a name whose first character is not a Latin letter gives "#".
			String first = letter.substring(0, 1).toUpperCase();
			if (first.matches("[A-Z]")) {
				return first;
			}
		}
		return "#";
	}

	/**
	 * 按姓名或首字母过滤
	 */
	private void filterData(String filterStr) {
		showList.clear();
		// An empty query shows every member.
		if (StringUtil.isEmpty(filterStr)) {
			showList.addAll(memberList);
		} else {
			for (CUserInfoDto dto : memberList) {
				String name = dto.getName();
				if ((name != null && name.contains(filterStr))
						|| dto.getSortLetters().equalsIgnoreCase(filterStr)) {
					showList.add(dto);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Indexes showList, so a tap in a filtered list opens the member actually shown.
		CUserInfoDto dto = showList.get(position);
		Intent intent = new Intent(this, SchoolFriendMemberDetailActivity.class);
		intent.putExtra("key_user_id", dto.getUserId());
		startActivity(intent);
	}

	private class MemberListAdapter extends BaseAdapter {

		/**
		 * Shared by all rows: rounded corners with radius 10, the default head while loading, for
		 * an empty url and on failure, and caching in memory and on disk.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(10))
				.showImageOnLoading(R.drawable.bg_head_default_big)
				.showImageForEmptyUri(R.drawable.bg_head_default_big)
				.showImageOnFail(R.drawable.bg_head_default_big)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

		@Override
		public int getCount() {
			return showList.size();
		}

		@Override
		public Object getItem(int position) {
			return showList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.items_member_list, null);
				holder = new ViewHolder();
				holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
				holder.head = (ImageView) convertView.findViewById(R.id.head);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CUserInfoDto dto = showList.get(position);
			// 每组第一个成员上面显示该组的字母
			String letter = dto.getSortLetters();
			// Headers depend on the previous row, so the list must stay grouped by letter; after
			// filtering, the first shown member of each group still gets its header.
			if (position == 0 || !letter.equals(showList.get(position - 1).getSortLetters())) {
				holder.catalog.setVisibility(View.VISIBLE);
				holder.catalog.setText(letter);
			} else {
				holder.catalog.setVisibility(View.GONE);
			}
			holder.name.setText(dto.getName());
			// A member without a head path gets an empty url, which shows the default head;
			// otherwise the path is appended to the server url.
			String url = StringUtil.isEmpty(dto.getHead()) ? "" : (AppEnvironmentConfig.SERVER_URL + dto.getHead());
			ImageLoader.getInstance().displayImage(url, holder.head, options);
			return convertView;
		}
	}

	/**
	 * Caches a row's three views in its tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView catalog;
		ImageView head;
		TextView name;
	}
}
