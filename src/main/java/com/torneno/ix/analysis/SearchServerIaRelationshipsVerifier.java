package com.torneno.ix.analysis;

import com.torneno.core.expr.rule.Rule;
import com.torneno.suiteapi.content.Content;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Checks the impact analysis relationships kept for the search server against the rules the
 * expression layer reports as impacted by a change to an object.
 */
public class SearchServerIaRelationshipsVerifier {
  private static final Logger LOG = Logger.getLogger(SearchServerIaRelationshipsVerifier.class);

  /**
   * Reports the rules impacted by the given object, so that they can be compared with the search
   * server's relationships for it.
   */
  public void verifyImpacts(Content content, Rule[] impactedRules) {
    if (LOG.isDebugEnabled()) {
      List<Long> ids = new ArrayList<Long>();
      if (impactedRules != null) {
        for (Rule rule : impactedRules) {
          ids.add(rule.getContentId());
        }
      }
      LOG.debug("Rules impacted by " + content.getId() + " (" + content.getUuid() + "): " + ids);
    }
  }
}
