package com.ss.android.application.article.local;

import java.util.Comparator;

class ListNameComparator implements Comparator {

  @Override
  public int compare(Object lhs, Object rhs) {
    return this.compareCity((City) lhs, (City) rhs);
  }

  /**
   * A null city or listName on the left sorts first. The right city must be non-null.
   */
  public int compareCity(City one, City another) {
    return one != null && one.listName != null ? one.listName.compareTo(another.listName) : -1;
  }
}
