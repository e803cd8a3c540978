/*
 * Wraps an input stream so each chunk read is counted, reported to a FileListener as progress and,
 * when a file is given, written into that file. byteRead starts at the bytes already saved, so
 * progress counts against the whole file and not only this stream. setCancel makes the next chunk
 * read close the stream and file and throw InterruptedIOException. Reaching end of stream closes
 * the file.
 */
package com.cyvonia.ssc.android.phone.utils.transfer.bean;

import com.cyvonia.ssc.android.phone.utils.transfer.listener.FileListener;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;

public class MyInputStream extends FilterInputStream {
	private int byteRead = 0; // 当前上传过的字节数，不能重新赋值，断点续传的时候上传进度要加上上次上传的字节数
	private FileListener ossCallback;
	private volatile boolean cancel = false;
	private int totalSize = 0; // 图片总字节数
	private RandomAccessFile raf;
	private boolean start = true;
	private File file;

	public MyInputStream(InputStream input, FileListener callback,
			int totalSize) {
		super(input);
		this.ossCallback = callback;
		this.totalSize = totalSize;
	}

	public MyInputStream(InputStream input, FileListener callback,
			int byteRead, int totalSize) {
		super(input);
		this.ossCallback = callback;
		this.totalSize = totalSize;
		this.byteRead = byteRead; // 上次上传过的字节数
	}

	public MyInputStream(InputStream input, FileListener callback,
			int byteRead, int totalSize, File file) {
		super(input);
		this.ossCallback = callback;
		this.totalSize = totalSize;
		this.byteRead = byteRead; // 上次上传过的字节数
		this.file = file;
		try {
			// Mode "rwd" creates the file if absent and writes content through to the device;
			// seeking to byteRead makes new bytes follow the part kept from an earlier run. If
			// opening fails, raf stays null and every chunk read throws.
			this.raf = new RandomAccessFile(file, "rwd");
			this.raf.seek(this.byteRead);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 读取单个字节，按0-255的int值返回
	 */
	@Override
	public int read() throws IOException {
		// Goes through the three-argument read so single bytes are also counted and saved; the
		// mask turns a signed byte such as -1 into 255.
		byte[] buf = new byte[1];
		int rc = read(buf, 0, 1);
		if (rc != -1) {
			rc = buf[0] & 0xFF;
		}
		return rc;
	}

	@Override
	public int read(byte[] bytes) throws IOException {
		// FilterInputStream forwards this to read(b, 0, length), so it also passes through the
		// counting override below.
		return super.read(bytes);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Cancel is checked before every chunk. The stream and the file are closed and the caller gets an
		// InterruptedIOException.
		if (cancel) {
			super.close();
			if (raf != null) {
				raf.close();
			}
			throw new InterruptedIOException();
		}
		if (raf == null && file != null) {
			throw new IOException("Cannot open file " + file);
		}
		int cur = super.read(b, off, len);
		if (cur != -1) { // 表示流未读完
			byteRead += cur;
			// 写文件
			if (raf != null) {
				this.raf.write(b, off, cur);
			}
			ossCallback.onProgress(byteRead, totalSize);
		} else {
			if (raf != null) {
				raf.close();
			}
		}
		return cur;
	}

	@Override
	public long skip(long byteCount) throws IOException {
		return super.skip(byteCount);
	}

	public void stop() {
		start = false;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

}
