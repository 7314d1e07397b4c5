// Stand-in for the Chromium engine library, which no registry serves here: the value a script returned.
package com.teamdev.jxbrowser.chromium;

import org.mozilla.javascript.Context;

public class JSValue {
    private final Object value;

    JSValue(Object value) {
        this.value = value;
    }

    public boolean isString() {
        return value instanceof CharSequence;
    }

    public String getStringValue() {
        return value.toString();
    }

    @Override
    public String toString() {
        return Context.toString(value);
    }
}
