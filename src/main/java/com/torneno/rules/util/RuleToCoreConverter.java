package com.torneno.rules.util;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.rule.RuleRepository;
import com.torneno.core.expr.rule.RuleType;
import com.torneno.suiteapi.rules.Rule;

import java.util.Objects;

/**
 * Converts a Rule to a representation that can be used in the domain model.
 *
 * @param <R>  The Java class of the Rule to convert.
 */
public abstract class RuleToCoreConverter<R extends Rule> {

  /* Convenience empty arrays used in cases where rule has no parameters. */
  protected static final Long[] EMPTY_LONGS = new Long[0];
  /**
   * Zero-length arrays cannot be modified, so one instance is shared by all converters.
   */
  protected static final String[] EMPTY_STRINGS = new String[0];

  protected final R contentRule;

  public RuleToCoreConverter(R contentRule) {
    // A null rule fails here instead of later in convert().
    this.contentRule = Objects.requireNonNull(contentRule);
  }

  /**
   * Converts the content Rule to a Rule that can be used by the
   * domain model, for example, by an expression evaluator.
   *
   * @return The converted Rule.
   */
  public com.torneno.core.expr.rule.Rule convert() {

    String uuid = contentRule.getUuid();
    String name = contentRule.getName();
    // The lowercased name is the lookup key, and the original casing is kept through
    // setOriginalName. A null name throws here, before the repository is touched.
    String ruleName = name.toLowerCase();

    // Remember whether a non-constant is cached for this rule.
    boolean clear = RuleRepository.isCachedNonConstant(ruleName, uuid);

    // Mark the rule as being defined.
    RuleRepository.definingRule(name, uuid);

    try {

      // All subclass hooks run while the rule is marked as being defined.
      com.torneno.core.expr.rule.Rule.RuleBuilder builder = new com.torneno.core.expr.rule.Rule.RuleBuilder().setContentId(contentRule.getId())
                                .setUuid(uuid)
                                .setSystem(SystemRulesHelper.isSystemRule(contentRule))
                                .setName(ruleName)
                                .setOriginalName(name)
                                .setType(getRuleType().getValue())
                                .setValue(getValue())
                                .setParameterName(getParameterNames())
                                .setParameterType(getParameterTypes())
                                .setPreferredEditor(getPreferredEditor())
                                .setMetadataExpr(getMetadataExpr())
                                .setExpression(getExpression());

      // Whether build succeeds or throws, the finally block ends the defining mark and clears the
      // non-system cache when needed.
      return builder.build();

    } finally {

      // Invalidate the rule that was being defined.
      RuleRepository.invalidateRule(name, uuid);

      // Clear the non-system cache if a non-constant was cached.
      if (clear) {
        RuleRepository.clearNonSystemCache();
      }
    }
  }

  /**
   * @return The type of Rule to create.
   */
  protected abstract RuleType getRuleType();

  /**
   * @return The Rule expression.
   */
  protected String getExpression() {
    return null;
  }

  /**
   * @return The rule's preferred editor.
   */
  public String getPreferredEditor() {
    return null;
  }

  /**
   * @return The rule's metadata expression.
   */
  public String getMetadataExpr() {
    return null;
  }

  /**
   * @return The Rule parameter names.
   */
  protected String[] getParameterNames() {
    return EMPTY_STRINGS;
  }

  /**
   * @return The Rule parameter types.
   */
  protected Long[] getParameterTypes() {
    return EMPTY_LONGS;
  }

  /**
   * @return The Rule value.
   */
  protected Value getValue() {
    return null;
  }
}
