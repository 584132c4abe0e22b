/*
 * Shows the schedule entries of one schedule type, fetched through AppController and cached in
 * AppModel.xqScheduleCacheMap. Tapping a row opens a detail activity. getWhat combines the type id
 * with the year-month text on the title bar's right button, so each type and month pair has its
 * own cache entry and reply code. Every onResume loads the list: a non-empty cache entry fills it
 * directly; otherwise the header progress shows and a request is sent. onHandleMessage routes the
 * matching reply to doLoadNewsListDone, which fills the list, caches the result and hides the
 * progress. Read state only affects title colour here; this class never writes it.
 */
package com.beltanex.njmu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanex.android.framework.constant.NumberConstant;
import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.fragment.AppBaseFragment;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.SchoolAnnPlanDetailActivity;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.XqSchedule;
import com.beltanex.njmu.domain.XqScheduleTypeDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressLint("ValidFragment")
public class XqSchedulePagerFragment extends AppBaseFragment {

	private ListView listView;
	/**
	 * A header progress strip that stays visible while a request is pending.
	 */
	private LinearLayout refreshProsessView;
	/**
	 * Shown instead of rows whenever the list is empty.
	 */
	private TextView emptyView;
	public NewsListAdapter adapter;// 列表数据定义
	private LayoutInflater layoutInflater;// 列表布局

	private int NEWS_BULLETIN_LIST = 11090;

	// 缓存lsit
	private List<XqSchedule> lvNewData = new ArrayList<>();
	/**
	 * Holds the comma-delimited read ids that the adapter loads from preferences for this
	 * typeIndex.
	 */
	private String bulletinIdStr = "";

	// 列表类型
	private XqScheduleTypeDto typeDto;
	// 当前标题栏
	private TitleBar titleBar;
	// 标题栏对应的下标索引
	private int typeIndex;
	// 类型id或年月无法解析时本页固定使用的业务码
	private final int randomWhat = new Random().nextInt() + 5000;

	// The system recreates the fragment through this constructor; onCreate and onCreateView
	// restore the rest.
	public XqSchedulePagerFragment() {
	}

	private XqSchedulePagerFragment(XqScheduleTypeDto typeDto,
										TitleBar titleBar, Integer typeIndex) {
		this.typeDto = typeDto;
		// 先拼接一个业务码
		String typeStr = "";

		if (typeDto.getTypeId()!=null) {
			typeStr = typeStr + typeDto.getTypeId();
		}

		if (StringUtil.notEmpty(typeDto.getTypeName())) {
			try {
				typeStr = typeStr + typeDto.getTypeName();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// titleBar may be null after the system recreates the fragment; onCreateView then looks it
		// up in the activity.
		this.titleBar = titleBar;
		this.typeIndex = typeIndex;
	}

	public NewsListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(NewsListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Fragment对象构造
	 */
	public static XqSchedulePagerFragment newInstance(XqScheduleTypeDto typeDto,
														  TitleBar titleBar, Integer typeIndex) {
		XqSchedulePagerFragment fragment = new XqSchedulePagerFragment(typeDto,
				titleBar, typeIndex);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only typeDto and typeIndex are restored; the code is recomputed by getWhat each time.
		if (typeDto == null && savedInstanceState != null) {
			typeDto = (XqScheduleTypeDto) savedInstanceState.getSerializable("key_type");
			typeIndex = savedInstanceState.getInt("key_type_index");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("key_type", typeDto);
		outState.putInt("key_type_index", typeIndex);
	}

	/**
	 * 加载显示定义的view内容
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// 设置view布局
		this.layoutInflater = inflater;
		// The title bar must be present, because getWhat and doLoadNewsList both read its right
		// button text.
		if (titleBar == null) {
			titleBar = (TitleBar) getActivity().findViewById(R.id.title_bar);
		}
		View view = inflater.inflate(R.layout.fragment_xq_schedule, container, false);
		listView = (ListView) view
				.findViewById(R.id.news_fragment_list);
		refreshProsessView = (LinearLayout) view.findViewById(R.id.listview_header_refresh);
		emptyView = (TextView) view.findViewById(R.id.xq_schedule_empty);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading on every resume refreshes the rows when returning from the detail screen,
		// usually from the cache.
		doLoadNewsList(typeDto);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * 处理回调
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		// The code is recomputed from the current button text. A reply is handled only if the
		// month shown has not changed since the request was sent.
		if (msg.what == getWhat()) {
			doLoadNewsListDone(msg);
		} else if (msg.what == NumberConstant.HTTP_CONNECTION_SERVER_REFUSE_CODE) {// 连接拒绝
			showToast(R.string.toast_server_refuse);
		} else if (msg.what == NumberConstant.HTTP_CONNECTION_TIMEOUT) {// 连接超时
			showToast(R.string.toast_connection_timeout);
		} else if (msg.what == -404) {

		}
		hideProgress();
	}

	/**
	 * 加载日程列表
	 */
	public void doLoadNewsList() {
		// Public entry so that callers can reload with the fragment's own typeDto, for example
		// after the month text changes.
		doLoadNewsList(typeDto);
	}
	/**
	 * 加载日程列表
	 *
	 * @param typeDto
	 */
	private void doLoadNewsList(XqScheduleTypeDto typeDto) {
		List<XqSchedule> newsList = AppModel.xqScheduleCacheMap
				.get(getWhat());
		MyLog.log("------------------------------------------------"
				+ getWhat());
		// 缓存中不为空，直接加载
		if (newsList != null && newsList.size() != 0) {
			updateNewsData(newsList);
		} else {
			refreshProsessView.setVisibility(View.VISIBLE);
			// Unless the type id equals the string "1", the button's year-month text is sent as
			// ym.
			if (!"1".equals(typeDto.getTypeId())){//如果是时间安排类型
				String ym = titleBar.getBtnRight().getText().toString();
				typeDto.setYm(ym);
			}
			// 异步加载网络数据
			HttpRequestParam param = new HttpRequestParam();
			param.setUrl("/xqSchedule/loadScheduleByType");
			param.setWhat(getWhat());
			param.setParams(typeDto);
			// 注册加载回调
			AppController.setUIHandler(getWhat(), mHandler);
			// 异步通知
			AppController.sendRequest(param);
		}
	}

	/**
	 * 加载日程完成
	 *
	 */
	private void doLoadNewsListDone(Message msg) {
		HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
		String items = entity.getItems();
		List<XqSchedule> newsList = JsonUtil.parseList(items, XqSchedule.class);

		updateNewsData(newsList);
		// The parsed list is stored even when empty, but the cache lookup ignores empty lists.
		AppModel.xqScheduleCacheMap.put(getWhat(), newsList);
		refreshProsessView.setVisibility(View.GONE);
	}
	/**
	 * 更新内存中的数据结构
	 *
	 * @param newsList
	 */
	private void updateNewsData(List<XqSchedule> newsList) {

		// The rows are always replaced. A null result counts as empty and shows the empty view.
		lvNewData.clear();
		if (newsList != null) {
			lvNewData.addAll(newsList);
		}
		if (lvNewData.size()==0){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}

		adapter = new NewsListAdapter(lvNewData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
	}

	/**
	 * 由类型id和标题栏年月拼出业务码，解析失败时取随机值
	 */
	private int getWhat() {
		// For example, type id 2 and button text "1234-56" give (123456 + 1090) * 2 = 249092. The
		// arithmetic is int and wraps silently on overflow.
		int what = 0;
		String typeStr = "";
		if (typeDto.getTypeId() != null) {
			typeStr = typeStr + typeDto.getTypeId();
		}
		try {
			int type = Integer.parseInt(typeStr);
			what = (what + Integer.parseInt(titleBar.getBtnRight().getText().toString().replace("-", "")) + 1090) * type;
		} catch (Exception e) {
			// A missing type id or non-numeric button text gives this page's random code, the
			// same for its request and its reply. Another page never finds its cache entry.
			what = randomWhat;
			e.printStackTrace();
		}
		return what;
	}

	/**
	 * 列表适配器
	 */

	public class NewsListAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		private List<XqSchedule> newsList;

		/**
		 * Reads the read-id string stored under "xq_schedule_read_" plus typeIndex.
		 */
		protected NewsListAdapter(List<XqSchedule> newsList) {
			this.newsList = newsList;
			bulletinIdStr = AppModel.getPrefString("xq_schedule_read_" + typeIndex,
					"");
		}

		public int getCount() {
			return newsList.size();
		}

		public XqSchedule getItem(int position) {
			return newsList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
							ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.items_xq_schedule_list, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView.findViewById(R.id.time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final XqSchedule dto = newsList.get(position);
			holder.title.setText(dto.getScheduleTitle());

			holder.time.setText(dto.getBeginTime());

			// Matches ",id," so that one id is never found inside a longer one. Both branches set
			// a colour because rows are recycled.
			if (StringUtil.notEmpty(bulletinIdStr)
					&& bulletinIdStr.indexOf(String.valueOf(","+dto.getScheduleId() + ",")) >= 0) {
				holder.title.setTextColor(getActivity().getResources().getColor(R.color.gray));
			}else{
				holder.title.setTextColor(getActivity().getResources().getColor(R.color.black));
			}
			return convertView;
		}

		private class ViewHolder {
			TextView title;
			TextView time;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// The position is used as is, with no header offset.
			final XqSchedule dto = newsList.get(position);
			if (dto != null) {
				Intent intent = new Intent(getActivity(), SchoolAnnPlanDetailActivity.class);
				Bundle bundle = new Bundle();
				// Passes the whole entry to the detail activity as a Serializable extra under
				// "key_ann_plan_detail".
				bundle.putSerializable("key_ann_plan_detail", dto);
				intent.putExtras(bundle);
				startActivity(intent);


			}
		}
	}
}
