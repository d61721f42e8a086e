// Stand-in for the search server that ClientManager connects to (the service "search-server" in
// services.properties): each index's documents are kept in memory, by type and id, for as long as
// the process runs. Searches match filters on the raw values, sort, page and count; a document is
// deleted once it is older than its type's time to live.
package com.torneno.stubs.search;

import com.appian.dl.query.Filter;
import com.appian.dl.query.PagingInfo;
import com.appian.dl.query.Query;
import com.appian.dl.query.SortInfo;
import com.appian.dl.repo.QueryResult;
import com.torneno.common.persistence.search.SearchServer;
import com.torneno.common.query.FilterOperator;
import com.torneno.services.ServiceContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class InMemorySearchServer implements SearchServer {
  private final Map<String, Map<String, Mapping>> indices = new HashMap<String, Map<String, Mapping>>();

  private static final class Mapping {
    private long ttlMs;
    private final Map<String, Doc> docs = new LinkedHashMap<String, Doc>();
  }

  private static final class Doc {
    private final long writtenMs = System.currentTimeMillis();
    private final Map<String, Object> source;

    Doc(Map<String, Object> source) {
      this.source = source;
    }
  }

  public InMemorySearchServer(ServiceContext sc) {
  }

  @Override
  public synchronized void putMapping(String index, int numShards, String type, long ttlMs) {
    Map<String, Mapping> types = indices.computeIfAbsent(index, k -> new HashMap<String, Mapping>());
    types.computeIfAbsent(type, k -> new Mapping()).ttlMs = ttlMs;
  }

  @Override
  public synchronized void index(String index, String type, String id, Map<String, Object> source) {
    Mapping m = mapping(index, type);
    m.docs.remove(id);
    m.docs.put(id, new Doc(new HashMap<String, Object>(source)));
  }

  @Override
  public synchronized QueryResult<Map<String, Object>> search(String index, String type, Query<Object> query) {
    List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
    for (Doc doc : live(mapping(index, type))) {
      if (matchesAll(doc.source, query.getFilters())) {
        hits.add(new HashMap<String, Object>(doc.source));
      }
    }
    int total = hits.size();
    PagingInfo paging = query.getPagingInfo();
    if (paging != null) {
      Collections.sort(hits, order(paging.getSort()));
      int from = Math.min(Math.max(paging.getStartIndex(), 0), total);
      int to = paging.getBatchSize() < 0 ? total : Math.min(total, from + paging.getBatchSize());
      hits = hits.subList(from, to);
    }
    return new QueryResult<Map<String, Object>>(hits, total);
  }

  @Override
  public synchronized long count(String index) {
    long n = 0;
    Map<String, Mapping> types = indices.get(index);
    if (types != null) {
      for (Mapping m : types.values()) {
        n += live(m).size();
      }
    }
    return n;
  }

  private Mapping mapping(String index, String type) {
    Map<String, Mapping> types = indices.get(index);
    Mapping m = types == null ? null : types.get(type);
    if (m == null) {
      throw new IllegalArgumentException("No type " + type + " in index " + index);
    }
    return m;
  }

  /** Deletes the expired documents and returns the rest, oldest write first. */
  private static Collection<Doc> live(Mapping m) {
    if (m.ttlMs > 0) {
      long oldest = System.currentTimeMillis() - m.ttlMs;
      for (Iterator<Doc> it = m.docs.values().iterator(); it.hasNext();) {
        if (it.next().writtenMs <= oldest) {
          it.remove();
        }
      }
    }
    return m.docs.values();
  }

  private static boolean matchesAll(Map<String, Object> source, List<Filter<Object>> filters) {
    for (Filter<Object> f : filters) {
      if (!matches(source.get(f.getPath()), f.getOperator(), f.getValue())) {
        return false;
      }
    }
    return true;
  }

  private static boolean matches(Object v, FilterOperator op, Object arg) {
    switch (op) {
      case IS_NULL: return v == null;
      case NOT_NULL: return v != null;
      case NOT_EQUALS: return !matches(v, FilterOperator.EQUALS, arg);
      case NOT_IN: return !matches(v, FilterOperator.IN, arg);
      case NOT_INCLUDES: return !matches(v, FilterOperator.INCLUDES, arg);
      case IN:
        for (Object a : arg instanceof Object[] ? Arrays.asList((Object[]) arg)
            : arg instanceof Collection ? (Collection<?>) arg : Collections.singletonList(arg)) {
          if (matches(v, FilterOperator.EQUALS, a)) {
            return true;
          }
        }
        return false;
      default:
        break;
    }
    if (v == null || arg == null) {
      return false;
    }
    switch (op) {
      case EQUALS: return v instanceof Number && arg instanceof Number ? compare(v, arg) == 0 : Objects.equals(v, arg);
      case GREATER_THAN: return compare(v, arg) > 0;
      case GREATER_THAN_OR_EQUAL: return compare(v, arg) >= 0;
      case LESS_THAN: return compare(v, arg) < 0;
      case LESS_THAN_OR_EQUAL: return compare(v, arg) <= 0;
      case STARTS_WITH: return v.toString().startsWith(arg.toString());
      case ENDS_WITH: return v.toString().endsWith(arg.toString());
      case INCLUDES: return v.toString().contains(arg.toString());
      default: throw new IllegalArgumentException("Unsupported operator " + op);
    }
  }

  /** Nulls first; numbers by value; other values by their natural order. */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static int compare(Object a, Object b) {
    if (a == null || b == null) {
      return a == b ? 0 : a == null ? -1 : 1;
    }
    if (a instanceof Number && b instanceof Number) {
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    }
    return ((Comparable) a).compareTo(b);
  }

  private static Comparator<Map<String, Object>> order(final List<SortInfo> sort) {
    return new Comparator<Map<String, Object>>() {
      @Override
      public int compare(Map<String, Object> a, Map<String, Object> b) {
        for (SortInfo s : sort) {
          int c = InMemorySearchServer.compare(a.get(s.getField()), b.get(s.getField()));
          if (c != 0) {
            return s.isAscending() ? c : -c;
          }
        }
        return 0;
      }
    };
  }
}
