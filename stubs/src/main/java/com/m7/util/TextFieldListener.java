package com.m7.util;

/**
 * Stand-in for the host IDE's TextFieldListener.
 * Told the new text (null when empty) on every edit.
 */
public interface TextFieldListener {
    void textChanged(String text);
}
