package com.beltanex.njmu.widget.waterfall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;

/**
 * 多列列表, 带下拉刷新头(唯一的表头, 占position 0)和加载更多脚(点击或在底部上拉时加载)。
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	/** 手指移动距离与下拉头增高的比例 */
	private final static float OFFSET_RADIO = 1.8f;

	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_REFRESHING = 2;

	private View mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintText;
	private TextView mHeaderTime;
	private int mHeaderState = STATE_NORMAL;

	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintText;

	private IXListViewListener mListener;
	private float mLastY = -1;
	/** 在底部时累计的上拉距离 */
	private float mPullUpDistance;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWidget(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidget(context);
	}

	private void initWidget(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintText = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		setHeaderVisibleHeight(0);
		addHeaderView(mHeaderView, null, false);

		View footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintText = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
		setPullLoadEnable(false, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 是否允许加载更多。不允许时, isFull为true显示"已全部加载", 否则隐藏加载脚。
	 */
	public void setPullLoadEnable(boolean enable, boolean isFull) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		mFooterProgressBar.setVisibility(View.GONE);
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterHintText.setText(R.string.listview_footer_hint_normal);
		} else if (isFull) {
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterHintText.setText(R.string.load_full);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/** 刷新完成, 收起下拉头 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	/** 加载更多完成 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHintText.setText(R.string.listview_footer_hint_normal);
		}
	}

	/** 下拉头上显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterHintText.setText(R.string.listview_header_hint_loading);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mPullUpDistance -= deltaY;
				if (!mPullLoading) {
					mFooterHintText.setText(mPullUpDistance > getHeaderContentHeight()
							? R.string.listview_footer_hint_ready : R.string.listview_footer_hint_normal);
				}
			}
			break;
		default:
			mLastY = -1;
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0) {
				if (!mPullRefreshing && getHeaderVisibleHeight() > getHeaderContentHeight()) {
					mPullRefreshing = true;
					setHeaderState(STATE_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (mPullUpDistance > getHeaderContentHeight()) {
				startLoadMore();
			}
			mPullUpDistance = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > getHeaderContentHeight() ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0);
	}

	/** 松手后: 刷新中停在下拉头高度, 否则收起 */
	private void resetHeaderHeight() {
		if (mPullRefreshing && getHeaderVisibleHeight() > getHeaderContentHeight()) {
			setHeaderVisibleHeight(getHeaderContentHeight());
		} else if (!mPullRefreshing) {
			setHeaderVisibleHeight(0);
		}
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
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
		mHeaderState = state;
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
		android.view.ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	/** 下拉刷新和加载更多的监听 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
