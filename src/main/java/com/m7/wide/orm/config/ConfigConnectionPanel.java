package com.m7.wide.orm.config;

import com.m7.swing.ActionLabel;
import com.m7.swing.GridPanel;
import com.m7.util.StringUtil;
import com.m7.util.SwingUtil;
import com.m7.wide.WideEnv;
import com.m7.wide.database.ConnectionInfo;
import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.preferences.ConnectionChooserDialog;
import com.m7.wide.jwebapp.JavaWebApp;
import com.m7.wide.orm.ORMResourceUtil;
import com.m7.wide.orm.resources.ResourceKeys;
import com.m7.wide.webapp.WebApp;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Configurable panel that allows the connection fields for ORM config
 * files to be managed.
 * 
 */
public class ConfigConnectionPanel extends JPanel {
    private ORMConfigDoc mDocument;
    private ConfigConnectionInfoPropNames mPropNames;

    private JTextField mDriverClassField;
    private JButton mBrowseDriverButton;
    private JTextField mUrlField;
    private JTextField mUserNameField;
    private JTextField mPasswordField;
    
    /**
     * Construct with the given document for accessing the
     * values of the configuration fields, and a
     * {@link ConfigConnectionInfoPropNames} instance for accessing
     * config fieldnames.
     * 
     */
    public ConfigConnectionPanel(ORMConfigDoc document,
                                 ConfigConnectionInfoPropNames propNames) {
        super(new BorderLayout());
        
        // initialize members
        mDocument = document;
        mPropNames = propNames;

        // create and add controls to panel
        createControls();
        // Three columns: a label, then a field, then the browse button. Rows without a button let
        // the field span the last two columns.
        GridPanel grid = new GridPanel(3);
        layoutControls(grid);
        add(grid, BorderLayout.NORTH);
    }

    /**
     * Return string entered for connection driverClassName.
     * 
     */
    public String getDriverClassName() {
        // An empty field returns null rather than an empty string, so callers treat cleared and
        // never-set values alike.
        return StringUtil.nullIfEmpty(mDriverClassField.getText());
    }

    /**
     * Return string entered for connection url.
     * 
     */
    public String getUrl() {
        return StringUtil.nullIfEmpty(mUrlField.getText());
    }

    /**
     * Return string entered for connection username.
     * 
     */
    public String getUserName() {
        return StringUtil.nullIfEmpty(mUserNameField.getText());
    }

    /**
     * Return string entered for connection password.
     * 
     */
    public String getPassword() {
        return StringUtil.nullIfEmpty(mPasswordField.getText());
    }

    /**
     * Add connection control components to given grid.
     * 
     */
    protected void layoutControls(GridPanel grid) {
        // driver class
        grid.add(new JLabel(ORMResourceUtil.getInstance().getMessage(
                ResourceKeys.configBaseName(), "editor.driverClassLabel")));
        grid.add(mDriverClassField, 1, 0, 0, true, false);
        grid.add(mBrowseDriverButton);
        
        // URL
        grid.add(new JLabel(ORMResourceUtil.getInstance().getMessage(
                ResourceKeys.configBaseName(), "editor.urlLabel")));
        // A span of 2 covers the column that the browse button uses on the driver row.
        grid.add(mUrlField, 2);
        
        // username
        grid.add(new JLabel(ORMResourceUtil.getInstance().getMessage(
                ResourceKeys.configBaseName(), "editor.userLabel")));
        grid.add(mUserNameField, 2);
        
        // password
        grid.add(new JLabel(ORMResourceUtil.getInstance().getMessage(
                ResourceKeys.configBaseName(), "editor.passwordLabel")));
        grid.add(mPasswordField, 2);
        
        // add 'use existing' action link
        Action action = new AbstractAction(
            ORMResourceUtil.getInstance().getMessage(
                ResourceKeys.configBaseName(), "editor.useConnInfoAction")) {

            public void actionPerformed(ActionEvent e) {
                ConfigConnectionPanel.this.useExistingConn();
            }
        };
        grid.add(new ActionLabel(action), 3, 0, 15);  // empty space before
    }

    /**
     * Create the controls.  Must be called after the document has
     * been initialized so that the control values can be initialized
     * form the document's ORM properties.
     * 
     */
    protected void createControls() {
        // driver class
        mDriverClassField = new JTextField();
        // Initial values are read from the document only once, at construction. Later changes to
        // the document do not refresh these fields.
        mDriverClassField.setText(mDocument.getORMPropertyValue(
            mPropNames.mDriverClassNamePropName));
        
        mBrowseDriverButton = SwingUtil.createCompactButton(
            ORMResourceUtil.getInstance().getMessage(
                com.m7.wide.jstudio.resources.ResourceKeys.baseName(),
                "browseLabel"));

        mBrowseDriverButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                WebApp webApp = mDocument.getWebApp();
                // The current text is passed to the type chooser as its starting type.
                String initialType = mDriverClassField.getText();
                String newType = WideEnv.getEnv().getDialogManager()
                                   .chooseType(webApp, initialType,
                                               null, 1);
                // A null result leaves the field unchanged.
                if (newType != null) {
                    mDriverClassField.setText(newType);
                }
            }
        });
        
        // URL
        mUrlField = new JTextField();
        mUrlField.setText(mDocument.getORMPropertyValue(
            mPropNames.mUrlPropName));
        
        // username
        mUserNameField = new JTextField();
        mUserNameField.setText(mDocument.getORMPropertyValue(
            mPropNames.mUserPropName));

        // password
        mPasswordField = new JTextField();
        mPasswordField.setText(mDocument.getORMPropertyValue(
            mPropNames.mPasswordPropName));
    }
    
    /**
     * Set values in fields based on given {@link ConnectionInfo}.
     * 
     */
    protected void setConnectionInfo(ConnectionInfo connInfo) {
        // All four fields are overwritten, even where connInfo holds null. A null passed to
        // setText clears the field. No schema is set here.
        mDriverClassField.setText(connInfo.getDriverClassName());
        mUrlField.setText(connInfo.getUrl());
        mUserNameField.setText(connInfo.getUser());
        mPasswordField.setText(connInfo.getPassword());
    }
    
    /**
     * Prompt user to select from existing connections there may be.
     * 
     */
    private void useExistingConn() {
        // allow user to select connection name
        ConnectionChooserDialog dlg = ConnectionChooserDialog.create(
                                       (JavaWebApp)mDocument.getWebApp());
        dlg.setVisible(true);
        // Cancelling leaves every field untouched.
        if (dlg.isCancelled()) {
            return;
        }
        String connName = dlg.getSelectedConnName();
        
        // retrieve connection info for given name
        setConnectionInfo(ConnectionInfoMgr.getConnectionInfo(connName));
    }
}
