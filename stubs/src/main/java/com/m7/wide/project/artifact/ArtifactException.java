package com.m7.wide.project.artifact;

/**
 * Stand-in for the host IDE's ArtifactException: an artifact store query failed.
 */
public class ArtifactException extends Exception {
    public ArtifactException(String message) {
        super(message);
    }
}
