/*
 * Holds the pull-down header logic shared by list widgets: the owner feeds it finger moves and
 * releases, and it grows the header view, switches the arrow, progress bar and hint text between
 * normal, ready and refreshing, and reports when a refresh should begin. The visible height lives
 * in the header's LayoutParams.height, clamped at zero, and the content's own height is the
 * threshold. onMove and onRelease must be called in gesture order, and stopRefresh ends a refresh
 * the owner started after onRelease returned true.
 */
package com.beltanex.njmu.widget;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;

/**
 * 列表的下拉刷新头(PullToRefreshListView和XListView共用): 列表在顶部时下拉露出,
 * 拉过内容的高度松手即刷新, stopRefresh后收起。
 */
public class PullRefreshHeader {

	/** 手指移动距离与下拉头增高的比例 */
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * mState only drives how the header looks; mRefreshing is the flag the gesture logic checks.
	 */
	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_REFRESHING = 2;

	/** 下拉头外层, 它的高度就是露出的高度 */
	private View mHeaderView;
	private View mContent;
	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private TextView mHintText;
	private TextView mTime;
	private int mState = STATE_NORMAL;

	private boolean mEnabled = true;
	private boolean mRefreshing = false;

	/**
	 * @param headerView 列表的表头(下拉头外层)
	 * 其余为表头中内容, 箭头, 进度条, 提示文字和刷新时间的id
	 */
	public PullRefreshHeader(View headerView, int contentId, int arrowId, int progressBarId, int hintTextId,
			int timeId) {
		mHeaderView = headerView;
		mContent = headerView.findViewById(contentId);
		mArrow = (ImageView) headerView.findViewById(arrowId);
		mProgressBar = (ProgressBar) headerView.findViewById(progressBarId);
		mHintText = (TextView) headerView.findViewById(hintTextId);
		mTime = (TextView) headerView.findViewById(timeId);
		// Starts collapsed; the header's LayoutParams must already be non-null, because
		// setVisibleHeight writes into them.
		setVisibleHeight(0);
	}

	/** 是否允许下拉刷新 */
	public void setEnabled(boolean enable) {
		mEnabled = enable;
		// Disabling collapses the header at once, even mid-refresh; mRefreshing is left as it was.
		if (!enable) {
			setVisibleHeight(0);
		}
	}

	/** 刷新完成, 收起下拉头 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so repeated calls are harmless.
		if (mRefreshing) {
			mRefreshing = false;
			setState(STATE_NORMAL);
			setVisibleHeight(0);
		}
	}

	/** 下拉头上显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		mTime.setText(time);
	}

	/**
	 * 手指移动deltaY: 列表在顶部(atTop)且往下拉或下拉头已露出时, 拉动下拉头
	 * @return 是否拉动了下拉头(这时列表回到第0行)
	 */
	public boolean onMove(float deltaY, boolean atTop) {
		// Once the header shows any height, upward moves are also taken so the user can push it
		// closed; at rest only a downward move starts a pull.
		if (mEnabled && atTop && (getVisibleHeight() > 0 || deltaY > 0)) {
			// With a visible height of 20, a 36-pixel downward move gives 20 + 36 / 1.8 = 40; a
			// negative result is clamped to 0 by setVisibleHeight.
			setVisibleHeight((int) (deltaY / OFFSET_RADIO) + getVisibleHeight());
			if (!mRefreshing) {
				// While refreshing, the state stays REFRESHING, so the hint does not flip back to
				// ready or normal.
				setState(getVisibleHeight() > getContentHeight() ? STATE_READY : STATE_NORMAL);
			}
			return true;
		}
		return false;
	}

	/**
	 * 松手: 列表在顶部时, 拉过内容的高度即开始刷新; 刷新中停在内容的高度, 否则收起
	 * @return 是否开始了刷新(这时调用方通知监听)
	 */
	public boolean onRelease(boolean atTop) {
		if (!mEnabled || !atTop) {
			return false;
		}
		// With content 60 high, a visible height of 75 starts a refresh; 50 does not, and the
		// header collapses to 0.
		boolean start = !mRefreshing && getVisibleHeight() > getContentHeight();
		if (start) {
			mRefreshing = true;
			setState(STATE_REFRESHING);
		}
		// A running refresh, new or earlier, settles at exactly the content height; if it is
		// pulled less than that during a refresh, it stays where it is.
		if (mRefreshing && getVisibleHeight() > getContentHeight()) {
			setVisibleHeight(getContentHeight());
		} else if (!mRefreshing) {
			setVisibleHeight(0);
		}
		return start;
	}

	/** 下拉头内容的高度 */
	public int getContentHeight() {
		// Before the first layout the height reads 0, so the content is measured unconstrained to
		// get its natural height.
		if (mContent.getHeight() == 0) {
			mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			return mContent.getMeasuredHeight();
		}
		return mContent.getHeight();
	}

	private void setState(int state) {
		// Skipping an unchanged state avoids resetting the rotation and text on every move.
		if (state == mState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			mArrow.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mHintText.setText(R.string.listview_header_hint_loading);
		} else {
			mArrow.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			// The arrow turns 180 degrees while the header is past the threshold.
			mArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHintText.setText(state == STATE_READY ? R.string.listview_header_hint_ready
					: R.string.listview_header_hint_normal);
		}
		mState = state;
	}

	private int getVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}
}
