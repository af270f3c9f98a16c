package com.ss.android.wenda.model;

/**
 * The "buzzqa" part of an article cell: where tapping it leads.
 */
public class DefaultBuzzQA {
    public String schema;
}
