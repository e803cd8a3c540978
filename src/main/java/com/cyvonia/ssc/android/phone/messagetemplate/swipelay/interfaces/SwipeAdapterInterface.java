/*
 * Contract for adapters to report a swipe layout resource id for each list position.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.swipelay.interfaces;

public interface SwipeAdapterInterface {
	public int getSwipeLayoutResourceId(int position);
}
