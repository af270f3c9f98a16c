/*
 * Holds one name/value header pair with value equality, a matching hash and a "name: value" text
 * form; either field may be null.
 */
package com.bytedance.retrofit2.header;

public final class Header2 {

    private final String name;

    private final String value;

    public Header2(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;

        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Header2 header = (Header2) o;
        // Null-aware comparison: two null names count as equal, so Header2(null, "x") equals
        // another Header2(null, "x").
        return (name != null ? name.equals(header.name) : header.name == null)
                && (value != null ? value.equals(header.value) : header.value == null);
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0 to stay consistent with equals; e.g. name "A" gives 65, then the
        // result is 31 * 65 plus the value's hash.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Null parts print as empty text, so Header2(null, null) prints ": ".
        return (name != null ? name : "") + ": " + (value != null ? value : "");
    }
}
