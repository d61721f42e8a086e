/*
 * Creates a constant, an expression rule, a query and a decision table through the content
 * service, then reads each back through RuleRepository by id or uuid. It checks the rule type and
 * the parameter names or types each converts to, that a uuid with no content gives null, and that
 * the design service lists the expression rule as the only rule impacted by the constant it refers
 * to.
 */
package com.torneno.core.expr.rule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torneno.core.services.Services;
import com.torneno.rules.dt.DecisionTableImpl;
import com.torneno.rules.query.Query;
import com.torneno.rules.query.QueryRule;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.rules.Constant;
import com.torneno.suiteapi.rules.FreeformRule;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;

import org.junit.Test;

public class RuleRepositoryTest {

  @Test
  public void loadsAndConvertsEachKindOfRuleOnAMiss() throws Exception {
    ServiceContext sc = ServiceLocator.getAdministratorServiceContext();
    ContentService cs = ServiceLocator.getContentService(sc);
    Constant constant = new Constant();
    constant.setName("rrLimit");
    constant.setTypedValue(new TypedValue(AppianTypeLong.INTEGER, 5L));
    Long constantId = cs.create(constant, ContentConstants.UNIQUE_FOR_TYPE);
    FreeformRule freeform = new FreeformRule();
    freeform.setName("rrTwice");
    // The definition uses the input X and names the constant as cons!RRLIMIT, in other letter case
    // than "rrLimit"; this reference is what the impact check at the end relies on.
    freeform.setDefinition("ri!X * cons!RRLIMIT");
    freeform.setParams(new NamedTypedValue[] {new NamedTypedValue("X", AppianTypeLong.INTEGER)});
    Long freeformId = cs.create(freeform, ContentConstants.UNIQUE_FOR_TYPE);
    Query query = new Query();
    query.setName("rrQuery");
    query.addParam(Query.param("y", AppianTypeLong.STRING));
    Long queryId = cs.create(new QueryRule(query), ContentConstants.UNIQUE_FOR_TYPE);
    DecisionTableImpl table = new DecisionTableImpl();
    table.setName("rrTable");
    table.getInputs().add("z", AppianTypeLong.DOUBLE);
    Long tableId = cs.create(table, ContentConstants.UNIQUE_FOR_TYPE);

    assertEquals(RuleType.CONSTANT.getValue(), RuleRepository.getRuleById(constantId).getType());
    Rule byUuid = RuleRepository.getRuleByUUID(cs.getContent(freeformId).getUuid());
    assertEquals(RuleType.FREEFORM.getValue(), byUuid.getType());
    // The parameter declared as "X" is expected back lower-cased as "x".
    assertArrayEquals(new String[] {"x"}, byUuid.getParameterNames());
    // The query declares only "y"; the converted rule is expected to carry "paginginfo" after it
    // as a second parameter.
    assertArrayEquals(new String[] {"y", "paginginfo"}, RuleRepository.getRuleById(queryId).getParameterNames());
    assertArrayEquals(new Long[] {AppianTypeLong.DOUBLE}, RuleRepository.getRuleById(tableId).getParameterTypes());
    // "rrMissing" matches no content, so the lookup is expected to return null rather than throw.
    assertNull(RuleRepository.getRuleByUUID("rrMissing"));

    // assertArrayEquals compares with equals, so the impacted rule must equal the one the uuid
    // lookup returned, and the array must hold nothing else.
    assertArrayEquals(new Rule[] {byUuid}, Services.getCoreAccessDesign(sc).getImpactedRules(constantId));
  }
}
