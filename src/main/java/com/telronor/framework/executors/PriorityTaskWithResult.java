/*
 * Callable carrying a priority, 1 unless given; its call returns null, so the Future the executor
 * returns for it yields null.
 */
package com.telronor.framework.executors;

import java.util.concurrent.Callable;

public class PriorityTaskWithResult<T> implements Callable<T>, Important {
    int priority = 1;

    public PriorityTaskWithResult() {
        this(1);
    }

    public PriorityTaskWithResult(int priority) {
        this.priority = priority;
    }

    @Override
    public T call() throws Exception {
        return null;
    }

    @Override
    public int getPriority() {
        return priority;
    }
}
