package com.m7.wide.mldoc;

/**
 * Stand-in for the host IDE's AttributeValue: the (unescaped) value of a tag attribute.
 */
public class AttributeValue {
    private final String mString;

    public AttributeValue(String s) {
        mString = s;
    }

    public String getString() {
        return mString;
    }

    public boolean equals(Object o) {
        return o instanceof AttributeValue && java.util.Objects.equals(mString, ((AttributeValue) o).mString);
    }

    public int hashCode() {
        return java.util.Objects.hashCode(mString);
    }

    public String toString() {
        return mString;
    }
}
