// Stand-in for the Chromium engine library, which no registry serves here: a type only.
package com.teamdev.jxbrowser.chromium;

public class ResponseStartedParams {
}
