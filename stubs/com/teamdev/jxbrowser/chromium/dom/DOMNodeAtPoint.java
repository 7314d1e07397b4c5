// Stand-in for the Chromium engine library, which no registry serves here: a type only; the stand-in lays nothing out, so it finds no node at a point.
package com.teamdev.jxbrowser.chromium.dom;

public class DOMNodeAtPoint {
}
