// Stand-in for the Chromium engine library, which no registry serves here: what a script dialog shows.
package com.teamdev.jxbrowser.chromium;

public class DialogParams {
    private final String message;

    public DialogParams(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
