package com.m7.wide;

/**
 * Stand-in for the host IDE's ITaskProgress: progress of a long task (total -1 when unknown).
 */
public interface ITaskProgress {
    void start(String taskName, int total);
}
