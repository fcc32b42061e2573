package com.zalmevik.multiscreen.bean;

import java.util.List;

/**
 * One column of a home or topic page reply: its title, background image and tiles.
 */
public class ColumnBean {
    public String title;
    public String columnBackImage;
    public List<TileBean> tiles;

    public String getTitle() {
        return title;
    }

    public String getColumnBackImage() {
        return columnBackImage;
    }

    public List<TileBean> getTiles() {
        return tiles;
    }

    @Override
    public String toString() {
        return "ColumnBean{title=" + title + ", columnBackImage=" + columnBackImage + ", tiles=" + tiles + '}';
    }
}
