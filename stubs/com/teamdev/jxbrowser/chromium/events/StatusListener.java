// Stand-in for the Chromium engine library, which no registry serves here: a type only; the stand-in sends no status text.
package com.teamdev.jxbrowser.chromium.events;

public interface StatusListener {
}
