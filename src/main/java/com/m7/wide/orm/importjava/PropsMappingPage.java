/*
 * The wizard page that lists the bean properties of the entity being mapped and lets the user edit
 * the mapping of each one. On entering, it compares class name, access mode, table name and
 * primary key property name with the values cached on the previous visit. If any differ, it
 * deletes the entity tag's bean properties, runs the wizard's mapper again and rebuilds the table
 * rows from the properties the tag then holds. Each row keeps only a property name and fetches the
 * live element from the wizard's entity tag on every read, so edits show up without rebuilding
 * rows. getGeneratedEntityTag copies the tag, keeping only the properties still listed, and needs
 * createContents to have run first.
 */
package com.m7.wide.orm.importjava;

import com.m7.swing.wizard.WizardPage;
import com.m7.util.ObjectUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.doceditor.ImageCache;
import com.m7.wide.jstudio.tags.table.RowObject;
import com.m7.wide.jstudio.tags.table.RowTable;
import com.m7.wide.jstudio.tags.table.RowTableModel;
import com.m7.wide.jstudio.tags.table.RowTablePanel;
import com.m7.wide.jwebapp.beandoc.BeanPropertyElem;
import com.m7.wide.mldoc.DocFragmentElem;
import com.m7.wide.mldoc.DocModifierUtil;
import com.m7.wide.mldoc.DocumentElement;
import com.m7.wide.mldoc.TagElem;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.orm.mapping.EntityPropertyElem;
import com.m7.wide.orm.mapping.EntityRefPropertyElem;
import com.m7.wide.orm.resources.ResourceKeys;
import com.m7.wide.tagedit.TagEditUtil;
import com.m7.wide.tagedit.TagEditor;
import com.m7.wide.tagedit.TagEditorFactory;
import com.m7.wide.webapp.DataType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Property mapping page in the WizardDialog for importing a Java class.
 *
 * This WizardPage sub-class displays a list containing the properties
 * of the input class and their O/R mappings. Users can edit a property
 * on this page to change its default mapping.
 */
class PropsMappingPage extends WizardPage {
    /**
     * Column indexes used by the model and renderer; any column that is neither NAME_COL nor
     * TYPE_COL is treated as the mapping column, so COUNT_COLS of 3 gives name, type and mapping.
     */
    private static final int NAME_COL = 0;
    private static final int TYPE_COL = 1;
    private static final int COUNT_COLS = 3;

    /**
     * Values seen on the last remap, compared in entering to skip remapping; they start as null
     * and false, so the first visit remaps unless every new value matches those defaults.
     */
    private String mClassName;
    private boolean mIsPropertyAccess;
    private String mTableName;
    private String mPkPropName;
    /**
     * Declared type of the mapped class, set in entering and used by renderTypeCol to look up each
     * property's type by name.
     */
    private DataType mDataType;
    private RowTablePanel mTablePanel;

    //-----------------------------------------

    public PropsMappingPage() {
        setTitle(ORMResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),
            "importJavaWiz.propMap.title"));
        setDescription(ORMResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),
            "importJavaWiz.propMap.desc"));
    }

    /**
     * Builds the tag the wizard inserts in performFinish: a copy of the current entity tag, filled
     * by appending clones of the original's children one at a time.
     */
    public EntityElem getGeneratedEntityTag() {
        EntityElem origEntityTag = getEntityTag();
        EntityElem entityTag = (EntityElem) origEntityTag.clone(false);
        // Clone the prop mappings, skipping any props that are not in the table.
        int n = origEntityTag.getChildrenCount();
        for (int i = 0; i < n; i++) {
            DocumentElement elem = origEntityTag.getChild(i);

            // Skip elements of types 4 and 6
            if (elem.getType() == 4 ||
                elem.getType() == 6) {
                continue;
            }

            // Skip removed props.
            if (elem instanceof BeanPropertyElem) {
                BeanPropertyElem bpe = (BeanPropertyElem) elem;
                String propName = bpe.getBeanPropertyName();
                if (!hasProperty(propName))
                    continue;
            }
            // The kept child is cloned and wrapped in a fragment before being appended, so the
            // original tag's children stay where they are.
            elem = (DocumentElement) elem.clone();
            entityTag.appendChild(new DocFragmentElem(elem));
        }
        return entityTag;
    }

    //-----------------------------------------

    protected void createContents() {
        setLayout(new BorderLayout());
        setBorder(WizardPage.EMPTY_BORDER);
        createControls();
        add(mTablePanel, BorderLayout.CENTER);
    }

    /**
     * Runs each time the page is shown; it remaps only when one of the four inputs has changed, so
     * edits made on this page survive going back and forth without changes.
     */
    public void entering() {
        super.entering();

        // Check if the properties need to be updated.
        ImportJavaWizard wizard = (ImportJavaWizard)getWizard();
        final EntityElem entityTag = getEntityTag();
        String newClassName = entityTag.getBeanClassName();
        boolean newIsPropertyAccess = entityTag.isPropertyAccess();
        String newTableName = wizard.getTableName();
        String newPkPropName = wizard.getPkPropName();
        if (ObjectUtil.equalObjects(newClassName, mClassName) &&
            newIsPropertyAccess == mIsPropertyAccess &&
            ObjectUtil.equalObjects(newTableName, mTableName) &&
            ObjectUtil.equalObjects(newPkPropName, mPkPropName)) {
            // Nothing changed, so the table and any property edits are kept as they are.
            return;
        }

        mClassName = newClassName;
        mIsPropertyAccess = newIsPropertyAccess;
        mTableName = newTableName;
        mPkPropName = newPkPropName;
        mDataType = entityTag.getDataType();

        // Map the entity and get all of the properties.
        WideEnv.getEnv().runBusy(new Runnable() {
            public void run() {
                // Existing properties are deleted first, so property mapping edits made earlier
                // are lost whenever the inputs change; the rows are then built from whatever bean
                // properties the tag holds after map().
                removeAllProps(entityTag);
                wizard.createMapper().map();

                // Synchronize the table with the current list of properties.
                List propElems = entityTag.getBeanProperties();
                int count = propElems.size();
                List rowObjects = new ArrayList(count);
                for (int i = 0; i < count; i++) {
                    BeanPropertyElem bpe = (BeanPropertyElem) propElems.get(i);
                    rowObjects.add(new PropRowObject(bpe));
                }
                // Replacing the row objects and revalidating refreshes the table so it shows the
                // new row count.
                mTablePanel.getTableModel().setRowObjects(rowObjects);
                mTablePanel.invalidate();
                mTablePanel.validate();
            }
        });
    }

    //-----------------------------------------

    /**
     * @return the current EntityElem instance of the wizard.
     */
    private EntityElem getEntityTag() {
        ImportJavaWizard wizard = (ImportJavaWizard)getWizard();
        return wizard.getEntityTag();
    }

    /**
     * One renderer instance is shared by all COUNT_COLS columns, and selection is limited to one
     * row at a time.
     */
    private void createControls() {
        RowTableModel model = new ClassMappingTableModel();
        RowTable table = new RowTable(model);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowHeight(20);

        PropCellRenderer renderer = new PropCellRenderer();
        for (int i = 0; i < COUNT_COLS; i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setCellRenderer(renderer);
        }

        mTablePanel = new RowTablePanel(model, table, false, true, false);
        mTablePanel.setMinRow(10);
        mTablePanel.setMaxRow(20);
    }

    /**
     * The editor works on a clone, so cancelling leaves the document untouched; a null insert
     * fragment means nothing was accepted and false is returned.
     */
    private boolean editPropMapping(String propName) {
        // Clone the tag so that if the user hits cancel, we have a clean version.
        EntityElem entityTag = getEntityTag();
        TagElem tag = entityTag.getBeanProperty(propName);
        TagEditor tagEditor = TagEditorFactory.createTagEditor((TagElem) tag.clone());
        DocFragmentElem fragment = tagEditor.getInsertFragment();
        if (fragment == null)
            return false;

        // Update the document
        tag.getParent().insertChildBefore(fragment, tag);
        DocModifierUtil.deleteEntireTag(tag);
        return true;
    }

    /**
     * The property list is read once and each entry is deleted in turn; the loop count is fixed
     * from that initial list.
     */
    private void removeAllProps(EntityElem entityTag) {
        List props = entityTag.getBeanProperties();
        int n = props.size();
        for (int i = 0; i < n; i++) {
            TagElem prop = (TagElem) props.get(i);
            DocModifierUtil.deleteEntireTag(prop);
        }
    }

    /**
     * Linear, case-sensitive scan of the rows by name; propName must be non-null, since equals is
     * called on it.
     */
    private boolean hasProperty(String propName) {
        List rowObjects = mTablePanel.getTableModel().getRowObjects();
        int n = rowObjects.size();
        for (int i = 0; i < n; i++) {
            if (propName.equals(((PropRowObject) rowObjects.get(i)).mPropName))
                return true;
        }
        return false;
    }

    //-----------------------------------------
    // RowTableModel for the property mapping table in this panel.
    //-----------------------------------------

    private class ClassMappingTableModel extends RowTableModel {
        public ClassMappingTableModel() {
            // Sorting is off so rows stay in the order the mapper produced.
            setSortable(false);
        }

        public RowObject createRowObject() {
            // Rows are only built in entering; if assertions are disabled this returns null.
            assert (false);
            return null;
        }

        public int getColumnCount() {
            return COUNT_COLS;
        }

        /**
         * Columns 0 and 1 get the name and type headers; every other index gets the mapping
         * header.
         */
        public String getColumnName(int col) {
            if (col == NAME_COL) {
                return ORMResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),
                    "importJavaWiz.propMap.nameHeader");
            }
            else if (col == TYPE_COL) {
                return ORMResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),
                    "importJavaWiz.propMap.typeHeader");
            }
            else {
                return ORMResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),
                    "importJavaWiz.propMap.mappingHeader");
            }
        }
    }

    //-----------------------------------------
    // RowObject for the property mapping info.
    //-----------------------------------------

    private class PropRowObject implements RowObject {
        private String mPropName;

        public PropRowObject(BeanPropertyElem bpe) {
            mPropName = bpe.getBeanPropertyName();
        }

        /**
         * Every column gets the same property element, and the renderer chooses what to show from
         * it; the lookup by name finds the element that replaced an edited one, and null leaves
         * the cell with its default rendering.
         */
        public Object getValueAt(int col) {
            return getEntityTag().getBeanProperty(mPropName);
        }

        public void setValueAt(int col, Object value) {
            // Cells are never edited in place; changes go through editRow instead.
            assert (false);
        }

        public boolean editRow() {
            return editPropMapping(mPropName);
        }
    }

    //-----------------------------------------
    // DefaultTableCellRenderer sub-class for Name, Type, and Mapping info.
    //-----------------------------------------

    private class PropCellRenderer
        extends DefaultTableCellRenderer {

        /**
         * The super call sets colors and default text, and the column methods then replace text
         * and icon; each branch sets an icon or null explicitly because the single renderer
         * instance is reused for every cell.
         */
        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value != null) {
                EntityPropertyElem epe = (EntityPropertyElem) value;
                if (column == NAME_COL) {
                    renderNameCol(epe);
                }
                else if (column == TYPE_COL) {
                    renderTypeCol(epe);
                }
                else {
                    renderMappingCol(epe);
                }
            }
            return this;
        }

        private void renderNameCol(EntityPropertyElem epe) {
            String propName = epe.getBeanPropertyName();
            setText(propName);

            // Entity references use their own image.
            Image image;
            // Entity references load their icon through the image cache from their own image URL;
            // other properties use the icon TagEditUtil gives for the element.
            if (epe instanceof EntityRefPropertyElem) {
                image = ImageCache.getImage(epe.getDocument(),
                    ((EntityRefPropertyElem)epe).getImageUrl());
            }
            else {
                image = TagEditUtil.getElemImage(epe);
            }
            setIcon(new ImageIcon(image));
        }

        private void renderTypeCol(EntityPropertyElem epe) {
            // Show TypeName<EntityClassName> for entity collections.
            String propName = epe.getBeanPropertyName();
            // The property's field must exist on mDataType, since getField is dereferenced without
            // a null check.
            DataType propType = mDataType.getField(propName).getType();
            String label = propType.getDisplayName(true);
            boolean warn = false;
            if (epe instanceof EntityRefPropertyElem) {
                EntityRefPropertyElem erpe = (EntityRefPropertyElem)epe;
                // For entity collections, the referenced class passed through
                // ObjectUtil.getClassName is appended in angle brackets only when the declared
                // type has no component type; with no referenced class, the unspecified message is
                // appended and a warning icon is shown.
                if (erpe.isEntityCollection()) {
                    String cn = erpe.getRefEntityClassName();
                    if (cn != null) {
                        if (propType.getComponentType() == null) 
                            cn = ObjectUtil.getClassName(cn);
                        else 
                            cn = null;
                    }
                    else {
                        cn = ORMResourceUtil.getInstance().getMessage(
                            ResourceKeys.actionBaseName(), "importJavaWiz.propMap.unspecified");
                        warn = true;
                    }
                    if (cn != null)
                        label += '<' + cn + '>';
                }
            }
            setText(label);

            if (warn) {
                setIcon(new ImageIcon(
                    ImageCache.getImage(null, "warningstd.gif",
                    com.m7.swing.resources.ResourceKeys.baseClass())));
            }
            else {
                setIcon(null);
            }
        }

        private void renderMappingCol(EntityPropertyElem epe) {
            // Get the mapping info description by calling the mapper.
            ImportJavaWizard wizard = (ImportJavaWizard)getWizard();
            // A new mapper is created for each render of this column; a null display string means
            // the property has no mapping, shown as the unspecified message with a warning icon.
            String mappingStr = wizard.createMapper().getMappingDisplayStr(epe);
            if (mappingStr == null) {
                setIcon(new ImageIcon(
                    ImageCache.getImage(null, "warningstd.gif",
                    com.m7.swing.resources.ResourceKeys.baseClass())));
                mappingStr = ORMResourceUtil.getInstance().getMessage(
                    ResourceKeys.actionBaseName(), "importJavaWiz.propMap.unspecified");
            }
            else {
                setIcon(null);
            }
            setText(mappingStr);
        }
    }
}
