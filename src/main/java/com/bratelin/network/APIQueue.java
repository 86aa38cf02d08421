/*
 * Runs HTTP jobs on one shared pool of four threads whose waiting jobs sit in a priority queue.
 * execute wraps each Runnable in a Job carrying its priority and a number taken from a shared
 * counter. Job.compareTo decides which waiting job a free thread takes next.
 */
package com.bratelin.network;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The thread pool of the HTTP jobs (legacy API calls, downloads, uploads). A waiting job of higher
 * priority runs first; equal priorities run in the order given. After shutDown the next
 * getInstance makes a new pool.
 */
public class APIQueue {

	private static final int PRIORITY_NORMAL = 5;
	private static final int PRIORITY_LOW = 1;

	private static APIQueue instance;

	private final AtomicLong sequence = new AtomicLong();
	/**
	 * Core and maximum are both 4 and the queue has no bound, so no more than four jobs run at
	 * once; with core timeout allowed, threads idle for 30 seconds end.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
			new PriorityBlockingQueue<Runnable>());

	private APIQueue() {
		executor.allowCoreThreadTimeOut(true);
	}

	public static synchronized APIQueue getInstance() {
		if (instance == null) {
			instance = new APIQueue();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		execute(runnable, PRIORITY_NORMAL);
	}

	public void execute(Runnable runnable, int priority) {
		executor.execute(new Job(runnable, priority, sequence.getAndIncrement()));
	}

	public void executeLow(Runnable runnable) {
		execute(runnable, PRIORITY_LOW);
	}

	/**
	 * Clears the singleton only if it is still this pool, so a newer pool is kept; shutdownNow
	 * then interrupts running jobs and drops the queued ones.
	 */
	public void shutDown() {
		synchronized (APIQueue.class) {
			if (instance == this) {
				instance = null;
			}
		}
		executor.shutdownNow();
	}

	private static final class Job implements Runnable, Comparable<Job> {
		private final Runnable runnable;
		private final int priority;
		private final long order;

		Job(Runnable runnable, int priority, long order) {
			this.runnable = runnable;
			this.priority = priority;
			this.order = order;
		}

		@Override
		public void run() {
			runnable.run();
		}

		/**
		 * Higher priority sorts first, then the lower sequence number: A(5,0), B(1,1), C(5,2)
		 * waiting run as A, C, B.
		 */
		@Override
		public int compareTo(Job other) {
			if (priority != other.priority) {
				return priority > other.priority ? -1 : 1;
			}
			return order < other.order ? -1 : order > other.order ? 1 : 0;
		}
	}
}
