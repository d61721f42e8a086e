/*
 * Unit tests of Query and QueryRule with no services: how parameter names become "ri!" references,
 * how a rule derives its queryruleexec definition from its query's uuid and parameters, and that a
 * filter with an expression value is refused. query() builds a query with a fixed name and entity.
 */
package com.torneno.rules.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.torneno.common.query.FilterOperator;
import com.torneno.rules.query.Query.Param;
import com.torneno.rules.query.Query.ValueType;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.type.AppianTypeLong;

import org.junit.Test;

public class QueryRuleTest {

  private static Query query(String uuid, Param... params) {
    Query q = new Query();
    q.setUuid(uuid);
    q.setName("openOrders");
    q.setDataStoreEntityId("orders");
    q.setParams(params);
    return q;
  }

  @Test
  public void parameterReferencesArePrefixedAndQuotedWhenNeeded() {
    assertEquals("ri!x", Query.param("x", AppianTypeLong.INTEGER).getNameAsParameterRef());
    // A name that already starts with "ri!" is not prefixed a second time.
    assertEquals("ri!x", Query.param("ri!x", AppianTypeLong.INTEGER).getNameAsParameterRef());
    // A name with a space or quote is wrapped in single quotes, and an inner quote is doubled.
    assertEquals("ri!'it''s mine'", Query.param("it's mine", AppianTypeLong.STRING).getNameAsParameterRef());

    Query.Filter f = Query.filter(Query.fieldRef(AppianTypeLong.INTEGER, "total"), FilterOperator.GREATER_THAN, "x",
        ValueType.PARAMETER);
    assertEquals("ri!x", f.getValueAsParameterRef());
    f.setValue("==a");
    // Only one leading "=" is removed from "==a".
    assertEquals("=a", f.getValueAsExpression());
  }

  @Test
  public void ruleDefinitionCallsTheQueryWithItsParameters() {
    Param min = Query.param("min", AppianTypeLong.INTEGER);
    min.setDescription("lowest total");
    QueryRule rule = new QueryRule(query("q-1", min, Query.param("my name", AppianTypeLong.STRING), Query.param("any", null)));

    // The uuid goes in double quotes, followed by each parameter reference in order; the parameter
    // with a null type is reported as DEFERRED below.
    assertEquals("queryruleexec(\"q-1\",ri!min,ri!'my name',ri!any)", rule.getDefinition());
    assertEquals("openOrders", rule.getName());
    NamedTypedValue[] params = rule.getParams();
    assertEquals("my name", params[1].getName());
    assertEquals(AppianTypeLong.DEFERRED, params[2].getInstanceType());

    // The new uuid and name reach the query at once (its name is "orders"), but the definition
    // changes only after updateDefinition.
    rule.setUuid("u-2");
    rule.setName("orders");
    Query q = rule.getQuery();
    assertEquals("orders", q.getName());
    assertEquals(min, q.getParams()[0]);
    rule.updateDefinition();
    assertEquals("queryruleexec(\"u-2\",ri!min,ri!'my name',ri!any)", rule.getDefinition());

    // A rule without a query gets an empty uuid and no parameters.
    assertEquals("queryruleexec(\"\")", new QueryRule().getDefinition());
    rule.setQuery(query("q-3"));
    // setQuery replaces the parameters too, so the parameterless query leaves none.
    assertEquals(0, rule.getQuery().getParams().length);
  }

  @Test
  public void expressionFilterIsRejectedAndKeepsTheDefinition() {
    QueryRule rule = new QueryRule(query("q-1"));
    Query bad = query("q-2", Query.param("x", AppianTypeLong.INTEGER));
    bad.addFilter(Query.filter(Query.fieldRef(AppianTypeLong.DATE, "due"), FilterOperator.LESS_THAN, "=today()",
        ValueType.EXPRESSION));

    // The rejected query leaves both the definition and the old query in place.
    assertThrows(UnsupportedOperationException.class, () -> rule.setQuery(bad));
    assertEquals("queryruleexec(\"q-1\")", rule.getDefinition());
    assertEquals("q-1", rule.getQuery().getUuid());
  }
}
