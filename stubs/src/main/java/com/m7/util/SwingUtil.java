package com.m7.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * Stand-in for the host IDE's SwingUtil.
 */
public class SwingUtil {
    /** Calls l with the field's text (null when empty) once after every edit or setText. */
    public static void addTextFieldListener(final JTextComponent field, final TextFieldListener l) {
        ((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet a)
                throws BadLocationException {
                fb.insertString(offset, text, a);
                l.textChanged(StringUtil.nullIfEmpty(field.getText()));
            }
            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                fb.remove(offset, length);
                l.textChanged(StringUtil.nullIfEmpty(field.getText()));
            }
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet a)
                throws BadLocationException {
                fb.replace(offset, length, text, a);
                l.textChanged(StringUtil.nullIfEmpty(field.getText()));
            }
        });
    }

    /** The same for the text typed in an editable combo box. */
    public static void addEditableComboListener(JComboBox combo, TextFieldListener l) {
        addTextFieldListener((JTextComponent) combo.getEditor().getEditorComponent(), l);
    }

    /** A button with small margins, for "Browse..." next to a field. */
    public static JButton createCompactButton(String text) {
        JButton b = new JButton(text);
        b.setMargin(new Insets(0, 4, 0, 4));
        return b;
    }

    /** A read-only, wrapping, transparent text pane that looks like a label. */
    public static JTextPane createMultiLineLabel(String text) {
        JTextPane pane = new JTextPane();
        pane.setText(text);
        pane.setEditable(false);
        pane.setOpaque(false);
        pane.setBorder(null);
        pane.setFont(UIManager.getFont("Label.font"));
        return pane;
    }

    /** Enables or disables the container and everything in it. */
    public static void enableComponents(Component c, boolean enabled) {
        c.setEnabled(enabled);
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++)
                enableComponents(children[i], enabled);
        }
    }

    /** Makes the table's preferred viewport rows rows high, rows kept between min and max. */
    public static void sizeToRows(JTable table, int rows, int min, int max) {
        rows = Math.max(min, Math.min(max, rows));
        table.setPreferredScrollableViewportSize(
            new Dimension(table.getPreferredScrollableViewportSize().width, rows * table.getRowHeight()));
    }

    /** Shows the menu at (x, y) of invoker. */
    public static void showPopupMenu(JPopupMenu menu, Component invoker, int x, int y) {
        menu.show(invoker, x, y);
    }

    /** Draws r's outline thickness pixels wide, inwards, in the current color. */
    public static void drawThickRect(Rectangle r, int thickness, Graphics g) {
        for (int i = 0; i < thickness; i++)
            g.drawRect(r.x + i, r.y + i, r.width - 2 * i, r.height - 2 * i);
    }
}
