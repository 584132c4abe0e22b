/*
 * Shows a swipeable pager of images whose URLs, starting index and read-only flag arrive as the
 * "picture_url", "picture_position" and "picture_readonly" intent extras. Each page is a PhotoView
 * that Universal Image Loader fills asynchronously using the shared display options. When the
 * screen is not read-only, the title's right button removes the current image from the list and
 * records its URL. The back key and the title's left button both end the screen. They return the
 * removed URLs under "key_delete_picture_url" with RESULT_OK, but only if at least one image was
 * removed.
 */
package com.beltanex.njmu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

/**查看图片，非只读时可删除**/
public class GroupPictureViewActivity extends BaseActivity
{
	private PicturePagerAdapter adapter;
	private HackyViewPager mViewPager;
	private int position;
	private DisplayImageOptions options;
	
	/**
	 * Starts as true, and onCreate replaces it with the extra, which also defaults to true, so the
	 * delete button appears only when the caller explicitly passes false.
	 */
	private boolean readOnly = true;//是否只是用来查看
	private boolean isDelete = false;//是否已删除
	/**
	 * Replaced in onCreate by the list from the intent, which is null when the extra is absent.
	 * The adapter keeps this same list object, so removals here change what the adapter reports.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	/**
	 * Grows by one URL per delete tap, in removal order, and is handed back to the caller as the
	 * activity result.
	 */
	private ArrayList<String> deleteUrlList = new ArrayList<String>();
	
	// 页头控件
	private ImageView back;
	private TextView title;
	private ImageView delete;
	
	private void initTitle()
	{
		title = (TextView) findViewById(R.id.title_name);
		back = (ImageView) findViewById(R.id.title_left_btn);
		delete = (ImageView) findViewById(R.id.title_right_btn);

		back.setOnClickListener(backClickListener);
		delete.setOnClickListener(deleteImageListener);
		// initTitle is called only after onCreate has read the extras, so this branch sees the
		// caller's flag rather than the field default.
		if (readOnly)
		{
			delete.setVisibility(View.GONE);
		}
		else
		{
			delete.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_group_picture_view;
	}

	@Override
	protected void initWidget()
	{
		
	}

	@Override
	protected void initializedData()
	{
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		urlList = getIntent().getStringArrayListExtra("picture_url");
		position = getIntent().getIntExtra("picture_position", 0);
		readOnly = getIntent().getBooleanExtra("picture_readonly", true);

		mViewPager = (HackyViewPager) findViewById(R.id.viewpager);

		initTitle();

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageOnFail(R.drawable.loading).showImageForEmptyUri(R.drawable.loading).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
		// Without the extra, nothing is attached to the pager and the title keeps its layout text.
		if (urlList != null)
		{
			adapter = new PicturePagerAdapter(urlList);
			mViewPager.setAdapter(adapter);
			// The start page is selected before the listener is attached, so no page-change
			// callback fires for it and the title is set by hand below; for example, position 2 of
			// 5 shows "查看照片3/5".
			mViewPager.setCurrentItem(position);
			mViewPager.setOnPageChangeListener(pageChangeListener);
			title.setText("查看照片" + (position + 1) + "/" + adapter.getCount());
		}
	}
	
	@Override
	protected void onSuccessMessage(Message msg)
	{

	}

	@Override
	protected void onErrorMessage(Message msg)
	{

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) // 重写返回键onKeyDown
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) // 判断被按下的键
		{
			// Consumes the back key so that the result is set before finishing, instead of the
			// default finish with no result.
			setResultValue();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event); // 其他按键交给默认处理
		}

	}

	private void setResultValue()
	{
		// With no deletions, no result is set, so the caller receives the default RESULT_CANCELED.
		if (isDelete)
		{
			Intent intent = new Intent();
			intent.putStringArrayListExtra("key_delete_picture_url", deleteUrlList);
			setResult(RESULT_OK, intent);
		}
		
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EveryoneApplication.application.killActivity(this);
	}

	private View.OnClickListener backClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			setResultValue();
		}
	};
	
	private View.OnClickListener deleteImageListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int item = mViewPager.getCurrentItem();
			
			// The URL is recorded before removal because the index no longer points at it
			// afterwards.
			deleteUrlList.add(urlList.get(item));
			
			urlList.remove(item);
			isDelete = true;
			// Deleting the last remaining image closes the screen at once and returns the result.
			if (urlList.size() == 0)
			{
				adapter.notifyDataSetChanged();
				setResultValue();
			}
			else
			{
				// 重新刷新
				adapter = new PicturePagerAdapter(urlList);
				// The fresh adapter makes the pager rebuild its pages for the shortened list.
				// Keeping the same index shows the image that followed the removed one. If the
				// removed image was last, ViewPager clamps to the new last index; for example,
				// deleting index 2 of 3 leaves index 1, titled "2/2".
				mViewPager.setAdapter(adapter);
				mViewPager.setCurrentItem(item);
				
				title.setText("查看照片" + (mViewPager.getCurrentItem() + 1) + "/" + adapter.getCount());
			}
		}
	};
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int position)
		{
			// Recomputes the title from the pager's current item and the adapter's current count,
			// so it stays right after deletions shrink the list.
			title.setText("查看照片" + (mViewPager.getCurrentItem() + 1) + "/" + adapter.getCount());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}
	};
	
	class PicturePagerAdapter extends PagerAdapter
	{
		private List<String> list;

		public PicturePagerAdapter(List<String> list)
		{
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position)
		{
			// Each page gets a new PhotoView that starts with no bitmap. ImageLoader shows the
			// loading drawable from the options and replaces it when the image arrives from the
			// cache or the network.
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setImageBitmap(null);
			photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			String url = list.get(position);
			ImageLoader.getInstance().displayImage(url, photoView, options);

			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			photoView.setTag(url);
			// The view itself serves as the page key, which is why isViewFromObject compares by
			// identity and destroyItem can cast the key back to a View.
			return photoView;
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object)
		{

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}
}
