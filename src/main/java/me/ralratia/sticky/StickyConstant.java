/*
 * Holds fixed lookup tables for sticky templates. COLORS_PREFERENCE maps view ids to template
 * indices 0 to 6; DEFAULT_TEMPLATES_COLORS gives each index an opaque ARGB color and
 * DEFAULT_TEMPLATES_SHAPES gives each index a key into SHAPES, which names the paper drawable. For
 * example, template 4 maps to shape 3, sticky_paper_border, with color 0xFFB2CBE4. The integer
 * constants cap the number of stickies and bound the text size.
 */
package me.ralratia.sticky;

import java.util.HashMap;
import java.util.Map;

public class StickyConstant {
    public static final Map<Integer, Integer> COLORS_PREFERENCE;
    public static final Map<Integer, Integer> DEFAULT_TEMPLATES_COLORS;
    public static final Map<Integer, Integer> SHAPES;
    public static final Map<Integer, Integer> DEFAULT_TEMPLATES_SHAPES;
    public static final int MAXIMUM_STICKY_NUM = 50;

    /**
     * Text sizes are bounded to the range 8 to 40 inclusive by these two constants.
     */
    public static final int MAXIMUM_TEXTSIZE = 40;
    public static final int MINIMUM_TEXTSIZE = 8;

    static {
        COLORS_PREFERENCE = new HashMap<>();
        COLORS_PREFERENCE.put(R.id.SHOW_PATH, 0);
        COLORS_PREFERENCE.put(R.id.SHOW_PROGRESS, 1);
        COLORS_PREFERENCE.put(R.id.Stack, 2);
        COLORS_PREFERENCE.put(R.id.SYM, 3);
        COLORS_PREFERENCE.put(R.id.TOP_START, 4);
        COLORS_PREFERENCE.put(R.id.TextDescription, 5);
        COLORS_PREFERENCE.put(R.id.TOP_END, 6);

        DEFAULT_TEMPLATES_COLORS = new HashMap<>();
        DEFAULT_TEMPLATES_COLORS.put(0, 0xFFFFFFFF);
        DEFAULT_TEMPLATES_COLORS.put(1, 0xFFFFF799);
        DEFAULT_TEMPLATES_COLORS.put(2, 0xFFCFFECD);
        DEFAULT_TEMPLATES_COLORS.put(3, 0xFFA5C9CA);
        DEFAULT_TEMPLATES_COLORS.put(4, 0xFFB2CBE4);
        DEFAULT_TEMPLATES_COLORS.put(5, 0xFFFFBAF0);
        DEFAULT_TEMPLATES_COLORS.put(6, 0xFFEEDCB3);

        SHAPES = new HashMap<>();
        SHAPES.put(0, R.drawable.sticky_paper_plane); // Paper Plane
        SHAPES.put(1, R.drawable.sticky_paper_dirty); // Paper Dirty
        SHAPES.put(2, R.drawable.sticky_paper_grid); // Paper Grid
        SHAPES.put(3, R.drawable.sticky_paper_border); // Paper Border
        SHAPES.put(4, R.drawable.sticky_paper_craft); // Paper Craft

        DEFAULT_TEMPLATES_SHAPES = new HashMap<>();
        // Each value here, from 0 to 4, is a key present in SHAPES, so every template index
        // resolves to a drawable.
        DEFAULT_TEMPLATES_SHAPES.put(0, 2);
        DEFAULT_TEMPLATES_SHAPES.put(1, 0);
        DEFAULT_TEMPLATES_SHAPES.put(2, 1);
        DEFAULT_TEMPLATES_SHAPES.put(3, 0);
        DEFAULT_TEMPLATES_SHAPES.put(4, 3);
        DEFAULT_TEMPLATES_SHAPES.put(5, 0);
        DEFAULT_TEMPLATES_SHAPES.put(6, 4);
    }
}
