// Stand-in for the Chromium engine library, which no registry serves here: a type only; the stand-in has no context menu.
package com.teamdev.jxbrowser.chromium;

public interface ContextMenuHandler {
}
