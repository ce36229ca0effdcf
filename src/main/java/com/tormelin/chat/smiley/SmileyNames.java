package com.tormelin.chat.smiley;

/**
 * Drawable names of the built-in smileys, in the order of R.array.smiley_normal_tip.
 */
public class SmileyNames {
    public static final String[] IMAGE_NAMES = {
            "smiley_0", "smiley_1", "smiley_2", "smiley_3", "smiley_4", "smiley_5"
    };
}
