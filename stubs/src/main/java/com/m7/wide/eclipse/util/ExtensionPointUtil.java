package com.m7.wide.eclipse.util;

import com.m7.util.XmlUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Stand-in for the host IDE's ExtensionPointUtil: reads the extensions from the plugin.xml files
 * on the class path instead of the Eclipse extension registry.
 */
public class ExtensionPointUtil {
    /**
     * The elements of every &lt;extension point="namespace.name"&gt; of the class path's plugin.xml
     * files; their namespace identifier is the id attribute of the file's &lt;plugin&gt;.
     */
    public static IConfigurationElement[] getConfigurationElementsFor(String namespace, String name) {
        List result = new ArrayList();
        String point = namespace + "." + name;
        try {
            Enumeration urls = ExtensionPointUtil.class.getClassLoader().getResources("plugin.xml");
            while (urls.hasMoreElements()) {
                URL url = (URL) urls.nextElement();
                Element plugin = XmlUtil.parse(url);
                String pluginId = plugin.getAttribute("id");
                for (Node ext = plugin.getFirstChild(); ext != null; ext = ext.getNextSibling()) {
                    if (ext instanceof Element && "extension".equals(ext.getNodeName())
                        && point.equals(((Element) ext).getAttribute("point"))) {
                        for (Node n = ext.getFirstChild(); n != null; n = n.getNextSibling())
                            if (n instanceof Element)
                                result.add(new ConfigElement((Element) n, pluginId));
                    }
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot read plugin.xml: " + ex, ex);
        }
        return (IConfigurationElement[]) result.toArray(new IConfigurationElement[result.size()]);
    }

    /** A plugin.xml element: name, attributes and namespace; the rest of the registry is absent. */
    static class ConfigElement implements IConfigurationElement {
        private final String mName;
        private final String mNamespace;
        private final Map mAttributes = new HashMap();

        ConfigElement(Element e, String namespace) {
            mName = e.getTagName();
            mNamespace = namespace;
            NamedNodeMap attrs = e.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++)
                mAttributes.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }

        /**
         * Returns the value exactly as written in plugin.xml, unlike the Eclipse registry, whose
         * getAttribute translates "%key" values from the plugin's properties.
         */
        public String getAttribute(String name) { return (String) mAttributes.get(name); }
        public String getName() { return mName; }
        /**
         * Unlike the Eclipse registry, where this is the contributing bundle's symbolic name, here
         * it is the id attribute of the file's plugin element.
         */
        public String getNamespaceIdentifier() { return mNamespace; }
        public boolean isValid() { return true; }

        /**
         * Every method from here on throws, while registry elements give their children, values,
         * contributor and executable extensions.
         */
        public Object createExecutableExtension(String p) { throw new UnsupportedOperationException(); }
        public String getAttribute(String n, String l) { throw new UnsupportedOperationException(); }
        public String getAttributeAsIs(String n) { throw new UnsupportedOperationException(); }
        public String[] getAttributeNames() { throw new UnsupportedOperationException(); }
        public IConfigurationElement[] getChildren() { throw new UnsupportedOperationException(); }
        public IConfigurationElement[] getChildren(String n) { throw new UnsupportedOperationException(); }
        public IExtension getDeclaringExtension() { throw new UnsupportedOperationException(); }
        public Object getParent() { throw new UnsupportedOperationException(); }
        public String getValue() { throw new UnsupportedOperationException(); }
        public String getValue(String l) { throw new UnsupportedOperationException(); }
        public String getValueAsIs() { throw new UnsupportedOperationException(); }
        public String getNamespace() { throw new UnsupportedOperationException(); }
        public IContributor getContributor() { throw new UnsupportedOperationException(); }
        public int getHandleId() { throw new UnsupportedOperationException(); }
    }
}
