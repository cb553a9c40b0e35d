/*
 * Lays out every item of a ListAdapter side by side in one scrollable row and passes taps to an
 * AdapterView.OnItemClickListener. setAdapter builds all item views at once into the inner
 * LinearLayout, and no views are recycled.
 */
package com.bigtotoro.widgets.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of the adapter's views. A tap on one calls the item click
 * listener with its position (parent null).
 */
public class HorizontalListView extends HorizontalScrollView {
    /**
     * This is the single direct child a HorizontalScrollView allows, and its default horizontal
     * orientation puts the items in a row.
     */
    private LinearLayout layout;
    private AdapterView.OnItemClickListener listener;

    public HorizontalListView(Context context) {
        super(context);
        initView(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        layout = new LinearLayout(context);
        addView(layout);
    }

    /**
     * Old children are cleared first, so a second call replaces the row instead of adding to it.
     * The adapter must not be null, and convertView is always passed as null, so every item view
     * is newly made.
     */
    public void setAdapter(ListAdapter adapter) {
        layout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final long id = adapter.getItemId(i);
            View child = adapter.getView(i, null, layout);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at tap time, so the listener may be set before or after
                    // setAdapter.
                    if (listener != null)
                        listener.onItemClick(null, v, position, id);
                }
            });
            layout.addView(child);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }
}
