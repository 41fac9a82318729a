/*
 * Edits a comma-separated order-by attribute value through a list-selection dialog that a subclass
 * supplies. The current value is parsed into OrderByItem entries, each a column name plus a
 * descending flag, and these preselect entries in the dialog. When the user confirms, the selected
 * entries are joined back into a string, with the subclass's descending keyword added after each
 * descending column. A renderer shows an up or down arrow for each entry. An edit panel with two
 * radio buttons switches the flag on the entry currently handed to it. Entries are compared and
 * matched by column name only, so direction never affects equality or ordering.
 */
package com.m7.wide.orm.mapping;

import com.m7.util.ObjectUtil;
import com.m7.util.StringUtil;
import com.m7.wide.doceditor.ImageCache;
import com.m7.wide.jstudio.tags.DefaultAttrEditor;
import com.m7.wide.jstudio.util.MultiListDialog;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.ElementUtil;
import com.m7.wide.mldoc.TagAttribute;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * Base class for <code>QueryElem</code> order-by attribute editor.
 */
public abstract class OrderByAttrEditor
    extends DefaultAttrEditor
{
    /**
     * Sub-class returns dialog for editing order-by clause.
     * @return Dialog.
     */
    protected abstract MultiListDialog createOrderByDialog();

    /**
     * Subclass returns string for indicating descending sort
     * order.
     * @return The descending keyword.
     */
    protected abstract String getDescendingStr();

    /**
     * Public constructor.
     * @param elem The document element.
     * @param ta The tag attribute.
     */
    public OrderByAttrEditor(
        DocumentElement             elem,
        TagAttribute                ta
        )
    {
        super(elem, ta);
    }

    /**
     * Get OrderByItem objects which are composed of current attribute value.
     * @return OrderByItem array, possibly zero-length.
     */
    protected OrderByItem[] getOrderByItems()
    {
        List orderByList = new ArrayList();
        // Resolves the raw attribute value against the element; a null result means no order-by is
        // set and yields an empty array.
        String orderByStr = ElementUtil.getFixedAttrValue(getElement(), getValue());
        if (orderByStr != null)
        {
            // Splits on commas, so "name, created DESC" gives one string per column before the
            // direction is parsed.
            List l = StringUtil.strToList(orderByStr, ',', true);
            if (l != null)
            {
                int n = l.size();
                for (int i = 0; i < n; ++i)
                {
                    boolean isDescending = false;
                    String s = (String)l.get(i);
                    String colName;
                    // The text after the last space is taken as a direction word, whatever it is;
                    // an index of 0 (only a leading space) or -1 means the whole token is the
                    // column name.
                    int spaceIndex = s.lastIndexOf(' ');
                    if (spaceIndex > 0)
                    {
                        colName = s.substring(0, spaceIndex).trim();
                        String direction = s.substring(spaceIndex).trim();
                        // The match ignores case, so with keyword "DESC" the token "created desc"
                        // gives column "created" descending, while "created asc" gives "created"
                        // ascending.
                        isDescending = direction.equalsIgnoreCase(getDescendingStr());
                    }
                    else
                    {
                        colName = s;
                    }

                    orderByList.add(new OrderByItem(colName, isDescending));
                }
            }
        }

        // Returns a typed array in the value's column order, zero-length rather than null when
        // nothing was parsed.
        return (OrderByItem[])orderByList.toArray(new OrderByItem[orderByList.size()]);
    }

    /**
     * Test if attribute editor has custom editor screen.
     * @return <code>true</code>.
     */
    public boolean hasCustomEditor()
    {
        return true;
    }

    /**
     * Display custom editor screen.
     *
     * @return The value of the edited attribute.
     */
    public AttributeValue customEdit()
    {
        // A subclass may return null, in which case no edited value is returned.
        MultiListDialog dlg = createOrderByDialog();
        if (dlg == null)
            return null;

        String title = ORMResourceUtil.getInstance().getMessage(ResourceKeys.mappingBaseName(), "editor.orderByDlgTitle");
        dlg.setTitle(title);

        // Both the renderer and the edit panel cast list entries to OrderByItem.
        dlg.setResultRenderer(new OrderRenderer());
        dlg.setEditPanel(new EditOrderByPanel());

        OrderByItem[] orderByItems = getOrderByItems();
        // Preselects only when the current value names at least one column.
        if (orderByItems.length != 0)
            dlg.setSelected(Arrays.asList(orderByItems));

        dlg.setVisible(true);

        if (!dlg.isCancelled())
        {
            List      list = dlg.getSelected();
            StringBuffer buf  = new StringBuffer();
            for (Iterator iter = list.iterator(); iter.hasNext(); )
            {
                // The separator goes before every entry except the first; for example, two entries
                // give "name, created DESC".
                if (buf.length() > 0)
                    buf.append(", ");

                OrderByItem  item = (OrderByItem)iter.next();
                buf.append(item.mStr);
                // Ascending entries are written with no keyword, so ascending order is left
                // implied.
                if (item.mIsDescending)
                {
                    buf.append(' ');
                    buf.append(getDescendingStr());
                }
            }

            // An empty selection returns null, like a cancel, instead of an empty value.
            if (buf.length() > 0)
                return new AttributeValue(buf.toString());
        }
        return null;
    }

    /**
     * Order-by list item.
     */
    protected static class OrderByItem
        implements Comparable
    {
        /**
         * The column name as written in the attribute, also the text shown in the list through
         * toString.
         */
        public String  mStr;
        /**
         * Set at parse time and changed in place by the edit panel's radio buttons.
         */
        public boolean mIsDescending;

        public OrderByItem(String colName, boolean isDescending)
        {
            mStr = colName;
            mIsDescending = isDescending;
        }

        public String toString()
        {
            return mStr;
        }

        public boolean equals(Object obj)
        {
            // Equality ignores direction, so "name" ascending equals "name" descending.
            if (obj instanceof OrderByItem)
                return ObjectUtil.equalObjects(mStr, ((OrderByItem)obj).mStr);
            return false;
        }

        public int compareTo(Object obj)
        {
            // Compares by column name through ObjectUtil; an item with a null name, or a
            // non-OrderByItem argument, compares as equal.
            if ((mStr != null) && (obj instanceof OrderByItem))
                return ObjectUtil.compareTo(mStr, ((OrderByItem)obj).mStr, false);
            return 0;
        }
    }

    /**
     * List cell renderer for order-by list items.
     */
    private static class OrderRenderer
        extends DefaultListCellRenderer
    {
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
        {
            // The superclass call sets the text from toString, which is the column name, and
            // applies the selection colors.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Puts the text to the left of the icon, so the arrow follows the column name.
            setHorizontalTextPosition(SwingConstants.LEFT);
            setHorizontalAlignment(SwingConstants.LEFT);

            OrderByItem  item = (OrderByItem)value;
            String imageUri;
            // Descending uses a down arrow and ascending an up arrow; the inverted image is used
            // while the row is selected.
            if (item.mIsDescending)
                imageUri = isSelected ? "down-arrow-inverted.gif" : "down-arrow.gif";
            else
                imageUri = isSelected ? "up-arrow-inverted.gif" : "up-arrow.gif";

            // Looks the image up through the shared cache and wraps it in a new icon on every
            // render call.
            ImageIcon icon = new ImageIcon(ImageCache.getImage(null,
                                                               imageUri,
                                                               com.m7.wide.jstudio.resources.ResourceKeys.baseClass()));
            setIcon(icon);

            return this;
        }
    }

    /**
     * Specifies if item is ascending or descending order.
     */
    private static class EditOrderByPanel
        extends MultiListDialog.EditPanel
    {
        JRadioButton mAscending;
        JRadioButton mDescending;

        public EditOrderByPanel()
        {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            mAscending = new JRadioButton(
                ORMResourceUtil.getInstance().getMessage(ResourceKeys.mappingBaseName(),
                                                         "editor.ascending"));
            this.add(mAscending);

            mDescending = new JRadioButton(
                ORMResourceUtil.getInstance().getMessage(ResourceKeys.mappingBaseName(),
                                                         "editor.descending"));
            this.add(mDescending);

            // The group makes the buttons mutually exclusive, so once an item is shown exactly one
            // direction is selected.
            ButtonGroup bg = new ButtonGroup();
            bg.add(mAscending);
            bg.add(mDescending);

            mAscending.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // Item events fire on both select and deselect; acting only on the selected
                    // button gives one update per switch.
                    if (mAscending.isSelected())
                    {
                        ((OrderByItem)getItem()).mIsDescending = false;
                        // Reports the changed item after its flag has been updated in place.
                        fireStateChanged(getItem());
                    }
                }
            });

            mDescending.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    if (mDescending.isSelected())
                    {
                        ((OrderByItem)getItem()).mIsDescending = true;
                        fireStateChanged(getItem());
                    }
                }
            });

            // Both buttons stay disabled until setItem receives a non-null item.
            mAscending.setEnabled(false);
            mDescending.setEnabled(false);
        }

        public void setItem(Object item)
        {
            super.setItem(item);

            // A null item, meaning nothing is chosen, disables both buttons again.
            mAscending.setEnabled(item != null);
            mDescending.setEnabled(item != null);

            // Selecting the matching button can fire the listener above, which writes the same
            // flag back and fires a state change.
            if (item instanceof OrderByItem)
            {
                if (((OrderByItem)item).mIsDescending)
                    mDescending.setSelected(true);
                else
                    mAscending.setSelected(true);
            }
        }
    }
}
