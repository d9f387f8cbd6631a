/*
 * Thread pool whose work queue is a PriorityBlockingQueue ordered by PriorityTaskComparator, so
 * waiting tasks leave in order of priority rather than arrival. Each submit overload wraps its
 * task through newTaskFor into a PriorityWorkerTask, which takes its priority from Important or
 * defaults to 1. It then hands that task to execute. Every constructor fixes a 60-second idle
 * timeout and an initial queue capacity of 11.
 */
package com.telronor.framework.executors;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityTaskExecutor extends ThreadPoolExecutor {
	private static int N_CPU = Runtime.getRuntime().availableProcessors();
	private static int MIN_THREADS = 5;
	private static int MAX_THREADS = 5;

	public PriorityTaskExecutor() {
		// The queue is unbounded, so ThreadPoolExecutor starts threads beyond the core count only
		// when an offer fails, which a PriorityBlockingQueue does not do; the pool therefore grows
		// to minThreads and stays there.
		super(MIN_THREADS, MAX_THREADS, 60, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(11,
						new PriorityTaskComparator()));
	}

	public PriorityTaskExecutor(int minThreads, int maxThreads) {
		super(minThreads, maxThreads, 60, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(11,
						new PriorityTaskComparator()));
	}

	public PriorityTaskExecutor(ThreadFactory threadFactory, int minThreads,
			int maxThreads) {
		super(minThreads, maxThreads, 60, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(11,
						new PriorityTaskComparator()), threadFactory);
	}

	/**
	 * 
	 * @param handler
	 *            传入拒绝时的handler。
	 */
	public PriorityTaskExecutor(RejectedExecutionHandler handler, int minThreads,
			int maxThreads) {
		super(minThreads, maxThreads, 60, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(11,
						new PriorityTaskComparator()), handler);
	}

	public PriorityTaskExecutor(ThreadFactory threadFactory,
			RejectedExecutionHandler handler, int minThreads, int maxThreads) {
		super(minThreads, maxThreads, 60, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(11,
						new PriorityTaskComparator()), threadFactory, handler);
	}

	/**
	 * Same steps as the inherited submit, but going through this class's newTaskFor means the
	 * queued object is a PriorityWorkerTask the comparator can cast.
	 */
	@Override
	public Future<?> submit(Runnable command) {
		if (command == null)
			throw new NullPointerException();
		FutureTask<Void> ftask = newTaskFor(command, null);
		execute(ftask);
		return ftask;
	}

	@Override
	public <T> Future<T> submit(Runnable command, T result) {
		if (command == null)
			throw new NullPointerException();
		FutureTask<T> ftask = newTaskFor(command, result);
		execute(ftask);
		return ftask;
	}

	@Override
	public <T> Future<T> submit(Callable<T> task) {
		if (task == null)
			throw new NullPointerException();
		FutureTask<T> ftask = newTaskFor(task);
		execute(ftask);
		return ftask;
	}

	/**
	 * Example: a PriorityTaskWithResult built with 3 becomes a PriorityWorkerTask of priority 3
	 * and leaves the queue before any plain Callable, which gets 1. Equal priorities leave in no
	 * guaranteed order, since PriorityBlockingQueue does not keep insertion order.
	 */
	public <T> FutureTask<T> newTaskFor(Callable<T> callable) {
		return callable instanceof Important ? new PriorityWorkerTask<T>(
				((Important) callable).getPriority(), callable)
				: new PriorityWorkerTask<T>(1, callable);
	}

	/**
	 * Runnable version of the same rule; value is what the Future's get returns after a normal
	 * run.
	 */
	public <T> FutureTask<T> newTaskFor(Runnable runnable, T value) {
		return runnable instanceof Important ? new PriorityWorkerTask<T>(
				((Important) runnable).getPriority(), runnable, value)
				: new PriorityWorkerTask<T>(1, runnable, value);
	}
}
