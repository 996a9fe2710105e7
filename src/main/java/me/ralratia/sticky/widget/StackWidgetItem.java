/*
 * Plain holder for a single public, mutable text string that the constructor sets.
 */
package me.ralratia.sticky.widget;

public class StackWidgetItem {
    public String text;

    public StackWidgetItem(String text) {
        this.text = text;
    }
}
