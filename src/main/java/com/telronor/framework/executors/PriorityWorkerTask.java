/*
 * FutureTask that keeps a fixed priority so the executor's queue can order it against other tasks.
 */
package com.telronor.framework.executors;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

class PriorityWorkerTask<T> extends FutureTask<T> implements
		Comparable<PriorityWorkerTask<T>> {
	private final int priority;

	public PriorityWorkerTask(int priority, Callable<T> tCallable) {
		super(tCallable);
		this.priority = priority;
	}

	public PriorityWorkerTask(int priority, Runnable runnable, T result) {
		super(runnable, result);
		this.priority = priority;
	}

	// Higher priority values sort first
	@Override
	public int compareTo(PriorityWorkerTask<T> o) {
		// Example: this 5 and other 1 give diff -4, result -1, so this task sorts before the
		// other.
		long diff = o.priority - this.priority;
		return 0L == diff ? 0 : 0L > diff ? -1 : 1;
	}
}
