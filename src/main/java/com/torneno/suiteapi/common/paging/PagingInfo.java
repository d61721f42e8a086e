package com.torneno.suiteapi.common.paging;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * Which page of results to return: a start index, a batch size (-1 for all) and the sort.
 * Callers outside use a 1-based start index; queries run with the 0-based copy.
 */
@XmlType(name = "PagingInfo", namespace = PagingInfo.NAMESPACE, propOrder = { "startIndex", "batchSize", "sort" })
public class PagingInfo implements Serializable {
  private static final long serialVersionUID = 1L;

  static final String NAMESPACE = "http://www.appian.com/ae/types/2009";
  public static final QName QNAME = new QName(NAMESPACE, "PagingInfo");

  private int startIndex;
  private int batchSize;
  private List<SortInfo> sort = new ArrayList<SortInfo>();

  public PagingInfo() {
  }

  public PagingInfo(int startIndex, int batchSize, List<SortInfo> sort) {
    this.startIndex = startIndex;
    this.batchSize = batchSize;
    setSort(sort);
  }

  public int getStartIndex() {
    return startIndex;
  }

  public void setStartIndex(int startIndex) {
    this.startIndex = startIndex;
  }

  public int getBatchSize() {
    return batchSize;
  }

  public void setBatchSize(int batchSize) {
    this.batchSize = batchSize;
  }

  public List<SortInfo> getSort() {
    return sort;
  }

  public void setSort(List<SortInfo> sort) {
    this.sort = sort == null ? new ArrayList<SortInfo>() : new ArrayList<SortInfo>(sort);
  }

  /**
   * A copy whose start index is one less, for a 1-based paging given by a caller.
   */
  public PagingInfo toZeroBased() {
    return new PagingInfo(startIndex - 1, batchSize, sort);
  }

  @Override
  public String toString() {
    return "PagingInfo[startIndex=" + startIndex + ", batchSize=" + batchSize + ", sort=" + sort + "]";
  }
}
