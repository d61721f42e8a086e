/*
 * Models a query rule against a data store entity as a serializable bean that can also be written
 * as XML: the target entity reference, typed parameters, filters on field-reference chains, and
 * orderings. The nested Param and Filter types hold parameter and filter details, and static
 * helpers build params, field chains and filters. Filter.getFiltersApplied pairs filters with
 * argument values by position to produce AppliedFilters. The query keeps lists internally, but its
 * getters hand out fresh arrays and its setters replace each list with a new one filled from an
 * array. toString renders a SQL-like summary.
 */
package com.torneno.rules.query;

import com.appian.core.collections.Iterables2;
import com.torneno.common.query.FilterOperator;
import com.torneno.ix.binding.BreadcrumbText;
import com.torneno.ix.refs.ForeignKey;
import com.torneno.ix.refs.HasForeignKeys;
import com.torneno.kougar.mapper.Transient;
import com.torneno.suiteapi.common.DeepCloneable;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.NamedType;
import com.torneno.type.TypeRef;
import com.torneno.type.external.AppliedFilter;
import com.torneno.type.external.FieldRef;
import com.torneno.type.external.Ordering;
import com.torneno.type.external.config.DataStoreEntityRef;
import com.google.common.annotations.GwtCompatible;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder entries "params", "filters" and "order" name the array-valued getter properties
 * below, not the list fields.
 */
@GwtCompatible
@XmlType(name = "queryRule", propOrder = {
    "name", "uuid", "description", "folderUuid", "dataStoreEntityRef", "params", "filters", "order"
})
public class Query implements Serializable {

  // Says how a filter's value string is read: PARAMETER values go through getValueAsParameterRef,
  // and EXPRESSION values through getValueAsExpression, which strips a leading "=". Filter treats
  // a missing type as LITERAL.
  public static enum ValueType {
    LITERAL, PARAMETER, EXPRESSION
  }

  /**
   * Query parameter description
   */
  @GwtCompatible
  @XmlType(propOrder = {
      "description", "name", "typeRef"
  })
  public static class Param implements Serializable, NamedType, DeepCloneable {

    // Immutable list of the scalar and list-of type ids a parameter may declare; setType itself
    // accepts any id.
    public static final List<Long> SUPPORTED_TYPES = ImmutableList.of(
      AppianTypeLong.STRING,
      AppianTypeLong.BOOLEAN,
      AppianTypeLong.DOUBLE,
      AppianTypeLong.INTEGER,
      AppianTypeLong.DATE,
      AppianTypeLong.TIME,
      AppianTypeLong.TIMESTAMP,
      AppianTypeLong.LIST_OF_STRING,
      AppianTypeLong.LIST_OF_BOOLEAN,
      AppianTypeLong.LIST_OF_DOUBLE,
      AppianTypeLong.LIST_OF_INTEGER,
      AppianTypeLong.LIST_OF_DATE,
      AppianTypeLong.LIST_OF_TIME,
      AppianTypeLong.LIST_OF_TIMESTAMP
    );

    private String name;
    private String description;
    // Created eagerly so that getType and setType can delegate without a null check;
    // setTypeRef(null) would make both throw.
    private TypeRef typeRef = new TypeRef ();

    public Param() { }
    public Param(String name, Long type) {
      this.setName(name);
      this.setType(type);
    }

    public String getName() { return name; }

    /**
     * The name of this parameter prefixed as necessary for use in a
     * parameter reference expression.
     */
    @XmlTransient
    public String getNameAsParameterRef() {
      // Names that already carry the "ri!" prefix are returned unchanged, so applying this twice
      // never double-prefixes.
      if (name == null || name.startsWith("ri!")) {
        return name; // null or already prefixed
      } else if (name.matches(".*\\s+.*") || name.contains("'")) {
        return "ri!'" + name.replace("'", "''") + "'";
      } else {
        return "ri!" + name;
      }
    }

    public String getDescription() { return description; }

    // Excluded from XML because the type is already written through getTypeRef as the "type"
    // element.
    @XmlTransient
    public Long getType() { return typeRef.getId(); }

    public void setName(String name) { this.name = name; }
    public void setDescription(String desc) { this.description = desc; }
    public void setType(Long type) { typeRef.setId(type); }

    @Transient
    @HasForeignKeys(breadcrumb = BreadcrumbText.rulesQueryRuleParamDatatype)
    @XmlElement(name="type", required=true)
    public TypeRef getTypeRef() {
      return typeRef;
    }

    public void setTypeRef(TypeRef typeRef) {
      this.typeRef = typeRef;
    }

    // Compares only name, type id and description, null-safely; two params with distinct TypeRef
    // objects but the same id are equal.
    @Override
    public boolean equals(Object o) {
      if (!(o instanceof Param)) { return false; }
      Param p = (Param) o;
      return (getName() == null ? p.getName() == null : getName().equals(p.getName()))
          && (getType() == null ? p.getType() == null : getType().equals(p.getType()))
          && (getDescription() == null ? p.getDescription() == null : getDescription().equals(p.getDescription()));
    }

    @Override
    public int hashCode() {
      // Hashes the same three fields as equals, so equal params hash alike.
      int result = 17;
      result = 37 * result + (getName() == null ? 0 : getName().hashCode());
      result = 37 * result + (getType() == null ? 0 : getType().hashCode());
      result = 37 * result + (getDescription() == null ? 0 : getDescription().hashCode());
      return result;
    }

    @Override
    public String toString() {
      StringBuilder str = new StringBuilder();
      // A param named "amount" with type id 5 prints as amount(5); a null name prints as "null".
      str.append(name).append("(").append(typeRef.getId()).append(")");
      return str.toString();
    }

    @Override
    public Object clone() {
      // The TypeRef is rebuilt through its copy constructor, so changing the clone's type does not
      // touch the original.
      Param clone = new Param();
      clone.setName(name);
      clone.setTypeRef(new TypeRef(typeRef));
      clone.setDescription(description);
      return clone;
    }
  }

  /**
   * Query filter
   */
  @GwtCompatible
  @XmlType(propOrder = {
      "field", "op", "value", "valueType"
  })
  public static class Filter implements Serializable {

    // Path of field references from the entity to the target field; a length above one marks a
    // nested filter.
    private FieldRef[] field;
    private FilterOperator op;
    private String value;
    // Stored raw and may be null; getValueType reports null as LITERAL.
    private ValueType type;


    @HasForeignKeys(breadcrumb = BreadcrumbText.rulesQueryRuleFilterTargetField)
    public FieldRef[] getField() { return field; }
    public FilterOperator getOp() { return op; }
    public String getValue() { return value; }

    /**
     * The value of this filter prefixed as necessary for use in a
     * parameter reference expression.
     */
    @XmlTransient
    public String getValueAsParameterRef() {
      // "customerId" becomes ri!customerId; unlike the Param version, no quoting is applied.
      if (value == null || value.startsWith("ri!")) {
        // null or already prefixed
        return value;
      } else {
        return "ri!" + value;
      }
    }

    /**
     * The value of this filter with any expression prefix removed.
     */
    @XmlTransient
    public String getValueAsExpression() {
      // "=today()" becomes "today()"; values without a leading "=" are returned as they are.
      if (value == null || !value.startsWith("=")) {
        // null or no expression prefix
        return value;
      } else {
        return value.substring(1);
      }
    }

    public ValueType getValueType() {
      return type == null ? ValueType.LITERAL : type;
    }

    public void setField(FieldRef[] field) { this.field = field; }
    public void setOp(FilterOperator op) { this.op = op; }
    public void setValue(String value) { this.value = value; }
    public void setValueType(ValueType type) { this.type = type; }

    @XmlTransient
    public boolean isNested() {
      // Throws NullPointerException while the field path is unset.
      return field.length > 1;
    }

    /**
     * Creates an applied filter for each filter and associated argument value
     *
     * @param filters An array of filters
     * @param filterVals An iterable on TypedValues of arguments, correlated by index to filters
     * @return A list of AppliedFilters, one for each filter
     */
    public static List<AppliedFilter> getFiltersApplied(Filter[] filters, Iterable<TypedValue> filterVals) {
      // Wraps the array in a list view and delegates to the iterable overload.
      return getFiltersApplied(Arrays.asList(filters), filterVals);
    }

    /**
     * Creates an applied filter for each filter and associated argument value
     *
     * @param filters An iterable of filters
     * @param filterVals An iterable on TypedValues of arguments, correlated by iteration to filters
     * @return A list of AppliedFilters, one for each filter
     */
    public static List<AppliedFilter> getFiltersApplied(Iterable<Filter> filters, Iterable<TypedValue> filterVals) {
      // Pairs each filter with the argument in the same position and collects the results into a
      // new ArrayList.
      return Lists.newArrayList(Iterables2.zipWith(filters, filterVals, getFilterApplier()));
    }

    private static Iterables2.Function2<Filter,TypedValue,AppliedFilter> getFilterApplier() {
      return new Iterables2.Function2<Filter, TypedValue, AppliedFilter>() {
        @Override
        public AppliedFilter apply(Filter filter, TypedValue val) {
          // The filter's own value string is ignored; the supplied argument takes its place, and
          // the field array is passed along without copying.
          return new AppliedFilter(filter.getField(), filter.getOp(), val);
        }
      };
    }

    @Override
    public String toString() {
      StringBuilder str = new StringBuilder();
      str.append(FieldRef.toString(field));
      str.append(" ").append(op);
      // The value is printed only when the operator takes an argument; a PARAMETER filter with
      // value "min" ends with " parameter(min)".
      if (op != null && op.requiresArg() && value != null) {
        str.append(" ");
        str.append(getValueType().toString().toLowerCase());
        str.append("(").append(value).append(")");
      }
      return str.toString();
    }
  }

  /**
   * Helper method for constructing Param instances.
   */
  public static Param param(String name, Long type) {
    Param param = new Param();
    param.setName(name);
    param.setType(type);
    return param;
  }

  /**
   * Helper method for constructing field reference chains
   */
  public static FieldRef[] fieldRef(Long type, String... path) {
    // Every element gets the same type: fieldRef(t, "order", "customer", "name") yields three refs
    // typed t, with "name" as the leaf. An empty path gives an empty array.
    FieldRef[] ref = new FieldRef[path.length];
    for (int i = 0; i < ref.length; i++) {
      ref[i] = new FieldRef();
      ref[i].setName(path[i]);
      ref[i].setType(type);
    }
    return ref;
  }

  /**
   * Helper method for constructing Filter instances.
   */
  public static Filter filter(FieldRef[] field, FilterOperator op, String value) {
    // Defaults the value type to LITERAL.
    return filter(field, op, value, ValueType.LITERAL);
  }

  public static Filter filter(FieldRef[] field, FilterOperator op, String value, ValueType valueType) {
    Filter filter = new Filter();
    filter.setField(field);
    filter.setOp(op);
    filter.setValue(value);
    filter.setValueType(valueType);
    return filter;
  }

  /**
   * Helper method for joining items into a string delimited by the given separator.
   */
  public static String join(List<?> objects, String sep) {
    StringBuilder buf = new StringBuilder();
    // A separator is added only once the buffer is non-empty, so an item whose text is empty gets
    // no separator after it. A null element throws NullPointerException.
    for (Object o : objects) {
      if (buf.length() > 0) {
        buf.append(sep);
      }
      buf.append(o.toString());
    }
    return buf.toString();
  }


  /**
   * Gets the leaf of a field reference.
   */
  public static FieldRef getLeafField(FieldRef[] field) {
    // Returns null for a null or empty path, otherwise the last element.
    return (field == null || field.length == 0)
        ? null
        : field[field.length - 1];
  }

  public static Long getLeafFieldType(FieldRef[] field) {
    FieldRef leaf = getLeafField(field);
    return (leaf == null ? null : leaf.getType());
  }

  // QueryRule.getQuery overwrites id, version, uuid, name, description, folderId and params from
  // the owning rule each time it is read.
  protected Integer version;
  protected Long id;
  protected String uuid;
  protected String name;
  protected String description;
  protected Long folderId;

  // Read and written only through this annotated field; getFolderId's ForeignKey names it as the
  // uuid counterpart of folderId.
  @XmlElement(required = true)
  private String folderUuid;
  // Created eagerly so the entity-id accessors can delegate to it.
  private DataStoreEntityRef dataStoreEntityRef = new DataStoreEntityRef ();
  protected List<Param> params = new ArrayList<Param>();
  protected List<Filter> filters = new ArrayList<Filter>();
  protected List<Ordering> orderings = new ArrayList<Ordering>();

  @Transient
  @XmlTransient
  public Long getId() { return id; }

  @Transient
  @XmlTransient
  public Integer getVersion() { return version; }

  @Transient
  public String getUuid() { return uuid; }

  @Transient
  @XmlElement(required=true)
  public String getName() { return name; }

  @Transient
  public String getDescription() { return description; }

  @Transient
  @XmlTransient
  @ForeignKey(type="content", uuidField="folderUuid", nullable=true, breadcrumb=BreadcrumbText.rulesFolder)
  public Long getFolderId() { return folderId; }

  @XmlTransient
  public String getDataStoreEntityId() { return dataStoreEntityRef.getId(); }


  @Transient
  @HasForeignKeys(breadcrumb = BreadcrumbText.rulesQueryRuleParam)
  @XmlElementWrapper(name="params", required = true)
  @XmlElement(name="param")
  public Param[] getParams() { return params.toArray(new Param[params.size()]); }

  @HasForeignKeys(breadcrumb = BreadcrumbText.rulesQueryRuleFilter)
  @XmlElementWrapper(name="filters", required = true)
  @XmlElement(name="filter")
  public Filter[] getFilters() { return filters.toArray(new Filter[filters.size()]); }

  @HasForeignKeys(breadcrumb = BreadcrumbText.rulesQueryRuleSort)
  @XmlElementWrapper(name = "orderings", required = true)
  @XmlElement(name = "ordering")
  public Ordering[] getOrder() { return orderings.toArray(new Ordering[orderings.size()]); }

  public void setId(Long id) { this.id = id; }
  public void setVersion(Integer version) { this.version = version; }
  public void setUuid(String uuid) { this.uuid = uuid; }
  public void setName(String name) { this.name = name; }
  public void setDescription(String description) { this.description = description; }
  public void setFolderId(Long id) { this.folderId = id; }
  public void setDataStoreEntityId(String dataStoreEntityId) { dataStoreEntityRef.setId(dataStoreEntityId); }

  // A null array leaves an empty list; the elements themselves are shared, not cloned.
  public void setParams(Param[] params) {
    this.params = new ArrayList<Param>();
    if (params != null) {
      this.params.addAll(Arrays.asList(params));
    }
  }

  public void setFilters(Filter[] filters) {
    this.filters = new ArrayList<Filter>();
    if (filters != null) {
      this.filters.addAll(Arrays.asList(filters));
    }
  }

  public void setOrder(Ordering[] order) {
    this.orderings = new ArrayList<Ordering>();
    if (order != null) {
      this.orderings.addAll(Arrays.asList(order));
    }
  }

  public void addParam(Param p) {
    params.add(p);
  }

  // Removes the first param equal by name, type and description, which need not be the same
  // instance.
  public void removeParam(Param p) {
    params.remove(p);
  }

  public void addFilter(Filter f) {
    filters.add(f);
  }

  // Filter does not override equals, so only the identical instance is removed.
  public void removeFilter(Filter f) {
    filters.remove(f);
  }

  // Leaves the value type null, which reads as LITERAL.
  public void addFilter(FieldRef[] field, FilterOperator op, String value) {
    Filter f = new Filter();
    f.setField(field);
    f.setOp(op);
    f.setValue(value);
    this.addFilter(f);
  }

  public void addOrdering(FieldRef[] field, boolean asc) {
    Ordering o = new Ordering();
    o.setField(field);
    o.setAscending(asc);
    orderings.add(o);
  }

  @Override
  public String toString() {
    StringBuilder str = new StringBuilder();
    // Entity E with one filter and one ordering prints "FROM E WHERE f ORDER BY o". With orderings
    // but no filters, two spaces come before ORDER BY.
    str.append("FROM ").append(dataStoreEntityRef.getId()).append(" ");
    if (filters.size() > 0) {
      str.append("WHERE ");
      str.append(join(filters, " AND "));
    }
    if (orderings.size() > 0) {
      str.append(" ORDER BY ");
      str.append(join(orderings, ", "));
    }
    return str.toString();
  }

  @Transient
  @HasForeignKeys(breadcrumb = BreadcrumbText.rulesQueryRuleTargetEntity)
  @XmlElement(name="dataStoreEntityCompositeUuid", required=true)
  public DataStoreEntityRef getDataStoreEntityRef() {
    return dataStoreEntityRef;
  }

  // Package-private, so code outside this package can only change the entity through
  // setDataStoreEntityId.
  void setDataStoreEntityRef(DataStoreEntityRef dataStoreEntityRef) {
    this.dataStoreEntityRef = dataStoreEntityRef;
  }
}
