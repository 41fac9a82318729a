package com.m7.wide.orm;

import java.net.URL;
import java.util.EventListener;

/**
 * Listens for changes to the Hibernate config doc and/or the mapping
 * documents.
 * 
 */
public interface ORMConfiguratorListener extends EventListener {

    /**
     * Fired when the hibernate configuration changes.
     *
     */
    public void configurationChanged();

    /**
     * Fired when one of the mapping documents changes (entity class changes
     * are also picked up here).
     *
     */
    public void mappingFileChanged(URL url);
}
