package com.telronor.framework.utils;

/**
 * Task for {@link AmbushedTaskStackExecuter}
 *
 * @see AmbushedTaskStackExecuter
 * @see Runnable
 */
public abstract class AmbushedTask implements Runnable {

	/**
	 * Abstract method of {@link Runnable} interface.
	 *
	 * @see Runnable#run()
	 */
	public abstract void run();

}
