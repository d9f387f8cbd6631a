/*
 * Process-wide singleton that runs DataObject work on priority executors and brings completion
 * back to one Handler thread. Load tasks go to a general executor or a separate NDK one, and
 * process tasks go to a third executor. When a task ends it posts LOADED or READY here with the
 * object attached, and handleMessage calls callOnLoaded or callOnReady.
 */
package com.telronor.framework.datasatellite;

import android.os.Handler;
import android.os.Message;

import com.telronor.framework.executors.PriorityTask;
import com.telronor.framework.executors.PriorityTaskExecutor;

public class ThreadsServer {
	
	private static ThreadsServer instance;
	
	protected static final String TAG = "ThreadsServer";
	
	protected static final int MESSAGE_OBJECT_LOADED = 0x0001;
	protected static final int MESSAGE_OBJECT_READY = 0x0002;
	
	private Handler threadsServerHandler;
	
	PriorityTaskExecutor loadingTaskExecutor = new PriorityTaskExecutor(5, 5);
	
	PriorityTaskExecutor loadingNDKTaskExecutor = new PriorityTaskExecutor(1,1);
	
	PriorityTaskExecutor processingTaskExecutor = new PriorityTaskExecutor(5, 5);
	
	private ThreadsServer() {
		setHandler();
	}
	
	public static ThreadsServer getInstance() {
		if(instance == null)
			instance = new ThreadsServer();
		return instance;
	}
	
	/**
	 * Submits the load task to the general loading executor, which is
	 * separate from the NDK loading executor.
	 * @param loadTask task to run
	 */
	public void runLoadTask(PriorityTask loadTask) {
		
		loadingTaskExecutor.submit(loadTask);
		
	}
	
	/**
	 * Submits the load task to the NDK loading executor.
	 * @param loadTask task to run
	 */
	public void runNDKLoadTask(PriorityTask loadTask) {
		
		loadingNDKTaskExecutor.submit(loadTask);
		
	}
	
	public void runProcessTask(PriorityTask processTask) {
		
		processingTaskExecutor.submit(processTask);
		
	}
	
	/**
	 * The object travels in msg.obj and handleMessage casts it back, so only DataObjects may be
	 * posted with these two codes.
	 */
	public void postMessage(DataObject dataObject, int messageID) {
		
		Message msg = threadsServerHandler.obtainMessage(messageID);
		msg.arg1 = 0;
		msg.arg2 = 0;
		msg.obj = dataObject;
		msg.sendToTarget();
	}
	
	protected boolean handleMessage(Message msg) {
		
		boolean handled = false;
		
		// Any other code is left unhandled and false is returned.
		switch(msg.what) {
		
		case MESSAGE_OBJECT_LOADED:
			((DataObject)msg.obj).callOnLoaded();
			handled = true;
			break;
			
		case MESSAGE_OBJECT_READY:
			((DataObject)msg.obj).callOnReady();
			handled = true;
			break;
		}
		
		return handled;
	}
	
	private void setHandler() {
		
		// Handler() binds to the looper of the thread running the constructor, which is the first
		// caller of getInstance; on a thread without a looper this throws.
		this.threadsServerHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				ThreadsServer.this.handleMessage(message);
			}
		};
	}
	
}
