/*
 * Shared constants for file transfer: a timer interval, file type codes, an image count limit,
 * codes for where an image comes from, string keys for transfer fields, and user-facing message
 * text. TYPE_* and FILETYPE_* are two separate numberings: a picture is 0 in one and 2 in the
 * other, while video is 1 in both, so the two must not be mixed.
 */
package com.cyvonia.ssc.android.phone.utils.transfer.common;

/**
  * 文件传输相关常量类
  */
public class FileTransferConsts {

	/**
	 * 定时器间隔
	 */
	public static final int INTERVAL = 1000;
	/**
	 * 文件类型：图片
	 */
	public static final int TYPE_PIC = 0;
	/**
	 * 文件类型：视频
	 */
	public static final int TYPE_VIDEO = 1;
	
	/**
	 * 文件类型：图片
	 */
	public static final int FILETYPE_PIC = 2;
	/**
	 * 文件类型：视频
	 */
	public static final int FILETYPE_VIDEO = 1;
	/**
	 * 最大可选图片数量
	 */
	public static final int MAX_PHOTO_NUM = 9;
	/**
	 * 请求错误
	 */
	public static final int REQUEST_ERROR = 101;
	/**
	 * 转账图片来源：离开页面
	 */
	public static final int PIC_LEAVE = 0;
	/**
	 * 转账图片来源：问问题
	 */
	public static final int PIC_HELPLOG =1;

	/*首页发消息时刷新*/
	public static final int PIC_HOME = 999;
    /**
     * 转账图片来源：头像
     */
	public static final int PIC_USERAVATAR = 2;
	/**
	 * 转账图片来源：头像
	 */
	public static final int PIC_POORAVATAR = 3;

	/**
	 * Key strings for transfer fields; a value must be stored and read under the same string, so
	 * changing one breaks any lookup that still uses the old text.
	 */
	public static final String THREADID = "threadid";
	public static final String STATE = "state";
	public static final String FILEBEAN = "filebean";
	public static final String NAME = "name";
	public static final String LENGTH = "length";
	public static final String QUALITY = "quality";
	public static final String CUT = "cut";
	public static final String PATH = "path";
	public static final String HEADS = "heads";
	public static final String SIZE = "size";
	public static final String LIST = "list";
	public static final String EXTEND = "extend";
	public static final String MD5 = "md5";
	public static final String APPLY_TYPE = "applytype";
	public static final String APPLY_ID = "applyid";
	public static final String FILE_ID = "fileid";
	public static final String FUNCTION = "function";
	public static final String EDGE = "edge";
	public static final String URL = "url";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String ORI_NAME = "oriname";
	public static final String OSSID = "ossid";
	public static final String PERSONID = "personid";
	public static final String CREATE_TIME = "createtime";
	public static final String SPELL = "spell";
	public static final String FILE_PROGRESS = "file_progress";
	/**
	 * The constant name and its text differ: FILE_STATUS maps to "status", not "file_status".
	 */
	public static final String FILE_STATUS = "status";	// 文件状态
	public static final String TYPE = "type";
	/**
	 * 上传成功字符串
	 */
	public static final String UPLOAD_SUCCESS_STR = "上传成功";
	/**
	 * 上传失败字符串
	 */
	public static final String UPLOAD_FAIL_STR = "上传失败";
	/**
	 * 上传取消字符串
	 */
	public static final String UPLOAD_CANCEL_STR = "取消上传";
	
	/**
	 * toast前缀
	 */
	public static final String PREFIX_TOAST_MESSAGE = "文件";
	
	/**
	 * Left and right Chinese curly quotation marks, used as a matching pair.
	 */
	public static final String QUOTATION_MARKS_LEFT = "“";
	public static final String QUOTATION_MARKS_RIGHT = "”";

}
