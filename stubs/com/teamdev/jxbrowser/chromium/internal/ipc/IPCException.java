// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium.internal.ipc;

public class IPCException extends RuntimeException {
}
