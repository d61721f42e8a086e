package com.torneno.ix;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The local ids of objects, grouped by their {@link Type}.
 */
public class LocalIdMap {
  private final Map<Type, Set<Long>> ids = new EnumMap<Type, Set<Long>>(Type.class);

  /**
   * The ids of this type, as a live set that is created on first use.
   */
  public Set<Long> get(Type type) {
    Set<Long> set = ids.get(type);
    if (set == null) {
      set = new LinkedHashSet<Long>();
      ids.put(type, set);
    }
    return set;
  }

  public void addAll(LocalIdMap other) {
    for (Map.Entry<Type, Set<Long>> e : other.ids.entrySet()) {
      get(e.getKey()).addAll(e.getValue());
    }
  }
}
