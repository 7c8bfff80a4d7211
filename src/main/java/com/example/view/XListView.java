/*
 * ListView with a fixed header and footer that turns vertical drags into refresh and load-more
 * callbacks. onTouchEvent measures the drag from the down event. Pulling down past 60 px while the
 * first item is visible arms a refresh. Pushing up past 60 px while the last row is visible arms
 * load-more. Lifting the finger fires the armed action through the listener. mPullRefreshing and
 * mPullLoading block repeats until the owner calls stopRefresh or stopLoadMore. Load-more also
 * fires on a footer tap, but only after setPullLoadEnable(true).
 */
package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.laixuan.R;

/**
 * 下拉刷新、上拉加载更多的列表：下拉头部松开后回调onRefresh()，点击或上拉底部回调onLoadMore()。
 */
public class XListView extends ListView {

	/**
	 * Drag threshold in raw screen pixels.
	 */
	private static final int PULL_REFRESH_DELTA = 60;

	private IXListViewListener mListViewListener;
	private View mHeaderView, mFooterView;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	/**
	 * -1 means no down position has been recorded for the current gesture.
	 */
	private float mLastY = -1;
	/**
	 * Positive values arm a refresh and negative values arm load-more; 0 arms nothing.
	 */
	private int mPullHeight;
	private boolean mPullRefreshing, mPullLoading, mEnablePullLoad;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Header and footer are not selectable and are counted in getCount, so position getCount()
		// - 1 is the footer row.
		addHeaderView(mHeaderView, null, false);
		addFooterView(mFooterView, null, false);
		// The footer stays hidden until a caller enables load-more.
		setPullLoadEnable(false);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading && mListViewListener != null) {
			mPullLoading = true;
			// The footer shows the header's loading string while loading.
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullHeight = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded down takes its own position as the origin.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Measured from the down point, not the previous move: down at 200 and move to 270
			// gives 70, above 60, so the hint shows ready.
			int delta = (int) (ev.getRawY() - mLastY);
			if (getFirstVisiblePosition() == 0 && delta > 0) {
				mPullHeight = delta;
				mHeaderHint.setText(delta > PULL_REFRESH_DELTA ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			} else if (getLastVisiblePosition() == getCount() - 1 && delta < -PULL_REFRESH_DELTA) {
				mPullHeight = delta;
			}
			break;
		// Any other action, such as up or cancel, ends the gesture and resets the origin.
		default:
			mLastY = -1;
			// A refresh already running ignores new pulls; load-more does its own checks in
			// startLoadMore.
			if (mPullHeight > PULL_REFRESH_DELTA && !mPullRefreshing && mListViewListener != null) {
				mPullRefreshing = true;
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				mListViewListener.onRefresh();
			} else if (mPullHeight < -PULL_REFRESH_DELTA) {
				startLoadMore();
			}
			mPullHeight = 0;
			break;
		}
		// Every event still reaches ListView, so normal scrolling continues during pulls.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
