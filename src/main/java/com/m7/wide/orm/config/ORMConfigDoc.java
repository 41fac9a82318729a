package com.m7.wide.orm.config;

import com.m7.wide.mldoc.DocumentMetaData;
import com.m7.wide.mldoc.xml.XmlDocument;
import com.m7.wide.webapp.WebApp;

/**
 * Abstract representation of an ORM config document.
 *  
 * 
 */
public abstract class ORMConfigDoc extends XmlDocument {
    
    /**
     * Subclasses map ORM property names onto their own config format. ConfigConnectionPanel reads
     * its initial field values through getORMPropertyValue.
     */
    public ORMConfigDoc(DocumentMetaData metadata, WebApp webApp) {
        super(metadata, webApp);
    }

    /**
     * Get value of ORM propery with given name.
     * 
     * @param name Name of property.
     * @return <code>String</code> value of property with given name.
     */
    public abstract String getORMPropertyValue(String name);

    /**
     * Set value of ORM propery with given name.
     * 
     * @param name Name of property.
     * @param value Value of property.
     */
    public abstract void setORMPropertyValue(String name, String value);
}
