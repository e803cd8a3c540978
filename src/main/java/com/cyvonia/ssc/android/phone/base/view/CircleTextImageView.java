/*
 * Draws an ImageView as a circle. With a drawable, it clips the normal image drawing to the
 * largest centred circle; without one, it fills that circle and centres the text on it. The
 * setters change the paints or the text and call invalidate, so the next onDraw picks up the
 * change.
 */
package com.cyvonia.ssc.android.phone.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：有图片时显示圆形图片，否则在填充色的圆上显示文字(如姓名后两个字)
 */
public class CircleTextImageView extends ImageView {

	private String mText = "";
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();

	public CircleTextImageView(Context context) {
		this(context, null);
	}

	public CircleTextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFillPaint.setColor(Color.parseColor("#00A1E9"));
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		// Null becomes an empty string, so onDraw can call length() without a null check.
		mText = text == null ? "" : text;
		invalidate();
	}

	public void setTextColor(int color) {
		mTextPaint.setColor(color);
		invalidate();
	}

	public void setFillColor(int color) {
		mFillPaint.setColor(color);
		invalidate();
	}

	public void setFillColorResource(int colorRes) {
		setFillColor(getResources().getColor(colorRes));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Using the smaller half-dimension keeps the circle inside the view; a 100x80 view gives
		// radius 40 centred at (50, 40).
		float radius = Math.min(cx, cy);
		if (getDrawable() != null) {
			mClipPath.reset();
			mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(mClipPath);
			super.onDraw(canvas);
			canvas.restore();
			return;
		}
		canvas.drawCircle(cx, cy, radius, mFillPaint);
		if (mText.length() > 0) {
			// The text size scales with the circle; for example, radius 40 gives 28 px.
			mTextPaint.setTextSize(radius * 0.7f);
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			// Ascent is negative, so subtracting half of ascent plus descent lowers the baseline
			// until the glyphs sit centred on cy.
			canvas.drawText(mText, cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
		}
	}
}
