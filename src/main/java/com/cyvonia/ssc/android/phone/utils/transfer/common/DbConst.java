/*
 * Integer status codes for file transfers, covering default, waiting, in progress, success,
 * failure and cancel, plus an MD5 check failure. Code comparing statuses relies on these exact
 * numbers; 11 is not assigned.
 */
package com.cyvonia.ssc.android.phone.utils.transfer.common;

/**
 * 此处放字段，把我们的状态值写死
 */
public class DbConst {
	
	public static final int FILE_UPLOAD_DEFAULT = 0; 	// 上传默认状态；
	public static final int FILE_UPLOAD_INPROGRESS = 1; // 上传中
	public static final int FILE_UPLOAD_SUCCESS = 2; 	// 上传成功
	public static final int FILE_UPLOAD_FAIL = 3; 		// 上传失败
	public static final int FILE_DOWNLOAD_SUCCESS = 4; 	// 下载成功
	public static final int FILE_NOT_DOWNLOAD = 5; 		// 未下载
	public static final int FILE_UPLOAD_WAITING = 6; 	// 等待上传
	public static final int FILE_UPLOAD_CANCEL = 7; 	// 上传取消
	public static final int FILE_DOWNLOAD_CANCEL = 8; 	// 下载取消
	public static final int FILE_DOWNLOAD_FAIL = 9; 	// 下载失败
	public static final int FILE_MD5_FAIL = 10; 		// 文件校验失败
	public static final int FILE_DOWNLOAD_INPROGRESS = 12;	// 下载中
	public static final int FILE_DOWNLOAD_WAITING = 13; 	// 等待下载
}
