package com.adobe.editor.cfml.util;

import java.util.concurrent.ThreadFactory;

/**
 * Generic Thread factory which can be used while creating ThreadPool.
 * This is mainly used to set name and priority of a thread while it is created.
 *
 */

public class CFThreadFactory implements ThreadFactory {

    private String name;
    /**
     * counter is not synchronized, so two threads created at the same time could get the same
     * suffix.
     */
    private int counter;
    private int priority = Thread.NORM_PRIORITY;

    public CFThreadFactory(String name) {
        init(name);
    }

    private void init(String name) {
        counter = 1;
        this.name = name;
    }

    public CFThreadFactory(String name, int priority) {
        init(name);
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Names run name1, name2 and so on, with the number appended directly.
        Thread thread = new Thread(r, name + counter);
        counter++;
        thread.setPriority(priority);
        return thread;
    }

}
