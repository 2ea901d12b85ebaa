package com.renrara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrara.android.R;

/**
 * A list with a load-more footer (layout pull_to_refresh). Tapping the footer, or scrolling the
 * list to its end, calls OnRefreshListener.onRefresh once until onRefreshComplete is called.
 */
public class PushToRefreshListView extends ListView {

	/**
	 * Called when the list should load more rows.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing = false;
	private final View mRefreshView;
	private final View mRefreshLayout;
	private final TextView mRefreshText;
	private final ProgressBar mRefreshProgress;

	public PushToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		mRefreshLayout = mRefreshView.findViewById(R.id.lay_pull_refresh);
		mRefreshText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
		mRefreshProgress = (ProgressBar) mRefreshView.findViewById(R.id.pull_to_refresh_progress);
		mRefreshView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				refresh();
			}
		});
		addFooterView(mRefreshView, null, false);

		setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 用户滑到底部时加载更多
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					refresh();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	private void refresh() {
		// 最后一页时页面会隐藏 lay_pull_refresh
		if (mRefreshing || mOnRefreshListener == null || mRefreshLayout.getVisibility() != View.VISIBLE) {
			return;
		}
		mRefreshing = true;
		mRefreshProgress.setVisibility(View.VISIBLE);
		mRefreshText.setText(R.string.pull_to_refresh_refreshing_label);
		mOnRefreshListener.onRefresh();
	}

	/**
	 * Ends the loading started by onRefresh, so the footer can load again.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mRefreshProgress.setVisibility(View.GONE);
		mRefreshText.setText(R.string.pull_to_refresh_tap_label);
	}
}
