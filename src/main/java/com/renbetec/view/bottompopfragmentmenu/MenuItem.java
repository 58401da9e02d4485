/*
 * Holds the data for one BottomMenuFragment row: an id, its text, its style and its click
 * listener.
 */
package com.renbetec.view.bottompopfragmentmenu;

/** One row of BottomMenuFragment: its text, its style (STRESS marks the chosen row) and click. */
public class MenuItem {

    public enum MenuItemStyle {
        COMMON, STRESS
    }

    private String id;
    private String text;
    private MenuItemStyle style;
    private MenuItemOnClickListener onClickListener;

    public MenuItem(String id, String text, MenuItemStyle style, MenuItemOnClickListener onClickListener) {
        this.id = id;
        this.text = text;
        this.style = style;
        this.onClickListener = onClickListener;
    }

    public String getItem_name() {
        // Returns the id passed to the constructor.
        return id;
    }

    public String getText() {
        return text;
    }

    public MenuItemStyle getStyle() {
        return style;
    }

    /**
     * BottomMenuFragment reads the style when it builds its rows, so a change shows only in a
     * sheet built after it.
     */
    public void setStyle(MenuItemStyle style) {
        this.style = style;
    }

    public MenuItemOnClickListener getOnClickListener() {
        return onClickListener;
    }
}
