package com.m7.wide.project;

import java.io.File;

/**
 * Stand-in for the host IDE's ProjectResourceChangeEvent: a changed project file; a type change when it
 * is a Java source of a web app (the type is then named).
 */
public class ProjectResourceChangeEvent {
    private final File mFile;
    private final Type mType;

    public ProjectResourceChangeEvent(File file, String typeName) {
        mFile = file;
        mType = typeName != null ? new Type(typeName) : null;
    }

    public File getFile() {
        return mFile;
    }

    public boolean isTypeChange() {
        return mType != null;
    }

    public Type getType() {
        return mType;
    }

    /** The changed type. */
    public static class Type {
        private final String mTypeName;

        Type(String typeName) {
            mTypeName = typeName;
        }

        public String getTypeName() {
            return mTypeName;
        }
    }
}
