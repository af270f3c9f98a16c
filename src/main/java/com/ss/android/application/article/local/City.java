package com.ss.android.application.article.local;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ss.android.application.article.local.indexableview.IndexableEntity;

/**
 * A city (or state) that can be picked as the local channel. Its id names the channel's category
 * and parameter is sent as that category's parameter. Two cities are equal when their ids are.
 */
public class City implements IndexableEntity {
    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("parameter")
    public String parameter;

    // The name shown in the lists and used to sort and index them.
    @Expose
    @SerializedName("list_name")
    public String listName;

    // "City", "State" or "GPS": the section the city was picked from, for the select event.
    public String cityType;

    @Override
    public String getFieldIndexBy() {
        return listName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id == ((City) o).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
