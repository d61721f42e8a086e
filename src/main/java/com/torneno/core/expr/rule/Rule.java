/*
 * Holds a rule's content id, uuid, system flag, name, kind, parameters and expression for the
 * expression layer. A RuleBuilder collects these values through chained setters. build() checks
 * them before the private constructor copies every builder field into final fields, so a Rule
 * cannot be made without passing those checks.
 */
package com.torneno.core.expr.rule;

import com.torneno.core.expr.portable.Value;

/**
 * A rule as the expression layer uses it: its name, kind, expression and parameters. Built with
 * {@link RuleBuilder}.
 */
public final class Rule {
  private final Long contentId;
  private final String uuid;
  private final boolean system;
  private final String name;
  private final int type;
  private final String[] parameterNames;
  private final Long[] parameterTypes;
  private final String expression;

  /**
   * Reads the builder's fields directly; the parameter arrays are the same array objects the
   * builder was given, not copies.
   */
  private Rule(RuleBuilder b) {
    this.contentId = b.contentId;
    this.uuid = b.uuid;
    this.system = b.system;
    this.name = b.name;
    this.type = b.type;
    this.parameterNames = b.parameterNames;
    this.parameterTypes = b.parameterTypes;
    this.expression = b.expression;
  }

  public Long getContentId() {
    return contentId;
  }

  public String getUuid() {
    return uuid;
  }

  public boolean isSystem() {
    return system;
  }

  /**
   * The lowercased name under which the rule is looked up.
   */
  public String getName() {
    return name;
  }

  public int getType() {
    return type;
  }

  /** The expression of a freeform or query rule; null for other rules. */
  public String getExpression() {
    return expression;
  }

  /**
   * build() ensures this has the same length as getParameterTypes, counting a null array as empty.
   */
  public String[] getParameterNames() {
    return parameterNames;
  }

  public Long[] getParameterTypes() {
    return parameterTypes;
  }

  /**
   * Each build() reads the builder's current values without resetting them, so one builder can
   * produce several rules.
   */
  public static class RuleBuilder {
    private Long contentId;
    private String uuid;
    private boolean system;
    private String name;
    private int type;
    private String[] parameterNames;
    private Long[] parameterTypes;
    private String expression;

    public RuleBuilder setContentId(Long contentId) {
      this.contentId = contentId;
      return this;
    }

    public RuleBuilder setUuid(String uuid) {
      this.uuid = uuid;
      return this;
    }

    public RuleBuilder setSystem(boolean system) {
      this.system = system;
      return this;
    }

    public RuleBuilder setName(String name) {
      this.name = name;
      return this;
    }

    public RuleBuilder setOriginalName(String originalName) {
      return this;
    }

    public RuleBuilder setType(int type) {
      this.type = type;
      return this;
    }

    public RuleBuilder setValue(Value value) {
      return this;
    }

    public RuleBuilder setParameterName(String[] parameterNames) {
      this.parameterNames = parameterNames;
      return this;
    }

    public RuleBuilder setParameterType(Long[] parameterTypes) {
      this.parameterTypes = parameterTypes;
      return this;
    }

    public RuleBuilder setPreferredEditor(String preferredEditor) {
      return this;
    }

    public RuleBuilder setMetadataExpr(String metadataExpr) {
      return this;
    }

    public RuleBuilder setExpression(String expression) {
      this.expression = expression;
      return this;
    }

    /**
     * A rule needs a name, and as many parameter types as parameter names.
     */
    public Rule build() {
      // A null name is refused with IllegalStateException; an empty name is not checked here.
      if (name == null) {
        throw new IllegalStateException("A rule needs a name");
      }
      // Null arrays count as length 0, so leaving both unset is valid, while names {"a","b"} with
      // types {1L} give 2 versus 1 and throw.
      int names = parameterNames == null ? 0 : parameterNames.length;
      int types = parameterTypes == null ? 0 : parameterTypes.length;
      if (names != types) {
        throw new IllegalStateException("Rule " + name + " has " + names + " parameter names but " + types + " parameter types");
      }
      return new Rule(this);
    }
  }
}
