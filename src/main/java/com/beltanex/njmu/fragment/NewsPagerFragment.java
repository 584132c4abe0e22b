/*
 * Shows a pull-to-refresh list of bulletins for one bulletin type, fetched from "/bulletin/list"
 * through AppController and kept in AppModel.newsCacheMap under a per-fragment message code.
 * onCreateView either reuses a cached list or sends a request. The reply comes back through
 * onHandleMessage and doLoadNewsListDone to updateNewsData, which prepends, appends or replaces
 * rows depending on the isRefresh and isMore flags set by the delayed runnables of onRefresh and
 * onLoadMore. Those runnables page with the first and last bulletin ids kept in maxPointId and
 * minPointId. Tapping a row opens its link in WebViewActivity and records its id in a
 * comma-delimited read list in preferences, which the adapter uses to grey out read titles.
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
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Instances are built through newInstance, because the constructor takes arguments. The lint
 * check on fragment constructors is suppressed for that reason. The system recreates the fragment
 * through the empty constructor; onCreate and onCreateView restore the rest.
 */
@SuppressLint("ValidFragment")
public class NewsPagerFragment extends AppBaseFragment implements
		PullToRefreshListView.PullToRefreshListViewListener {

	private LayoutInflater layoutInflater;

	private PullToRefreshListView listView;

	public NewsListAdapter adapter;

	private ProgressBar footerProgressBar;

	private TextView footerHintText;

	/**
	 * Comma-delimited ids of bulletins already read for this typeIndex. The adapter constructor
	 * loads it from preferences and initReadedBulletinId extends it; getView greys any title whose
	 * ",id," appears in it.
	 */
	private String bulletinIdStr = "";

	/** 最新的页数信息 */
	private int maxPointId = 0;
	/**
	 * Id of the last row in lvNewData, sent as pointId when loading more; maxPointId holds the
	 * first row's id and is sent on refresh.
	 */
	private int minPointId = 0;

	private TitleBar titleBar;

	/**
	 * Set inside the refresh and load-more runnables just before the request goes out, so
	 * updateNewsData knows whether to prepend, append or replace rows. Each is cleared once a
	 * reply is merged or when resetLoadState runs after a failure.
	 */
	private boolean isRefresh = false;
	private boolean isMore = false;

	/**
	 * Index of the last row, scrolled to right after a load-more request is sent.
	 */
	private int morePosition = 0;

	/**
	 * One code serves as the request's what, the handler registration key and the cache key. The
	 * constructor offsets it from 11012 so that each bulletin type gets its own code.
	 */
	private int NEWS_BULLETIN_LIST = 11012;

	/**
	 * The rows the adapter shows; updateNewsData puts this list itself into the cache after every
	 * merge.
	 */
	private List<BulletinDto> lvNewData = new ArrayList<BulletinDto>();

	/**
	 * The latest delayed refresh or load-more task, kept so updateNewsData can remove it from the
	 * handler once a reply has been merged.
	 */
	private Runnable runnable;

	/**
	 * typeDto also carries the paging fields (more and pointId), and it is sent whole as the
	 * request parameters.
	 */
	private BulletinTypeDto typeDto;
	private int typeIndex;

	/**
	 * Used when the system recreates the fragment: typeDto, typeIndex and the message code then
	 * come from saved state in onCreate, and titleBar is looked up in onCreateView.
	 */
	public NewsPagerFragment() {
	}

	private NewsPagerFragment(BulletinTypeDto typeDto, TitleBar titleBar,
			Integer typeIndex) {
		this.typeDto = typeDto;
		// The offset is built by concatenating text, so a bulletinTypeId of 5 and a type of "2"
		// give "52", and the code becomes 11012 + 52 = 11064. If the text is empty or not a
		// number, the code becomes a random int plus 5000.
		String typeStr = "";
		if (typeDto.getBulletinTypeId() != null)
			typeStr += typeDto.getBulletinTypeId();
		if (StringUtil.notEmpty(typeDto.getType()))
			try {
				typeStr += typeDto.getType();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		try {
			NEWS_BULLETIN_LIST += Integer.parseInt(typeStr);
		} catch (NumberFormatException e) {
			NEWS_BULLETIN_LIST = new Random().nextInt() + 5000;
			e.printStackTrace();
		}

		this.titleBar = titleBar;
		this.typeIndex = typeIndex;
	}

	public NewsListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(NewsListAdapter adapter) {
		this.adapter = adapter;
	}

	public static NewsPagerFragment newInstance(BulletinTypeDto typeDto,
			TitleBar titleBar, Integer typeIndex) {
		NewsPagerFragment f = new NewsPagerFragment(typeDto, titleBar,
				typeIndex);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved values are restored only while typeDto is unset, that is after a rebuild through
		// the empty constructor; an instance made by newInstance keeps its constructor values.
		if (typeDto == null && savedInstanceState != null) {
			typeDto = (BulletinTypeDto) savedInstanceState.getSerializable("key_type");
			typeIndex = savedInstanceState.getInt("key_type_index");
			NEWS_BULLETIN_LIST = savedInstanceState.getInt("key_what");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("key_type", typeDto);
		outState.putInt("key_type_index", typeIndex);
		outState.putInt("key_what", NEWS_BULLETIN_LIST);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutInflater = inflater;
		// A recreated fragment has no titleBar reference, so it is found in the host activity's
		// layout.
		if (titleBar == null) {
			titleBar = (TitleBar) getActivity().findViewById(R.id.title_bar);
		}
		titleBar.showBtnRight(false);
		View view = inflater.inflate(R.layout.fragment_news, container, false);

		listView = (PullToRefreshListView) view
				.findViewById(R.id.news_fragment_list);
		// The footer's progress bar and hint text show load-more progress and the more, full or
		// empty hints.
		footerProgressBar = (ProgressBar) listView.getmFooterView().findViewById(
				R.id.listview_footer_progressbar);
		footerHintText = (TextView) listView.getmFooterView().findViewById(
				R.id.listview_footer_hint_textview);

		// Passing true lets doLoadNewsList reuse a non-empty cached list instead of fetching.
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

	@Override
	@SuppressWarnings("static-access")
	protected void onHandleMessage(Message msg) {

		// Replies under this fragment's code go to the merge path. Server-refused and timeout
		// codes reset all loading state, while -404 only stops the pull header. The progress
		// dialog is hidden in every case.
		if (msg.what == NEWS_BULLETIN_LIST) {
			doLoadNewsListDone(msg);
		} else if (msg.what == NumberConstant.HTTP_CONNECTION_SERVER_REFUSE_CODE) {
			resetLoadState();
			showToast(R.string.toast_server_refuse);
		} else if (msg.what == NumberConstant.HTTP_CONNECTION_TIMEOUT) {
			resetLoadState();
			showToast(R.string.toast_connection_timeout);
		} else if (msg.what == -404) {
			onLoad();
			showToast("加载数据出现异常");
		}
		hideProgress();
	}

	@SuppressWarnings("unchecked")
	private void doLoadNewsList(
			BulletinTypeDto typeDto, boolean isCreateView) {

		List<BulletinDto> newsList = AppModel.newsCacheMap
				.get(NEWS_BULLETIN_LIST);
		MyLog.log("------------------------------------------------"
				+ NEWS_BULLETIN_LIST);
		// The cache is used only on view creation; refresh and load-more calls pass false and so
		// always go to the server.
		if (newsList != null && newsList.size() > 0 && isCreateView) {
			updateNewsData(newsList);
		} else {
			// The blocking progress dialog appears only for a plain first load on the fragment
			// with typeIndex 0.
			if (!isRefresh && !isMore && typeIndex == 0)
				showProgress("正在加载中...");

			HttpRequestParam param = new HttpRequestParam();
			param.setUrl("/bulletin/list");
			param.setWhat(NEWS_BULLETIN_LIST);
			param.setParams(typeDto);

			// The handler is registered under the same code the request carries, so the reply is
			// routed back to this fragment's onHandleMessage.
			AppController.setUIHandler(NEWS_BULLETIN_LIST, mHandler);
			AppController.sendRequest(param);
		}
	}

	@SuppressWarnings({ "unchecked", "static-access" })
	private void doLoadNewsListDone(Message msg) {
		onLoad();
		// The response's items are JSON text, parsed into BulletinDto rows; onLoad above stops the
		// pull header first.
		HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
		String items = entity.getItems();
		List<BulletinDto> newsList = (List<BulletinDto>) JsonUtil.parseList(
				items, BulletinDto.class);
		updateNewsData(newsList);
	}

	@SuppressWarnings("static-access")
	private void updateNewsData(List<BulletinDto> newsList) {
		// On refresh, new rows go to the head in the order received: receiving [9, 8] before [7,
		// 6] gives [9, 8, 7, 6].
		if (isRefresh) {

			int insertIndex = 0;
			if (newsList != null && newsList.size() != 0) {
				for (BulletinDto dto : newsList) {
					lvNewData.add(insertIndex++, dto);
				}
			}
			adapter.notifyDataSetChanged();
			mHandler.removeCallbacks(runnable);
			isRefresh = false;
		} else if (isMore) {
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
			// On a first load, the rows replace the list contents and a new adapter is attached;
			// the pull listener is set only here, after the first result is shown.
			hideProgress();

			if (newsList == null || newsList.size() == 0) {
				footerHintText.setText(R.string.load_empty);
			} else {
				// Copying first keeps the rows when newsList is lvNewData itself, which the cache
				// can hand back, since clear() would otherwise empty both.
				List<BulletinDto> tempList = new ArrayList<BulletinDto>();
				tempList.addAll(newsList);
				lvNewData.clear();
				lvNewData.addAll(tempList);
			}

			adapter = new NewsListAdapter(lvNewData);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);
			adapter.notifyDataSetChanged();

			listView.setPullToRefreshListViewListener(this);
		}
		// The paging bounds and the scroll target are taken from the first and last rows after
		// merging.
		if (lvNewData.size() != 0) {
			maxPointId = lvNewData.get(0).getBulletinId();
			minPointId = lvNewData.get(lvNewData.size() - 1).getBulletinId();
			morePosition = lvNewData.size() - 1;
		}

		AppModel.newsCacheMap.put(NEWS_BULLETIN_LIST, lvNewData);
	}

	/**
	 * Serves rows and handles taps over the fragment's row list, reading the fragment's typeDto,
	 * typeIndex and bulletinIdStr.
	 */
	public class NewsListAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		private List<BulletinDto> newsList;

		protected NewsListAdapter(List<BulletinDto> newsList) {
			this.newsList = newsList;
			// The read ids are reloaded from preferences, keyed by typeIndex, each time a new
			// adapter is built.
			bulletinIdStr = AppModel.getPrefString(String.valueOf(typeIndex),
					"");
		}

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public BulletinDto getItem(int position) {
			return newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("static-access")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.items_news_list,
						null);

				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.summary = (TextView) convertView
						.findViewById(R.id.summary);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.tags = (TextView) convertView.findViewById(R.id.tags);
				holder.icon = (LoaderImageView) convertView
						.findViewById(R.id.icon);

				// The tag background is set once when a row view is inflated; rows in the lookup
				// branch below overwrite it each time they are bound.
				holder.tags.setBackgroundResource(typeDto.getTagColor());

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BulletinDto dto = newsList.get(position);
			holder.title.setText(dto.getTitle());
			if (StringUtil.notEmpty(dto.getContent())) {
				holder.summary.setVisibility(View.VISIBLE);
				holder.summary.setText(Html.fromHtml(dto.getContent()));
			} else {
				holder.summary.setVisibility(View.GONE);
			}
			if ("3".equals(dto.getType())) {
				holder.time.setVisibility(View.GONE);
			} else {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(DateUtil.dateToString(dto.getTargetTime(),
						"yyyy-MM-dd"));
			}

			// With a type id, every row shows this type's name. Otherwise each row's own
			// bulletinTypeId is looked up in AppModel.newsTypeList to choose the name and color,
			// falling back to this type when no entry matches.
			if (typeDto.getBulletinTypeId() != null) {
				// 非"资讯动态"的二级标签
				holder.tags.setText(typeDto.getName());
			} else {
				// 如果是资讯消息,且typedto是null,则判断是校园热点、通知公告
				BulletinTypeDto tempTypeDto = getNewsTagTypeDto(dto
						.getBulletinTypeId());
				if (tempTypeDto == null) {
					holder.tags.setText(typeDto.getName());
					holder.tags.setBackgroundResource(typeDto.getTagColor());
				} else {
					holder.tags.setText(tempTypeDto.getName());
					holder.tags.setBackgroundResource(tempTypeDto.getTagColor());
				}
			}

			if (dto.getAttachment() != null) {
				if (StringUtil.notEmpty(dto.getAttachment().getUrl())) {
					holder.icon.setVisibility(View.VISIBLE);
					holder.icon.setImageUrl(AppEnvironmentConfig.SERVER_URL
							+ dto.getAttachment().getUrl());
				} else {
					holder.icon.setVisibility(View.GONE);
				}
			} else {
				holder.icon.setVisibility(View.GONE);
			}

			// Ids are matched with commas on both sides, so id 12 matches ",12," but not the "12"
			// inside ",112,".
			if (StringUtil.notEmpty(bulletinIdStr)
					&& bulletinIdStr.indexOf(String.valueOf("," + dto.getBulletinId() + ",")) >= 0) {
				holder.title
						.setTextColor(getActivity().getResources().getColor(
								R.color.gray));
			} else {
				holder.title
						.setTextColor(getActivity().getResources().getColor(
								R.color.black));
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap on the footer view starts loading more rows.
			if (view == listView.getmFooterView()) {
				onLoadMore();
			} else {
				// The position passed here is one more than the row index, so list position 1
				// opens row 0.
				int currIndex = position - 1;
				BulletinDto dto = newsList.get(currIndex);

				String newsUrl = dto.getNewsUrl();
				if (StringUtil.notEmpty(newsUrl)) {
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("titleName", typeDto.getName());
					intent.putExtra("httpUrl", AppEnvironmentConfig.SERVER_URL + newsUrl);
					intent.putExtra("clientType", "chrom");
					// The type id and tab index are stored in preferences and the bulletin is
					// marked read before the web view opens.
					if (typeDto.getBulletinTypeId() != null)
						AppModel.setPrefInt(
								"bulletin_news_type",
								typeDto.getBulletinTypeId());

					AppModel.setPrefInt("bulletin_tags_type",
							typeIndex);
					initReadedBulletinId(dto.getBulletinId(), typeIndex);
					startActivity(intent);
				} else {
					showToast("链接不存在");
				}
			}
		}

		private class ViewHolder {
			TextView title;
			TextView summary;
			TextView time;
			TextView tags;
			LoaderImageView icon;
		}

	}

	/**
	 * Builds the new stored read list for this type: an empty store becomes ",42,", and ",42,"
	 * plus id 43 becomes ",42,43,". The whole new string is also appended to bulletinIdStr, so
	 * getView can grey the title without reading preferences again.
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
		bulletinIdStr += readed;
		sb.append(readed);
		AppModel.setPrefString(String.valueOf(bulletinType),
				sb.toString());
	}

	/**
	 * Stops the pull header and stamps the current time as the refresh time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.setRefreshTime(DateUtil.getDetailDate());
	}

	/**
	 * Runs on network failures: it stops both the header and the footer and clears both flags, so
	 * the next pull starts from a neutral state.
	 */
	private void resetLoadState() {
		onLoad();
		listView.stopLoadMore();
		footerProgressBar.setVisibility(View.INVISIBLE);
		footerHintText.setText(R.string.load_more);
		isRefresh = false;
		isMore = false;
	}

	@Override
	public void onRefresh() {
		// The request is sent 500 ms later on the handler. Refresh sends more "1" with the first
		// row's id, and load more sends "2" with the last row's id.
		runnable = new Runnable() {
			@Override
			public void run() {
				isRefresh = true;

				typeDto.setMore(String.valueOf(1));
				typeDto.setPointId(maxPointId);
				doLoadNewsList(typeDto,
						false);
			}
		};
		mHandler.postDelayed(runnable, 500);

	}

	@Override
	public void onLoadMore() {
		// The footer shows progress at once; after the request is sent, the list scrolls to the
		// last row known before the request.
		footerProgressBar.setVisibility(View.VISIBLE);
		footerHintText.setText(R.string.load_ing);
		runnable = new Runnable() {
			@Override
			public void run() {

				isMore = true;

				typeDto.setMore(String.valueOf(2));
				typeDto.setPointId(minPointId);
				doLoadNewsList(typeDto,
						false);
				listView.setSelection(morePosition);

			}
		};
		mHandler.postDelayed(runnable, 500);

	}

	/**
	 * Searches a copy of AppModel.newsTypeList, skipping entries with no id, and returns null when
	 * the list is unset or no id matches.
	 */
	private BulletinTypeDto getNewsTagTypeDto(int typeId) {
		if (AppModel.newsTypeList != null) {
			List<BulletinTypeDto> newsTypeList = new ArrayList<BulletinTypeDto>();
			newsTypeList.addAll(AppModel.newsTypeList);
			for (BulletinTypeDto dto : newsTypeList) {
				if (dto.getBulletinTypeId() == null)
					continue;

				if (typeId == dto.getBulletinTypeId()) {
					return dto;
				}
			}
		}
		return null;
	}
}
