package com.torneno.core.expr;

/**
 * Expression domains: the prefix before "!" under which a name is looked up, e.g. rule!name or
 * cons!name.
 */
public enum Domain {
  RULE("rule"),
  CONS("cons");

  private final String domainName;

  Domain(String domainName) {
    this.domainName = domainName;
  }

  public String getDomainName() {
    return domainName;
  }
}
