/*
 * A ListView with a pull-to-refresh header that is hidden by a negative top padding and revealed
 * as the user drags down from the top row. onTouchEvent turns the drag distance into a state, and
 * setState updates the arrow, progress bar, tip text and padding to match. Releasing past the
 * header's height calls the listener's onRefresh. The header then stays open until
 * onRefreshComplete is called.
 */
package com.meldatro.andr.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldatro.doctor.andr.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表：页眉 pulllist_head 作为 header 加入，所以条目位置从 1 开始
 */
public class RTPullListView extends ListView {
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与页眉露出距离之比
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headHeight;
	/**
	 * This starts at -1, which matches no state, so the first setState(DONE) in init passes the
	 * same-state check and really hides the header.
	 */
	private int state = -1;
	private boolean tracking;
	private float startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public RTPullListView(Context context) {
		super(context);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.pulllist_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// The header is measured with unspecified specs before any layout, so headHeight is its
		// natural height, and that height sizes both the hidden padding and the release threshold.
		headView.measure(unspecified, unspecified);
		headHeight = headView.getMeasuredHeight();
		addHeaderView(headView, null, false);
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** 刷新完成：页眉收起，记下更新时间 */
	public void onRefreshComplete() {
		setState(DONE);
		// Callers must call this when their refresh ends, because until then the state stays
		// REFRESHING and onTouchEvent ignores every further pull.
		lastUpdatedTextView.setText("最近更新: "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/** 滚到最后一行 */
	public void setSelectionfoot() {
		// getCount includes the header row, so on an empty list this selects the header at
		// position 0.
		setSelection(getCount() - 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a touch that starts with the header row in view can pull.
			tracking = getFirstVisiblePosition() == 0;
			startY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that scrolls the list back to the top starts tracking here, with the finger's
			// current y as its origin, so the pull grows from zero instead of jumping.
			if (!tracking && getFirstVisiblePosition() == 0) {
				tracking = true;
				startY = y;
			}
			if (tracking && state != REFRESHING) {
				// The header moves one pixel for every RATIO pixels dragged. With a header 60
				// high, a 150-pixel drag pulls 50, giving PULL_TO_REFRESH with padding -10. A
				// 180-pixel drag pulls 60, giving RELEASE_TO_REFRESH with padding 0.
				int pull = (int) (y - startY) / RATIO;
				if (pull > 0) {
					setState(pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, pull - headHeight, 0, 0);
					setSelection(0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			// Lifting past the threshold starts the refresh; lifting short of it only hides the
			// header.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (refreshListener != null)
					refreshListener.onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		// Repeated moves within one state skip the view updates. Padding during PULL and RELEASE
		// is set by onTouchEvent, not here.
		if (state == newState)
			return;
		state = newState;
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		arrowImageView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		if (state == RELEASE_TO_REFRESH)
			tipsTextView.setText(R.string.release_to_refresh);
		else if (state == REFRESHING)
			tipsTextView.setText(R.string.refreshing);
		else
			tipsTextView.setText(R.string.pull_to_refresh);
		if (state == DONE)
			headView.setPadding(0, -headHeight, 0, 0);
		else if (state == REFRESHING)
			headView.setPadding(0, 0, 0, 0);
	}
}
