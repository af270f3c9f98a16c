package com.ss.android.application.article.local;

import java.util.Comparator;

class ListNameComparator implements Comparator {

  @Override
  public int compare(Object lhs, Object rhs) {
    return this.compareCity((City) lhs, (City) rhs);
  }

  /**
   * A null city or listName sorts first. The right city must be non-null.
   */
  public int compareCity(City one, City another) {
    boolean oneNull = one == null || one.listName == null;
    if (another.listName == null) {
      return oneNull ? 0 : 1;
    }
    return !oneNull ? one.listName.compareTo(another.listName) : -1;
  }
}
