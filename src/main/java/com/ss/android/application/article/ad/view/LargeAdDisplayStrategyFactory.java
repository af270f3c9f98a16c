/*
 * Picks the display strategy for a large ad by style number, building a new strategy object on
 * each call for the listed styles.
 */
package com.ss.android.application.article.ad.view;

public class LargeAdDisplayStrategyFactory {

  public static LargeAdDisplayStrategy createStrategy(int style) {
    LargeAdDisplayStrategy strategy;
    switch (style) {
      case 1:
        strategy = new LargeAdDisplayStrategy.SingleImageStrategy();
        break;
      case 3:
        strategy = new LargeAdDisplayStrategy.ThreeImageStrategy();
        break;
      case 4:
        strategy = new LargeAdDisplayStrategy.TextStrategy();
        break;
      case 5:
        strategy = new LargeAdDisplayStrategy.ImageTextStrategy();
        break;
      case 6:
        strategy = new LargeAdDisplayStrategy.AdmobStrategy();
        break;
      case 10:
        strategy = new LargeAdDisplayStrategy.InhouseCardStrategy();
        break;
      case 11:
        strategy = new LargeAdDisplayStrategy.VideoCardStrategy();
        break;
      case 12:
        strategy = new LargeAdDisplayStrategy.DetailCardStrategy();
        break;
      default:
        // Styles not listed, such as 0, 2, 7, 8 or 9, share the single DEFAULT instance instead of
        // getting a fresh object.
        strategy = LargeAdDisplayStrategy.DEFAULT;
    }
    return strategy;
  }
}
