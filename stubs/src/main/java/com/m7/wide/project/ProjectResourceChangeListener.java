package com.m7.wide.project;

/**
 * Stand-in for the host IDE's ProjectResourceChangeListener: told of each changed project file.
 */
public interface ProjectResourceChangeListener {
    void resourceChanged(ProjectResourceChangeEvent event);
}
