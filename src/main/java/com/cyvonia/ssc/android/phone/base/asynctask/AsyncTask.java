/*
 * Runs doInBackground on a daemon thread and posts the result to the main thread, where
 * onPostExecute runs unless the task was cancelled by then. execute queues on one shared single
 * thread, so such tasks run one at a time in order. cancel only sets a flag and may interrupt;
 * doInBackground must check isCancelled to stop early.
 */
package com.cyvonia.ssc.android.phone.base.asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步任务：doInBackground 在后台线程执行，onPostExecute 通过 Handler 在主线程执行
 * (android.os.AsyncTask 中本程序用到的部分)
 */
public abstract class AsyncTask<Params, Progress, Result> {

	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AsyncTask");
			thread.setDaemon(true);
			return thread;
		}
	};

	/** 并行执行的线程池 */
	public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(THREAD_FACTORY);

	/** execute 使用的串行执行器，任务逐个执行 */
	private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(THREAD_FACTORY);

	private volatile boolean cancelled = false;
	private Thread worker;

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	/**
	 * 取消后 isCancelled 返回 true，结果不再交给 onPostExecute
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		boolean wasCancelled = cancelled;
		cancelled = true;
		synchronized (this) {
			if (mayInterruptIfRunning && worker != null) {
				worker.interrupt();
			}
		}
		return !wasCancelled;
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(SERIAL_EXECUTOR, params);
	}

	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, final Params... params) {
		// Bound to the main looper whatever the calling thread, so onPostExecute always runs on
		// the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		exec.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (AsyncTask.this) {
					worker = Thread.currentThread();
				}
				final Result result;
				// If doInBackground throws, finally still clears worker, then the exception ends
				// this runnable before posting, so onPostExecute is skipped.
				try {
					result = doInBackground(params);
				} finally {
					synchronized (AsyncTask.this) {
						worker = null;
					}
					// Clears any interrupt left by cancel so the reused pool thread does not carry
					// it into the next task.
					Thread.interrupted();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isCancelled()) {
							onPostExecute(result);
						}
					}
				});
			}
		});
		return this;
	}
}
