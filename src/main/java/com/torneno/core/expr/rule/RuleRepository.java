package com.torneno.core.expr.rule;

import com.torneno.content.ExtendedContentService;
import com.torneno.rules.dt.DecisionTableImpl;
import com.torneno.rules.util.DecisionTableToCoreConverter;
import com.torneno.rules.util.RuleToCoreConverterFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The expression layer's cache of rules, by lowercased name, by uuid and by content id. A rule
 * being defined (converted) is marked so that lookups during its own definition do not load it
 * again; invalidating ends the mark and drops the cached rule so that the next lookup loads the
 * new definition.
 */
public final class RuleRepository {

  private static final Map<String, Rule> BY_NAME = new HashMap<String, Rule>();
  private static final Map<String, Rule> BY_UUID = new HashMap<String, Rule>();
  private static final Map<Long, Rule> BY_ID = new HashMap<Long, Rule>();
  private static final Set<String> DEFINING_UUIDS = new HashSet<String>();

  private RuleRepository() {
  }

  private static String key(String name) {
    return name == null ? null : name.toLowerCase();
  }

  /**
   * Whether a rule other than a constant is cached under this name or uuid.
   */
  public static synchronized boolean isCachedNonConstant(String name, String uuid) {
    return isNonConstant(BY_NAME.get(key(name))) || isNonConstant(BY_UUID.get(uuid));
  }

  private static boolean isNonConstant(Rule rule) {
    return rule != null && rule.getType() != RuleType.CONSTANT.getValue();
  }

  public static synchronized void definingRule(String name, String uuid) {
    if (uuid != null) {
      DEFINING_UUIDS.add(uuid);
    }
  }

  /**
   * Ends the defining mark of the rule and removes it, under its name and uuid, from the cache.
   */
  public static synchronized void invalidateRule(String name, String uuid) {
    DEFINING_UUIDS.remove(uuid);
    remove(BY_NAME.get(key(name)));
    remove(BY_UUID.get(uuid));
  }

  private static void remove(Rule rule) {
    if (rule != null) {
      BY_NAME.remove(key(rule.getName()));
      BY_UUID.remove(rule.getUuid());
      BY_ID.remove(rule.getContentId());
    }
  }

  /**
   * Drops every cached rule that is not a system rule.
   */
  public static synchronized void clearNonSystemCache() {
    for (Iterator<Rule> it = BY_ID.values().iterator(); it.hasNext();) {
      Rule rule = it.next();
      if (!rule.isSystem()) {
        it.remove();
        BY_NAME.remove(key(rule.getName()));
        BY_UUID.remove(rule.getUuid());
      }
    }
  }

  /**
   * @return the rule with this uuid, or null while it is being defined or when no such rule exists.
   */
  public static synchronized Rule getRuleByUUID(String uuid) {
    Rule rule = BY_UUID.get(uuid);
    if (rule == null && uuid != null && !DEFINING_UUIDS.contains(uuid)) {
      rule = cache(loadByUuid(uuid));
    }
    return rule;
  }

  /**
   * @return the rule with this content id, or null when no such rule exists.
   */
  public static synchronized Rule getRuleById(Long id) {
    Rule rule = BY_ID.get(id);
    if (rule == null && id != null) {
      rule = cache(loadById(id));
    }
    return rule;
  }

  private static Rule cache(Rule rule) {
    if (rule != null) {
      BY_NAME.put(key(rule.getName()), rule);
      if (rule.getUuid() != null) {
        BY_UUID.put(rule.getUuid(), rule);
      }
      if (rule.getContentId() != null) {
        BY_ID.put(rule.getContentId(), rule);
      }
    }
    return rule;
  }

  /** The expression layer reads rules as the administrator. */
  private static ExtendedContentService contentService() {
    return (ExtendedContentService) ServiceLocator.getService(ServiceLocator.getAdministratorServiceContext(),
        "extended-content-service");
  }

  private static Rule loadByUuid(String uuid) {
    return loadById(contentService().getIdByUuid(uuid));
  }

  /**
   * The current version of the rule content, converted; null when there is no such rule.
   */
  private static Rule loadById(Long id) {
    if (id == null) {
      return null;
    }
    try {
      Content content = contentService().getVersion(id, ContentConstants.VERSION_CURRENT);
      if (content instanceof DecisionTableImpl) {
        return new DecisionTableToCoreConverter((DecisionTableImpl) content).convert();
      }
      if (content instanceof com.torneno.suiteapi.rules.Rule) {
        return RuleToCoreConverterFactory.getRuleToCoreConverter((com.torneno.suiteapi.rules.Rule) content).convert();
      }
      return null;
    } catch (InvalidContentException e) {
      return null;
    } catch (AppianException e) {
      throw new IllegalStateException("Cannot load the rule " + id, e);
    }
  }
}
