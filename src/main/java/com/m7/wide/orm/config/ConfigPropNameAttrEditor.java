/*
 * Helps the user set the name attribute of a property tag, using the property map that the web
 * app's ORM configurator provides. The custom edit path shows the map's keys in a list dialog with
 * descriptions as tool tips. Code assist turns each map value into a proposal. Both paths fetch
 * the map again on every call, so they use whatever properties the configurator reports at that
 * moment.
 */
package com.m7.wide.orm.config;

import com.m7.swing.StyledToolTipText;
import com.m7.wide.jstudio.tags.DefaultAttrEditor;
import com.m7.wide.jstudio.tags.attredit.AttrEditorUiUtil;
import com.m7.wide.jstudio.util.ListDialog;
import com.m7.wide.jstudio.util.MapKeyList;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.Document;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.TagAttribute;
import com.m7.wide.mldoc.assist.ContentAssistantProposal;
import com.m7.wide.orm.ORMPlugin;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Attribute value editor for name attribute of
 * a property tag.  This editor obtains the
 * properties list from the ORM configurator of
 * the document's web app.
 * 
 */
public class ConfigPropNameAttrEditor extends DefaultAttrEditor {
    public ConfigPropNameAttrEditor(DocumentElement elem, TagAttribute ta) {
        super(elem, ta);
    }

    @Override
    public boolean hasCustomEditor() {
        return true;
    }

    @Override
    public AttributeValue customEdit() {
        // The element's document supplies the web app whose configurator holds the property map.
        Document document = getElement().getDocument();
        
        // get collection of properties
        final Map map = ORMPlugin.getORMConfigurator(document.getWebApp())
                                 .getPropertiesInfo();
        
        // build dialog
        ListDialog dlg = new ListDialog(
            new MapKeyList(map) {
                @Override
                protected String getToolTipText(Object obj) {
                    // The key is looked up again in the map, and its value is cast to
                    // ConfigPropInfo to reach the description.
                    ConfigPropInfo pi = (ConfigPropInfo)getMap().get(obj);
                    String desc = pi.getDescription();
                    // A missing description returns null, so no tool tip text is produced.
                    // Otherwise the text is wrapped as styled multi-line tool tip content.
                    if (desc != null) {
                        StyledToolTipText sttt = new StyledToolTipText();
                        sttt.appendMultiLine(desc, true);
                        desc = sttt.toString();
                    }
                    return desc;
                }
            },
            ORMResourceUtil.getInstance().getMessage(
                ResourceKeys.configBaseName(), "editor.selectPropName"),
            ORMResourceUtil.getInstance().getMessage(
                ResourceKeys.configBaseName(), "editor.selectPropNameDesc")
        );

        // allow user to select property name
        return AttrEditorUiUtil.select(this, dlg);
   }

    @Override
    public Collection getCodeAssistEnum() {
        Document document = getElement().getDocument();
        
        // get collection of properties
        Map propsInfo = ORMPlugin.getORMConfigurator(document.getWebApp())
                                 .getPropertiesInfo();
        
        // convert values in map to content assist proposals
        List result = new ArrayList(propsInfo.size());
        // Proposals come from the map's values, not its keys, so each uses the name held in its
        // ConfigPropInfo. The list is sized to the map beforehand.
        Iterator iter = propsInfo.values().iterator();
        while(iter.hasNext()) {
           ConfigPropInfo pi = (ConfigPropInfo)iter.next();
           String name = pi.getName();
           // The property name is passed in both of the first two positions. The description may
           // be null.
           result.add(new ContentAssistantProposal(name, name, null, 
                       pi.getDescription(), -1));
        }
        // An empty property map yields an empty list rather than null.
        return result;
    }
}
