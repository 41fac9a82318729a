package com.m7.wide.project.artifact;

import com.m7.util.FileUtil;
import com.m7.wide.Location;
import com.m7.wide.project.WebProject;

import java.io.File;

/**
 * Stand-in for the host IDE's LocatedArtifact: an artifact defined at a place (offset, length) of its definition file.
 */
public abstract class LocatedArtifact extends Artifact {
    private int mOffset = -1;
    private int mLength;

    public LocatedArtifact() {
    }

    public LocatedArtifact(String name, boolean missing, IArtifact owner, File defFile, WebProject project) {
        super(name, missing, owner, defFile, project, true);
    }

    public void setLocation(int offset, int length) {
        mOffset = offset;
        mLength = length;
    }

    public Location getLocation() {
        File file = getDefinitionFile();
        return file == null ? null : new Location(FileUtil.getFileUrl(file), mOffset, mLength);
    }
}
