/*
 * Application base that owns the DataSatellite, tracks the framework's live activities and the one
 * on top, and runs a quiet-period timer over the satellite's object counter. Activities register
 * through addActivityToStack and setActivityOnTop; clearActivityStack finishes them all, and
 * killApp ends the process. A thread that needs every pending data object finished blocks in
 * waitObjectCounter until the satellite calls notifyObjectCounter when its counter reaches zero.
 * Subclasses supply the satellite, the update start, serialization and the no-network dialogs.
 */
package com.telronor.framework.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telronor.framework.datasatellite.DataSatellite;
import com.telronor.framework.loaders.DataLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class MMAFApplication extends Application {

	public static MMAFApplication appContext = null;

	/**
	 * Read by waitObjectCounter and by the counter timer with no null check, so it must be
	 * assigned before either of them runs.
	 */
	protected DataSatellite dataSatellite;
	
	ReschedulableTimer counterTimer;
	
	CounterRunnable counterTask;
	
	private static final int TIMER_DELAY = 5000;

	/**
	 * Monitor shared by waitObjectCounter and notifyObjectCounter. The wait loop checks the
	 * counter again after each wake, so a notify while the counter is above zero only makes the
	 * waiters wait again.
	 */
	private Object counterLock = new Object();

	private Boolean needUpdate = false;
	
	private boolean needKill = false;

	private List<Activity> mmafActivityStack = new ArrayList<Activity>();

	/**
	 * Handler() binds to the looper of the thread that builds the application; postMessage and
	 * getDataLoader both route through this handler.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MMAFApplication.this.handleMessage(msg);
		}
	};
	
	Activity currentActivity = null;
	
	abstract protected DataSatellite createDataSatellite();
	
	/**
	 * Sends a message that carries only its what code; subclasses act on it by overriding
	 * handleMessage.
	 */
	public void postMessage(int messageID) {
		Message msg = handler.obtainMessage(messageID);
		msg.arg1 = 0;
		msg.arg2 = 0;
		msg.obj = null;
		msg.sendToTarget();
	}

	/**
	 * The base version matches no codes and returns false; overriding classes return true for the
	 * codes they consume.
	 */
	protected boolean handleMessage(Message msg) {
		boolean handled = false;

		switch (msg.what) {
		default:
			break;
		}

		return handled;
	}
	
	public DataLoader getDataLoader() {
		return DataLoader.getInstance(handler);
	}
	
	/**
	 * Blocks the calling thread until the satellite's object counter is zero. An interrupt is
	 * logged and the loop goes on waiting.
	 */
	public void waitObjectCounter() {
		synchronized (counterLock) {
			while (this.dataSatellite.getObjectCounter() != 0) {
				try {
					counterLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void notifyObjectCounter() {
		synchronized (counterLock) {
			counterLock.notifyAll();
		}
	}
	
	/**
	 * Called whenever the DataSatellite object counter is incremented
	 */
	public abstract void notifyIncrementedCounter();
	
	public abstract void forceSerializeData();

	/**
	 * Fires after 5 s and reschedules while the object counter has changed since the last
	 * snapshot. Example: snapshot 3, counter 5 at firing, so it reschedules with snapshot 5. It
	 * stops once a full 5 s pass with no change. Each call creates a new Timer thread and cancels
	 * the previous one.
	 */
	public void runCountertask() {
		// Cancelling the old Timer drops its pending check and ends its thread, so only one
		// counter check is live at a time.
		if (counterTimer != null) {
			counterTimer.cancel();
		}
		counterTask = new CounterRunnable();
		counterTimer = new ReschedulableTimer(counterTask);
		counterTimer.schedule(TIMER_DELAY);
	}
	
	/**
	 * Holds the counter snapshot that run compares against; setCounter refreshes it when the
	 * runnable is built and on each reschedule.
	 */
	class CounterRunnable implements Runnable {

		int count = 0;

		public CounterRunnable() {
			setCounter();
		}
		
		public void setCounter() {
			this.count = dataSatellite.getObjectCounter();
		}

		@Override
		public void run() {
			Log.i("TIMERTASK", "count is " + count);
			// Any change, up or down, counts as activity. Example: snapshot 3, and the counter is
			// 2 after one object became ready, so it still reschedules.
			if (count != dataSatellite.getObjectCounter()) {
				Log.i("TIMERTASK", "rescheduling");

				// Runs on the timer's own thread; reschedule cancels the finished TimerTask and
				// queues a new one on the same Timer.
				counterTimer.reschedule(TIMER_DELAY);

			} else {
				handler.postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}
	}
	
	/**
	 * Implement actions that app does when needs to start core Update service
	 * @return true if update started successfully, false otherwise
	 */
	public abstract boolean startUpdate();

	/**
	 * Timer bound to a single CounterRunnable. Each schedule or reschedule wraps it in a new
	 * TimerTask, because a TimerTask instance cannot be scheduled twice.
	 */
	class ReschedulableTimer extends Timer {

		private CounterRunnable task;

		private TimerTask timerTask;

		public ReschedulableTimer(CounterRunnable task) {
			this.task = task;
		}

		public void schedule(long delay) {
			Log.i("TIMERTASK", "scheduling");
			final CounterRunnable runnable = this.task;
			timerTask = new TimerTask() {
				public void run() {
					runnable.run();
				}
			};
			schedule((timerTask), delay);
		}

		public void reschedule(long delay) {
			Log.i("TIMERTASK", "rescheduling");
			// Null only when reschedule comes before any schedule. Cancelling the task that is
			// running right now does not stop it.
			if (this.timerTask != null) {
				timerTask.cancel();

			}
			// The snapshot is taken now, so the next firing compares against the counter as it
			// stands at this moment.
			task.setCounter();
			final CounterRunnable runnable = this.task;
			timerTask = new TimerTask() {
				public void run() {
					runnable.run();
				}
			};
			schedule((timerTask), delay);
		}

	}
	
	public Boolean getNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(Boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public DataSatellite getDataSatellite() {
		return dataSatellite;
	}

	public Activity getActivityOnTop() {
		return currentActivity;
	}
	
	public void setActivityOnTop(Activity activity) {
		currentActivity = activity;
	}
	
	public void addActivityToStack(Activity activity) {
		mmafActivityStack.add(activity);
	}
	
	public void removeActivityFromStack(Activity activity) {
		mmafActivityStack.remove(activity);
	}
	
	/**
	 * Finishes every registered activity and empties the list. An exception from finish is logged
	 * and the remaining activities are skipped, but the finally block still replaces the list, so
	 * no activity stays registered.
	 */
	public void clearActivityStack() {
		Log.i("clearActivityStack", "start");
		try {
			for (Iterator<Activity> iterator = mmafActivityStack.iterator(); iterator.hasNext();) {
				Activity activity = iterator.next();
				activity.finish();
				iterator.remove();
			}
		}
		catch (Throwable e) {
			Log.i("clearActivityStack", e.getMessage());
		}
		finally {
			mmafActivityStack = new ArrayList<Activity>();
		}
		
	}
	
	/**
	 * Returns true only when an active network exists and is connected; with no active network,
	 * getActiveNetworkInfo returns null and the result is false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	public abstract void showNoInternetDialog(boolean needKill);
	
	public abstract void showNoInternetDialog(Activity current, boolean needKill);
	
	/**
	 * Finishes the top activity, then ends the VM. killProcess runs only if the exit throws, as
	 * runFinalizersOnExit does (NoSuchMethodError) where the VM no longer has it.
	 */
	public void killApp() {
		Log.e("Application", "KILLING APPLICATION!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		Activity topActivity = this.getActivityOnTop();
		if(topActivity != null) {
			// moveTaskToBack(true) sends the whole task behind other tasks, whether or not this
			// activity is the task's root, before the activity is finished.
			topActivity.moveTaskToBack(true);
			topActivity.finish();
		}
		try {  
		    System.runFinalizersOnExit(true);  
		    System.exit(0);  
		} catch (Throwable e1) {  
		      android.os.Process.killProcess(android.os.Process.myPid());  
		}  
	}

	public boolean isNeedKill() {
		return needKill;
	}

	public void setNeedKill(boolean needKill) {
		this.needKill = needKill;
	}
	
}
