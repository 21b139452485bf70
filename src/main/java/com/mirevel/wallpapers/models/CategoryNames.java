/*
 * Returns a new, empty map on every call.
 */
package com.mirevel.wallpapers.models;

import java.util.HashMap;

public class CategoryNames {

    public static HashMap<Integer, String> getMap() {
        return new HashMap<Integer, String>();
    }
}
