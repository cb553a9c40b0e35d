package com.talriren.model;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The find tab's list: the same loading list under its own name.
 */
public class StyleListview extends LoadListView {

    public StyleListview(Context context) {
        super(context);
    }

    public StyleListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyleListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
