/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvonia.ssc.android.phone.home.util;

public class WeexCommonEventModule {
}
