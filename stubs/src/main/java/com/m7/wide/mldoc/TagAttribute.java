package com.m7.wide.mldoc;

/**
 * Stand-in for the host IDE's TagAttribute: an attribute of a tag, its name and value.
 */
public class TagAttribute {
    private final String mName;
    AttributeValue mValue;
    // Within an attached start tag, relative to the tag's offset
    int mNameOff, mValOff, mValEnd;
    char mQuote = '"';

    public TagAttribute(String name, AttributeValue value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public AttributeValue getValue() {
        return mValue;
    }

    public String toString() {
        return mName + "=" + mValue;
    }

    static String escape(String s, char quote) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '&')
                sb.append("&amp;");
            else if (c == '<')
                sb.append("&lt;");
            else if (c == quote)
                sb.append(c == '"' ? "&quot;" : "&apos;");
            else
                sb.append(c);
        }
        return sb.toString();
    }

    static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi < 0) {
                sb.append(c);
                continue;
            }
            String ent = s.substring(i + 1, semi);
            switch (ent) {
                case "lt": sb.append('<'); break;
                case "gt": sb.append('>'); break;
                case "amp": sb.append('&'); break;
                case "quot": sb.append('"'); break;
                case "apos": sb.append('\''); break;
                default:
                    try {
                        sb.appendCodePoint(ent.startsWith("#x") ? Integer.parseInt(ent.substring(2), 16) : Integer.parseInt(ent.substring(1)));
                    } catch (RuntimeException e) {
                        sb.append(c);
                        continue;
                    }
            }
            i = semi;
        }
        return sb.toString();
    }
}
