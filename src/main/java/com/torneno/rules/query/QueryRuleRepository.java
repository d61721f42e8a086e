package com.torneno.rules.query;

import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.expression.ExpressionService;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.model.DatatypeModelRepositoryProvider;

/**
 * Loads the queries of query rules saved as content.
 */
public class QueryRuleRepository {

  private final ContentService contentService;

  /**
   * Only the content service is read here; the other services are taken for the callers' sake.
   */
  public QueryRuleRepository(ContentService contentService, ExpressionService expressionService, TypeService typeService,
      DatatypeModelRepositoryProvider dtmRepoProvider, boolean flag) {
    this.contentService = contentService;
  }

  /**
   * The query of the current version of the query rule with the given content id.
   */
  public Query load(Long id) throws AppianException {
    Content content = contentService.getVersion(id, ContentConstants.VERSION_CURRENT);
    if (!(content instanceof QueryRule)) {
      throw new IllegalArgumentException("Content " + id + " is not a query rule: " + content);
    }
    return ((QueryRule) content).getQuery();
  }
}
