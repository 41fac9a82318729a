package com.bea.workshop.common.ui.systemresources;

import org.eclipse.swt.graphics.Color;

/**
 * Stand-in for the host workbench's ColorKey: an RGB key for a shared SWT color.
 */
public class ColorKey {
    private final int mRed, mGreen, mBlue;
    private Color mColor;

    public ColorKey(int red, int green, int blue) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
    }

    public Color getColor() {
        if (mColor == null)
            mColor = new Color(mRed, mGreen, mBlue);
        return mColor;
    }
}
