/*
 * Lets a task report a priority; the executor runs larger values first.
 */
package com.telronor.framework.executors;

public interface Important {
    int getPriority();
}
