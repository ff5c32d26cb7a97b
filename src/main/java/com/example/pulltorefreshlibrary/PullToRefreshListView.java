/*
 * The app's pull-to-refresh list, written from MyBookings' use of it: a ListView whose first row
 * (position 0, so MyBookings takes getPositionForView(...) - 1 as a booking's index) is a header that
 * is collapsed when idle. Pulling the list down from its top shows the header growing with the pull
 * ("Pull to refresh"); past the header's full height it says "Release to refresh", and releasing there
 * shows the spinner ("Loading...") and calls OnRefreshListener.onRefresh() once. Releasing earlier
 * collapses the header again, and so does onRefreshComplete().
 */
package com.example.pulltorefreshlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** PULL_TO_REFRESH is also the idle state, with the header collapsed. */
	private enum State { PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING }

	/** Used as the header's height when measuring it gives 0. */
	private static final int MIN_HEADER_DP = 60;

	private View header;
	private ImageView image;
	private ProgressBar spinner;
	private TextView text;
	private int headerHeight, headerPaddingTop, touchSlop;
	private State state;
	private OnRefreshListener onRefreshListener;
	/** tracking: the touch went down with the list at its top; pulling: the header follows it. */
	private boolean tracking, pulling;
	private float startY;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		header = LayoutInflater.from(context).inflate(R.layout.ptr_header, this, false);
		image = (ImageView) header.findViewById(R.id.ptr_id_image);
		spinner = (ProgressBar) header.findViewById(R.id.ptr_id_spinner);
		text = (TextView) header.findViewById(R.id.ptr_id_text);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setState(State.PULL_TO_REFRESH);

		// The full height, measured before the header is collapsed.
		headerPaddingTop = header.getPaddingTop();
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(unspecified, unspecified);
		headerHeight = header.getMeasuredHeight();
		if (headerHeight <= 0)
			headerHeight = (int) (MIN_HEADER_DP * getResources().getDisplayMetrics().density + 0.5f);

		setHeaderShown(0);
		// Added now, before any setAdapter; not selectable, so taps on it do nothing.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** Ends a refresh (or a pull): the header goes back to collapsed and idle. */
	public void onRefreshComplete() {
		tracking = pulling = false;
		setState(State.PULL_TO_REFRESH);
		setHeaderShown(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A pull that starts on a row's button is taken from the button once it passes the slop.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			startTracking(ev);
		else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && tracking && ev.getY() - startY > touchSlop)
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTracking(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			float pull = ev.getY() - startY;
			if (!pulling && tracking && pull > touchSlop && isAtTop()) {
				pulling = true;
				// The list itself neither scrolls nor clicks for the rest of this touch.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (pulling) {
				int shown = Math.max(0, (int) (pull / 2));
				setHeaderShown(shown);
				State next = shown >= headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
				if (next != state)
					setState(next);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (pulling) {
				pulling = false;
				if (state == State.RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP)
					refresh();
				else
					onRefreshComplete();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startTracking(MotionEvent ev) {
		startY = ev.getY();
		pulling = false;
		tracking = state != State.REFRESHING && isAtTop();
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private void refresh() {
		setState(State.REFRESHING);
		setHeaderShown(headerHeight);
		if (onRefreshListener != null)
			onRefreshListener.onRefresh();
	}

	/** Shows the bottom {@code shown} pixels of the header; 0 collapses it. */
	private void setHeaderShown(int shown) {
		header.setPadding(header.getPaddingLeft(), headerPaddingTop + shown - headerHeight,
				header.getPaddingRight(), header.getPaddingBottom());
	}

	private void setState(State s) {
		state = s;
		text.setText(s == State.REFRESHING ? R.string.ptr_refreshing
				: s == State.RELEASE_TO_REFRESH ? R.string.ptr_release_to_refresh : R.string.ptr_pull_to_refresh);
		spinner.setVisibility(s == State.REFRESHING ? View.VISIBLE : View.GONE);
		image.setVisibility(s == State.REFRESHING ? View.GONE : View.VISIBLE);
		image.setRotation(s == State.RELEASE_TO_REFRESH ? 180 : 0);
	}
}
