/*
 * Lets a row slide its top child left to reveal the first child lying behind it, then snaps the
 * row open or shut on release. Each touch goes through trackTouch, from either
 * onInterceptTouchEvent or onTouchEvent. A horizontal move past the touch slop starts a drag, and
 * the layout then intercepts the gesture; a release past half the hidden width opens the row,
 * otherwise it closes. A tap without a drag closes an open row, or is passed on as the parent
 * AdapterView's item click. open reports to OnOpenListener so a list can close its other rows.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.swipelay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * 左滑显示底层按钮的布局。第一个子控件为底层(靠右放置,如删除按钮),最后一个子控件为表层。
 * 表层未滑动时的点击交给所在列表的条目点击处理。
 */
public class SwipeLayout extends FrameLayout {

	/**
	 * When false, both touch handlers step aside and the row behaves as a plain FrameLayout.
	 */
	private boolean swipeEnabled = true;
	private boolean isOpen = false;
	private boolean dragging = false;
	/**
	 * downX and downY are the touch-down point; startX is the surface's translation at that
	 * moment, so a drag on an open row continues from its open offset.
	 */
	private float downX, downY, startX;
	private final int touchSlop;
	private OnOpenListener onOpenListener;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The bottom view stays hidden until a drag or open shows it, so it never peeks out behind
		// a closed surface.
		getBottomView().setVisibility(INVISIBLE);
	}

	private View getBottomView() {
		return getChildAt(0);
	}

	private View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
		if (!enabled) {
			// Disabling snaps the row shut without animation, so a disabled row is never left
			// open.
			close(false);
		}
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public void open() {
		getBottomView().setVisibility(VISIBLE);
		// Slides left by exactly the bottom view's width, which uncovers the whole button.
		getSurfaceView().animate().translationX(-getBottomView().getWidth()).setDuration(200);
		isOpen = true;
		if (onOpenListener != null) {
			onOpenListener.onOpen(this);
		}
	}

	public void close(boolean smooth) {
		isOpen = false;
		final View bottom = getBottomView();
		if (smooth) {
			getSurfaceView().animate().translationX(0).setDuration(200).withEndAction(new Runnable() {
				@Override
				public void run() {
					// Re-checked when the slide ends because open may have run during the 200 ms
					// animation; hiding the view then would blank the button of a row that was
					// just reopened.
					if (!isOpen) {
						bottom.setVisibility(INVISIBLE);
					}
				}
			});
		} else {
			// Without this, a still-running open animation would keep setting the translation
			// after the jump to 0.
			getSurfaceView().animate().cancel();
			getSurfaceView().setTranslationX(0);
			bottom.setVisibility(INVISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!swipeEnabled) {
			return false;
		}
		trackTouch(ev);
		// Children keep receiving the touch until a drag starts; from then on the layout takes
		// over the gesture.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeEnabled) {
			return super.onTouchEvent(ev);
		}
		trackTouch(ev);
		// 未拖动的点击:打开时收起,否则当作列表条目点击
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && !dragging) {
			if (isOpen) {
				close(true);
			} else {
				performAdapterViewItemClick();
			}
		}
		return true;
	}

	private void trackTouch(MotionEvent ev) {
		View surface = getSurfaceView();
		int distance = getBottomView().getWidth();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				startX = surface.getTranslationX();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				// A drag starts only when horizontal travel exceeds both the touch slop and the
				// vertical travel, so vertical list scrolling still works.
				if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					dragging = true;
					// Stops the parent list from taking over the rest of the gesture for its own
					// scroll.
					getParent().requestDisallowInterceptTouchEvent(true);
					getBottomView().setVisibility(VISIBLE);
				}
				if (dragging) {
					// Clamped to the range from -distance to 0. With a 200 px button, startX 0 and
					// dx -250, the translation stops at -200; dx +40 stays at 0.
					surface.setTranslationX(Math.max(-distance, Math.min(0, startX + dx)));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					// The halfway point decides: with distance 200, a release at -120 opens and
					// one at -80 closes. A cancelled drag is decided the same way.
					if (surface.getTranslationX() < -distance / 2f) {
						open();
					} else {
						close(true);
					}
				}
				break;
		}
	}

	private void performAdapterViewItemClick() {
		ViewParent parent = getParent();
		if (parent instanceof AdapterView) {
			AdapterView<?> view = (AdapterView<?>) parent;
			// INVALID_POSITION comes back when the row is not bound to an adapter position, and
			// then no click is sent.
			int position = view.getPositionForView(this);
			if (position != AdapterView.INVALID_POSITION) {
				view.performItemClick(this, position, view.getItemIdAtPosition(position));
			}
		}
	}

	/**
	 * 打开回调,列表用它收起其他已打开的条目
	 */
	public interface OnOpenListener {
		void onOpen(SwipeLayout layout);
	}
}
