/*
 * The header is a TextView whose height follows the finger while the list is at its top, growing
 * by half of each drag. On release, a header taller than triggerHeight sets refreshing, stays at
 * triggerHeight and calls onRefresh. A shorter one collapses to 0. The footer text stays hidden
 * until setPullLoadEnable(true), and a tap on it loads more once, guarded by loading, until
 * stopLoadMore. refreshing, loading, headerHeight and refreshTime all feed setHeaderHeight, which
 * is the only place the header text is chosen. The stop calls hand their work to the main thread
 * through runOnMain.
 */
package com.garmenia.views.view;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down header that calls onRefresh when pulled far enough, and a footer
 * that calls onLoadMore when tapped while pull-load is enabled. stopRefresh, stopLoadMore and
 * setRefreshTime may be called from any thread.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private TextView headerText;
	private TextView footerText;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	private String refreshTime;
	/**
	 * -1 means no drag is being tracked.
	 */
	private float lastY = -1;
	private int headerHeight;
	private final int triggerHeight;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// padding is 12 dp in pixels and the trigger is five times that. At density 2.0, padding
		// is 24 px and the header must grow past 120 px to refresh.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		triggerHeight = padding * 5;

		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		// Height 0 keeps the header collapsed until a pull. setHeaderHeight later changes this
		// same LayoutParams.
		header.addView(headerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(padding, padding, padding, padding);
		footerText.setText("查看更多");
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	private void startLoadMore() {
		// The loading flag means repeated taps call onLoadMore only once until stopLoadMore clears
		// it. Without a listener, or with pull-load off, a tap does nothing.
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			footerText.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	public void stopRefresh() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				refreshing = false;
				// With refreshing already false, collapsing to 0 also puts the header text back to
				// the pull prompt.
				setHeaderHeight(0);
			}
		});
	}

	public void stopLoadMore() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				loading = false;
				footerText.setText("查看更多");
			}
		});
	}

	public void setRefreshTime(final String time) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				refreshTime = time;
				// Re-applying the current height rewrites the text with the new time without
				// moving the header.
				setHeaderHeight(headerHeight);
			}
		});
	}

	private void runOnMain(Runnable runnable) {
		// Views may only be changed on the main thread. Calls from other threads are posted to
		// this view's queue and run later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			post(runnable);
		}
	}

	/** Sizes the header and words it for its state. */
	private void setHeaderHeight(int height) {
		// Negative heights from upward drags clamp to 0.
		headerHeight = Math.max(height, 0);
		headerText.getLayoutParams().height = headerHeight;
		headerText.requestLayout();
		// Refreshing text wins. Otherwise the release prompt shows only when strictly above the
		// trigger: with a 120 px trigger, 121 shows it and 120 still shows the pull prompt.
		String state = refreshing ? "正在刷新..." : headerHeight > triggerHeight ? "松开刷新" : "下拉刷新";
		headerText.setText(refreshTime == null ? state : state + "\n最近更新: " + refreshTime);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// If no DOWN was seen, the first MOVE only sets the starting point, with a delta of 0.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pulls only when not refreshing, the first row is visible, and the header is already
			// open or the finger moves down. Returning true keeps the list from scrolling at the
			// same time.
			if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
				// A 100 px drag grows the header by 50 px. Moving back up shrinks it the same way.
				setHeaderHeight(headerHeight + (int) (deltaY / 2));
				return true;
			}
			break;
		// Every other action, UP and CANCEL included, ends the drag.
		default:
			lastY = -1;
			if (!refreshing && headerHeight > 0) {
				// Without a listener, even a long pull just collapses.
				if (headerHeight > triggerHeight && listener != null) {
					refreshing = true;
					setHeaderHeight(triggerHeight);
					listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Events not consumed above still reach ListView for normal scrolling and clicks.
		return super.onTouchEvent(ev);
	}
}
