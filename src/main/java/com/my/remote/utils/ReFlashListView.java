/*
 * A ListView with a pull-down header and a load-more footer. Touch moves a state through NONE,
 * PULL, RELEASE and REFLASHING, and reflashViewByState sets the arrow, progress and text to match.
 * Releasing in RELEASE calls onReflash, and the header stays open until reflashComplete. Coming to
 * rest with the footer visible shows the loading row and calls onLoad once, until loadComplete.
 */
package com.my.remote.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.remote.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、滑到底部加载下一页的列表；头部占列表第0行
 */
public class ReFlashListView extends ListView implements AbsListView.OnScrollListener {
	private static final int NONE = 0;// 正常
	private static final int PULL = 1;// 下拉中
	private static final int RELEASE = 2;// 松开可刷新
	private static final int REFLASHING = 3;// 正在刷新
	private View header;
	private View load_layout;
	/**
	 * Measured once in the constructor; a top padding of minus this value hides the header above
	 * the list.
	 */
	private int headerHeight;
	private int firstVisibleItem;
	/**
	 * One past the last visible position, so it equals totalItemCount when the footer row is on
	 * screen.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Set only when the press starts with the header row at the top, so pulling from the middle of
	 * the list does nothing.
	 */
	private boolean isRemark;// 在顶部按下
	private boolean isLoading;
	private int startY;
	private int state;
	private IReflashListener iReflashListener;
	private ILoadListener iLoadListener;

	public ReFlashListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.header_layout, null);
		// measure(0, 0) uses unspecified specs, giving the header's natural height before any
		// layout.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		topPadding(-headerHeight);
		// Not selectable; as the first header it is position 0, which onTouchEvent checks.
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.footer_layout, null);
		load_layout = footer.findViewById(R.id.load_layout);
		load_layout.setVisibility(View.GONE);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public interface IReflashListener {
		void onReflash();
	}

	public interface ILoadListener {
		void onLoad();
	}

	public void setInterface(IReflashListener iReflashListener) {
		this.iReflashListener = iReflashListener;
	}

	public void setLoadInterface(ILoadListener iLoadListener) {
		this.iLoadListener = iLoadListener;
	}

	private void topPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count includes the header and footer: with 20 items the total is 22, and loading
		// starts when lastVisibleItem reaches 22.
		if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount && !isLoading) {
			isLoading = true;
			load_layout.setVisibility(View.VISIBLE);
			if (iLoadListener != null) {
				iLoadListener.onLoad();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstVisibleItem == 0) {
				isRemark = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRemark && state != REFLASHING) {
				int space = (int) ev.getY() - startY;
				// With a 60 px header, a 100 px pull is RELEASE (over 90), a 40 px pull is PULL,
				// and no movement or an upward move is NONE.
				state = space > headerHeight + 30 ? RELEASE : space > 0 ? PULL : NONE;
				reflashViewByState();
				if (state != NONE) {
					// The header follows the finger: at a space of 100 the padding is 40, so it
					// slides down past its own height.
					topPadding(space - headerHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRemark = false;
			// Lifting in RELEASE starts a refresh; lifting in PULL hides the header again.
			if (state == RELEASE) {
				state = REFLASHING;
				reflashViewByState();
				if (iReflashListener != null) {
					iReflashListener.onReflash();
				}
			} else if (state == PULL) {
				state = NONE;
				reflashViewByState();
			}
			break;
		}
		// Always passes the event on so normal list scrolling still works.
		return super.onTouchEvent(ev);
	}

	private void reflashViewByState() {
		TextView tip = (TextView) header.findViewById(R.id.tip);
		View arrow = header.findViewById(R.id.arrow);
		View progress = header.findViewById(R.id.progress);
		switch (state) {
		case NONE:
			topPadding(-headerHeight);
			break;
		case PULL:
			arrow.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			tip.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE:
			arrow.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			tip.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFLASHING:
			// Zero padding keeps the header fully shown while the refresh runs.
			topPadding(0);
			arrow.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			tip.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		}
	}

	/**
	 * 刷新完毕
	 */
	public void reflashComplete() {
		// Call after the data has been refreshed; NONE hides the header, and the time shown is
		// when this method ran.
		state = NONE;
		reflashViewByState();
		TextView lastupdate_time = (TextView) header.findViewById(R.id.lastupdate_time);
		lastupdate_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	/**
	 * 加载完毕
	 */
	public void loadComplete() {
		// Must be called after each onLoad, or no further load is triggered.
		isLoading = false;
		load_layout.setVisibility(View.GONE);
	}
}
