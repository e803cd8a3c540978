/*
 * Holds an inclusive byte range and formats it as an HTTP Range header value for partial
 * downloads.
 */
package com.cyvonia.ssc.android.phone.utils.transfer.bean;

/**
 * HTTP 下载范围，两端都包含
 */
public class Range {
	private int start;
	private int end;

	public Range(int start, int end) {
		this.start = start;
		this.end = end;
	}

	/**
	 * Range 请求头的值，如 bytes=400-999
	 */
	@Override
	public String toString() {
		return "bytes=" + start + "-" + end;
	}
}
