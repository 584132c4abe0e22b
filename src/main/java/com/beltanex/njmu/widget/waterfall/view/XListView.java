/*
 * A multi-column list with a pull-to-refresh header and a load-more footer. The header logic lives
 * in PullRefreshHeader, which is fed vertical moves while the list is at its top and reports on
 * release whether to refresh. The footer loads more on a click or when the finger has pulled up at
 * the bottom by more than the header's content height. A load stays in progress, and repeated
 * triggers are ignored, until stopLoadMore or setPullLoadEnable clears the flag.
 */
package com.beltanex.njmu.widget.waterfall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltanex.ischool.njmu.R;
import com.beltanex.njmu.widget.PullRefreshHeader;

/**
 * 多列列表, 带下拉刷新头(唯一的表头, 占position 0)和加载更多脚(点击或在底部上拉时加载)。
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	private PullRefreshHeader mHeader;

	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintText;

	private IXListViewListener mListener;
	/**
	 * -1 marks that no previous y position is known for the current gesture.
	 */
	private float mLastY = -1;
	/** 在底部时累计的上拉距离 */
	private float mPullUpDistance;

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
		View headerView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeader = new PullRefreshHeader(headerView, R.id.xlistview_header_content, R.id.xlistview_header_arrow,
				R.id.xlistview_header_progressbar, R.id.xlistview_header_hint_textview, R.id.xlistview_header_time);
		// Added as not selectable, so it occupies position 0 of the list.
		addHeaderView(headerView, null, false);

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
		// The footer starts hidden until a caller enables loading.
		setPullLoadEnable(false, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mHeader.setEnabled(enable);
	}

	/**
	 * 是否允许加载更多。不允许时, isFull为true显示"已全部加载", 否则隐藏加载脚。
	 */
	public void setPullLoadEnable(boolean enable, boolean isFull) {
		mEnablePullLoad = enable;
		// Changing the mode also ends any load in progress, so the footer shows no spinner.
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
		mHeader.stopRefresh();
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
		mHeader.setRefreshTime(time);
	}

	private void startLoadMore() {
		// Drops the trigger while loading is off or a load is already running, which prevents
		// duplicate onLoadMore calls.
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
		// The first event seen may not be ACTION_DOWN, for example after interception, so the
		// position is seeded here.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// Extra pointers are ignored, so their coordinates never replace the tracked y.
			break;
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates are used because the list's own coordinates shift as it
			// scrolls.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mHeader.onMove(deltaY, getFirstVisiblePosition() == 0)) {
				// While the header consumes the move, the list is held at its top.
				setSelection(0);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mPullUpDistance -= deltaY;
				if (!mPullLoading) {
					// The hint switches once the accumulated pull exceeds the header's content
					// height, the same threshold the release step uses.
					mFooterHintText.setText(mPullUpDistance > mHeader.getContentHeight()
							? R.string.listview_footer_hint_ready : R.string.listview_footer_hint_normal);
				}
			}
			break;
		default:
			// Any other action, such as up or cancel, ends the gesture and decides whether to
			// refresh or load.
			mLastY = -1;
			if (mHeader.onRelease(getFirstVisiblePosition() == 0) && mListener != null) {
				mListener.onRefresh();
			}
			if (mPullUpDistance > mHeader.getContentHeight()) {
				startLoadMore();
			}
			// The distance is cleared so the next gesture starts counting from zero.
			mPullUpDistance = 0;
			break;
		}
		// ListView still gets every event, so normal scrolling goes on.
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新和加载更多的监听 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
