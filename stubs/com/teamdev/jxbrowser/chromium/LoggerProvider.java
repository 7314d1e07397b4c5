// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium;

import java.util.logging.Logger;

public class LoggerProvider {
    public static Logger getChromiumProcessLogger() {
        return Logger.getLogger("chromium.process");
    }
}
