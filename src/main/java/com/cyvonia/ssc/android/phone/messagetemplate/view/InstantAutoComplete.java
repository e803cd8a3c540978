/*
 * Makes an AutoCompleteTextView offer its candidates as soon as it gains focus: filtering is
 * allowed at any text length, and focus starts a filter pass over the current text.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 获得焦点即显示候选项的输入框(无需先输入字符),未设置候选项时即普通输入框
 */
public class InstantAutoComplete extends AutoCompleteTextView {

    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        // Always true, so even empty text is filtered and the whole candidate list can show.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Runs only when an adapter is set and the window is visible, so focus in a hidden window
        // does not start filtering.
        if (focused && getAdapter() != null && getWindowVisibility() == VISIBLE) {
            performFiltering(getText(), 0);
        }
    }
}
