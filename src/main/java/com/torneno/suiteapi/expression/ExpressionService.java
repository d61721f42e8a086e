package com.torneno.suiteapi.expression;

/**
 * The expression engine's service, found by name through the ServiceLocator.
 */
public interface ExpressionService {
}
