package com.ss.android.application.article.article;

/**
 * The kind of a stored item; its value is what the op_item_type column holds.
 */
public enum ItemType {
    ARTICLE(1);

    private final int value;

    ItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a value that names no type.
     */
    public static ItemType fromValue(int value) {
        for (ItemType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
