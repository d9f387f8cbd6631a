/*
 * Runnable carrying a priority, 1 unless given to the constructor; its run method does nothing.
 */
package com.telronor.framework.executors;

public class PriorityTask implements Runnable, Important {
	int priority = 1;

	public PriorityTask() {
		this(1);
	}

	public PriorityTask(int priority) {
		this.priority = priority;

	}

	@Override
	public void run() {

	}

	@Override
	public int getPriority() {
		return priority;
	}
}
