package com.m7.swing;

import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the host IDE's StyledToolTipText.
 * Builds the HTML text of a tooltip.
 */
public class StyledToolTipText {
    private final StringBuilder mText = new StringBuilder();

    public StyledToolTipText() {
    }

    /** One "name: value" line per entry, names in bold. */
    public StyledToolTipText(Map properties) {
        for (Iterator it = properties.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            if (mText.length() > 0)
                append("<br>", true);
            append("<b>" + escape(String.valueOf(e.getKey())) + ":</b> ", true);
            append(String.valueOf(e.getValue()));
        }
    }

    public void append(String text) {
        append(text, false);
    }

    /** isHtml: text is markup, appended as is; otherwise it is escaped. */
    public void append(String text, boolean isHtml) {
        mText.append(isHtml ? text : escape(text));
    }

    /** Each line of text on its own line; with trim, lines are trimmed and blank ones dropped. */
    public void appendMultiLine(String text, boolean trim) {
        String[] lines = text.split("\r?\n");
        boolean first = true;
        for (int i = 0; i < lines.length; i++) {
            String line = trim ? lines[i].trim() : lines[i];
            if (trim && line.length() == 0)
                continue;
            if (!first)
                append("<br>", true);
            append(line);
            first = false;
        }
    }

    public String toString() {
        return "<html>" + mText + "</html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
