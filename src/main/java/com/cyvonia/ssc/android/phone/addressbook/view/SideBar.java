/*
 * Draws the 27 index letters in equal vertical slots and reports touches: a drag maps the finger's
 * y to a slot, highlights it and calls the listener once per change, while setLightLetter moves
 * the highlight without calling the listener.
 */
package com.cyvonia.ssc.android.phone.addressbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的 # A-Z 字母索引条
 */
public class SideBar extends View {

	public static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/** 触摸字母变化时回调 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	private OnTouchingLetterChangedListener listener;
	private int choose = -1;// 当前高亮的字母
	private Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/** 列表滚动时高亮首个可见条目的字母 */
	public void setLightLetter(char letter) {
		int index = -1;
		for (int i = 0; i < LETTERS.length; i++) {
			// A letter not in the array, such as a digit, leaves index at -1 and clears the
			// highlight.
			if (LETTERS[i].charAt(0) == Character.toUpperCase(letter))
				index = i;
		}
		if (index != choose) {
			choose = index;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float singleHeight = (float) getHeight() / LETTERS.length;
		paint.setAntiAlias(true);
		// Text is 80% of the smaller of slot height and view width, so letters fit both ways.
		paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#00A1E9") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2;
			// Subtracting half of descent plus ascent centers each glyph on its slot's middle.
			float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With height 540, y 100 gives 100/540*27 = 5, the letter E; drags beyond the view give
		// out-of-range indexes, which are ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			break;
		default:
			setBackgroundColor(Color.parseColor("#22000000"));
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null)
					listener.onTouchingLetterChanged(LETTERS[index]);
				invalidate();
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming here, including moves and the final
		// up.
		return true;
	}
}
