/*
 * Wraps a possibly null string, filled directly or from a BigInteger's decimal text, with copying
 * and null-aware comparison.
 */
package com.lanretro.guardverify;

import java.math.BigInteger;

public final class TextValue {
    private String value = null;

    public TextValue() {
        this.value = null;
    }

    public TextValue(final BigInteger originalValue) {
        this.value = originalValue.toString();
    }

    public final void copyFrom(final TextValue other) {
        if (this != other) {
            this.value = other.value;
        }
    }

    public final void setValue(final String source) {
        this.value = source;
    }

    public final String getValue() {
        return (this.value);
    }

    /**
     * Two nulls are equal and one null is not; otherwise the strings must match in length and
     * compareTo must return 0, so "12" and "012" differ.
     */
    public final boolean equalsValue(final TextValue other) {
        boolean equaled = true;
        if ((null == this.value) && (null == other.value)) {
            equaled = true;
        } else if ((null == this.value) || (null == other.value)) {
            equaled = false;
        } else if (this.value.length() != other.value.length()) {
            equaled = false;
        } else if (0 != this.value.compareTo(other.value)) {
            equaled = false;
        }
        return (equaled);
    }

    public final void clear() {
        this.value = null;
    }
}
