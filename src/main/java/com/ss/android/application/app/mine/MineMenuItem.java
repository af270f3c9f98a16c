package com.ss.android.application.app.mine;

/**
 * One row of a settings menu: its text, its row type (1 an item, 2 a header) and whether it is
 * selected.
 */
public class MineMenuItem {
    private String text;
    private int type;
    private boolean selected;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
