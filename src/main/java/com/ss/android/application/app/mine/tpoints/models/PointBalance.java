/*
 * Data holder for a point balance. Each format method puts prefix in front of one value: prefix
 * '$' with pointValue 12 gives '$12', and a null prefix shows as 'null'.
 */
package com.ss.android.application.app.mine.tpoints.models;

import java.math.BigDecimal;

public final class PointBalance {
    public int rank;
    public String prefix;
    public BigDecimal amount;

    public int pointValue;
    public int cashValue;
    public int count;

    public String formatPointValue() {
        return prefix + pointValue;
    }

    public String formatCashValue() {
        return prefix + cashValue;
    }

    public String formatAmount() {
        return prefix + amount;
    }
}
