// Stand-in for baoyz's PullRefreshLayout: support-v4's SwipeRefreshLayout under the library's names.
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullRefreshLayout extends SwipeRefreshLayout {

	public PullRefreshLayout(Context context) {
		super(context);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				listener.onRefresh();
			}
		});
	}

	/** Picks only the look of the spinner, which SwipeRefreshLayout draws in one style. */
	public void setRefreshStyle(int type) {
	}
}
