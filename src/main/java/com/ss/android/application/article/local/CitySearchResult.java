/*
 * Gson model for a keyword search: the response echoes the keyword and lists the matching cities,
 * and KeywordQuery serializes a request carrying the keyword under the same "keyword" key.
 */
package com.ss.android.application.article.local;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * City search result
 */

public class CitySearchResult {

  @SerializedName("keyword")
  public String keyWord;

  @SerializedName("items")
  public ArrayList<City> cities = new ArrayList<>();

  public static class KeywordQuery {

    @SerializedName("keyword")
    private String query;

    public KeywordQuery(String query) {
      this.query = query;
    }
  }
}
