// Stand-in for the Chromium engine library, which no registry serves here: the engine process is a shell script that prints its arguments and lives until its input closes.
package com.teamdev.jxbrowser.chromium.internal.ipc;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

class StandInChromiumProcess extends ExternalChromiumProcess {
    private static final String SCRIPT = "#!/bin/sh\necho chromium stand-in started: \"$@\"\ncat > /dev/null\n";

    StandInChromiumProcess(String workingDir) {
        super(workingDir, "chromium");
    }

    /**
     * Writes the script at the first start, without its run bit, as an unpacked engine comes.
     */
    void unpack() {
        try {
            if (!getProcessFile().exists()) {
                Files.writeString(getProcessFile().toPath(), SCRIPT);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
