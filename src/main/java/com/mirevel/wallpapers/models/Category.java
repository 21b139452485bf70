/*
 * Holds one category as the list shows it and hands its folder name and file total on to Interior.
 */
package com.mirevel.wallpapers.models;

/**
 * One row of the category list. name is the title shown; catName is the folder that Interior
 * puts into the page URL.
 */
public class Category {
    private String name;
    private String coverUrl;
    private String catName;
    /**
     * Shown beside the name in the list and passed to Interior as totalFiles, which caps how many
     * pages it loads.
     */
    private int totalFiles;

    public Category(String name, String id, String coverUrl, String catName, int totalFiles) {
        this.name = name;
        this.coverUrl = coverUrl;
        this.catName = catName;
        this.totalFiles = totalFiles;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCatName() {
        return catName;
    }

    public int getTotalFiles() {
        return totalFiles;
    }
}
