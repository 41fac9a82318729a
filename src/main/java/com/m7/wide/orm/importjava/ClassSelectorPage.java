/*
 * Lets the user pick the Java class to map and choose property or field access. When the page is
 * built to generate a mapping file, the user also names that file, which is placed next to the
 * class's .java source. Picking a class through the type dialog resolves its source file and
 * prefills the mapping file name. Each class pick and each edit of the mapping name re-runs
 * validation. The page stays incomplete until a class is chosen, a name is given and the source is
 * found. An existing mapping file or entity artifact produces a warning, but the page still
 * completes.
 */
package com.m7.wide.orm.importjava;

import com.m7.swing.GridPanel;
import com.m7.swing.wizard.WizardPage;
import com.m7.util.FileUtil;
import com.m7.util.ObjectUtil;
import com.m7.util.StringUtil;
import com.m7.util.SwingUtil;
import com.m7.util.TextFieldListener;
import com.m7.wide.WideEnv;
import com.m7.wide.javasrc.JavaSrcUriResolver;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.artifacts.EntityArtifactUtil;
import com.m7.wide.orm.resources.ResourceKeys;
import com.m7.wide.webapp.WebApp;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Page used to specify the class being mapped.
 */
class ClassSelectorPage extends WizardPage {
	public ClassSelectorPage(boolean generatesMappingFile) {
		mGeneratesMappingFile = generatesMappingFile;
		setTitle(ORMResourceUtil.getInstance().getMessage(
			ResourceKeys.actionBaseName(), "importJavaWiz.classSel.title"));
		String descKey;
		if (generatesMappingFile) {
			descKey = "importJavaWiz.classSel.desc";
		} else {
			descKey = "importJavaWiz.classSel.desc2";
		}
		setDescription(ORMResourceUtil.getInstance().getMessage(
			ResourceKeys.actionBaseName(), descKey));
		// Starts incomplete; only checkPageComplete can mark it complete, once a class has been
		// chosen.
		setPageComplete(false);
	}
	
	/** @return the mapped class name. */
	public String getMappedClassName() {
		return StringUtil.nullIfEmpty(mClassField.getText());
	}
	
	/** @return true if the mapped class uses property access. */
	public boolean isPropertyAccess() {
		// The combo holds only the strings "property" and "field", so any other state counts as
		// field access.
		return "property".equals(mAccessCombo.getSelectedItem());
	}
	
	/** @return the mapping file. */
	public File getMappingFile() {
		// Valid only when the page was built to generate a mapping file; otherwise the mapping
		// field is never created.
		assert mGeneratesMappingFile;
		if (mJavaFile == null) {
			return null;
		}
		String fileName = StringUtil.nullIfEmpty(mMappingFileField.getText());
		if (fileName == null) {
			return null;
		}
		// Resolves against the source file's directory: source src/com/x/Foo.java with name
		// Foo.xml gives src/com/x/Foo.xml.
		return new File(mJavaFile.getParentFile(), fileName);
	}

	protected void createContents() {
		setLayout(new BorderLayout());
		setBorder(EMPTY_BORDER);
		createControls();
		
		// North panel
		GridPanel panel = new GridPanel(3);
		panel.add(new JLabel(ORMResourceUtil.getInstance().getMessage(
			ResourceKeys.actionBaseName(), "importJavaWiz.classSel.class")));
		panel.add(mClassField, 1,0,0,true,false);
		panel.add(mClassBrowseButton);
		if (mGeneratesMappingFile) {
			panel.add(new JLabel(ORMResourceUtil.getInstance().getMessage(
				ResourceKeys.actionBaseName(), "importJavaWiz.classSel.mapFile")));
			panel.add(mMappingFileField,2);
		}
		panel.add(new JLabel(ORMResourceUtil.getInstance().getMessage(
			ResourceKeys.genWizBaseName(), 
			"genWiz.defaultTablePage.access")));
		panel.add(mAccessCombo,2);
		add(panel, BorderLayout.NORTH);
	}
	
	private void createControls() {
		mClassField = new JTextField();
		// Read-only, so the class changes only through the browse button, which keeps the resolved
		// source file in step with the text.
		mClassField.setEditable(false);
		mClassBrowseButton = SwingUtil.createCompactButton(ORMResourceUtil.getInstance().
			getMessage(com.m7.wide.jstudio.resources.ResourceKeys.baseName(), "browseLabel"));
		mClassBrowseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ImportJavaWizard wizard = (ImportJavaWizard) getWizard();
				WebApp webApp = wizard.getPlugin().getWebApp();
				String initialType = mClassField.getText();
				String newType = WideEnv.getEnv().getDialogManager().chooseType(
					webApp, initialType, null, 1);
				// A cancelled dialog returns null and leaves the class, source file and mapping
				// name unchanged.
				if (newType != null) {
					classChanged(newType);
					checkPageComplete();
				}
			}
		});
		if (mGeneratesMappingFile) {
			mMappingFileField = new JTextField();
			// Revalidates on every edit, so clearing the name makes the page incomplete again.
			SwingUtil.addTextFieldListener(mMappingFileField, new TextFieldListener() {
				public void textChanged(String text) {
					checkPageComplete();
				}
			});
		}
		mAccessCombo = new JComboBox(new String[] {"property", "field"});
		// Index 0 is "property", the default access mode.
		mAccessCombo.setSelectedIndex(0); // property
	}
	
	private void checkPageComplete() {
		String className = getMappedClassName();
		// Missing input is not reported as an error; the page simply cannot complete.
		if (className == null || 
			(mGeneratesMappingFile && StringUtil.nullIfEmpty(mMappingFileField.getText()) == null)) 
		{
			setError(null);
			setPageComplete(false);
			return;
		}
		
		// Check whether .java file exists
		if (mJavaFile == null) {
			// A class with no resolvable .java source cannot be mapped, because the mapping file
			// location depends on it.
			setError(ORMResourceUtil.getInstance().getMessage(
				ResourceKeys.actionBaseName(), "importJavaWiz.classSel.noSrc", className));
			setPageComplete(false);
			return;
		}
		
		// Warn if the mapping file already exists
		if (mGeneratesMappingFile) {
			File mappingFile = getMappingFile();
			// getMappingFile is non-null here, since the source file and the name were both
			// checked above.
			if (mappingFile.exists()) {
				ImportJavaWizard wizard = (ImportJavaWizard) getWizard();
				String relative = FileUtil.getRelative( 
					wizard.getPlugin().getWebApp().getProject().getProjectFolder(), 
					mappingFile);
				// Shown as a message rather than an error, and the page still completes, so the
				// user may go on and overwrite the existing file.
				setMessage(ORMResourceUtil.getInstance().getMessage(
					ResourceKeys.actionBaseName(), "importJavaWiz.classSel.mappingFileExists", 
					relative), 
					2);
			} else {
				setError(null);
			}
		} else {
			// Warn if there is already an entity artifact for this class
			ImportJavaWizard wizard = (ImportJavaWizard) getWizard();
			// Without a mapping file, the page warns instead when the project already has an
			// entity artifact for this class.
			if (EntityArtifactUtil.findEntityArtifact(className, 
				wizard.getPlugin().getWebApp().getProject()) != null) 
			{
				setMessage(ORMResourceUtil.getInstance().getMessage(
					ResourceKeys.actionBaseName(), "importJavaWiz.classSel.entityExists", className), 
					2);
			} else {
				setError(null);
			}
		}
		setPageComplete(true);
	}
	
	private void classChanged(String className) {
		mClassField.setText(className);
		ImportJavaWizard wizard = (ImportJavaWizard) getWizard();
		// The resolver is created on the first class pick and reused for later picks.
		if (mResolver == null) {
			mResolver = new JavaSrcUriResolver(wizard.getPlugin().getWebApp());
		}
		// May be null when no source is found; checkPageComplete then reports the error.
		mJavaFile = mResolver.resolveClass(className);
		if (mMappingFileField != null) {
			// Overwrites any typed name with ObjectUtil.getClassName of the chosen type, plus '.'
			// and the wizard's mapping file extension.
			mMappingFileField.setText(ObjectUtil.getClassName(className) + 
				'.' + wizard.getMappingFileExtension());
		}
	}

	private boolean mGeneratesMappingFile;
	private JTextField mClassField;
	private JButton mClassBrowseButton;
	private JTextField mMappingFileField;
	private JComboBox mAccessCombo;
	private JavaSrcUriResolver mResolver;
	private File mJavaFile;
}
