/*
 * One sort key, a field name and a direction, made only through asc or desc because the
 * constructor is private; toString gives, for example, "name asc".
 */
package com.appian.dl.query;

import static com.google.common.base.Preconditions.checkNotNull;

public final class SortInfo {
  private final String field;
  private final boolean ascending;

  private SortInfo(String field, boolean ascending) {
    // A null field fails here with NullPointerException, so getField never returns null.
    this.field = checkNotNull(field);
    this.ascending = ascending;
  }

  public static SortInfo asc(String field) {
    return new SortInfo(field, true);
  }

  public static SortInfo desc(String field) {
    return new SortInfo(field, false);
  }

  public String getField() {
    return field;
  }

  public boolean isAscending() {
    return ascending;
  }

  @Override
  public String toString() {
    return field + (ascending ? " asc" : " desc");
  }
}
