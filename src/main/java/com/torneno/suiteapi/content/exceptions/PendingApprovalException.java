package com.torneno.suiteapi.content.exceptions;

import com.torneno.suiteapi.common.exceptions.AppianException;

/**
 * The content is waiting for approval.
 */
public class PendingApprovalException extends AppianException {
  private static final long serialVersionUID = 1L;
}
