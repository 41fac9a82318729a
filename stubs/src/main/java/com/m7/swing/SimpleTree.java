package com.m7.swing;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Stand-in for the host IDE's SimpleTree.
 * A tree of TreeItems (value, label, image, children) under a
 * hidden root.
 */
public class SimpleTree extends JTree {
    /** A node of the tree: a value shown by its label. */
    public static class TreeItem {
        private final Object mValue;
        private final String mLabel;
        private ImageIcon mIcon;
        private List mChildren = Collections.EMPTY_LIST;

        public TreeItem(Object value, String label) {
            mValue = value;
            mLabel = label;
        }

        public Object getValue() {
            return mValue;
        }

        public void setImage(Image image) {
            mIcon = image == null ? null : new ImageIcon(image);
        }

        /** The child TreeItems. */
        public void setChildren(List children) {
            mChildren = children;
        }

        /** Disabled items are drawn grayed. */
        public boolean isEnabled() {
            return true;
        }

        public String toString() {
            return mLabel;
        }
    }

    public SimpleTree(List treeItems, boolean expand) {
        super(new DefaultTreeModel(new DefaultMutableTreeNode()));
        setRootVisible(false);
        setShowsRootHandles(true);
        ToolTipManager.sharedInstance().registerComponent(this);
        setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                Object o = ((DefaultMutableTreeNode) value).getUserObject();
                if (o instanceof TreeItem) {
                    TreeItem item = (TreeItem) o;
                    setEnabled(item.isEnabled());
                    if (item.mIcon != null) {
                        setIcon(item.mIcon);
                        setDisabledIcon(item.mIcon);
                    }
                }
                return this;
            }
        });
        setTreeItems(treeItems, expand);
    }

    /** Replaces the items; with expand every node is expanded. */
    public void setTreeItems(List treeItems, boolean expand) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        addNodes(root, treeItems);
        ((DefaultTreeModel) getModel()).setRoot(root);
        if (expand) {
            for (int i = 0; i < getRowCount(); i++)
                expandRow(i);
        }
    }

    /** The value of the selected item, null when none. */
    public Object getSelectedValue() {
        TreePath path = getSelectionPath();
        if (path == null)
            return null;
        Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        return o instanceof TreeItem ? ((TreeItem) o).getValue() : null;
    }

    /** Selects (and shows) the first item holding value. */
    public void setSelectedValue(Object value) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        for (Enumeration e = root.preorderEnumeration(); e.hasMoreElements(); ) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            Object o = node.getUserObject();
            if (o instanceof TreeItem && com.m7.util.ObjectUtil.equalObjects(((TreeItem) o).getValue(), value)) {
                TreePath path = new TreePath(node.getPath());
                setSelectionPath(path);
                scrollPathToVisible(path);
                return;
            }
        }
        clearSelection();
    }

    /** The tooltip of an item; null for none. */
    protected String getTreeItemToolTipText(TreeItem treeItem) {
        return null;
    }

    public String getToolTipText(MouseEvent e) {
        TreePath path = getPathForLocation(e.getX(), e.getY());
        if (path == null)
            return null;
        Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        return o instanceof TreeItem ? getTreeItemToolTipText((TreeItem) o) : null;
    }

    private static void addNodes(DefaultMutableTreeNode parent, List items) {
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            TreeItem item = (TreeItem) it.next();
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
            parent.add(node);
            addNodes(node, item.mChildren);
        }
    }
}
