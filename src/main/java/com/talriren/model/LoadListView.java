/*
 * ListView that is its own scroll listener. onScroll records the index just past the last visible
 * row and the adapter's total, with the footer counted in both. onScrollStateChanged calls the
 * listener's onLoad once the list comes to rest with those two equal and no load running.
 * isLoading then blocks further calls until loadComplete clears it and hides the footer text, so
 * the owner must call loadComplete after every load, failed or not, or paging stops for good.
 */
package com.talriren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that asks its listener for more rows when it comes to rest with the last row
 * shown, with a loading footer until loadComplete().
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {
    private TextView loading;
    private ILoadListener iLoadListener;
    private boolean isLoading;
    private int lastVisibleItem;
    private int totalItemCount;

    public LoadListView(Context context) {
        super(context);
        initView(context);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // The text sits in a wrapper, so hiding it leaves a footer of no height.
        LinearLayout footer = new LinearLayout(context);
        loading = new TextView(context);
        loading.setText("加载中...");
        loading.setGravity(Gravity.CENTER);
        loading.setPadding(0, 20, 0, 20);
        loading.setVisibility(View.GONE);
        footer.addView(loading, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Non-selectable footer, so taps on it do not count as item clicks, yet it still counts in
        // totalItemCount.
        addFooterView(footer, null, false);
        // A list holds one scroll listener, so setting another on this list replaces this one and
        // ends paging.
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Worked example: with 8 rows plus the footer, first visible 5 and 4 visible give 9, equal
        // to the total of 9, so the footer is on screen.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE && !isLoading) {
            isLoading = true;
            loading.setVisibility(View.VISIBLE);
            // setInterface must come before the list can reach its end, or this call throws
            // NullPointerException.
            iLoadListener.onLoad();
        }
    }

    public void setInterface(ILoadListener iLoadListener) {
        this.iLoadListener = iLoadListener;
    }

    public void loadComplete() {
        isLoading = false;
        loading.setVisibility(View.GONE);
    }

    public interface ILoadListener {
        void onLoad();
    }
}
