package com.torneno.core.services;

import com.torneno.content.ExtendedContentService;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.rule.Rule;
import com.torneno.core.expr.rule.RuleRepository;
import com.torneno.core.expr.rule.RuleType;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Design-time questions about the expression layer's rules.
 */
public class CoreAccessDesign {
  private final ServiceContext serviceContext;

  CoreAccessDesign(ServiceContext serviceContext) {
    this.serviceContext = serviceContext;
  }

  /**
   * The rules whose definitions refer to the content with this id: by cons!name for a constant,
   * by rule!name for another rule, in any case. Every rule is listed, visible to the user or not.
   */
  public Rule[] getImpactedRules(Long contentId) {
    Rule target = RuleRepository.getRuleById(contentId);
    if (target == null) {
      return new Rule[0];
    }
    List<Rule> impacted = new ArrayList<Rule>();
    Domain domain = target.getType() == RuleType.CONSTANT.getValue() ? Domain.CONS : Domain.RULE;
    Pattern reference = Pattern.compile("(?<![\\w!])" + Pattern.quote(domain.getDomainName() + "!" + target.getName()) + "(?!\\w)",
        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    ExtendedContentService cs = (ExtendedContentService) ServiceLocator.getService(serviceContext, "extended-content-service");
    for (Long id : cs.getIdsByType(ContentConstants.TYPE_RULE)) {
      Rule rule = RuleRepository.getRuleById(id);
      if (rule != null && rule.getExpression() != null && reference.matcher(rule.getExpression()).find()) {
        impacted.add(rule);
      }
    }
    return impacted.toArray(new Rule[impacted.size()]);
  }
}
