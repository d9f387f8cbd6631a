package com.telronor.framework.utils;

import android.util.Log;

import java.util.ArrayList;

/**
 *
 * Class for execute tasks one-by-one. All tasks are executes on a worker thread.
 *
 * @see AmbushedTask
 *
 */
public class AmbushedTaskStackExecuter {

	/**
	 * Index 0 runs next. The worker removes a task before running it, so a running task is never
	 * in this list.
	 */
	private ArrayList<AmbushedTask> tasks = new ArrayList<AmbushedTask>();
	private boolean running = false;

	/** Thread, in which tasks are executes. **/
	private ExecuterTask executerTask = null;

	private AmbushedTask currentActiveTask = null;

	/** Lock for synchronize tasks. **/
	private Object taskLock = new Object();

	/** Name of executer, shown in log output. Use for debugging. **/
	public String name = "";

	/**
	 * Dismiss all tasks.
	 *
	 * @see AmbushedTask
	 */
	public synchronized void dismissAllTasks() {
		tasks.clear();

		if (currentActiveTask != null){

		}
	}

	/**
	 * Dismiss task.
	 *
	 * @param task - task for dismiss
	 * @see AmbushedTask
	 */
	public synchronized void dismissTask(AmbushedTask task) {
		tasks.remove(task);
	}

	/**
	 * Dismiss task by index in internal task list.
	 *
	 * @param i - index of task
	 * @see AmbushedTask
	 */
	public synchronized void dismissTask(int i) {
		tasks.remove(i);
	}

	/**
	 * Add task to the top.
	 *
	 * @param task - task for adding to executuer's stack.
	 * @see AmbushedTask
	 */
	public synchronized void addToTop(AmbushedTask task) {
		// Removing first keeps one entry per task, so adding it again moves it instead of queueing
		// it twice.
		tasks.remove(task);
		tasks.add(0, task);
	}

	/**
	 * Add task to the bottom..
	 *
	 * @param task - task for adding to executuer's stack.
	 * @see AmbushedTask
	 */
	public synchronized void addToBottom(AmbushedTask task) {
		tasks.remove(task);
		tasks.add(task);
	}

	/**
	 * Get current task by index.
	 *
	 * @param i - index of task.
	 *
	 * @return - task.
	 * @see AmbushedTask
	 */
	public synchronized AmbushedTask getTask(int i) {
		return tasks.get(i);
	}

	/**
	 * Get current tasks count.
	 *
	 * @return - tasks count.
	 * @see AmbushedTask
	 */
	public synchronized int getTasksCount() {
		return tasks.size();
	}

	/** Start executer tasks in new thread. **/
	public synchronized void startExecuter() {
		// Only one worker is started while executerTask is set, so repeated calls do nothing.
		if (executerTask == null) {
			executerTask = new ExecuterTask();
			running = true;
			executerTask.start();
		}
	}

	/** Force stop executer tasks. **/
	public synchronized void stopExecuter() {
		running = false;
		executerTask = null;
	}

	/** Check if any queued task is an instance of the given class. **/
	private synchronized boolean checkTasksOfClass(Class classtype) {
		boolean found = false;
		for (AmbushedTask task : tasks) {
			if (classtype.isInstance(task)) {
				found = true;
				break;
			}
		}

		return found;
	}

	/** Wait until no queued task of the given class is left. **/
	public void waitTasksOfClass(Class classtype) {
		synchronized (taskLock) {
			// Loops because the worker notifies after every finished task, not only tasks of this
			// class. A task already taken by the worker is not counted.
			while (checkTasksOfClass(classtype)) {
				try {
					taskLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Just wait, for no busy cycle. **/
	private synchronized void justWait() {
		try {
			// The 100 ms timeout stops an idle worker from spinning on an empty list.
			wait(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private class ExecuterTask extends Thread {

		public void run() {
			// Checked only between tasks, so a running task finishes before the loop ends. A worker
			// that was stopped ends there even when a new one has been started meanwhile.
			while (running && executerTask == this) {
				AmbushedTask ambushedTask = null;
				// Taken under the lock of the list's other users, so none changes it meanwhile.
				synchronized (AmbushedTaskStackExecuter.this) {
					if (tasks.size() > 0) {
						ambushedTask = tasks.get(0);
						// Removed before run(), so a task that adds itself again from run() stays
						// queued.
						dismissTask(ambushedTask);
					}
				}
				if (ambushedTask != null) {
					currentActiveTask = ambushedTask;

					Log.v("Application.AmbushedTaskStackExecuter", "" + name + " Starting task..." + currentActiveTask.getClass().getName());

					currentActiveTask.run();
					Log.v("Application.AmbushedTaskStackExecuter", "Task done.");
					currentActiveTask = null;

					synchronized (taskLock) {
						// Wakes waitTasksOfClass callers so they check the list again.
						taskLock.notifyAll();
					}
				} else {
					justWait();
				}
			}

			if (executerTask == this) {
				executerTask = null;
			}
		}
	}

}
