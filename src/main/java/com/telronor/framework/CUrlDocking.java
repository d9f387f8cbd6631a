/*
 * Fetches web pages through native code and brackets each fetch with a reference count around the
 * native global setup. getWebpageAsString and getWebpageAsBytes run incRC, the native fetch, then
 * decRC; getWebData is public and is called without the count.
 */
package com.telronor.framework;

import android.util.Log;

/**
 * Reference-counts curl global setup. The first request initialises, the last to finish cleans up;
 * the count and state change under the class's lock, so others wait out INITING and CLEANING.
 */
public class CUrlDocking {
	
	private static native void curlGlobalInit();
	private static native void curlGlobalCleanup();
	private static native String getWebpageString(String webpageJStr);
	private static native byte[] getWebpageBytes(String webpageJStr);
	public  static native int getWebData(String webpageJStr);

	private static final int STATE_CLEAN = 0;
	private static final int STATE_INITING = 1;
	private static final int STATE_READY = 2;
	private static final int STATE_CLEANING = 3;

	private static int requestCounter = 0;
	private static int state = STATE_CLEAN;
	private static Object lock = new Object();
	
	static
	{
		System.loadLibrary("curltest");
	}

	private static boolean hasFixedState(){
		return (state == STATE_READY || state == STATE_CLEAN); 
	}

	/**
	 * Blocks on the lock monitor until the state is READY or CLEAN; an interrupt is printed and
	 * the wait resumes.
	 */
	private static void waitFixedState(){
		synchronized (lock) {
			while(!hasFixedState()){
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void notifyState(){
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	/**
	 * Holds the class lock, as decRC does, so counting and the init call never overlap. Example:
	 * two overlapping fetches move the count from 0 to 1 with init, then 1 to 2, then back from 2
	 * to 1 and 1 to 0 with cleanup.
	 */
	private static synchronized void incRC(){
		if(!hasFixedState()){
			waitFixedState();
		}
		
		if(requestCounter == 0){
			state = STATE_INITING;
			CUrlDocking.curlGlobalInit();
			requestCounter++;
			state = STATE_READY;
			notifyState();
			Log.d("CUrlDocking", "READY TO USE ... READY TO USE ... READY TO USE ... READY TO USE ... READY TO USE ... READY TO USE ... READY TO USE");
		}else{
			requestCounter++;
		}
	}
	
	private static synchronized void decRC(){
		requestCounter--;
		if(requestCounter == 0){
			state = STATE_CLEANING;
			CUrlDocking.curlGlobalCleanup();
			state = STATE_CLEAN;
			notifyState();
			Log.d("CUrlDocking", "CLEANED ... CLEANED ... CLEANED ... CLEANED ... CLEANED ... CLEANED ... CLEANED ... CLEANED ... CLEANED ... CLEANED");
		}
	}
	
	public static String getWebpageAsString(String webpageJStr){
		String ret = null;
		incRC();
		ret = getWebpageString(webpageJStr);
		decRC();
		return ret;
	}
	
	public static byte[] getWebpageAsBytes(String webpageJStr){
		byte[] ret = null;
		incRC();
		ret = getWebpageBytes(webpageJStr);
		decRC();
		return ret;
	}
}
