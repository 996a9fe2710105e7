/*
 * Declares an empty class with no fields, methods or behavior.
 */
package me.ralratia.sticky.common;

public class StickyInfoDialog {
}
