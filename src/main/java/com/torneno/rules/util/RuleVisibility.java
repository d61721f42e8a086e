/*
 * Sorts the given rules into visible, deleted and not-visible groups by asking the content service
 * for each rule's current version. It then stores the two name-sorted lists and the not-visible
 * count as request attributes named from the reference type's prefix. System rules are left out
 * unless system rules editing is enabled. If the version lookup throws, it logs the error and
 * returns without setting any attribute.
 */
package com.torneno.rules.util;

import com.torneno.core.expr.rule.Rule;
import com.torneno.suiteapi.common.ResultList;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidTypeMaskException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class RuleVisibility {
  private static final Logger LOG = Logger.getLogger(RuleVisibility.class.getName());

  /**
   * The prefix names the request attributes, so IMPACTED yields impacted_rules,
   * impacted_rules_deleted and impacted_rules_not_visible.
   */
  public enum ReferenceType {
    IMPACTED("impacted"),
    DEPENDENT("dependent");

    private String prefix;

    ReferenceType(final String prefix) {
      this.prefix = prefix;
    }

    public String getPrefix() {
      return prefix;
    }
  }

  public static void populateVisibleRules(HttpServletRequest request, ContentService contentService, Rule[] rules, ReferenceType refType) {
    // With null or empty rules these defaults are still published: two empty lists and a count of
    // zero.
    int rulesNotVisible = 0;
    ArrayList<Content> ruleContent = new ArrayList<>();
    ArrayList<Rule> deletedRules = new ArrayList<>();

    if (rules != null && rules.length > 0) {
      ArrayList<Long> contentIds = new ArrayList<>();
      ArrayList<Long> systemRuleIds = new ArrayList<>();
      // Kept in step with contentIds so that index i of the result codes maps back to the Rule for
      // a deleted entry.
      ArrayList<Rule> customerRules = new ArrayList<>();

      for (Rule rule : rules) {
        // Exclude system rules from the list of Impacted Rules unless system rules editing is enabled.
        if(rule.isSystem() && !SystemRulesHelper.isSystemRulesEditingEnabled()) {
          systemRuleIds.add(rule.getContentId());
        } else {
          customerRules.add(rule);
          contentIds.add(rule.getContentId());
        }
      }

      if(systemRuleIds.size() > 0) {
        contentIds.removeAll(systemRuleIds);
      }

      ResultList results = null;
      try {
        results = contentService.getVersionsList(contentIds.toArray(new Long[contentIds.size()]),
            ContentConstants.VERSION_CURRENT, ContentConstants.TYPE_RULE);
      } catch (InvalidTypeMaskException | InvalidVersionException e) {
        LOG.error("Exception from getVersionsList: " + e, e);
        return;
      }

      // Result codes run parallel to contentIds, but the results array has its own index that
      // advances only on positive codes, so it is read as a packed list of found items; code 0
      // counts as not visible and -1 as deleted.
      for (int i = 0, resultIndex = 0; i < contentIds.size(); i++) {
        if (results.getResultCodes()[i].equals(0)) {
          rulesNotVisible++;
        } else if (results.getResultCodes()[i] >= 1) {
          ruleContent.add((Content)results.getResults()[resultIndex]);
          resultIndex++;
        } else if (results.getResultCodes()[i] == -1) {
          deletedRules.add(customerRules.get(i));
        }
      }
    }
    Collections.sort(ruleContent, new Comparator<Content>() {
      public int compare(Content v1, Content v2) {
        return v1.getName().compareTo(v2.getName());
      }
    });
    Collections.sort(deletedRules, new Comparator<Rule>() {
      public int compare(Rule v1, Rule v2) {
        return v1.getName().compareTo(v2.getName());
      }
    });
    request.setAttribute(refType.getPrefix() + "_rules", ruleContent);
    request.setAttribute(refType.getPrefix() + "_rules_deleted", deletedRules);
    request.setAttribute(refType.getPrefix() + "_rules_not_visible", rulesNotVisible);
  }

}
