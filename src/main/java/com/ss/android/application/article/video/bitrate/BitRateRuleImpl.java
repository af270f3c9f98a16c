/*
 * Gson-mapped rule whose JSON keys network_upper, network_lower and bit_rate fill the fields; the
 * getters return them unscaled, and BitRateManager.init applies the factor of 8000.
 */
package com.ss.android.application.article.video.bitrate;

import com.google.gson.annotations.SerializedName;

public class BitRateRuleImpl implements BitRateRule {
  @SerializedName("network_upper")
  public int mNetworkUpper;
  @SerializedName("network_lower")
  public int mNetworkLower;
  @SerializedName("bit_rate")
  public int mBitRate;

  @Override
  public int getNetworkUpper() {
    return mNetworkUpper;
  }

  @Override
  public int getNetworkLower() {
    return mNetworkLower;
  }

  @Override
  public int getBitRate() {
    return mBitRate;
  }
}
