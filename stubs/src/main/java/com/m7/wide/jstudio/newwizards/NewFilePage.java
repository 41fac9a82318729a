package com.m7.wide.jstudio.newwizards;

import java.awt.BorderLayout;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.m7.swing.GridPanel;
import com.m7.swing.wizard.WizardPage;
import com.m7.util.SwingUtil;
import com.m7.util.UrlUtil;
import com.m7.wide.webapp.WebApp;

/**
 * Stand-in for the host IDE's NewFilePage.
 * Chooses a new file (folder inside one of the root
 * locations, and name; the extension is added when missing).
 */
public class NewFilePage extends WizardPage {
    private final WebApp mWebApp;
    private final String mExtension;
    private final boolean mIsFolderFixed;
    private final URL[] mRoots;
    private JTextField mFolderField;
    private JTextField mNameField;

    /** isFolderFixed: the folder can't be changed from the first root. */
    public NewFilePage(WebApp webApp, String extension, boolean isFolderFixed, URL[] roots) {
        super("NewFilePage");
        mWebApp = webApp;
        mExtension = extension;
        mIsFolderFixed = isFolderFixed;
        mRoots = roots;
    }

    public WebApp getWebApp() {
        return mWebApp;
    }

    /** Whether the chosen file may already exist (by default not). */
    protected boolean isAllowExistingFile() {
        return false;
    }

    protected void createContents() {
        setLayout(new BorderLayout());
        setBorder(EMPTY_BORDER);
        mFolderField = new JTextField(UrlUtil.getUrlFile(mRoots[0]).getPath());
        mFolderField.setEditable(!mIsFolderFixed);
        mNameField = new JTextField();
        JButton browse = SwingUtil.createCompactButton("Browse...");
        browse.setEnabled(!mIsFolderFixed);
        browse.addActionListener(e -> {
            JFileChooser fc = new JFileChooser(getFileLocation());
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
                mFolderField.setText(fc.getSelectedFile().getPath());
        });
        SwingUtil.addTextFieldListener(mFolderField, text -> checkPageComplete());
        SwingUtil.addTextFieldListener(mNameField, text -> checkPageComplete());
        GridPanel grid = new GridPanel(3);
        grid.add(new JLabel("Folder:"));
        grid.add(mFolderField, 1, 0, 0, true, false);
        grid.add(browse);
        grid.add(new JLabel("File name:"));
        grid.add(mNameField, 2);
        add(grid, BorderLayout.NORTH);
        checkPageComplete();
    }

    /** The chosen folder, null when none is given. */
    public File getFileLocation() {
        String folder = mFolderField.getText().trim();
        return folder.length() == 0 ? null : new File(folder);
    }

    /** The chosen file, null without a name or folder. */
    public File getFile() {
        String name = mNameField.getText().trim();
        File folder = getFileLocation();
        if (name.length() == 0 || folder == null)
            return null;
        if (!name.endsWith("." + mExtension))
            name += "." + mExtension;
        return new File(folder, name);
    }

    public void setFile(File file) {
        mFolderField.setText(file.getParent());
        mNameField.setText(file.getName());
    }

    private void checkPageComplete() {
        File file = getFile();
        String error = null;
        if (file != null) {
            if (!isInRoots(file.getParentFile()))
                error = "The folder must be inside " + UrlUtil.getUrlFile(mRoots[0]).getPath();
            else if (file.exists() && !isAllowExistingFile())
                error = "The file " + file.getName() + " already exists.";
        }
        setError(error);
        setPageComplete(file != null && error == null);
    }

    private boolean isInRoots(File folder) {
        String path = folder.getAbsolutePath() + File.separator;
        for (int i = 0; i < mRoots.length; i++) {
            if (path.startsWith(UrlUtil.getUrlFile(mRoots[i]).getAbsolutePath() + File.separator))
                return true;
        }
        return false;
    }
}
