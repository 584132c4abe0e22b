/*
 * ListView that adds a pull-down header driven by PullRefreshHeader and a footer row for loading
 * more. onTouchEvent turns raw Y movement into deltas, hands them to the header, and on release
 * calls the listener's onRefresh when the header reports that a refresh began. The caller ends a
 * refresh with stopRefresh and hides the footer spinner with stopLoadMore.
 */
package com.beltanex.njmu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.beltanex.ischool.njmu.R;

/**
 * 下拉刷新的ListView。第0行是下拉头(不可点击), 最后一行是可点击的"加载更多"脚,
 * 点脚时调用方在onItemClick中比较getmFooterView()并加载更多。
 */
public class PullToRefreshListView extends ListView {

	private PullRefreshHeader mHeader;

	private View mFooterView;
	private ProgressBar mFooterProgressBar;

	private PullToRefreshListViewListener mListener;
	/**
	 * -1 means no gesture base is recorded; it is set again on release.
	 */
	private float mLastY = -1;
	private boolean mEnablePullLoad = true;

	public PullToRefreshListView(Context context) {
		super(context);
		initWidget(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidget(context);
	}

	private void initWidget(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View headerView = inflater.inflate(R.layout.pull_to_refresh_listview_header, this, false);
		mHeader = new PullRefreshHeader(headerView, R.id.listview_header_content, R.id.listview_header_arrow,
				R.id.listview_header_progressbar, R.id.listview_header_hint_textview, R.id.listview_header_time);
		// 下拉头不可选, 所以数据从position 1开始
		addHeaderView(headerView, null, false);

		mFooterView = inflater.inflate(R.layout.pull_to_refresh_listview_footer, this, false);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.listview_footer_progressbar);
		// The footer is added here, matching the initial true value of mEnablePullLoad.
		addFooterView(mFooterView);
	}

	public View getmFooterView() {
		return mFooterView;
	}

	public void setPullToRefreshListViewListener(PullToRefreshListViewListener l) {
		mListener = l;
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mHeader.setEnabled(enable);
	}

	/** 是否显示"加载更多"脚 */
	public void setPullLoadEnable(boolean enable) {
		// Prevents adding the same footer twice or removing one that is not attached.
		if (enable == mEnablePullLoad) {
			return;
		}
		mEnablePullLoad = enable;
		if (enable) {
			addFooterView(mFooterView);
		} else {
			removeFooterView(mFooterView);
		}
	}

	/** 刷新完成, 收起下拉头 */
	public void stopRefresh() {
		mHeader.stopRefresh();
	}

	/** 加载更多完成 */
	public void stopLoadMore() {
		mFooterProgressBar.setVisibility(View.INVISIBLE);
	}

	/** 下拉头上显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeader.setRefreshTime(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no down event set a base, the first position seen becomes the base, so the first
		// delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Row 0 is the header, so first visible position 0 means the list is at its top; while
			// the header is being pulled the list is pinned to row 0 to keep the header in view.
			if (mHeader.onMove(deltaY, getFirstVisiblePosition() == 0)) {
				setSelection(0);
			}
			break;
		default:
			mLastY = -1;
			// Any action other than down and move ends the gesture; mLastY is cleared so the next
			// gesture starts fresh.
			if (mHeader.onRelease(getFirstVisiblePosition() == 0) && mListener != null) {
				mListener.onRefresh();
			}
			break;
		}
		// The event is always passed on, so the list still scrolls and handles clicks as usual.
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新和加载更多的监听 */
	public interface PullToRefreshListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
