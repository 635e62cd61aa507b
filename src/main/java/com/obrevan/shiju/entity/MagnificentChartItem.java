package com.obrevan.shiju.entity;

/**
 * One slice of widget.MagnificentChart: a title, its value and its colour.
 */
public class MagnificentChartItem {
    private String title;
    private int value;
    private int color;

    /**
     * Fields are set only here and have no setters.
     */
    public MagnificentChartItem(String title, int value, int color) {
        this.title = title;
        this.value = value;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public int getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
