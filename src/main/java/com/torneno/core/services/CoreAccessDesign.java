package com.torneno.core.services;

import com.torneno.core.expr.rule.Rule;
import com.torneno.services.ServiceContext;

/**
 * Design-time questions about the expression layer's rules.
 */
public class CoreAccessDesign {
  private final ServiceContext serviceContext;

  CoreAccessDesign(ServiceContext serviceContext) {
    this.serviceContext = serviceContext;
  }

  /**
   * The rules whose definitions refer to the content with this id.
   */
  public Rule[] getImpactedRules(Long contentId) {
    throw new UnsupportedOperationException("[content]");
  }
}
