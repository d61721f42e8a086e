package com.torneno.rules.dt;

import com.torneno.suiteapi.common.exceptions.AppianException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Base for decision-table errors. It keeps the table and any extra values and turns them into
 * error-code arguments: the table name, then the cause's message, then the extras.
 */
public abstract class DecisionTableException extends AppianException {

  private final DecisionTable dt;

  private final Object[] extraParams;

  protected DecisionTableException(DecisionTable dt, Object ... errorCodeExtraParams) {
    this.dt = dt;
    this.extraParams = errorCodeExtraParams;
  }

  protected DecisionTableException(DecisionTable dt, Throwable cause, Object ... errorCodeExtraParams) {
    super(cause);
    this.dt = dt;
    this.extraParams = errorCodeExtraParams;
  }

  @Override
  public Object[] getErrorCodeArguments(Locale targetLocale) {
    List<Object> args = new ArrayList<Object>();
    args.add(this.dt.getName());
    String causeMsg;
    Throwable cause = super.getCause();
    if (cause instanceof AppianException) {
      AppianException ae = (AppianException)cause;
      // A cause of the same base type contributes its localized message with error code in the
      // target locale.
      causeMsg = ae.getLocalizedMessageWithErrorCode(targetLocale);
    } else {
      causeMsg = cause + "";
    }
    // With no cause the slot is the empty string, not "null", so argument positions stay stable.
    args.add(cause != null ? causeMsg : "");
    args.addAll(Arrays.asList(extraParams));
    return args.toArray();
  }

  public DecisionTable getDecisionTable() {
    return this.dt;
  }
}
