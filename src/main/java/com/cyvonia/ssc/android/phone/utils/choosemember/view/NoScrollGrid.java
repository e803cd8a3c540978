/*
 * A GridView that measures itself tall enough for all its rows, so it can sit inside a scrolling
 * parent without scrolling itself.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView，按全部内容的高度显示
 */
public class NoScrollGrid extends GridView {

	public NoScrollGrid(Context context) {
		super(context);
	}

	public NoScrollGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets the grid measure every row. The value is shifted right by
		// two because the top two bits of a measure spec hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
