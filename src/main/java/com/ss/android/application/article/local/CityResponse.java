package com.ss.android.application.article.local;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The city list of the local channel picker: all cities, the states, and the cities near the
 * user's location. A list the server leaves out is null.
 */
public class CityResponse {
    @Expose
    @SerializedName("cities")
    public List<City> mCities;

    @Expose
    @SerializedName("states")
    public List<City> mStates;

    @Expose
    @SerializedName("top_cities")
    public List<City> mTopCities;
}
