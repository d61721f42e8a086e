/*
 * One sort key of a PagingInfo. The no-argument constructor and setters let XML binding fill it
 * in; ascending defaults to false, so an empty instance sorts descending.
 */
package com.torneno.suiteapi.common.paging;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlType;

/**
 * Sorting on one field, ascending or descending.
 */
@XmlType(name = "SortInfo", namespace = PagingInfo.NAMESPACE, propOrder = { "field", "ascending" })
public class SortInfo implements Serializable {
  private static final long serialVersionUID = 1L;

  private String field;
  private boolean ascending;

  public SortInfo() {
  }

  public SortInfo(String field, boolean ascending) {
    this.field = field;
    this.ascending = ascending;
  }

  public String getField() {
    return field;
  }

  public void setField(String field) {
    this.field = field;
  }

  public boolean isAscending() {
    return ascending;
  }

  public void setAscending(boolean ascending) {
    this.ascending = ascending;
  }

  @Override
  public String toString() {
    // For example, field "name" with ascending true prints "name ASC"; PagingInfo.toString shows
    // its sort list in this form.
    return field + (ascending ? " ASC" : " DESC");
  }
}
