/*
 * A ListView with a pull-down refresh header and a tap-to-load footer, both plain TextViews that
 * are shown or hidden by changing their layout height. onTouchEvent grows the header while the
 * list is at its top. On release it either starts a refresh through IXListViewListener or
 * collapses the header, and a footer click starts a load. The caller ends each phase with
 * stopRefresh or stopLoadMore; until then, a second callback of the same kind is blocked.
 */
package com.cyvonia.ssc.android.phone.base.view.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.base.util.DensityUtil;

/**
 * 下拉刷新、点击底部加载更多的 ListView。头部固定占第0行，所以条目位置要减1
 */
public class XListView extends ListView {

	private static final String PULL_TIP = "下拉刷新";
	private static final String RELEASE_TIP = "松开刷新";
	private static final String REFRESHING_TIP = "正在刷新...";
	private static final String MORE_TIP = "查看更多";
	private static final String LOADING_TIP = "正在加载...";

	private TextView mHeaderView;
	private TextView mFooterView;
	private IXListViewListener mListViewListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private int mHeaderHeight = 0;
	/**
	 * This is both the release threshold and the fixed header height while refreshing: 60dp, for
	 * example 120 px at density 2.
	 */
	private int mRefreshHeight;
	/**
	 * -1 marks that no touch is being tracked; the default touch branch resets it to -1.
	 */
	private float mLastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshHeight = DensityUtil.dip2px(context, 60);
		mHeaderView = createTipView(context, PULL_TIP);
		mFooterView = createTipView(context, MORE_TIP);
		// Header and footer both start collapsed; the footer gets height only through
		// setPullLoadEnable(true).
		setViewHeight(mHeaderView, 0);
		setViewHeight(mFooterView, 0);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addHeaderView(mHeaderView, null, false);
		addFooterView(mFooterView, null, false);
	}

	private TextView createTipView(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.parseColor("#999999"));
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		return tv;
	}

	private void setViewHeight(View view, int height) {
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}

	private void setHeaderHeight(int height) {
		// Clamped at 0 so an upward drag cannot make the height negative.
		mHeaderHeight = Math.max(0, height);
		setViewHeight(mHeaderView, mHeaderHeight);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			stopRefresh();
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Also clears any pending load and resets the footer text, so toggling leaves the footer
		// ready for a new load.
		mPullLoading = false;
		mFooterView.setText(MORE_TIP);
		setViewHeight(mFooterView, enable ? mRefreshHeight : 0);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderView.setText(PULL_TIP);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText(MORE_TIP);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	private void startLoadMore() {
		// Ignores clicks while loading is disabled, while a load is running or when no listener is
		// set, so onLoadMore fires once until stopLoadMore.
		if (mEnablePullLoad && !mPullLoading && mListViewListener != null) {
			mPullLoading = true;
			mFooterView.setText(LOADING_TIP);
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move can arrive with no tracked down event, for example after a reset; it then
			// starts from the current point with a zero delta.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Acts only at the top of the list and only when not already refreshing. An upward
			// move only shrinks a header that is already visible; otherwise the list scrolls
			// normally.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderHeight > 0 || deltaY > 0)) {
				// The header grows by half the finger distance, so a drag of about 240 px from
				// zero reaches the 120 px threshold. Returning true keeps the list from scrolling
				// while the header is stretched.
				setHeaderHeight(mHeaderHeight + (int) (deltaY / 2));
				mHeaderView.setText(mHeaderHeight > mRefreshHeight ? RELEASE_TIP : PULL_TIP);
				return true;
			}
			break;
		// Up, cancel and every other action end the gesture. A header past the threshold, with a
		// listener set, refreshes at the threshold height; a shorter header, or one with no
		// listener, collapses.
		default:
			mLastY = -1;
			if (!mPullRefreshing && mHeaderHeight > 0) {
				if (mHeaderHeight > mRefreshHeight && mListViewListener != null) {
					mPullRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					mHeaderView.setText(REFRESHING_TIP);
					mListViewListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
