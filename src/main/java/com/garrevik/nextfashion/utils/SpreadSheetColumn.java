package com.garrevik.nextfashion.utils;

import java.io.Serializable;

/**
 * One column of a SpreadSheetDefinition: its title and its width in pixels.
 */
public class SpreadSheetColumn implements Serializable {

    private String title;
    private int width;

    public SpreadSheetColumn(String title, int width) {
        this.title = title;
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
