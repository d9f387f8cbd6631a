/*
 * Orders the executor's queue by casting both elements to PriorityWorkerTask, so every queued
 * element must be one.
 */
package com.telronor.framework.executors;

import java.util.Comparator;

class PriorityTaskComparator implements Comparator<Runnable> {
	@Override
	public int compare(Runnable runnable1, Runnable runnable2) {
		return ((PriorityWorkerTask) runnable1)
				.compareTo((PriorityWorkerTask) runnable2);
	}
}
