// Stand-in for the Chromium engine library, which no registry serves here: a prompt, whose text the handler may set.
package com.teamdev.jxbrowser.chromium;

public class PromptDialogParams extends DialogParams {
    private String promptText;

    public PromptDialogParams(String message, String promptText) {
        super(message);
        this.promptText = promptText;
    }

    public String getPromptText() {
        return promptText;
    }

    public void setPromptText(String promptText) {
        this.promptText = promptText;
    }
}
