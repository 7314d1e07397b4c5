/*
 * Checked exception whose single message is computed once, when the class initializes, by running
 * a stored string through decode; every instance shares that message.
 */
package jxbrowser.util;

public class JxBrowserNotInitializedException extends Exception {

    /**
     * Static initialization runs before any constructor, so the message is ready when the first
     * instance is built.
     */
    private static final String message = decode("");

    public JxBrowserNotInitializedException() {
        super(message);
    }

    // XORs each character with a key that repeats every seven positions
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 42;
                    break;
                case 4:
                    key = 32;
                    break;
                case 5:
                    key = 47;
                    break;
                default:
                    key = 4;
                    break;
            }
            // XOR is its own inverse, so running the same key sequence twice returns the input;
            // position 8 uses 8 % 7 = 1, key 58.
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern hands back the pooled instance for equal contents.
        return new String(chars).intern();
    }
}
