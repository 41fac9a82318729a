package standin.provider;

import com.m7.wide.jstudio.tags.DefaultAttrEditor;
import com.m7.wide.orm.config.ConfigPropNameAttrEditor;
import com.m7.wide.orm.config.ConfigPropTagEditor;
import com.m7.wide.orm.config.ConfigPropValueAttrEditor;
import com.m7.wide.orm.mapping.ColumnNameAttrEditor;
import com.m7.wide.orm.mapping.SchemaNameAttrEditor;
import com.m7.wide.orm.mapping.TableNameAttrEditor;
import com.m7.wide.tagedit.TagEditorFactory;

/**
 * The sample provider's tag definitions: the plug-in's tag and attribute editors named for its
 * config and mapping tags, registered with the host's tag editor factory.
 */
class HibTagEditors {
    static void register() {
        String cfg = "hibernate-configuration", map = HibMappingDoc.ROOT;
        TagEditorFactory.registerTagEditor(cfg, "property", ConfigPropTagEditor.class);
        TagEditorFactory.registerAttrEditor(cfg, "property", "name", ConfigPropNameAttrEditor.class);
        // the property's body text, seen as its "value" attribute (HibConfigPropElem)
        TagEditorFactory.registerAttrEditor(cfg, "property", "value", ConfigPropValueAttrEditor.class);
        TagEditorFactory.registerAttrEditor(map, map, "schema", SchemaNameAttrEditor.class);
        TagEditorFactory.registerAttrEditor(map, "class", "table", TableNameAttrEditor.class);
        TagEditorFactory.registerAttrEditor(map, "class", "schema", SchemaNameAttrEditor.class);
        for (String tag : new String[] {"id", "property", "many-to-one"})
            TagEditorFactory.registerAttrEditor(map, tag, "column", ColumnNameAttrEditor.class);
        TagEditorFactory.registerAttrEditor(map, "query", "name", DefaultAttrEditor.class);
        TagEditorFactory.registerAttrEditor(map, "query", "order-by", HibOrderByAttrEditor.class);
    }
}
