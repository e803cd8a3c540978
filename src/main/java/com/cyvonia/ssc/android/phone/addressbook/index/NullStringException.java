package com.cyvonia.ssc.android.phone.addressbook.index;

/**
 * Thrown by the find methods when the query is null or empty.
 */
public class NullStringException extends Exception {
	// can't be null string
}
