package standin.provider;

import com.m7.wide.jstudio.util.MultiListDialog;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.TagAttribute;
import com.m7.wide.orm.mapping.DbAttrEditorHelper;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.orm.mapping.OrderByAttrEditor;
import com.m7.wide.orm.mapping.QueryElem;

import java.util.ArrayList;
import java.util.List;

/**
 * The order-by attribute of the sample provider's queries (&lt;query name="..." order-by="a desc, b"&gt;):
 * chosen among the columns of the query's entity's table.
 */
public class HibOrderByAttrEditor extends OrderByAttrEditor {
    public HibOrderByAttrEditor(DocumentElement elem, TagAttribute ta) {
        super(elem, ta);
    }

    /** The columns of the entity's table (none when they can't be read); null without a single entity. */
    protected MultiListDialog createOrderByDialog() {
        EntityElem entity = ((QueryElem) getElement()).getEntity();
        if (entity == null)
            return null;
        List items = new ArrayList();
        for (Object column : new DbAttrEditorHelper(entity).getColumnNames())
            items.add(new OrderByItem((String) column, false));
        return new MultiListDialog(items);
    }

    protected String getDescendingStr() {
        return "DESC";
    }
}
