package com.m7.wide;

/**
 * Stand-in for the host IDE's RunnableWithProgress: a task run with a progress monitor.
 */
public interface RunnableWithProgress {
    void run(ITaskProgress progress);
}
