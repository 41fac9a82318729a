package com.m7.wide.tagedit;

import com.m7.wide.jstudio.tags.DefaultAttrEditor;
import com.m7.wide.jstudio.tags.DefaultTagEditor;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagAttribute;
import com.m7.wide.mldoc.TagElem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host IDE's TagEditorFactory: the tag and attribute editors of a tag, by its tag
 * library (ElementUtil.getTagLib) and tag definition. The classes registered for a tag (as the
 * host's tag definitions name them) are used, else DefaultTagEditor and DefaultAttrEditor.
 */
public class TagEditorFactory {
    private static final Map<String, Class> TAG_EDITORS = new HashMap<>();
    private static final Map<String, Class> ATTR_EDITORS = new LinkedHashMap<>();

    /** editorClass has a (DocumentElement, TagEditInfo) constructor. */
    public static synchronized void registerTagEditor(String tagLib, String tagDef, Class editorClass) {
        TAG_EDITORS.put(tagLib + '/' + tagDef, editorClass);
    }

    /** editorClass has a (DocumentElement, TagAttribute) constructor. */
    public static synchronized void registerAttrEditor(String tagLib, String tagDef, String attrName, Class editorClass) {
        ATTR_EDITORS.put(tagLib + '/' + tagDef + '@' + attrName, editorClass);
    }

    /** Shows the tag's attributes and those that have a registered editor. */
    public static synchronized TagEditor createTagEditor(TagElem tag) {
        Set<String> names = new LinkedHashSet<>();
        for (TagAttribute ta : tag.getAttributes())
            names.add(ta.getName());
        String prefix = key(tag) + '@';
        for (String key : ATTR_EDITORS.keySet())
            if (key.startsWith(prefix))
                names.add(key.substring(prefix.length()));
        TagEditInfo info = new TagEditInfo(new ArrayList<>(names));
        Class c = TAG_EDITORS.get(key(tag));
        if (c == null)
            return new DefaultTagEditor(tag, info);
        return (TagEditor) create(c, new Class[] {DocumentElement.class, TagEditInfo.class}, tag, info);
    }

    public static synchronized AttrEditor createAttrEditor(TagElem tag, String attrName) {
        TagAttribute ta = new TagAttribute(attrName, tag.getAttributeValue(attrName));
        Class c = ATTR_EDITORS.get(key(tag) + '@' + attrName);
        if (c == null)
            return new DefaultAttrEditor(tag, ta);
        return (AttrEditor) create(c, new Class[] {DocumentElement.class, TagAttribute.class}, tag, ta);
    }

    private static String key(TagElem tag) {
        return ElementUtil.getTagLib(tag) + '/' + tag.getTagDefinition();
    }

    private static Object create(Class c, Class[] types, Object... args) {
        try {
            return c.getConstructor(types).newInstance(args);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("Cannot create " + c.getName(), ex);
        }
    }
}
