/*
 * Callback contract for a swipeable list. It covers clicks on front and back views, the stages of
 * opening and closing a swipe, movement, list changes and row dismissals. onChangeSwipeMode
 * returns an int, so the listener can choose a mode per position.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.swipelistview;

public interface SwipeListViewListener {
	public void onClickFrontView(int position);
	public void onLongClickFrontView(int position);
	public void onClickBackView(int position);
	public int onChangeSwipeMode(int position);
	public void onOpened(int position, boolean toRight);
	public void onClosed(int position, boolean fromRight);
	public void onStartOpen(int position, int action, boolean right);
	public void onStartClose(int position, boolean right);
	public void onListChanged();
	public void onMove(int position, float x);
	public void onDismiss(int[] reverseSortedPositions);
}
