/*
 * Checks how a query rule is turned into a core rule and into a rule function. Rules built by
 * queryRule go through RuleToCoreConverterFactory. The resulting parameter lists are compared with
 * and without a trailing paging parameter. A freeform rule converts, a decision table is refused,
 * and the function descriptor gets an optional paging parameter.
 */
package com.torneno.rules.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.rule.RuleType;
import com.torneno.rules.actions.RuleFunction;
import com.torneno.rules.dt.DecisionTableImpl;
import com.torneno.rules.query.Query;
import com.torneno.rules.query.QueryRule;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.expression.FunctionParameter;
import com.torneno.suiteapi.rules.FreeformRule;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.util.DatatypeUtils;

import java.util.Locale;

import org.junit.Test;

/** A query rule seen by the expression layer: its core rule and its function descriptor. */
public class QueryRuleConversionTest {

  private final TypeService ts = DatatypeUtils.getAdministratorTypeService();
  /**
   * Id of the PagingInfo type, looked up by qualified name; the added paging parameter is expected
   * to carry this id.
   */
  private final Long pagingType = ts.getTypeByQualifiedName(PagingInfo.QNAME).getId();

  /**
   * Builds a rule with a fixed uuid and the name "openOrders", so each test varies only the
   * parameters.
   */
  private static QueryRule queryRule(Query.Param... params) {
    Query q = new Query();
    q.setUuid("q-1");
    q.setName("openOrders");
    q.setParams(params);
    return new QueryRule(q);
  }

  private static Rule convert(QueryRule rule, boolean toPublish) {
    // The toPublish flag picks the converter; with true no paging parameter is appended.
    return RuleToCoreConverterFactory.getRuleToCoreConverter(rule, toPublish).convert();
  }

  @Test
  public void queryRuleGainsPagingInfoUnlessConvertedForPublishing() {
    Query.Param min = Query.param("Min", AppianTypeLong.INTEGER);
    Rule core = convert(queryRule(min), false);
    assertEquals(RuleType.QUERY_RULE.getValue(), core.getType());
    // Names come out lower-cased: "openOrders" becomes "openorders", and the parameter "Min"
    // becomes "min".
    assertEquals("openorders", core.getName());
    // The paging parameter is appended after the declared ones, so one declared parameter gives
    // two names and two types.
    assertArrayEquals(new String[] { "min", "paginginfo" }, core.getParameterNames());
    assertArrayEquals(new Long[] { AppianTypeLong.INTEGER, pagingType }, core.getParameterTypes());

    core = convert(queryRule(min), true);
    assertArrayEquals(new String[] { "min" }, core.getParameterNames());
    assertArrayEquals(new Long[] { AppianTypeLong.INTEGER }, core.getParameterTypes());

    // a rule that already ends with the paging parameter keeps its lists
    core = convert(queryRule(min, Query.param("pagingInfo", pagingType)), false);
    // The declared "pagingInfo" appears once, lower-cased, and is not added a second time.
    assertArrayEquals(new String[] { "min", "paginginfo" }, core.getParameterNames());
    assertArrayEquals(new Long[] { AppianTypeLong.INTEGER, pagingType }, core.getParameterTypes());
  }

  @Test
  public void freeformRuleWithoutParamsHasEmptyListsAndDecisionTablesAreRefused() {
    FreeformRule rule = new FreeformRule();
    rule.setName("Total");
    rule.setDefinition("1+1");
    // A freeform rule goes through the factory method that takes no publishing flag.
    Rule core = RuleToCoreConverterFactory.getRuleToCoreConverter(rule).convert();
    assertEquals(RuleType.FREEFORM.getValue(), core.getType());
    // With no parameters set, names and types are empty arrays, not null.
    assertEquals(0, core.getParameterNames().length);
    assertEquals(0, core.getParameterTypes().length);
    // The factory fails at once with IllegalArgumentException for a decision table.
    assertThrows(IllegalArgumentException.class,
        () -> RuleToCoreConverterFactory.getRuleToCoreConverter(new DecisionTableImpl()));
  }

  @Test
  public void ruleFunctionAddsAnOptionalPagingParameter() {
    Query.Param min = Query.param("min", AppianTypeLong.INTEGER);
    min.setDescription("lowest total");
    QueryRule rule = queryRule(min, Query.param("status", AppianTypeLong.STRING));
    // Unlike the core rule, the function keeps the query's name in its original case.
    RuleFunction f = RuleFunction.toRuleFunction(rule, ts, Locale.ENGLISH);

    assertEquals("openOrders", f.getName());
    assertEquals("rule", f.getDomain());
    FunctionParameter[] params = f.getFunctionParameters();
    // Two declared parameters plus the appended paging parameter give three.
    assertEquals(3, params.length);
    assertEquals("lowest total", params[0].getDescription());
    assertTrue(params[0].isRequired());
    assertEquals(AppianTypeLong.STRING.intValue(), params[1].getType());
    // A parameter with no description set reports null.
    assertNull(params[1].getDescription());
    assertEquals("pagingInfo", params[2].getName());
    assertEquals(pagingType.intValue(), params[2].getType());
    assertFalse(params[2].isRequired());
    // The paging description is checked only by its prefix, so its wording can change without
    // failing the test.
    assertFalse(params[2].getDescription().startsWith("queryrule."));
  }
}
