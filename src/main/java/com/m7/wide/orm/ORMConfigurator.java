package com.m7.wide.orm;

import com.m7.util.ObjectUtil;
import com.m7.util.XmlUtil;
import com.m7.wide.FileChangeNotifier;
import com.m7.wide.LogMgr;
import com.m7.wide.doceditor.DocRetriever;
import com.m7.wide.javasrc.JavaSrcUriResolver;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentException;
import com.m7.wide.mldoc.DocumentFactory;
import com.m7.wide.orm.artifacts.EntityClassChangeListener;
import com.m7.wide.orm.config.ConfigConnectionInfo;
import com.m7.wide.orm.config.ConfigConnectionInfoPropNames;
import com.m7.wide.orm.config.ConfigPropInfo;
import com.m7.wide.orm.config.ORMConfigDoc;
import com.m7.wide.webapp.WebApp;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Internal helper class that abstract some common configuration
 * reading/writing.
 *
 */
public abstract class ORMConfigurator implements FileChangeNotifier.ChangeListener {

    private WebApp mWebApp;
    /**
     * This flag separates "not yet computed" from "computed and found nothing", so a webapp
     * without a config file is not searched again on every call.
     */
    private boolean mComputedConfigFileUrl;
    private URL mConfigFileUrl;  // may be computed
    private ORMConfigDoc mConfigDoc;
    /**
     * These caches are always cleared together by configurationChanged and fileChanged, so none
     * can outlive the config state it was derived from.
     */
    private Set mMappingsUrls;  // may be computed
    private Set mMappingsClasses;  // may be computed
    private Map mJavaSrcMap;    // computed from mMapping(Classes|Urls)
    private Set mAllMappingsUrls; // computed from mMapping(Classes|Urls)
    private MyEntityClassChangeListener mEntityClassChangeListener;

    private List mListeners = new ArrayList(2);

    /**
     * Produces the URL of the mapping document associated with the given
     * entity class.
     */
    public abstract URL getDocUrlFromClass(String entityClassName);

    /**
     * Returns the prop names for use by getConnectionInfo and
     * setConnectionInfo
     */
    public abstract ConfigConnectionInfoPropNames getConnectionInfoPropNames();

    /**
     * Adds a list of mapping urls to the Hibernate config.
     */
    public abstract void addMappingUrls(List urls);

    /**
     * Deletes a mapping url from the Hibernate config document.  Does nothing
     * if the url isn't found.
     */
    public abstract void deleteMappingUrl(URL url);

    /**
     * Adds a list of mapping Classes to the Hibernate config document
     * mapping list.
     */
    public abstract void addMappingClasses(List classes);

    /**
     * Deletes a mapping class from the Hibernate config document.  Does
     * nothing if the class isn't found.
     */
    public abstract void deleteMappingClass(String className);

    /**
     * Determines url to the Hibernate config doc file.
     */
    protected abstract URL computeConfigFileUrl();

    /**
     * Determines list of all Mapping documents.
     */
    protected abstract Set computeMappingUrls();

    /**
     * Determines list of all Mapping Classes.
     */
    public abstract Set computeMappingClasses();

    /**
     * Gets the url to the Hibernate property info file (describes properties
     * and default values).
     * <p>The Hiber extension file has the form
     * <pre>
     * <br> &lt;?xml version="1.0" ?&gt;
     * <br> &lt;hibconfig&gt;
     * <br> &lt;prop name="hibernate.xml.transform.class"&gt;
     * <br>   &lt;description&gt;XML Transformer helper class&lt;/description&gt;
     * <br>   &lt;enum&gt;
     * <br>     com.m7.xml.transform.HibernateTransformSupport
     * <br>     com.m7.xml.transform.DefaultTransformSupport
     * <br>   &lt;/enum&gt;
     * <br> &lt;/prop&gt;
     * <br> &lt;/hibconfig&gt;
     * </pre>
     */
    public abstract URL getPropertiesInfoUrl();

    public ORMConfigurator(WebApp webApp) {
	mWebApp = webApp;
    }

    public WebApp getWebApp() {
        return mWebApp;
    }

    /**
     * Retrieves the path to the Hibernate config doc.  May compute it
     * if needed.
     */
    public final synchronized URL getConfigFileUrl() {
	// The URL is computed and registered for change tracking only once. A null result is kept
	// until configurationChanged, or a fileChanged of kind CREATED or DELETED, resets the flag.
	if (!mComputedConfigFileUrl && mConfigFileUrl == null) {
	    mConfigFileUrl = computeConfigFileUrl();
	    mComputedConfigFileUrl = true;
	    if (mConfigFileUrl != null) {
		FileChangeNotifier.track(mConfigFileUrl, this);
	    }
	}
	return mConfigFileUrl;
    }

    /**
     * Gets the current hibernate config file.  Will attempt read it
     * from disk if config doc is currently null.  Not this also adds
     * a resource change listener the hiber config file.
     */
    public synchronized ORMConfigDoc getConfigDoc() {
	// If the document cannot be built or is not an ORMConfigDoc, mConfigDoc stays null, so the
	// next call parses the file again.
	if (mConfigDoc == null) {
	    URL configFileUrl = getConfigFileUrl();
	    if (configFileUrl != null) {
	        try {
	            Document document = DocumentFactory.createDocument(
                                configFileUrl, mWebApp);
	            if (document instanceof ORMConfigDoc) {
	        	mConfigDoc = (ORMConfigDoc) document;
	        	// This cached copy is only for queries. setConnectionInfo writes through its own
	        	// DocRetriever instead.
	        	mConfigDoc.setReadOnly(true);
	            }
	        } catch (DocumentException e) {
	            LogMgr.getUnhandledExceptionLogger().error(
			    "HibConfig.getConfigDoc", e);
	        }
	    }
	}
	return mConfigDoc;
    }

    /**
     * Returns a list of urls to the mapping documents.
     *
     * @param includeClasses  When we include mapping classes,
     *                        we return a superset of all
     *                        mapping docs (i.e., mapping docs
     *                        listed under the config doc
     *                        <tt>mapping</tt> element, plus
     *                        mapping docs generated from
     *                        mapping classes).
     *
     */
    public final synchronized Set getMappingUrls(boolean includeClasses) {
	// URLs and classes are computed together, so mMappingsClasses is non-null whenever
	// mMappingsUrls is. getMappingClasses and getClassFromJavaSrc rely on this. Both compute
	// methods must return non-null sets.
	if (mMappingsUrls == null) {
	    mMappingsUrls = computeMappingUrls();
	    mMappingsClasses = computeMappingClasses();
	    for (Iterator iter = mMappingsUrls.iterator(); iter.hasNext(); ) {
		URL url = (URL)iter.next();
		// Each mapping file is tracked so that its edits reach fileChanged as mapping events.
		// fileChanged and configurationChanged remove this tracking before they drop the set.
		FileChangeNotifier.track(url, this);
	    }
	}
	if (!includeClasses) {
	    return mMappingsUrls;
	} else {
	    if (mAllMappingsUrls == null) {
		if (mMappingsClasses.isEmpty()) {
		    // With no mapping classes, both calls return the same set instance.
		    mAllMappingsUrls = mMappingsUrls;
		} else {
		    mAllMappingsUrls = new HashSet(mMappingsUrls);
		    // The result is a superset, e.g. 3 listed docs plus 2 class-derived docs give at most
		    // 5 URLs. URLs that occur in both are counted once.
		    mAllMappingsUrls.addAll(convertClasses(mMappingsClasses));
		}
	    }
	    return mAllMappingsUrls;
	}
    }

    /**
     * Returns a list of mappings classes.
     *
     */
    public Set getMappingClasses() {
	// This is called only to fill mMappingsClasses.
	getMappingUrls(false);
	return mMappingsClasses;
    }

    /**
     * This method determines whether the given file is a mapping
     * class java source file for the underlying webapp (and associated
     * hibernate configuration doc).  If it is, then we return the
     * class name, otherwise, null is returned.
     */
    public synchronized String getClassFromJavaSrc(File file) {
	// Non-Java files are rejected before the source map is built.
	if (file == null || !file.getName().endsWith(".java")) {
	    return null;
	}
	// The map is built lazily and keyed by resolved source File. Classes whose source cannot be
	// resolved are left out, so they yield null. File.equals compares pathnames, so the argument
	// must use the same path form as the resolver's result.
	if (mJavaSrcMap == null) {
	    getMappingUrls(false);
	    if (!mMappingsClasses.isEmpty()) {
		mJavaSrcMap = new HashMap(mMappingsClasses.size());
		JavaSrcUriResolver resolver = new JavaSrcUriResolver(
		    getWebApp());
		for (Iterator iter = mMappingsClasses.iterator();
		     iter.hasNext(); ) {
		    String className = (String)iter.next();
		    File defFile = resolver.resolveClass(className);
		    if (defFile != null) {
			mJavaSrcMap.put(defFile, className);
		    }
		}
	    } else {
		mJavaSrcMap = Collections.EMPTY_MAP;
	    }
	}
	return (String)mJavaSrcMap.get(file);
    }

    /**
     * Retrieves the connection info properties, if local connection
     * properties are being used.
     */
    public final ConfigConnectionInfo getConnectionInfo() {
	ConfigConnectionInfoPropNames propNames =
	    getConnectionInfoPropNames();
	// Without property names, an empty ConfigConnectionInfo is returned.
	if (propNames == null) {
	    return new ConfigConnectionInfo();
	}
	return new ConfigConnectionInfo(
	    getPropertyValue(propNames.mUrlPropName),
	    getPropertyValue(propNames.mDriverClassNamePropName),
	    getPropertyValue(propNames.mUserPropName),
	    getPropertyValue(propNames.mPasswordPropName),
	    getPropertyValue(propNames.mDefaultSchemaPropName));
    }

    /**
     * Updates the connection info in the Hiber cfg file.
     *
     */
    public final void setConnectionInfo(ConfigConnectionInfo cci) {
	URL url = getConfigFileUrl();
	// Callers are expected to check that a config file exists first. With assertions disabled,
	// this returns silently.
	if (url == null) {
	    assert false;
	    return;
	}
	DocRetriever docRetriever = new DocRetriever(url, getWebApp());
	try {
            ORMConfigDoc doc = (ORMConfigDoc) docRetriever.getDocument();
            // The file is saved only when at least one property differs.
            if (setConnectionInfo(cci, doc)) {
        	docRetriever.save();
	    }
	} catch (Exception e) {
	    LogMgr.getUnhandledExceptionLogger().error(
		"HibORMConfigurator.updateConnectionProps", e);
	}
    }

    /**
     * update the connection info in the Hiber cfg file
     *
     * @return true if the connection info has been updated
     */
    public boolean setConnectionInfo(ConfigConnectionInfo cci, ORMConfigDoc doc) {
        // Returns false without touching the document when there are no property names. Otherwise
        // only the properties that differ are set.
        ConfigConnectionInfoPropNames propNames = getConnectionInfoPropNames();
        if (propNames == null) {
            return false;
        }
        boolean changed = false;
        if (!ObjectUtil.equalObjects(cci.getDriverClassName(), doc.getORMPropertyValue(propNames.mDriverClassNamePropName))) {
        	doc.setORMPropertyValue(propNames.mDriverClassNamePropName, cci.getDriverClassName());
        	changed = true;
        }
    
        if (!ObjectUtil.equalObjects(cci.getUrl(), doc.getORMPropertyValue(propNames.mUrlPropName))) {
        	doc.setORMPropertyValue(propNames.mUrlPropName, cci.getUrl());
        	changed = true;
        }
    
        if (!ObjectUtil.equalObjects(cci.getUser(), doc.getORMPropertyValue(propNames.mUserPropName))) {
        	doc.setORMPropertyValue(propNames.mUserPropName, cci.getUser());
        	changed = true;
        }
    
        if (!ObjectUtil.equalObjects(cci.getPassword(), doc.getORMPropertyValue(propNames.mPasswordPropName))) {
        	doc.setORMPropertyValue(propNames.mPasswordPropName, cci.getPassword());
        	changed = true;
        }
    
        if (!ObjectUtil.equalObjects(cci.getDefaultSchema(), doc.getORMPropertyValue(propNames.mDefaultSchemaPropName))) {
        	doc.setORMPropertyValue(propNames.mDefaultSchemaPropName, cci.getDefaultSchema());
        	changed = true;
        }
        return changed;
    }

    /**
     * Queries the current value of the given Hiber property.
     *
     */
    public String getPropertyValue(String propName) {
	// Returns null when there is no config file or it fails to load.
	ORMConfigDoc configDoc = getConfigDoc();
	if (configDoc == null) {
	    return null;
	}
	return configDoc.getORMPropertyValue(propName);
    }

    /**
     * Fetches the property info maps.  Note that a HibernateConfig object
     * does not have to persist this object; the map can be computed
     * on demand.
     * <p>
     *
     * @return Map of property name to hibernate config prop info value.
     */
    public Map getPropertiesInfo() {
	// The info file is parsed on every call and not cached. A null URL or an IOException gives an
	// empty map.
	URL url = getPropertiesInfoUrl();
	if (url == null) {
	    return Collections.EMPTY_MAP;
	}
	Element rootNode = null;
	try {
	    rootNode = XmlUtil.parse(url);
	} catch (IOException e) {
	    LogMgr.getUnhandledExceptionLogger().error(
		"getPropertiesInfo failed:", e);
	    return Collections.EMPTY_MAP;
	}
	// getElementsByTagName matches prop elements at any depth. A later duplicate name replaces an
	// earlier entry.
	NodeList propList = rootNode.getElementsByTagName("prop");
	int count = propList.getLength();
	Map map = new HashMap(count);
	for (int i=0; i<count; i++) {
	    Element propElem = (Element)propList.item(i);
	    String propName = XmlUtil.getElemAttrValue(propElem, "name");
	    assert propName != null;
	    ConfigPropInfo pi = new ConfigPropInfo(propName);
	    pi.setDescription(XmlUtil.getTagText(propElem, "description"));
	    pi.setEnumeration(XmlUtil.getTagText(propElem, "enum"));
	    map.put(propName, pi);
	}
	return map;
    }

    public void addConfiguratorListener(ORMConfiguratorListener l) {
	// Duplicate listeners are ignored. The entity-class listener is registered with the project
	// only once, on the first add, and removing listeners does not unregister it.
	if (!mListeners.contains(l)) {
	    if (mEntityClassChangeListener == null) {
		mEntityClassChangeListener = new MyEntityClassChangeListener();
		getWebApp().getProject().addArtifactCollectionListener(
		    mEntityClassChangeListener);
		getWebApp().getProject().addProjectResourceChangeListener(
		    mEntityClassChangeListener);
	    }
	    mListeners.add(l);
	}
    }

    public void removeConfiguratorListener(ORMConfiguratorListener l) {
	mListeners.remove(l);
    }

    /**
     * Every cache is cleared, including the config file location, so the next accessor recomputes
     * everything.
     */
    public synchronized void configurationChanged() {
	if (mMappingsUrls != null) {
	    for (Iterator iter = mMappingsUrls.iterator(); iter.hasNext(); ) {
		FileChangeNotifier.remove((URL)iter.next(), this);
	    }
	}
	mComputedConfigFileUrl = false;
	mConfigFileUrl = null;
	mConfigDoc = null;
	mMappingsUrls = null;
	mMappingsClasses = null;
	mJavaSrcMap = null;
	mAllMappingsUrls = null;
	fireConfigurationChangedEvent();
    }

    public synchronized void fileChanged(URL url, int changeKind) {
	// getConfigFileUrl may compute the URL here if it is not yet known.
	if (url.equals(getConfigFileUrl())) {
	    if (mMappingsUrls != null) {
		for (Iterator iter = mMappingsUrls.iterator();
		     iter.hasNext(); ) {
		    FileChangeNotifier.remove((URL)iter.next(), this);
		}
	    }
	    mConfigDoc = null;
	    mMappingsUrls = null;
	    mMappingsClasses = null;
	    mJavaSrcMap = null;
	    mAllMappingsUrls = null;
	    // these change kinds also force the config file location to be recomputed
	    if (changeKind == FileChangeNotifier.CREATED
		|| changeKind == FileChangeNotifier.DELETED) {
		mComputedConfigFileUrl = false;
		mConfigFileUrl = null;
	    }
	    fireConfigurationChangedEvent();
	} else {
	    // Any other tracked URL is treated as a mapping document.
	    fireMappingFileChangedEvent(url);
	}
    }

    private void fireConfigurationChangedEvent() {
	for (int i=0, count=mListeners.size(); i<count; i++) {
	    ORMConfiguratorListener l = (ORMConfiguratorListener)
		mListeners.get(i);
	    l.configurationChanged();
	}
    }

    private void fireMappingFileChangedEvent(URL url) {
	for (int i=0, count=mListeners.size(); i<count; i++) {
	    ORMConfiguratorListener l = (ORMConfiguratorListener)
		mListeners.get(i);
	    l.mappingFileChanged(url);
	}
    }

    /**
     * Convert a list of (mapping) class names to mapping file urls.
     */
    private Set convertClasses(Set mappingClasses) {
	// Classes that map to the same document URL collapse into one entry.
	Set result = new HashSet(mappingClasses.size());
	for (Iterator iter = mappingClasses.iterator(); iter.hasNext(); ) {
	    String className = (String)iter.next();
	    result.add(getDocUrlFromClass(className));
	}
	return result;
    }

    /**
     * Forwards entity-class changes as mapping-file events, but only for classes listed as mapping
     * classes.
     */
    private class MyEntityClassChangeListener extends EntityClassChangeListener {
	public MyEntityClassChangeListener() {
	}

	@Override
	protected void entityClassesChanged(Set classNames) {
	    // Before the mappings have been computed there is nothing to match, so the event is
	    // dropped.
	    if (mMappingsClasses == null) {
		return;
	    }
	    for (Iterator iter = classNames.iterator(); iter.hasNext(); ) {
		String className = (String) iter.next();
		if (mMappingsClasses.contains(className)) {
		    fireMappingFileChangedEvent(getDocUrlFromClass(className));
		}
	    }
	}
    }
}
