package com.beltanex.njmu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;

/**
 * 下拉刷新的ListView。第0行是下拉头(不可点击), 最后一行是可点击的"加载更多"脚,
 * 点脚时调用方在onItemClick中比较getmFooterView()并加载更多。
 */
public class PullToRefreshListView extends ListView {

	/** 手指移动距离与下拉头增高的比例 */
	private final static float OFFSET_RADIO = 1.8f;

	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_REFRESHING = 2;

	/** 下拉头外层, 它的高度就是露出的高度 */
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintText;
	private TextView mHeaderTime;
	private int mState = STATE_NORMAL;

	private View mFooterView;
	private ProgressBar mFooterProgressBar;

	private PullToRefreshListViewListener mListener;
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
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
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_listview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.listview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.listview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.listview_header_progressbar);
		mHeaderHintText = (TextView) mHeaderView.findViewById(R.id.listview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.listview_header_time);
		setHeaderVisibleHeight(0);
		// 下拉头不可选, 所以数据从position 1开始
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.pull_to_refresh_listview_footer, this, false);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.listview_footer_progressbar);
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
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	/** 是否显示"加载更多"脚 */
	public void setPullLoadEnable(boolean enable) {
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
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	/** 加载更多完成 */
	public void stopLoadMore() {
		mFooterProgressBar.setVisibility(View.INVISIBLE);
	}

	/** 下拉头上显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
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
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			mLastY = -1;
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0) {
				if (!mPullRefreshing && getHeaderVisibleHeight() > getHeaderContentHeight()) {
					mPullRefreshing = true;
					setState(STATE_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			setState(getHeaderVisibleHeight() > getHeaderContentHeight() ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0);
	}

	/** 松手后: 刷新中停在下拉头高度, 否则收起 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (mPullRefreshing && height > getHeaderContentHeight()) {
			setHeaderVisibleHeight(getHeaderContentHeight());
		} else if (!mPullRefreshing) {
			setHeaderVisibleHeight(0);
		}
	}

	private void setState(int state) {
		if (state == mState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintText.setText(R.string.listview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHintText.setText(state == STATE_READY ? R.string.listview_header_hint_ready
					: R.string.listview_header_hint_normal);
		}
		mState = state;
	}

	private int getHeaderContentHeight() {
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
		if (height < 0) {
			height = 0;
		}
		android.view.ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	/** 下拉刷新和加载更多的监听 */
	public interface PullToRefreshListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
