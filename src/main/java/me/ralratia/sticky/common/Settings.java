/*
 * Keeps one process-wide text size offset in a static field, zero until set.
 */
package me.ralratia.sticky.common;

public class Settings {
    private static int sTextSizeOffset = 0;

    public static int getTextSizeOffset() {
        return sTextSizeOffset;
    }

    public static void setTextSizeOffset(int textSizeOffset) {
        sTextSizeOffset = textSizeOffset;
    }
}
