package com.m7.wide.jstudio.util;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Stand-in for the host IDE's TwoFaceMessageComponent.
 * Shows either the main component or a message
 * component in its place.
 */
public class TwoFaceMessageComponent extends JPanel {
    public TwoFaceMessageComponent(JComponent main, JComponent message) {
        super(new CardLayout());
        add(main, "main");
        add(message, "message");
    }

    public void showMain() {
        ((CardLayout) getLayout()).show(this, "main");
    }

    public void showMessage() {
        ((CardLayout) getLayout()).show(this, "message");
    }
}
