package com.torneno.suiteapi.content;

import com.torneno.rules.util.RuleValidation;
import com.torneno.suiteapi.rules.FreeformRule;
import com.torneno.suiteapi.type.NamedTypedValue;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import javax.servlet.http.HttpSession;
import org.apache.commons.lang.StringUtils;

/**
 * Checks on content before it is stored.
 */
public final class ContentAccess {
  private ContentAccess() {
  }

  /**
   * Checks a freeform rule: a valid name, a definition, and valid, distinct, typed parameter
   * names. Returns the field ("name", "definition", "params") to message key of each fault;
   * empty when the rule is valid. The session is the caller's; names are checked with the
   * expanded character set when asked.
   */
  public static HashMap validate(FreeformRule rule, HttpSession session, boolean useExpandedCharset) {
    HashMap<String, String> errors = new HashMap<String, String>();
    if (!RuleValidation.isValidName(rule.getName(), useExpandedCharset)) {
      errors.put("name", "error.save.rule.invalidname");
    }
    if (StringUtils.isBlank(rule.getDefinition())) {
      errors.put("definition", "error.save.rule.emptydefinition");
    }
    NamedTypedValue[] params = rule.getParams();
    if (params != null) {
      Set<String> seen = new HashSet<String>();
      for (NamedTypedValue param : params) {
        String name = param.getName();
        if (!RuleValidation.isValidName(name, useExpandedCharset) || param.getInstanceType() == null
            || !seen.add(name.toLowerCase())) {
          errors.put("params", "error.save.rule.invalidparam");
          break;
        }
      }
    }
    return errors;
  }
}
