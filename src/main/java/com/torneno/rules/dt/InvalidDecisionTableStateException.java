/*
 * Signals a decision table in an invalid state; the error code comes from whichever enum kind is
 * passed in, while the table and offending object go to the parent.
 */
package com.torneno.rules.dt;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class InvalidDecisionTableStateException extends DecisionTableException {
  private final InvalidStateError errorCode;
  
  enum InvalidStateError {
    INVALID_CONDITION_DEFINITION(ErrorCode.DECISION_TABLE_INVALID_CONDITION_DEFINITION),
    INVALID_RULE_INPUT(ErrorCode.DECISION_TABLE_INVALID_RULE_INPUT),
    ;
    
    private final ErrorCode errorCode;
    
    private InvalidStateError(ErrorCode errorCode) {
      this.errorCode = errorCode;
    }
    
    public ErrorCode getErrorCode() {
      return errorCode;
    }
  };
  
  public InvalidDecisionTableStateException(InvalidStateError errorCode, DecisionTable dt, Object obj) {
    super(dt, obj);
    this.errorCode = errorCode;
  }

  @Override
  public ErrorCode getErrorCode() {
    // Resolved through the enum kind, so a null kind fails here.
    return errorCode.getErrorCode();
  }

}
