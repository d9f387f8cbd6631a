/*
 * Base for a unit of data that goes through init, load, process and ready stages, with the stage
 * kept as an int from the state constants. prepare runs onInit on the calling thread and raises
 * the satellite's counter, then hands onLoad or onProcess to a ThreadsServer executor. Each worker
 * task posts a message when it ends, and the server's handler then calls callOnLoaded or
 * callOnReady on the handler's thread; these advance the state and start the next stage.
 * callOnReady wakes waitUntilReady callers and informs the satellite, which lowers its counter.
 */
package com.telronor.framework.datasatellite;

import android.util.Log;

import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.executors.PriorityTask;

import java.io.Serializable;

public abstract class DataObject implements Serializable {

	protected static final String TAG = "DataObject";

	/**
	 * The states follow this order. prepare, callOnLoaded and callOnReady only move forward
	 * through them; setState is the only way back.
	 */
	public static final int STATE_NOT_INITIALIZED = 0;
	public static final int STATE_INITIALIZING = 1;
	public static final int STATE_INITIALIZED = 2;
	public static final int STATE_LOAD = 3;
	public static final int STATE_LOADED = 4;
	public static final int STATE_PROCEED = 5;
	public static final int STATE_READY = 6;
	
	/**
	 * Values handed to each PriorityTask. The priority field is public and stays 0 until it is
	 * set.
	 */
	public static final int HIGH_PRIORITY = 10;
	public static final int MIDDLE_PRIORITY = 5;
	public static final int LOW_PRIORITY = 3;
	public static final int LOWER_PRIORITY = 1;
	
	
	protected Object contentObject;

	private int state = STATE_NOT_INITIALIZED;

	private boolean isObjectPreparing = false;
	
	public int priority;

	/**
	 * With needLoad false, init goes straight to processing. If needProcess is false as well,
	 * prepare starts no task and returns after init.
	 */
	private Boolean needLoad = true;

	private Boolean needProcess = true;

	/**
	 * Cleared by the task itself when its run ends; requireLoading refuses to start a load while
	 * this is set.
	 */
	public transient LoadTask loadTask = null;
	
	private transient ProcessTask processTask = null;

	/**
	 * Transient, like the two tasks and application, so after deserialization it is null until it
	 * is set again.
	 */
	protected transient Object readyLock = new Object();

	protected transient MMAFApplication application;

	public DataObject(MMAFApplication application) {
		this.application = application;
		state = STATE_NOT_INITIALIZED;
	}
	
	/**
	 * Push DataObject task to load/process&communication thread.
	 */
	public Object prepare() {
		
		// Only a prepare made in state NOT_INITIALIZED runs onInit and raises the satellite's
		// counter; callOnReady lowers the counter again.
		if (requireInitializing()) {
			application.getDataSatellite().incrementObjectCounter();
			contentObject = onInit(); 
			state = STATE_INITIALIZED;
		}
		// Processing is reached here when the state is already LOADED, or INITIALIZED with
		// needLoad false.
		if (requireLoading()) {
			state = STATE_LOAD;
			startLoad();
		} else if (requireProcess()) {
			state = STATE_PROCEED;
			startProcess();
		}
		// Returned right after the task is queued, so loading or processing may still be in
		// progress.
		return contentObject;
	}

	public abstract Object onInit();
	
	public void startLoad() {
		loadTask = new LoadTask(priority);
		getThreadsServer().runLoadTask(loadTask);
	}
	
	private void startProcess() {
		processTask = new ProcessTask(priority);
		getThreadsServer().runProcessTask(processTask);
	}
	
	public void waitUntilReady() {
		synchronized (readyLock) {
			while (state != STATE_READY) {
				try {
					readyLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates new load task within this data object
	 */
	public LoadTask createNewLoadTask() {
		// Unlike startLoad, this only creates the task; the caller must submit it to a
		// ThreadsServer executor itself.
		loadTask = new LoadTask(priority);
		return loadTask;
	}
	
	private class LoadTask extends PriorityTask {
		
		boolean messageSent = false;
		
		LoadTask(int priority) {
			super(priority);
		}
		
		@Override
		public void run() {
			try {
				// If onLoad throws, LOADED is still posted once, so a failed load moves on like a
				// successful one; messageSent stops the finally block from posting a second
				// message.
				DataObject.this.onLoad();
			} catch(Throwable t) {
				Log.i(TAG, "Load: "+ DataObject.this.getClass().getName() + " : " + t);
				
				DataObject.this.postMessage(ThreadsServer.MESSAGE_OBJECT_LOADED);
				DataObject.this.loadTask = null;
				messageSent = true;
				return;
			}
			finally {
				DataObject.this.loadTask = null;
				if(!messageSent) {
					DataObject.this.postMessage(ThreadsServer.MESSAGE_OBJECT_LOADED);
				}
			}
		}
		
	}
	
	public abstract void onLoad();
	
	public void callOnLoaded() {
		// The message is ignored unless the object is in LOAD, so a stray or repeated LOADED
		// message has no effect.
		if(this.getState() == DataObject.STATE_LOAD) {
			try {
				onLoaded();
				this.state = STATE_LOADED;
			} catch(Throwable t) {
				Log.i(TAG, "Loaded"+ this.getClass().getName());
				this.state = STATE_LOADED;
			}
			finally {				
				// Also reached when onLoaded throws. The state is then LOADED too, so processing
				// and callOnReady go ahead as after a load that failed.
				if (requireProcess()) {					
					this.state = STATE_PROCEED;
					startProcess();				
				}
                else 
                    callOnReady();
			}
		}
	}

	private class ProcessTask extends PriorityTask {
		
		boolean messageSent = false;
		
		ProcessTask(int priority) {
			super(priority);
		}
		
		@Override
		public void run() {
			try {
				DataObject.this.onProcess();
			} catch(Throwable t) {
				Log.i(TAG, "Process: "+ DataObject.this.getClass().getName() + " : " + t);
				DataObject.this.postMessage(ThreadsServer.MESSAGE_OBJECT_READY);
				DataObject.this.processTask = null;
				messageSent = true;
				return;
			}
			finally {
				DataObject.this.processTask = null;
				if(!messageSent) {
					DataObject.this.postMessage(ThreadsServer.MESSAGE_OBJECT_READY);
				}
			}
		}
		
	}
	
	public abstract void onLoaded();

	public abstract void onProcess();

	public void callOnReady() {
		// Also runs when needProcess is false, in which case it is called straight from
		// callOnLoaded with the state at LOADED.
		if(this.getState() == STATE_PROCEED || this.needProcess == false) {
			try {
				// If onReady throws, the state is left as it was and waiters stay blocked, but
				// finally still informs the satellite, so the counter drops.
				onReady();
				this.state = STATE_READY;
				synchronized (readyLock) {
					readyLock.notifyAll();
				}
			}
			finally {
				application.getDataSatellite().informDataObjectReady(this);
			}
		}
	}
	
	public abstract void onReady();

	public void recycle() {
	}
	
	public static class Key implements Serializable {
		
	}

	public ThreadsServer getThreadsServer() {
		return ThreadsServer.getInstance();
	}

	private void postMessage(int messageID) {
		if (getThreadsServer() != null)
			getThreadsServer().postMessage(this, messageID);
	}
	
	public int getPriority() {
		return priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}

	private boolean requireInitializing() {
		return state == STATE_NOT_INITIALIZED;
	}

	private boolean requireLoading() {
		return state ==STATE_INITIALIZED && loadTask == null && needLoad;
	}

	private boolean requireProcess() {
		// Example: with needLoad false, needProcess true, state INITIALIZED and no process task,
		// this is true; in state LOAD it is false.
		return (state == STATE_LOADED || (state == STATE_INITIALIZED && !needLoad)) && processTask == null && this.needProcess;
	}
	
	public Object getContentObject() {
		return contentObject;
	}

	public Boolean getNeedProcess() {
		return needProcess;
	}

	public void setNeedProcess(Boolean needProcess) {
		this.needProcess = needProcess;
	}

	public Boolean getNeedLoad() {
		return needLoad;
	}

	public void setNeedLoad(Boolean needLoad) {
		this.needLoad = needLoad;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public int getState() {		
	    return state;
	}
}
