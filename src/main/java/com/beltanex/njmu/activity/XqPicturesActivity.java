/*
 * Shows the picture URLs passed in the intent as a swipeable pager of zoomable PhotoViews,
 * starting at the given position, with a title counter such as 3/10. When the intent allows
 * editing, the delete button removes the current picture and records its URL. The back key and the
 * back button both go through setResultValue, which returns the removed URLs only if something was
 * deleted and then finishes.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltanex.android.framework.application.EveryoneApplication;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.widget.pictureview.HackyViewPager;
import com.beltanex.njmu.widget.pictureview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class XqPicturesActivity extends BaseActivity {
	
	private boolean readOnly = true;
	/**
	 * Set by any delete; decides whether setResultValue returns a result.
	 */
	private boolean isDelete = false;
	private int position;
	
	private PicturePagerAdapter adapter;
	private ArrayList<String> urlList = new ArrayList<String>();
	private ArrayList<String> deleteUrlList = new ArrayList<String>();
	private HackyViewPager mViewPager;
	private static final String titleName = "校庆画册";
	private TextView title;
	private ImageView back;
	private ImageView delete;
	private DisplayImageOptions options;// 载入图片

	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_xq_pictures;
	}

	@Override
	protected void initWidget() {
		// readOnly defaults to true, so callers that put no picture_readonly extra get no delete
		// button.
		readOnly = getIntent().getBooleanExtra("picture_readonly", true);
		urlList = getIntent().getStringArrayListExtra("picture_url");
		position = getIntent().getIntExtra("picture_position", 0);
		mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
		title = (TextView) findViewById(R.id.title_name);
		back = (ImageView) findViewById(R.id.title_left_btn);
		delete = (ImageView) findViewById(R.id.title_right_btn);
		back.setOnClickListener(backClickListener);
		delete.setOnClickListener(this.deleteImageListener);
		if(readOnly){
			delete.setVisibility(View.GONE);
		}else{
			delete.setVisibility(View.VISIBLE);
		}
		
		// 图片显示工具类
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.progress) // 默认图片
				.showImageOnFail(R.drawable.progress) // 加载失败
				.showImageForEmptyUri(R.drawable.progress) // 空Url
				.cacheInMemory(true) // 缓存到内存
				.cacheOnDisk(true) // 缓存到硬盘
				.bitmapConfig(Bitmap.Config.ARGB_8888) // 图片质量
				.build(); // 创建
	}
	

	@Override
	protected void initializedData() {
		// This plain title is replaced straight away by initData with the name plus a page
		// counter.
		title.setText("校庆画册");
		initData();
	}

	@Override
	protected void onSuccessMessage(Message msg) {
		
	}

	@Override
	protected void onErrorMessage(Message msg) {
		
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // The back key is consumed so the activity finishes through setResultValue and carries any
	    // deleted URLs back, instead of the default handling.
	    if(keyCode == KeyEvent.KEYCODE_BACK){   
	    	setResultValue();
	        return true;
	    }else {
	         return super.onKeyDown(keyCode, event);  
	    }  
	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setResultValue();
		}
	};
	
	private View.OnClickListener deleteImageListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The current URL moves to deleteUrlList; removing it from urlList also shortens the
			// list the adapter holds, since both refer to the same list.
			int item = mViewPager.getCurrentItem();
			deleteUrlList.add(urlList.get(item));
			urlList.remove(item);
			isDelete = true;
			// Deleting the only remaining picture closes the viewer with the result.
			if (urlList.size() == 0) {
				adapter.notifyDataSetChanged();
				setResultValue();
			} else {
				// A fresh adapter makes the pager rebuild its pages from the shortened list. The
				// same index now shows the following picture, and after deleting the final picture
				// ViewPager clamps the index to the new last page.
				adapter = new PicturePagerAdapter(urlList);
				mViewPager.setAdapter(adapter);
				mViewPager.setCurrentItem(item);
				title.setText(titleName+(mViewPager.getCurrentItem()+1)+"/"+adapter.getCount());
			}
		}
	};
	
	private void setResultValue() {
		if (isDelete) {
			Intent mIntent = new Intent();
			mIntent.putStringArrayListExtra("key_delete_picture_url", deleteUrlList);
			// RESULT_OK with the deleted URLs is set only after a delete; otherwise the activity
			// finishes with no result set.
			this.setResult(RESULT_OK, mIntent);	
		}
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EveryoneApplication.application.killActivity(this);
	}
	
	private void initData() {
		adapter = new PicturePagerAdapter(urlList);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(position);
		mViewPager.setOnPageChangeListener(pageChangeListener);
		// The counter is 1-based: position 2 of 10 pictures shows the name followed by 3/10.
		title.setText(titleName+(position+1)+"/"+adapter.getCount());
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			title.setText(titleName+(mViewPager.getCurrentItem()+1)+"/"+adapter.getCount());
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	class PicturePagerAdapter extends PagerAdapter {
		private List<String> list;

		public PicturePagerAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page gets a new PhotoView, and its image loads asynchronously through
			// ImageLoader with the options built in initWidget. The view itself is returned as the
			// page key, which isViewFromObject checks by identity.
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setImageBitmap(null);
			photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			String url = list.get(position);
			ImageLoader.getInstance().displayImage(url, photoView, options);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			photoView.setTag(url);
			return photoView;
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
