/*
 * Reports an operator that does not fit a type in a decision table, with a fixed error code.
 */
package com.torneno.rules.dt;

import com.torneno.common.query.FilterOperator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class TypeMismatchException extends DecisionTableException {
  private ErrorCode errorCode = ErrorCode.DECISION_TABLE_OPERATOR_TYPE_MISMATCH;  
  
  public TypeMismatchException(DecisionTable dt, FilterOperator operator, Long type) {
    // A null type throws here.
    super(dt, operator, type.toString());
  }

  @Override
  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
