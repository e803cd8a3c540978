/*
 * Downloads an APK on a single worker thread started from onStartCommand and reports progress by
 * broadcast. A start intent carrying extra_is_stop, or a null intent, sets the volatile isStop
 * flag, which the read loop checks before each read; onDestroy sets it too. The worker calls
 * stopSelf once download returns.
 */
package com.cyvonia.ssc.android.phone.home.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，通过 "update_filter" 广播下载进度(0-100，大于100为下载失败)
 */
public class UpdateService extends Service {

	/**
	 * Sent on any exception; values 0 to 99 are progress and 100 means complete.
	 */
	private static final int PROGRESS_FAIL = 101;

	private volatile boolean isStop = false;
	private Thread downThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || intent.getBooleanExtra("extra_is_stop", false)) {
			isStop = true;
			stopSelf();
			return START_NOT_STICKY;
		}
		final String apkurl = intent.getStringExtra("apkurl");
		// While a download thread is alive, a new start is ignored, including its apkurl.
		if (downThread == null || !downThread.isAlive()) {
			isStop = false;
			downThread = new Thread(new Runnable() {
				@Override
				public void run() {
					download(apkurl);
					stopSelf();
				}
			});
			downThread.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		isStop = true;
		super.onDestroy();
	}

	/**
	 * 保存到 SD卡/jqssc/jqssc.apk，没有SD卡时保存到 files/jqssc.apk(安装时从这里读取)
	 */
	private void download(String apkurl) {
		File updateDir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(), "/jqssc/");
		} else {
			updateDir = getFilesDir();
		}
		File updateFile = new File(updateDir.getPath(), "jqssc.apk");
		HttpURLConnection conn = null;
		try {
			updateDir.mkdirs();
			conn = (HttpURLConnection) new URL(apkurl).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// getContentLength gives -1 when the length is unknown; progress then stays at 0 until
			// the final 100.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(updateFile);
			byte[] buffer = new byte[8192];
			long count = 0;
			int len;
			int lastProgress = -1;
			try {
				while (!isStop && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					count += len;
					// The long product avoids int overflow; for example, 1,048,576 of 4,194,304
					// bytes gives 25. Only changed values below 100 are sent, so 100 is kept for
					// the end.
					int progress = total > 0 ? (int) (count * 100 / total) : 0;
					if (progress != lastProgress && progress < 100) {
						lastProgress = progress;
						sendProgress(progress);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A stopped download sends neither 100 nor the failure code.
			if (!isStop) {
				sendProgress(100);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendProgress(PROGRESS_FAIL);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void sendProgress(int progress) {
		Intent intent = new Intent("update_filter");
		// setPackage limits the broadcast to this app, where HomeActivity's UpdateReceiver listens
		// on the same action.
		intent.setPackage(getPackageName());
		intent.putExtra("progress", progress);
		sendBroadcast(intent);
	}
}
