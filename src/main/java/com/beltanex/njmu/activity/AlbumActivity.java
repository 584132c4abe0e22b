/*
 * Lets the user pick photos from every image path found on the device and returns the chosen paths
 * to the caller. An `AsyncTask` loads all paths into `dataList`, which the grid adapter shares by
 * reference, while `selectedDataList` (also shared with the adapter) holds the picks. Each pick
 * gets a thumbnail in a horizontal strip, and `hashMap` links each path to its thumbnail so
 * `removePath` can undo both at once. The count on the done button is refreshed after every
 * change, and the button sends the list back with `RESULT_OK` under the "dataList" extra.
 */
package com.beltanex.njmu.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.beltanex.android.framework.util.ImageManager;
import com.beltanex.android.framework.util.ImageService;
import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.adapter.AlbumGridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumActivity extends Activity {

	private GridView mGridView;
	private Button mButton;
	private LinearLayout mLinearLayout;
	private HorizontalScrollView mScrollView;

	private AlbumGridViewAdapter mAdapter;

	/** 已选中的照片路径 */
	private ArrayList<String> selectedDataList = new ArrayList<String>();
	/** 所有图片路径 */
	private ArrayList<String> dataList = new ArrayList<String>();
	/** 已选中的图片的异步加载View */
	private HashMap<String, ImageView> hashMap = new HashMap<String, ImageView>();

	private ImageService imageService;

	/**
	 * Maximum number of picks, read from "key_leave_picture_count" with a default of 0; at 0 every
	 * grid tap takes the limit branch in the item listener.
	 */
	private int leavePictureCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);

		// Paths already picked by the caller; they are shown as thumbnails and counted against the
		// limit.
		this.selectedDataList = getIntent().getStringArrayListExtra(
				"key_data_list");
		// The caller may pass no list: the adapter must get the same list this screen fills.
		if (selectedDataList == null)
			selectedDataList = new ArrayList<String>();
		this.leavePictureCount = getIntent().getIntExtra(
				"key_leave_picture_count", 0);

		initWidget();
	}

	private void initWidget() {
		mGridView = (GridView) findViewById(R.id.myGrid);
		// The adapter receives these exact list objects, so later edits to either list show up in
		// the grid after `notifyDataSetChanged`.
		mAdapter = new AlbumGridViewAdapter(this, dataList, selectedDataList);
		mGridView.setAdapter(mAdapter);
		mLinearLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		mButton = (Button) findViewById(R.id.ok_button);
		mScrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
		// The load is asynchronous, so the grid starts empty while the preselected thumbnails are
		// built right away.
		refreshData();
		initSelectImage();

		mAdapter.setOnItemClickListener(itemClickListener);
		mButton.setOnClickListener(buttonClickListener);
	}

	/**
	 * 异步刷新数据
	 */
	private void refreshData() {
		// The media query runs in `doInBackground` off the UI thread, and the results are applied
		// to the views only in `onPostExecute`, which runs on the UI thread.
		new AsyncTask<Void, Void, ArrayList<String>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				imageService = new ImageService(AlbumActivity.this);
				ArrayList<String> tmpList = imageService.getImages();
				return tmpList;
			}

			@Override
			protected void onPostExecute(ArrayList<String> tmpList) {
				if (AlbumActivity.this == null
						|| AlbumActivity.this.isFinishing()) {
					return;
				}
				// Clearing and refilling keeps the same list instance the adapter holds, instead
				// of replacing it.
				dataList.clear();
				dataList.addAll(tmpList);
				mAdapter.notifyDataSetChanged();
			}

		}.execute();
	}

	/**
	 * Builds one strip thumbnail per preselected path without adding to `selectedDataList`, since
	 * those paths are already in it.
	 */
	private void initSelectImage() {
		// 初始化已选中图片
		if (selectedDataList == null)
			selectedDataList = new ArrayList<String>();
		for (final String path : selectedDataList) {
			ImageView imageView = (ImageView) LayoutInflater.from(this)
					.inflate(R.layout.choose_imageview, mLinearLayout, false);
			mLinearLayout.addView(imageView);
			hashMap.put(path, imageView);
			ImageManager.from(this).displayImage(imageView, path,
					R.drawable.bg_album_item, 100, 100);

			// Tapping a preselected thumbnail removes the pick and redraws the grid so that item's
			// check state updates.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removePath(path);
					mAdapter.notifyDataSetChanged();
				}
			});
		}
		// The label shows the pick count; for example, 3 picks gives "完成(3)".
		mButton.setText("完成(" + selectedDataList.size() + ")");
	}

	/**
	 * 【完成】按钮的监听器 返回选中的图片的路径
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The result holds the same list the adapter was editing, in its current order of
			// picks.
			Intent intent = new Intent();
			intent.putStringArrayListExtra("dataList", selectedDataList);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * GridView内的按钮的监听器
	 */
	private AlbumGridViewAdapter.OnItemClickListener itemClickListener = new AlbumGridViewAdapter.OnItemClickListener() {
		// isChecked: 按钮的勾选情况 true 代表已经被选中
		public void onItemClick(final View view, int position,
				final String path, boolean isChecked) {

			// This check runs before `isChecked` is looked at. For example, with a limit of 3 and
			// 3 picks, tapping a picked item removes it (`removePath` returns true, so no toast),
			// while tapping an unpicked item shows the limit toast; the passed view is hidden in
			// both cases.
			if (selectedDataList.size() >= leavePictureCount) {
				view.setVisibility(View.INVISIBLE);
				if(!removePath(path)) {
					Toast.makeText(AlbumActivity.this, "图片数已经达到上限", Toast.LENGTH_SHORT).show();
				}
				return;
			}

			if (isChecked) {// 如果是被选中状态，则加入到已选中的图片的集合中
				// A path already in the map is already picked, so a repeated check event adds
				// nothing.
				if (hashMap.containsKey(path)) {
					return;
				}
				final ImageView imageView = (ImageView) LayoutInflater.from(
						AlbumActivity.this).inflate(R.layout.choose_imageview,
						mLinearLayout, false);
				mLinearLayout.addView(imageView);

				// 等待绘制完毕，滑动到最右边
				imageView.postDelayed(new Runnable() {
					@Override
					public void run() {
						int off = mLinearLayout.getMeasuredWidth()
								- mScrollView.getWidth();
						if (off > 0) {
							mScrollView.smoothScrollTo(off, 0);
						}
					}
				}, 100);

				// Both structures must be updated together, because `removePath` finds picks
				// through the map only.
				hashMap.put(path, imageView);
				selectedDataList.add(path);

				ImageManager.from(AlbumActivity.this).displayImage(imageView,
						path, R.drawable.bg_album_item, 100, 100);
				// Tapping this thumbnail hides the grid item's view and removes the pick, but does
				// not call `notifyDataSetChanged`.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						view.setVisibility(View.INVISIBLE);
						removePath(path);
					}
				});
				mButton.setText("完成(" + selectedDataList.size() + ")");
			} else {// 如果是未被选中的状态，则从已选中的图片的集合中移除
				removePath(path);
			}
		}
	};

	/**
	 * 从hashMap和已选中图片集合中删除
	 */
	private boolean removePath(String path) {
		// Returns false for a path with no thumbnail, so callers can tell whether anything was
		// removed.
		if (hashMap.containsKey(path)) {
			mLinearLayout.removeView(hashMap.get(path));
			hashMap.remove(path);
			removeOneData(selectedDataList, path);
			mButton.setText("完成(" + selectedDataList.size() + ")");
			return true;
		}
		return false;
	}

	/**
	 * 从数据集中移除一条数据
	 */
	private void removeOneData(ArrayList<String> list, String path) {
		// Removes only the first equal entry, then stops.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(path)) {
				list.remove(i);
				break;
			}
		}
	}

	/**
	 * 通知系统重新扫描媒体文件
	 */
	public void allScan() {
		// Broadcasts a media-mounted intent for the external storage root to ask the system to
		// rescan media files.
		sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_MOUNTED,
				Uri.parse("file://" + Environment.getExternalStorageDirectory())));
	}
}
