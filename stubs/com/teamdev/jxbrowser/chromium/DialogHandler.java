// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium;

public interface DialogHandler {
    void onAlert(DialogParams params);

    CloseStatus onConfirmation(DialogParams params);

    CloseStatus onPrompt(PromptDialogParams params);

    CloseStatus onReloadPostData(ReloadPostDataParams params);

    CloseStatus onColorChooser(ColorChooserParams params);
}
