package com.m7.wide.orm;

import com.m7.wide.ResourceUtil;

import java.util.ResourceBundle;

/**
 * Extension of ResourceUtil for the ORM-specific plugin.
 */
public class ORMResourceUtil extends ResourceUtil {

	private static ORMResourceUtil instance = null;

	/**
	 * Returns the ORMResourceUtil singleton instance.
	 * @return ORMResourceUtil
	 */
	public synchronized static ORMResourceUtil getInstance() {
		// The instance is created lazily, and the method is synchronized so that only one instance
		// is ever created.
		if (instance == null) {
			instance = new ORMResourceUtil();
		}
		return instance;
	}
	
	/**
	 * Look up a message with the given key in the resource bundle
	 * with the given base name.
	 * @param baseName      Base name of the resource bundle
	 * @param key           Id for message to look up  
	 * @return              Associated Resource String
	 */
	public String getMessage(String baseName, String key) {
		// The bundle is looked up on each call for the default locale. A missing bundle or key
		// throws MissingResourceException.
		ResourceBundle rb = ResourceBundle.getBundle(baseName);
		return rb.getString(key);
	}
}
