package com.cyvonia.ssc.android.phone.home.exception;

/**
 * if phone has no sd card or sd card's status is not reachable,throw the Exception
 *
 */
public class SDNotMntException extends Exception{

	/**
	 * Fixed serial id keeps serialized instances of this class compatible with each other.
	 */
	private static final long serialVersionUID = -2415317225848323245L;

}
