package com.garlerel.sortnetwork.base;

import android.content.Context;

import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.SpfCookieStroe;
import com.garlerel.sortnetwork.util.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the in-house network library: runs HttpTasks off the UI thread on a small thread
 * pool. A task with the single-task flag is dropped while another task with the same id is still
 * running. Also clears the stored cookies (logout, phone change).
 */
public class SortNetWork {

	private static final int THREADS = 4;

	private static ExecutorService pool;

	private static final ConcurrentHashMap<Integer, HttpTask> runningSingle = new ConcurrentHashMap<Integer, HttpTask>();

	private static synchronized ExecutorService pool() {
		if (pool == null) {
			final AtomicInteger count = new AtomicInteger();
			pool = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
					new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							Thread t = new Thread(r, "SortNetWork-" + count.incrementAndGet());
							t.setDaemon(true);
							return t;
						}
					});
		}
		return pool;
	}

	public static void addNetTask(final HttpTask task) {
		final boolean single = task.isSingleTask();
		if (single && runningSingle.putIfAbsent(task.getTaskId(), task) != null) {
			Logger.i("SortNetWork", "task " + task.getTaskId() + " is already running");
			return;
		}
		pool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					if (single) {
						runningSingle.remove(task.getTaskId(), task);
					}
				}
			}
		});
	}

	public static void cleanCookieInfo(Context context) {
		new SpfCookieStroe(context).clear();
	}

	/** Lets the worker threads go once the queued tasks are done; a new pool starts on demand. */
	public static synchronized void release() {
		if (pool != null) {
			pool.shutdown();
			pool = null;
		}
	}

	public static void shutdown() throws InterruptedException {
		ExecutorService p;
		synchronized (SortNetWork.class) {
			p = pool;
			pool = null;
		}
		if (p != null) {
			p.shutdown();
			p.awaitTermination(5, TimeUnit.SECONDS);
		}
	}
}
