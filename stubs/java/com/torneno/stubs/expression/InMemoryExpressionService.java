// Stand-in for the expression engine's execution service. Nothing here calls a member of it:
// QueryRuleInvoker finds it by name (execution-expression-service) and hands it on.
package com.torneno.stubs.expression;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.expression.ExpressionService;

public class InMemoryExpressionService implements ExpressionService {

  public InMemoryExpressionService(ServiceContext sc) {
  }
}
