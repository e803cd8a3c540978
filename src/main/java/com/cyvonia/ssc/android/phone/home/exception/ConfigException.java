/*
 * Checked exception type carrying nothing beyond what Exception itself provides.
 */
package com.cyvonia.ssc.android.phone.home.exception;

public class ConfigException extends Exception {

}
