/*
 * Serializable holder that pairs a verification code with an enable time.
 */
package com.cyvonia.ssc.android.phone.home.bean;

import java.io.Serializable;

public class VerCode implements Serializable{

	public String verCode;
	public int enableTime; 

}
