/*
 * Vertical LinearLayout that places a refresh header above a wrapped list and runs the
 * pull-to-refresh gesture itself. onInterceptTouchEvent takes over a drag only when the list is at
 * its top and the finger has moved down past the touch slop; onTouchEvent then grows the header,
 * and the release either starts a refresh and calls the listener or collapses the header. During a
 * refresh the header stays at its content height until onComplete resets it.
 */
package com.beltanex.njmu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;

/**
 * 包住一个列表(如ExpandableListView)的下拉刷新容器: 列表在顶部时下拉露出刷新头,
 * 拉过刷新头的高度松手即刷新, onComplete后收起。
 */
public class PullToRefreshContainer extends LinearLayout {

	/** 手指移动距离与刷新头增高的比例 */
	private final static float OFFSET_RADIO = 1.8f;

	private View mHeaderView;
	private View mHeaderContent;
	private ImageView mArrow;
	private ProgressBar mProgress;
	private TextView mHintText;
	private TextView mUpdatedAt;

	private OnContainerRefreshListener mListener;
	private float mLastY;
	private float mDownY;
	private int mTouchSlop;
	/**
	 * True from the release that starts a refresh until onComplete; while set, moves no longer
	 * resize the header and interception is off.
	 */
	private boolean mRefreshing = false;

	public PullToRefreshContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Inflated with this as the parent but not attached, so it receives LinearLayout params
		// whose height the helper methods rewrite.
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		// 外层高度决定露出多少, 里层是固定高度的内容
		mHeaderContent = ((ViewGroup) mHeaderView).getChildAt(0);
		mArrow = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHintText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mUpdatedAt = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		// Index 0 puts the header above the list declared in XML.
		addView(mHeaderView, 0);
		setHeaderVisibleHeight(0);
	}

	public void setOnRefreshListener(OnContainerRefreshListener listener) {
		mListener = listener;
	}

	/** 显示上次刷新时间 */
	public void setUpdateDate(String date) {
		mUpdatedAt.setText(getResources().getString(R.string.listview_header_last_time) + date);
	}

	/** 刷新完成: 收起刷新头并记下刷新时间 */
	public void onComplete(String date) {
		// Clears the refreshing flag whether or not a refresh was running.
		mRefreshing = false;
		setUpdateDate(date);
		mArrow.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		mHintText.setText(R.string.listview_header_hint_normal);
		setHeaderVisibleHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Both down positions are recorded: mDownY measures total travel against the slop, and
			// mLastY is the base for per-move deltas.
			mDownY = ev.getRawY();
			mLastY = mDownY;
			break;
		case MotionEvent.ACTION_MOVE:
			// 列表已在顶部还往下拉, 由容器接管
			if (!mRefreshing && ev.getRawY() - mDownY > mTouchSlop && isContentAtTop()) {
				// Resetting the base here makes the header grow from the current finger point
				// rather than the down point.
				mLastY = ev.getRawY();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			// Returning true on down keeps the rest of the gesture coming to this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			// A 36-pixel downward move grows the header by 20; upward moves shrink it, never below
			// 0.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mRefreshing) {
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				boolean ready = getHeaderVisibleHeight() > getHeaderContentHeight();
				mArrow.setRotation(ready ? 180 : 0);
				mHintText.setText(ready ? R.string.listview_header_hint_ready
						: R.string.listview_header_hint_normal);
			}
			return true;
		default:
			// Any action other than down and move, including up and cancel, ends the gesture: past
			// the content height it starts a refresh, otherwise the header collapses.
			if (!mRefreshing) {
				if (getHeaderVisibleHeight() > getHeaderContentHeight()) {
					mRefreshing = true;
					mArrow.setVisibility(View.GONE);
					mProgress.setVisibility(View.VISIBLE);
					mHintText.setText(R.string.listview_header_hint_loading);
					// Settles to exactly the content height so only the header content shows while
					// loading.
					setHeaderVisibleHeight(getHeaderContentHeight());
					if (mListener != null) {
						mListener.onContainerRefresh();
					}
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			return true;
		}
	}

	/** 被包住的列表是否已滚到顶部 */
	private boolean isContentAtTop() {
		// Only the first AbsListView child is checked; with none, the container never takes over a
		// drag.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AbsListView) {
				AbsListView list = (AbsListView) child;
				// An empty list counts as at the top; otherwise the first row must be position 0
				// and not scrolled above the top padding.
				return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
						&& list.getChildAt(0).getTop() >= list.getPaddingTop());
			}
		}
		return false;
	}

	private int getHeaderContentHeight() {
		// Content that has not been laid out reads 0, so it is measured unconstrained for its
		// natural height.
		if (mHeaderContent.getHeight() == 0) {
			mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			return mHeaderContent.getMeasuredHeight();
		}
		return mHeaderContent.getHeight();
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// The cast relies on the header holding LinearLayout params from its inflation with this
		// container.
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	/** 下拉刷新监听 */
	public interface OnContainerRefreshListener {
		void onContainerRefresh();
	}
}
