/*
 * Shows a pull-to-refresh list of bulletins for one bulletin type, filling it from a shared
 * in-memory cache or through an AppController request, and greys out items already opened. The
 * constructor derives a message code, NEWS_BULLETIN_LIST, from the type; that code keys the cache
 * entry, the request, the handler registration and the reply dispatch in onHandleMessage.
 * Pull-down and load-more each post a delayed runnable that sets isRefresh or isMore, stamps
 * typeDto with a direction and a pointId, and sends a new request. updateNewsData then prepends,
 * appends or replaces lvNewData according to those flags and recomputes the boundary ids. Read ids
 * are kept as a comma-delimited string in preferences keyed by typeIndex.
 */
package com.beltanex.njmu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltanex.android.framework.constant.NumberConstant;
import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.fragment.AppBaseFragment;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.android.framework.widget.LoaderImageView;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.activity.WebViewActivity;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.BulletinDto;
import com.beltanex.njmu.domain.BulletinTypeDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.PullToRefreshListView;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressLint("ValidFragment")
public class XqNewsPagerFragment extends AppBaseFragment implements PullToRefreshListView.PullToRefreshListViewListener {

	/**
	 * Its footer view holds the progress bar and hint text that updateNewsData and onLoadMore
	 * update.
	 */
	private PullToRefreshListView listView;
	public NewsListAdapter adapter;// 列表数据定义
	private LayoutInflater layoutInflater;// 列表布局
	private Runnable runnable; // 下拉刷新、上拉加载更多定时器
	/**
	 * Holds the bulletinId of the first row; onRefresh sends it as pointId.
	 */
	private int maxPointId = 0; // 列表新定义的最大pointId
	/**
	 * Holds the bulletinId of the last row; onLoadMore sends it as pointId.
	 */
	private int minPointId = 0; // 列表新定义的最小pointId
	/** 下拉刷新 */
	private boolean isRefresh = false;
	/** 上拉加载更多 */
	private boolean isMore = false;
	/** 上拉加载更多到某一位置*/
	private int morePosition = 0;

	private ProgressBar footerProgressBar;// 底部正在加载
	private TextView footerHintText;// 底部提示──更多

	// 默认新闻业务码
	private int NEWS_BULLETIN_LIST = 11021;

	// 缓存lsit
	private List<BulletinDto> lvNewData = new ArrayList<BulletinDto>();
	// 缓存已读
	private String bulletinIdStr = "";

	// 列表类型
	private BulletinTypeDto typeDto;
	// 当前标题栏
	private TitleBar titleBar;
	// 标题栏对应的下标索引
	private int typeIndex;
	// The system recreates the fragment through this constructor; onCreate restores the rest.
	public XqNewsPagerFragment() {
	}

    //构造参数，如type
	private XqNewsPagerFragment(BulletinTypeDto typeDto, TitleBar titleBar,
			Integer typeIndex) {
		this.typeDto = typeDto;
		// 先拼接一个业务码
		String typeStr = "";

		// Both parts are joined as text before parsing. For example, bulletinTypeId 3 and type "1"
		// give "31", so the code becomes 11021 + 31 = 11052.
		if (typeDto.getBulletinTypeId()!=null) {
			typeStr = typeStr + typeDto.getBulletinTypeId();
		}

		if (StringUtil.notEmpty(typeDto.getType())) {
			try {
				typeStr = typeStr + typeDto.getType();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		try {
			// If neither part is present, typeStr stays "" and parseInt throws. Non-digit text in
			// type also throws, so the code falls back to a random int plus 5000.
			NEWS_BULLETIN_LIST = NEWS_BULLETIN_LIST + Integer.parseInt(typeStr);
		} catch (NumberFormatException e) {
			NEWS_BULLETIN_LIST = new Random().nextInt() + 5000;
			e.printStackTrace();
		}
		this.titleBar = titleBar;
		this.typeIndex = typeIndex;

		// Hides the right button of the title bar while this list is shown.
		if (titleBar!=null) {
			titleBar.showBtnRight(false);
		}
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
	public static XqNewsPagerFragment newInstance(BulletinTypeDto typeDto,
			TitleBar titleBar, Integer typeIndex) {
		XqNewsPagerFragment fragment = new XqNewsPagerFragment(typeDto,
				titleBar, typeIndex);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the system recreates the fragment through the no-argument constructor, typeDto,
		// typeIndex and the code come back from the bundle. The titleBar is not restored.
		if (typeDto == null && savedInstanceState != null) {
			typeDto = (BulletinTypeDto) savedInstanceState.getSerializable("key_type");
			typeIndex = savedInstanceState.getInt("key_type_index");
			NEWS_BULLETIN_LIST = savedInstanceState.getInt("key_what");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putSerializable("key_type", typeDto);
		outState.putInt("key_type_index", typeIndex);
		outState.putInt("key_what", NEWS_BULLETIN_LIST);
	}

	/**
	 * 加载显示定义的view内容
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 设置view布局
		this.layoutInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.news_fragment_list);

		footerProgressBar = (ProgressBar) listView.getmFooterView().findViewById(
				R.id.listview_footer_progressbar);
		footerHintText = (TextView) listView.getmFooterView().findViewById(
				R.id.listview_footer_hint_textview);
		// 加载新闻列表
		doLoadNewsList(typeDto, true);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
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
		// A reply arrives with what equal to the request code. Refusal and timeout clear both
		// loading flags and stop both animations, so a later pull can start again.
		if (msg.what == NEWS_BULLETIN_LIST) {
			doLoadNewsListDone(msg);
		} else if (msg.what == NumberConstant.HTTP_CONNECTION_SERVER_REFUSE_CODE) {// 连接拒绝
			resetLoadState();
			showToast(R.string.toast_server_refuse);
		} else if (msg.what == NumberConstant.HTTP_CONNECTION_TIMEOUT) {// 连接超时
			resetLoadState();
			showToast(R.string.toast_connection_timeout);
		} else if (msg.what == -404) {
			// Only the pull header is stopped here; isRefresh and isMore keep their values.
			onLoad();
			showToast("加载数据出现异常");
		}
		// hideProgress runs for every message, including codes not matched above.
		hideProgress();
	}

	/**
	 * 加载新闻
	 */
	private void doLoadNewsList(BulletinTypeDto typeDto, boolean isCreateView) {

		// The cache is keyed by the type code, so a recreated view of the same type reuses it. It
		// is consulted only on view creation; refresh and load-more always go to the network.
		List<BulletinDto> newsList = AppModel.newsCacheMap
				.get(NEWS_BULLETIN_LIST);

		MyLog.log("------------------------------------------------"
				+ NEWS_BULLETIN_LIST);

		// 缓存中不为空，直接加载
		if (newsList != null && newsList.size() > 0 && isCreateView) {

			updateNewsData(newsList);
		} else {

			int typeInd = typeIndex;

			Integer typeId = typeDto.getBulletinTypeId();
			// Type ids 2 and 3 count as index 0. The blocking progress dialog therefore shows only
			// for those types or the first tab, and only on a plain load.
			if (typeId != null && (3 == typeId || 2 == typeId)) {
				typeInd = 0;
			}
			if (!isRefresh && !isMore && typeInd == 0) {
				showProgress("正在加载中...");
			}
			// 异步加载网络数据
			HttpRequestParam param = new HttpRequestParam();
			param.setUrl("/bulletin/xq/list/xq");
			param.setWhat(NEWS_BULLETIN_LIST);
			// 设置查询的条件参数
			param.setParams(typeDto);
			// 注册加载回调
			AppController.setUIHandler(NEWS_BULLETIN_LIST, mHandler);
			// 异步通知
			AppController.sendRequest(param);
		}
	}

	/**
	 * 加载新闻完成
	 *
	 */
	private void doLoadNewsListDone(Message msg) {
		onLoad();
		// The response carries the list as a JSON string in items, which is parsed into
		// BulletinDto objects.
		HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
		String items = entity.getItems();
		List<BulletinDto> newsList = JsonUtil
				.parseList(items, BulletinDto.class);

		updateNewsData(newsList);

	}

	/**
	 * 更新内存中的数据结构
	 *
	 * @param newsList
	 */
	private void updateNewsData(List<BulletinDto> newsList) {

		// Refresh inserts the new rows at the front in their received order. For example, [5,4]
		// plus new [7,6] gives [7,6,5,4].
		if (isRefresh) {

			int insertIndex = 0;
			if (newsList.size() != 0) {
				for (BulletinDto dto : newsList) {
					lvNewData.add(insertIndex++, dto);
				}
			}

			adapter.notifyDataSetChanged();
			// Drops the runnable if it is still queued, then clears the flag so the next update is
			// treated normally.
			mHandler.removeCallbacks(runnable);
			isRefresh = false;
		} else if (isMore) {

			// An empty page means there is nothing older, so the footer switches to load_full
			// instead of load_more.
			if (newsList != null && newsList.size() > 0) {
				lvNewData.addAll(newsList);
				footerHintText.setText(R.string.load_more);
			} else {
				footerHintText.setText(R.string.load_full);
			}

			adapter.notifyDataSetChanged();
			listView.stopLoadMore();
			mHandler.removeCallbacks(runnable);
			footerProgressBar.setVisibility(View.INVISIBLE);
			isMore = false;
		} else {
			// This is the plain load. An empty result only sets the load_empty hint and keeps the
			// current rows; otherwise the rows are replaced.
			hideProgress();

			// 判断数据集合为空
			if (newsList != null && newsList.size() == 0) {
				footerHintText.setText(R.string.load_empty);

			} else {
				List<BulletinDto> tempList = new ArrayList<BulletinDto>();
				tempList.addAll(newsList);
				lvNewData.clear();
				lvNewData.addAll(tempList);
			}
			// The adapter wraps lvNewData itself. Later prepends and appends therefore need only
			// notifyDataSetChanged, not a new adapter.
			adapter = new NewsListAdapter(lvNewData);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);
			listView.setPullToRefreshListViewListener(this);
		}
		// Boundaries come from the merged list. For example, ids [9,8,7] give max 9, min 7 and
		// morePosition 2.
		if (lvNewData.size() != 0) {
			maxPointId = lvNewData.get(0).getBulletinId();
			minPointId = lvNewData.get(lvNewData.size() - 1).getBulletinId();
			morePosition = lvNewData.size() - 1;
		}
		// 重新保存缓存
		AppModel.newsCacheMap.put(NEWS_BULLETIN_LIST, lvNewData);
	}

	/**
	 * 列表适配器
	 */

	public class NewsListAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		private List<BulletinDto> newsList;

		/**
		 * Loads the read-id string stored under typeIndex into the fragment field that getView
		 * checks.
		 */
		protected NewsListAdapter(List<BulletinDto> newsList) {
			this.newsList = newsList;
			bulletinIdStr = AppModel.getPrefString(String.valueOf(typeIndex),
					"");
		}

		public int getCount() {
			return newsList.size();
		}

		public BulletinDto getItem(int position) {
			return newsList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			// Rows are recycled through the ViewHolder tag. The tag background is set once per
			// inflated row from the fragment type, and overview rows overwrite it below.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.items_news_list, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.summary = (TextView) convertView
						.findViewById(R.id.summary);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.tags = (TextView) convertView.findViewById(R.id.tags);
				holder.icon = (LoaderImageView) convertView
						.findViewById(R.id.icon);

				holder.tags.setBackgroundResource(typeDto.getTagColor());

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BulletinDto dto = newsList.get(position);
			holder.title.setText(dto.getTitle());

			if (StringUtil.notEmpty(dto.getContent())) {
				holder.summary.setVisibility(View.VISIBLE);
				holder.summary
						.setText(Html.fromHtml(dto.getContent()));
			}else{
				holder.summary.setVisibility(View.GONE);
			}

			holder.time.setText(DateUtil.dateToString(
					dto.getTargetTime(), "yyyy-MM-dd"));
			// A type with an id labels every row with its own name. Without an id, each row shows
			// the name and colour of its own type from AppModel.newsTypeList, falling back to the
			// fragment type.
			if (typeDto.getBulletinTypeId()!=null) {
				holder.tags.setText(typeDto.getName());
			} else {
				// 总揽--按照原本分类显示
				BulletinTypeDto tempTypeDto = getNewsTagTypeDto(dto
						.getBulletinTypeId());
				if (tempTypeDto == null) {
					holder.tags.setText(typeDto.getName());
					holder.tags.setBackgroundResource(typeDto.getTagColor());
				} else {
					holder.tags.setText(tempTypeDto
							.getName());
					holder.tags.setBackgroundResource(tempTypeDto
							.getTagColor());
				}
			}
			// 图片
			if (dto.getAttachment() != null && StringUtil.notEmpty(dto.getAttachment().getUrl())) {
				holder.icon.setVisibility(View.VISIBLE);
				// The attachment URL is relative and is joined to SERVER_URL.
				String logoURL = AppEnvironmentConfig.SERVER_URL + dto.getAttachment().getUrl();
				holder.icon.setImageUrl(logoURL);
			} else {
				holder.icon.setVisibility(View.GONE);
			}

			 // Ids are matched with both delimiters, so id 12 does not match a stored ",112,".
			 // Read rows are grey and the rest black; both branches set a colour because rows are
			 // recycled.
			 if (StringUtil.notEmpty(bulletinIdStr)
			 && bulletinIdStr.indexOf(String.valueOf(","
			 + dto.getBulletinId() + ",")) >= 0) {
				 holder.title.setTextColor(getActivity().getResources().getColor(R.color.gray));
			 }else{
				 holder.title.setTextColor(getActivity().getResources().getColor(R.color.black));
			 }

			return convertView;
		}

		private class ViewHolder {
			TextView title;
			TextView summary;
			LoaderImageView icon;
			TextView time;
			TextView tags;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 点击底部提示时加载更多
			if (view == listView.getmFooterView()) {
				onLoadMore();
			} else {

				// 列表带有下拉刷新头部，位置需减一
				int currIndex = position - 1;
				BulletinDto dto = newsList.get(currIndex);
				String newsUrl = dto.getNewsUrl();

				if (StringUtil.notEmpty(newsUrl)) {
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("titleName", typeDto.getName());
					intent.putExtra("httpUrl", AppEnvironmentConfig.SERVER_URL+newsUrl);
					intent.putExtra("clientType", "chrom");
					// 新版点击保存
					if (typeDto.getBulletinTypeId() != null) {
						AppModel.setPrefInt("bulletin_news_type",
								typeDto.getBulletinTypeId());
					}
					AppModel.setPrefInt("bulletin_tags_type",
							typeIndex);
					initReadedBulletinId(dto.getBulletinId(), typeIndex);
					startActivity(intent);
				} else {
					showToast("链接不存在");
				}
			}
		}
	}

	/**
	 * The stored value grows as ",id,id,...". For example, empty then 5 gives ",5,", and then 12
	 * gives ",5,12,". No duplicate check is made, so reopening an item appends its id again.
	 */
	private void initReadedBulletinId(int bulletinId, int bulletinType) {
		StringBuffer sb = new StringBuffer();
		String readed;
		if (StringUtil.notEmpty(AppModel.getPrefString(
				String.valueOf(bulletinType), ""))) {
			readed = AppModel.getPrefString(String.valueOf(bulletinType), "")
					+ String.valueOf(bulletinId) + ",";
		} else {
			readed = "," + String.valueOf(bulletinId) + ",";
		}

		// The in-memory copy gets the same text appended, so the row turns grey on the next
		// getView without reloading preferences.
		bulletinIdStr = bulletinIdStr + readed;
		sb.append(readed);
		AppModel.setPrefString(String.valueOf(bulletinType), sb.toString());
	}

	/**
	 * 下拉刷新停止
	 */
	private void onLoad() {
		// Stops the pull header and stamps it with the current time.
		listView.stopRefresh();
		listView.setRefreshTime(DateUtil.getDetailDate());
	}

	/**
	 * Brings the list out of both loading modes, used when a request fails.
	 */
	private void resetLoadState() {
		onLoad();
		listView.stopLoadMore();
		footerProgressBar.setVisibility(View.INVISIBLE);
		isRefresh = false;
		isMore = false;
	}

	/**
	 * 下拉刷新加载
	 */
	public void onRefresh() {
		// The request starts 500 ms later on mHandler. Only the latest runnable is kept, so
		// removeCallbacks in updateNewsData targets that one.
		runnable = new Runnable() {

			@Override
			public void run() {
				isRefresh = true;
				// Direction "1" is paired with the first row's id.
				typeDto.setMore(String.valueOf(1));
				typeDto.setPointId(maxPointId);
				doLoadNewsList(typeDto, false);
			}
		};
		mHandler.postDelayed(runnable, 500);
	}

	/**
	 * 上拉加载更多
	 */
	public void onLoadMore() {
		// The footer shows progress at once; the request itself waits 500 ms.
		footerProgressBar.setVisibility(View.VISIBLE);
		footerHintText.setText(R.string.load_ing);
		runnable = new Runnable() {

			@Override
			public void run() {
				isMore = true;
				// Direction "2" is paired with the last row's id.
				typeDto.setMore(String.valueOf(2));
				typeDto.setPointId(minPointId);
				doLoadNewsList(typeDto, false);
				// Runs right after the request is sent, before the reply, so the list stays on the
				// last old row.
				listView.setSelection(morePosition);
			}
		};
		mHandler.postDelayed(runnable, 500);
	}

	/**
	 * 获取新闻类专定义对象
	 *
	 * @param typeId
	 * @return
	 */
	private BulletinTypeDto getNewsTagTypeDto(int typeId) {
		// Iterates over a copy of the shared type list. It returns the first type whose id equals
		// typeId, or null when there is none or the list is null.
		if (AppModel.newsTypeList != null) {

			List<BulletinTypeDto> newsTypeList = new ArrayList<BulletinTypeDto>();
			newsTypeList.addAll(AppModel.newsTypeList);
			for (BulletinTypeDto dto : newsTypeList) {
				if (dto.getBulletinTypeId() != null
						&& typeId == dto.getBulletinTypeId()) {
					return dto;
				}
			}
		}
		return null;
	}

}
