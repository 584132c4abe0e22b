/*
 * Shows the bulletins of one type, passed in the intent, as a pull-to-refresh list: pull down for
 * newer items, pull up or tap the footer for older ones. initWidget starts the first load, which
 * uses the per-type cache in AppModel if it has items and otherwise sends request 1012. The reply
 * comes back through onSuccessMessage to doLoadNewsListDone and then updateNewsData.
 * updateNewsData merges the reply into lvNewData according to the isRefresh and isMore flags,
 * records the first and last bulletin ids for the next request, and stores lvNewData back in the
 * cache. Titles of bulletins already opened are drawn gray, using a comma-delimited id string kept
 * in preferences for each type.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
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
import com.beltanex.android.framework.util.DateUtil;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.android.framework.widget.LoaderImageView;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.domain.BulletinDto;
import com.beltanex.njmu.domain.BulletinTypeDto;
import com.beltanex.njmu.model.AppModel;
import com.beltanex.njmu.widget.PullToRefreshListView;
import com.beltanex.njmu.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class XyNewsActivity extends BaseActivity implements PullToRefreshListView.PullToRefreshListViewListener {
	
	private PullToRefreshListView listView;
	public NewsListAdapter adapter;
	private TitleBar titleBar;
	private Runnable loadMoreRunnable;
	private Runnable refreshRunnable;
	private ProgressBar footerProgressBar;
	private TextView footerHintText;
	private BulletinTypeDto typeDto;
	/**
	 * maxPointId holds the id of the first item and minPointId the id of the last; onRefresh and
	 * onLoadMore send them as the point id.
	 */
	private int maxPointId = 0;
	private int minPointId = 0;
	
	private boolean isRefresh = false;// 是否正在下拉刷新
	private boolean isMore = false;// 是否正在上拉加载更多
	/**
	 * Index of the last item before a load-more, used to scroll back to it after the request is
	 * sent.
	 */
	private int morePosition  = 0;
	/**
	 * Backing list shared by the adapter and the cache entry; it is only cleared and refilled,
	 * never reassigned, so both keep seeing the same object.
	 */
	private List<BulletinDto> lvNewData = new ArrayList<BulletinDto>();
	/**
	 * Ids of bulletins opened for this type, in the form ",3,8,"; getView grays a title when this
	 * string contains ",id,".
	 */
	private String bulletinIdStr = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_xy_news;
	}
	
	@Override
	protected void initWidget() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setmActivity(this);
		titleBar.showBtnLeft(true);
		titleBar.showBtnRight(false);
		titleBar.setTitleName(R.string.title_xq_news);
		
		listView = (PullToRefreshListView) findViewById(R.id.list);
		footerProgressBar = (ProgressBar) listView.getmFooterView().findViewById(R.id.listview_footer_progressbar);
		footerHintText = (TextView) listView.getmFooterView().findViewById(R.id.listview_footer_hint_textview);
		
		// Without this extra nothing is loaded and the list stays empty.
		typeDto = (BulletinTypeDto) getIntent().getSerializableExtra("key_xy_news");
		if (typeDto != null) {
			titleBar.setTitleName(typeDto.getName());
			doLoadNewsList(typeDto, true);
		}
	}

	@Override
	protected void initializedData() {
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		if (msg.what == 1012) {
			doLoadNewsListDone(msg);
		}
		hideProgress();
	}
	
	@Override
	protected void onErrorMessage(Message msg) {
		// endPulls clears both pull flags, so a runnable that is waiting on the other flag can go
		// on.
		endPulls();
		showToast("加载数据出现异常");
		hideProgress();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// A timeout or a refusal skips onErrorMessage, yet it ends the pull too; else the other
		// pull would wait for it for ever.
		if (msg.what == NumberConstant.HTTP_CONNECTION_TIMEOUT || msg.what == NumberConstant.HTTP_CONNECTION_SERVER_REFUSE_CODE) {
			endPulls();
		}
		super.onHandleMessage(msg);
	}

	/**
	 * Ends any pull after a failed request: it stops the header, restores the footer hint if a
	 * load-more was running, and clears both flags.
	 */
	private void endPulls() {
		onLoad();
		if (isMore) {
			listView.stopLoadMore();
			footerProgressBar.setVisibility(View.INVISIBLE);
			footerHintText.setText(R.string.load_more);
		}
		isRefresh = false;
		isMore = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows after returning from an opened bulletin, so its title, just added to
		// bulletinIdStr, shows gray.
		if (adapter != null) adapter.notifyDataSetChanged();
	}
	
	private void doLoadNewsList(BulletinTypeDto typeDto, boolean isCreateView){
		// The cache key is the type id plus 1012, so type 3 uses key 1015.
		List<BulletinDto> newsList = AppModel.xyNewsCacheMap.get(typeDto.getBulletinTypeId().intValue() + 1012);
		// The cache is only used when the screen is first built; refresh and load-more always go
		// to the network.
		if (newsList != null && newsList.size() > 0 && isCreateView) {
			updateNewsData(newsList);
		} else {
			// During a pull the list shows its own indicator, so the progress dialog appears only
			// on the first load.
			if (!isRefresh && !isMore) showProgress("正在加载中...");
			
			HttpRequestParam param = new HttpRequestParam();
			param.setUrl("/bulletin/list");
			param.setWhat(1012);
			param.setParams(typeDto);
			// Registers mHandler for what 1012, so the reply to sendRequest reaches
			// onSuccessMessage or onErrorMessage.
			AppController.setUIHandler(1012, mHandler);
			AppController.sendRequest(param);
		}
	}
	
	private void doLoadNewsListDone(Message msg) {
		onLoad();
		HttpResponseEntity entity = (HttpResponseEntity) msg.obj;
		String items = entity.getItems();
		List<BulletinDto> newsList = JsonUtil.parseList(items, BulletinDto.class);
		updateNewsData(newsList);
	}
	
	private void updateNewsData(List<BulletinDto> newsList){
		if (isRefresh) {// 下拉刷新
			if (newsList.size() != 0) {
				int i = 0;
				for (BulletinDto bulletinDto : newsList) {
					// Inserting at growing indices keeps the reply's order: reply [a, b] onto [x,
					// y] gives [a, b, x, y].
					lvNewData.add(i++, bulletinDto);// 按顺序插入到列表顶部
				}
			}
			adapter.notifyDataSetChanged();
			mHandler.removeCallbacks(refreshRunnable);
			isRefresh = false;

		} else if (isMore) {
			if (newsList!=null && newsList.size()>0) {
				lvNewData.addAll(newsList);
				footerHintText.setText(R.string.load_more);
			}else {
				// An empty or missing reply means nothing older was returned, so the footer shows
				// the full-list hint.
				footerHintText.setText(R.string.load_full);
			}
			adapter.notifyDataSetChanged();// 上拉加载更多
			listView.stopLoadMore();
			mHandler.removeCallbacks(loadMoreRunnable);
			footerProgressBar.setVisibility(View.INVISIBLE);
			isMore = false;

		} else {
			hideProgress();
			// An empty first reply keeps lvNewData as it is and only shows the empty hint in the
			// footer.
			if (newsList != null && newsList.size() == 0) {
				footerHintText.setText(R.string.load_empty);
			} else {
				// The copy comes first because newsList can be the very list object held by
				// lvNewData when it came from the cache; clearing before copying would then empty
				// both.
				List<BulletinDto> tempList = new ArrayList<BulletinDto>();
				tempList.addAll(newsList);
				lvNewData.clear();
				lvNewData.addAll(tempList);
			}
			// The adapter, the item click listener and the pull listener are set only here, on a
			// first load, so pulls work only after one has finished.
			adapter = new NewsListAdapter(lvNewData);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);
			listView.setPullToRefreshListViewListener(this);
		}
		
		if (lvNewData.size() != 0) {
			// With ids [50, 47, 41], maxPointId becomes 50, minPointId 41 and morePosition 2.
			maxPointId = lvNewData.get(0).getBulletinId();// 最大的newsId
			minPointId = lvNewData.get(lvNewData.size()-1).getBulletinId();// 最小的newsId
			morePosition = lvNewData.size() - 1;
		}
		
		// The list object itself is cached, so later merges into lvNewData are also seen through
		// the cache.
		AppModel.xyNewsCacheMap.put(typeDto.getBulletinTypeId().intValue() + 1012, lvNewData);
	}

	public class NewsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		
		private List<BulletinDto> newsList;

		protected NewsListAdapter(List<BulletinDto> newsList) {
			this.newsList = newsList;
			// Reloads the read ids for this type from preferences each time an adapter is built.
			bulletinIdStr = AppModel.getPrefString(typeDto.getBulletinTypeId()+"", "");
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A row is inflated only when no recycled view is given; the ViewHolder stored in
				// its tag saves the lookups on reuse.
				convertView = LayoutInflater.from(XyNewsActivity.this).inflate(R.layout.items_news_list, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.summary = (TextView) convertView.findViewById(R.id.summary);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.tags = (TextView) convertView.findViewById(R.id.tags);
				holder.icon = (LoaderImageView) convertView.findViewById(R.id.icon);
				holder.tags.setBackgroundResource(typeDto.getTagColor());
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BulletinDto dto = newsList.get(position);
			holder.title.setText(dto.getTitle());
			// Content is rendered as HTML; empty content hides the summary line.
			if (StringUtil.notEmpty(dto.getContent())) {
				holder.summary.setVisibility(View.VISIBLE);
				holder.summary.setText(Html.fromHtml(dto.getContent()));
			}else {
				holder.summary.setVisibility(View.GONE);
			}
			
			holder.time.setText(DateUtil.dateToString(dto.getTargetTime(), "yyyy-MM-dd"));
			holder.tags.setText(typeDto.getName());
			holder.tags.setBackgroundResource(typeDto.getTagColor());
			if (dto.getAttachment() != null && StringUtil.notEmpty(dto.getAttachment().getUrl())) {
				holder.icon.setVisibility(View.VISIBLE);
				// Attachment urls are relative, so the server url is put in front.
				holder.icon.setImageUrl(AppEnvironmentConfig.SERVER_URL + dto.getAttachment().getUrl());
			}else {
				holder.icon.setVisibility(View.GONE);
			}
			// The commas around the id keep id 5 from matching inside ",15,".
			if(StringUtil.notEmpty(bulletinIdStr) && bulletinIdStr.contains(String.valueOf("," + dto.getBulletinId() + ","))){
				holder.title.setTextColor(getResources().getColor(R.color.gray));
			}else {
				holder.title.setTextColor(getResources().getColor(R.color.black));
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tap on the footer acts like a pull-up.
			if (view == listView.getmFooterView()) {
				onLoadMore();
				return;
			}
			// Item positions are one ahead of newsList indices, so position 1 opens index 0.
			int currIndex = position - 1;
			BulletinDto dto = newsList.get(currIndex);
			String newsUrl = dto.getNewsUrl();
			if (StringUtil.notEmpty(newsUrl)) {
				Intent intent = new Intent(XyNewsActivity.this, WebViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("titleName", typeDto.getName());
				intent.putExtra("httpUrl", AppEnvironmentConfig.SERVER_URL+newsUrl);
				intent.putExtra("clientType", "chrom");
				// The id is saved as read before the page opens, so onResume draws the title gray
				// on return.
				initReadedBulletinId(dto.getBulletinId(), typeDto.getBulletinTypeId());
				startActivity(intent);
			}else {
				showToast("链接不存在");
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
	 * Appends bulletinId to the read string stored under bulletinType, and appends the same new
	 * string to bulletinIdStr so getView sees it at once. For example, stored ",5," with id 9
	 * becomes ",5,9,", and nothing stored with id 5 becomes ",5,".
	 */
	private void initReadedBulletinId(int bulletinId ,int bulletinType) {
		StringBuffer sb = new StringBuffer();
		String readed = "";
		if(StringUtil.notEmpty(AppModel.getPrefString(String.valueOf(bulletinType), ""))){
			readed = AppModel.getPrefString(String.valueOf(bulletinType), "")+String.valueOf(bulletinId)+",";
		} else {
			readed = ","+String.valueOf(bulletinId)+",";
		}
		bulletinIdStr +=  readed;
		sb.append(readed);
		AppModel.setPrefString(String.valueOf(bulletinType), sb.toString());
	}
	
	private void onLoad() {
		// 停止刷新
		listView.stopRefresh();
		// 更新时间
		listView.setRefreshTime(DateUtil.getDetailDate());
	}

	@Override
	public void onRefresh() {
		// The runnable reposts itself every 500 ms while a load-more is running, so a refresh
		// waits for it to finish.
		refreshRunnable = new Runnable() {
			@Override
			public void run() {
				if (isMore) {
					mHandler.postDelayed(this, 500);
					return;
				}
				isRefresh = true;
				// Mode "1" carries the first item's id, and updateNewsData puts the results at the
				// top; onLoadMore uses "2" with the last item's id.
				typeDto.setMore(String.valueOf(1));// 下拉刷新
				typeDto.setPointId(maxPointId);// 最大的newsId
				doLoadNewsList(typeDto,false);
			}
		};
		mHandler.postDelayed(refreshRunnable, 500);
	}

	@Override
	public void onLoadMore() {
		// The footer shows progress at once, even though the request starts only after the 500 ms
		// delay.
		footerProgressBar.setVisibility(View.VISIBLE);
		footerHintText.setText(R.string.load_ing);
		
		loadMoreRunnable = new Runnable() {
			@Override
			public void run() {
				if (isRefresh) {
					mHandler.postDelayed(this, 500);
					return;
				}
				isMore = true;
				// 设置参数
				typeDto.setMore(String.valueOf(2));// 上拉加载更多
				typeDto.setPointId(minPointId);// 最小的	newsId

				doLoadNewsList(typeDto,false);
				// Keeps the previous last item in view while the older items load.
				listView.setSelection(morePosition);// 滚动到加载前的最后一条
			}
		};

		mHandler.postDelayed(loadMoreRunnable, 500);
	}
	

}
