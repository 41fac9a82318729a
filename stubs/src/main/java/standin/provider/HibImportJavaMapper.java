package standin.provider;

import com.m7.util.ObjectUtil;
import com.m7.wide.database.DatabaseColumn;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.DocFragmentElem;
import com.m7.wide.mldoc.NestedTagAttrUtil;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.mldoc.xml.TagPath;
import com.m7.wide.orm.importjava.ImportJavaMapper;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.orm.mapping.EntityPropertyElem;
import com.m7.wide.orm.mapping.EntityRefPropertyElem;
import com.m7.wide.webapp.DataType;

/**
 * The sample provider's Java-to-table mapper: id and property tags for simple values,
 * many-to-one for another class, set (for a Set) or bag with one-to-many for a collection; the
 * columns are those of the entity's table whose names match the property.
 */
public class HibImportJavaMapper extends ImportJavaMapper {
    public HibImportJavaMapper(EntityElem entityTag, String pkProp) {
        super(entityTag, pkProp);
    }

    protected EntityPropertyElem mapProperty(DataType.Field field, boolean isPk) {
        TagElem tag = newTag(isPk ? "id" : "property", field.getName());
        setColumn(tag, field.getName());
        if (isPk)
            tag.appendChild(new DocFragmentElem(newTag(tag, "generator", "class", "assigned")));
        return (EntityPropertyElem) tag;
    }

    protected EntityPropertyElem mapManyToOne(DataType.Field field) {
        EntityRefPropertyElem tag = (EntityRefPropertyElem) newTag("many-to-one", field.getName());
        tag.setRefEntityClassName(field.getType().getName());
        if (!setColumn(tag, field.getName()))
            setColumn(tag, field.getName() + "Id");
        return tag;
    }

    /** The key column is guessed as TABLE_ID, the referenced table's column for this entity. */
    protected EntityPropertyElem mapOneToMany(DataType.Field field) {
        DataType type = field.getType();
        EntityRefPropertyElem tag = (EntityRefPropertyElem) newTag(type.getName().endsWith("Set") ? "set" : "bag",
                field.getName());
        String table = getEntityTag().getTableName(true);
        tag.appendChild(new DocFragmentElem(newTag(tag, "key", "column", table.toUpperCase() + "_ID")));
        tag.appendChild(new DocFragmentElem(newTag(tag, "one-to-many", null, null)));
        if (type.getComponentType() != null)
            tag.setRefEntityClassName(type.getComponentType().getName());
        return tag;
    }

    /** "column X", "many-to-one Customer (CUSTOMER_ID)"; null when the column or class is unknown. */
    public String getMappingDisplayStr(EntityPropertyElem prop) {
        if (!(prop instanceof EntityRefPropertyElem)) {
            String column = NestedTagAttrUtil.getFixedAttrValue(prop, "column");
            return column == null ? null : ("id".equals(prop.getTagName()) ? "id, column " : "column ") + column;
        }
        EntityRefPropertyElem ref = (EntityRefPropertyElem) prop;
        String cls = ref.getRefEntityClassName();
        if (cls == null)
            return null;
        String kind = ref.isManyToOne() ? "many-to-one" : ref.isOneToOne() ? "one-to-one"
                : ref.isOneToMany() ? "one-to-many" : "many-to-many";
        String column = NestedTagAttrUtil.getFixedAttrValue(ref, ref.isEntityCollection() ? "key/column" : "column");
        return kind + " " + ObjectUtil.getClassName(cls) + (column == null ? "" : " (" + column + ")");
    }

    /** Sets the column of the table that matches propName; false if there is none. */
    private boolean setColumn(TagElem tag, String propName) {
        DatabaseColumn col = computeDefaultCol(propName);
        if (col != null)
            tag.setAttributeValue("column", new AttributeValue(col.getName()));
        return col != null;
    }

    /** A new property tag of the entity named name. */
    private TagElem newTag(String tagName, String name) {
        TagElem tag = getEntityTag().getDocument().newTag(new TagPath(HibMappingDoc.ROOT, "class", tagName));
        tag.setAttributeValue("name", new AttributeValue(name));
        return tag;
    }

    /** A new child tag of parent, with the attribute when a value is given. */
    private TagElem newTag(TagElem parent, String tagName, String attr, String value) {
        TagElem tag = getEntityTag().getDocument().newTag(new TagPath(HibMappingDoc.ROOT, "class", parent.getTagName(), tagName));
        if (value != null)
            tag.setAttributeValue(attr, new AttributeValue(value));
        return tag;
    }
}
