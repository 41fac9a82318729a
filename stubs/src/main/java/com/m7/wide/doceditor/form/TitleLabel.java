package com.m7.wide.doceditor.form;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

/**
 * Stand-in for the host IDE's TitleLabel: a bold section title in a form.
 */
public class TitleLabel extends JLabel {
    public TitleLabel(String text) {
        super(text);
        setFont(getFont().deriveFont(Font.BOLD));
        setForeground(new Color(0x1E3C78));
    }
}
