/*
 * Integration tests of running query rules against a real table. setUp runs once: it creates and
 * fills staff in the primary data source over JDBC, saves a data store whose single entity maps
 * that table to type EMPLOYEE, saves a rule filtering by a dept parameter and salary > 75, and
 * builds the shared invoker. Tests call the invoker by rule uuid with typed arguments, or with a
 * transient Query plus types and values, and check rows, ids, counts, paging and error codes. All
 * tests share this static state, so none change the table, and the one that blanks the data-source
 * property restores it in finally.
 */
package com.torneno.rules.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import com.torneno.common.query.FilterOperator;
import com.torneno.rdbms.config.DataConfiguration;
import com.torneno.services.ServiceContext;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.TypeRef;
import com.torneno.type.external.DataStoreFactory;
import com.torneno.type.external.config.PersistedDataStoreConfig;
import com.torneno.type.external.config.PersistedEntity;
import com.torneno.type.util.DatatypeUtils;

/**
 * Query rules run against a table of the primary data source, as the README's example does.
 */
public class QueryRuleInvokerTest {
  /**
   * The type id given to the entity; the result's type is checked against it.
   */
  private static final Long EMPLOYEE = 700L;
  private static final ServiceContext ADMIN = ServiceLocator.getAdministratorServiceContext();
  private static String entityId;
  private static String uuid;
  private static QueryRuleInvoker invoker;

  @BeforeClass
  public static void setUp() throws Exception {
    // The URL is read from configuration at this point; a later test blanks the same property.
    try (Connection c = DriverManager.getConnection(ConfigurationFactory.getConfiguration(DataConfiguration.class)
        .getPrimaryDataSourceUrl(), "sa", ""); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE staff (id INT PRIMARY KEY, name VARCHAR(40), dept VARCHAR(20), salary DOUBLE, hired DATE)");
      // Of the eng rows (Ann 100, Bob 90, Di 70), only Ann and Bob pass salary > 75, which is what
      // the saved rule returns.
      s.execute("INSERT INTO staff VALUES (1, 'Ann', 'eng', 100, '2020-01-02'), (2, 'Bob', 'eng', 90, NULL),"
          + " (3, 'Cy', 'ops', 80, NULL), (4, 'Di', 'eng', 70, '2019-05-06')");
    }
    ContentService cs = ServiceLocator.getContentService(ADMIN);
    PersistedDataStoreConfig ds = new PersistedDataStoreConfig();
    ds.setName("hr");
    PersistedEntity staff = new PersistedEntity();
    staff.setUuid("staff");
    staff.setTypeRef(new TypeRef(EMPLOYEE));
    staff.setTableName("staff");
    ds.setEntities(new PersistedEntity[] { staff });
    // create returns the new id, and reading the current version gives the saved config with its
    // uuid.
    PersistedDataStoreConfig config = (PersistedDataStoreConfig) cs.getVersion(cs.create(ds, ContentConstants.UNIQUE_NONE), ContentConstants.VERSION_CURRENT);
    // The entity id joins the store's uuid and the entity uuid "staff" with the separator; query()
    // puts it on every query.
    entityId = config.getUuid() + PersistedDataStoreConfig.COMPOSITE_ID_SEPARATOR + "staff";

    Query q = query("byDept", Query.param("dept", AppianTypeLong.STRING));
    q.setUuid(UUID.randomUUID().toString());
    // With PARAMETER, "dept" names the rule's parameter rather than a literal value.
    q.addFilter(Query.filter(Query.fieldRef(AppianTypeLong.STRING, "dept"), FilterOperator.EQUALS, "dept", Query.ValueType.PARAMETER));
    // With no value type, "75" acts as a literal bound, which is why Di at 70 is left out.
    q.addFilter(Query.filter(Query.fieldRef(AppianTypeLong.DOUBLE, "salary"), FilterOperator.GREATER_THAN, "75"));
    cs.create(new QueryRule(q), ContentConstants.UNIQUE_NONE);
    // The uuid was set before saving, so the saved rule is found by it.
    uuid = q.getUuid();
    invoker = new QueryRuleInvoker(ADMIN, new DataStoreFactory());
  }

  private static Query query(String name, Query.Param... params) {
    Query q = new Query();
    q.setName(name);
    q.setDataStoreEntityId(entityId);
    q.setParams(params);
    return q;
  }

  /**
   * Builds a PagingInfo typed value, finding its type id by qualified name: start index, batch
   * size and a sort list of one (field, false) pair, or an empty list when no field is given;
   * false shows up as DESC.
   */
  private static TypedValue paging(long start, long batch, String sortField) {
    Object[] sort = sortField == null ? new Object[0] : new Object[] { new Object[] { sortField, Boolean.FALSE } };
    Long type = DatatypeUtils.getAdministratorTypeService().getTypeByQualifiedName(PagingInfo.QNAME).getId();
    return new TypedValue(type, new Object[] { start, batch, sort });
  }

  /**
   * Picks position field from each row's Object[] value, following the table's column order: 1 is
   * name and 4 is hired.
   */
  private static List<Object> column(List<TypedValue> rows, int field) {
    List<Object> values = new ArrayList<Object>();
    for (TypedValue row : rows) {
      values.add(((Object[]) row.getValue())[field]);
    }
    return values;
  }

  private static void assertCode(ErrorCode code, ThrowingRunnable call) {
    assertEquals(code, assertThrows(AppianException.class, call).getErrorCode());
  }

  @Test
  public void savedRuleWithLiteralAndParameterFilterReturnsMatchingRows() throws Exception {
    QueryRuleResult r = (QueryRuleResult) invoker.invoke(uuid, Arrays.asList(new TypedValue(AppianTypeLong.STRING, "eng")));
    assertEquals(Arrays.<Object>asList("Ann", "Bob"), column(r.getData(), 1));
    // Identifiers are the matched ids as INTEGER typed values.
    assertEquals(Arrays.asList(new TypedValue(AppianTypeLong.INTEGER, 1L), new TypedValue(AppianTypeLong.INTEGER, 2L)),
        r.getIdentifiers());
    assertEquals(2, r.getTotalCount());
    assertEquals(EMPLOYEE, r.getType().getId());
    // Without a trailing paging argument, the result has no paging info.
    assertNull(r.getPagingInfo());
  }

  @Test
  public void trailingPagingInfoPagesSortsAndReportsOneBasedPaging() throws Exception {
    // Sorting Ann and Bob by name descending gives Bob, Ann; a one-based start of 2 with batch 1
    // returns Ann, while the total stays at 2 matches.
    QueryRuleResult r = (QueryRuleResult) invoker.invoke(uuid,
        Arrays.asList(new TypedValue(AppianTypeLong.STRING, "eng"), paging(2, 1, "name")));
    assertEquals(Arrays.<Object>asList("Ann"), column(r.getData(), 1));
    assertEquals(2, r.getTotalCount());
    assertEquals("PagingInfo[startIndex=2, batchSize=1, sort=[name DESC]]", r.getPagingInfo().toString());
  }

  @Test
  public void badArgumentsAndUnknownUuidGiveTheirErrorCodes() {
    TypedValue eng = new TypedValue(AppianTypeLong.STRING, "eng");
    // A start of 0 is refused, since start indexes here are one-based.
    assertCode(ErrorCode.PAGING_CONFIGURATION_START_INDEX_TOO_SMALL, () -> invoker.invoke(uuid, Arrays.asList(eng, paging(0, 1, null))));
    assertCode(ErrorCode.QUERY_RULE_SORT_FIELD_INVALID, () -> invoker.invoke(uuid, Arrays.asList(eng, paging(1, 1, "nope"))));
    assertCode(ErrorCode.QUERY_RULE_PARAM_TYPE_ERROR, () -> invoker.invoke(uuid, Arrays.asList(new TypedValue(AppianTypeLong.INTEGER, 5L))));
    assertCode(ErrorCode.QUERY_RULE_PARAM_NULL, () -> invoker.invoke(uuid, Arrays.asList(new TypedValue(AppianTypeLong.STRING, null))));
    // The second "eng" is not a paging info, so it counts as one argument too many.
    assertCode(ErrorCode.QUERY_RULE_PARAM_COUNT_ERROR, () -> invoker.invoke(uuid, Arrays.asList(eng, eng)));
    // An empty argument list is refused with the same count code.
    assertCode(ErrorCode.QUERY_RULE_PARAM_COUNT_ERROR, () -> invoker.invoke(uuid, new ArrayList<TypedValue>()));
    assertCode(ErrorCode.QUERY_RULE_UUID_MAPPING_FAILED, () -> invoker.invoke("no-such-uuid", Arrays.asList(eng)));
    Query byIds = query("byIds", Query.param("ids", AppianTypeLong.LIST_OF_INTEGER));
    // A null element inside a list argument is refused even on a transient query.
    assertCode(ErrorCode.QUERY_RULE_ARRAY_PARAM_ELEMENT_NULL, () -> invoker.invoke(byIds, Arrays.asList(AppianTypeLong.LIST_OF_INTEGER),
        Arrays.<Object>asList((Object) new Long[] { 1L, null })));
  }

  @Test
  public void transientQueryRunsWithItsTypesAndValues() throws Exception {
    // Ids 1, 2 and 4 with hired not null leave Ann and Di, since Bob's hired is null; ordering by
    // name with false gives Di, Ann.
    Query q = query("hiredAmong", Query.param("ids", AppianTypeLong.LIST_OF_INTEGER));
    q.addFilter(Query.filter(Query.fieldRef(AppianTypeLong.INTEGER, "id"), FilterOperator.IN, "ids", Query.ValueType.PARAMETER));
    q.addFilter(Query.filter(Query.fieldRef(AppianTypeLong.DATE, "hired"), FilterOperator.NOT_NULL, null));
    q.addOrdering(Query.fieldRef(AppianTypeLong.STRING, "name"), false);
    QueryRuleResult r = invoker.invoke(q, Arrays.asList(AppianTypeLong.LIST_OF_INTEGER), Arrays.<Object>asList((Object) new Long[] { 1L, 2L, 4L }));
    assertEquals(Arrays.<Object>asList("Di", "Ann"), column(r.getData(), 1));
    // The hired column comes back as a java.sql.Date.
    assertEquals(java.sql.Date.valueOf("2019-05-06"), column(r.getData(), 4).get(0));
  }

  @Test
  public void withNoPrimaryDataSourceTheInvocationIsRefused() {
    // The invoker sees the blank URL on this call; finally clears the property so later tests see
    // the configured source.
    System.setProperty("conf.data.PRIMARY_DATA_SOURCE_URL", "");
    try {
      assertCode(ErrorCode.RDBMS_PRIMARY_DATA_SOURCE_NOT_CONFIGURED,
          () -> invoker.invoke(uuid, Arrays.asList(new TypedValue(AppianTypeLong.STRING, "eng"))));
    } finally {
      System.clearProperty("conf.data.PRIMARY_DATA_SOURCE_URL");
    }
  }

  @Test
  public void userWhoMayNotViewTheDataStoreIsRefused() {
    ServiceContext designer = new ServiceContext("designer", Locale.ENGLISH, TimeZone.getDefault());
    // An empty query with no parameters is enough, since the refusal comes from the designer's
    // rights on the data store.
    assertCode(ErrorCode.QUERY_RULE_ENTITY_PERMISSIONS, () -> new QueryRuleInvoker(designer, new DataStoreFactory())
        .invoke(query("all"), new ArrayList<Long>(), new ArrayList<Object>()));
  }
}
