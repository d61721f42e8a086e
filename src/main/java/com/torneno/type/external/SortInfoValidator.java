package com.torneno.type.external;

import java.util.ArrayList;
import java.util.List;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.TypeService;

/**
 * Checks run-time sorts against an entity's record type and turns them into orderings.
 */
public final class SortInfoValidator {

  private SortInfoValidator() {
  }

  /**
   * One ordering per sort, in order. A sort field is a field name of the type, or a dotted path
   * through nested record fields; any other field is refused.
   *
   * @throws AppianException QUERY_RULE_SORT_FIELD_INVALID for a field that is not on the type
   */
  public static List<Ordering> sortInfoToOrdering(String queryName, Long typeId, List<SortInfo> sort, TypeService typeService)
      throws AppianException {
    List<Ordering> orderings = new ArrayList<Ordering>();
    if (sort == null) {
      return orderings;
    }
    for (SortInfo si : sort) {
      Ordering o = new Ordering();
      o.setField(toFieldPath(queryName, typeId, si.getField(), typeService));
      o.setAscending(si.isAscending());
      orderings.add(o);
    }
    return orderings;
  }

  private static FieldRef[] toFieldPath(String queryName, Long typeId, String field, TypeService typeService)
      throws AppianException {
    if (field == null || field.length() == 0) {
      throw new AppianException(ErrorCode.QUERY_RULE_SORT_FIELD_INVALID, queryName, field);
    }
    String[] names = field.split("\\.", -1);
    FieldRef[] path = new FieldRef[names.length];
    Long current = typeId;
    for (int i = 0; i < names.length; i++) {
      NamedTypedValue property = findProperty(typeService.getType(current), names[i]);
      if (property == null) {
        throw new AppianException(ErrorCode.QUERY_RULE_SORT_FIELD_INVALID, queryName, field);
      }
      path[i] = new FieldRef();
      path[i].setName(property.getName());
      path[i].setType(property.getInstanceType());
      current = property.getInstanceType();
    }
    return path;
  }

  private static NamedTypedValue findProperty(Datatype type, String name) {
    NamedTypedValue[] properties = type == null ? null : type.getInstanceProperties();
    if (properties != null) {
      for (NamedTypedValue p : properties) {
        if (name.equals(p.getName())) {
          return p;
        }
      }
    }
    return null;
  }
}
