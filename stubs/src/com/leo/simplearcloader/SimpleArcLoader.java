package com.leo.simplearcloader;

/**
 * Stand-in for the SimpleArcLoader library (not served here): its loader styles.
 */
public class SimpleArcLoader {

    /**
     * Only COMPLETE_ARC exists in this stub; the library has more styles.
     */
    public enum STYLE {
        COMPLETE_ARC
    }
}
