/*
 * Fetches the anniversary picture list from the server and shows it as a grid of rounded
 * thumbnails in an XListView with pull refresh and pull load turned off. The request goes out
 * under message code 1088 behind a progress dialog, which onSuccessMessage and onErrorMessage both
 * hide. The first JSON item of the reply is a comma-separated string of paths, which are turned
 * into full URLs. Tapping a thumbnail opens XqPicturesActivity with the whole URL list and the
 * chosen index.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beltanex.android.framework.application.EveryoneApplication;
import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.controller.AppController;
import com.beltanex.njmu.widget.TitleBar;
import com.beltanex.njmu.widget.waterfall.view.PLA_AdapterView;
import com.beltanex.njmu.widget.waterfall.view.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class XqPicturesMenuActivity extends BaseActivity {
	private StaggeredAdapter adapter;
	private ArrayList<String> urlList = new ArrayList<String>();
	private DisplayImageOptions options;// 载入图片
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private TitleBar titleBar;
	private static final String titleName = "校庆画册";
	
	/**
	 * ListView视图
	 */
	private XListView listView;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_xq_pictures_menu;
	}

	@Override
	protected void initWidget() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		listView = (XListView) findViewById(R.id.picture_listview);
		// 图片显示工具类
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.topic_url_image_loading) // 默认图片
				.showImageOnFail(R.drawable.topic_url_image_loading) // 加载失败
				.displayer(new RoundedBitmapDisplayer(3)) // 圆角像素
				.showImageForEmptyUri(R.drawable.topic_url_image_loading) // 空Url
				.cacheInMemory(true) // 缓存到内存
				.cacheOnDisk(true) // 缓存到硬盘
				.bitmapConfig(Bitmap.Config.ARGB_8888) // 图片质量
				.build(); // 创建
	}

	@Override
	protected void initializedData() {
		titleBar.setmActivity(this);
		titleBar.setTitleName(titleName);
		// With both pull gestures off, the list shows only what loadXqPicturesUrls returns.
		listView.setPullLoadEnable(false, false);
		listView.setPullRefreshEnable(false);
		initData();
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 1088:
			loadXqPicturesUrlsDone(msg);
			break;
		}
		hideProgress();
	}

	@Override
	protected void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 1088:
			showToast("数据加载失败");
			break;
		}
		hideProgress();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EveryoneApplication.application.killActivity(this);
	}
	
	private void initData() {
		loadXqPicturesUrls();
	}

	/**
	 * Registers mHandler for code 1088 before sending, so the reply reaches onSuccessMessage or
	 * onErrorMessage.
	 */
	private void loadXqPicturesUrls() {
		showProgress("数据加载中...");
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl("/xqSchedule/pictures");
		param.setWhat(1088);
		AppController.setUIHandler(Integer.valueOf(1088), mHandler);
		AppController.sendRequest(param);
	}

	private void loadXqPicturesUrlsDone(Message msg) {
		HttpResponseEntity resEntity = (HttpResponseEntity) msg.obj;
		String items = resEntity.getItems();
		// Only the first element of the reply's items list is read; an empty or missing one shows
		// the failure toast.
		String urls = JsonUtil.parseFirstFromJsonList(items, String.class);
		if(StringUtil.notEmpty(urls)) {
			// The paths are joined by commas, and each is prefixed with SERVER_URL and a slash, so
			// "a.jpg,b.jpg" gives two URLs. urlList is cleared first, so a repeated load does not
			// append duplicates.
			String[] urlArr = urls.split(",");
			urlList.clear();
			for (int i = 0; i < urlArr.length; i++) {
				urlList.add(AppEnvironmentConfig.SERVER_URL + "/" + urlArr[i]);
			}
			adapter = new StaggeredAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);
		} else {
			showToast("数据加载失败");
		}
	}

	private class StaggeredAdapter extends BaseAdapter implements PLA_AdapterView.OnItemClickListener  {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.items_xq_pictures, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.news_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String urlStr = urlList.get(position);
			imageLoader.displayImage(urlStr, holder.imageView, options);
			return convertView;
		}

		@Override
		public int getCount() {
			return urlList.size();
		}

		@Override
		public Object getItem(int position) {
			return urlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; onItemClick relies only on the position.
			return 0;
		}

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view,
				int position, long id) {
			// Click positions run one ahead of urlList indexes: position 3 opens index 2, while
			// positions 0 and 1 both open the first picture.
			int i = 0;
			if(position > 0) i = position - 1;
			Intent intent = new Intent(XqPicturesMenuActivity.this,XqPicturesActivity.class);
			// No picture_readonly extra is put, so the viewer keeps its default of true and hides
			// delete; the viewer is started without expecting a result.
			intent.putExtra("picture_url", urlList);
			intent.putExtra("picture_position", i);
			startActivity(intent);
		}
		
		/**
		 * StaggeredAdapter中ViewHolder类
		 */
		class ViewHolder {
			ImageView imageView;
		}
	}
}
