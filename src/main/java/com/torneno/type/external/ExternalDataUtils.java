package com.torneno.type.external;

import java.util.ArrayList;
import java.util.List;

import com.torneno.common.query.Criteria;
import com.torneno.suiteapi.common.paging.SortInfo;

/**
 * Converts query rule orderings and filters into the query layer's sort and criteria.
 */
public final class ExternalDataUtils {

  private ExternalDataUtils() {
  }

  /**
   * One SortInfo per ordering, in order, on the ordering's dotted field path.
   */
  public static List<SortInfo> asSortInfo(List<Ordering> orderings) {
    List<SortInfo> sort = new ArrayList<SortInfo>();
    if (orderings != null) {
      for (Ordering o : orderings) {
        sort.add(new SortInfo(FieldRef.toString(o.getField()), o.isAscending()));
      }
    }
    return sort;
  }

  /**
   * All filters joined by AND, or null when there are none.
   */
  public static Criteria asCriteria(Iterable<AppliedFilter> filters) {
    List<Criteria.Filter> list = new ArrayList<Criteria.Filter>();
    if (filters != null) {
      for (AppliedFilter f : filters) {
        list.add(new Criteria.Filter(FieldRef.toString(f.getField()), f.getOp(), f.getValue()));
      }
    }
    return list.isEmpty() ? null : new Criteria(list);
  }
}
