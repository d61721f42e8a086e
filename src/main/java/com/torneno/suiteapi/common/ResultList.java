package com.torneno.suiteapi.common;

/**
 * Result of a batch lookup: one result code per requested item and the items that were returned.
 * A code of 1 or more means the item is in the results (in request order), 0 that it is not
 * visible to the caller and -1 that it was deleted.
 */
public class ResultList {
  private final Object[] results;
  private final Integer[] resultCodes;

  public ResultList(Object[] results, Integer[] resultCodes) {
    this.results = results;
    this.resultCodes = resultCodes;
  }

  public Object[] getResults() {
    return results;
  }

  public Integer[] getResultCodes() {
    return resultCodes;
  }
}
