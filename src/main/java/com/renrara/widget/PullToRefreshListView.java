package com.renrara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrara.android.R;

/**
 * A list with a refresh header (layout pull_to_refresh_header) as its row 0, so data rows start
 * at position 1. Tapping the header, or pulling the list down past it and releasing, calls
 * OnRefreshListener.onRefresh once until onRefreshComplete is called.
 */
public class PullToRefreshListView extends ListView {

	/**
	 * Called when the list should reload its rows.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing = false;
	private boolean mReleaseToRefresh = false;
	private float mDownY;
	private final View mRefreshView;
	private final TextView mRefreshText;
	private final ProgressBar mRefreshProgress;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mRefreshText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
		mRefreshProgress = (ProgressBar) mRefreshView.findViewById(R.id.pull_to_refresh_progress);
		mRefreshView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				refresh();
			}
		});
		addHeaderView(mRefreshView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// 列表在顶部时下拉
				if (getFirstVisiblePosition() == 0 && ev.getY() > mDownY) {
					mReleaseToRefresh = ev.getY() - mDownY > mRefreshView.getHeight();
					mRefreshText.setText(mReleaseToRefresh ? R.string.pull_to_refresh_release_label
							: R.string.pull_to_refresh_pull_label);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mReleaseToRefresh) {
					mReleaseToRefresh = false;
					refresh();
				} else {
					mRefreshText.setText(R.string.pull_to_refresh_tap_label);
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void refresh() {
		if (mRefreshing || mOnRefreshListener == null) {
			return;
		}
		mRefreshing = true;
		mRefreshProgress.setVisibility(View.VISIBLE);
		mRefreshText.setText(R.string.pull_to_refresh_refreshing_label);
		mOnRefreshListener.onRefresh();
	}

	/**
	 * Ends the refresh started by onRefresh and resets the header text.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mRefreshProgress.setVisibility(View.GONE);
		mRefreshText.setText(R.string.pull_to_refresh_tap_label);
	}
}
