/*
 * Runs record queries over one JDBC connection. query selects every field of the entity's record
 * type, in the type's field order. It adds a WHERE clause from the criteria, an ORDER BY from the
 * paging sort, and OFFSET/FETCH paging. It then runs a second COUNT(*) over the same FROM and
 * WHERE to get the total. Filter values and paging numbers are collected in placeholder order and
 * bound by prepare. Each row's identifier comes from the table's primary key, as the connection's
 * metadata reports it. The connection is held for the store's life and is closed by close.
 */
package com.torneno.type.external;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.log4j.Logger;

import com.torneno.common.query.Criteria;
import com.torneno.common.query.FilterOperator;
import com.torneno.common.query.Query;
import com.torneno.suiteapi.common.Credentials;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.suiteapi.common.paging.TypedValueDataSubset;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.external.config.Entity;

/**
 * A data store over one JDBC connection. An entity's table has a column for each field of the
 * entity's record type, named after it; a row is read as a record value (an Object[] in field
 * order) identified by the value of the table's primary key column. Filter values, paging and
 * like patterns are bound as parameters.
 */
class JdbcDataStore implements DataStore {
  private static final Logger LOG = Logger.getLogger(JdbcDataStore.class);
  /**
   * Maps a field's type id to the class requested from getObject. A type that is not in the map is
   * read with plain getObject, and the driver picks the class.
   */
  private static final Map<Long, Class<?>> COLUMN_CLASSES = new HashMap<Long, Class<?>>();

  static {
    COLUMN_CLASSES.put(AppianTypeLong.INTEGER, Long.class);
    COLUMN_CLASSES.put(AppianTypeLong.DOUBLE, Double.class);
    COLUMN_CLASSES.put(AppianTypeLong.STRING, String.class);
    COLUMN_CLASSES.put(AppianTypeLong.BOOLEAN, Boolean.class);
    COLUMN_CLASSES.put(AppianTypeLong.DATE, java.sql.Date.class);
    COLUMN_CLASSES.put(AppianTypeLong.TIME, Time.class);
    COLUMN_CLASSES.put(AppianTypeLong.TIMESTAMP, Timestamp.class);
  }

  private final Connection conn;
  private final TypeService typeService;

  JdbcDataStore(Connection conn, TypeService typeService) {
    this.conn = conn;
    this.typeService = typeService;
  }

  @Override
  public <T> T runInTransactionWithNoCheckedException(Supplier<T> work) {
    // Set only after commit succeeds. Any exception before then, including a runtime exception
    // thrown by work, leads to a rollback in finally.
    boolean committed = false;
    try {
      conn.setAutoCommit(false);
      T result = work.get();
      conn.commit();
      committed = true;
      return result;
    } catch (SQLException e) {
      // Only failures of setAutoCommit or commit land here, because a Supplier cannot throw
      // SQLException. Exceptions from work propagate unchanged after the rollback.
      throw new IllegalStateException("Transaction failed", e);
    } finally {
      if (!committed) {
        try {
          conn.rollback();
        } catch (SQLException e) {
          // A failed rollback is logged, not thrown, so the exception already in flight is the one
          // the caller sees.
          LOG.warn("Rollback failed", e);
        }
      }
    }
  }

  @Override
  public DataSubset<TypedValue, TypedValue> query(Entity entity, Query query, String queryName, Credentials credentials) {
    Long typeId = entity.getTypeRef().getId();
    // This array fixes both the SELECT column order and the index of each value in a row's
    // Object[].
    NamedTypedValue[] fields = typeService.getType(typeId).getInstanceProperties();
    List<Object> params = new ArrayList<Object>();
    // Kept separate so the count query reuses the same FROM and WHERE with only the filter
    // parameters.
    String from = " FROM " + entity.getTableName() + where(query.getCriteria(), fields, params);
    PagingInfo paging = query.getPagingInfo();
    StringBuilder sql = new StringBuilder("SELECT ");
    for (int i = 0; i < fields.length; i++) {
      sql.append(i == 0 ? "" : ", ").append(fields[i].getName());
    }
    sql.append(from);
    for (SortInfo si : paging.getSort()) {
      // The first sort adds " ORDER BY " and each later sort adds a comma. For example, name
      // ascending then age descending gives " ORDER BY name ASC, age DESC". column throws
      // IllegalArgumentException for a field the record type lacks.
      sql.append(sql.indexOf(" ORDER BY ") < 0 ? " ORDER BY " : ", ").append(column(si.getField(), fields))
        .append(si.isAscending() ? " ASC" : " DESC");
    }
    // A copy, so the offset and fetch parameters never reach the count query.
    List<Object> pageParams = new ArrayList<Object>(params);
    // For start 20 and batch 10 this gives "OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", with 20 and 10
    // appended after the filter parameters.
    sql.append(" OFFSET ? ROWS");
    pageParams.add(paging.getStartIndex());
    // A negative batch size leaves out FETCH, so every row from the offset onward is returned.
    if (paging.getBatchSize() >= 0) {
      sql.append(" FETCH NEXT ? ROWS ONLY");
      pageParams.add(paging.getBatchSize());
    }
    LOG.debug(queryName + ": " + sql + " " + pageParams);
    List<TypedValue> data = new ArrayList<TypedValue>();
    List<TypedValue> ids = new ArrayList<TypedValue>();
    try {
      // At -1 each row gets a null identifier, so ids always has one entry per entry in data.
      int idField = identifierField(entity.getTableName(), fields);
      try (PreparedStatement ps = prepare(sql.toString(), pageParams); ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          Object[] values = new Object[fields.length];
          for (int i = 0; i < fields.length; i++) {
            Class<?> c = COLUMN_CLASSES.get(fields[i].getInstanceType());
            // Column i + 1 is field i, because JDBC columns are 1-based and the SELECT lists the
            // fields in array order.
            values[i] = c == null ? rs.getObject(i + 1) : rs.getObject(i + 1, c);
          }
          data.add(new TypedValue(typeId, values));
          ids.add(idField < 0 ? null : new TypedValue(fields[idField].getInstanceType(), values[idField]));
        }
      }
      // The count ignores paging, so it is the total number of matching rows. COUNT(*) without
      // GROUP BY always yields exactly one row.
      try (PreparedStatement ps = prepare("SELECT COUNT(*)" + from, params); ResultSet rs = ps.executeQuery()) {
        rs.next();
        return new TypedValueDataSubset(paging, rs.getInt(1), data, ids);
      }
    } catch (SQLException e) {
      throw new IllegalStateException("Query " + queryName + " failed: " + sql, e);
    }
  }

  /**
   * Joins every filter with AND and appends its parameters to params in the order its placeholders
   * appear. A null criteria, or one with no filters, gives an empty string.
   */
  private static String where(Criteria criteria, NamedTypedValue[] fields, List<Object> params) {
    if (criteria == null) {
      return "";
    }
    StringBuilder sql = new StringBuilder();
    for (Criteria.Filter f : criteria.getFilters()) {
      sql.append(sql.length() == 0 ? " WHERE " : " AND ");
      String col = column(f.getField(), fields);
      Object v = jdbcValue(f.getValue());
      FilterOperator op = f.getOperator();
      switch (op) {
        case IS_NULL:
          sql.append(col).append(" IS NULL");
          break;
        case NOT_NULL:
          sql.append(col).append(" IS NOT NULL");
          break;
        case STARTS_WITH:
          like(sql, col, "", v, "%", params);
          break;
        case ENDS_WITH:
          like(sql, col, "%", v, "", params);
          break;
        case INCLUDES:
          like(sql, col, "%", v, "%", params);
          break;
        case NOT_INCLUDES:
          // Gives "NOT col LIKE ? ESCAPE '\'".
          sql.append("NOT ");
          like(sql, col, "%", v, "%", params);
          break;
        case IN:
        case NOT_IN:
          // A null value becomes no items. An array, including a primitive one, becomes its
          // elements, and any other value becomes a single item.
          Object[] items = v == null ? new Object[0] : v.getClass().isArray() ? toArray(v) : new Object[] { v };
          if (items.length == 0) {
            // This avoids an empty "IN ()". An empty IN matches no row, and an empty NOT IN
            // matches every row.
            sql.append(op == FilterOperator.IN ? "1 = 0" : "1 = 1");
            break;
          }
          sql.append(col).append(op == FilterOperator.IN ? " IN (" : " NOT IN (");
          for (int i = 0; i < items.length; i++) {
            sql.append(i == 0 ? "?" : ", ?");
            // Each item is unwrapped on its own, because the elements may themselves be typed
            // values.
            params.add(jdbcValue(items[i]));
          }
          sql.append(")");
          break;
        default:
          // Every other operator uses its symbol with one placeholder, for example "age >= ?".
          sql.append(col).append(' ').append(op.getSymbol()).append(" ?");
          params.add(v);
      }
    }
    return sql.toString();
  }

  private static void like(StringBuilder sql, String col, String before, Object v, String after, List<Object> params) {
    sql.append(col).append(" LIKE ? ESCAPE '\\'");
    // Backslashes are escaped first, so the escapes added for % and _ are not doubled. For
    // example, "50%_off" becomes "50\%\_off", and INCLUDES then binds "%50\%\_off%".
    String text = String.valueOf(v).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    params.add(before + text + after);
  }

  private static Object[] toArray(Object array) {
    Object[] items = new Object[Array.getLength(array)];
    for (int i = 0; i < items.length; i++) {
      // Array.get boxes primitive elements, so an int[] yields Integer items.
      items[i] = Array.get(array, i);
    }
    return items;
  }

  /**
   * The value to bind: a typed value's value, a java.util.Date as a timestamp.
   */
  private static Object jdbcValue(Object value) {
    Object v = value instanceof TypedValue ? ((TypedValue) value).getValue() : value;
    // The three java.sql subclasses are already JDBC types and pass through unchanged.
    if (v instanceof java.util.Date && !(v instanceof java.sql.Date || v instanceof Time || v instanceof Timestamp)) {
      return new Timestamp(((java.util.Date) v).getTime());
    }
    return v;
  }

  /**
   * The column of the field with this name; a name that is not a field of the record type is
   * refused.
   */
  private static String column(String field, NamedTypedValue[] fields) {
    for (NamedTypedValue f : fields) {
      if (f.getName().equals(field)) {
        // Returns the type's own field name after an exact, case-sensitive match, so only names
        // from the record type ever reach the SQL.
        return f.getName();
      }
    }
    throw new IllegalArgumentException("Not a field of the entity's record type: " + field);
  }

  /**
   * The index of the field that is the table's primary key column, or -1.
   */
  private int identifierField(String table, NamedTypedValue[] fields) throws SQLException {
    DatabaseMetaData md = conn.getMetaData();
    // getPrimaryKeys matches the table name exactly, so it is cased the way the database stores
    // unquoted identifiers. For example, "orders" becomes "ORDERS" where identifiers are stored in
    // upper case.
    String name = md.storesUpperCaseIdentifiers() ? table.toUpperCase()
        : md.storesLowerCaseIdentifiers() ? table.toLowerCase() : table;
    try (ResultSet rs = md.getPrimaryKeys(null, null, name)) {
      // Only the first key column returned is used, and it is matched to a field name regardless
      // of case.
      String key = rs.next() ? rs.getString("COLUMN_NAME") : null;
      for (int i = 0; key != null && i < fields.length; i++) {
        if (key.equalsIgnoreCase(fields[i].getName())) {
          return i;
        }
      }
    }
    return -1;
  }

  private PreparedStatement prepare(String sql, List<Object> params) throws SQLException {
    PreparedStatement ps = conn.prepareStatement(sql);
    for (int i = 0; i < params.size(); i++) {
      // Parameters bind to placeholders 1, 2, and so on in list order, so the list must follow the
      // placeholders in the SQL text.
      ps.setObject(i + 1, params.get(i));
    }
    return ps;
  }

  @Override
  public void close() {
    try {
      conn.close();
    } catch (SQLException e) {
      // A failed close is logged rather than thrown.
      LOG.warn("Could not close the data store connection", e);
    }
  }
}
