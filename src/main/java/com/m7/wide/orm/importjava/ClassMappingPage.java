/*
 * Lets the user set the schema and table for the entity being imported, and choose the primary-key
 * property from the bean's string, numeric or date fields. The page reads and writes the wizard's
 * shared EntityElem. A table change is pushed to it at once, a browsed schema also at once, and
 * both fields again on exit. On entering, if the bean class or its access mode differs from the
 * last visit, the page rebuilds the key choices and looks up a matching table under a busy
 * indicator. Each time a table is set, the wizard's mapper is asked for a default key property,
 * which is then selected.
 */
package com.m7.wide.orm.importjava;

import com.m7.swing.GridPanel;
import com.m7.swing.wizard.WizardPage;
import com.m7.util.ObjectUtil;
import com.m7.util.StringUtil;
import com.m7.util.SwingUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseTable;
import com.m7.wide.mldoc.AttributeValue;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.mapping.DbAttrEditorHelper;
import com.m7.wide.orm.mapping.EntityElem;
import com.m7.wide.orm.resources.ResourceKeys;
import com.m7.wide.tagedit.AttrEditorUtil;
import com.m7.wide.webapp.DataType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Class mapping page.
 */
class ClassMappingPage extends WizardPage {
	public ClassMappingPage() {
		setTitle(ORMResourceUtil.getInstance().getMessage(
			ResourceKeys.actionBaseName(), "importJavaWiz.classMap.title"));
		setDescription(ORMResourceUtil.getInstance().getMessage(
			ResourceKeys.actionBaseName(), "importJavaWiz.classMap.desc"));
	}
	
	public String getSchemaName() {
		// An empty field reads as null.
		return StringUtil.nullIfEmpty(mSchemaField.getText());
	}
	
	public String getTableName() {
		return StringUtil.nullIfEmpty(mTableField.getText());
	}

	public void setTableName(String name) {
		// Keeps the text field and the entity tag in step, then re-suggests the key property for
		// the new table; a blank name clears both and skips the suggestion.
		name = StringUtil.nullIfEmpty(name);
		ImportJavaWizard wizard = (ImportJavaWizard) getWizard();
		mTableField.setText(name);
		wizard.getEntityTag().setTableName(name);
		syncPkProp();
	}
	
	public String getPkPropName() {
		// Null when nothing is selected, for example right after entering clears the selection.
		return (String) mPkPropsCombo.getSelectedItem();
	}

	protected void createContents() {
		setLayout(new BorderLayout());
		setBorder(EMPTY_BORDER);
		createControls();
		
		// North panel
		GridPanel panel = new GridPanel(3);
		panel.add(new JLabel(ORMResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),
			"importJavaWiz.classMap.schema")));
		panel.add(mSchemaField, 1,0,0,true,false);
		panel.add(mSchemaBrowseButton);
		panel.add(new JLabel(ORMResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),
			"importJavaWiz.classMap.table")));
		panel.add(mTableField, 1,0,0,true,false);
		panel.add(mTableBrowseButton);
		panel.add(new JLabel(ORMResourceUtil.getInstance().getMessage(ResourceKeys.actionBaseName(),
			"importJavaWiz.classMap.pk")));
		panel.add(mPkPropsCombo,2);
		add(panel, BorderLayout.NORTH);
	}
	
	public void entering() {
		ImportJavaWizard wizard = (ImportJavaWizard) getWizard();
		final EntityElem entityTag = wizard.getEntityTag();
		final String newClassName = entityTag.getBeanClassName();
		final boolean newIsPropertyAccess = entityTag.isPropertyAccess();
		// Rebuilds only when the class name or access mode has changed, so going back and forward
		// without changing the class keeps the user's table and key choices.
		if (!ObjectUtil.equalObjects(newClassName, mClassName) || 
			mIsPropertyAccess != newIsPropertyAccess) 
		{
			mClassName = newClassName;
			mIsPropertyAccess = newIsPropertyAccess;
			List props = getPkPropertyNames(entityTag.getDataType());
			mPkPropsCombo.setModel(new DefaultComboBoxModel(props.toArray()));
			// Clears the selection so a key from a previous class is never left selected.
			mPkPropsCombo.setSelectedIndex(-1);
			WideEnv.getEnv().runBusy(new Runnable() {
				public void run() {
					Database db = new DbAttrEditorHelper(entityTag)
						.getDatabase(getSchemaName());
					if (db != null) {
						try {
							// Looks for a table named by ObjectUtil.getClassName of the bean
							// class; a hit goes through setTableName, which also suggests the key.
							// A SQLException leaves the table field as it was.
							DatabaseTable table = db.getTable(ObjectUtil.getClassName(newClassName));
							if (table != null) {
								setTableName(table.getName());
							}
						} catch (SQLException ex) {
							// do nothing
						}
					}
				}
			});
		}
		super.entering();
	}
	
	public void exited() {
		ImportJavaWizard wizard = (ImportJavaWizard) getWizard();
		EntityElem entityTag = wizard.getEntityTag();
		// Copies both fields onto the tag when leaving the page, including edits typed by hand
		// rather than chosen through browse.
		entityTag.setSchema(getSchemaName());
		entityTag.setTableName(getTableName());
		super.exited();
	}
	
	private void createControls() {
		mSchemaField = new JTextField();
		mSchemaBrowseButton = SwingUtil.createCompactButton(ORMResourceUtil.getInstance().
			getMessage(com.m7.wide.jstudio.resources.ResourceKeys.baseName(), "browseLabel"));
		mSchemaBrowseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseSchema();
			}
		});
		mTableField = new JTextField();
		mTableBrowseButton = SwingUtil.createCompactButton(ORMResourceUtil.getInstance().
			getMessage(com.m7.wide.jstudio.resources.ResourceKeys.baseName(), "browseLabel"));
		mTableBrowseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseTable();
			}
		});
		
		mPkPropsCombo = new JComboBox();
	}
	
	private void chooseSchema() {
		ImportJavaWizard wizard = (ImportJavaWizard) getWizard();
		EntityElem entityTag = wizard.getEntityTag();
		AttributeValue av = AttrEditorUtil.customEdit(entityTag, 
			entityTag.getSchemaAttrName(), mSchemaField.getText());
		// A null result from the custom editor leaves the field and the tag unchanged.
		if (av != null) {
			mSchemaField.setText(av.getString());
			// Only the schema is written here; the table name on the tag stays as it was.
			entityTag.setSchema(getSchemaName());
			syncPkProp();
		}
	}

	private void chooseTable() {
		ImportJavaWizard wizard = (ImportJavaWizard) getWizard();
		EntityElem entityTag = wizard.getEntityTag();
		AttributeValue av = AttrEditorUtil.customEdit(entityTag, 
			entityTag.getTableAttrName(), mTableField.getText());
		if (av != null) {
			setTableName(av.getString());
		}
	}
	
	private void syncPkProp() {
		// Without a table there is no primary key to match against, so the current selection is
		// kept.
		if (getTableName() == null) {
			// No table specified -- do nothing
			return;
		}
		WideEnv.getEnv().runBusy(new Runnable() {
			public void run() {
				ImportJavaWizard wizard = (ImportJavaWizard) getWizard();
				// The wizard creates a fresh mapper here, and the mapper loads its table data from
				// the database.
				String pkProp = wizard.createMapper().computeDefaultPkProp();
				mPkPropsCombo.setSelectedItem(pkProp);
			}
		});
	}
	
	/**
	 * Only string, numeric or date fields are offered as primary-key candidates; other fields,
	 * such as references to other classes, are left out.
	 */
	private static List getPkPropertyNames(DataType dt) {
		List props = new ArrayList();
		List fields = dt.getFields();
		Iterator iter = fields.iterator();
		while (iter.hasNext()) {
			DataType.Field field = (DataType.Field) iter.next();
			DataType fieldType = field.getType();
			if (fieldType.isString() || fieldType.isNumeric() || fieldType.isDate()) {
				props.add(field.getName());
			}
		}
		return props;
	}

	/**
	 * Class name and access mode from the last rebuild. They start as null and false, so the first
	 * entry rebuilds unless the tag has no class and uses field access.
	 */
	private String mClassName;
	private boolean mIsPropertyAccess;
	private JTextField mSchemaField;
	private JButton mSchemaBrowseButton;
	private JTextField mTableField;
	private JButton mTableBrowseButton;
	private JComboBox mPkPropsCombo;
}
