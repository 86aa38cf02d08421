package bratelin.api.upload;

import com.bratelin.tools.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds a single executor for upload tasks; shutdown discards it so getInstance can build a new
 * one.
 */
public class UploadQueue {
	private static final String TAG = "UploadQueue";
	/*
	 * Gets the number of available cores (not always the same as the maximum number of cores)
	 */
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	// Sets the amount of time an idle thread will wait for a task before terminating
	private static final int KEEP_ALIVE = 30;
	public static final int DEFAULT_POOL_SIZE = 5;//线程池默认大小
	// Sets the maximum threadpool size to 1024
	public static final int MAX_POOL_SIZE = 1024;//线程池最大上传数

	private int mThreadPoosSize  = DEFAULT_POOL_SIZE;

	private static UploadQueue INSTANCE = null;

	/**
	 * Static, so it is shared by every instance. shutdownNow drains it, so a rebuilt queue starts
	 * empty.
	 */
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>();

	/**
	 * An {@link java.util.concurrent.Executor} that can be used to execute tasks in parallel.
	 */
	private ThreadPoolExecutor mThreadPoolExecutor;

	/**
	 * Stays between 2 and 5 threads: 1 CPU gives 2, 4 CPUs give 3, 8 CPUs give 5.
	 */
	private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 5));

	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

	/**
	 * A {@link ThreadFactory} implementation to construct all the threads, naming them pretty-printed with an increasing sequence number
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		// Static factory, so thread numbering carries on across rebuilt instances.
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
		}
	};

	public UploadQueue() {
		LogUtil.d(TAG, "UploadQueue: MAXIMUM_POOL_SIZE=" + MAXIMUM_POOL_SIZE);
		LogUtil.d(TAG, "UploadQueue: CORE_POOL_SIZE=" + CORE_POOL_SIZE);
		LogUtil.d(TAG, "UploadQueue: CPU_COUNT=" + CPU_COUNT);
		LogUtil.d(TAG, "UploadQueue: KEEP_ALIVE=" + KEEP_ALIVE);
		// With an unbounded work queue the pool never grows past the core size, so extra tasks
		// wait in the queue.
		mThreadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, Integer.MAX_VALUE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

		mThreadPoolExecutor.allowCoreThreadTimeOut(true);
	}

	public void execute(Runnable r) {
		mThreadPoolExecutor.execute(r);
	}

	public static UploadQueue getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new UploadQueue();
		}
		return INSTANCE;
	}

	public int getmThreadPoosSize() {
		return mThreadPoosSize;
	}

	public void setmThreadPoosSize(int mThreadPoosSize) {
		this.mThreadPoosSize = mThreadPoosSize;
	}

	public void shutdown() {
		// Interrupts running tasks and drops queued ones. A shut-down executor rejects new work,
		// so INSTANCE is cleared for getInstance to rebuild it.
		mThreadPoolExecutor.shutdownNow();
		INSTANCE = null;
	}

	public BlockingQueue<Runnable> getUploadQueue() {
		return mThreadPoolExecutor.getQueue();
	}

}
