/*
 * Queues download tasks and runs them on a cached thread pool. addTask only queues a task. start
 * puts each queued task into the running map under the given id, hands it to the pool, and then
 * empties the queue. removeTask drops that id's entry. All three methods synchronize on the
 * instance, so queueing and starting never interleave.
 */
package com.cyvonia.ssc.android.phone.utils.transfer.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载任务控制：addTask 加入的任务由 start(threadId) 以该 id 登记并在工作线程中执行
 */
public class DownFileRunnableControl {
	private final ArrayList<DownFile> waitingTasks = new ArrayList<DownFile>();
	private final HashMap<String, DownFile> runningTasks = new HashMap<String, DownFile>();
	/**
	 * Threads are created as needed, so each started task begins at once with no fixed thread
	 * limit.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public synchronized void addTask(DownFile downFile) {
		waitingTasks.add(downFile);
	}

	/**
	 * DownFile 不提供 threadId，调用方先 setThreadID 再 addTask，随后以同一 id 调用 start
	 */
	public synchronized void start(String threadId) {
		for (DownFile downFile : waitingTasks) {
			runningTasks.put(threadId, downFile);
			executor.execute(downFile);
		}
		waitingTasks.clear();
	}

	public synchronized void removeTask(String threadId) {
		runningTasks.remove(threadId);
	}
}
