/*
 * Serializable record of a transfer that is kept between runs. DownFile writes it with
 * ObjectOutputStream and reads it back to learn the total length of an unfinished download. It
 * also holds fields for a block-based upload: the upload id, current block, offset, block size and
 * a list of uploaded parts with their etags.
 */
package com.cyvonia.ssc.android.phone.utils.transfer.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Recorder implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier record files readable; an incompatible change makes
	 * readObject fail, and DownFile then restarts the download from zero.
	 */
	private static final long serialVersionUID = 5596030688002716705L;
	private String uploadId;
	private int currentBlock;
	private long offset;
	private long lastModify;
	private ArrayList<UploadPart> uploadParts;  //已上传的块文件
	private long maxLength;		//文件的字节数

	public int getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	private int blockSize;  //块文件大小

	public long getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(long maxLength) {
		this.maxLength = maxLength;
	}

	public Recorder() {
		// The parts list starts empty, not null.
		this.setUploadParts(new ArrayList<UploadPart>());
	}

	public String getUploadId() {
		return uploadId;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	public int getCurrentBlock() {
		return currentBlock;
	}

	public void setCurrentBlock(int currentBlock) {
		this.currentBlock = currentBlock;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getLastModify() {
		return lastModify;
	}

	public void setLastModify(long lastModify) {
		this.lastModify = lastModify;
	}

	public ArrayList<UploadPart> getUploadParts() {
		return uploadParts;
	}

	public void setUploadParts(ArrayList<UploadPart> uploadParts) {
		this.uploadParts = uploadParts;
	}

	public static class UploadPart implements Serializable{
		private static final long serialVersionUID = -4327817354032990900L;
		private int partNum; // 块文件号
		private String etag;

		public UploadPart(int partNum, String etag) {
			this.setPartNum(partNum);
			this.setEtag(etag);
		}

		public int getPartNum() {
			return partNum;
		}

		public void setPartNum(int partNum) {
			this.partNum = partNum;
		}

		public String getEtag() {
			return etag;
		}

		public void setEtag(String etag) {
			this.etag = etag;
		}

	}

}
