package com.torneno.suiteapi.rules;

import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;

/**
 * A rule: content of type {@link ContentConstants#TYPE_RULE}, whose subtype tells the kind of rule
 * (constant, freeform rule, decision table, query rule).
 */
public class Rule extends Content {
  private static final long serialVersionUID = 1L;

  public Rule(int subtype) {
    super(ContentConstants.TYPE_RULE, subtype);
  }
}
