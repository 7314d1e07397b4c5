// Stand-in for the Chromium engine library, which no registry serves here: a key event, kept by the browser it is forwarded to.
package com.teamdev.jxbrowser.chromium;

public class BrowserKeyEvent {
    public enum KeyEventType {
        PRESSED, TYPED, RELEASED
    }

    public enum KeyCode {
        VK_A, VK_C, VK_V, VK_X, VK_ENTER
    }

    public static class KeyModifiers {
        private final boolean controlDown;

        KeyModifiers(boolean controlDown) {
            this.controlDown = controlDown;
        }

        public boolean isControlDown() {
            return controlDown;
        }
    }

    public static class KeyModifiersBuilder {
        private boolean controlDown;

        public KeyModifiersBuilder ctrlDown() {
            controlDown = true;
            return this;
        }

        public KeyModifiers build() {
            return new KeyModifiers(controlDown);
        }
    }

    private final KeyEventType type;
    private final KeyCode keyCode;
    private final char keyChar;
    private final KeyModifiers modifiers;

    public BrowserKeyEvent(KeyEventType type, KeyCode keyCode, char keyChar) {
        this(type, keyCode, keyChar, new KeyModifiers(false));
    }

    public BrowserKeyEvent(KeyEventType type, KeyCode keyCode, KeyModifiers modifiers) {
        this(type, keyCode, '\0', modifiers);
    }

    private BrowserKeyEvent(KeyEventType type, KeyCode keyCode, char keyChar, KeyModifiers modifiers) {
        this.type = type;
        this.keyCode = keyCode;
        this.keyChar = keyChar;
        this.modifiers = modifiers;
    }

    public KeyEventType getType() {
        return type;
    }

    public KeyCode getKeyCode() {
        return keyCode;
    }

    public char getKeyChar() {
        return keyChar;
    }

    public KeyModifiers getKeyModifiers() {
        return modifiers;
    }
}
