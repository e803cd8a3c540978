/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvonia.ssc.android.phone.account.hotreload;

public class HotReloadManager {
}
